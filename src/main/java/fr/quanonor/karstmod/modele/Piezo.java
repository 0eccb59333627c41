package fr.quanonor.karstmod.modele;

import javafx.beans.value.ObservableValue;

/**
 * Represents a piezometer on a reservoir. Always visible.
 */
public class Piezo extends AbstractElement {
	/** The Constant ATTR_W. */
	public static final String ATTR_W = "w";

	/** The Constant ATTR_Z0. */
	public static final String ATTR_Z0 = "Z0";

	/**
	 * Instantiates a new piezometer.
	 *
	 * @param pNomReservoir
	 *            the p nom reservoir
	 */
	public Piezo(final String pNomReservoir) {
		// The name and HTML label are built from the reservoir name: reservoir "A" gives "ZA" and
		// Z<sub>A</sub>.
		super("Z" + pNomReservoir, "Z<sub>" + pNomReservoir + "</sub>", "piezo");
		setAlwaysVisible(true);
		initParametres(pNomReservoir);
		tooltipTextproperty().set("<html>Piezometer " + getHtmlLabel() + "</html>");
		htmlLabelProperty().addListener((final ObservableValue<? extends String> pObservable, final String pOldValue,
				final String pNewValue) -> {
			tooltipTextproperty().set("<html>Piezometer " + getHtmlLabel() + "</html>");
		});
	}

	/**
	 * Inits the parametres.
	 *
	 * @param pNomReservoir
	 *            the p nom reservoir
	 */
	private void initParametres(final String pNomReservoir) {
		// The reservoir name is appended to the labels, so piezometers of different reservoirs
		// show distinct names while sharing the key ATTR_W.
		fW = new Parameter(ATTR_W, "ω" + pNomReservoir, "ω<sub>" + pNomReservoir + "</sub>", true, false,
				TypeInit.DEFAULT, Dimension.NONE, 0.001, 0.01);
		addParameter(fW);
		// w must be strictly above 0, and the null max leaves it without an upper bound.
		fW.addValidator(new RangeValidator(Double.valueOf(0.), false, null, false));
		fZ0 = new Parameter(ATTR_Z0, "Z0" + pNomReservoir, "Z<sub>0" + pNomReservoir + "</sub>", true, false,
				TypeInit.DEFAULT, Dimension.PIEZO, 0., 0.);
		// Z0 has no validator, so any value passes, negative ones included.
		addParameter(fZ0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Piezometer " + getName();
	}

	/**
	 * Gets the HTML representation.
	 * 
	 * @return the HTML label
	 */
	public String toStringHtml() {
		return "Piezometer " + getHtmlLabel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quanonor.karstmod.modele.AbstractElement#detail()
	 */
	@Override
	public String detail() {
		return super.detail() + "  - Piezo :   - w : " + fW + "  - Z0 : " + fZ0 + "\n";
	}

	/** The w parameter. */
	private Parameter fW;

	/** The elevation. */
	private Parameter fZ0;
}
