package fr.quanonor.karstmod.modele;

/**
 * Permet de valider une plage de valeur sur un paramètre.
 */
public class RangeValidator extends DefaultParameterValidator {
	/**
	 * Crée un validateur basique verifiant si la valeur est comprise entre pMin et
	 * pMax, inclus ou non selon pIncludeMin et pIncludeMax.
	 *
	 * @param pMin
	 *            the p min
	 * @param pIncludeMin
	 *            the p include min
	 * @param pMax
	 *            the p max
	 * @param pIncludeMax
	 *            the p include max
	 */
	public RangeValidator(final Double pMin, final boolean pIncludeMin, final Double pMax, final boolean pIncludeMax) {
		// Both custom messages stay null, so the default texts in validate are used.
		fMin = pMin;
		fMax = pMax;
		fIncludeMin = pIncludeMin;
		fIncludeMax = pIncludeMax;
	}

	/**
	 * Crée un validateur basique verifiant si la valeur est comprise entre pMin et
	 * pMax, inclus ou non selon pIncludeMin et pIncludeMax, les messages d'erreurs
	 * sont alors personnalisables.
	 * 
	 * @param pMin
	 *            the p min
	 * @param pIncludeMin
	 *            the p include min
	 * @param pMax
	 *            the p max
	 * @param pIncludeMax
	 *            the p include max
	 * @param pMinMessage
	 *            the min error message
	 * @param pMaxMessage
	 *            the max error message
	 */
	public RangeValidator(final Double pMin, final boolean pIncludeMin, final Double pMax, final boolean pIncludeMax,
			final String pMinMessage, final String pMaxMessage) {
		fMin = pMin;
		fMax = pMax;
		fIncludeMin = pIncludeMin;
		fIncludeMax = pIncludeMax;
		fMinMessage = pMinMessage;
		fMaxMessage = pMaxMessage;
	}

	/**
	 * Instantiates a validator checking if the parameter is between pMin and pMax,
	 * with chained parameters.
	 * 
	 * @param pMin
	 *            the p min
	 * @param pIncludeMin
	 *            the p include min
	 * @param pMax
	 *            the p max
	 * @param pIncludeMax
	 *            the p include max
	 * @param pChainedParameters
	 *            the p chained parameters
	 */
	public RangeValidator(final Double pMin, final boolean pIncludeMin, final Double pMax, final boolean pIncludeMax,
			final Parameter... pChainedParameters) {
		// Chained parameters go to the superclass, and the custom messages stay null.
		super(pChainedParameters);
		fMin = pMin;
		fMax = pMax;
		fIncludeMin = pIncludeMin;
		fIncludeMax = pIncludeMax;
	}

	/**
	 * Check if the values of the parameter are in the specified range: min and
	 * max in calibration mode, the value otherwise.
	 *
	 * @param pParameter
	 *            the p parameter
	 * @return the list
	 */
	@Override
	public MessageList validate(final Parameter pParameter) {
		final MessageList list = new MessageList();
		// In calibration mode, both ends of the parameter's range must satisfy each bound;
		// otherwise only the current value is checked. A null bound disables that side.
		if (pParameter.getMode() == ModeKarstMod.CALIBRATION) {
			// Si on est en calibration, on vérifie les bornes inférieures et supérieures
			if (fMin != null
					&& (fIncludeMin && (pParameter.getMin() < fMin || pParameter.getMax() < fMin)
							|| !fIncludeMin && (pParameter.getMin() <= fMin || pParameter.getMax() <= fMin))) {
				list.addError(fMinMessage == null
						? "Value must be greater than " + (fIncludeMin ? "or equal to " : "")
								+ fMin
						: fMinMessage, pParameter.getLabel());
			}
			// Example with fMax = 10: a range of 2 to 10 passes when fIncludeMax is true and gives
			// an error when it is false.
			if (fMax != null
					&& (fIncludeMax && (pParameter.getMin() > fMax || pParameter.getMax() > fMax)
							|| !fIncludeMax && (pParameter.getMin() >= fMax || pParameter.getMax() >= fMax))) {
				list.addError(fMaxMessage == null
						? "Values must be lesser than " + (fIncludeMax ? "or equal to " : "")
								+ fMax
						: fMaxMessage, pParameter.getLabel());
			}
		} else {
			// Any comparison with NaN is false, so a NaN value passes both checks.
			if (fMin != null
					&& (fIncludeMin && pParameter.getValue() < fMin || !fIncludeMin && pParameter.getValue() <= fMin)) {
				// Cas classique en utilisation normale
				list.addError(fMinMessage == null
						? "Value must be greater than " + (fIncludeMin ? "or equal to " : "")
								+ fMin
						: fMinMessage, pParameter.getLabel());
			}
			if (fMax != null
					&& (fIncludeMax && pParameter.getValue() > fMax || !fIncludeMax && pParameter.getValue() >= fMax)) {
				list.addError(fMaxMessage == null
						? "Values must be lesser than " + (fIncludeMax ? "or equal to " : "")
								+ fMax
						: fMaxMessage, pParameter.getLabel());
			}
		}
		// Each side adds at most one error, so the list holds zero, one or two entries.
		return list;
	}

	/** The max. */
	private final Double fMax;

	/** The min. */
	private final Double fMin;

	/** The include min. */
	private final boolean fIncludeMin;

	/** The include max. */
	private final boolean fIncludeMax;

	/** The f min message. */
	private String fMinMessage;

	/** The f max message. */
	private String fMaxMessage;
}
