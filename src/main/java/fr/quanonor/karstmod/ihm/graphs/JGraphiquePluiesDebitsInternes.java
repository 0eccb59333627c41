/*
 * Builds a period chart whose frame 0 holds the flows between reservoirs, the losses, the
 * infinite-Tc flows and the outlet discharges, while frame 1 gets the effective evapotranspiration
 * beside the rainfall and evapotranspiration curves handed to the parent. The constructor only
 * registers the curves it receives and keeps no field of its own, so the shown data comes from the
 * Courbe objects the caller passes in. Both overrides give the left axis the discharge label and
 * the base discharge unit.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Courbe;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;
import fr.quanonor.karstmod.viewfx.ResultsPaneController;

/**
 * Rainfall-and-internal-discharges chart: the flows between reservoirs, the losses, the infinite-Tc
 * flows and the outlet discharges on frame 0; the effective evapotranspiration joins the rainfall
 * and evapotranspiration curves on frame 1.
 */
public class JGraphiquePluiesDebitsInternes extends JGraphPeriodPET {

	public JGraphiquePluiesDebitsInternes(Courbe pCourbePorPsr, Courbe pCourbeETorPET, Courbe pCourbeETEff,
	                                      Courbe pCourbeQEL, Courbe pCourbeQEM, Courbe pCourbeQEC, Courbe pCourbeQE, Courbe pCourbeQES,
	                                      Courbe pCourbeQhyEC, Courbe pCourbeQhyES,
	                                      Courbe pCourbeQLS, Courbe pCourbeQMS, Courbe pCourbeQMC, Courbe pCourbeQCS,
	                                      Courbe pCourbeQloss, Courbe pCourbeQrEloss, Courbe pCourbeQrLloss, Courbe pCourbeQrMloss, Courbe pCourbeQrCloss,
	                                      Courbe pCourbeQobs, Courbe pCourbeQsim,
	                                      FondPlage pChauffe, FondPlage pCalibration, FondPlage pValidation,
	                                      Courbe pCourbeQbM, Courbe pCourbeQrM, Courbe pCourbeQbL, Courbe pCourbeQrL,
	                                      Courbe pCourbeQbC, Courbe pCourbeQrC,
	                                      ResultsPaneController.CourbesCI pCourbesCIQloss) {
		// The rainfall and evapotranspiration curves go to the parent constructor, which places
		// them itself, so only the remaining curves are added here.
		super(Messages.getString("JGraphiquePluiesDebitsInternes.titre"), //$NON-NLS-1$
				Messages.getString("JResults.34"), //$NON-NLS-1$
				pChauffe, pCalibration, pValidation,
				pCourbePorPsr,
				pCourbeETorPET);

		getDessin().setTitle(Messages.getString("JGraphiquePluiesDebitsInternes.titre")); //$NON-NLS-1$
		// Frame 1 is the frame that already holds the rainfall and evapotranspiration curves given
		// to the parent.
		ajouterSerie(1, pCourbeETEff);
		// The loss band is added before the flow curves, so the curves are drawn over it.
		ajouterSerie(0, pCourbesCIQloss.bas());
		ajouterSerie(0, pCourbesCIQloss.haut());
		// The curves are added in array order, so the observed and simulated discharges come first
		// on frame 0.
		for (Courbe courbe : new Courbe[] { pCourbeQobs, pCourbeQsim,
				pCourbeQEL, pCourbeQEM, pCourbeQEC, pCourbeQE, pCourbeQES, pCourbeQhyEC, pCourbeQhyES,
				pCourbeQLS, pCourbeQMS, pCourbeQMC, pCourbeQCS,
				pCourbeQloss, pCourbeQrEloss, pCourbeQrLloss, pCourbeQrMloss, pCourbeQrCloss,
				pCourbeQbM, pCourbeQrM, pCourbeQbL, pCourbeQrL, pCourbeQbC, pCourbeQrC }) {
			ajouterSerie(0, courbe);
		}
		// The band is registered now but stays hidden until a confidence interval on the losses is
		// shown.
		pCourbesCIQloss.bas().setVisible(false);
		pCourbesCIQloss.haut().setVisible(false);
	}

	@Override
	protected String getEtiquetteVGauche() {
		return DEBIT;
	}

	@Override
	protected String getUnitVGauche() {
		// The run rescales every internal flow to a volume per second, like the outlet discharge.
		return Unit.getInstance().getBase().get(Dimension.DISCHARGE);
	}
}
