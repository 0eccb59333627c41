package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParamsOut;
import fr.quanonor.karstmod.modele.obj.WobjValues;

import java.util.Arrays;

/**
 * Objectives and parameter values of the kept runs. The storage grows past the initial capacity
 * when needed.
 */
public class ParamsOutArray
{
	private final Parameter[] fParameters;
	private ParamsOut[] fParamsOut;
	private int fNbValues;

	/**
	 * @param pCapacity   expected number of runs
	 * @param pParameters parameters, in the order of the values added
	 */
	public ParamsOutArray(int pCapacity, Parameter[] pParameters)
	{
		fParameters = pParameters;
		fParamsOut = new ParamsOut[Math.max(1, pCapacity)];
	}

	public synchronized void add(WobjValues pWobjValues, double[] pParamValues)
	{
		if (fNbValues == fParamsOut.length)
		{
			fParamsOut = Arrays.copyOf(fParamsOut, 2 * fParamsOut.length);
		}
		fParamsOut[fNbValues++] = new ParamsOut(pWobjValues.getCalibration().getRes(), pWobjValues.getValidation().getRes(), pParamValues);
	}

	public Parameter[] getParameters()
	{
		return fParameters;
	}

	public int getNbValues()
	{
		return fNbValues;
	}

	public ParamsOut[] getParamsOut()
	{
		return fParamsOut;
	}
}
