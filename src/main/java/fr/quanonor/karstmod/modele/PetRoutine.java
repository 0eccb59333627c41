package fr.quanonor.karstmod.modele;

import javafx.beans.value.ObservableValue;

/**
 * A special element to connect the routine for the Pet calculation.
 * 
 */
public class PetRoutine extends AbstractElement implements IFlowGroupElement {
	/** Attribute for LATITUDE. */
	public static final String ATTR_LATITUDE = "latitude";

	/** Attribute for K1. */
	public static final String ATTR_K1 = "k1";

	/** Attribute for K2. */
	public static final String ATTR_K2 = "k2";

	/**
	 * Instantiates a new pet routine.
	 */
	public PetRoutine() {
		super("PET routine", "PET routine", "PET routine");
		setAlwaysVisible(true);
		initParametres();
		// The tooltip is set once here and then rebuilt whenever the HTML label changes, so the
		// two stay in step.
		tooltipTextproperty().set("<html>" + getHtmlLabel() + "</html>");
		htmlLabelProperty().addListener((final ObservableValue<? extends String> pObservable, final String pOldValue,
				final String pNewValue) -> {
			tooltipTextproperty().set("<html>" + getHtmlLabel() + "</html>");
		});
	}

	/**
	 * Inits the parametres.
	 */
	private void initParametres() {
		fLatitude = new Parameter(ATTR_LATITUDE, "latitude", "Latitude", true, false, TypeInit.DEFAULT, Dimension.ANGLE,
				Double.NaN, Double.NaN);
		// Latitude is limited to [-90, 90] with both ends allowed. Going outside it is an error,
		// not a warning.
		fLatitude.addValidator(new RangeValidator(Double.valueOf(-90.), true, Double.valueOf(90.), true));
		fLatitude.setConstant(true);
		addParameter(fLatitude);

		fK1 = new Parameter(ATTR_K1, "k1", "k<sub>1</sub>", true, false, TypeInit.DEFAULT, Dimension.TEMPERATURE, 100.,
				100.);
		fK1.addValidator(new RangeValidator(Double.valueOf(0.), true, Double.valueOf(Double.MAX_VALUE), true));
		// This adds a warning only, on top of the range error. A range of 95 to 115 is accepted
		// but flagged because its max exceeds 110.
		fK1.addValidator(new DefaultParameterValidator() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * fr.quanonor.karstmod.modele.DefaultParameterValidator#validate(fr.quanonor.
			 * karstmod.modele.Parameter)
			 */
			@Override
			public MessageList validate(final Parameter pParameter) {
				final MessageList list = new MessageList();
				if (pParameter.getMin() < 90. || pParameter.getMax() > 110.) {
					list.addWarning("Recommended values are between 90 and 110°C", pParameter.getLabel());
				}
				return list;
			}
		});
		addParameter(fK1);

		fK2 = new Parameter(ATTR_K2, "k2", "k<sub>2</sub>", true, false, TypeInit.DEFAULT, Dimension.TEMPERATURE, 5.,
				5.);
		// Both ends are exclusive, so k2 must be strictly positive, unlike k1 above, which may be
		// 0.
		fK2.addValidator(new RangeValidator(Double.valueOf(0.), false, Double.valueOf(Double.MAX_VALUE), false));
		fK2.addValidator(new DefaultParameterValidator() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * fr.quanonor.karstmod.modele.DefaultParameterValidator#validate(fr.quanonor.
			 * karstmod.modele.Parameter)
			 */
			@Override
			public MessageList validate(final Parameter pParameter) {
				final MessageList list = new MessageList();
				// Only the upper side is checked here; values at or below 0 are already rejected
				// as errors by the range validator above.
				if (pParameter.getMax() > 10.) {
					list.addWarning("Recommended values are between 0 and 10°C", pParameter.getLabel());
				}
				return list;
			}

		});
		addParameter(fK2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Gets the HTML representation.
	 * 
	 * @return the HTML label
	 */
	public String toStringHtml() {
		return getHtmlLabel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quanonor.karstmod.modele.AbstractElement#detail()
	 */
	@Override
	public String detail() {
		return super.detail() + "  - ET routine :   - latitude : " + fLatitude + "  - k1 : " + fK1 + "  - k2 : " + fK2
				+ "\n";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quanonor.karstmod.modele.IFlowGroupElement#getHtmlFormulaLabel()
	 */
	@Override
	public String getHtmlFormulaLabel() {
		return getHtmlLabel();
	}

	/**
	 * Gets the k1.
	 * 
	 * @return the k1
	 */
	public Parameter getK1() {
		return fK1;
	}

	/**
	 * Gets the k2.
	 * 
	 * @return the k2
	 */
	public Parameter getK2() {
		return fK2;
	}

	/**
	 * Gets the latitude.
	 * 
	 * @return the latitude
	 */
	public Parameter getLatitude() {
		return fLatitude;
	}

	/** The k1. */
	private Parameter fK1;

	/** The k2. */
	private Parameter fK2;

	/** The latitude. */
	private Parameter fLatitude;
}
