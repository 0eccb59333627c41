/*
 * Gives a Sobol quasi-random sequence as an IRandomGenerator; both methods are synchronized
 * because they advance the same sequence.
 */
package fr.quanonor.karstmod.modele.montecarlo;

import org.apache.commons.math3.random.SobolSequenceGenerator;

public class AMSobolGenerator implements IRandomGenerator {

    private final SobolSequenceGenerator fGenerator;


    public AMSobolGenerator( int pDimension ) {
        fGenerator = new SobolSequenceGenerator( pDimension );
    }


    /**
     * Skipping adds up: each call advances further from the current point, and a seed of zero or
     * less skips nothing.
     */
    @Override
    public synchronized void setSeed( int pSeed ) {
        // Saute les n premiers éléments de la séquence
        for (int i = 0; i < pSeed; i++) {
            fGenerator.nextVector();
        }
    }

    @Override
    public synchronized double[] nextPoint() {
        return fGenerator.nextVector();
    }
}
