package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.graphique.Repere;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.Styles;

import javax.swing.BorderFactory;

/**
 * Graphique de période : séries temporelles indexées par pas de temps (axe horizontal des dates),
 * avec en fond les périodes de chauffe, de calibration et de validation.
 */
public abstract class JGraphPeriod extends JPanneauGraphique {

	protected static final String TEMPS = Messages.getString("JGraphPeriod.temps"); //$NON-NLS-1$
	protected static final String PLUIE_ET = Messages.getString("JGraphPeriod.pluieET"); //$NON-NLS-1$
	protected static final String HAUTEUR = Messages.getString("JGraphPeriod.hauteur"); //$NON-NLS-1$
	protected static final String DEBIT = Messages.getString("discharge.varName"); //$NON-NLS-1$

	private final FondPlage fFondPlageChauffe;
	private final FondPlage fFondPlageCalibration;
	private final FondPlage fFondPlageValidation;

	/**
	 * @param pNom Nom du graphique.
	 * @param pLibInfo Libellé décrivant ce graphique.
	 * @param pChauffe Période de chauffe (peut être null).
	 * @param pCalibration Période de calibration.
	 * @param pValidation Période de validation.
	 */
	protected JGraphPeriod(String pNom, String pLibInfo, FondPlage pChauffe, FondPlage pCalibration, FondPlage pValidation) {
		super(pNom, pLibInfo, false);
		fFondPlageChauffe = pChauffe;
		fFondPlageCalibration = pCalibration;
		fFondPlageValidation = pValidation;

		setBorder(BorderFactory.createEtchedBorder());
		setControleEnabled(true);
		getDessin().setAfficheNomCourbe(true);
		getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getRepere(0).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
		getRepere(0).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
		getRepere(0).getQuadrillageH().linkToGraduation();
		getRepere(0).getQuadrillageV().linkToGraduation();

		// The shared backgrounds are drawn behind the series of frame 0.
		for (FondPlage fond : new FondPlage[] { pChauffe, pCalibration, pValidation }) {
			if (fond != null) {
				getRepere(0).ajouteFond(fond);
			}
		}
	}

	/**
	 * @return libellé de l'axe vertical de gauche (peut être null).
	 */
	protected abstract String getEtiquetteVGauche();

	/**
	 * @return unité de l'axe vertical de gauche (peut être null).
	 */
	protected abstract String getUnitVGauche();

	public FondPlage getFondPlageCalibration() {
		return fFondPlageCalibration;
	}

	public FondPlage getFondPlageValidation() {
		return fFondPlageValidation;
	}

	/**
	 * Shows on the time axis the span from the first to the last step of the warm-up, calibration
	 * and validation periods, then fits the vertical axes to the data of that span. Nothing changes
	 * while no period has a range.
	 */
	public void fitPeriods() {
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (FondPlage fond : new FondPlage[] { fFondPlageChauffe, fFondPlageCalibration, fFondPlageValidation }) {
			if (fond != null && !fond.getPlages().isEmpty()) {
				min = Math.min(min, fond.getMin());
				max = Math.max(max, fond.getMax());
			}
		}
		if (min > max) {
			return;
		}
		// A step covers [i, i + 1), so the last step is shown whole.
		for (Repere repere : getDessin().getReperes()) {
			repere.setBornesX(min, max + 1);
		}
		ajusterPlageCourante();
	}
}
