package fr.quanonor.karstmod.compute;

import java.util.Arrays;

/**
 * Fonctions de calcul de l'efficacité diagnostique
 */
public class DiagnosticEfficiency {

    private final double[] fObs;
    private final double[] fSim;

    private double          fQuantile; //fQuantile = Quantile de calcul
    private double[]        brel;
    private double          brelMean;
    private double[]        brelres;
    private double          bArea;
    private double          bTot;
    private double          bHf;
    private double          bLf;
    private double          errHf;
    private double          errLf;
    private double          bDir;
    private double          bSlope;
    private double          phi;
    private double          eff;
    private double          tempCor;

    public DiagnosticEfficiency(double[] pObs, double[] pSim) {
        this.fObs = pObs; //tableau des valeurs observées
        this.fSim = pSim; //tableau des valeurs simulées
        setQuantile(0.5);
    }

    public DiagnosticEfficiency(double[] pObs, double[] pSim, double pQuantile) {
        this.fObs = pObs;
        this.fSim = pSim;
        setQuantile(pQuantile);
    }

    /**
     * Everything is recomputed only when the quantile actually changes.
     */
    public void setQuantile(double pQuantile) {
        if (fQuantile != pQuantile) {
            this.fQuantile = pQuantile;
            compute();
        }
    }

    /**
     * Order matters: residuals need the mean, and the slope needs both bArea and bDir. Direction
     * uses the residuals, while the high and low biases use raw brel. The correlation uses the raw
     * unsorted series, which can be longer than brel.
     */
    private void compute() {

        brel = calcBrel(fObs, fSim, true);
        brelMean = calcBrelMean(brel);
        brelres = calcBrelRes(brel, brelMean);

        bArea = calcBiasArea(brelres);
        bTot = calcBiasTot(brel);
        bHf = calcBiasHf(brel, fQuantile);
        bLf = calcBiasLf(brel, fQuantile);
        errHf = calcErrHf(bHf, bTot);
        errLf = calcErrLf(bLf, bTot);
        bDir = calcBiasDir(brelres, fQuantile);
        bSlope = calcBiasSlope(bArea, bDir);
        tempCor = corrPearson(fObs, fSim);
        phi = calcPhi(brelMean, bSlope);
        // Distance from the ideal point (mean bias 0, bias area 0, correlation 1), so 0 means a
        // perfect fit.
        eff = Math.sqrt(Math.pow(brelMean, 2) + Math.pow(bArea, 2) + Math.pow(tempCor - 1, 2));
    }

    /**
     * Coefficient de corrélation de Pearson entre x et y
     */
    public static double corrPearson(double[] x, double[] y) {

        double mx, my;
        double s1, s2;
        double r;
        double sig;

        //mean(x)
        mx = Arrays.stream(x).sum() / x.length;

        s1 = 0;
        for (int i = 0; i < x.length; i++) {
            sig = x[i] - mx;
            s1 = s1 + sig * sig;
        }
        // mean(y)
        my = Arrays.stream(y).sum() / y.length;
        //  Summation (y - mean(y))^2
        s2 = 0;
        for (int i = 0; i < x.length; i++) {
            sig = y[i] - my;
            s2 = s2 + sig * sig;
        }

        // If either series is constant, s is 0 and r is NaN. y must be at least as long as x,
        // since every loop runs over x.length.
        double s = Math.sqrt(s1 * s2);
        r = 0;
        for (int i = 0; i < x.length; i++) {
            r = r + (x[i] - mx) * (y[i] - my) / s;
        }
        return r;
    }

