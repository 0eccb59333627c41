/*
 * Listener stub whose desactivable() always answers true and whose value-change callback does
 * nothing.
 */
package fr.quanonor.karstmod.modele;

import fr.dbe.util.commun.IElementListener;

/** Adapter désactivable.
 */
public class ElementAdapterDesactivable implements IElementListener {
	
	/**
	 * Final, so subclasses cannot change this answer.
	 */
	public final boolean desactivable() {
		return true;
	}

	public void valeurModifiee(final Object pValue) {
		// RAS
	}
}
