/*
 * Draws the cross-correlation between a cause curve and up to two consequence curves (observed and
 * simulated), with correlation on the vertical axis and lag on the horizontal one. Before
 * correlating, maj keeps only the samples whose indices fall in the ranges of the shared
 * FondPlage, so cause and consequences stay aligned sample by sample. For each consequence,
 * majCourbe joins the two one-sided correlations into one lag series. A grey label appears when
 * either correlation reports missing values, and clear empties the plotted curves.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Courbe;
import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.graphique.LabelWidget;
import fr.dbe.graphique.Marges;
import fr.dbe.graphique.PositionAxeH;
import fr.dbe.graphique.PositionAxeV;
import fr.dbe.util.commun.Plage;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.compute.XCorr;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.BaseUnit;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.BorderFactory;

public class JGraphiqueXCorr extends JPanneauGraphique
		{
	/**
	 * Output curve for the observed consequence; it is null when no observed input curve was
	 * given, so every use checks for null.
	 */
	private final Courbe fCourbeObs;
	private final Courbe fCourbeSim;
	/**
	 * Its ranges pick which sample indices of the input curves take part in the correlation.
	 */
	private final FondPlage fFondPlage;
	private final Courbe fCourbeX;
	private final Courbe fCourbeYObs;
	private final Courbe fCourbeYSim;
	/**
	 * It is non-null only while the missing-values label is shown on the drawing.
	 */
	private LabelWidget fLabelWidget;

		public JGraphiqueXCorr(Courbe pCourbeCause, Courbe pCourbeConsequenceObs, Courbe pCourbeConsequenceSim, FondPlage pFondPlage,
				String pControlLabel)
		{
		super("", pControlLabel, false);
		fFondPlage = pFondPlage;
		fCourbeX = pCourbeCause;
		fCourbeYObs = pCourbeConsequenceObs;
		fCourbeYSim = pCourbeConsequenceSim;
		if (fCourbeYObs != null)
			{
			fCourbeObs = new Courbe(Messages.getString("observe.firstUpper"), 0, 1);
			fCourbeObs.setCouleur(Styles.COULEURS_COURBE_QOBS);
			fCourbeObs.setCursorable(false);
			ajouterSerie(0, fCourbeObs);
			}
		else
			fCourbeObs = null;
		if (fCourbeYSim != null)
			{
			fCourbeSim = new Courbe(Messages.getString("simule.firstUpper"), 0, 1);
			fCourbeSim.setCouleur(Styles.COULEURS_COURBE_QSIM);
			fCourbeSim.setCursorable(false);
			ajouterSerie(0, fCourbeSim);
			}
		else
			fCourbeSim = null;

		setBorder(BorderFactory.createEtchedBorder());
		setControleEnabled(true);

		getDessin().setAfficheNomCourbe(true);
		getDessin().setMarges(new Marges(10, 15, 3, 3));
		getDessin().setTitle("<html>r<sub>xy</sub></html>");
		getDessin().getTitre().setVisible(true);
		getDessin().getTitre().setTransparence(0);

		getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getRepere(0).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
		getRepere(0).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);

		getRepere(0).setPositionAxes(PositionAxeH.ORIGINE, PositionAxeV.ORIGINE);

		// These ticks mark every 0.1 from -1 to 1.
		double[] positions = new double[]
			{
			-1,
			-0.9,
			-0.8,
			-0.7,
			-0.6,
			-0.5,
			-0.4,
			-0.3,
			-0.2,
			-0.1,
			0.,
			0.1,
			0.2,
			0.3,
			0.4,
			0.5,
			0.6,
			0.7,
			0.8,
			0.9,
			1.
			};
		getRepere(0).getAxeV().getGraduation().setPositions(positions);
		getRepere(0).getQuadrillageV().linkToGraduation();

		getRepere(0).getAxeH().getGraduation().setIntervalle(1);
		getRepere(0).getQuadrillageH().linkToGraduation();

		setEtiquette(0, Unit.getInstance().getBase().get(Dimension.TIME), "<html>r<sub>xy</sub></html>");
		// This listener keeps the horizontal label's time unit in step with later changes of the
		// base unit.
		Unit.getInstance().baseProperty().addListener((observable, oldValue, newValue) ->
		{
		setEtiquette(0, ((BaseUnit) newValue).get(Dimension.TIME), "<html>r<sub>xy</sub></html>");
		});
		}

	public void maj()
		{
		// Curves are emptied before the early returns, so an aborted update leaves no stale plot.
		if (fCourbeObs != null)
			fCourbeObs.clearDirect();
		if (fCourbeSim != null)
			fCourbeSim.clearDirect();

		if (fCourbeX.getValues().size() <= 3)
			return;

		double[] x = fCourbeX.getValues().toArray();
		int nb = 0;
		double[] tmpX = new double[x.length];
		for (Plage p : fFondPlage.getPlages())
			{
			// Ranges are appended in iteration order.
			for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); i++)
				tmpX[nb++] = x[i];
			}

		if (nb < 3)
			return;

		x = Arrays.copyOf(tmpX, nb);

		boolean missingValues = false;
		// The simulated result is OR-ed in, so a gap in either consequence shows the label.
		if (fCourbeYObs != null && fCourbeYObs.size() > 0)
			missingValues = majCourbe(x, fCourbeYObs, fCourbeObs);
		if (fCourbeYSim != null && fCourbeYSim.size() > 0)
			missingValues |= majCourbe(x, fCourbeYSim, fCourbeSim);

		if (missingValues)
			{
			// The widget is created once and kept while gaps persist, so it is never added twice.
			if (fLabelWidget == null)
				{
				fLabelWidget = new LabelWidget(getDessin(), Messages.getString("missingQobsValues"), 0, 0);
				fLabelWidget.setFont(Styles.FONT_GRAPH_LABEL);
				fLabelWidget.setCouleurTexte(Color.GRAY);
				fLabelWidget.setVisible(true);
				fLabelWidget.setVerticalAnchor(1);
				fLabelWidget.setHorizontalAnchor(1);
				getDessin().addWidget(fLabelWidget);
				}
			}
		else
			{
			if (fLabelWidget != null)
				getDessin().removeWidget(fLabelWidget);
			fLabelWidget = null;
			}

		ajuster();
		// The integer division truncates first: nb = 200 gives 200 / 2 = 100, log10 gives 2, so
		// lags span -20 to 20; nb = 3 gives 1 and a zero-width span.
		double d = 10 * Math.log10(nb / 2);
		getRepere(0).setBornesX(-d, d);
		}

	private boolean majCourbe(double[] x, Courbe pCourbeY, Courbe pCourbe)
		{

		// The same ranges as in maj are used, so y[k] pairs with x[k].
		double[] y = pCourbeY.getValues().toArray();
		int nb = 0;
		double[] tmpY = new double[y.length];
		for (Plage p : fFondPlage.getPlages())
			{
			for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); i++)
				tmpY[nb++] = y[i];
			}

		if (nb < 3)
			return false;

		y = Arrays.copyOf(tmpY, nb);

		XCorr XCorrXY = new XCorr(x, y);
		XCorr XCorrYX = new XCorr(y, x);
		double[] xCorrPlus = XCorrXY.getValues();
		double[] xCorrMoins = XCorrYX.getValues();

		// The first plotted point is the most negative lag. With 4 values on each side, xMin is -3
		// and the joined array holds 7 values.
		pCourbe.setXMin(-(xCorrMoins.length - 1));

		// Negative lags in reverse order, then positive lags (lag 0 only once)
		double[] xCorr = new double[xCorrMoins.length + xCorrPlus.length - 1];
		int j = 0;
		for (int i = xCorrMoins.length - 1; i >= 0; i--)
			xCorr[j++] = xCorrMoins[i];
		for (int i = 1; i < xCorrPlus.length; i++)
			xCorr[j++] = xCorrPlus[i];

		pCourbe.setValuesDirect(xCorr);
		// Either direction reporting missing values flags the whole curve.
		return XCorrXY.isValuesMissing() || XCorrYX.isValuesMissing();
		}

	/**
	 * The input curves and the label widget are left untouched.
	 */
	public void clear()
		{
		if (fCourbeObs != null)
			fCourbeObs.clearDirect();
		if (fCourbeSim != null)
			fCourbeSim.clearDirect();
		}

		}
