/*
 * Scores one minus the summed absolute error relative to the summed observations, so observations
 * 2 and 4 against simulations 1 and 5 give 1 - 2/6 ≈ 0.667. Observations are read at the index
 * plus the I/O shift and simulations at the index itself; an index whose shifted position is past
 * the end or NaN is skipped in both sums.
 */
package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.Messages;

public class VE extends AbstractObjectiveFunction {

    private double fSumObs;

    public VE() {
        super(Messages.getString("VE.0"), Messages.getString("VE.0")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void init(WobjVar pObsVar, int pIOShift) {
        super.init(pObsVar, pIOShift);
        fSumObs = 0d;
        for(int i : getIndices()) {
            if(i+fIOShift < fObsVar.size() && ! Double.isNaN(fObsVar.get(i+fIOShift))) {
                fSumObs += fObsVar.get(i+pIOShift);
            }
        }
    }

    @Override
    public double computeValue(WobjVar pSimVar) {
        double sum = 0d;
        for(Integer i : getIndices()) {
            if(i+fIOShift < fObsVar.size() && !Double.isNaN(fObsVar.get(i+fIOShift))) {
                sum += Math.abs(fObsVar.get(i+fIOShift) - pSimVar.get(i));
            }
        }
        return 1d - sum/fSumObs;
    }
}
