package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterSSI;
import fr.quanonor.karstmod.modele.montecarlo.AMSobolGenerator;
import fr.quanonor.karstmod.run.model.RunModel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sobol sensitivity analysis of the calibration objective to the parameters to calibrate. The
 * sample points come from a Sobol sequence of dimension 2k (matrices A and B), which goes on from
 * one call of {@link #compute(int)} to the next.
 */
public class SSIMonitor extends AbstractMonitor
{
	private final KarstModConfig fConfig;
	private final Parameter[] fParameters;
	private final Runner fRunner;
	private SSIRunnerData fData;

	public SSIMonitor(KarstModConfig pConfig)
	{
		super(pConfig.getModel(), pConfig.getRunParameters().getWarmupBeginning(), pConfig.getRunParameters().getCalibrationStages(), pConfig.getRunParameters().getValidationStages(), pConfig.getRunParameters().getWobjFunction());
		fConfig = pConfig;
		fParameters = new RunModel(pConfig.getModel(), pConfig.getInputData(), getGlobalStage()).getInitParams();
		fRunner = new Runner(fParameters.length);
	}

	public void addListener(SSIMonitorListener pListener)
	{
		super.addListener(pListener);
	}

	/**
	 * Starts a new analysis with pN sample points.
	 *
	 * @return the indexes of each parameter to calibrate
	 */
	public Map<Parameter, ParameterSSI> computeIndexes(int pN)
	{
		fData = new SSIRunnerData(fParameters.length);
		return compute(pN);
	}

	/**
	 * Adds pN sample points to the current analysis.
	 *
	 * @return the indexes of each parameter to calibrate
	 */
	public Map<Parameter, ParameterSSI> compute(int pN)
	{
		start();
		fRunner.fN = pN;
		fRunner.fCounter.set(0);
		fRunner.fDone.set(0);
		fRunner.run(fData, pN);
		Map<Parameter, ParameterSSI> res = new LinkedHashMap<>();
		ParameterSSI[] indexes = fRunner.getIndexes();
		for (int i = 0; i < fParameters.length; i++)
		{
			res.put(fParameters[i], indexes[i]);
		}
		return res;
	}

	@Override
	public boolean isDone()
	{
		return isStopped();
	}

	private class Runner extends AbstractSSIRunner
	{
		private final int fNbParams;
		private final AtomicInteger fCounter = new AtomicInteger();
		private final AtomicInteger fDone = new AtomicInteger();
		private int fN;

		Runner(int pNbParams)
		{
			super(new AMSobolGenerator(Math.max(1, 2 * pNbParams)));
			fNbParams = pNbParams;
		}

		@Override
		protected SSIModel createModel()
		{
			return new SSIModel(fConfig, getGlobalStage(), getCalibrationStages());
		}

		@Override
		protected int getNbParams()
		{
			return fNbParams;
		}

		@Override
		public void worked()
		{
			int done = fDone.incrementAndGet();
			for (IRunListener listener : getListeners())
			{
				((SSIMonitorListener) listener).worked(done);
			}
		}

		@Override
		public int next()
		{
			int t = fCounter.getAndIncrement();
			return t < fN && !isStopped() ? t : -1;
		}
	}
}
