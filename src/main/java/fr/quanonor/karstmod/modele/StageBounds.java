/*
 * Represents a closed range of integer indices whose start and end are both included. It can be
 * built from two ints, from text such as "3-end", or as the envelope of sets of stages. Instances
 * are immutable. chevauche, suit and taille treat both bounds as inclusive. The natural ordering
 * sorts by start alone, and StageUtils relies on that when it sorts before merging neighbours.
 */
package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class StageBounds implements Comparable<StageBounds> {
	private static final String CAR = Messages.getString("Periode.0"); //$NON-NLS-1$
	private static final String LA_PERIODE_FOURNIE_EST_INCORRECTE = Messages.getString("Periode.1"); //$NON-NLS-1$
	private final int fDebut;
	private final int fFin;

	public StageBounds(final int pDebut, final int pFin) throws IllegalArgumentException {
		if (pDebut > pFin) {
			throw new IllegalArgumentException(LA_PERIODE_FOURNIE_EST_INCORRECTE + " " + CAR + " " + pDebut + " > " + pFin); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		fDebut = pDebut;
		fFin = pFin;
	}

	/**
	 * Parses "a-b" or a single "a", first replacing every "end" with pMaxIndex and then clamping
	 * the end to it. With pMaxIndex 10, "3-end" gives 3-10, "7" gives 7-7 and "2-20" gives 2-10,
	 * while "12-20" gives 12-10 and is rejected below.
	 */
	public StageBounds(final String pPeriode, final int pMaxIndex) throws ParseException {
		String[] ts = pPeriode.replaceAll("end", String.valueOf(pMaxIndex)).split("-"); //$NON-NLS-1$ //$NON-NLS-2$
		String sMin;
		String sMax;
		if (ts.length == 1) {
			sMax = sMin = ts[0];
		} else if (ts.length == 2) {
			sMin = ts[0];
			sMax = ts[1];
		} else {
			// More than one dash leaves more than two pieces, which is reported as a
			// ParseException at offset 0.
			throw new ParseException(LA_PERIODE_FOURNIE_EST_INCORRECTE + " : " + pPeriode + ". " + Messages.getString("Periode.7"), 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		try {
			fDebut = Integer.parseInt(sMin.trim());
			fFin = Math.min(Integer.parseInt(sMax.trim()), pMaxIndex);
		} catch (final NumberFormatException ex) {
			throw new ParseException(LA_PERIODE_FOURNIE_EST_INCORRECTE + " (" + pPeriode + ")", 0); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (fDebut > fFin) {
			throw new ParseException(LA_PERIODE_FOURNIE_EST_INCORRECTE + " " + CAR + " " + fDebut + " > " + fFin, 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

	/**
	 * Spans every calibration and validation stage and starts no later than the warm-up start:
	 * stages 5-9 and 12-20 with warm-up 3 give 3-20. No start/end check is made here, and with
	 * both lists empty the end stays Integer.MIN_VALUE.
	 */
	public StageBounds(final int pWarmupBeginning, final List<StageBounds> pCalibrationStages, final List<StageBounds> pValidationStages) {
		int debut = Integer.MAX_VALUE;
		int fin = Integer.MIN_VALUE;
		final List<StageBounds> stages = new ArrayList<StageBounds>(pCalibrationStages);
		stages.addAll(pValidationStages);

		for (final StageBounds p : stages) {
			if (p.getDebut() < debut) {
				debut = p.getDebut();
			}
			if (p.getFin() > fin) {
				fin = p.getFin();
			}
		}

		fDebut = Math.min(pWarmupBeginning, debut);
		fFin = fin;
	}

	public int getDebut() {
		return fDebut;
	}

	public int getFin() {
		return fFin;
	}

	/**
	 * Overlap test on inclusive bounds: 1-5 and 5-8 overlap, while 1-5 and 6-8 do not.
	 */
	public boolean chevauche(final StageBounds pPeriode) {
		return fFin >= pPeriode.fDebut && fDebut <= pPeriode.fFin;
	}

	/**
	 * True when this range starts right after the given one ends, e.g. 6-9 follows 1-5.
	 */
	public boolean suit(final StageBounds pPeriode) {
		return fDebut == pPeriode.fFin + 1;
	}

	@Override
	public String toString() {
		return fDebut + "-" + fFin; //$NON-NLS-1$
	}

	/**
	 * Counts indices inclusively, so 3-7 has size 5.
	 */
	public int taille() {
		return fFin - fDebut + 1;
	}

	/**
	 * Orders by start only, so ranges with the same start compare as equal here even though equals
	 * tells them apart by end.
	 */
	@Override
	public int compareTo(final StageBounds pPeriode) {
		return fDebut - pPeriode.fDebut;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + fDebut;
		result = prime * result + fFin;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final StageBounds other = (StageBounds) obj;
		if (fDebut != other.fDebut) {
			return false;
		}
		if (fFin != other.fFin) {
			return false;
		}
		return true;
	}

}
