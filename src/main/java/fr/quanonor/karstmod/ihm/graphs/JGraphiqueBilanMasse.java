/*
 * Draws a water-balance histogram over the calibration and validation periods from curves that are
 * handed in and only read here. The constructor keeps references to the input curves:
 * pCourbePOrPsr, ETEff, the loss, pump and sink flows, qS and four reservoir levels. maj reads
 * their current values to fill two derived series. Each step's balance is p minus etEff minus coef
 * times the signed flow sum. A second, hidden series adds each reservoir's level change from that
 * step to the next. The last pRa and pIOShift are kept, so a change of the global time unit can
 * relabel, recompute and repaint.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Courbe;
import fr.dbe.graphique.Histogramme;
import fr.dbe.graphique.PositionAxeH;
import fr.dbe.graphique.PositionBarreHistogramme;
import fr.dbe.graphique.Serie;
import fr.dbe.util.commun.Plage;
import fr.dbe.util.commun.Vecteur;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.BaseUnit;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.Color;

import javafx.beans.value.ChangeListener;

public class JGraphiqueBilanMasse extends JGraphPeriod
{
	private final Courbe fCourbeBilanMasse;
	private final Courbe fCourbeBilanMasseErreur;
	private final Courbe fCourbePOrPsr;
	private final Courbe fCourbeETEff;
	private final Courbe fCourbeQloss;
	private final Courbe fCourbeQrEloss;
	private final Courbe fCourbeQrLloss;
	private final Courbe fCourbeQrMloss;
	private final Courbe fCourbeQrCloss;
	private final Courbe fCourbeQS;
	private final Courbe fCourbeQpumpL;
	private final Courbe fCourbeQpumpM;
	private final Courbe fCourbeQpumpC;
	private final Courbe fCourbeQpumpS;
	private final Courbe fCourbeQsinkL;
	private final Courbe fCourbeQsinkM;
	private final Courbe fCourbeQsinkC;
	private final Courbe fCourbeQsinkS;
	private final Courbe fCourbeHauteurE;
	private final Courbe fCourbeHauteurL;
	private final Courbe fCourbeHauteurM;
	private final Courbe fCourbeHauteurC;
	/**
	 * Last arguments given to maj, kept so the unit-change listener can recompute with the same
	 * pRa and shift.
	 */
	private double fRa;
	private int fIOShift;

	public JGraphiqueBilanMasse(final Courbe pCourbePOrPsr, final Courbe pCourbeETEff, final Courbe pCourbeQloss, final Courbe pCourbeQrEloss,
			final Courbe pCourbeQrLloss, final Courbe pCourbeQrMloss, final Courbe pCourbeQrCloss, final Courbe pCourbeQS,
			final Courbe pCourbeQpumpL, final Courbe pCourbeQpumpM, final Courbe pCourbeQpumpC, final Courbe pCourbeQpumpS,
			final Courbe pCourbeQsinkL, final Courbe pCourbeQsinkM, final Courbe pCourbeQsinkC, final Courbe pCourbeQsinkS,
			final FondPlage pCalibration, final FondPlage pValidation, final Courbe pCourbeHauteurE, final Courbe pCourbeHauteurL,
			final Courbe pCourbeHauteurM, final Courbe pCourbeHauteurC)
	{
		super(Messages.getString("JGraphiqueBilanMasse.0"), Messages.getString("JResults.34"), null, pCalibration, pValidation); //$NON-NLS-1$ //$NON-NLS-2$

		// Places the horizontal axis at the origin, so signed balance bars rise above or fall
		// below the zero line.
		getDessin().getRepere(0).setPosAxeH(PositionAxeH.ORIGINE);

		fCourbePOrPsr = pCourbePOrPsr;
		fCourbeETEff = pCourbeETEff;
		fCourbeQloss = pCourbeQloss;
		fCourbeQrEloss = pCourbeQrEloss;
		fCourbeQrLloss = pCourbeQrLloss;
		fCourbeQrMloss = pCourbeQrMloss;
		fCourbeQrCloss = pCourbeQrCloss;
		fCourbeQS = pCourbeQS;
		fCourbeQpumpL = pCourbeQpumpL;
		fCourbeQpumpM = pCourbeQpumpM;
		fCourbeQpumpC = pCourbeQpumpC;
		fCourbeQpumpS = pCourbeQpumpS;
		fCourbeQsinkL = pCourbeQsinkL;
		fCourbeQsinkM = pCourbeQsinkM;
		fCourbeQsinkC = pCourbeQsinkC;
		fCourbeQsinkS = pCourbeQsinkS;
		fCourbeHauteurE = pCourbeHauteurE;
		fCourbeHauteurL = pCourbeHauteurL;
		fCourbeHauteurM = pCourbeHauteurM;
		fCourbeHauteurC = pCourbeHauteurC;

		fCourbeBilanMasse = new Courbe(Messages.getString("JGraphiqueBilanMasse.0"), 0.0, 1.0); //$NON-NLS-1$
		fCourbeBilanMasseErreur = new Courbe(Messages.getString("JGraphiqueBilanMasse.3"), 0.0, 1.0); //$NON-NLS-1$

		// Negative balances draw in red and the rest in green. The fill colours reuse the same RGB
		// with alpha 50 out of 255, so the bars are mostly transparent.
		final Color minusColor = new Color(255, 0, 0);
		final Color plusColor = new Color(50, 200, 100);
		final Color minusFillColor = new Color(minusColor.getRed(), minusColor.getGreen(), minusColor.getBlue(), 50);
		final Color plusFillColor = new Color(plusColor.getRed(), plusColor.getGreen(), plusColor.getBlue(), 50);

		// The outline and fill colour of each bar follow the sign of its value; a balance of
		// exactly 0 counts as positive.
		fCourbeBilanMasse.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE)
		{
			@Override
			protected Color getColor(final Serie pCourbe, final double pY)
			{
				return pY < 0 ? minusColor : plusColor;
			}

			@Override
			protected Color getFillColor(final double pY)
			{
				return pY < 0 ? minusFillColor : plusFillColor;
			}
		});

		ajouterSerie(0, fCourbeBilanMasse);
		ajouterSerie(0, fCourbeBilanMasseErreur);
		// The storage-corrected series is registered on the same axes but hidden, so only the
		// plain balance is drawn by default.
		fCourbeBilanMasseErreur.setVisible(false);

		getDessin().setTitle(fCourbeBilanMasse.getNom());

		setEtiquette(0, Messages.getString("JGraphiqueBilanMasse.2"), getEtiquetteVGauche()); //$NON-NLS-1$

		// The label and coef in maj both depend on the time unit, so a new unit relabels the axis
		// and recomputes with the stored arguments.
		Unit.getInstance().baseProperty().addListener((ChangeListener<BaseUnit>) (observable, oldValue, newValue) ->
		{
			setEtiquette(0, Messages.getString("JGraphiqueBilanMasse.2"), getEtiquetteVGauche()); //$NON-NLS-1$
			maj(fRa, fIOShift);
			repaint();
		});
	}

	@Override
	protected String getEtiquetteVGauche()
	{
		// The left label carries the unit itself: the @@unit placeholder is replaced by the
		// current time unit's name, which is why getUnitVGauche returns null.
		return Messages.getString("JGraphiqueBilanMasse.1").replaceAll("@@unit", Unit.getInstance().getBase().get(Dimension.TIME)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected String getUnitVGauche()
	{
		return null;
	}

	public void maj(final double pRa, final int pIOShift)
	{
		fCourbeBilanMasse.clearDirect();
		fCourbeBilanMasseErreur.clearDirect();

		fRa = pRa;
		fIOShift = pIOShift;

		// Scales the flow sum into the balance's unit as seconds per time step divided by
		// fRa*1000. For example, 86400 seconds and fRa 50 give coef = 86400 / 50000 = 1.728.
		final double coef = Unit.getInstance().getBase().getSecondes() / (fRa * 1000);

		final Vecteur qS = fCourbeQS.getValues();
		// Optional curves with empty value vectors are swapped for zeros of qS's length, so their
		// terms drop out of the sum below.
		final Vecteur zeroArray = new Vecteur(new double[qS.size()]);

		final Vecteur p = fCourbePOrPsr.getValues();
		final Vecteur etEff = fCourbeETEff.getValues();

		Vecteur qLoss = fCourbeQloss.getValues();
		if (qLoss.size() == 0)
		{
			qLoss = zeroArray;
		}

		Vecteur qrEloss = fCourbeQrEloss.getValues();
		if (qrEloss.size() == 0)
		{
			qrEloss = zeroArray;
		}
		Vecteur qrLloss = fCourbeQrLloss.getValues();
		if (qrLloss.size() == 0)
		{
			qrLloss = zeroArray;
		}
		Vecteur qrMloss = fCourbeQrMloss.getValues();
		if (qrMloss.size() == 0)
		{
			qrMloss = zeroArray;
		}
		Vecteur qrCloss = fCourbeQrCloss.getValues();
		if (qrCloss.size() == 0)
		{
			qrCloss = zeroArray;
		}

		Vecteur qPumpL = fCourbeQpumpL.getValues();
		if (qPumpL.size() == 0)
		{
			qPumpL = zeroArray;
		}
		Vecteur qPumpM = fCourbeQpumpM.getValues();
		if (qPumpM.size() == 0)
		{
			qPumpM = zeroArray;
		}
		Vecteur qPumpC = fCourbeQpumpC.getValues();
		if (qPumpC.size() == 0)
		{
			qPumpC = zeroArray;
		}
		Vecteur qPumpS = fCourbeQpumpS.getValues();
		if (qPumpS.size() == 0)
		{
			qPumpS = zeroArray;
		}
		Vecteur qSinkL = fCourbeQsinkL.getValues();
		if (qSinkL.size() == 0)
		{
			qSinkL = zeroArray;
		}
		Vecteur qSinkM = fCourbeQsinkM.getValues();
		if (qSinkM.size() == 0)
		{
			qSinkM = zeroArray;
		}
		Vecteur qSinkC = fCourbeQsinkC.getValues();
		if (qSinkC.size() == 0)
		{
			qSinkC = zeroArray;
		}
		Vecteur qSinkS = fCourbeQsinkS.getValues();
		if (qSinkS.size() == 0)
		{
			qSinkS = zeroArray;
		}

		final Vecteur E = fCourbeHauteurE.getValues();
		final Vecteur L = fCourbeHauteurL.getValues();
		final Vecteur M = fCourbeHauteurM.getValues();
		final Vecteur C = fCourbeHauteurC.getValues();

		// The arrays span from the earliest to the latest index of both periods, with index i
		// stored at i - debut. For example, calibration 10..40 and validation 41..60 give debut
		// 10, fin 60 and 51 slots; steps outside every Plage stay 0.
		final int debut = Math.min(getFondPlageCalibration().getMin(), getFondPlageValidation().getMin());
		final int fin = Math.max(getFondPlageCalibration().getMax(), getFondPlageValidation().getMax());

		fCourbeBilanMasse.setXMin(debut);
		fCourbeBilanMasseErreur.setXMin(debut);

		final double[] bm = new double[fin - debut + 1];
		final double[] bmErr = new double[fin - debut + 1];

		for (final FondPlage fondPlage : new FondPlage[] { getFondPlageCalibration(), getFondPlageValidation() })
		{
			// A period is skipped entirely, leaving zeros, when qS is shorter than its last index,
			// shifted or not.
			if (qS.size() >= fondPlage.getMax() + Math.max(0, fIOShift) + 1)
			{
				for (final Plage pl : fondPlage.getPlages())
				{
					for (int i = pl.getIndiceMin(); i <= pl.getIndiceMax(); ++i)
					{
						// qS is read fIOShift steps later than the other inputs; with a shift of
						// 2, step 10 uses qS at 12. A NaN there leaves both slots at 0 for this
						// step.
						if (!Double.isNaN(qS.get(i + fIOShift)))
						{
							// Inputs minus outputs converted to the same unit as the precipitation
							bm[i - debut] = p.get(i) - etEff.get(i) //
									- coef * (qLoss.get(i) + qrEloss.get(i) + qrLloss.get(i) + qrMloss.get(i) + qrCloss.get(i) + qS.get(i + fIOShift)
											+ qPumpL.get(i) - qSinkL.get(i) + qPumpM.get(i) - qSinkM.get(i) + qPumpC.get(i) - qSinkC.get(i) + qPumpS.get(i)
											- qSinkS.get(i));

							// Balance corrected by the storage variation of each reservoir
							bmErr[i - debut] = bm[i - debut] //
									+ E.get(i) - E.get(i + 1) //
									+ L.get(i) - L.get(i + 1) //
									+ M.get(i) - M.get(i + 1) //
									+ C.get(i) - C.get(i + 1);
						}
					}
				}
			}
		}

		// The series start at debut through setXMin, so slot 0 lines up with index debut.
		fCourbeBilanMasse.setValuesDirect(bm);
		fCourbeBilanMasseErreur.setValuesDirect(bmErr);

		ajuster();
	}

	/**
	 * Empties only the balance histogram. The input curves and the stored arguments are kept, so a
	 * later unit change fills it again through maj.
	 */
	public void clear()
	{
		fCourbeBilanMasse.clearDirect();
	}
}
