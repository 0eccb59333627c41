package fr.quanonor.karstmod.run.routine;

import java.time.ZonedDateTime;
import java.util.List;

public class PETOudinDaily extends PETOudin {

	/**
	 * Ra over latent heat for each date, precomputed because it does not depend on K1 or K2.
	 */
	private final double[] raDivByLe;

	public PETOudinDaily(List<ZonedDateTime> pDates, double[] pTemperatures, double pLatitude) {
		super(pDates, pTemperatures, pLatitude);

		raDivByLe = new double[dateTimes.size()];

		double latrad = Math.toRadians(latitude); // convert to radians

		double Gsc = 0.0820; // solar constant
		double dh = 24 * 60 / Math.PI; // coefficient for computing Ra

		for (int i = 0; i < raDivByLe.length; ++i) {

			double yday = dateTimes.get(i).getDayOfYear(); // day in year
			// A 365-day year is used, leap years included.
			double ydayRad = 2.0 * Math.PI * yday / 365.0; // day angle in radians

			// inverse relative distance Earth to Sun
			double dr = 1.0 + 0.033 * Math.cos(ydayRad);
			// solar declination
			double d = 0.409 * Math.sin(ydayRad - 1.39);
			// sunset hour angle
			double ws = Math.acos(-Math.tan(latrad) * Math.tan(d));

			// extraterrestrial radiation
			double Ra = dh * Gsc * dr * (ws * Math.sin(latrad) * Math.sin(d) + Math.cos(latrad) * Math.cos(d) * Math.sin(ws));

			// latent heat flux
			double le = 2.501 - 0.002361 * temperatures[i];

			raDivByLe[i] = Ra / le;
		}

	}

	@Override
	public double[] compute(double pK1, double pK2) {
		double[] pet = new double[dateTimes.size()];
		for (int i = 0; i < pet.length; ++i) {
			double tk2 = temperatures[i] + pK2;
			// PET is zero unless temperature plus K2 is positive: with T 10, K2 5 and K1 100, it
			// is raDivByLe times 0.15.
			pet[i] = tk2 > 0 ? raDivByLe[i] * (tk2 / pK1) : 0;
		}

		return pet;
	}
}
