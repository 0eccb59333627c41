package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Courbe;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

/**
 * Rainfall-and-internal-water-levels chart: the simulated water level of each reservoir on frame
 * 0, with the rainfall and evapotranspiration curves passed to the parent.
 */
public class JGraphiquePluiesHauteursInternes extends JGraphPeriodPET {

	public JGraphiquePluiesHauteursInternes(Courbe pCourbePorPsr, Courbe pCourbeETorPET,
	                                        FondPlage pChauffe, FondPlage pCalibration, FondPlage pValidation,
	                                        Courbe pCourbeHauteurE, Courbe pCourbeHauteurL,
	                                        Courbe pCourbeHauteurM, Courbe pCourbeHauteurC) {
		super(Messages.getString("JGraphiquePluiesHauteursInternes.titre"), //$NON-NLS-1$
				Messages.getString("JResults.34"), //$NON-NLS-1$
				pChauffe, pCalibration, pValidation,
				pCourbePorPsr,
				pCourbeETorPET);

		getDessin().setTitle(Messages.getString("JGraphiquePluiesHauteursInternes.titre")); //$NON-NLS-1$
		ajouterSerie(0, pCourbeHauteurE);
		ajouterSerie(0, pCourbeHauteurL);
		ajouterSerie(0, pCourbeHauteurM);
		ajouterSerie(0, pCourbeHauteurC);
	}

	@Override
	protected String getEtiquetteVGauche() {
		return HAUTEUR;
	}

	@Override
	protected String getUnitVGauche() {
		// Reservoir levels are computed in the same height unit as the rainfall.
		return Unit.getInstance().getBase().get(Dimension.HEIGHT);
	}
}
