package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.graphique.LigneHorizontale;
import fr.dbe.graphique.LigneVerticale;
import fr.quanonor.karstmod.ihm.Styles;

import java.awt.Font;

/**
 * Chart to display the KGE metric, with reference lines at 1 on each axis.
 */
public class KgeChart extends JPanneauGraphique {
	
	/**
	 * KGE chart with a hidden title and reference lines at 1 when inside the bounds.
	 * 
	 * @param pNom chart title
	 * @param xMin minimum X
	 * @param xMax maximum X
	 * @param yMin minimum Y
	 * @param yMax maximum Y
	 * @param pLibX X label
	 * @param pLibY Y label
	 */
	public KgeChart(final String pNom, final double xMin, final double xMax, final double yMin, final double yMax,
			final String pLibX, final String pLibY) {
		super(pNom);
		// The title is hidden, but its font is still reduced by 4 points so it is smaller if it is
		// shown later.
		this.getDessin().getTitre().setVisible(false);
		Font f = this.getDessin().getTitre().getFont();
		this.getDessin().getTitre().setFont(new Font(f.getFamily(), f.getStyle(), f.getSize() - 4));
		setControleVisible(false);
		getDessin().getRepere(0).setBornes(xMin, xMax, yMin, yMax);
		getDessin().getRepere(0).getAxeH().setIntervalleMini(xMin, xMax);
		getDessin().getRepere(0).getAxeH().setEtiquette(pLibX);
		getDessin().getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getDessin().getRepere(0).getQuadrillageH().linkToGraduation();
		getDessin().getRepere(0).getAxeV().setIntervalleMini(yMin, yMax);
		getDessin().getRepere(0).getAxeV().setEtiquette(pLibY);
		getDessin().getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getDessin().getRepere(0).getQuadrillageV().linkToGraduation();
		// A reference line at 1 is added only when the axis maximum exceeds 1. Only the upper
		// bound is checked, not the minimum.
		if (yMax > 1) {
			getRepere(0).ajouteFond(new LigneHorizontale("", 1.0));			
		}
		if (xMax > 1) {
			getRepere(0).ajouteFond(new LigneVerticale("", 1.0));			
		}
	}

}
