/*
 * A flow that drains a source into one target under a discharge law and takes on the law's
 * parameters as its own. The constructor links the objects both ways: the law is told its flow,
 * the flow registers as an input of the target, and the Flow constructor adds it to the source's
 * outputs. The law builds the tooltip from the source and target labels. The tooltip is rebuilt
 * whenever either label changes, and also, for a reservoir source, when its classical Hmin
 * parameter is switched on or off.
 */
package fr.quanonor.karstmod.modele.flow;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.ICible;
import fr.quanonor.karstmod.modele.IParametrable;
import fr.quanonor.karstmod.modele.ISource;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.flow.law.IDischargeLaw;
import fr.quanonor.karstmod.modele.reservoirconfig.ClassicalReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;

import javafx.beans.value.ObservableValue;

public class ClassicalDischargeFlow extends Flow implements IParametrable {
	private static final String VIDANGE = Messages.getString("FluxVidange.0"); //$NON-NLS-1$
	private final IDischargeLaw fDischargeLaw;
	private final boolean fBidirectionnel;
	private final ICible fCible;

	/**
	 * Shortcut with no separate property name, so the property name falls back to pName and the
	 * flow is activable.
	 */
	public ClassicalDischargeFlow(final ISource pSource, final ICible pCible, final boolean pBidirectionnel, final IDischargeLaw pLoiVidange, final String pName, final String pLibelleHtml) {
		this(pSource, pCible, pBidirectionnel, pLoiVidange, pName, pLibelleHtml, null);
	}

	public ClassicalDischargeFlow(final ISource pSource, final ICible pCible, final boolean pBidirectionnel, final IDischargeLaw pLoiVidange, final String pName,
			final String pLibelleHtml, final String pPropertyName) {
		this(pSource, pCible, pBidirectionnel, pLoiVidange, pName, pLibelleHtml, pPropertyName, true);
	}

	public ClassicalDischargeFlow(final ISource pSource, final ICible pCible, final boolean pBidirectionnel, final IDischargeLaw pLoiVidange, final String pName,
			final String pLibelleHtml, final String pPropertyName, final boolean pActivable) {
		super(pSource, pName, pLibelleHtml, pPropertyName == null ? pName : pPropertyName, pActivable);
		// The law must be assigned before initParametres, which reads the law's parameters.
		fDischargeLaw = pLoiVidange;
		initParametres();

		fDischargeLaw.setFluxVidange(this);
		fCible = pCible;
		fCible.addInput(this);
		fBidirectionnel = pBidirectionnel;

		tooltipTextproperty().set(fDischargeLaw.getToolTip(fSource.getHtmlLabel(), fCible.getHtmlLabel()));
		fSource.htmlLabelProperty().addListener((final ObservableValue<? extends Object> pObservable, final Object pOldValue, final Object pNewValue) ->
		 tooltipTextproperty().set(fDischargeLaw.getToolTip(fSource.getHtmlLabel(), fCible.getHtmlLabel()))
		);
		fCible.htmlLabelProperty().addListener((final ObservableValue<? extends Object> pObservable, final Object pOldValue, final Object pNewValue) ->
				 tooltipTextproperty().set(fDischargeLaw.getToolTip(fSource.getHtmlLabel(), fCible.getHtmlLabel()))
				);
		// Only a reservoir source carries the classical configuration whose Hmin activity affects
		// the tooltip. The cast expects that configuration to be a ClassicalReservoirConfig.
		if (fSource instanceof Reservoir) {
			final Parameter hMin = ((ClassicalReservoirConfig) ((Reservoir) fSource).getConfig(ReservoirConfigType.CLASSICAL)).getHmin();
			if (hMin != null) {
				hMin.activeProperty().addListener((final ObservableValue<? extends Object> pObservable, final Object pOldValue, final Object pNewValue) ->
						 tooltipTextproperty().set(fDischargeLaw.getToolTip(fSource.getHtmlLabel(), fCible.getHtmlLabel()))
						);
			}
		}
	}


	public ICible getCible() {
		return fCible;
	}

	public boolean isBidirectionnel() {
		return fBidirectionnel;
	}


	private void initParametres() {
		addParameters(fDischargeLaw.getParameters());
	}

	@Override
	public String toString() {
		return VIDANGE + " " + getName(); //$NON-NLS-1$
	}

	@Override
	public String toStringHtml() {
		return VIDANGE + " " + getHtmlLabel(); //$NON-NLS-1$
	}

	@Override
	public MessageList validate() {
		final MessageList messages = super.validate();

		if (fDischargeLaw == null) {
			messages.addError(Messages.getString("FluxVidange.4"), getName()); //$NON-NLS-1$
		}

		return messages;
	}

	@Override
	public String detail() {
		// Appends the law's own detail to the inherited description.
		return super.detail() + "  - " + Messages.getString("FluxVidange.6") + " " + fDischargeLaw.detail(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void disable(final int pT) {
		// Nothing to do.
	}


	public IDischargeLaw getDischargeLaw() {
		return fDischargeLaw;
	}

}
