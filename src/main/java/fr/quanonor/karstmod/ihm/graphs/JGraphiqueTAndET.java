package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Courbe;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

/**
 * Temperature-and-evapotranspiration chart: temperature and clear-sky radiation on frame 0; rainfall,
 * snow-routine rainfall, evapotranspiration, potential and effective evapotranspiration on frame 1.
 */
public class JGraphiqueTAndET extends JGraphPeriodPET {

	public JGraphiqueTAndET(Courbe pCourbeT, Courbe pCourbeSrad, Courbe pCourbeP, Courbe pCourbePsr,
	                        Courbe pCourbeET, Courbe pCourbePET, Courbe pCourbeETEff,
	                        FondPlage pChauffe, FondPlage pCalibration, FondPlage pValidation) {
		super(Messages.getString("JGraphiqueTAndET.titre"), //$NON-NLS-1$
				Messages.getString("JResults.34"), //$NON-NLS-1$
				pChauffe, pCalibration, pValidation,
				pCourbeP,
				pCourbeET);

		getDessin().setTitle(Messages.getString("JGraphiqueTAndET.titre")); //$NON-NLS-1$
		ajouterSerie(1, pCourbePsr);
		ajouterSerie(1, pCourbePET);
		ajouterSerie(1, pCourbeETEff);
		ajouterSerie(0, pCourbeT);
		// Srad (W/m²) shares frame 0 and its scale with the temperature.
		ajouterSerie(0, pCourbeSrad);
	}

	@Override
	protected String getEtiquetteVGauche() {
		return Messages.getString("temperature.name"); //$NON-NLS-1$
	}

	@Override
	protected String getUnitVGauche() {
		return Unit.getInstance().getBase().get(Dimension.TEMPERATURE);
	}
}
