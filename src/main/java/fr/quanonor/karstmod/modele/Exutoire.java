package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.observable.IActive;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.observable.IParent;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;

/** Un <code>Exutoire</code> est un élément du modèle avec une aire de recharge, des flux entrants et des flux sortants.
 */
public class Exutoire extends AbstractElement implements ISource, ICible, IParametrable, IParent, IFlowGroupElement {

	/** attribut de l'aire de recharge. */
	public static final String ATTR_AIRE_RECHARGE = "RA"; //$NON-NLS-1$

	/** "Aire de recharge". */
	public static final String AIRE_RECHARGE = Messages.getString("Exutoire.5"); //$NON-NLS-1$

	private static final String AIRE_DE_RECHARGE = Messages.getString("Exutoire.2"); //$NON-NLS-1$

	private final List<IChild> fInputs;

	private final List<Flow> fOutputFlows;

	private Parameter fAireRecharge;



	/** Constructeur.
	 * @param pAireRecharge aire recharge
	 * @param pNom nom
	 * @param pLibelleHtml libellé HTML */
	public Exutoire(final double pAireRecharge, final String pNom, final String pLibelleHtml) {
		this(pAireRecharge, pNom, pLibelleHtml, pNom);
	}



	/** Constructeur.
	 * @param pAireRecharge aire recharge
	 * @param pNom nom
	 * @param pLibelleHtml libellé HTML
	 * @param pPropertyName propriété du nom */
	public Exutoire(final double pAireRecharge, final String pNom, final String pLibelleHtml, final String pPropertyName) {
		super(pNom, pLibelleHtml, pPropertyName);

		fInputs = new ArrayList<>();
		fOutputFlows = new ArrayList<>();
		// Must run before setValue, since fAireRecharge is null until initParametres() creates it.
		initParametres();
		fAireRecharge.setValue(pAireRecharge);
		tooltipTextproperty().set("<html>" + Messages.getString("Exutoire.10") + " " + getHtmlLabel() + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// After the first label change, the tooltip is the bare HTML label, without the prefix
		// text set just above.
		htmlLabelProperty().addListener((ChangeListener<String>) (pObservable, pOldValue, pNewValue) -> {
			tooltipTextproperty().set("<html>" + getHtmlLabel() + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
		});

	}



	private void initParametres() {
		fAireRecharge = new Parameter(ATTR_AIRE_RECHARGE, AIRE_RECHARGE, "<i>" + Messages.getString("Exutoire.6") + "</i>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				true, false, TypeInit.DEFAULT, Dimension.AREA);
		addParameter(fAireRecharge);

		// The recharge area is checked against the bounds 0 and Double.MAX_VALUE; the meaning of
		// the flags belongs to RangeValidator.
		fAireRecharge.addValidator(new RangeValidator(0d, false, Double.MAX_VALUE, true));
	}


	@Override
	public void addInput(final IChild pInput) {
		fInputs.add(pInput);
	}


	/** Ajoute le flux sortant. */
	@Override
	public void addOutputFlow(final Flow pFlux) {
		fOutputFlows.add(pFlux);
	}



	@Override
	public String toString() {
		return "<html>" + Messages.getString("Exutoire.10") + " " + getHtmlLabel() + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}



	@Override
	public MessageList validate() {
		final MessageList messages = super.validate();

		// An outlet with no input is an error even when it is inactive.
		if (fInputs == null || fInputs.size() == 0) {
			messages.addError(Messages.getString("Exutoire.0"), getName()); //$NON-NLS-1$
		} else {

			// The active-input check runs only for an active outlet with at least one input.
			if (isActive()) {
				if (!IElement.auMoinsUnfluxActive(fInputs)) {
					messages.addError(Messages.getString("Exutoire.0"), getName()); //$NON-NLS-1$
				}
			}
		}

		return messages;
	}



	// ---------------------------------------------------------------------------
	// Méthodes liées à cette classe
	// ---------------------------------------------------------------------------

	@Override
	public String detail() {
		return super.detail() + "  - " + AIRE_DE_RECHARGE + " : " + fAireRecharge + "\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}



	/** La méthode <code>raz</code> remet à défaut les paramètres, sauf l'aire de recharge.
	 */
	@Override
	public void raz() {
		for (final Parameter param : getParameters()) {
			// The recharge area is found by its attribute name "RA" and keeps its value; every
			// other parameter goes back to its default.
			if (!ATTR_AIRE_RECHARGE.equals(param.getAttrName())) {
				param.raz();
			}
		}
	}



	/** Permet de retourner la valeur de l'aire de recharge.
	 * @see Exutoire#fAireRecharge
	 * @return aire de recharge. */
	public double getRa() {
		return fAireRecharge.getValue();
	}



	/** @return the fluxSortants */
	public List<Flow> getOutputFlows() {
		// Returns a copy, so adding to or removing from it leaves the outlet's own list unchanged.
		return new ArrayList<>(fOutputFlows);
	}



	/** @return the flux entrants */
	public List<IActive> getInputFlows() {
		// Also a copy, holding every registered input whatever its type.
		return new ArrayList<>(fInputs);
	}



	@Override
	public String getHtmlFormulaLabel() {
		return getHtmlLabel();
	}

}
