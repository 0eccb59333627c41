/*
 * Holds what a run shares across its workers: the model, the objective function, the calibration
 * and validation stages, and the run listeners. The constructor derives a global stage from the
 * warmup start and all stages, the warmup start actually used, and the latest calibration end. A
 * volatile running flag, set at construction and by start and cleared by cancel, lets other
 * threads poll isStopped. Subclasses decide isDone.
 */
package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class AbstractMonitor
{
	private final Model fModel;
	private final int fWarmupBeginning;
	private final List<StageBounds> fCalibrationStages;
	private final List<StageBounds> fValidationStages;
	
	private final GlobalObjectiveFunction fWobj;

	private final List<IRunListener> fListeners;
	private final StageBounds fGlobalStage;
	private final int fCalibrationStageEnd;

	/**
	 * Volatile so that a cancel from one thread is seen by worker threads polling isStopped.
	 */
	private volatile boolean fRunning;
	
	public AbstractMonitor(Model pModel,
	                       int pWarmupBeginning,
	                       List<StageBounds> pCalibrationStages,
	                       List<StageBounds> pValidationStages,
	                       GlobalObjectiveFunction pWobj)
	{
		fModel= pModel;
		fCalibrationStages= pCalibrationStages;
		fValidationStages= pValidationStages;
		fWobj= pWobj;

		fListeners= new ArrayList<>();
		
		fGlobalStage= new StageBounds(pWarmupBeginning, pCalibrationStages, pValidationStages);
		// Takes the earlier of the given warmup and the global stage start; for example, 100 and a
		// stage start of 80 give 80.
		fWarmupBeginning= Math.min(pWarmupBeginning, fGlobalStage.getDebut());
		// Finds the largest end over the calibration stages; with no calibration stages the result
		// stays Integer.MIN_VALUE.
		int index = Integer.MIN_VALUE;
		for (StageBounds b : fCalibrationStages)
		{
			if (b.getFin() > index)
			{
				index = b.getFin();
			}
		}
		fCalibrationStageEnd= index;
		
		fRunning= true;
	}
	
	public void addListener(IRunListener pListener)
	{
		fListeners.add(pListener);
	}
	
	public void removeListener(IRunListener pListener)
	{
		fListeners.remove(pListener);
	}
	
	public List<IRunListener> getListeners()
	{
		return fListeners;
	}
	
	public void start()
	{
		fRunning= true;
	}
	
	public void cancel()
	{
		fRunning= false;
	}
	
	public Model getModel()
	{
		return fModel;
	}

	/**
	 * Scales the processor count by cpu-usage from KarstModConfig.properties in the working
	 * directory, truncating; 8 processors and 0.5 give 4, a small factor can give 0, a missing key
	 * means 1, and an unreadable file gives all processors.
	 */
	public int getNumberOfTasks()
	{
		Properties properties= new Properties();
		try (FileReader reader= new FileReader("KarstModConfig.properties"))
		{
			properties.load(reader);
			return (int)(Runtime.getRuntime().availableProcessors() * Double.parseDouble(properties.getProperty("cpu-usage", "1")));
		}
		catch (IOException pE)
		{
			return Runtime.getRuntime().availableProcessors();
		}
	}

	public boolean isStopped()
	{
		return !fRunning;
	}
	
	public abstract boolean isDone();

	public int getCalibrationStageEnd()
    {
		return fCalibrationStageEnd;
    }

	public GlobalObjectiveFunction getWobj()
	{
		return fWobj;
	}

	public StageBounds getGlobalStage()
	{
		return fGlobalStage;
	}

	public List<StageBounds> getCalibrationStages()
	{
		return fCalibrationStages;
	}

	public List<StageBounds> getValidationStages()
	{
		return fValidationStages;
	}

	public int getWarmupBeginning()
    {
    	return fWarmupBeginning;
    }

}
