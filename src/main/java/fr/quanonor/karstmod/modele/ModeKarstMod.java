package fr.quanonor.karstmod.modele;

/** Mode de fonctionnement ; {@link Parameter} stocke l'ordinal, CALIBRATION doit rester le premier. */
public enum ModeKarstMod {
	CALIBRATION, RUN
}
