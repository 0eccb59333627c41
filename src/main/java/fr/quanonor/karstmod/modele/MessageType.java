package fr.quanonor.karstmod.modele;

/** Gravité d'un {@link Message}. */
public enum MessageType {
	ERROR, WARNING, INFO
}
