/*
 * Builds the parameters of an infinite Tc configuration for one reservoir: alpha, tau0 and hmax
 * always, hmin only when requested. Each gets a dimension, two bounds and an initial value, and is
 * registered in that order through the base class.
 */
package fr.quanonor.karstmod.modele.reservoirconfig;

import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.TypeInit;
import fr.quanonor.karstmod.modele.flow.InfiniteTcDischargeFlow;

/**
 * Infinite Tc configuration: base flow and overflow of the reservoir, with parameters alpha, tau0,
 * hmax and, for E only, hmin. Defaults are those KarstModConfig gives to older files.
 */
public class InfiniteTcReservoirConfig extends ReservoirConfig
{
	private final Parameter fAlpha;
	private final Parameter fTau0;
	private final Parameter fHmax;
	private final Parameter fHmin;

	public InfiniteTcReservoirConfig(Reservoir pReservoir, InfiniteTcDischargeFlow pQb, InfiniteTcDischargeFlow pQr, boolean pWithHmin)
	{
		super(pReservoir, ReservoirConfigType.INFINITE_TC);
		// Attribute names, short names and HTML labels all end with the reservoir name, so
		// reservoirs with different names get distinct parameters; for a reservoir named X the
		// first becomes alphaX.
		String name= pReservoir.getName();
		fAlpha= new Parameter("alpha" + name, "alpha" + name, "\u03b1<sub>" + name + "</sub>", true, false, TypeInit.DEFAULT, Dimension.NONE, 0.2, 0.8);
		fAlpha.setValue(0.5);
		addParameter(fAlpha);
		fTau0= new Parameter("tau0" + name, "tau0" + name, "\u03c4<sub>0" + name + "</sub>", true, false, TypeInit.DEFAULT, Dimension.TIME, 5., 15.);
		fTau0.setValue(10.);
		addParameter(fTau0);
		fHmax= new Parameter("hmax" + name, "hmax" + name, "h<sub>max" + name + "</sub>", true, false, TypeInit.DEFAULT, Dimension.HEIGHT, 150., 450.);
		fHmax.setValue(300.);
		addParameter(fHmax);
		// Without hmin the field stays null, and getHmin passes that null on to callers.
		if (pWithHmin)
		{
			fHmin= new Parameter("hmin" + name, "hmin" + name, "h<sub>min" + name + "</sub>", true, false, TypeInit.DEFAULT, Dimension.HEIGHT, 5., 15.);
			fHmin.setValue(10.);
			addParameter(fHmin);
		}
		else
			fHmin= null;
	}

	public Parameter getAlpha()
	{
		return fAlpha;
	}

	public Parameter getTau0()
	{
		return fTau0;
	}

	public Parameter getHmax()
	{
		return fHmax;
	}

	/** @return hmin, null unless built with it. */
	public Parameter getHmin()
	{
		return fHmin;
	}
}
