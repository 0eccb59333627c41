package fr.quanonor.karstmod.run.routine;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Daily PET from daily mean temperatures is spread across hours with a Gaussian centred on the
 * mean hour of the daily maximum.
 */
public class PETOudinHourly extends PETOudin {

	private final double[] pdf;
	private final double[] tMean;

	private final double[] raDivByLe;
	private int nbDays;

	public PETOudinHourly(List<ZonedDateTime> pDateTimes, double[] pTemperatures, double pLatitude) {
		super(pDateTimes, pTemperatures, pLatitude);

		// Two extra slots cover partial first and last days. dateTimes must not be empty.
		int estimatedNbDays = dateTimes.size() / 24 + 2;
		List<ZonedDateTime> days = new ArrayList<>(estimatedNbDays);
		tMean = new double[estimatedNbDays];
		double[] hMax = new double[estimatedNbDays];

		// get mean hourly temperatures and times of maximal temperature
		ZonedDateTime currentDay = dateTimes.get(0);
		double dailytMax = temperatures[0];
		double dailyHMax = currentDay.getHour();
		double dailySum = temperatures[0];
		double dailyNum = 1;

		// times of daily maximum temperatures and mean temperatures

		nbDays = 0;
		for (int i = 1; i < dateTimes.size(); ++i) {
			// A new day starts whenever the day of year changes, so entries must be in time order.
			if (dateTimes.get(i).getDayOfYear() != currentDay.getDayOfYear()) { // different day
				days.add(currentDay);
				hMax[nbDays] = dailyHMax;
				tMean[nbDays] = dailySum / dailyNum;
				++nbDays;
				dailySum = 0;
				dailyNum = 0;
				currentDay = dateTimes.get(i);
				// This makes the first hour of the new day its maximum until a warmer hour is
				// found.
				dailytMax = -Double.MAX_VALUE;
			}
			double t = temperatures[i];
			if (t > dailytMax) {
				dailytMax = t;
				dailyHMax = dateTimes.get(i).getHour();
			}
			dailySum += t;
			++dailyNum;
		}

		// add last day
		days.add(currentDay);
		hMax[nbDays] = dailyHMax;
		tMean[nbDays] = dailySum / dailyNum;
		++nbDays;

		// compute mean and sigma (ecart-type) of hMax
		double mu = 0;
		for (int i = 0; i < nbDays; ++i)
			mu += hMax[i];
		mu /= nbDays;

		double sigma = 0;
		for (int i = 0; i < nbDays; ++i) {
			double dd = hMax[i] - mu;
			sigma += dd * dd;
		}

		// Sample standard deviation, halved. A single day divides 0 by 0, giving NaN. Equal
		// maximum hours on every day give a sigma of zero.
		sigma = Math.sqrt(sigma / (nbDays - 1)) / 2;

		// construct normalized gaussian pdf for 24 hours
		pdf = new double[24];
		double deuxSigma2 = 2 * sigma * sigma;
		double c = 1. / (sigma * Math.sqrt(2 * Math.PI));
		// Values are the density at each whole hour and are not rescaled to sum to 1. Without a
		// spread (sigma NaN or zero) the gaussian narrows to the mean hour, which is then a whole
		// hour and takes all of the daily PET.
		for (int i = 0; i < 24; ++i) {
			double imm = i - mu;
			pdf[i] = sigma > 0 ? c * Math.exp(-imm * imm / deuxSigma2) : imm == 0 ? 1 : 0;
		}

		// compute coefficients needed for calculating Ra / LE
		raDivByLe = new double[nbDays];

		double latrad = Math.toRadians(latitude); // convert to radians

		double Gsc = 0.0820; // solar constant
		double dh = 24 * 60 / Math.PI; // coefficient for computing Ra

		for (int i = 0; i < raDivByLe.length; ++i) {

			double yday = days.get(i).getDayOfYear(); // day in year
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
			double le = 2.501 - 0.002361 * tMean[i];

			raDivByLe[i] = Ra / le;
		}
	}

	@Override
	public double[] compute(double pK1, double pK2) {
		double[] pet = new double[dateTimes.size()];
		double[] daily = new double[nbDays];

		for (int i = 0; i < nbDays; ++i) {
			double tk2 = tMean[i] + pK2;
			daily[i] = tk2 > 0 ? raDivByLe[i] * (tk2 / pK1) : 0;
		}

		ZonedDateTime debut = dateTimes.get(0);
		int iDaily = 0;
		for (int i = 0; i < pet.length; ++i) {
			// index of the calendar day among the days present, counted as in the constructor
			if (dateTimes.get(i).getDayOfYear() != debut.getDayOfYear()) {
				++iDaily;
				debut = dateTimes.get(i);
			}
			pet[i] = daily[iDaily] * pdf[dateTimes.get(i).getHour()];
		}

		return pet;
	}
}
