/*
 * Plots simulated values against observed ones as two point clouds, one for the calibration
 * periods and one for the validation periods, over a grey first bisector on an orthonormal frame.
 * The constructor stores both curves and both period backgrounds and sets up the frame; nothing is
 * plotted until maj() is called. maj() rebuilds each cloud from the current curve values, then
 * refits the axes. Each point pairs the observed value (x) with the simulated value (y) at the
 * same time step.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Courbe;
import fr.dbe.graphique.Fond;
import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.graphique.Marges;
import fr.dbe.graphique.NuageDePoint;
import fr.dbe.graphique.PointCourbe;
import fr.dbe.graphique.PremiereBissectrice;
import fr.dbe.util.commun.Plage;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.Utils;
import fr.quanonor.karstmod.ihm.Styles;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * Scatter of simulated against observed values, one series for the calibration periods and one
 * for the validation periods, with the first bisector as reference.
 */
public class JGraphiqueQSimVsQobs extends JPanneauGraphique
{
	private final Courbe fCourbeObs;
	private final Courbe fCourbeSim;
	private final FondPlage fCalibration;
	private final FondPlage fValidation;
	/**
	 * The clouds are built once and refilled in place by maj, so their colour and legend entry
	 * persist between updates.
	 */
	private final NuageDePoint fSerieCalibration = new NuageDePoint(Messages.getString("JResults.0"));
	private final NuageDePoint fSerieValidation = new NuageDePoint(Messages.getString("JResults.1"));

	public JGraphiqueQSimVsQobs(final Courbe pCourbeObs, final String pObsHtmlName, final Courbe pCourbeSim, final String pSimHtmlName,
			final FondPlage pCalibration, final FondPlage pValidation)
	{
		super(Utils.addHtmlTag(pSimHtmlName + " vs " + pObsHtmlName), Messages.getString("JResults.34"), false);
		fCourbeObs = pCourbeObs;
		fCourbeSim = pCourbeSim;
		fCalibration = pCalibration;
		fValidation = pValidation;

		fSerieCalibration.setCouleur(Styles.COULEUR_CALIBRATION);
		fSerieCalibration.setCursorable(false);
		fSerieValidation.setCouleur(Styles.COULEUR_VALIDATION);
		fSerieValidation.setCursorable(false);
		// The grey is drawn at alpha 90, so points lying on the bisector stay visible.
		final Fond bissectrice = new PremiereBissectrice("First bisector");
		bissectrice.setColor(new Color(120, 120, 120, 90));

		setBorder(BorderFactory.createEtchedBorder());
		setControleEnabled(true);
		getDessin().setAfficheNomCourbe(true);
		getDessin().setMarges(new Marges(10., 15., 3., 3.));
		// Same scale on both axes, so the bisector marks a perfect simulation.
		getDessin().setOrthonorme(true);
		getDessin().setTitle(Utils.addHtmlTag(pSimHtmlName + " vs " + pObsHtmlName));
		getDessin().getTitre().setTransparence(0.0f);

		getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getRepere(0).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
		getRepere(0).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
		getRepere(0).getQuadrillageH().linkToGraduation();
		getRepere(0).getQuadrillageV().linkToGraduation();
		getRepere(0).ajouteFond(bissectrice);
		ajouterSerie(0, fSerieCalibration);
		ajouterSerie(0, fSerieValidation);

		// Observed values go on the horizontal axis and simulated values on the vertical one,
		// matching the point order in maj.
		setEtiquette(0, Utils.addHtmlTag(pObsHtmlName), Utils.addHtmlTag(pSimHtmlName));
		// Both axes share one unit, as the orthonormal frame compares them on the same scale.
		final String unit = Utils.addHtmlTag(Messages.getString("BaseUnite.9"));
		setUnits(0, unit, unit);
	}

	/**
	 * Rebuilds both scatters from the current curves. Steps where either value is NaN are
	 * skipped; a period reaching past the end of either curve is left empty.
	 */
	public void maj()
	{
		maj(fCalibration, fSerieCalibration);
		maj(fValidation, fSerieValidation);
		// Refitting runs once, after both clouds are filled, so the bounds cover the points of
		// both periods.
		ajuster();
	}

	private void maj(final FondPlage pFondPlage, final NuageDePoint pSerie)
	{
		// The cloud is cleared before the checks, so an early return leaves it empty rather than
		// showing stale points.
		pSerie.clear();
		final double[] qObs = fCourbeObs.getValues().toArray();
		final double[] qSim = fCourbeSim.getValues().toArray();
		// A period whose last index is 99 needs at least 100 values in both curves; a shorter
		// curve, or an inactive simulated curve, leaves the cloud empty.
		if (!fCourbeSim.isActive() || qObs.length < pFondPlage.getMax() + 1 || qSim.length < pFondPlage.getMax() + 1)
		{
			return;
		}
		for (final Plage p : pFondPlage.getPlages())
		{
			for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); i++)
			{
				// A step where either value is NaN cannot be placed on the scatter, so it is
				// skipped.
				if (!Double.isNaN(qObs[i]) && !Double.isNaN(qSim[i]))
				{
					pSerie.ajouterPoint(new PointCourbe(qObs[i], qSim[i], 4, pSerie.getCouleur()));
				}
			}
		}
	}
}
