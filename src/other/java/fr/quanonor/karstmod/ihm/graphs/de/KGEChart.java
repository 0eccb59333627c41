/*
 * Draws a fixed Kling and Gupta Efficiency chart comparing calibration with validation, following
 * the same pattern as the DE chart. Both periods must be non-null, because their values are read
 * without checks. If either eff value is too low to draw, the panel shows only a busy message.
 * Otherwise a background canvas gets both objects, hovering shows five values per period, and save
 * exports them as semicolon-separated text.
 */
package fr.quanonor.karstmod.ihm.graphs.de;

import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.graphique.Messages;
import fr.dbe.graphique.Repere;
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
 * Draw a Kling and Gupta Efficiency chart.
 */
public class KGEChart extends JPanneauGraphique {

	/**
	 * Its own preferences key, so the KGE and DE charts remember separate save paths.
	 */
	private static final String PREFS_KEY_SAVE = "fr.quanonor.karstmod.ihm.graphs.kge.save";

	private final KGE fCalib;
	private final KGE fValid;

	/**
	 * Constructor.
	 *
	 * @param pName
	 * @param pCalib
	 * @param pValid
	 */
	public KGEChart(final String pName, final KGE pCalib, final KGE pValid) {
		super(pName);

		fCalib = pCalib;
		fValid = pValid;

		// Takes the lower of the two eff values. For example, calibration -0.5 and validation -2.3
		// give -2.3, which is at most -2.0, so the busy message is shown.
		double min = Double.MAX_VALUE;
		// List.of throws NullPointerException on a null element, so both arguments must be
		// present.
		for (final KGE kge : List.of(pCalib, pValid)) {
			min = Math.min(min, kge.eff());
		}

		if (min <= -2.0) {
			// impossible de représenter
			setBusy("Value of 'DE' is out of bounds for visualization!");
		} else {
			setZoomEnabled(false);
			setAdjustEnabled(false);
			setCurseur(false);
			setPropertiesEnabled(false);
			setControleVisible(false);

			getDessin().getTitre().setVisible(false);
			getDessin().getTitre().setAlignment(GroupLayout.Alignment.LEADING);
			final Font f = getDessin().getTitre().getFont();
			getDessin().getTitre().setFont(new Font(f.getFamily(), f.getStyle(), f.getSize() - 4));

			// Hides the axis system and fixes both axes to 0..1, as in the DE chart; the canvas
			// supplies the visible drawing.
			final Repere repere = getRepere(0);
			repere.setVisible(false);
			repere.getAxeH().getGraduation().setVisible(false);
			repere.getAxeV().getGraduation().setVisible(false);

			repere.getAxeV().setBornes(0.0, 1.0);
			repere.getAxeH().setCouleur(Color.lightGray);
			repere.getAxeH().setCouleurEtiquette(Color.BLACK);
			repere.getAxeH().setBornes(0.0, 1.0);

			// The canvas receives both KGE objects directly; no map is built.
			final KGECanvas canvas = new KGECanvas(pCalib, pValid);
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
					// Same hover logic as the DE chart, without null checks, since both periods
					// always exist here.
					final PeriodType period = canvas.periodAt(e.getPoint());
					if (period != null) {
						switch (period) {
							case CALIBRATION:
								getDessin().setToolTipText(toolTipTextFor(period, pCalib));
								break;
							case VALIDATION:
								getDessin().setToolTipText(toolTipTextFor(period, pValid));
								break;
						}
					} else {
						getDessin().setToolTipText(null);
					}
				}
			});
		}
	}

	private String toolTipTextFor(final PeriodType pPeriodType, final KGE pKge) {
		return String.format("<html>"
		// Period type
				+ "<p>%s</p>"
				// Values
				+ "<table>"
				// KGE
				+ "<tr><td>eff</td><td>%.3f</td></tr>"
				// cos
				+ "<tr><td>phi</td><td>%.3f</td></tr>"
				// ratio
				+ "<tr><td>\u03b1</td><td>%.3f</td></tr>"
				// biais
				+ "<tr><td>\u03b2</td><td>%.3f</td></tr>"
				// correlation
				+ "<tr><td>r</td><td>%.3f</td></tr>"
				// end
				+ "</table>" + "</html>",
				pPeriodType.toString(), //
				pKge.eff(), //
				pKge.phi(), //
				pKge.getAlpha(), //
				pKge.getBeta(), //
				pKge.getR());
	}

	/**
	 * Series cannot be added; the canvas draws all content.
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
		// Same flow as the DE export: runs later on the event thread, loops on the overwrite
		// question, stores the path, then writes.
		SwingUtilities.invokeLater(() -> {
			try {
				final JFileChooser jfc = new JFileChooser();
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
				jfc.setSelectedFile(new File(Preferences.userRoot().get(PREFS_KEY_SAVE, ".")));

				boolean continuer = true;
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
				Preferences.userRoot().put(PREFS_KEY_SAVE, jfc.getSelectedFile().toString());

				try (final PrintWriter pw = new PrintWriter(jfc.getSelectedFile().toString());) {
					pw.println(";Calibration;Validation");
					// Values are written in the order eff, phi, alpha, beta and r, under the row
					// labels shown, with no "-" fallback.
					pw.println("Diagnostic-Efficiency;" + fCalib.eff() + ";" + fValid.eff());
					pw.println("Trigonometric inverse tangent;" + fCalib.phi() + ";" + fValid.phi());
					pw.println("Temporal correlation between observed and simulated time series;"
							+ fCalib.getAlpha() + ";" + fValid.getAlpha());
					pw.println("Error contribution of high flows;" //
							+ fCalib.getBeta() + ";" + fValid.getBeta());
					pw.println("Error contribution of low flows;" //
							+ fCalib.getR() + ";" + fValid.getR());

					pw.flush();
				}

			} catch (final Exception ex) {
				// Any failure shows one generic message.
				JOptionPane.showMessageDialog(getDessin(), Messages.getString("JPanneauGraphique.41"));
			}
		});
	}
}
