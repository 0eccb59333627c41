/*
 * Correlates ranks rather than raw values: the summed products of rank deviations from their means
 * are divided by the index count minus one, then by the product of the two rank standard
 * deviations. init ranks the observed variable once and prepares its rank statistics, and
 * computeValue re-ranks the simulated variable on every call.
 */
package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.Messages;

public class RSpearman extends AbstractObjectiveFunction {


    public RSpearman() {
        super(Messages.getString("RSPEARMAN.0"), Messages.getString("RSPEARMAN.0")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void init(WobjVar pObsVar,int pIOShift) {
        super.init(pObsVar, pIOShift);
        pObsVar.computeRank();
        pObsVar.computeRankMean();
        pObsVar.computeRankMeanDev2();
        pObsVar.computeRankStdDev();
    }

    @Override
    public double computeValue(WobjVar pSimVar) {
        pSimVar.computeRank();
        pSimVar.computeRankMean();
        pSimVar.computeRankStdDev();
        double prodSigma =  fObsVar.getRankStdDev()*pSimVar.getRankStdDev();
        double sum = 0d;
        for(int i : getIndices()) {
            sum += ((fObsVar.getRank(i) - fObsVar.getRankMean())*(pSimVar.getRank(i) - pSimVar.getRankMean()));
        }
        return (sum/(getIndices().length -1))/prodSigma;
    }

}
