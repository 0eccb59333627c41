package fr.quanonor.karstmod.compute;

import fr.quanonor.karstmod.run.QNorm;

import java.util.Arrays;

/**
 * Classified discharges: the discharges sorted in ascending order, each with its empirical
 * non-exceedance probability p = (i + 1) / (n + 1) (Weibull), placed on the axis at
 * QNorm((1 + p) / 2) like {@link SortedDischargeFormatter}. NaN values are left out.
 */
public class SortedDischarge {

    private final double[] fDischarges;
    private final boolean fValuesMissing;

    public SortedDischarge(double[] pDischarges) {
        fDischarges = Arrays.stream(pDischarges).filter(d -> !Double.isNaN(d)).sorted().toArray();
        fValuesMissing = fDischarges.length < pDischarges.length;
    }

    /**
     * @return true if some discharges were NaN
     */
    public boolean isValuesMissing() {
        return fValuesMissing;
    }

    public int size() {
        return fDischarges.length;
    }

    /**
     * @return the i-th discharge in ascending order
     */
    public double discharge(int i) {
        return fDischarges[i];
    }

    /**
     * @return the axis position of the i-th discharge
     */
    public double value(int i) {
        double p = (i + 1d) / (fDischarges.length + 1d);
        return QNorm.compute((1 + p) / 2);
    }
}
