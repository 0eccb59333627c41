package fr.quanonor.karstmod.modele.reservoirconfig;

import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.TypeInit;

/**
 * Classical configuration, optionally with a minimum level (E) or a bottomless option (M and C).
 */
public class ClassicalReservoirConfig extends ReservoirConfig
{
	private static final String ATTR_HMIN = "hmin";
	private static final String ATTR_BOTTOMLESS = "bottomless";

	private final Parameter fHmin;
	private final Parameter fBottomless;

	public ClassicalReservoirConfig(Reservoir pReservoir, boolean pWithHmin, boolean pWithBottomless)
	{
		super(pReservoir, ReservoirConfigType.CLASSICAL);
		if (pWithHmin)
		{
			fHmin = new Parameter(ATTR_HMIN, pReservoir.getName() + "min", pReservoir.getName() + "<sub>min</sub>", false, true, TypeInit.DEFAULT, Dimension.HEIGHT, 0., 0.);
			addParameter(fHmin);
		}
		else
			fHmin = null;
		if (pWithBottomless)
		{
			fBottomless = new Parameter(ATTR_BOTTOMLESS, "Bottomless " + pReservoir.getName(), "Bottomless", false);
			addParameter(fBottomless);
		}
		else
			fBottomless = null;
	}

	/** @return the minimum level, null unless built with it. */
	public Parameter getHmin()
	{
		return fHmin;
	}

	/** @return the bottomless option, null unless built with it. */
	public Parameter getBottomless()
	{
		return fBottomless;
	}
}
