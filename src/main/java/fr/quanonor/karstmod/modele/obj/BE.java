/*
 * Balance error: 1 minus the absolute relative bias. For example, an observed sum of 100 and
 * simulated-minus-observed differences totalling 10 give 0.9.
 */
package fr.quanonor.karstmod.modele.obj;

import static java.lang.Math.abs;

import fr.quanonor.karstmod.Messages;

/**
 * Balance error function.
 *      BE = 1 - |sum(SimVal - ObsVal) / sum(ObsVal)|
 */
public class BE extends AbstractObjectiveFunction{

    public BE(  ) {
        super(  Messages.getString("BalanceError.0"), Messages.getString("BalanceError.1")); //$NON-NLS-1$
    }

    /**
     * Computes the observed sum once, and every computeValue divides by it.
     */
    @Override
    public void init( WobjVar pObsVar, int pIOShift) {
        super.init( pObsVar, pIOShift );
        pObsVar.computeSum();
    }

    @Override
    public double computeValue( WobjVar pSimVar ) {
        pSimVar.computeSum();
		double dif = 0.0;
		for ( int i : getIndices() ) {
			dif += pSimVar.get( i )
					- fObsVar.get( i );
		}
		return 1 - abs(dif/fObsVar.getSum());
    }


}
