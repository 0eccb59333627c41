package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.PositionAxeH;
import fr.dbe.graphique.PositionAxeV;
import fr.dbe.graphique.Sens;
import fr.dbe.graphique.Serie;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

/**
 * Graphique de période avec un second repère (axes en haut et à droite, vertical inversé)
 * pour la pluie et l'évapotranspiration.
 */
public abstract class JGraphPeriodPET extends JGraphPeriod {

    /**
     *
     * @param pNom Nom du graphique.
     * @param pLibInfo Libellé décrivant ce graphique.
     * @param pChauffe Période de chauffe.
     * @param pCalibration Période de calibration.
     * @param pValidation Période de validation.
     * @param pCourbePorPsr Pluie (courbe à tracer dans le second repère).
     * @param pCourbeETorPET Évapotranspiration (courbe à tracer dans le second repère).
     */
    public JGraphPeriodPET(String pNom, String pLibInfo, FondPlage pChauffe, FondPlage pCalibration, FondPlage pValidation, Serie pCourbePorPsr, Serie pCourbeETorPET) {
        super(pNom, pLibInfo, pChauffe, pCalibration, pValidation);
        // Creates the second frame (index 1). This must come before any getRepere(1) call.
        ajouteRepere();
        //Axe des valeurs (autres que temps)
        getRepere(1).getQuadrillageH().setVisible(false); //masque quadrillage des abscisses 2
        getRepere(1).getQuadrillageV().setVisible(false); //masque quadrillage des ordonnées 2
        // The second frame puts its axes at the top and the right and reverses the vertical
        // direction for the precipitation and evapotranspiration curves.
        getRepere(1).setPositionAxes(PositionAxeH.HAUT, PositionAxeV.DROITE);
        getRepere(1).getAxeV().setSens(Sens.INDIRECT);
        getRepere(1).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        getRepere(1).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        getRepere(1).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        getRepere(1).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        // Grid lines follow the graduation even while they are hidden.
        getRepere(1).getQuadrillageH().linkToGraduation();
        getRepere(1).getQuadrillageV().linkToGraduation();
        ajouterSerie(1, pCourbePorPsr);
        ajouterSerie(1, pCourbeETorPET);

        //Nom/unité des axes 0/1
        setEtiquette(0, TEMPS, getEtiquetteVGauche());
        // Frame 0 shows time horizontally. Frame 1 has no horizontal label or unit and uses the
        // height unit vertically.
        setUnits(0, Unit.getInstance().getBase().get(Dimension.TIME), getUnitVGauche());
        setEtiquette(1, "", PLUIE_ET);
        setUnits(1, "", Unit.getInstance().getBase().get(Dimension.HEIGHT));
        // Re-applies the units whenever the base units change. The listener is never removed, so
        // the Unit instance keeps this graph referenced.
        Unit.getInstance().baseProperty().addListener((observable, oldValue, newValue) -> {
            setUnits(0, Unit.getInstance().getBase().get(Dimension.TIME), getUnitVGauche());
            setUnits(1, "", Unit.getInstance().getBase().get(Dimension.HEIGHT));
            repaint();
        });
    }
}
