/*
 * Accumulates, over many discharge series, a weighted mean, a minimum and a maximum at each index
 * inside the calibration and validation periods. The constructor expands each period into a list
 * of indices. add folds one series in, weighting calibration indices by the calibration result and
 * validation indices by the validation result of its WobjValues. values divides the weighted sums
 * by the summed weights. Indices outside every period stay NaN. At least one add is needed since
 * the last reset before values or the min/max getters return arrays.
 */
package fr.quanonor.karstmod.compute;

import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.obj.WobjValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProbableDischarge {

    private final ArrayList<Integer> fIndicesCalibration;
    private final ArrayList<Integer> fIndicesValidation;
    private double[]                 fValues;
    private double[]                 fDischargeSum;
    private double[]                 fDischargeMax;
    private double[]                 fDischargeMin;
    private double                   fWobjSumCalibration;
    private double                   fWobjSumValidation;

    public ProbableDischarge(List<StageBounds> pCalibrationPeriodes, List<StageBounds> pValidationPeriodes) {
        fIndicesCalibration = new ArrayList<>();
        fIndicesValidation = new ArrayList<>();
        for (StageBounds p : pCalibrationPeriodes) {
            // Bounds are inclusive: a period from 3 to 5 adds 3, 4 and 5, and indices shared by
            // several periods are kept as duplicates.
            for (int i = p.getDebut(); i <= p.getFin(); i++) {
                fIndicesCalibration.add(i);
            }
        }
        for (StageBounds p : pValidationPeriodes) {
            for (int i = p.getDebut(); i <= p.getFin(); i++) {
                fIndicesValidation.add(i);
            }
        }
    }

    /**
     * Clearing fDischargeSum makes the next add reallocate the sum, min and max arrays, so they
     * are rebuilt even though min and max are not nulled here.
     */
    public void reset() {
        fValues = null;
        fDischargeSum = null;
        fWobjSumCalibration = 0d;
        fWobjSumValidation = 0d;
    }

    /**
     * Synchronized so that concurrent adds do not interleave their updates to the weight sums and
     * the arrays.
     */
    public synchronized void add(double[] pDischarges, WobjValues pWobjValues) {
        double d, wobjCalibration, wobjValidation;
        fWobjSumCalibration += (wobjCalibration = pWobjValues.getCalibration().getRes());
        fWobjSumValidation += (wobjValidation = pWobjValues.getValidation().getRes());
        // The first series fixes the array length; later series are indexed with the same period
        // indices, so they need at least that length.
        if (fDischargeSum == null) {
            fDischargeSum = new double[pDischarges.length];
            fDischargeMin = new double[pDischarges.length];
            fDischargeMax = new double[pDischarges.length];
            // NaN marks indices that belong to no period.
            Arrays.fill(fDischargeSum, Double.NaN);
            Arrays.fill(fDischargeMin, Double.NaN);
            Arrays.fill(fDischargeMax, Double.NaN);
            for (int i : fIndicesCalibration) {
                fDischargeSum[i] = wobjCalibration * pDischarges[i];
                fDischargeMin[i] = pDischarges[i];
                fDischargeMax[i] = pDischarges[i];
            }
            for (int i : fIndicesValidation) {
                fDischargeSum[i] = wobjValidation * pDischarges[i];
                fDischargeMin[i] = pDischarges[i];
                fDischargeMax[i] = pDischarges[i];
            }
        } else {
            for (int i : fIndicesCalibration) {
                d = pDischarges[i];
                fDischargeSum[i] += wobjCalibration * d;
                // Min and max are taken on the raw discharges, without the weight.
                if (d < fDischargeMin[i]) {
                    fDischargeMin[i] = d;
                }
                if (d > fDischargeMax[i]) {
                    fDischargeMax[i] = d;
                }
            }
            for (int i : fIndicesValidation) {
                d = pDischarges[i];
                fDischargeSum[i] += wobjValidation * d;
                if (d < fDischargeMin[i]) {
                    fDischargeMin[i] = d;
                }
                if (d > fDischargeMax[i]) {
                    fDischargeMax[i] = d;
                }
            }
        }
    }

    /**
     * Example: two series with weights 2 and 1 and discharges 10 and 4 at one index give (20 + 4)
     * / 3 = 8.
     */
    public double[] values() {
        // The result is computed once and reused until reset clears it.
        if (fValues == null) {
            fValues = new double[fDischargeSum.length];
            Arrays.fill(fValues, Double.NaN);
            for (int i : fIndicesCalibration) {
                fValues[i] = fDischargeSum[i] / fWobjSumCalibration;
            }
            for (int i : fIndicesValidation) {
                fValues[i] = fDischargeSum[i] / fWobjSumValidation;
            }
        }
        return fValues;
    }

    public double[] getMaxValues() {
        return fDischargeMax;
    }

    public double[] getMinValues() {
        return fDischargeMin;
    }
}
