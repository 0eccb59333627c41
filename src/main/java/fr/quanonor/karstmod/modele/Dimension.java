package fr.quanonor.karstmod.modele;

/** Dimension utilisée pour l'affichage des unités. */
public enum Dimension {
	/** time. */
	TIME, 
	/** height. */
	HEIGHT, 
	/** hydraulic conductivity. */
	K, 
	/** none. */
	NONE, 
	/** area. */
	AREA, 
	/** évapotranspiration. */
	ET, 
	/** rainfall. */
	RAINFALL, 
	/** discharge. */
	DISCHARGE, 
	/** P (sans unité). */
	P,
	/** internal discharge. */
	INTERNAL_DISCHARGE, 
	/** piézo. */
	PIEZO,
	/** temperature. */
	TEMPERATURE,
	/** angle. */
	ANGLE,
	/** height per temperature and time. */
	MF;

}
