package fr.quanonor.karstmod.modele;

/** Choix des paramètres d'un élément : cases à cocher (CHECK) ou choix exclusif (RADIO). */
public enum ParamChoiceType {
	CHECK, RADIO
}