    /**
     *
     * Calcul du bias relatif.
     * C'est la différence entre les valeurs sorted simulées par PCRM et les valeurs sorted observées
     *
     *
     * @param pQobs
     *            Tableau des valeurs observées in situ
     * @param pQsim
     *            Tableau des valeurs simulées par PCRM, même temporalité que pQobs
     * @param pSort
     */
    public static double[] calcBrel(double[] pQobs, double[] pQsim, boolean pSort) {

        double[] qobs;
        double[] qsim;

        if (pQsim.length != pQobs.length) {
            throw new IllegalArgumentException("Arrays are not of equal length!");
        }
        // Both series are sorted descending (sort, then revert), so index 0 holds the largest
        // value, and the clones leave the caller's arrays as they were. Unsorted input is read in
        // place without being modified.
        if (pSort) {
            qobs = pQobs.clone();
            Arrays.sort(qobs);
            revert(qobs);
            qsim = pQsim.clone();
            Arrays.sort(qsim);
            revert(qsim);
        } else {
            qobs = pQobs;
            qsim = pQsim;
        }

        double diff;
        double[] brel = new double[qobs.length];
        for (int i = 0; i < qsim.length; i++) {
            diff = qsim[i] - qobs[i];
            if (qobs[i] == 0) {
                if (diff == 0) {
                    brel[i] = 0;
                } else {
                    brel[i] = Double.NaN;
                }
            } else {
                brel[i] = diff / qobs[i];
            }
        }

        // Points whose observed value is 0 while the simulated one is not are dropped, so the
        // result can be shorter than the inputs. Example: obs {2, 0} and sim {3, 1} give {0.5}.
        return Arrays.stream(brel).filter(d -> !Double.isNaN(d)).toArray();

    }

    /**
     * Calcul de la moyenne du biais
     *
     * @param pBrel
     * @return
     */
    public static double calcBrelMean(double[] pBrel) {
        // Throws NoSuchElementException on an empty array, which happens when every pair had a
        // zero observation and a nonzero simulation. Means below 1e-3 in magnitude count as 0.
        double brelMean = Arrays.stream(pBrel).average().getAsDouble();

        if (Math.abs(brelMean) < 1.0e-3) {
            brelMean = 0;
        }
        return brelMean;
    }

    /**
     * <p>
     * Calcul de la différence de la moyenne avec le biais
     * </p>
     * <p>
     * bRelres = bRel - np.mean(bRel)
     * </p>
     *
     * @param pBrel
     * @return
     */
    public static double[] calcBrelRes(double[] pBrel, double pBrelMean) {
        return Arrays.stream(pBrel).map(d -> d - pBrelMean).toArray();
    }

    /**
     * Intégration de la différence de biais via Somme de Simpson
     *
     * @param pValues
     * @return
     */
    public static double calcBiasArea(double[] pValues) {
        // Absolute values are integrated over evenly spaced abscissas from 0 to 1, so the result
        // ignores the sign of the bias.
        return simps(Arrays.stream(pValues).map(v -> Math.abs(v)).toArray(), linspace(0d, 1d, pValues.length));
    }

    /**
     * Calcul intégral du biais (réplique de calcBiasArea)
     *
     * @param pValues
     * @return
     */
    public static double calcBiasTot(double[] pValues) {
        return calcBiasArea(pValues);
    }

    /**
     * Intégration de la différence de biais haute fréquence via Somme de
     * Simpson
     *
     * @param pValues
     * @return
     */
    public static double calcBiasHf(double[] pValues, double pQuantile) {
        // With descending input the first n values are the largest ones. Example: 10 values and
        // quantile 0.5 give n = 5, integrated at 0, 0.125, 0.25, 0.375 and 0.5.
        int n = (int) (pValues.length * pQuantile);
        double[] percHf = linspace(0d, pQuantile, n);
        double res = simps(Arrays.copyOfRange(pValues, 0, n), percHf);
        if (Math.abs(res) < 1.0e-3) {
            res = 0d;
        }
        return res;
    }

    /**
     * Intégration de la différence de biais basse fréquence via Somme de
     * Simpson
     *
     * @param pValues
     * @return
     */
    public static double calcBiasLf(double[] pValues, double pQuantile) {
        // Here n is the start index, and the values from index floor(length * quantile) to the end
        // are spread over [quantile, 1]. With 10 values and 0.5, indices 5..9 are integrated on 0.5..1.
        int n = (int) (pValues.length * pQuantile);
        double[] percHf = linspace(pQuantile, 1d, pValues.length - n);
        double res = simps(Arrays.copyOfRange(pValues, n, pValues.length), percHf);
        if (Math.abs(res) < 1.0e-3) {
            res = 0d;
        }
        return res;
    }

    /**
     * Erreur flux haut rapportée au biais total
     *
     * @param pHf
     * @param pTot
     * @return
     */
    public static double calcErrHf(double pHf, double pTot) {
        double err;
        // A zero or negative total yields 0, and so does a NaN ratio.
        if (pTot > 0) {
            err = pHf / pTot;
        } else {
            err = 0d;
        }
        if (Double.isNaN(err)) {
            err = 0d;
        }
        return err;
    }

