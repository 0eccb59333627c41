package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.modele.flow.Flow;

/** Elément source d'un flux. */
public interface ISource extends IElement {

	/** @param pFlow flux sortant */
	void addOutputFlow(Flow pFlow);
}
