package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.modele.observable.IChild;

/** Elément cible d'un flux. */
public interface ICible extends IElement {

	/** @param pInput flux entrant */
	void addInput(IChild pInput);
}
