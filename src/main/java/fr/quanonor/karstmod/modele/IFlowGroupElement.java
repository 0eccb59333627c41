package fr.quanonor.karstmod.modele;

/** Elément rattaché à un groupe de flux.
 */
public interface IFlowGroupElement extends IBaseElement {

	/** @return le label html utilisé dans les formules. */
	String getHtmlFormulaLabel();

}
