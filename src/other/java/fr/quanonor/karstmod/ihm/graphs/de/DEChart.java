/*
 * Draws a fixed, non-interactive Diagnostic-Efficiency chart for a calibration period, a
 * validation period or both. Either one may be null, and every use checks for null. The drawing
 * comes from a background canvas that is given only the periods present. Hovering over a period
 * shows a tooltip with its nine values. save writes the same values as semicolon-separated text,
 * with "-" for a missing period. When no value can be drawn, the panel shows only a busy message.
 */
package fr.quanonor.karstmod.ihm.graphs.de;

import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.graphique.Messages;
import fr.dbe.graphique.Repere;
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
 * Draw a Diagnostic-Efficiency chart.
 */
public class DEChart extends JPanneauGraphique {

	/**
	 * Preferences key under which the last save path is remembered.
	 */
	private static final String PREFS_KEY_SAVE = "fr.quanonor.karstmod.ihm.graphs.de.save";

	private final DiagnosticEfficiency fCalib;
	private final DiagnosticEfficiency fValid;

	/**
	 * Constructor.
	 *
	 * @param pNom
	 * @param pCalib
	 * @param pValid
	 */
	public DEChart(final String pNom, final DiagnosticEfficiency pCalib, final DiagnosticEfficiency pValid) {
		super(pNom);

		fCalib = pCalib;
		fValid = pValid;

		// A missing period counts as 0, so the maximum comes from the periods present. For
		// example, calibration 0.8 and validation null give 0.8.
		final double eff = Math.max(fCalib == null ? 0 : fCalib.getEff(), fValid == null ? 0 : fValid.getEff());

		// && binds tighter than ||, so the busy message appears when both periods are null or when
		// the larger value is at least 3.0 (for example 3.2). In that case no canvas and no
		// listeners are set up.
		if (fCalib == null && fValid == null || eff >= 3.0) {
			// impossible de représenter
			setBusy("Value of 'DE' is out of bounds for visualization!");
		} else {
			// Turns off zoom, adjustment, cursor, properties and controls so the chart cannot be
			// changed interactively.
			setZoomEnabled(false);
			setAdjustEnabled(false);
			setCurseur(false);
			setPropertiesEnabled(false);
			setControleVisible(false);

			getDessin().getTitre().setVisible(false);
			getDessin().getTitre().setAlignment(GroupLayout.Alignment.LEADING);
			final Font f = getDessin().getTitre().getFont();
			getDessin().getTitre().setFont(new Font(f.getFamily(), f.getStyle(), f.getSize() - 4));

			// Hides the first axis system and its graduations and fixes both axes to 0..1; the
			// canvas added below supplies the visible drawing.
			final Repere repere = getRepere(0);
			repere.setVisible(false);
			repere.getAxeH().getGraduation().setVisible(false);
			repere.getAxeV().getGraduation().setVisible(false);

			repere.getAxeV().setBornes(0.0, 1.0);
			repere.getAxeH().setCouleur(Color.lightGray);
			repere.getAxeH().setCouleurEtiquette(Color.BLACK);
			repere.getAxeH().setBornes(0.0, 1.0);

			// Only non-null periods go into the map, so the canvas receives just the periods that
			// exist.
			final Map<PeriodType, DiagnosticEfficiency> diagnosticsEfficiency = new HashMap<>();
			if (fCalib != null) {
				diagnosticsEfficiency.put(PeriodType.CALIBRATION, fCalib);
			}
			if (fValid != null) {
				diagnosticsEfficiency.put(PeriodType.VALIDATION, fValid);
			}

			final DECanvas canvas = new DECanvas(diagnosticsEfficiency);
			repere.ajouteFond(canvas);

			setLegende(true);
			getDessin().getLegende().deplace(600, 100);

			// default delays
			final int defaultDismissDelay = ToolTipManager.sharedInstance().getDismissDelay();
			final int defaultInitialDelay = ToolTipManager.sharedInstance().getInitialDelay();

			// activate on mouse enter, disable on mouse leave
			getDessin().addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(final MouseEvent me) {
					// While the pointer is over the chart, tooltips appear after 1 ms and never
					// time out.
					ToolTipManager.sharedInstance().setInitialDelay(1);
					ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
				}

				@Override
				public void mouseExited(final MouseEvent me) {
					ToolTipManager.sharedInstance().setInitialDelay(defaultInitialDelay);
					ToolTipManager.sharedInstance().setDismissDelay(defaultDismissDelay);
				}
			});

