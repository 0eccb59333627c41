package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;
import fr.quanonor.karstmod.run.model.RunModel;
import fr.quanonor.karstmod.run.model.RunResult;

import java.util.List;

/**
 * Model output studied by the sensitivity analysis: the calibration objective (WOBJ) of a run
 * whose parameters to calibrate are set from a point of [0, 1]^k. One instance per thread.
 */
public class SSIModel
{
	private final RunModel fRunModel;
	private final GlobalObjectiveFunction fWobj;
	private final StageBounds fGlobalStage;

	public SSIModel(KarstModConfig pConfig, StageBounds pGlobalStage, List<StageBounds> pCalibrationStages)
	{
		fGlobalStage = pGlobalStage;
		fRunModel = new RunModel(pConfig.getModel(), pConfig.getInputData(), pGlobalStage);
		fWobj = pConfig.getRunParameters().getWobjFunction().clone();
		fWobj.init(pConfig.getInputData(), pCalibrationStages, 1, -Double.MAX_VALUE, pConfig.getInputData().getIOShift());
	}

	public int getNbParams()
	{
		return fRunModel.getNbParams();
	}

	/**
	 * @param pU one value in [0, 1] per parameter to calibrate
	 * @return the calibration objective, NaN when the run fails
	 */
	public double compute(double[] pU)
	{
		fRunModel.initialize(pU);
		RunResult result = fRunModel.run(fGlobalStage.getDebut(), fGlobalStage.getFin());
		return result == null ? Double.NaN : fWobj.compute(result).getRes();
	}
}
