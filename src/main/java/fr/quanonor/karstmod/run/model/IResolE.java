package fr.quanonor.karstmod.run.model;

/**
 * Solver of reservoir E for one time step.
 */
public interface IResolE {

	/**
	 * Writes E[i + 1] (exactly Emin when the level reaches the floor), the active outflows of E at
	 * i and the hysteresis state.
	 *
	 * @return the total outflow of E during the step
	 */
	double solve(RunModelParameters pParams, RunModelData pData, int i);
}
