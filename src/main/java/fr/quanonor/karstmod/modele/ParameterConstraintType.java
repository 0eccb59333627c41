package fr.quanonor.karstmod.modele;

/**
 * Définit les types de contrainte possibles, et la formulation de chacun des
 * types
 */
public enum ParameterConstraintType {

	/** The equal. */
	EQUAL("= @@"),

	/** The lesser. */
	LESSER("&le; @@"),

	/** The greater. */
	GREATER("&ge; @@");

	/**
	 * Instantiates a new parameter constraint type.
	 *
	 * @param pLabelMask
	 *            the label mask
	 */
	ParameterConstraintType(final String pLabelMask) {
		fLabelMask = pLabelMask;
	}

	/**
	 * Provides the label for this type of contraint for the specified name
	 *
	 * @param pName
	 *            the p name
	 * @return the string value
	 */
	public String getLabel(final String pName) {
		// The masks carry HTML entities, so the label is HTML text. pName is used as a regex
		// replacement string, so a '$' or '\' in it is interpreted rather than copied.
		return fLabelMask.replaceAll("@@", pName);
	}

	/** The label mask. */
	private final String fLabelMask;
}
