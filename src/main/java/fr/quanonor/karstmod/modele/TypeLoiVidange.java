package fr.quanonor.karstmod.modele;

/** Type de loi de vidange : lente ou rapide. */
public enum TypeLoiVidange {
	LENTE, RAPIDE
}
