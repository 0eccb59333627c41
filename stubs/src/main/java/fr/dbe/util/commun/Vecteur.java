// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.util.commun;

import java.util.Arrays;

/**
 * A growable array of doubles.
 */
public class Vecteur {
    private double[] fValeurs;
    private int fTaille;
    private final int fIncrement;

    /**
     * @param pCapaciteInitiale initial capacity
     * @param pIncrement number of slots added each time the array is full
     */
    public Vecteur(final int pCapaciteInitiale, final int pIncrement) {
        fValeurs = new double[Math.max(0, pCapaciteInitiale)];
        fIncrement = Math.max(1, pIncrement);
    }

    /**
     * Wraps a copy of the given values.
     */
    public Vecteur(final double[] pValeurs) {
        fValeurs = pValeurs.clone();
        fTaille = pValeurs.length;
        fIncrement = Math.max(1, pValeurs.length);
    }

    public void ajouter(final double pValeur) {
        if (fTaille == fValeurs.length) {
            fValeurs = Arrays.copyOf(fValeurs, fValeurs.length + fIncrement);
        }
        fValeurs[fTaille++] = pValeur;
    }

    public double get(final int pIndice) {
        if (pIndice < 0 || pIndice >= fTaille) {
            throw new ArrayIndexOutOfBoundsException(pIndice);
        }
        return fValeurs[pIndice];
    }

    public int size() {
        return fTaille;
    }

    public double[] toArray() {
        return Arrays.copyOf(fValeurs, fTaille);
    }
}
