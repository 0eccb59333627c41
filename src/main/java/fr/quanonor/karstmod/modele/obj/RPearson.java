/*
 * Correlates observed and simulated values over the selected indices: each product of deviations
 * from the two means is divided by the square root of the product of both getMeanDev2 values, and
 * the quotients are summed. Observed statistics are prepared once in init, while simulated ones
 * are recomputed on every computeValue call.
 */
package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.Messages;

public class RPearson extends AbstractObjectiveFunction {

    public RPearson() {
        super(Messages.getString("RPEARSON.0"), Messages.getString("RPEARSON.0")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void init(WobjVar pObsVar,int pIOShift) {
        super.init(pObsVar, pIOShift);
        pObsVar.computeMean();
        pObsVar.computeMeanDev2();
    }

    @Override
    public double computeValue(WobjVar pSimVar) {
        pSimVar.computeMean();
        pSimVar.computeMeanDev2();
        double r = 0d;
        double s = Math.sqrt(fObsVar.getMeanDev2()*pSimVar.getMeanDev2());
        for(int i : getIndices()) {
            r += ((fObsVar.get(i) - fObsVar.getMean())*(pSimVar.get(i)-pSimVar.getMean()))/s;
        }
        return r;
    }

}
