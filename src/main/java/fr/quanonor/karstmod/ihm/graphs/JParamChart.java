package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.graphique.Log10Function;
import fr.dbe.graphique.NuageDePoint;
import fr.dbe.graphique.PointCourbe;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.Utils;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.TypeInit;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.Font;

import javax.swing.BorderFactory;

/**
 * Small scatter of the calibration objective function against the values of one parameter, one
 * point per retained run.
 */
public class JParamChart extends JPanneauGraphique {

	private final NuageDePoint fSerie = new NuageDePoint(Messages.getString("WOBJ.name"));
	private Parameter fParameter;

	public JParamChart() {
		super("");
		fSerie.setCouleur(Styles.COULEUR_POINT);
		fSerie.setCursorable(false);
		setBorder(BorderFactory.createEtchedBorder());
		setControleVisible(false);
		Font f = getDessin().getTitre().getFont();
		getDessin().getTitre().setFont(new Font(f.getFamily(), f.getStyle(), f.getSize() - 4));
		getRepere(0).getQuadrillageH().linkToGraduation();
		getRepere(0).getQuadrillageV().linkToGraduation();
		ajouterSerie(0, fSerie);
	}

	/**
	 * Sets the parameter shown and empties the points. A parameter drawn on a log scale gets a
	 * log horizontal axis.
	 */
	public void setParameter(final Parameter pParameter) {
		fParameter = pParameter;
		raz();
		setScaleFunctions(0, pParameter.getTypeInit() == TypeInit.LOG ? new Log10Function() : null, null);
	}

	/**
	 * Adds one run: the parameter value and the calibration objective value.
	 */
	public void ajoute(final double pX, final double pWobj) {
		fSerie.ajouterPoint(new PointCourbe(pX, pWobj, 3, fSerie.getCouleur()));
	}

	/**
	 * Sets the title and axis labels from the parameter and fits the axes to the points.
	 */
	public void majTitre() {
		String label = Utils.addHtmlTag(fParameter.getHtmlLabel());
		setNom(label);
		getDessin().setTitle(label);
		setEtiquette(0, label, Utils.addHtmlTag(Messages.getString("WOBJ.name")));
		setUnits(0, fParameter.getDimension() == null ? null : Unit.getInstance().getBase().get(fParameter.getDimension()), null);
		ajuster();
		repaint();
	}

	/**
	 * Removes every point.
	 */
	public void raz() {
		fSerie.clear();
	}
}
