/*
 * Holds one named series of values limited to stage windows and an optional value range, and
 * computes statistics over the kept positions when asked. The public constructor converts each
 * value inside a window, records its position in the index list, and marks missing or out-of-range
 * values as NaN. Every later computation loops over that index list only. Results are cached
 * lazily: each compute method first calls the one it depends on. A getter returns NaN or null
 * until its matching compute method has run.
 */
package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.utils.csv.DoubleRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class WobjVar {
    final private DoubleRange fRange;
    final private Varname fVarName;
    final private String fLabel;
    final private String fRangeLabel;
    final private WobjDataConverter fConverter;
    /**
     * Same length as the input. Positions outside every stage window keep 0.0, and dropped
     * positions hold NaN.
     */
    private double[] fData;
    /**
     * Positions of the kept values, in the order the stage windows are walked. Its length is the
     * count n used for the mean and the deviation.
     */
    private int[] fIndices;
    /**
     * NaN here and in the fields below means "not yet computed". A result that is itself NaN is
     * therefore recomputed on each call.
     */
    private double fSum = Double.NaN;
    private double fMean = Double.NaN;
    private double fMeanDev2 = Double.NaN;
    private double fStdDev = Double.NaN;
    private double[] fFdc;
    private double[] fRank;
    private double fRankSum = Double.NaN;
    private double fRankMean = Double.NaN;
    private double fRankMeanDev2 = Double.NaN;
    private double fRankStdDev = Double.NaN;

    private WobjVar(DoubleRange pRange, Varname pVarName, WobjDataConverter pConverter) {
        fVarName = pVarName;
        fRange = pRange;
        fConverter = pConverter;
        fLabel = fConverter.getVarnameConverter().apply(pVarName);

        // With min 0 and max 10, a label x becomes "x ∈ [0.0, 10.0]". A min alone uses ≥ and a max
        // alone uses ≤.
        String s = fLabel;
        Double min = fRange == null ? null : fRange.min();
        Double max = fRange == null ? null : fRange.max();

        if (min != null && max != null) {
            s += " \u2208 [" + min + ", " + max + "]";
        } else if (min != null) {
            s += " \u2265 " + min;
        } else if (max != null) {
            s += " \u2264 " + max;
        }
        fRangeLabel = s;
    }

    public WobjVar(Varname pVarName, double[] pData, DoubleRange pRange, WobjDataConverter pConverter, List<StageBounds> pStageBounds) {
        this(pRange, pVarName, pConverter);
        if (pData == null) {
            throw new UnsupportedOperationException("no data for " + pVarName);
        }
        List<Integer> indices = new ArrayList<>(pData.length);
        Function<Double, Double> dataConverter = pConverter.getDataConverter();
        fData = new double[pData.length];

        for (StageBounds p : pStageBounds) {
            // Both bounds are inclusive and index pData directly, so they must lie inside the
            // array.
            for (int i = p.getDebut(); i <= p.getFin(); i++) {
                // The range is tested on the raw value, before conversion.
                if (Double.isNaN(pData[i]) || (pRange != null && !pRange.contains(pData[i]))) {
                    fData[i] = Double.NaN;
                } else {
                    indices.add(i);
                    fData[i] = dataConverter.apply(pData[i]);
                }
            }
        }
        fIndices = indices.stream().mapToInt(Integer::intValue).toArray();
    }

    public Varname getVarName() {
        return fVarName;
    }

    public String label() {
        return fLabel;
    }

    public String rangeLabel() {
        return fRangeLabel;
    }

    public double get(int pIndice) {
        return fData[pIndice];
    }

    public double getRank(int pIndice) {
        return fRank[pIndice];
    }

    public double getFdc(int pIndice) {
        return fFdc[pIndice];
    }

    public double getSum() {
        return fSum;
    }

    public double getMean() {
        return fMean;
    }

    public double getMeanDev2() {
        return fMeanDev2;
    }

    public double getStdDev() {
        return fStdDev;
    }

    public double[] getRank() {
        return fRank;
    }

    public double getRankMean() {
        return fRankMean;
    }

    public double getRankStdDev() {
        return fRankStdDev;
    }

    public void computeSum() {
        if (Double.isNaN(fSum)) {
            fSum = sum(fData);
        }
    }

    public void computeMean() {
        if (Double.isNaN(fMean)) {
            computeSum();
            fMean = mean(fSum);
        }
    }

    public void computeMeanDev2() {
        if (Double.isNaN(fMeanDev2)) {
            computeMean();
            // meanDev2 returns the sum of squared deviations, not their mean. stdDev later divides
            // it by n-1.
            fMeanDev2 = meanDev2(fData, fMean);
        }
    }

    public void computeStdDev() {
        if (Double.isNaN(fStdDev)) {
            computeMeanDev2();
            fStdDev = stdDev(fMeanDev2);
        }
    }

    public void computeRank() {
        if (Objects.isNull(fRank)) {
            fRank = rank(fData);
        }
    }

    /**
     * Each kept value is divided by mean*n, which equals the sum, so the shares add up to 1. The
     * array is then sorted ascending with NaN last, so getFdc(k) returns the k-th smallest share,
     * not the share at position k. For example, values 1 and 3 at positions 2 and 5 give shares
     * 0.25 and 0.75, stored at fFdc[0] and fFdc[1].
     */
    public void computeFdc() {
        if (Objects.isNull(fFdc)) {
            computeMean();
            fFdc = new double[fData.length];
            Arrays.fill(fFdc, Double.NaN);
            int n = fIndices.length;
            for (int i : fIndices) {
                fFdc[i] = fData[i] / (fMean * n);
            }
            Arrays.sort(fFdc);
        }
    }

    public void computeRankSum() {
        if (Double.isNaN(fRankSum)) {
            computeRank();
            fRankSum = sum(fRank);
        }
    }

    public void computeRankMean() {
        if (Double.isNaN(fRankMean)) {
            computeRankSum();
            fRankMean = mean(fRankSum);
        }
    }

    public void computeRankMeanDev2() {
        if (Double.isNaN(fRankMeanDev2)) {
            computeRankMean();
            fRankMeanDev2 = meanDev2(fRank, fRankMean);
        }
    }

    public void computeRankStdDev() {
        if (Double.isNaN(fRankStdDev)) {
            computeRankMeanDev2();
            fRankStdDev = stdDev(fRankMeanDev2);
        }
    }

    private double sum(double[] pData) {
        double sum = 0;
        for (var i : fIndices) {
            sum += pData[i];
        }
        return sum;
    }

    private double mean(double pSum) {
        return pSum / fIndices.length;
    }

    private double meanDev2(double[] pData, double pMean) {
        double meanDev2 = 0;
        for (var i : fIndices) {
            var sig = pData[i] - pMean;
            meanDev2 += sig * sig;
        }
        return meanDev2;
    }

    private double stdDev(double pMeanErr2) {
        // With one kept value this divides by zero. With none, the mean is already 0/0, which is
        // NaN.
        return Math.sqrt(pMeanErr2 / (fIndices.length - 1));
    }

    /**
     * Sorts a copy of the whole array and gives 1-based ranks, where tied values share the average
     * of their positions. For example, sorted [1, 2, 2, 5] gets ranks [1, 2.5, 2.5, 4]. The array
     * needs at least one element, because t[0] is read unconditionally.
     */
    private double[] rank(double[] pData) {
        double[] rank;
        double[] t = pData.clone();
        Arrays.sort(t);
        double[] r = null;
        int deb = 0;
        double cur = t[deb];
        r = new double[t.length];
        r[0] = 1;
        int i = 1;
        for (; i < t.length; i++) {
            if (t[i] != cur) {
                if (i > deb + 1) {
                    // The run from deb to i-1 covers 1-based positions deb+1 through i, so their
                    // average is (deb+1+i)/2.
                    var v = (double) (i + deb + 1) / (double) 2;
                    for (int j = deb; j < i; j++) {
                        r[j] = v;
                    }
                }
                r[i] = (double) (i + 1);
                cur = t[i];
                deb = i;
            }
        }
        // s'il reste un doublon
        if (i > deb + 1) {
            var v = (double) (i + deb + 1) / (double) 2;
            for (int j = deb; j < i; j++) {
                r[j] = v;
            }
        }

        rank = new double[t.length];
        for (var j : fIndices) {
            // binarySearch may land on any copy of a tied value, and all copies carry the same
            // rank. Positions not in fIndices stay 0.
            rank[j] = r[Arrays.binarySearch(t, pData[j])];
        }

        return rank;
    }

    public int[] getIndices() {
        return fIndices;
    }

    public int size() {
        return fData.length;
    }

    /**
     * Reuses this instance's index array and converts only those positions of the new data, with
     * no range check. Other positions stay 0, and every statistic starts uncomputed.
     */
    public WobjVar copyWith(double[] pData) {
        WobjVar var = new WobjVar(fRange, fVarName, fConverter);
        var.fIndices = fIndices;
        var.fData = new double[pData.length];
        Function<Double, Double> dataConverter = fConverter.getDataConverter();

        for (var i : fIndices) {
            var.fData[i] = dataConverter.apply(pData[i]);
        }
        return var;
    }
}
