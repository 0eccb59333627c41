/*
 * Static helpers for lists of StageBounds. They parse and format the "a-b;c-d" text form, find the
 * earliest start or latest end, and merge overlapping ranges. computeStages also cuts calibration
 * ranges out of validation stages, so no validation index is also a calibration index. Merging
 * compares only neighbours, so it expects lists ordered by start: merge sorts first, computeStages
 * does not, and parse sorts unless told not to. The methods that change a list edit the list
 * passed in.
 */
package fr.quanonor.karstmod.modele;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.collections.ObservableList;

public class StageUtils {

	public static void computeStages(final List<StageBounds> pCalibration, final List<StageBounds> pValidation) {
        if(pValidation == null||pCalibration ==null){
            return;
        }
		// Merge overlapping calibration stages, then overlapping validation stages
		for (int i = pCalibration.size() - 2; i >= 0; i--) {
			StageBounds periode = pCalibration.get(i);
			final StageBounds periodeSuivante = pCalibration.get(i + 1);

			if (periodeSuivante.getDebut() <= periode.getFin()) {
				pCalibration.remove(i + 1);
				pCalibration.set(i,
						new StageBounds(periode.getDebut(), Math.max(periode.getFin(), periodeSuivante.getFin())));
			}
		}
		for (int i = pValidation.size() - 2; i >= 0; i--) {
			StageBounds periode = pValidation.get(i);
			final StageBounds periodeSuivante = pValidation.get(i + 1);

			if (periodeSuivante.getDebut() <= periode.getFin()) {
				pValidation.remove(i + 1);
				pValidation.set(i,
						new StageBounds(periode.getDebut(), Math.max(periode.getFin(), periodeSuivante.getFin())));
			}
		}

		// Remove calibration ranges from the validation stages
		for (int i = 0; i < pValidation.size(); i++) {
			int vMin = pValidation.get(i).getDebut();
			int vMax = pValidation.get(i).getFin();

			for (final StageBounds calibrationStage : pCalibration) {
				final int cMin = calibrationStage.getDebut();
				final int cMax = calibrationStage.getFin();

				// A calibration stage strictly inside the validation stage splits it: 1-20 minus
				// 5-10 becomes 1-4 at i, with 11-20 inserted at i+1, which the outer loop reaches
				// next.
				if (vMin < cMin && cMin < vMax && vMin < cMax && cMax < vMax) {
					StageBounds periode = new StageBounds(vMin, cMin - 1);
					pValidation.set(i, periode);

					periode = new StageBounds(cMax + 1, vMax);
					pValidation.add(i + 1, periode);
					vMax = pValidation.get(i).getFin();
				} else if (cMin <= vMin && cMax >= vMax) {
					// Fully covered: the stage is dropped and i is stepped back, so the stage that
					// moves into index i is not skipped.
					pValidation.remove(i);
					i--;
					break;
				} else if (cMin <= vMin && vMin <= cMax && cMax < vMax) {
					vMin = cMax + 1;
					StageBounds periode = new StageBounds(cMax + 1, vMax);
					pValidation.set(i, periode);
				} else if (vMin < cMin && cMin <= vMax && vMax <= cMax) {
					vMax = cMin - 1;
					StageBounds periode = new StageBounds(vMin, cMin - 1);
					pValidation.set(i, periode);
				}
			}
		}

	}

	public static List<StageBounds> parse(final String pString, final int pMax) throws ParseException {
		return parse(pString, pMax, true);
	}

	public static List<StageBounds> parse(final String pString, final int pMax, final boolean pSort) throws ParseException {
		final List<StageBounds> list = new ArrayList<StageBounds>();

		// Example: "5-9;1-3" with pMax 10 gives 1-3 then 5-9 after sorting.
		for (final String s : pString.split(";")) {
			list.add(new StageBounds(s, pMax));
		}

		if (pSort) {
			Collections.sort(list);
		}
		return list;
	}

	/**
	 * Writes e.g. "1-3;5-9;". parse accepts the trailing semicolon because String.split drops
	 * trailing empty strings.
	 */
	public static String format(final List<StageBounds> pStageBounds) {
		final StringBuilder sb = new StringBuilder();

		for (final StageBounds bounds : pStageBounds) {
			sb.append(bounds.getDebut());
			sb.append("-"); //$NON-NLS-1$
			sb.append(bounds.getFin());
			sb.append(";"); //$NON-NLS-1$
		}

		return sb.toString();
	}

	/**
	 * Returns null for a null or empty list; otherwise returns the smallest start, whatever the
	 * list order.
	 */
	public static Integer beginningOf(final List<StageBounds> pStages) {
		if (pStages == null || pStages.isEmpty()) {
			return null;
		}

		int beginning = pStages.get(0).getDebut();

		int debut;
		for (int i = 1; i < pStages.size(); i++) {
			if ((debut = pStages.get(i).getDebut()) < beginning) {
				beginning = debut;
			}
		}

		return beginning;
	}

	public static Integer endOf(final ObservableList<StageBounds> pStages) {
		if (pStages == null || pStages.isEmpty()) {
			return null;
		}

		int end = pStages.get(0).getFin();

		int fin;
		for (int i = 1; i < pStages.size(); i++) {
			if ((fin = pStages.get(i).getFin()) > end) {
				end = fin;
			}
		}

		return end;
	}

	public static void merge(final List<StageBounds> pStageBounds) {
		Collections.sort(pStageBounds);
		for (int i = pStageBounds.size() - 2; i >= 0; i--) {
			StageBounds periode = pStageBounds.get(i);
			final StageBounds periodeSuivante = pStageBounds.get(i + 1);

			if (periodeSuivante.getDebut() <= periode.getFin()) {
				pStageBounds.remove(i + 1);
				pStageBounds.set(i,
						new StageBounds(periode.getDebut(), Math.max(periode.getFin(), periodeSuivante.getFin())));
			}

		}
	}

}
