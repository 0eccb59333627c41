package fr.quanonor.karstmod.run.model.rk4;

/**
 * Right-hand side of du/dt = f(t, u) for {@link RungeKutta4}.
 */
@FunctionalInterface
public interface IFunction {

	/**
	 * @param t0 start of the current step (forcings are held at their value there)
	 * @param t stage time
	 * @param u stage value
	 * @return du/dt
	 */
	double uprime(double t0, double t, double u);
}
