/*
 * Plots simulated minus observed flow, and the matching difference for the Qloss curves, over the
 * span covered by the calibration and validation ranges. The constructor builds the two difference
 * curves with a fixed colour and a line colour chosen by sign, and adds a black zero line. It then
 * registers a base-unit listener that resets the axis units, recomputes and repaints. maj rebuilds
 * both differences from the four source curves and rescales, and clear only empties them. No
 * warm-up range is given to the parent.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Courbe;
import fr.dbe.graphique.Ligne;
import fr.dbe.graphique.LigneHorizontale;
import fr.dbe.graphique.Serie;
import fr.dbe.util.commun.Plage;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.Utils;
import fr.quanonor.karstmod.modele.BaseUnit;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.Color;

import javafx.beans.value.ChangeListener;

public class JGraphiqueQSimMoinsQobs extends JGraphPeriod {
	private static final String DEBIT_OBS = Messages.getString("QOBSS.htmlName"); //$NON-NLS-1$
	private static final String DEBIT_SIM = Messages.getString("QS.htmlName"); //$NON-NLS-1$
	private static final String TITLE = "<html>" + DEBIT_SIM + " - " + DEBIT_OBS + "<html>"; //$NON-NLS-1$

	private final Courbe          fSerieDiffQs;
	private final Courbe          fSerieDiffQLoss;

	private final Courbe fCourbeQobs;
	private final Courbe fCourbeQsim;
	private final Courbe fCourbeQlossObs;
	private final Courbe fCourbeQlossSim;

	public JGraphiqueQSimMoinsQobs(Courbe pCourbeQobs, Courbe pCourbeQsim, Courbe pCourbeQLossObs, Courbe pCourbeQLossSim, FondPlage pCalibration, FondPlage pValidation) {
		// The third argument is the warm-up range, passed as null because only calibration and
		// validation are used.
		super(TITLE, Messages.getString("JResults.34"), null, pCalibration, pValidation); //$NON-NLS-1$
		fCourbeQobs = pCourbeQobs;
		fCourbeQsim = pCourbeQsim;
		fCourbeQlossObs = pCourbeQLossObs;
		fCourbeQlossSim = pCourbeQLossSim;
		/* Série Qsim-Qobs */
		final Color minusColorQs = new Color(255, 0, 0);
		final Color plusColorQs = new Color(50, 200, 100);
		final String QSName = "<html>" + Messages.getString("QS.htmlName") + " - " + Messages.getString("QOBSS.htmlName")+"</html>";
		final String QlossName = "<html>" + Messages.getString("Qloss.htmlName") + " <sub>sim</sub> - " + Messages.getString("Qloss.htmlName") + " <sub>obs</sub></html>";
		// Any later setCouleur call is ignored and plusColorQs reapplied, so the series' base
		// colour cannot be changed from outside.
		fSerieDiffQs = new Courbe(QSName, 0, 1) {
				/* Ajout d'un setColor de cette serie par defaut */
			@Override
			public void setCouleur(Color c) {
				super.setCouleur(plusColorQs);
			}
		};
		fSerieDiffQs.setCouleur(plusColorQs);
		// Colours each point by sign: a difference of 3 - 5 = -2 is drawn in minusColorQs, while
		// zero or above is drawn in plusColorQs.
		fSerieDiffQs.setTypeDessin(new Ligne() {
			@Override
			protected Color getColor(Serie pCourbe, double pY) {
				/* Couleur négative à partir du zéro */
				return pY < 0 ? minusColorQs : plusColorQs;
			}
		});

		/* Série Qloss sim - Qloss obs */
		final Color minusColorQloss = new Color(130, 0, 50);
		final Color plusColorQloss = new Color(30, 100, 100);
		fSerieDiffQLoss = new Courbe(QlossName, 0, 1) {
			/* Ajout d'un setColor de cette serie par defaut */
			@Override
			public void setCouleur(Color c) {
				super.setCouleur(plusColorQloss);
			}
		};
		fSerieDiffQLoss.setCouleur(plusColorQloss);
		fSerieDiffQLoss.setTypeDessin(new Ligne() {
			@Override
			protected Color getColor(Serie pCourbe, double pY) {
				/* Couleur négative à partir du zéro */
				return pY < 0 ? minusColorQloss : plusColorQloss;
			}
		});

		// Black line at Y = 0, marking where the colour of the difference switches.
		LigneHorizontale zero = new LigneHorizontale("Zero", 0); //$NON-NLS-1$
		zero.setColor(Color.BLACK);
		zero.setFillColor(Color.BLACK);
		getDessin().getRepere(0).ajouteFond(zero);
		getDessin().setTitle(TITLE);
		getDessin().getLegende().setVisible(true);

		ajouterSerie(0, fSerieDiffQs);
		ajouterSerie(0, fSerieDiffQLoss);
		
		
		// On a base-unit change, passes the new TIME unit and the left-axis unit to frame 0, then
		// recomputes the series and repaints.
		ChangeListener<BaseUnit> unitListener = (pObservable, pOldValue, pNewValue) -> {
			setUnits(0, pNewValue.get(Dimension.TIME), getUnitVGauche());
			maj();
			repaint();
		};
		Unit.getInstance().baseProperty().addListener(unitListener);
		// Called once at once so units and series are set at construction. It must come after the
		// source fields and difference series are assigned, since maj reads them. Null arguments
		// are harmless because the lambda only reads the new value.
		unitListener.changed(null, null, Unit.getInstance().getBase());


	}

	@Override
	protected String getEtiquetteVGauche() {
		// No left-axis label; only the unit from getUnitVGauche is shown.
		return null;
	}

	@Override
	protected String getUnitVGauche() {
		return Utils.addHtmlTag(Messages.getString("BaseUnite.9"));
	}

	/**
	 * Empties both differences without recomputing or rescaling.
	 */
	public void clear() {
		fSerieDiffQs.clearDirect();
		fSerieDiffQLoss.clearDirect();
	}

	public void maj() {
		maj(fCourbeQobs, fCourbeQsim, fSerieDiffQs);
		maj(fCourbeQlossObs, fCourbeQlossSim, fSerieDiffQLoss);
		ajuster();
	}

	/**
	 * Fills pSerie with per-index differences, stored relative to the start of the combined
	 * calibration/validation span.
	 */
	private void maj(Courbe pCourbeObs, Courbe pCourbeSim, Courbe pSerie) {
		pSerie.clearDirect();
		// Follows the simulated curve's active state. An inactive series is left empty.
		pSerie.setActive(pCourbeSim.isActive());

		if (!pSerie.isActive()) {
			return;
		}

		double[] qObs = pCourbeObs.getValues().toArray();
		double[] qSim = pCourbeSim.getValues().toArray();
		// For calibration 10..50 and validation 60..90, debut is 10 and fin is 90. diff then has
		// 81 slots, index i is stored at i - 10, and the gap 51..59 stays 0.
		final int debut = Math.min(
				getFondPlageCalibration().getMin(),
				getFondPlageValidation().getMin());
		final int fin = Math.max(
				getFondPlageCalibration().getMax(),
				getFondPlageValidation().getMax());
		double[] diff = new double[fin - debut + 1];
		pSerie.setXMin(debut);
		int j = 0;

		// If either source is empty, the series still gets a zero-filled array spanning the full
		// range.
		if (qSim.length > 0 && qObs.length > 0) {
			
			for (Plage p : getFondPlageCalibration().getPlages()) {
				for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); i++) {
					// A NaN simulated value leaves that slot at 0. A NaN observed value still
					// yields NaN in the difference.
					if (!Double.isNaN(qSim[i])) {
						diff[i - debut] = qSim[i] - qObs[i];
					}
				}
			}
			
			// Overlapping validation indices are overwritten with the same difference.
			for (Plage p : getFondPlageValidation().getPlages()) {
				for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); i++) {
					if (!Double.isNaN(qSim[i])) {
						diff[i - debut] = qSim[i] - qObs[i];
					}
				}
			}
	
		}

		// Together with setXMin(debut), places diff[0] at x = debut.
		pSerie.setValuesDirect(diff);
	}

}
