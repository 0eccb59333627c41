/*
 * Turns axis positions into probability labels. The static block fills a table with QNorm.compute
 * applied to 10001 probabilities spread evenly from 0.5 to 1. format binary-searches a position in
 * that table and prints the matching probability with more decimals as it nears 1. valueFor goes
 * the other way, from a probability to a table value. The search relies on the table being sorted
 * ascending.
 */
package fr.quanonor.karstmod.compute;

import fr.dbe.graphique.formatter.IFormatter;
import fr.quanonor.karstmod.run.QNorm;

/**
 * Formatteur d'axe permettant d'afficher la réalité de l'axe à partir d'une
 * position sur l'axe.
 */
public class SortedDischargeFormatter implements IFormatter {

    // Précision des ticks
    private static final double[] TICKS;

    static {
        double n = 10000d;
        double[] ticks = new double[(int) n + 1];
        for (int i = 0; i < n + 1d; i++) {
            // i = 0 gives 0.5 and i = 10000 gives 1.0.
            ticks[i] = ((((double) i) / n) + 1) / 2;
        }
        TICKS = QNorm.compute(ticks);
    }

    @Override
    public String[] format(double[] pValues) {
        String[] labels = new String[pValues.length];
        for (int i = 0; i < pValues.length; i++) {
            labels[i] = format(pValues[i]);
        }
        return labels;
    }

    @Override
    public String format(double pValue) {
        int i, j, m;
        int n = TICKS.length - 1;
        // recherche binaire
        i = 0;
        j = n;
        m = i;

        // The search stops once the bracket is at most 2 wide, and the label uses the last
        // midpoint m rather than i or j.
        while (((j - i) > 2)) {
            m = (i + j) / 2;
            if (pValue < TICKS[m]) {
                j = m;
            } else {
                i = m;
            }
        }
        // m = 9050 prints "0.9"; m = 9500 prints "0.95"; m = 9950 prints "0.995"; m = 9998 prints
        // "0.9998".
        if (m < 9100) {
            return String.format("%1.1f", (double) m / (double) n);
        } else if (m < 9910) {
            return String.format("%1.2f", (double) m / (double) n);
        } else if (m < 9995) {
            return String.format("%1.3f", (double) m / (double) n);
        } else {
            return String.format("%1.4f", (double) m / (double) n);
        }
    }

    public double valueFor(double pValue) {
        // pValue must lie in [0, 1]; 0.25 reads TICKS[2500].
        return TICKS[(int) (pValue * (TICKS.length - 1))];
    }

    /**
     * The search is the same as in format, but the output always has four decimals.
     */
    public String formatPrecis(double pValue) {
        int i, j, m;
        int n = TICKS.length - 1;
        // recherche binaire
        i = 0;
        j = n;
        m = i;

        while (((j - i) > 2)) {
            m = (i + j) / 2;
            if (pValue < TICKS[m]) {
                j = m;
            } else {
                i = m;
            }
        }
        return String.format("%1.4f", (double) m / (double) n);
    }
}
