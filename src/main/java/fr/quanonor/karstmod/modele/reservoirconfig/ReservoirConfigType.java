package fr.quanonor.karstmod.modele.reservoirconfig;

/**
 * Kinds of reservoir configuration. The lower-cased constant name is the key segment of the
 * configuration in the properties files (for example "infinite_tc"), so toString() is kept.
 */
public enum ReservoirConfigType
{
	CLASSICAL("Classical"),
	INFINITE_TC("Infinite Tc"),
	NASH_FALL("Nash fall");

	private final String fLabel;

	private ReservoirConfigType(String pLabel)
	{
		fLabel= pLabel;
	}

	/** @return the label shown to the user. */
	public String getLabel()
	{
		return fLabel;
	}
}
