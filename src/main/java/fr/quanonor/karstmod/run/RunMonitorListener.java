package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.modele.obj.WobjResult;

/**
 * Told by {@link RunMonitor} each time a run is kept.
 */
@FunctionalInterface
public interface RunMonitorListener extends IRunListener
{
	/**
	 * @param pBestCalibration best calibration objective so far
	 * @param pBestValidation  validation objective of that run
	 * @param pNObjRun         number of runs kept so far
	 */
	void worked(WobjResult pBestCalibration, WobjResult pBestValidation, int pNObjRun);
}
