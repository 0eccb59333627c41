/*
 * Scores a simulation as one minus the summed squared observed-minus-simulated error over the
 * selected indices, divided by the observed variable's getMeanDev2 value; init must run first so
 * that value is prepared.
 */
package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.Messages;

public class NSE extends AbstractObjectiveFunction {

    public NSE() {
        super(Messages.getString("NSE.0"), Messages.getString("NSE.0")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void init(WobjVar pObsVar,int pIOShift) {
        super.init(pObsVar, pIOShift);
        pObsVar.computeMeanDev2();
    }

    @Override
    public double computeValue(WobjVar pSimVar) {
        double erreurQuadratique = 0d;
        for(int i : getIndices()) {
            double dif = fObsVar.get(i) - pSimVar.get(i);
            erreurQuadratique += dif*dif;
        }
        return 1d - (erreurQuadratique/fObsVar.getMeanDev2());
    }

}
