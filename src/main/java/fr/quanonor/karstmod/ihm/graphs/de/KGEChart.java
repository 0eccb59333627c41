/*
 * Shows a calibration KGE and a validation KGE as one non-interactive chart drawn by a KGECanvas
 * background, with hover tooltips and a text export. The constructor checks both results once and
 * either sets up the stripped-down panel and canvas or only shows a busy message. Mouse listeners
 * ask the canvas which period lies under the pointer and build the tooltip from that KGE. save
 * writes the values of both results as a semicolon-separated table. Both results are required to
 * be non-null.
 */
package fr.quanonor.karstmod.ihm.graphs.de;

import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.graphique.Messages;
import fr.dbe.graphique.Serie;
import fr.dbe.util.ihm.SharedFrame;
import fr.quanonor.karstmod.compute.PeriodType;
import fr.quanonor.karstmod.modele.obj.KGE;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileFilter;

/**
 * KGE as a JPanneauGraphique
 */
public class KGEChart extends JPanneauGraphique {

  /**
   * Preference key to 'save' path
   */
  private static final String PREFS_KEY_SAVE="fr.quanonor.karstmod.ihm.graphs.kge.save";
  /**
   * Calibration KGE for this chart.
   */
  final private KGE fCalib;
  /**
   * Validation KGE for this chart.
   */
  final private KGE fValid;

  /**
   * Constructor.
   *
   * @param pName Chart name
   * @param pCalib Calibration KGE
   * @param pValid Validation KGE
   */
  @SuppressWarnings("OverridableMethodCallInConstructor")
  public KGEChart(
      final String pName,
      final KGE pCalib,
      final KGE pValid
  ) {
    super(pName);
    fCalib=pCalib;
    fValid=pValid;
    double min=Double.MAX_VALUE;
    // List.of throws NullPointerException for a null element, so both results must be present.
    for (final var kge: List.of(pCalib, pValid)) {
      min=Math.min(min, kge.eff());
    }
    // The chart is shown only when every eff is above -2.0: calib 0.7 and valid -2.5 give min
    // -2.5, so only the busy message appears.
    if (min > -2.0) {
      // Zoom, adjust, cursor, properties and the control bar are disabled, because the panel shows
      // a fixed diagram, not plotted series.
      setZoomEnabled(false);
      setAdjustEnabled(false);
      setCurseur(false);
      setPropertiesEnabled(false);
      setControleVisible(false);
      getDessin().getTitre().setVisible(false);
      getDessin().getTitre().setAlignment(GroupLayout.Alignment.LEADING);
      final var f=getDessin().getTitre().getFont();
      getDessin().getTitre().setFont(new Font(f.getFamily(), f.getStyle(),
                                              f.getSize() - 4));
      // Frame 0 is hidden with its graduations and both axes are fixed to 0..1, leaving only the
      // background canvas and the gray horizontal axis.
      final var repere=getRepere(0);
      repere.setVisible(false);
      repere.getAxeH().getGraduation().setVisible(false);
      repere.getAxeV().getGraduation().setVisible(false);
      repere.getAxeV().setBornes(0.0, 1.0);
      repere.getAxeH().setCouleur(Color.lightGray);
      repere.getAxeH().setCouleurEtiquette(Color.BLACK);
      repere.getAxeH().setBornes(0.0, 1.0);
      final var canvas=new KGECanvas(pCalib, pValid);
      repere.ajouteFond(canvas);
      setLegende(true);
      // The legend is placed at the fixed panel position (600, 100).
      getDessin().getLegende().deplace(600.0, 100.0);
      // Create a mouse listener on "get Dessin"
      final int defaultDismissDelay=ToolTipManager.sharedInstance().
          getDismissDelay();
      // The shared tooltip delays are read here and restored from these values when the pointer
      // leaves.
      final int defaultInitialDelay=ToolTipManager.sharedInstance().
          getInitialDelay();
      getDessin().addMouseListener(new MouseAdapter() {

        @Override
        public void mouseEntered(
            final MouseEvent me
        ) {
          // The ToolTipManager is shared by the whole application, so the 1 ms delay and the
          // endless display hold for every component until the pointer exits.
          ToolTipManager.sharedInstance().setInitialDelay(1);
          ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
        }

        @Override
        public void mouseExited(
            final MouseEvent me
        ) {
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
          // periodAt returns the period drawn under the pointer, or null; no null check on the KGE
          // is needed because both are required.
          final var period=canvas.periodAt(e.getPoint());
          if (period != null) {
            switch (period) {
              case CALIBRATION -> {
                getDessin().setToolTipText(toolTipTextFor(period, pCalib));
              }
              case VALIDATION -> {
                getDessin().setToolTipText(toolTipTextFor(period, pValid));
              }
            }
          } else {
            // Clearing the text stops a previous period's tooltip from showing when the pointer
            // leaves every period.
            getDessin().setToolTipText(null);
          }
        }
      });
    } else {
      setBusy("Value of 'DE' is out of bounds for visualization!");
    }
  }

