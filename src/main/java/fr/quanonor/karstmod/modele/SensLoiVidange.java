package fr.quanonor.karstmod.modele;

/** Sens d'une loi de vidange : aller seul, ou aller-retour. */
public enum SensLoiVidange {
	ALLER, ALLER_RETOUR
}
