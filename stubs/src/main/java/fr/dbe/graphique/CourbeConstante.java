// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.util.Arrays;

/**
 * A horizontal line: the same value repeated over a number of points.
 */
public class CourbeConstante extends Courbe {
    public CourbeConstante(final String pNom, final double pXMin, final double pPas) {
        super(pNom, pXMin, pPas);
    }

    /**
     * Sets pNbPoints values equal to pValeur.
     */
    public void setValue(final double pValeur, final int pNbPoints) {
        final double[] v = new double[Math.max(0, pNbPoints)];
        Arrays.fill(v, pValeur);
        setValuesDirect(v);
    }
}
