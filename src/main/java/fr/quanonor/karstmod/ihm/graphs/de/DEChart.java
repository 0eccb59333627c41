/*
 * Shows calibration and validation diagnostic-efficiency results as one non-interactive chart
 * whose drawing is done by a DECanvas background, with hover tooltips and a text export. The
 * constructor decides once whether the values can be shown. If so, it strips the base panel's
 * controls and axis graduations, pins both axes to 0..1 and installs the canvas; otherwise it only
 * shows a busy message. Mouse listeners ask the canvas which period lies under the pointer and
 * fill the tooltip from the matching result through toolTipTextFor. save writes the same nine
 * measures as a semicolon-separated table, showing "-" for a null result.
 */
package fr.quanonor.karstmod.ihm.graphs.de;

import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.graphique.Messages;
import fr.dbe.graphique.Serie;
import fr.dbe.util.ihm.SharedFrame;
import fr.quanonor.karstmod.compute.DiagnosticEfficiency;
import fr.quanonor.karstmod.compute.PeriodType;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileFilter;

/**
 * Diagnostic-Efficiency as a JPanneauGraphique
 */
public class DEChart
  extends JPanneauGraphique {

  /**
   * Preference key to 'save' path
   */
  private static final String PREFS_KEY_SAVE="fr.quanonor.karstmod.ihm.graphs.de.save";
  /**
   * Calibration diagnostic-efficiency for this chart.
   */
  final private DiagnosticEfficiency fCalib;
  /**
   * Validation diagnostic-efficiency for this chart.
   */
  final private DiagnosticEfficiency fValid;

  /**
   * Constructor.
   *
   * @param pNom Chart name
   * @param pCalib Calibration diagnostic-efficiency
   * @param pValid Validation diagnostic-efficiency
   */
  @SuppressWarnings("OverridableMethodCallInConstructor")
  public DEChart(
      final String pNom,
      final DiagnosticEfficiency pCalib,
      final DiagnosticEfficiency pValid
  ) {
    super(pNom);
    fCalib=pCalib;
    fValid=pValid;
    // A missing result counts as 0.0, so the range test below only depends on the values that
    // exist: calib eff 2.5 and valid null gives max(2.5, 0.0) = 2.5, and calib eff -1.0 with valid
    // null gives 0.0.
    final var eff=Math.max(
        fCalib == null ? 0.0 : fCalib.getEff(),
        fValid == null ? 0.0 : fValid.getEff()
    );
    // The chart is built only when at least one result exists and the larger eff is below 3.0; two
    // null results give eff 0.0 but still fall through to the busy message.
    if (
        (fCalib != null || fValid != null) && (eff < 3.0))
    {
      // Zoom, adjust, cursor, properties and the control bar are all turned off, because the
      // picture is a fixed diagram rather than a plotted series.
      setZoomEnabled(false);
      setAdjustEnabled(false);
      setCurseur(false);
      setPropertiesEnabled(false);
      setControleVisible(false);
      // The title is hidden but still aligned and shrunk by 4 points, so it is ready if it is
      // shown later.
      getDessin().getTitre().setVisible(false);
      getDessin().getTitre().setAlignment(GroupLayout.Alignment.LEADING);
      final var f=getDessin().getTitre().getFont();
      getDessin().getTitre().setFont(new Font(f.getFamily(), f.getStyle(),
                                              f.getSize() - 4));
      // Only the first frame (index 0) is used; hiding it and both graduations leaves only the
      // background canvas and the light-gray horizontal axis visible.
      final var repere=getRepere(0);
      repere.setVisible(false);
      repere.getAxeH().getGraduation().setVisible(false);
      repere.getAxeV().getGraduation().setVisible(false);
      // Both axes are fixed to 0..1, so the canvas works in a unit square whatever the panel size.
      repere.getAxeV().setBornes(0.0, 1.0);
      repere.getAxeH().setCouleur(Color.lightGray);
      repere.getAxeH().setCouleurEtiquette(Color.BLACK);
      repere.getAxeH().setBornes(0.0, 1.0);
      // Only non-null results are put in the map, so the canvas never receives a period without
      // data.
      final Map<PeriodType, DiagnosticEfficiency> map=new HashMap<>();
      if (fCalib != null) {
        map.put(PeriodType.CALIBRATION, fCalib);
      }
      if (fValid != null) {
        map.put(PeriodType.VALIDATION, fValid);
      }
      final var canvas=new DECanvas(map);
      repere.ajouteFond(canvas);
      setLegende(true);
      // The legend is moved to the fixed panel position (600, 100).
      getDessin().getLegende().deplace(600.0, 100.0);
      // Create a mouse listener on "get Dessin"
      final int defaultDismissDelay=ToolTipManager.sharedInstance().
          getDismissDelay();
      // Both defaults are read once, here, and the exit handler restores these captured values.
      final int defaultInitialDelay=ToolTipManager.sharedInstance().
          getInitialDelay();
      getDessin().addMouseListener(new MouseAdapter() {

        @Override
        public void mouseEntered(
            final MouseEvent me
        ) {
          // ToolTipManager is shared by the whole application, so while the pointer is over the
          // drawing the tooltip appears after 1 ms and stays until the pointer leaves, for every
          // component.
          ToolTipManager.sharedInstance().setInitialDelay(1);
          ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
        }

        @Override
        public void mouseExited(
            final MouseEvent me
        ) {
          // Restoring the captured delays on exit undoes the application-wide change made on
          // entry.
          ToolTipManager.sharedInstance().
              setInitialDelay(defaultInitialDelay);
          ToolTipManager.sharedInstance().
              setDismissDelay(defaultDismissDelay);
        }
      });
      getDessin().addMouseMotionListener(new MouseAdapter() {

        @Override
        public void mouseMoved(
            final MouseEvent e
        ) {
          // periodAt maps the pointer position to the period drawn there, or null when the pointer
          // is over no period.
          final var period=canvas.periodAt(e.getPoint());
          if (period != null) {
            switch (period) {
              case CALIBRATION -> {
                if (fCalib != null) {
                  // The null check is needed because the canvas map can hold only one of the two
                  // results.
                  getDessin().setToolTipText(toolTipTextFor(period, fCalib));
                }
              }
              case VALIDATION -> {
                if (fValid != null) {
                  getDessin().setToolTipText(toolTipTextFor(period, fValid));
                }
              }
            }
          } else {
            // Clearing the text when the pointer is over no period stops the last period's tooltip
            // from following the pointer.
            getDessin().setToolTipText(null);
          }
        }
      });
    } else {
      setBusy("Value of 'DE' is out of bounds for visualization!");
    }
  }

  /**
   * Builds an HTML tooltip: the period name, then a two-column table with nine measures at three
   * decimals. The trailing backslashes in the text block join the lines, so no line breaks reach
   * the HTML. %.3f uses the default locale, so the decimal separator can be a comma.
   */
  private String toolTipTextFor(
      final PeriodType pPeriodType,
      final DiagnosticEfficiency pDiagEff
  ) {
    return String.format(
        """
        <html><p>%s</p>\
        <table>\
        <tr><td>Diagnostic-Efficiency</td><td>%.3f</td></tr>\
        <tr><td>Trigonometric inverse tangent</td><td>%.3f</td></tr>\
        <tr><td>Temporal correlation between<br/>observed and simulated time series</td><td>%.3f</td></tr>\
        <tr><td>Error contribution of high flows</td><td>%.3f</td></tr>\
        <tr><td>Error contribution of low flows</td><td>%.3f</td></tr>\
        <tr><td>Integrated relative bias for high flows</td><td>%.3f</td></tr>\
        <tr><td>Integrated relative bias for low flows</td><td>%.3f</td></tr>\
        <tr><td>Integrated relative bias for the entire<br/>flow duration curve</td><td>%.3f</td></tr>\
        <tr><td>Arithmetic mean of the relative bias</td><td>%.3f</td></tr>\
        </table></html>""",
        pPeriodType.toString(),
        pDiagEff.getEff(),
        pDiagEff.getPhi(),
        pDiagEff.getTempCor(),
        pDiagEff.getErrHf(),
        pDiagEff.getErrLf(),
        pDiagEff.getbHf(),
        pDiagEff.getbLf(),
        pDiagEff.getbTot(),
        pDiagEff.getBrelMean());
  }

  /**
   * Not allowed in a such chart!
   *
   * @param pIndiceRepere index of the chart
   * @param pSerie a serie
   */
  @Override
  public void ajouterSerie(
      final int pIndiceRepere,
      final Serie pSerie
  ) {
    // The chart content comes only from the background canvas, so adding series is refused.
    throw new UnsupportedOperationException();
  }

  /**
   * Not allowed in a such chart!
   *
   * @param pIndiceRepere index of the chart
   * @param pSeries series
   */
  @Override
  public void ajouterSeries(
      final int pIndiceRepere,
      final List<? extends Serie> pSeries
  ) {
    // Same refusal for a list of series.
    throw new UnsupportedOperationException();
  }

  /**
   * Call a file-chooser and save diagnostic-efficiency.
   */
  public void save() {
    new SharedFrame();
    // The whole dialog sequence runs later on the Swing event thread.
    SwingUtilities.invokeLater(() -> {
      try {
        final JFileChooser jfc=new JFileChooser();
        // Only .txt names (case-insensitive) and directories are listed, so the user can browse
        // folders but only picks text files.
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setMultiSelectionEnabled(false);
        jfc.setFileFilter(new FileFilter() {

          @Override
          public boolean accept(
              final File f
          ) {
            return (f.getAbsolutePath().toLowerCase().endsWith(".txt")
                    || f.isDirectory());
          }

          @Override
          public String getDescription() {
            return Messages.getString("JPanneauGraphique.38");
          }
        });
        // The chooser starts from the last saved path, or "." the first time.
        jfc.setSelectedFile(new File(Preferences.userRoot().get(PREFS_KEY_SAVE,
                                                                ".")));
        // The loop repeats until a file is chosen that does not exist or that the user agrees to
        // overwrite.
        boolean continuer=true;
        while (continuer) {
          if (jfc.showSaveDialog(getDessin())
              == JFileChooser.CANCEL_OPTION) {
            return;
          }
          if (jfc.getSelectedFile().exists()) {
            // Yes ends the loop and overwrites; Cancel abandons the save; No or closing the dialog
            // falls to default and shows the chooser again.
            switch (JOptionPane.showConfirmDialog(
                getDessin(),
                Messages.getString("JPanneauGraphique.39"),
                Messages.getString("JPanneauGraphique.40"),
                JOptionPane.YES_NO_CANCEL_OPTION
            )) {
              case JOptionPane.YES_OPTION ->
                continuer=false;
              case JOptionPane.CANCEL_OPTION -> {
                  //Si dialogue de confirmation d'écrasement de fichier abandonnée
                  return;
              }
              default -> {
              }
            }
          } else {
            continuer=false;
          }
        }
        // The path is stored before writing, so it is remembered even if the write then fails.
        Preferences.userRoot().put(PREFS_KEY_SAVE, jfc.getSelectedFile().
            toString());
        // PrintWriter creates the file or truncates an existing one; try-with-resources closes it
        // even when a write throws.
        try (final var pw=new PrintWriter(jfc.getSelectedFile().toString())) {
          // The header row has an empty first cell, so each later row reads
          // label;calibration;validation.
          pw.println(";Calibration;Validation");
          // The doubles are joined with string concatenation, which always writes a dot as decimal
          // separator, unlike the %.3f tooltip; a null result writes "-".
          pw.println("Diagnostic-Efficiency;" + (fCalib == null
                                                 ? "-"
                                                 : fCalib.getEff()) + ";"
                         + ((fValid == null
                             ? "-"
                             : fValid.getEff())));
          pw.println("Trigonometric inverse tangent;" + (fCalib == null
                                                         ? "-"
                                                         : fCalib.getPhi()) + ";"
                         + ((fValid == null
                             ? "-"
                             : fValid.getPhi())));
          pw.println("Temporal correlation between observed and simulated time series;"
                         + (fCalib == null
                            ? "-"
                            : fCalib.getTempCor()) + ";" + ((fValid == null
                                                             ? "-"
                                                             : fValid.getTempCor())));
          pw.println("Error contribution of high flows;" + (fCalib == null
                                                            ? "-"
                                                            : fCalib.getErrHf()) + ";"
                         + ((fValid == null
                             ? "-"
                             : fValid.getErrHf())));
          pw.println("Error contribution of low flows;" + (fCalib == null
                                                           ? "-"
                                                           : fCalib.getErrLf()) + ";"
                         + (fValid == null
                            ? "-"
                            : fValid.getErrLf()));
          pw.println("Integrated relative bias for high flows;" + (fCalib == null
                                                                   ? "-"
                                                                   : fCalib.getbHf()) + ";"
                         + ((fValid == null
                             ? "-"
                             : fValid.getbHf())));
          pw.println("Integrated relative bias for low flows;" + (fCalib == null
                                                                  ? "-"
                                                                  : fCalib.getbLf()) + ";"
                         + (fValid == null
                            ? "-"
                            : fValid.getbLf()));
          pw.println("Integrated relative bias for the entire flow duration curve;" + (fCalib == null
                                                                                       ? "-"
                                                                                       : fCalib.getbTot()) + ";"
                         + (fValid == null
                            ? "-"
                            : fValid.getbTot()));
          pw.println("Arithmetic mean of the relative bias;" + (fCalib == null
                                                                ? "-"
                                                                : fCalib.
                  getBrelMean()) + ";"
                         + (fValid == null
                            ? "-"
                            : fValid.getBrelMean()));
          pw.flush();
        }
      } catch (final Exception ex) {
        // Any failure, including a file that cannot be opened, ends with one generic message
        // dialog; the exception itself is not shown.
        JOptionPane.showMessageDialog(
            getDessin(),
            Messages.getString("JPanneauGraphique.41"));
      }
    });

  }
}
