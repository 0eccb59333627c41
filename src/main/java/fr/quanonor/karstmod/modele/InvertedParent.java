/*
 * Presents the negation of another parent: anything depending on this object sees it active
 * exactly while the wrapped parent is inactive, through both isActive and the property.
 */
package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.modele.observable.ChildrenHandler;
import fr.quanonor.karstmod.modele.observable.IParent;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;

/** Parent actif quand le parent donné est inactif, et inversement. */
public class InvertedParent implements IParent {

	private final IParent fParent;

	private final ReadOnlyBooleanWrapper fActiveProperty;

	private final ChildrenHandler fChildrenHandler;



	public InvertedParent(final IParent pParent) {
		fParent = pParent;
		fActiveProperty = new ReadOnlyBooleanWrapper();
		// The binding makes this property change whenever the wrapped parent's does, so its
		// listeners follow without further calls.
		fActiveProperty.bind(pParent.activeProperty().not());
		fChildrenHandler = new ChildrenHandler(this);
	}



	@Override
	public boolean isActive() {
		return !fParent.isActive();
	}



	@Override
	public ReadOnlyBooleanProperty activeProperty() {
		return fActiveProperty.getReadOnlyProperty();
	}



	@Override
	public ChildrenHandler getChildrenHandler() {
		return fChildrenHandler;
	}
}
