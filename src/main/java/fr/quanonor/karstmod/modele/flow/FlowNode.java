/*
 * A junction element that takes one input and passes it on through any number of output flows.
 * Being both an ISource and an ICible, it can have flows register on it from either side. validate
 * checks that shape: there must be an input and at least one output, and each output must be a
 * ClassicalDischargeFlow whose law is a LoiDerivation.
 */
package fr.quanonor.karstmod.modele.flow;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.AbstractElement;
import fr.quanonor.karstmod.modele.ICible;
import fr.quanonor.karstmod.modele.ISource;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.flow.law.LoiDerivation;
import fr.quanonor.karstmod.modele.observable.IChild;

import java.util.ArrayList;
import java.util.List;

public class FlowNode extends AbstractElement implements ISource, ICible {
	private final List<Flow> fSorties;
	private IChild fSource = null;

	public FlowNode(final String pNom, final String pLibelleHtml) {
		this(pNom, pLibelleHtml, pNom);
	}

	public FlowNode(final String pNom, final String pLibelleHtml, final String pPropertyName) {
		super(pNom, pLibelleHtml, pPropertyName);
		fSorties = new ArrayList<>();
		tooltipTextproperty().set("Flow node"); //$NON-NLS-1$
	}

	@Override
	public MessageList validate() {
		final MessageList messages = super.validate();

		if (fSource == null) {
			messages.addError(Messages.getString("FlowNode.0"), getName()); //$NON-NLS-1$
		}

		if (fSorties.isEmpty()) {
			messages.addError(Messages.getString("FlowNode.1"), getName()); //$NON-NLS-1$
		}
		// Each output that fails adds its own error, so two wrong outputs give two messages.
		for (final Flow f : fSorties) {
			if (!(f instanceof ClassicalDischargeFlow)) {
				messages.addError(Messages.getString("FlowNode.2"), getName()); //$NON-NLS-1$
			} else {
				if (!(((ClassicalDischargeFlow) f).getDischargeLaw() instanceof LoiDerivation)) {
					messages.addError(Messages.getString("FlowNode.3"), getName()); //$NON-NLS-1$

				}
			}
		}

		return messages;
	}

	@Override
	public void raz() {

	}


	@Override
	public void addInput(final IChild pFlux) {
		// A second input is refused with IllegalArgumentException, so a node is fed by one element
		// at most.
		if (fSource != null) {
			throw new IllegalArgumentException("Only one input source for a Flow Node"); //$NON-NLS-1$
		}
		fSource = pFlux;
	}

	@Override
	public void addOutputFlow(final Flow pFlux) {
		fSorties.add(pFlux);

	}


	public IChild getSource() {
		return fSource;
	}
}