			// add tooltip on canvas
			getDessin().addMouseMotionListener(new MouseAdapter() {
				@Override
				public void mouseMoved(final MouseEvent e) {
					// periodAt gives null when the pointer is over no period; the tooltip is then
					// removed.
					final PeriodType period = canvas.periodAt(e.getPoint());
					if (period != null) {
						switch (period) {
							case CALIBRATION:
								if (fCalib != null) {
									getDessin().setToolTipText(toolTipTextFor(period, fCalib));
								}
								break;
							case VALIDATION:
								if (fValid != null) {
									getDessin().setToolTipText(toolTipTextFor(period, fValid));
								}
								break;
						}
					} else {
						// Setting the tooltip text to null unregisters the component from the
						// ToolTipManager, so nothing shows outside a period.
						getDessin().setToolTipText(null);
					}
				}
			});
		}
	}

	/**
	 * Builds an HTML tooltip: the period name, then a table of nine values in the same order as
	 * the arguments, each with three decimals in the default locale. For example, 0.12345 is shown
	 * as 0.123.
	 */
	private String toolTipTextFor(final PeriodType pPeriodType, final DiagnosticEfficiency pDiagEff) {
		return String.format("<html>"
		// Period type
				+ "<p>%s</p>"
				// Values
				+ "<table>"
				// DE
				+ "<tr><td>Diagnostic-Efficiency</td><td>%.3f</td></tr>"
				// Phi
				+ "<tr><td>Trigonometric inverse tangent</td><td>%.3f</td></tr>"
				// TempCor
				+ "<tr><td>Temporal correlation between<br/>observed and simulated time series</td><td>%.3f</td></tr>"
				// ErrHf
				+ "<tr><td>Error contribution of high flows</td><td>%.3f</td></tr>"
				// ErrLf
				+ "<tr><td>Error contribution of low flows</td><td>%.3f</td></tr>"
				// bHf
				+ "<tr><td>Integrated relative bias for high flows</td><td>%.3f</td></tr>"
				// bLf
				+ "<tr><td>Integrated relative bias for low flows</td><td>%.3f</td></tr>"
				// bTot
				+ "<tr><td>Integrated relative bias for the entire<br/>flow duration curve</td><td>%.3f</td></tr>"
				// BrelMean
				+ "<tr><td>Arithmetic mean of the relative bias</td><td>%.3f</td></tr>"
				+ "</table>" + "</html>",
				pPeriodType.toString(), //
				pDiagEff.getEff(), //
				pDiagEff.getPhi(), //
				pDiagEff.getTempCor(), //
				pDiagEff.getErrHf(), //
				pDiagEff.getErrLf(), //
				pDiagEff.getbHf(), //
				pDiagEff.getbLf(), //
				pDiagEff.getbTot(), //
				pDiagEff.getBrelMean());
	}

	/**
	 * The chart's content comes only from the canvas, so adding series is rejected.
	 */
	@Override
	public void ajouterSerie(final int pIndiceRepere, final Serie pSerie) {
		throw new UnsupportedOperationException(); // pas implémenté
	}

	@Override
	public void ajouterSeries(final int pIndiceRepere, final List<? extends Serie> pSeries) {
		throw new UnsupportedOperationException(); // pas implémenté
	}

	@Override
	public void save() {
		new SharedFrame();
		// The dialog runs later on the event thread, so save returns at once.
		SwingUtilities.invokeLater(() -> {
			try {
				final JFileChooser jfc = new JFileChooser();
				// Only .txt files and directories are listed. The filter does not add the
				// extension to the chosen name.
				jfc.setAcceptAllFileFilterUsed(false);
				jfc.setMultiSelectionEnabled(false);
				jfc.setFileFilter(new FileFilter() {
					@Override
					public boolean accept(final File f) {
						return f.getAbsolutePath().toLowerCase().endsWith(".txt") || f.isDirectory();
					}

					@Override
					public String getDescription() {
						return Messages.getString("JPanneauGraphique.38");
					}
				});
				// Preselects the last saved path, or "." when none has been stored.
				jfc.setSelectedFile(new File(Preferences.userRoot().get(PREFS_KEY_SAVE, ".")));

				boolean continuer = true;
				// Loops until a file is accepted. A new file, or Yes to overwrite, ends the loop;
				// Cancel in either dialog aborts. Any other answer, such as No, opens the chooser
				// again.
				while (continuer) {
					if (jfc.showSaveDialog(getDessin()) == JFileChooser.CANCEL_OPTION) {
						return;
					}
					if (jfc.getSelectedFile().exists()) {
						switch (JOptionPane.showConfirmDialog(getDessin(), Messages.getString("JPanneauGraphique.39"),
								Messages.getString("JPanneauGraphique.40"), JOptionPane.YES_NO_CANCEL_OPTION)) {
							case JOptionPane.YES_OPTION:
								continuer = false;
								break;
							case JOptionPane.CANCEL_OPTION:
								return;
						}
					} else {
						continuer = false;
					}
				}
				// The path is stored before writing, so it is remembered even if writing fails.
				Preferences.userRoot().put(PREFS_KEY_SAVE, jfc.getSelectedFile().toString());

				// The header has an empty first cell, then the two period columns.
				// try-with-resources closes the writer, and an existing file is truncated.
				try (final PrintWriter pw = new PrintWriter(jfc.getSelectedFile().toString());) {
					pw.println(";Calibration;Validation");
					// Each row holds a label, then the calibration value and the validation value,
					// or "-" for a null period. Doubles are written with Java's default
					// formatting, so 0.42 with no validation gives "Diagnostic-Efficiency;0.42;-".
					pw.println("Diagnostic-Efficiency;" + //
							(fCalib == null ? "-" : fCalib.getEff()) + ";" + //
							(fValid == null ? "-" : fValid.getEff()));
					pw.println("Trigonometric inverse tangent;" + //
							(fCalib == null ? "-" : fCalib.getPhi()) + ";" + //
							(fValid == null ? "-" : fValid.getPhi()));
					pw.println("Temporal correlation between observed and simulated time series;" + //
							(fCalib == null ? "-" : fCalib.getTempCor()) + ";" + //
							(fValid == null ? "-" : fValid.getTempCor()));
					pw.println("Error contribution of high flows;" + //
							(fCalib == null ? "-" : fCalib.getErrHf()) + ";" + //
							(fValid == null ? "-" : fValid.getErrHf()));
					pw.println("Error contribution of low flows;" + //
							(fCalib == null ? "-" : fCalib.getErrLf()) + ";" + //
							(fValid == null ? "-" : fValid.getErrLf()));
					pw.println("Integrated relative bias for high flows;" + //
							(fCalib == null ? "-" : fCalib.getbHf()) + ";" + //
							(fValid == null ? "-" : fValid.getbHf()));
					pw.println("Integrated relative bias for low flows;" + //
							(fCalib == null ? "-" : fCalib.getbLf()) + ";" + //
							(fValid == null ? "-" : fValid.getbLf()));
					pw.println("Integrated relative bias for the entire flow duration curve;" + //
							(fCalib == null ? "-" : fCalib.getbTot()) + ";" + //
							(fValid == null ? "-" : fValid.getbTot()));
					pw.println("Arithmetic mean of the relative bias;" + //
							(fCalib == null ? "-" : fCalib.getBrelMean()) + ";" + //
							(fValid == null ? "-" : fValid.getBrelMean()));

					pw.flush();
				}

			} catch (final Exception ex) {
				// Any failure, including an unwritable file, shows the same generic message; the
				// exception details are not shown.
				JOptionPane.showMessageDialog(getDessin(), Messages.getString("JPanneauGraphique.41"));
			}
		});
	}
}
