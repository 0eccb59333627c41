package fr.quanonor.karstmod.modele.observable;

import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;

/**
 * A child: it is active only while it is selected and all its parents are active.
 */
public interface IChild extends IActive, Observable
{
	/** @return {@code true} if selected by the user. */
	boolean isSelected();

	/** @return the handler of the parents of this child. */
	ParentsHandler getParentsHandler();

	/** The active flag is writable: the parents' handlers update it. */
	@Override
	BooleanProperty activeProperty();
}
