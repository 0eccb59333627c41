package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Courbe;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;
import fr.quanonor.karstmod.viewfx.ResultsPaneController;

/**
 * Rainfall-and-discharges chart: observed and simulated discharge at the outlet, the envelope and
 * probable discharge of the retained runs, the confidence band, losses, pumping and sinks on frame
 * 0, with the rainfall and evapotranspiration curves passed to the parent.
 */
public class JGraphiquePluiesDebits extends JGraphPeriodPET {

	public JGraphiquePluiesDebits(Courbe pCourbePorPsr, Courbe pCourbeETorPET,
	                              Courbe pCourbeQpumpL, Courbe pCourbeQpumpM, Courbe pCourbeQpumpC, Courbe pCourbeQpumpS,
	                              Courbe pCourbeQsinkL, Courbe pCourbeQsinkM, Courbe pCourbeQsinkC, Courbe pCourbeQsinkS,
	                              Courbe pCourbeQobs,
	                              FondPlage pChauffe, FondPlage pCalibration, FondPlage pValidation,
	                              Courbe pCourbeQsim, Courbe pCourbeQsimMin, Courbe pCourbeQsimMax, Courbe pCourbeQprob,
	                              ResultsPaneController.CourbesCI pCourbesCIQS,
	                              Courbe pCourbeQlossObs, Courbe pCourbeQlossSim) {
		super(Messages.getString("JGraphiquePluiesDebits.titre"), //$NON-NLS-1$
				Messages.getString("JResults.34"), //$NON-NLS-1$
				pChauffe, pCalibration, pValidation,
				pCourbePorPsr,
				pCourbeETorPET);

		getDessin().setTitle(Messages.getString("JGraphiquePluiesDebits.titre")); //$NON-NLS-1$
		// The band comes first so the discharge curves are drawn over it.
		ajouterSerie(0, pCourbesCIQS.bas());
		ajouterSerie(0, pCourbesCIQS.haut());
		ajouterSerie(0, pCourbeQobs);
		ajouterSerie(0, pCourbeQsim);
		ajouterSerie(0, pCourbeQsimMin);
		ajouterSerie(0, pCourbeQsimMax);
		ajouterSerie(0, pCourbeQprob);
		ajouterSerie(0, pCourbeQlossObs);
		ajouterSerie(0, pCourbeQlossSim);
		ajouterSerie(0, pCourbeQpumpL);
		ajouterSerie(0, pCourbeQpumpM);
		ajouterSerie(0, pCourbeQpumpC);
		ajouterSerie(0, pCourbeQpumpS);
		ajouterSerie(0, pCourbeQsinkL);
		ajouterSerie(0, pCourbeQsinkM);
		ajouterSerie(0, pCourbeQsinkC);
		ajouterSerie(0, pCourbeQsinkS);
		// The band stays hidden until a confidence interval is computed.
		pCourbesCIQS.bas().setVisible(false);
		pCourbesCIQS.haut().setVisible(false);
	}

	@Override
	protected String getEtiquetteVGauche() {
		return DEBIT;
	}

	@Override
	protected String getUnitVGauche() {
		return Unit.getInstance().getBase().get(Dimension.DISCHARGE);
	}
}
