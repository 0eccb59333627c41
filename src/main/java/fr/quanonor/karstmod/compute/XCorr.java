/*
 * Computes the cross-correlation of two equal-length series for lags 0 up to n/3 - 1, pairing x[i]
 * with y[i + k]. The constructor computes everything at once. Each lag's mean product of
 * deviations is divided by the product of the population standard deviations. Pairs containing NaN
 * are skipped, and a flag records that this happened. The static mean and standard-deviation
 * helpers also ignore NaN.
 */
package fr.quanonor.karstmod.compute;

/*
 * Corrélation croisée entre deux séries
 */
public class XCorr {

    private final double[] fX;
    private final double[] fY;
    private double[]       fValues;
    private boolean        fValuesMissing;

    public XCorr(double[] pX, double[] pY) {
        fX = pX;
        fY = pY;
        if (fX.length != fY.length) {
            throw new IllegalArgumentException("XCorr : different size");
        }
        compute();
    }

    private void compute() {
        final int n = fX.length;
        // Lags are limited to a third of the length: n = 10 gives lags 0, 1 and 2, and n < 3 gives
        // an empty array.
        int troncature = n / 3;
        fValues = new double[troncature];

        double xMoy, yMoy;
        xMoy = moyenne(fX);
        yMoy = moyenne(fY);

        // Population deviations (divided by the count) match the mean of products below, so lag 0
        // of a series without NaN against itself gives 1.
        double prodSigma = ecartTypePearson(fX) * ecartTypePearson(fY);
        for (int k = 0; k < troncature; k++) {
            double somme = 0d;
            int nb = 0;
            for (int i = 0; i < n - k; i++) {
                if (!(Double.isNaN(fX[i]) || Double.isNaN(fY[i + k]))) {
                    somme += (fX[i] - xMoy) * (fY[i + k] - yMoy);
                    nb++;
                }
            }
            // Set as soon as any lag drops a pair, and never cleared.
            if (nb != n - k) {
                fValuesMissing = true;
            }
            // If every pair at a lag holds a NaN, nb is 0 and the value is NaN.
            fValues[k] = (somme / nb) / (prodSigma);
        }

    }

    public boolean isValuesMissing() {
        return fValuesMissing;
    }

    public double[] getValues() {
        return fValues;
    }

    /**
     * Écart type (estimateur non biaisé), NaN exclus.
     * http://fr.wikipedia.org/wiki/%C3%89cart_type_%28statistiques%29
     *
     * @param pValues
     * @return
     */
    public static double ecartType(double[] pValues) {
        // moyenne
        double moyenne = moyenne(pValues);
        double sigma = 0d;
        int nbValues = 0;

        for (double v : pValues) {
            if (!Double.isNaN(v)) {
                // écarts carrés à la moyenne
                double dif = v - moyenne;
                sigma += (dif * dif);
                nbValues++;
            }
        }
        // variance
        sigma /= (nbValues - 1);
        // écart type
        sigma = Math.sqrt(sigma);
        return sigma;
    }

    public static double ecartTypePearson(double[] pValues) {
        // moyenne
        double moyenne = moyenne(pValues);
        double sigma = 0d;
        int nbValues = 0;

        for (double v : pValues) {
            if (!Double.isNaN(v)) {
                // écarts carrés à la moyenne
                double dif = v - moyenne;
                sigma += (dif * dif);
                nbValues++;
            }
        }
        // variance
        sigma /= (nbValues);
        // écart type
        sigma = Math.sqrt(sigma);
        return sigma;
    }

    public static double moyenne(double[] pValues) {
        double somme = 0.0;
        int nbValues = 0;
        for (double v : pValues) {
            if (!Double.isNaN(v)) {
                somme += v;
                nbValues++;
            }
        }
        // An empty or all-NaN array gives 0/0, which is NaN.
        return somme / nbValues;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fValues.length; i++) {
            // Entries are appended with no separator between them.
            sb.append(i).append(" : ").append(fValues[i]);

        }

        return sb.toString();
    }
}
