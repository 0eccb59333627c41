/*
 * Plots cumulative volumes of observed and simulated flow over the calibration and validation
 * periods, for the QS curves and the Qloss curves. A label below the chart shows each pair's
 * volume error as a percentage. The public maj runs the private maj once per pair; that helper
 * rebuilds three derived series from the inputs' current values and returns the formatted errors.
 * It returns null when the simulated curve is inactive. A third "all" series also counts simulated
 * volume at steps whose observation is NaN, and it is added to the chart only when such a step
 * exists. A change of the global time unit relabels the axes and recomputes everything.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Courbe;
import fr.dbe.graphique.formatter.DecimalFormatter;
import fr.dbe.util.commun.Plage;
import fr.dbe.util.commun.Vecteur;
import fr.dbe.util.ihm.Utils;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.BaseUnit;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.GridBagConstraints;

import javafx.beans.value.ChangeListener;

import javax.swing.JLabel;

public class JGraphiqueCumulsVolumes extends JGraphPeriod
{
	/**
	 * Lowercased because it is inserted mid-sentence after the series name in the label text.
	 */
	private static final String VOLUME_ERROR = Messages.getString("JGraphiqueCumulsVolumes.0").toLowerCase(); //$NON-NLS-1$
	private static final String VOLUME_M = Messages.getString("JGraphiqueCumulsVolumes.1"); //$NON-NLS-1$
	private static final String TEMPS = Messages.getString("JGraphiqueCumulsVolumes.2"); //$NON-NLS-1$

	/**
	 * Shows the volume-error summary; it is hidden while the panel is busy.
	 */
	private final JLabel fVolumeErrorLabel;
	private final Courbe fCourbeQSim;
	private final Courbe fCourbeQObs;
	private final Courbe fCourbeQlossSim;
	private final Courbe fCourbeQlossObs;

	private final Courbe fCourbeCumulVolQObs;
	private final Courbe fCourbeCumulVolQSim;
	private final Courbe fCourbeCumulVolQlossObs;
	private final Courbe fCourbeCumulVolQlossSim;
	private final Courbe fCourbeCumulVolQSimAll;
	private final Courbe fCourbeCumulVolQlossSimAll;

	/**
	 * Iterated in the private maj, and compared by identity to decide which error a period's sum
	 * fills.
	 */
	private final FondPlage fFondPlageCalibration;
	private final FondPlage fFondPlageValidation;

	public JGraphiqueCumulsVolumes(final Courbe pCourbeQObs, final Courbe pCourbeQSim, final Courbe pCourbeQlossObs, final Courbe pCourbeQlosSim,
			final FondPlage pFondPlageCalibration, final FondPlage pFondPlageValidation)
	{
		super(Messages.getString("JGraphiqueCumulsVolumes.7"), Messages.getString("JResults.34"), null, pFondPlageCalibration, pFondPlageValidation); //$NON-NLS-1$ //$NON-NLS-2$

		fFondPlageCalibration = pFondPlageCalibration;
		fFondPlageValidation = pFondPlageValidation;

		fCourbeQObs = pCourbeQObs;
		fCourbeQSim = pCourbeQSim;

		fCourbeCumulVolQObs = new Courbe("<html>" + Messages.getString("QS.htmlName") + " " + Messages.getString("JGraphiqueCumulsVolumes.4") + "</html>", 0.0, 1.0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		fCourbeCumulVolQObs.setCouleur(Styles.COULEURS_COURBE_QOBS);
		fCourbeCumulVolQSim = new Courbe("<html>" + Messages.getString("QS.htmlName") + " " + Messages.getString("JGraphiqueCumulsVolumes.5") + "</html>", 0.0, 1.0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		fCourbeCumulVolQSim.setCouleur(Styles.COULEURS_COURBE_QSIM);
		fCourbeCumulVolQSimAll = new Courbe("<html>" + Messages.getString("QS.htmlName") + " " + Messages.getString("JGraphiqueCumulsVolumes.51") + "</html>", 0.0, 1.0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		fCourbeCumulVolQSimAll.setCouleur(Styles.COULEURS_COURBE_QSIM_ALL);

		fCourbeQlossObs = pCourbeQlossObs;
		fCourbeQlossSim = pCourbeQlosSim;
		fCourbeCumulVolQlossObs = new Courbe("<html>" + Messages.getString("Qloss.htmlName") + " " + Messages.getString("JGraphiqueCumulsVolumes.4") + "</html>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				0.0, 1.0);
		fCourbeCumulVolQlossObs.setCouleur(Styles.COULEURS_COURBE_QLOSS_OBS);
		fCourbeCumulVolQlossSim = new Courbe("<html>" + Messages.getString("Qloss.htmlName") + " " + Messages.getString("JGraphiqueCumulsVolumes.5") + "</html>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				0.0, 1.0);
		fCourbeCumulVolQlossSim.setCouleur(Styles.COULEURS_COURBE_QLOSS_SIM);
		fCourbeCumulVolQlossSimAll = new Courbe("<html>" + Messages.getString("Qloss.htmlName") + " " + Messages.getString("JGraphiqueCumulsVolumes.51") + "</html>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				0.0, 1.0);
		fCourbeCumulVolQlossSimAll.setCouleur(Styles.COULEURS_COURBE_QLOSS_ALL);

		// The error label goes in grid row 3, anchored top-left and stretched horizontally.
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 3;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.weightx = 2.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		fVolumeErrorLabel = Utils.createLabel("-"); //$NON-NLS-1$

		add(fVolumeErrorLabel, constraints);

		getDessin().setTitle(Messages.getString("JGraphiqueCumulsVolumes.7")); //$NON-NLS-1$
		getRepere(0).getAxeV().getGraduation().setValeursRondes(true);

		ajouterSerie(0, fCourbeCumulVolQObs);
		ajouterSerie(0, fCourbeCumulVolQSim);
		ajouterSerie(0, fCourbeCumulVolQSimAll);
		ajouterSerie(0, fCourbeCumulVolQlossObs);
		ajouterSerie(0, fCourbeCumulVolQlossSim);
		ajouterSerie(0, fCourbeCumulVolQlossSimAll);

		setEtiquette(0, getXlabel(), getEtiquetteVGauche());
		setUnits(0, null, getUnitVGauche());

		// A new time unit changes both the X label and cc, the seconds multiplied into every
		// volume, so all values are recomputed.
		Unit.getInstance().baseProperty().addListener((ChangeListener<BaseUnit>) (observable, oldValue, newValue) ->
		{
			setEtiquette(0, getXlabel(), getEtiquetteVGauche());
			setUnits(0, null, getUnitVGauche());
			maj();
			repaint();
		});
	}

	@Override
	protected String getEtiquetteVGauche()
	{
		return VOLUME_M;
	}

	@Override
	protected String getUnitVGauche()
	{
		return Messages.getString("m3"); //$NON-NLS-1$
	}

	private String getXlabel()
	{
		return TEMPS.replaceAll("@@unit", Unit.getInstance().getBase().get(Dimension.TIME)); //$NON-NLS-1$
	}

	/**
	 * Builds an HTML fragment with both percentages in bold, each with two decimals and followed
	 * by its period name, calibration first.
	 */
	private String volumeError(final double pCalibrationValue, final double pValidationValue)
	{
		final DecimalFormatter df = new DecimalFormatter();
		df.setNombreDecimales(2);
		return "<b>" + df.format(pCalibrationValue) + "%</b> (" + Messages.getString("JGraphiqueCumulsVolumes.8") + "), " + "<b>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ df.format(pValidationValue) + "%</b> (" + Messages.getString("JGraphiqueCumulsVolumes.9") + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void maj()
	{
		final String qErr = maj(fCourbeQObs, fCourbeQSim, fCourbeCumulVolQObs, fCourbeCumulVolQSim, fCourbeCumulVolQSimAll);
		final String qlossErr = maj(fCourbeQlossObs, fCourbeQlossSim, fCourbeCumulVolQlossObs, fCourbeCumulVolQlossSim, fCourbeCumulVolQlossSimAll);

		// Scale
		ajuster();

		// Volume error
		final StringBuilder sb = new StringBuilder("<html>"); //$NON-NLS-1$
		sb.append(Messages.getString("QS.htmlName")).append(" ").append(VOLUME_ERROR).append(": ").append(qErr); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The Qloss part is appended only when its helper returned text, which needs its simulated
		// curve to be active.
		if (qlossErr != null)
		{
			sb.append("   /   ").append(Messages.getString("Qloss.htmlName")).append(" ").append(VOLUME_ERROR).append(": ").append(qlossErr); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		sb.append("</html>"); //$NON-NLS-1$
		fVolumeErrorLabel.setText(sb.toString());
	}

	private String maj(final Courbe pCourbeObs, final Courbe pCourbeSim, final Courbe pCourbeCumulVolObs, final Courbe pCourbeCumulVolSim,
			final Courbe pCourbeCumulVolSimAll)
	{
		pCourbeCumulVolObs.clearDirect();
		pCourbeCumulVolSim.clearDirect();
		pCourbeCumulVolSimAll.clearDirect();

		// The "all" series is removed first and re-added at the end only when needed. Repeated
		// calls therefore never register it twice, and it disappears once no gaps remain.
		supprimerSerie(0, pCourbeCumulVolSimAll);
		// All three derived series follow the simulated curve's active state. An inactive one ends
		// the work here with null and leaves them cleared.
		pCourbeCumulVolObs.setActive(pCourbeSim.isActive());
		pCourbeCumulVolSim.setActive(pCourbeSim.isActive());
		pCourbeCumulVolSimAll.setActive(pCourbeSim.isActive());

		if (!pCourbeSim.isActive())
		{
			return null;
		}

		// Seconds in one time step. Multiplying a flow by it gives that step's volume; for
		// example, a flow of 2 over a 3600-second step adds 7200.
		final double cc = Unit.getInstance().getBase().getSecondes();

		double calibrationVolumeError = 0;
		double validationVolumeError = 0;

		final int debut = Math.min(fFondPlageCalibration.getMin(), fFondPlageValidation.getMin());

		pCourbeCumulVolObs.setXMin(debut);
		pCourbeCumulVolSim.setXMin(debut);
		pCourbeCumulVolSimAll.setXMin(debut);

		boolean addSimAll = false;

		final int fin = Math.max(fFondPlageCalibration.getMax(), fFondPlageValidation.getMax());

		// Slots outside both periods, including gaps between Plages, stay 0.
		final double[] cumVolObs = new double[fin - debut + 1];
		final double[] cumVolSim = new double[fin - debut + 1];
		final double[] cumVolSimAll = new double[fin - debut + 1];

		for (final FondPlage fondPlage : new FondPlage[] { fFondPlageCalibration, fFondPlageValidation })
		{
			// VOLUMES
			final Vecteur qobs = pCourbeObs.getValues();

			// Each period restarts the observed total at 0, so the validation curve does not
			// continue from the calibration total.
			double cumulObs = 0;

			if (qobs.size() >= fondPlage.getMax() + 1)
			{
				for (final Plage p : fondPlage.getPlages())
				{
					for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); ++i)
					{
						// A NaN observation adds nothing but still records the running total, so
						// the curve stays flat across gaps.
						if (!Double.isNaN(qobs.get(i)))
						{
							cumulObs += cc * qobs.get(i);
						}

						cumVolObs[i - debut] = cumulObs;
					}
				}
			}

			final Vecteur qsim = pCourbeSim.getValues();

			// The condition also covers the observed check above, so cumulObs here is this
			// period's total. If either curve is too short, this period's simulated slots and its
			// error stay 0.
			if (qsim.size() >= fondPlage.getMax() + 1 && qobs.size() >= fondPlage.getMax() + 1)
			{
				double somme = 0;
				double cumulSim = 0;
				double cumulSimNaN = 0;

				for (final Plage p : fondPlage.getPlages())
				{
					for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); ++i)
					{
						// Steps with an observation feed both the error sum and the plain
						// simulated total. Steps without one add only to cumulSimNaN, which
						// appears solely in the "all" curve.
						if (!Double.isNaN(qobs.get(i)))
						{
							somme += cc * (qsim.get(i) - qobs.get(i));
							cumulSim += cc * qsim.get(i);
						}
						else
						{
							if (!addSimAll)
							{
								addSimAll = true;
							}

							cumulSimNaN += cc * qsim.get(i);
						}

						cumVolSim[i - debut] = cumulSim;
						cumVolSimAll[i - debut] = cumulSim + cumulSimNaN;
					}
				}

				// Relative error in percent. For example, observed 10 and 10, simulated 11 and 12,
				// and cc 1 give somme 3, cumulObs 20 and 3 / 20 * 100 = 15.
				if (fondPlage == fFondPlageCalibration)
				{
					calibrationVolumeError = somme / cumulObs * 100;
				}
				else if (fondPlage == fFondPlageValidation)
				{
					validationVolumeError = somme / cumulObs * 100;
				}
			}
		}

		pCourbeCumulVolObs.setValuesDirect(cumVolObs);
		pCourbeCumulVolSim.setValuesDirect(cumVolSim);
		pCourbeCumulVolSimAll.setValuesDirect(cumVolSimAll);

		if (addSimAll)
		{
			ajouterSerie(0, pCourbeCumulVolSimAll);
		}

		return volumeError(calibrationVolumeError, validationVolumeError);
	}

	/**
	 * Empties all six derived series but leaves the label text and the registered series as they
	 * are.
	 */
	public void clear()
	{
		fCourbeCumulVolQObs.clearDirect();
		fCourbeCumulVolQSim.clearDirect();
		fCourbeCumulVolQSimAll.clearDirect();
		fCourbeCumulVolQlossObs.clearDirect();
		fCourbeCumulVolQlossSim.clearDirect();
		fCourbeCumulVolQlossSimAll.clearDirect();
	}

	/**
	 * Hides the error label before the parent shows its busy state; setReady shows it again.
	 */
	@Override
	public void setBusy(final String message)
	{
		fVolumeErrorLabel.setVisible(false);
		super.setBusy(message);
	}

	@Override
	public void setReady()
	{
		fVolumeErrorLabel.setVisible(true);
		super.setReady();
	}
}
