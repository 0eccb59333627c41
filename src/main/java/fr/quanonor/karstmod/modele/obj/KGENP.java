/*
 * Rank-based Kling-Gupta efficiency. alpha is 1 minus half the summed absolute gap between the
 * flow duration curves, beta is the ratio of means, and r is the correlation of the ranks over the
 * observed indices. The result is 1 minus the unweighted distance of (alpha, beta, r) from
 * (1,1,1).
 */
package fr.quanonor.karstmod.modele.obj;

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import fr.quanonor.karstmod.Messages;

/**
 * Non-parametric Kling-Gupta efficiency function, based on the flow duration
 * curve and the ranks of the values.
 */
public class KGENP extends AbstractObjectiveFunction{

    private double fAlpha;
    private double fBeta;
    private double fR;

    public KGENP( ) {
        super(  Messages.getString("KGENP.0"), Messages.getString("KGENP.0")); //$NON-NLS-1$
    }

    @Override
    public void init( WobjVar pObsVar, int pIOShift) {
        super.init( pObsVar, pIOShift );
        pObsVar.computeMean();
        pObsVar.computeFdc();
        pObsVar.computeRank();
        pObsVar.computeRankStdDev();
    }

    @Override
    public double computeValue( WobjVar pSimVar ) {
        pSimVar.computeMean();
        pSimVar.computeFdc();
        pSimVar.computeRank();
        pSimVar.computeRankMean();
        pSimVar.computeRankStdDev();
        double sum = 0d;
        // Walks positions 0 to n-1 of the curves, whereas the rank loop below uses the index
        // values themselves.
        for (int i = 0; i < getIndices().length; i++)
        {
            sum += Math.abs( pSimVar.getFdc(i)-fObsVar.getFdc( i ) );
        }
        // For example, an FDC gap totalling 0.2 gives alpha = 0.9.
        fAlpha = 1 - 0.5*sum;
        fBeta = pSimVar.getMean()/fObsVar.getMean();
        double prodSigma = pSimVar.getRankStdDev()*fObsVar.getRankStdDev();
        fR = 0;
        for ( int i : getIndices() ) {
            fR += (pSimVar.getRank()[i] - pSimVar.getRankMean())*(fObsVar.getRank()[i]-fObsVar.getRankMean());
        }
        // Divides by (n-1) times the product of the two rank standard deviations to turn the sum
        // into a correlation.
        fR /= (getIndices().length-1.0)*(prodSigma);
        return 1 - sqrt(pow(fAlpha-1,2) + pow((fBeta-1),2)+ pow((fR-1),2));
    }

    public double getAlpha() {
        return fAlpha;
    }

    public double getBeta() {
        return fBeta;
    }

    public double getR() {
        return fR;
    }




}
