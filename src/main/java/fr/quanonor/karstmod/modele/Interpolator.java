/*
 * Fills the missing stretches of one data column. The constructor takes the raw values and a list
 * of gap ranges, and summarises the gaps into an HTML detail text and the longest gap length.
 * interpolate() works on a copy of the raw values and treats each gap in list order. A gap is
 * filled with zeros, with a Lagrange polynomial through neighbouring points clamped at a minimum
 * value, or with the column's no-interpolation value, and error and info messages are collected
 * along the way. getValues() is null until interpolate() has run, and settings changed later take
 * effect only on the next call.
 */
package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.utils.csv.IntRange;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunctionLagrangeForm;

public class Interpolator {
    public static final String NOINTERP = "NOINTERP";
    public static final String INTERP = "INTERP";
    private final ColumnName fColumnName;
    private final double fMinValue;
    /**
     * Raw column values; interpolate() clones them, so they stay unchanged here.
     */
    private final double[] fOriginalValues;
    /**
     * Expected in ascending order without overlap, because interpolate() takes neighbours only
     * from the stretches between consecutive gaps.
     */
    private final List<IntRange> fGaps;
    private final IntegerProperty fInterpolableGapSizeProperty;
    private final BooleanProperty fActiveProperty;
    private final BooleanProperty fFillGapsWith0Property;
    private double[] fValues;
    private int fMaxGapLength;
    private int fOrder;
    private String fDetail;

    public Interpolator(final ColumnName pColumnName, final double[] pOriginalValues, List<IntRange> pGaps) {
        this(pColumnName, pOriginalValues, pGaps, 0.0d);
    }

    public Interpolator(final ColumnName pColumnName, final double[] pOriginalValues, List<IntRange> pGaps, final double pMinValue) {
        fColumnName = pColumnName;
        fOriginalValues = pOriginalValues;
        fMinValue = pMinValue;
        fGaps = pGaps;
        // Must run before the gap-size property is created, since that property starts at the
        // fMaxGapLength computed here.
        this.updateDetail();
        // Starting at the longest gap lets every gap be interpolated by default.
        fInterpolableGapSizeProperty = new SimpleIntegerProperty(fMaxGapLength);
        fActiveProperty = new SimpleBooleanProperty(true);
        fFillGapsWith0Property = new SimpleBooleanProperty(false);
        fOrder = 1;
    }

    /**
     * Scans every gap once to find the longest, as given by length(), and builds one HTML line per
     * gap for display.
     */
    private void updateDetail() {
        fMaxGapLength = 0;
        final StringBuilder sb = new StringBuilder();
        for (final IntRange range : fGaps) {
            final int len = range.length();
            if (len > fMaxGapLength) {
                fMaxGapLength = len;
            }
            if (len == 1) {
                sb.append(String.format("row index %d (1 missing value)<br></br>", range.min()));
            } else {
                sb.append(String.format("row indexes %d to %d (%d missing values)<br></br>", range.min(), range.max(), len));
            }
        }
        fDetail = sb.toString();
    }

    public int getMaxGapLength() {
        return fMaxGapLength;
    }

