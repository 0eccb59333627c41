/*
 * Immutable closed interval of ints with both ends included. DataColumn uses it for runs of
 * consecutive rows and grows a run one row at a time with extend.
 */
package fr.quanonor.karstmod.utils.csv;

import java.util.Objects;

public class IntRange {

    private final int min;
    private final int max;

    public IntRange(int pMin, int pMax) {
        this.min = pMin;
        this.max = pMax;
    }

    public int min() {
        return min;
    }

    public int max() {
        return max;
    }

    /**
     * Ends are inclusive, so [1, 3] and [3, 5] intersect, while [1, 2] and [3, 5] do not.
     */
    public boolean intersects(IntRange that) {
        if (this.max < that.min) return false;
        return that.max >= this.min;
    }

    /**
     * A double argument allows fractional tests, for example 2.5 lies in [2, 3].
     */
    public boolean contains(double x) {
        return (min <= x) && (x <= max);
    }

    /**
     * Counts both ends, so [2, 4] has length 3.
     */
    public int length() {
        return max - min + 1;
    }

    public String toString() {
        return '[' + String.valueOf(min) + ", " + max + ']';
    }

    /**
     * Returns a new range one larger at the top. For example, [2, 3] becomes [2, 4], and the
     * original is left unchanged.
     */
    public IntRange extend() {
        return new IntRange(min, max + 1);
    }

    @Override
    public boolean equals(Object pO) {
        if (this == pO) return true;
        if (pO == null || getClass() != pO.getClass()) return false;
        IntRange intRange = (IntRange) pO;
        return min == intRange.min && max == intRange.max;
    }

    @Override
    public int hashCode() {
        return Objects.hash(min, max);
    }
}
