package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.modele.observable.IChild;

import javafx.beans.property.StringProperty;

/** Interface de base commune aux flux et aux éléments hydrologiques.
 */
public interface IBaseElement extends IChild {

	/** @return le label html. */
	StringProperty htmlLabelProperty();

	/** @return l'info bulle du flux ou de l'élément hydrologique. */
	String getToolTipText();

	/** @return the tooltipTextproperty. */
	StringProperty tooltipTextproperty();

	/** @return {@code true} si l'élément est activable. */
	boolean isActivable();

	/** @param pSelected true si l'élément est sélectionné */
	void setSelected(boolean pSelected);

}