    /**
     * Fills each gap with a Lagrange polynomial of order fOrder built on the
     * neighbouring values, or with 0 / the column's no-interpolation value.
     */
    public MessageList interpolate() {
        // A fresh copy on each call means repeated runs with changed settings never build on
        // earlier results.
        fValues = fOriginalValues.clone();
        final MessageList msgs = new MessageList();
        int previousGapEnd = 0;
        final int nGaps = fGaps.size();
        // A polynomial of order n needs n+1 points, and halfBefore is the rounded-up half, e.g. 2
        // of 3 points for order 2.
        final int nbValues = fOrder+1;
        final int halfBefore = nbValues-(nbValues/2);
        final int maxLength = (this.getInterpolableGapSize() == null) ? Integer.MAX_VALUE : this.getInterpolableGapSize();
        // Zero filling overrides the gap size limit and the polynomial, but only while the
        // interpolator is active.
        if (isActive() && fFillGapsWith0Property.get()) {
            for (final IntRange range : fGaps) {
                for (int j = range.min(); j <= range.max(); ++j) {
                    fValues[j] = 0;
                }
            }
        } else {
            for (int i = 0; i < nGaps; ++i) {
                final IntRange range = fGaps.get(i);
                if (isActive()) {
                    if (range.length() <= maxLength) {
                        // Right-hand neighbours may only come from before the next gap or the
                        // array end, and left-hand ones from previousGapEnd onward.
                        final int gapLimit = (i+1 < nGaps) ? fGaps.get(i+1).min()-1 : fValues.length-1;
                        // Counts the indices available on both sides together before any NaN
                        // inspection, and reports an error when they are fewer than nbValues.
                        if (range.min()-previousGapEnd+gapLimit-range.max() >= nbValues) {
                            int nbe = Math.min(nbValues, range.min()-previousGapEnd);
                            int nae = Math.min(nbValues, gapLimit-range.max());
                            int k;
                            // Walks outward from the gap and cuts each side at its first NaN, so
                            // only contiguous values touching the gap are used.
                            for (k=1 ; k <= nbe ; k++) {
                                if (Double.isNaN(fValues[range.min()-k])) {
                                    nbe = k-1;
                                    break;
                                }
                            }
                            for (k=1 ; k <= nae ; k++) {
                                if (Double.isNaN(fValues[range.max()+k])) {
                                    nae = k-1;
                                    break;
                                }
                            }
                            if (nae+nbe<nbValues) {
                                msgs.add(MessageType.ERROR, String.format("%s : not enough values for interpolation (indices %d to %d)", this, range.min(), range.max()));
                            } else {
                                // Prefers halfBefore points before the gap but takes more when the
                                // after side is short, never more than the usable points before. With 3
                                // points and only 1 usable after, nb is 2 and na is 1.
                                int nb = Math.min(Math.max(halfBefore, nbValues-nae), nbe);
                                // nb+na always equals nbValues here because nbe+nae reached it.
                                // Example: order 1, gap 5..7, previousGapEnd 3, gapLimit 8 gives
                                // nbe 2 and nae 1, then nb 1 and na 1, so the line through indices
                                // 4 and 8 fills 5 to 7.
                                int na = Math.min(nbValues-nb, nae);
                                final double[] x = new double[nbValues];
                                final double[] y = new double[nbValues];
                                k = 0;
                                for (int j = range.min()-nb; j < range.min(); ++j) {
                                    x[k] = j;
                                    y[k] = fValues[j];
                                    k++;
                                }
                                for (int j = range.max()+1; j <= range.max()+na; ++j) {
                                    x[k] = j;
                                    y[k] = fValues[j];
                                    k++;
                                }
                                final PolynomialFunctionLagrangeForm pfl = new PolynomialFunctionLagrangeForm(x, y);
                                for (int j = range.min(); j <= range.max(); ++j) {
                                    // Clamped so filled values never fall below the minimum given
                                    // at construction, 0 by default.
                                    fValues[j] = Math.max(fMinValue, pfl.value(j));
                                }
                            }
                        } else {
                            msgs.add(MessageType.ERROR, String.format("%s : not enough values for interpolation (indices %d to %d)", this, range.min(), range.max()));
                        }
                    } else {
                        // Gaps longer than the allowed size are marked with the column's
                        // no-interpolation value instead of being estimated.
                        msgs.add(MessageType.INFO, String.format("%s : gap too long (indices %d to %d) : values will be ignored", this, range.min(), range.max()));
                        for (int j = range.min(); j <= range.max(); ++j) {
                            fValues[j] = fColumnName.getNoInterpValue();
                        }
                    }
                } else {
                    // An inactive interpolator marks every gap this way, whatever its length.
                    for (int j = range.min(); j <= range.max(); ++j) {
                        fValues[j] = fColumnName.getNoInterpValue();
                    }
                }
                // Set after every gap, whichever branch ran, so the next gap's left neighbours
                // start just after this one.
                previousGapEnd = range.max()+1;
            }
        }
        return msgs;
    }
    
    public String getHtmlLabel()
    {
        // The label key gets the suffix ".htmlLongName" and is resolved through Messages.
        return Messages.getHtmlString(fColumnName.getLabel()+".htmlLongName");        
    }

    @Override
	public String toString() {
		// Strips tags from the localised label; interpolate() puts this text into its messages
		// through %s.
		return getHtmlLabel().replaceAll("<[^>]*>","").replaceAll("</[^>]*>", "");
	}
    
    /**
     * Only changes the limit; values are recomputed at the next interpolate() call.
     */
    public void setMaxInterpolableGapSize(final Integer pSize) {
        fInterpolableGapSizeProperty.setValue(pSize);
    }
    
    public Integer getInterpolableGapSize() {
        return fInterpolableGapSizeProperty.get();
    }
    
    /**
     * HTML text built once in the constructor, one line per gap.
     */
    public String detail() {
    	return fDetail;
    }
    
    public boolean isActive() {
        return fActiveProperty.get();
    }
    
    public void setActive(final boolean pActive) {
        fActiveProperty.set(pActive);
    }
    
    public BooleanProperty activeProperty() {
        return fActiveProperty;
    }
    
    public BooleanProperty fillGapsWith0Property() {
        return fFillGapsWith0Property;
    }
    
    public int getOrder() {
        return fOrder;
    }
    
    /**
     * The new order is used only by the next interpolate() call.
     */
    public void setOrder(final int pOrder) {
        fOrder = pOrder;
    }

    /**
     * Returns the internal array itself, which stays null until the first interpolate().
     */
    public double[] getValues() {
        return fValues;
    }

    public ColumnName getColumnName() {
        return fColumnName;
    }
}
