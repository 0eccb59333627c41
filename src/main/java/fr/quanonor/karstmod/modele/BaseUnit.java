package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/** Enumération des unités, associées à leur dimension et à leurs secondes pour définir le pas de temps du calcul.
 */
public enum BaseUnit {
	/** Pas de temps journalier. */
	DAY(Messages.getString("BaseUnite.0"), Messages.getString("BaseUnite.1"), //$NON-NLS-1$ //$NON-NLS-2$
			1 * 24 * 3600, "yyyy/MM/dd"), //$NON-NLS-1$
	/** Pas de temps horaire. */
	HOUR(Messages.getString("BaseUnite.2"), Messages.getString("BaseUnite.1"), //$NON-NLS-1$ //$NON-NLS-2$
			1 * 3600, "yyyy/MM/dd HH:mm"); //$NON-NLS-1$

	private final Map<Dimension, String> fTypes = new HashMap<>();
	private final int fSecondes;
	private final DateTimeFormatter fDateTimeFormatter;



	/**
	 * pSeconds is the length of one time step: 86400 for DAY (24 × 3600) and 3600 for HOUR.
	 */
	BaseUnit(final String pTime, final String pHeight, final int pSeconds, final String pPattern) {
		fTypes.put(Dimension.TIME, pTime);
		fTypes.put(Dimension.HEIGHT, pHeight);

		// Rate dimensions are built from the labels, as height + "/" + time. Area and discharge
		// labels do not depend on the time step.
		fTypes.put(Dimension.K, pHeight + "/" + pTime); //$NON-NLS-1$
		fTypes.put(Dimension.ET, pHeight + "/" + pTime); //$NON-NLS-1$
		fTypes.put(Dimension.RAINFALL, pHeight + "/" + pTime); //$NON-NLS-1$
		fTypes.put(Dimension.AREA, Messages.getString("BaseUnite.8")); //$NON-NLS-1$ 
		fTypes.put(Dimension.DISCHARGE, Messages.getString("BaseUnite.9")); //$NON-NLS-1$ 
		fTypes.put(Dimension.INTERNAL_DISCHARGE, pHeight + "/" + pTime); //$NON-NLS-1$
		fTypes.put(Dimension.NONE, ""); //$NON-NLS-1$
		fTypes.put(Dimension.P, ""); // $NON-NLS-1$
		fTypes.put(Dimension.PIEZO, Messages.getString("BaseUnite.10")); // $NON-NLS-1$
		fTypes.put(Dimension.TEMPERATURE, Messages.getString("BaseUnite.11")); // $NON-NLS-1$
		fTypes.put(Dimension.ANGLE, Messages.getString("BaseUnite.12")); // $NON-NLS-1$

		fTypes.put(Dimension.MF, pHeight + "/" + Messages.getString("BaseUnite.11") + "." + pTime); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		fSecondes = pSeconds;

		// The UTC zone lets the formatter print an Instant, which needs a zone to resolve its
		// fields.
		fDateTimeFormatter = DateTimeFormatter.ofPattern(pPattern).withZone(ZoneId.of("UTC"));
	}



	/** @param pDimension dimension
	 * @return unité. */
	public String get(final Dimension pDimension) {
		// Returns null for a dimension not put in the constructor; every current constant is put.
		return fTypes.get(pDimension);
	}



	/** @return secondes. */
	public int getSecondes() {
		return fSecondes;
	}



	/** @return format de date (zone UTC). */
	public DateTimeFormatter getDateTimeFormatter() {
		return fDateTimeFormatter;
	}
}
