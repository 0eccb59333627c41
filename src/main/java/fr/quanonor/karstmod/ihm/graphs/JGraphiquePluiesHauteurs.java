/*
 * Builds a time chart of water heights under the rainfall and evapotranspiration plot that the
 * parent class draws. The rain and evapotranspiration curves and the three period backgrounds go
 * to the parent constructor. Four constant lines, four observed/simulated height pairs and four
 * pairs of interval bounds are then stacked on frame 0. The sixteen non-constant curves are kept
 * in fSeries, and saveValeursSeries exports only those.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Courbe;
import fr.dbe.graphique.CourbeConstante;
import fr.dbe.graphique.PositionAxeH;
import fr.dbe.graphique.Serie;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;
import fr.quanonor.karstmod.viewfx.ResultsPaneController;

import java.io.IOException;
import java.util.List;

public class JGraphiquePluiesHauteurs extends JGraphPeriodPET {
	/**
	 * Immutable list of the sixteen curves that are exported. The four constant lines are left
	 * out, so they are never written by saveValeursSeries.
	 */
	private final List<Serie> fSeries;

	public JGraphiquePluiesHauteurs(Courbe pCourbePorPsr, Courbe pCourbeETorPET,
	                                FondPlage pChauffe, FondPlage pCalibration, FondPlage pValidation,
	                                CourbeConstante fLigneZ0E, Courbe pCourbeZobsE, Courbe pCourbeZsimE,
	                                CourbeConstante fLigneZ0L, Courbe pCourbeZobsL, Courbe pCourbeZsimL,
	                                CourbeConstante fLigneZ0M, Courbe pCourbeZobsM, Courbe pCourbeZsimM,
	                                CourbeConstante fLigneZ0C, Courbe pCourbeZobsC, Courbe pCourbeZsimC,
	                                ResultsPaneController.CourbesCI pCourbesCIZE,
	                                ResultsPaneController.CourbesCI pCourbesCIZL,
	                                ResultsPaneController.CourbesCI pCourbesCIZM,
	                                ResultsPaneController.CourbesCI pCourbesCIZC) {
		super(Messages.getString("JGraphiquePluiesHauteurs.titre"), //$NON-NLS-1$
				Messages.getString("JResults.34"), //$NON-NLS-1$
				pChauffe, pCalibration, pValidation,
				pCourbePorPsr,
				pCourbeETorPET);

		getDessin().setTitle(Messages.getString("JGraphiquePluiesHauteurs.titre")); //$NON-NLS-1$
		// Places the horizontal axis at the origin of frame 0 instead of at its default position.
		getDessin().getRepere(0).setPosAxeH(PositionAxeH.ORIGINE);
		ajouterSerie(0, fLigneZ0E);
		ajouterSerie(0, fLigneZ0L);
		ajouterSerie(0, fLigneZ0M);
		ajouterSerie(0, fLigneZ0C);
		ajouterSerie(0, pCourbeZobsE);
		ajouterSerie(0, pCourbeZsimE);
		ajouterSerie(0, pCourbeZobsL);
		ajouterSerie(0, pCourbeZsimL);
		ajouterSerie(0, pCourbeZobsM);
		ajouterSerie(0, pCourbeZsimM);
		ajouterSerie(0, pCourbeZobsC);
		ajouterSerie(0, pCourbeZsimC);
		// Each CourbesCI supplies a lower curve through bas() and an upper curve through haut(),
		// and both are drawn on the same frame as the heights.
		ajouterSerie(0, pCourbesCIZE.bas());
		ajouterSerie(0, pCourbesCIZE.haut());
		ajouterSerie(0, pCourbesCIZL.bas());
		ajouterSerie(0, pCourbesCIZL.haut());
		ajouterSerie(0, pCourbesCIZM.bas());
		ajouterSerie(0, pCourbesCIZM.haut());
		ajouterSerie(0, pCourbesCIZC.bas());
		ajouterSerie(0, pCourbesCIZC.haut());
		// List.of throws NullPointerException on a null element, so each curve passed in must be
		// non-null here.
		fSeries = List.of(
				pCourbeZobsE, pCourbeZsimE,
				pCourbeZobsL, pCourbeZsimL,
				pCourbeZobsM, pCourbeZsimM,
				pCourbeZobsC, pCourbeZsimC,
				pCourbesCIZE.bas(), pCourbesCIZE.haut(),
				pCourbesCIZL.bas(), pCourbesCIZL.haut(),
				pCourbesCIZM.bas(), pCourbesCIZM.haut(),
				pCourbesCIZC.bas(), pCourbesCIZC.haut()
		);
		// The eight interval bounds are registered and included in fSeries but start hidden.
		pCourbesCIZE.bas().setVisible(false);
		pCourbesCIZE.haut().setVisible(false);
		pCourbesCIZL.bas().setVisible(false);
		pCourbesCIZL.haut().setVisible(false);
		pCourbesCIZM.bas().setVisible(false);
		pCourbesCIZM.haut().setVisible(false);
		pCourbesCIZC.bas().setVisible(false);
		pCourbesCIZC.haut().setVisible(false);
	}

	@Override
	protected String getEtiquetteVGauche() {
		return HAUTEUR;
	}

	@Override
	protected String getUnitVGauche() {
		// The unit is read from the current base unit on every call, so it follows base-unit
		// changes.
		return Unit.getInstance().getBase().get(Dimension.PIEZO);
	}

	@Override
	public void saveValeursSeries(String pNomFic, String[] pDateLabels, List<String> pLabels, int iMin, int iMax) throws IOException {
		getDessin().saveValeursSeries(pNomFic, pDateLabels, pLabels, iMin, iMax, fSeries);
	}
}
