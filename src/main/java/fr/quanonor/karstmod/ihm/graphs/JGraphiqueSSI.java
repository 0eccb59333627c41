package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Courbe;
import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.graphique.PolyLigne;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.Utils;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterSSI;
import fr.quanonor.karstmod.modele.SensitivityIndexes;

import java.awt.BasicStroke;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;

/**
 * Convergence of the Sobol indexes: for each parameter, its first-order (solid) and total-effect
 * (dashed) index against the number of kept runs, in the parameter's colour.
 */
public class JGraphiqueSSI extends JPanneauGraphique
{
	private static final String TITLE = "Sobol sensitivity indexes"; //$NON-NLS-1$

	/**
	 * S and St curves of each parameter, in the order of the last full update.
	 */
	private final Map<Parameter, Courbe[]> fCourbes = new LinkedHashMap<>();

	public JGraphiqueSSI()
	{
		super(TITLE, Messages.getString("JResults.34"), false);
		setBorder(BorderFactory.createEtchedBorder());
		setControleEnabled(true);
		getDessin().setAfficheNomCourbe(true);
		getDessin().setTitle(TITLE);
		getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getRepere(0).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
		getRepere(0).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
		getRepere(0).getQuadrillageH().linkToGraduation();
		getRepere(0).getQuadrillageV().linkToGraduation();
		setEtiquette(0, "N", Utils.addHtmlTag(Messages.getString("JTableauSSI.S") + ", " + Messages.getString("JTableauSSI.St")));
	}

	/**
	 * Shows the index histories. With pAddValues, each history continues the curves already shown
	 * for its parameter; otherwise the curves are replaced (an empty map clears the chart).
	 *
	 * @param pMap history of the indexes of each parameter
	 * @param pAddValues true to append to the previous histories
	 */
	public void maj(final Map<Parameter, ParameterSSI> pMap, final boolean pAddValues)
	{
		if (!pAddValues)
		{
			for (final Courbe[] courbes : fCourbes.values())
			{
				supprimerSerie(0, courbes[0]);
				supprimerSerie(0, courbes[1]);
			}
			fCourbes.clear();
		}
		for (final Map.Entry<Parameter, ParameterSSI> entry : pMap.entrySet())
		{
			final Parameter parameter = entry.getKey();
			Courbe[] courbes = fCourbes.get(parameter);
			if (courbes == null)
			{
				courbes = createCourbes(parameter);
				fCourbes.put(parameter, courbes);
			}
			final List<SensitivityIndexes> history = entry.getValue().getSensitivityIndexes();
			final double[] s = courbes[0].getValues().toArray();
			final double[] st = courbes[1].getValues().toArray();
			final double[] newS = Arrays.copyOf(s, s.length + history.size());
			final double[] newSt = Arrays.copyOf(st, st.length + history.size());
			for (int i = 0; i < history.size(); i++)
			{
				newS[s.length + i] = history.get(i).getS();
				newSt[st.length + i] = history.get(i).getSt();
			}
			courbes[0].setCouleur(parameter.getColor());
			courbes[1].setCouleur(parameter.getColor());
			courbes[0].setValuesDirect(newS);
			courbes[1].setValuesDirect(newSt);
		}
		ajuster();
		repaint();
	}

	private Courbe[] createCourbes(final Parameter pParameter)
	{
		final String name = pParameter.getHtmlLabel();
		// The first kept run is run number 1.
		final Courbe s = new Courbe(Utils.addHtmlTag(Messages.getString("JTableauSSI.S") + " " + name), 1, 1);
		s.setTypeDessin(new PolyLigne());
		final Courbe st = new Courbe(Utils.addHtmlTag(Messages.getString("JTableauSSI.St") + " " + name), 1, 1);
		st.setTypeDessin(new PolyLigne());
		st.getTypeDessin().setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 4, 2 }, 0));
		ajouterSerie(0, s);
		ajouterSerie(0, st);
		return new Courbe[] { s, st };
	}
}
