/*
 * Draws the per-step mass balance as a histogram over the calibration and validation ranges, green
 * at or above zero and red below, from series held by curves passed in. maj reads the current
 * values of those curves and computes each step's balance: the POrPsr value minus ETEff, minus
 * coef times the sum of the loss, qS and pump values net of the sink values. It also stores a
 * second, hidden series that adds the step-to-step change of the E, L, M and C height curves. maj
 * needs those curves and both ranges filled when it runs. It keeps fRa and fIOShift so that a
 * change of the unit base can redraw with the last arguments.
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
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.Color;

//==================================================================================================
/**
* Graphique du bilan de masse.
*/
//--------------------------------------------------------------------------------------------------
public class JGraphiqueBilanMasse
    extends JGraphPeriod
{
    //----------------------------------------------------------------------------------------------
    private final Courbe fCourbeBilanMasse;
    /**
     * Same steps as fCourbeBilanMasse with the E, L, M and C differences added; it is put on the
     * chart but hidden at construction.
     */
    private final Courbe fCourbeBilanMasseErreur;
    /**
     * The curves from here on are held by the caller and only read through getValues in maj, so
     * maj reflects whatever they hold when it runs.
     */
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
     * Last fRa given to maj, reused by the unit listener; it is the divisor in coef.
     */
    private double fRa;
    
    /**
     * Last shift given to maj. It offsets only the index into qS, so qS at step i + shift is
     * balanced against the other series at step i.
     */
    private int fIOShift;
    
    //----------------------------------------------------------------------------------------------
    public JGraphiqueBilanMasse(final Courbe pCourbePOrPsr,
                                final Courbe pCourbeETEff,
                                final Courbe pCourbeQloss,
                                final Courbe pCourbeQrEloss,
                                final Courbe pCourbeQrLloss,
                                final Courbe pCourbeQrMloss,
                                final Courbe pCourbeQrCloss,
                                final Courbe pCourbeQS,
                                final Courbe pCourbeQpumpL,
                                final Courbe pCourbeQpumpM,
                                final Courbe pCourbeQpumpC,
                                final Courbe pCourbeQpumpS,
                                final Courbe pCourbeQsinkL,
                                final Courbe pCourbeQsinkM,
                                final Courbe pCourbeQsinkC,
                                final Courbe pCourbeQsinkS,
                                final FondPlage pCalibration,
                                final FondPlage pValidation,
                                final Courbe pCourbeHauteurE,
                                final Courbe pCourbeHauteurL,
                                final Courbe pCourbeHauteurM,
                                final Courbe pCourbeHauteurC)
    {
        super(Messages.getString("JGraphiqueBilanMasse.0"),
              Messages.getString("JResults.34"),
              null,
              pCalibration,
              pValidation);
        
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
        
        fCourbeBilanMasse = new Courbe(Messages.getString("JGraphiqueBilanMasse.0"), 0.0, 1.0);
        fCourbeBilanMasseErreur = new Courbe(Messages.getString("JGraphiqueBilanMasse.3"), 0.0, 1.0);
        
        // Red marks negative bars and green positive ones. The fill colors reuse the same RGB at
        // alpha 0x32 out of 0xFF, so bar interiors are mostly transparent.
        final Color minusColor = new Color(0xFF, 0x00, 0x00);
        final Color plusColor = new Color(0x32, 0xC8, 0x64);
        final Color minusFillColor = new Color(minusColor.getRed(),
                                               minusColor.getGreen(),
                                               minusColor.getBlue(),
                                               0x32);
        final Color plusFillColor = new Color(plusColor.getRed(),
                                              plusColor.getGreen(),
                                              plusColor.getBlue(),
                                              0x32);
        
        fCourbeBilanMasse.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE)
        {
            @Override
            protected Color getColor(final Serie pCourbe, final double pY)
            {
                // Zero counts as positive and is drawn green; only strictly negative values are
                // red.
                return (pY < 0) ? minusColor : plusColor;
            }
            
            @Override
            protected Color getFillColor(final double pY)
            {
                return (pY < 0) ? minusFillColor : plusFillColor;
            }
        });
        
        ajouterSerie(0, fCourbeBilanMasse);
        // The error series shares frame 0, so it would use the same axes if shown.
        ajouterSerie(0, fCourbeBilanMasseErreur);
        fCourbeBilanMasseErreur.setVisible(false);
        
        getDessin().setTitle(fCourbeBilanMasse.getNom());
        setEtiquette(0, Messages.getString("JGraphiqueBilanMasse.2"), getEtiquetteVGauche());
        
        // Relabels the axis and recomputes with the last fRa and fIOShift, since both the label
        // and coef depend on the base unit.
        Unit.getInstance().baseProperty().addListener((pObservable, pOldValue, pNewValue) -> {
            setEtiquette(0, Messages.getString("JGraphiqueBilanMasse.2"), getEtiquetteVGauche());
            maj(fRa, fIOShift);
            repaint();
        });
    }
    
    //----------------------------------------------------------------------------------------------
    /**
    * @see JGraphPeriod#getEtiquetteVGauche()
    */
    //----------------------------------------------------------------------------------------------
    @Override
    protected String getEtiquetteVGauche()
    {
        // Builds the left axis label by putting the base unit's TIME entry in place of the @@unit
        // placeholder.
        return Messages.getString("JGraphiqueBilanMasse.1").replaceAll("@@unit", Unit.getInstance().getBase().get(Dimension.TIME));
    }
    
    //----------------------------------------------------------------------------------------------
    /**
    * @see JGraphPeriod#getUnitVGauche()
    */
    //----------------------------------------------------------------------------------------------
    @Override
    protected String getUnitVGauche()
    {
        return null;
    }
    
    //----------------------------------------------------------------------------------------------
    /**
    * Mise à jour.
    *
    * @param pRa
    * @param pIOShift
    */
    //----------------------------------------------------------------------------------------------
    public void maj(final double pRa, final int pIOShift)
    {
        // Both series are cleared first. Steps not computed below stay at 0.0, because the new
        // double arrays start zero-filled.
        fCourbeBilanMasse.clearDirect();
        fCourbeBilanMasseErreur.clearDirect();
        
        fRa = pRa;
        fIOShift = pIOShift;
        
        // Scales the flow sum: with getSecondes() 3600 and fRa 2, coef = 3600 / 2000 = 1.8.
        final double coef = Unit.getInstance().getBase().getSecondes() / (fRa * 1000);
        
        final Vecteur qS = fCourbeQS.getValues();
        // Any optional flow curve with no values is replaced by this zero vector of qS's length,
        // so its term adds 0. POrPsr, ETEff and the E, L, M and C curves get no substitute and
        // must cover every index read.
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
        
        // Spans both ranges: calibration 100..400 and validation 401..600 give debut 100 and fin
        // 600. The arrays then have 501 slots, and step i is stored at i - debut.
        final int debut = Math.min(getFondPlageCalibration().getMin(), getFondPlageValidation().getMin());
        final int fin = Math.max(getFondPlageCalibration().getMax(), getFondPlageValidation().getMax());
        
        fCourbeBilanMasse.setXMin(debut);
        fCourbeBilanMasseErreur.setXMin(debut);
        
        final double[] bm = new double[fin - debut + 1];
        final double[] bmErr = new double[fin - debut + 1];
        
        // Only the steps inside each range's Plage pieces are computed; gaps between pieces and
        // between the two ranges keep 0.
        for (final FondPlage fondPlage : new FondPlage[]{getFondPlageCalibration(), getFondPlageValidation()})
        {
            // A range is skipped whole when qS holds fewer than its max + 1 values, plus the shift
            // when it is positive.
            if (qS.size() >= (fondPlage.getMax() + 1 + Math.max(0, fIOShift)))
            {
                // For the size check above, getMax() 400 with fIOShift 2 needs at least 403 qS
                // values, enough for qS.get(402); a negative shift adds nothing to the
                // requirement.
                for (final Plage plage : fondPlage.getPlages())
                {
                    for (int i = plage.getIndiceMin(); i <= plage.getIndiceMax(); i++)
                    {
                        // Steps whose shifted qS value is NaN are left at 0 in both series.
                        if(!Double.isNaN(qS.get(i + fIOShift)))
                        {
                            // With POrPsr 5, ETEff 1, coef 1.8 and a bracketed sum of 2, the
                            // balance is 5 - 1 - 3.6 = 0.4. Pump values enter the sum with a plus
                            // sign and sink values with a minus, so a sink equal to its pump
                            // cancels out.
                            bm[i - debut] = p.get(i) -
                                            etEff.get(i) -
                                            coef * (qLoss.get(i) +
                                                    qrEloss.get(i) +
                                                    qrLloss.get(i) +
                                                    qrMloss.get(i) +
                                                    qrCloss.get(i) +
                                                    qS.get(i + fIOShift) +
                                                    qPumpL.get(i) -
                                                    qSinkL.get(i) +
                                                    qPumpM.get(i) -
                                                    qSinkM.get(i) +
                                                    qPumpC.get(i) -
                                                    qSinkC.get(i) +
                                                    qPumpS.get(i) -
                                                    qSinkS.get(i));
                            
                            // For each of E, L, M and C, adds the value at step i minus the value
                            // at step i + 1, so a drop of E from 10 to 9 adds 1. These curves
                            // therefore need an entry one past the last step.
                            bmErr[i - debut] = bm[i - debut] +
                                               E.get(i) -
                                               E.get(i + 1) +
                                               L.get(i) -
                                               L.get(i + 1) +
                                               M.get(i) -
                                               M.get(i + 1) +
                                               C.get(i) -
                                               C.get(i + 1);
                        }
                    }
                }
            }
        }
        
        // Both series start at x = debut through the setXMin calls above, so slot k is drawn at
        // step debut + k.
        fCourbeBilanMasse.setValuesDirect(bm);
        fCourbeBilanMasseErreur.setValuesDirect(bmErr);
        
        ajuster();
    }
    
    //----------------------------------------------------------------------------------------------
    /**
    * RAZ.
    */
    //----------------------------------------------------------------------------------------------
    public void clear()
    {
        // Empties the histogram series; the next maj refills it.
        fCourbeBilanMasse.clearDirect();
    }
}
