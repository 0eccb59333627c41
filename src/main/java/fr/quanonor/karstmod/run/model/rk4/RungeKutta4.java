/*
 * Advances a scalar differential equation by one fixed step with the classic fourth-order
 * Runge–Kutta scheme, using the derivative from the IFunction given at construction. The static
 * tests run 1200 unit steps of a reservoir that starts at 50 and gets 40 at step 9, and they print
 * a scaled outflow for each step.
 */
package fr.quanonor.karstmod.run.model.rk4;

import java.util.Locale;

public class RungeKutta4 {

	private final IFunction fFunction;

	public RungeKutta4(IFunction pFunction) {
		fFunction = pFunction;
	}

	public static void test1(String[] args) {
		Locale.setDefault(Locale.ENGLISH);

		double dt = 1;

		int n = (int) (1200 / dt);

		double RA = 3000000;
		double B = 86400000;

		double[] P = new double[n];
		P[9] = 40;

		double[] H = new double[n];
		double[] Q = new double[n];

		double t0 = 0;

		RungeKutta4 rk4 = new RungeKutta4(new IFunction() {
			final double kES = 0.001;
			final double kEC = 0;
			final double uref = 1;
			final double alpha = 2;
			final double Threshold = 0.;

			@Override
			public double uprime(double t0, double t, double u) {
				// A level at or below zero gets a slope of 0, and this drops the P term as well.
				if (u <= 0)
					return 0;
				return -kES * Math.pow((u - Threshold) / uref, alpha) - kEC * u + P[(int) t0];
			}
		});

		H[0] = 50;
		double u0 = H[0];

		System.out.printf("%d\t%2.4f\n", 0, Q[0]);
		for (int i = 0; i < n - 1; ++i) {
			double t1 = t0 + dt;
			double u1 = rk4.next(t0, u0, dt);
			t0 = t1;
			u0 = u1;
			H[i + 1] = u1;
			// The outflow is the level change minus step i's input, so it is negative while the
			// level falls; it is printed multiplied by RA / B.
			Q[i + 1] = H[i + 1] - H[i] - P[i];
			System.out.printf("%d\t%.6g\n", i + 1, Q[i + 1] * RA / B);
		}
	}

	public static void test2(String[] args) {
		Locale.setDefault(Locale.ENGLISH);

		double dt = 1;

		int n = (int) (1200 / dt);

		double RA = 3000000;
		double B = 86400000;

		double[] P = new double[n];
		P[9] = 40;

		double[] H = new double[n];
		double[] Q = new double[n];

		double t0 = 0;

		RungeKutta4 rk4 = new RungeKutta4(new IFunction() {
			final double kES = 0.001;
			final double kEC = 0;
			final double uref = 1;
			final double alpha = 2;
			final double Threshold = 0.;

			@Override
			public double uprime(double t0, double t, double u) {
				if (u <= 0)
					return 0;
				return -kES * Math.pow((u - Threshold) / uref, alpha) - kEC * u + P[(int) t0];
			}
		});

		H[0] = 50;
		double u0 = H[0];

		System.out.printf("%d\t%2.4f\n", 0, Q[0]);
		for (int i = 0; i < n - 1; ++i) {
			double t1 = t0 + dt;
			double u1 = rk4.next(t0, u0, dt);
			t0 = t1;
			u0 = u1;
			H[i + 1] = u1;
			Q[i + 1] = H[i + 1] - H[i] - P[i];
			System.out.printf("%d\t%.6g\n", i + 1, Q[i + 1] * RA / B);
		}
	}

	/**
	 * Takes the slope at the start, twice at the midpoint and once at the end, then weights them
	 * 1, 2, 2, 1. Every evaluation gets the step start t0 as its first argument, so data indexed
	 * by it stays fixed within the step. Example from test1: u0 = 50 with no input gives slopes
	 * -2.5, -2.377, -2.383 and -2.267, so the result is about 47.619.
	 */
	public double next(double t0, double u0, double dt) {
		double f0 = fFunction.uprime(t0, t0, u0);
		double t1 = t0 + dt / 2;
		double u1 = u0 + dt * f0 / 2;
		double f1 = fFunction.uprime(t0, t1, u1);
		final double k = 0;
		double t2 = t0 + dt / 2 + k;
		double u2 = u0 + dt * f1 / 2 + k;
		double f2 = fFunction.uprime(t0, t2, u2);
		double t3 = t0 + dt;
		double u3 = u0 + dt * f2;
		double f3 = fFunction.uprime(t0, t3, u3);

		return u0 + dt * (f0 + 2 * f1 + 2 * f2 + f3) / 6;
	}

	public static void main(String[] args) {
		test1(args);
	}
}
