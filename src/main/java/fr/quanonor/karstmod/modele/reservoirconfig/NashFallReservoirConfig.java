package fr.quanonor.karstmod.modele.reservoirconfig;

import fr.quanonor.karstmod.modele.Reservoir;

/** Nash-fall configuration; its flow and law are attached by the model. */
public class NashFallReservoirConfig extends ReservoirConfig
{
	public NashFallReservoirConfig(Reservoir pReservoir)
	{
		super(pReservoir, ReservoirConfigType.NASH_FALL);
	}
}
