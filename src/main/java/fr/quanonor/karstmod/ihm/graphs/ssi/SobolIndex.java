package fr.quanonor.karstmod.ihm.graphs.ssi;

/**
 * One row of the Sobol table: a parameter's first-order and total-effect indexes, with their ranks
 * (share of the sum of the positive indexes of the same kind, 0 until set).
 */
public class SobolIndex
{
	private final String fParameterName;
	private final double fFirstOrderIndex;
	private final double fTotalEffectIndex;
	private double fFirstOrderRank;
	private double fTotalEffectRank;

	public SobolIndex(String pParameterName, double pFirstOrderIndex, double pTotalEffectIndex)
	{
		fParameterName = pParameterName;
		fFirstOrderIndex = pFirstOrderIndex;
		fTotalEffectIndex = pTotalEffectIndex;
	}

	public String getParameterName()
	{
		return fParameterName;
	}

	public double getFirstOrderIndex()
	{
		return fFirstOrderIndex;
	}

	public double getTotalEffectIndex()
	{
		return fTotalEffectIndex;
	}

	public double getFirstOrderRank()
	{
		return fFirstOrderRank;
	}

	public void setFirstOrderRank(double pFirstOrderRank)
	{
		fFirstOrderRank = pFirstOrderRank;
	}

	public double getTotalEffectRank()
	{
		return fTotalEffectRank;
	}

	public void setTotalEffectRank(double pTotalEffectRank)
	{
		fTotalEffectRank = pTotalEffectRank;
	}
}