    /**
     * Erreur flux bas rapportée au biais total
     *
     * @param pLf
     * @param pTot
     * @return
     */
    public static double calcErrLf(double pLf, double pTot) {
        double err;
        // A zero or negative total yields 0, and so does a NaN ratio.
        if (pTot > 0) {
            err = pLf / pTot;
        } else {
            err = 0d;
        }
        if (Double.isNaN(err)) {
            err = 0d;
        }
        return err;
    }

    /**
     * Qualification de la direction du biais : over estimation, under est. ou neutre
     *
     * @param pValues
     * @return
     */
    public static double calcBiasDir(double[] pValues, double pQuantile) {
        double bResHf = calcBiasHf(pValues, pQuantile);
        double bResLf = calcBiasLf(pValues, pQuantile);

        // The exact comparisons with 0 rely on calcBiasHf and calcBiasLf snapping magnitudes below
        // 1e-3 to 0. The result is -1 when the high part is positive and the low part is not, or
        // the high part is 0 and the low part negative. It is 1 in the mirror cases and 0 when
        // both share a sign or both are 0.
        if (bResHf > 0 && bResLf < 0) {
            return -1;
        } else if (bResHf == 0 && bResLf < 0) {
            return -1;
        } else if (bResHf > 0 && bResLf == 0) {
            return -1;
        } else if (bResHf < 0 && bResLf > 0) {
            return 1;

        } else if (bResHf == 0 && bResLf > 0) {
            return 1;
        } else if (bResHf < 0 && bResLf == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     *
     * Pente du biais, intégrale du bias area + son signe (positif ou négatif)
     *
     * @param pArea
     * @param pDir
     * @return
     */
    public static double calcBiasSlope(double pArea, double pDir) {
        // The area takes the sign of the direction, so a neutral direction gives 0.
        return pArea * pDir;
    }

    /**
     * Calcul de l'angle entre bRelMean et la pente du biais
     *
     * @param pMean
     * @param pSlope
     * @return
     */
    public static double calcPhi(double pMean, double pSlope) {
        double phi = Math.atan2(pMean, pSlope);

        if (Math.abs(phi) < 1.0e-3) {
            return 0d;
        } else if (phi > 3.1414) {
            return 3.1414;
        } else {
            return phi;
        }
    }

    private static double[] linspace(double pStart, double pEnd, int pSize) {
        double[] x = new double[pSize];
        // Points are built by repeated addition, so the last one can differ from pEnd by rounding.
        // linspace(0, 1, 5) gives 0, 0.25, 0.5, 0.75, 1. A size of 1 yields only pStart, and a
        // size of 0 throws.
        double d = (pEnd - pStart) / (pSize - 1);
        x[0] = pStart;

        for (int i = 1; i < x.length; i++) {
            x[i] = x[i - 1] + d;
        }
        return x;
    }

    private static double simps(double[] y, double[] x) {
        final int N = y.length;
        double result;
        double val;
        double firstDx;
        double lastDx;

        // With an even point count Simpson's rule cannot cover every interval, so two estimates
        // are averaged. One is Simpson on points 0..N-2 plus a trapezoid on the last interval. The
        // other is a trapezoid on the first interval plus Simpson on points 1..N-1. For N = 2 both
        // reduce to the same trapezoid, so the result is that trapezoid.
        if (N % 2 == 0) {
            val = 0.0;
            lastDx = x[x.length - 1] - x[x.length - 2];
            // using Simpson's rule on first intervals
            result = basicSimps(y, 0, N - 3, x);
            val += 0.5 * lastDx * (y[x.length - 1] + y[x.length - 2]);
            // assuming that the function is linear, the extra parts computed
            // later are roughly a linear interpolation of these results
            firstDx = x[1] - x[0];
            val += 0.5 * firstDx * (y[1] + y[0]);
            result += basicSimps(y, 1, N - 2, x);
            result = (result + val) / 2.0;
        } else {
            result = basicSimps(y, 0, N - 2, x);
        }
        return result;
    }

    /**
     *
     * Since some of the first and last intervals have been already treated, they
     * are not included in this computation.
     *
     *
     * @param y
     * @param pStart inclusive i.e. array starts at 0
     * @param pEnd inclusive
     * @param pX abscisses de y
     * @return
     */
    private static double basicSimps(double[] y, int pStart, int pEnd, double[] pX) {

        // Each panel takes three points starting at pStart, pStart+2, and so on. There are (pEnd -
        // pStart + 1) / 2 panels, so pEnd = pStart - 1 gives no panel and a sum of 0.
        int step = 2;
        int n = (pEnd - pStart + 1) / step;

        //Allouer les 3 tableaux qui pointent vers des sous-tableaux de y
        double[][] l = new double[3][n];
        for (int i = 0; i < l.length; i++) { // numero de la ligne

            double[] sl = l[i]; //sl = Sub Line
            for (int j = 0; j < sl.length; j++) {
                sl[j] = y[pStart + j * step + i];
            }
        }

        /*
         * diffx[i] = x[i+1] - x[i]; ==> x doit etre la même temporalité que y
         */
        double[] diffx = new double[pX.length - 1];
        for (int i = 0; i < diffx.length; i++) {
            diffx[i] = pX[i + 1] - pX[i];
        }

        /*
         * h[0] (even elements of diffx) and h[1] for odd elements
         */
        double[][] h = new double[2][n];
        for (int i = 0; i < h.length; i++) {
            for (int j = 0; j < h[i].length; j++) {
                h[i][j] = diffx[j * step + i];

            }
        }

        double[] hsum = new double[h[0].length];
        for (int i = 0; i < hsum.length; i++) {
            hsum[i] = h[0][i] + h[1][i];
        }
        double[] hprod = new double[h[0].length];
        for (int i = 0; i < hsum.length; i++) {
            hprod[i] = h[0][i] * h[1][i];
        }
        double[] h0divh1 = new double[h[0].length];
        for (int i = 0; i < hsum.length; i++) {
            h0divh1[i] = h[0][i] / h[1][i];
        }

        /*
         * Formule de Simpson pour des pas non uniformes, appliquée élément par élément
         */
        double[] tmp = new double[h[0].length];
        for (int i = 0; i < tmp.length; i++) {
            // Simpson's rule for unequal steps h0 and h1. With equal steps h it reduces to h/3 *
            // (y0 + 4*y1 + y2), so h = 0.25 and y = 1, 1, 1 give 0.5.
            tmp[i] = (hsum[i] / 6.0) * (l[0][i] * (2 - (1 / h0divh1[i])) + l[1][i] * (hsum[i] * hsum[i] / hprod[i]) + l[2][i] * (2 - h0divh1[i]));
        }
        return Arrays.stream(tmp).sum();

    }

    /**
     * Modifie le tableau en mettant le dernier élément en premier, l'avant dernier en second, etc
     *
     * @param pArray
     */
    private static void revert(double[] pArray) {
        // Reverses in place, which turns an ascending sort into descending order.
        for (int i = 0; i < pArray.length / 2; i++) {
            swap(pArray, i, pArray.length - 1 - i);
        }
    }

    private static void swap(double[] pArray, int pI1, int pI2) {
        double tmp = pArray[pI1];
        pArray[pI1] = pArray[pI2];
        pArray[pI2] = tmp;
    }

    /**
     * @return the brel
     */
    public double[] getBrel() {
        return brel;
    }

    /**
     * @return the brelMean
     */
    public double getBrelMean() {
        return brelMean;
    }

    /**
     * @return the brelres
     */
    public double[] getBrelRes() {
        return brelres;
    }

    /**
     * @return the bArea
     */
    public double getbArea() {
        return bArea;
    }

    /**
     * @return the bTot
     */
    public double getbTot() {
        return bTot;
    }

    /**
     * @return the bHf
     */
    public double getbHf() {
        return bHf;
    }

    /**
     * @return the bLf
     */
    public double getbLf() {
        return bLf;
    }

    /**
     * @return the errHf
     */
    public double getErrHf() {
        return errHf;
    }

    /**
     * @return the errLf
     */
    public double getErrLf() {
        return errLf;
    }

    /**
     * @return the bDir
     */
    public double getbDir() {
        return bDir;
    }

    /**
     * @return the bSlope
     */
    public double getbSlope() {
        return bSlope;
    }

    /**
     * @return the phi
     */
    public double getPhi() {
        return phi;
    }

    /**
     * @return the eff
     */
    public double getEff() {
        return eff;
    }

    /**
     * @return the tempCor
     */
    public double getTempCor() {
        return tempCor;
    }

    public double getQuantile() {
        return fQuantile;
    }

}
