/*
 * Listener stub whose desactivable() always answers false and whose value-change callback does
 * nothing.
 */
package fr.quanonor.karstmod.modele;

import fr.dbe.util.commun.IElementListener;

/** Adapter non désactivable.
 */
public class ElementAdapterNonDesactivable implements IElementListener {
	
	/**
	 * Final, so subclasses cannot change this answer.
	 */
	public final boolean desactivable() {
		return false;
	}


	public void valeurModifiee(final Object pValue) {
		// RAS
	}
}
