package fr.quanonor.karstmod.modele.montecarlo;

/**
 * Generator of points in the unit hypercube. One instance may be shared by parallel runners.
 */
public interface IRandomGenerator {

    /**
     * @param pSeed seed (meaning left to the implementation)
     */
    void setSeed( int pSeed );

    /**
     * @return the next point, each coordinate in [0,1)
     */
    double[] nextPoint();
}