  /**
   * Formats the period name and five values (eff, phi, alpha, beta, r) into an HTML table at three
   * decimals; the backslash line ends keep the HTML on one line, and %.3f follows the default
   * locale.
   */
  private String toolTipTextFor(
      final PeriodType pPeriodType,
      final KGE pKge
  ) {
    return String.format(
        """
        <html><p>%s</p>\
        <table>\
        <tr><td>eff</td><td>%.3f</td></tr>\
        <tr><td>phi</td><td>%.3f</td></tr>\
        <tr><td>\u03b1</td><td>%.3f</td></tr>\
        <tr><td>\u03b2</td><td>%.3f</td></tr>\
        <tr><td>r</td><td>%.3f</td></tr>\
        </table></html>""",
        pPeriodType.toString(),
        pKge.eff(),
        pKge.phi(),
        pKge.getAlpha(),
        pKge.getBeta(),
        pKge.getR());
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
    // All content comes from the background canvas, so adding a series is refused.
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
   * Call a file-chooser and save KGE.
   */
  public void save() {
    new SharedFrame();
    // The dialogs and the write run later on the Swing event thread.
    SwingUtilities.invokeLater(() -> {
      try {
        final var jfc=new JFileChooser();
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setMultiSelectionEnabled(false);
        jfc.setFileFilter(new FileFilter() {

          @Override
          public boolean accept(
              final File f
          ) {
            // Only .txt files (any letter case) and directories are listed.
            return (f.getAbsolutePath().toLowerCase().endsWith(".txt")
                    || f.isDirectory());
          }

          @Override
          public String getDescription() {
            return Messages.getString("JPanneauGraphique.38");
          }
        });
        jfc.setSelectedFile(new File(Preferences.userRoot().get(PREFS_KEY_SAVE,
                                                                ".")));
        // The loop repeats until a file is picked that does not exist or that the user agrees to
        // overwrite; No or closing the prompt reopens the chooser, Cancel abandons.
        boolean continuer=true;
        while (continuer) {
          if (jfc.showSaveDialog(getDessin())
              == JFileChooser.CANCEL_OPTION) {
            return;
          }
          if (jfc.getSelectedFile().exists()) {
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
        // The path is remembered before writing, so a failed write still updates the starting
        // path.
        Preferences.userRoot().put(PREFS_KEY_SAVE, jfc.getSelectedFile().
            toString());
        try (final var pw=new PrintWriter(jfc.getSelectedFile().toString())) {
          // Each row after the header holds the calibration value, then the validation value, of
          // one KGE accessor, in the order eff, phi, alpha, beta, r, written with a dot decimal
          // separator.
          pw.println(";Calibration;Validation");
          pw.println("Diagnostic-Efficiency;" + fCalib.eff() + ";" + fValid.eff());
          pw.println("Trigonometric inverse tangent;" + fCalib.phi() + ";" + fValid.phi());
          pw.println("Temporal correlation between observed and simulated time series;" + fCalib.getAlpha() + ";"
                         + fValid.getAlpha());
          pw.println("Error contribution of high flows;" + fCalib.getBeta() + ";" + fValid.getBeta());
          pw.println("Error contribution of low flows;" + fCalib.getR() + ";" + fValid.getR());
          pw.flush();
        }
      } catch (final Exception ex) {
        // Any failure ends with one generic message dialog, and the exception is discarded.
        JOptionPane.showMessageDialog(
            getDessin(),
            Messages.getString("JPanneauGraphique.41"));
      }
    });
  }
}
