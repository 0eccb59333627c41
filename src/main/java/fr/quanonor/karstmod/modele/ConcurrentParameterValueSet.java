package fr.quanonor.karstmod.modele;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Set de valeurs de {@link Parameter}. Cette classe s'occupe de relier les parmètres à leur valuers sous forme de
 * {@code double[]}. */
public class ConcurrentParameterValueSet {

	/**
	 * Every array is expected to have the same length; the size is taken from whichever array the
	 * map yields first.
	 */
	private final Map<Parameter, double[]> fParamValueMap;
	private final AtomicInteger fCurrent;
	private int fSize;



	/** Constructeur.
	 * @param pParamValueMap parameter value hashmap */
	public ConcurrentParameterValueSet(final Map<Parameter, double[]> pParamValueMap) {
		fParamValueMap = pParamValueMap;
		fCurrent = new AtomicInteger(0);
		reset();
	}



	/** Remise à zéro de l'itérateur. */
	public void reset() {
		fCurrent.set(0);

		// The map must hold at least one entry, or next() on the iterator throws
		// NoSuchElementException.
		fSize = fParamValueMap.values().iterator().next().length;
	}



	/** @return true si l'itérateur a une prochaine valeur. */
	public boolean hasNext() {
		return fCurrent.get() < fSize;
	}



	/** @return L'index, -1 si la valeur de l'index suivant n'existe pas. */
	public int next() {
		// getAndIncrement hands each thread a distinct index. Once past the end it returns -1,
		// while the counter keeps growing.
		final int res = fCurrent.getAndIncrement();
		if (res > fSize-1) {
			return -1;
		}

		return res;
	}



	/** @return size. */
	public int size() {
		return fSize;
	}



	/** @return the paramValueMap */
	public Map<Parameter, double[]> getParamValueMap() {
		return fParamValueMap;
	}
}
