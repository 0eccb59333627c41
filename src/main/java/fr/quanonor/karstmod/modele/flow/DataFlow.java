/*
 * A parameterless flow from a source to one target. Construction registers it as an output of the
 * source and an input of the target. Its text forms and tooltip are just its HTML label, and
 * disable does nothing.
 */
package fr.quanonor.karstmod.modele.flow;

import fr.quanonor.karstmod.modele.ICible;
import fr.quanonor.karstmod.modele.ISource;

public class DataFlow extends Flow {
	private final ICible fCible;

	public DataFlow(final ISource pSource, final ICible pCible, final String pNom, final String pLibelleHtml) {
		super(pSource, pNom, pLibelleHtml);
		fCible = pCible;
		fCible.addInput(this);
		initParametres();

		tooltipTextproperty().set(getHtmlLabel());
	}

	private void initParametres() {

	}

	@Override
	public String toString() {
		return getHtmlLabel();
	}

	@Override
	public String toStringHtml() {
		return getHtmlLabel();
	}

	@Override
	public void disable(final int pT) {
		// Nothing to do.
	}

	public ICible getCible() {
		return fCible;
	}
}
