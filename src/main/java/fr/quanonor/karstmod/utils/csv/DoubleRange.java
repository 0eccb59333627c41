/*
 * Closed interval of doubles where a null bound means no limit on that side. It offers membership
 * tests, length, text form and value equality.
 */
package fr.quanonor.karstmod.utils.csv;

import java.util.Objects;

public class DoubleRange {

	private final Double min;
	private final Double max;

	public DoubleRange(Double min, Double max) {
		this.min = min;
		this.max = max;
	}

	public Double min() {
		return min;
	}

	public Double max() {
		return max;
	}

	public boolean contains(Double x) {
		// For example, [null, 5.0] contains -100.0 and 5.0 but not 5.1.
		return ( min == null || min <= x ) && (max == null || x <= max );
	}

	/**
	 * Both bounds must be non-null here. One is added as for integer ranges, so [1.0, 3.0] gives
	 * 3.0.
	 */
	public Double length() {
		return max - min + 1;
	}

	public String toString() {
		// A fully open range prints as an empty string, and one open side prints as a blank, as in
		// "[, 5.0]".
		if ( min == null && max == null ) return "";
		else return "[" + ( min == null ? "" : min ) + ", " + ( max == null ? "" : max ) + "]";
	}

	@Override
	public boolean equals(Object pO) {
		if (this == pO) return true;
		if (pO == null || getClass() != pO.getClass()) return false;
		DoubleRange range = (DoubleRange)pO;
		return Objects.equals(min, range.min) && Objects.equals(max, range.max);
	}

	@Override
	public int hashCode() {
		return Objects.hash(min, max);
	}
}
