/*
 * Holds the date-times, temperatures and latitude shared by the daily and hourly potential
 * evapotranspiration estimates. compute(pK1, pK2) returns one value per date-time.
 */
package fr.quanonor.karstmod.run.routine;

import java.time.ZonedDateTime;
import java.util.List;

public abstract class PETOudin {

	protected final List<ZonedDateTime> dateTimes;
	protected final double[] temperatures;
	protected final double latitude;

	public PETOudin(List<ZonedDateTime> pDateTimes, double[] pTemperatures, double pLatitude) {
		dateTimes = pDateTimes;
		temperatures = pTemperatures;
		latitude = pLatitude;
	}

	abstract public double[] compute(double pK1, double pK2);
}
