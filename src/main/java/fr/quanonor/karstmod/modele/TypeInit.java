package fr.quanonor.karstmod.modele;

/** Répartition d'un paramètre entre min et max : linéaire (DEFAULT) ou logarithmique (LOG). */
public enum TypeInit {
	DEFAULT, LOG
}
