/*
 * Kling-Gupta efficiency with weights sr, sa and sb. init caches the observed mean and standard
 * deviation. computeValue derives beta (ratio of means), alpha (ratio of standard deviations) and
 * r (correlation over the observed indices), then returns 1 minus their weighted distance from
 * (1,1,1). The components stay in fields, so the getters, phi and eff describe the last
 * computeValue call.
 */
package fr.quanonor.karstmod.modele.obj;

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import fr.quanonor.karstmod.Messages;

import java.util.List;

/**
 * Kling-Gupta efficiency function, with scaling factors on r, alpha and beta.
 */
public class KGE extends AbstractObjectiveFunction{

    public static final String S_R = "sr";
    public static final String S_ALPHA = "sa";
    public static final String S_BETA = "sb";

    private double fAlpha;
    private double fBeta;
    private double fR;

    private double fSr;
    private double fSa;
    private double fSb;


    public KGE( ) {
        super(  Messages.getString("KGE.0"), Messages.getString("KGE.0")); //$NON-NLS-1$
        this.fSr = 1;
        this.fSa = 1;
        this.fSb = 1;
    }

    /**
     * Unknown keys are ignored, and a weight missing from the list stays at Java's default of 0,
     * which removes its term from the distance.
     */
    public KGE( List<FctParam> p ) {
        super(  Messages.getString("KGE.0"), Messages.getString("KGE.0")); //$NON-NLS-1$
        for (FctParam param : p) {
            switch ( param.getKey() ) {
            case S_R:
                fSr = param.getValue();
                break;
            case S_ALPHA:
                fSa = param.getValue();
                break;
            case S_BETA:
                fSb = param.getValue();
                break;
            }
        }

    }

    @Override
    public void init( WobjVar pObsVar, int pIOShift) {
        super.init( pObsVar, pIOShift );
        pObsVar.computeMean();
        pObsVar.computeStdDev();
    }

    @Override
    public double computeValue( WobjVar pSimVar ) {
        pSimVar.computeMean();
        pSimVar.computeStdDev();
        fBeta = pSimVar.getMean()/fObsVar.getMean();
        fAlpha = pSimVar.getStdDev()/fObsVar.getStdDev();
        double prodSigma = pSimVar.getStdDev()*fObsVar.getStdDev();
        fR = 0;
        for ( int i : getIndices() ) {

            fR += (pSimVar.get( i ) - pSimVar.getMean())*(fObsVar.get( i )-fObsVar.getMean());
        }
        // Turns the cross-product sum into a correlation by dividing by (n-1) times both standard
        // deviations.
        fR /= (getIndices().length-1.0)*(prodSigma);
        // Example with all weights 1: r=0.9, alpha=1.2, beta=1 give 1 - sqrt(0.01+0.04), about
        // 0.776.
        return 1 - sqrt(pow(fSr*(fR - 1),2) + pow((fSa*(fAlpha -1)),2)+ pow((fSb*(fBeta-1)),2));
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

    /**
     * Angle of the point (alpha-1, beta-1), with beta-1 as the y argument of atan2.
     */
    public double phi(){
        return Math.atan2( fBeta -1, fAlpha - 1);
    }
    
    /**
     * Unweighted form of the same distance, ignoring sr, sa and sb.
     */
    public double eff(){
        return 1 - sqrt((fBeta -1)*(fBeta -1)+((fAlpha) - 1)*(fAlpha - 1)+(fR-1)*(fR-1));
    }



}
