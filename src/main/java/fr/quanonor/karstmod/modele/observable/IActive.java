package fr.quanonor.karstmod.modele.observable;

import javafx.beans.property.ReadOnlyBooleanProperty;

/**
 * Something that is active or not, and exposes that state as a property.
 */
public interface IActive
{
	/** @return {@code true} if active. */
	boolean isActive();

	/** @return the active state as a property. */
	ReadOnlyBooleanProperty activeProperty();
}
