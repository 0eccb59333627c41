/*
 * Keeps snow subcatchment bands as rows of proportion and temperature shift, plus an active flag.
 * Registered invalidation listeners are told each time rows are set or loaded and each time the
 * flag changes. While inactive or without rows, the table reports size 0. Rows are saved to and
 * read from Properties under keys numbered from 1.
 */
package fr.quanonor.karstmod.run.routine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class SubcatchmentTable implements Observable {

	private final List<InvalidationListener> fListeners = new ArrayList<>();

	public final static String TEMP_SHIFT  = "tempShift";
	public final static String PROPORTION  = "proportion";
	public final static String ACTIVE      = "active";

	public static class Row {
		private final double proportion;
		private final double tempShift;

		public Row(double pProportion, double pTempShift) {
			proportion = pProportion;
			tempShift = pTempShift;
		}

		public double proportion() {
			return proportion;
		}

		public double tempShift() {
			return tempShift;
		}
	}

	private final BooleanProperty fActiveProperty = new SimpleBooleanProperty(true);

	private Row[] fRows;

	public SubcatchmentTable() {
		fActiveProperty.addListener((ob, o, n) -> fireChanged());
	}

	/**
	 * Null or no rows clears the table. Otherwise the proportions must sum to 1 within 1E-5, or an
	 * UnsupportedOperationException leaves the rows unchanged and notifies nobody. The array is
	 * copied, so later changes to the caller's array do not reach the table.
	 */
	public void setRows(Row ... pRows) {
		if (pRows == null || pRows.length == 0) {
			fRows = null;
		} else {
			double propSum = Arrays.stream(pRows).mapToDouble(v -> v.proportion()).sum();
			if (Math.abs(propSum - 1) > 1E-5) throw new UnsupportedOperationException("Sum of proportion is " + propSum + ". It must be equal to 1");
			fRows = pRows.clone();
		}
		fireChanged();
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public int size() {
		return activeProperty().get() ? fRows == null ? 0 : fRows.length : 0;
	}

	/**
	 * Reads the rows directly and ignores the active flag, so callers must keep i below size().
	 */
	public double getProportion(int i) {
		return fRows[i].proportion();
	}

	public double getTempShift(int i) {
		return fRows[i].tempShift();
	}

	private String getPrefixe(String pPrefixe, int pIndice) {
		return pPrefixe + "Snow_routine.subcatchment." + pIndice + ".";
	}

	private String getPrefixe(String pPrefixe) {
		return pPrefixe + "Snow_routine.subcatchment.";
	}

	public void save(Properties pProperties, String pPrefixe) {
		pProperties.put(getPrefixe(pPrefixe) + ACTIVE, String.valueOf(activeProperty().get()));
		if (fRows != null && fRows.length > 0) {
			for (int i = 0; i < fRows.length; ++i) {
				String prefixe = getPrefixe(pPrefixe, i + 1);
				pProperties.put(prefixe + PROPORTION, String.valueOf(fRows[i].proportion()));
				pProperties.put(prefixe + TEMP_SHIFT, String.valueOf(fRows[i].tempShift()));
			}
		}
	}

	public void load(Properties pProperties, String pPrefixe) {
		// The flag defaults to true when its key is missing. Setting it notifies listeners only if
		// the value changes; the rows step then notifies them again.
		fActiveProperty.set(Boolean.parseBoolean(pProperties.getProperty(getPrefixe(pPrefixe) + ACTIVE, "true")));

		// Counts consecutive indices from 1 until a proportion key is missing. With indices 1 and
		// 2 present, the loop stops at 3 and n becomes 2; any gap ends the count.
		int n = 0;
		do {
			++n;
		} while (pProperties.containsKey(getPrefixe(pPrefixe, n) + PROPORTION));
		--n;

		if (n == 0) {
			fRows = null;
			fireChanged();
		} else {
			Row[] rows = new Row[n];
			for (int i = 1; i <= n; ++i) {
				String prefixe = getPrefixe(pPrefixe, i);
				// Each counted index also needs a numeric tempShift key, or parseDouble throws.
				rows[i - 1] = new Row(Double.parseDouble(pProperties.getProperty(prefixe + PROPORTION)), Double.parseDouble(pProperties.getProperty(prefixe + TEMP_SHIFT)));
			}
			setRows(rows);
		}
	}

	@Override
	public void addListener(InvalidationListener pListener) {
		fListeners.add(pListener);
	}

	@Override
	public void removeListener(InvalidationListener pListener) {
		fListeners.remove(pListener);
	}

	protected void fireChanged() {
		for (InvalidationListener listener : fListeners)
			listener.invalidated(this);
	}

	public BooleanProperty activeProperty() {
		return fActiveProperty;
	}
}
