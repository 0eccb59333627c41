/*
 * Base of the flows that leave a source element. Every constructor stores the source, adds the
 * flow to that source's outputs and leaves it unselected. Subclasses supply the HTML text and what
 * disable does at a time step. fSavedValue simply holds one number through its getter and setter.
 */
package fr.quanonor.karstmod.modele.flow;

import fr.quanonor.karstmod.modele.AbstractElement;
import fr.quanonor.karstmod.modele.IFlowGroupElement;
import fr.quanonor.karstmod.modele.IParametrable;
import fr.quanonor.karstmod.modele.ISource;

public abstract class Flow extends AbstractElement implements IParametrable, IFlowGroupElement {
	protected final ISource fSource;
	private double fSavedValue;

	public double getSavedValue() {
		return fSavedValue;
	}

	public void setSavedValue(final double pSavedValue) {
		fSavedValue = pSavedValue;
	}

	public Flow(final ISource pSource, final String pNom, final String pLibelleHtml) {
		// Uses the name as the property name.
		this(pSource, pNom, pLibelleHtml, pNom);
	}

	public Flow(final ISource pSource, final String pNom, final String pLibelleHtml, final String pPropertyName) {
		super(pNom, pLibelleHtml, pPropertyName);
		fSource = pSource;
		pSource.addOutputFlow(this);
		setSelected(false);
	}

	public Flow(final ISource pSource, final String pNom, final String pLibelleHtml, final String pPropertyName, final boolean pActivable) {
		super(pNom, pLibelleHtml, pPropertyName, pActivable);
		fSource = pSource;
		pSource.addOutputFlow(this);
		setSelected(false);
	}

	public ISource getSource() {
		return fSource;
	}

	public abstract String toStringHtml();

	public abstract void disable(int pT);

	@Override
	public String getHtmlFormulaLabel() {
		return getHtmlLabel();
	}

}
