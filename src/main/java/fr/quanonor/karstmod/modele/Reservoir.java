package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.beans.value.ObservableValue;

/**
 * Represents a reservoir in a Model. A Reservoir has inputs and outputs flows.
 * It also handles its configurations.
 * 
 */
public class Reservoir extends AbstractElement implements ISource, ICible, IParametrable {

	/** The Constant PAS_DE_FLUX_ENTRANT. */
	private static final String PAS_DE_FLUX_ENTRANT = Messages.getString("Reservoir.0"); //$NON-NLS-1$

	/** Message for no active outgoing flows. */
	private static final String PAS_DE_FLUX_SORTANT = Messages.getString("Reservoir.1"); //$NON-NLS-1$

	/** The MIN label. */
	public static final String MIN = Messages.getString("Reservoir.3"); //$NON-NLS-1$

	/**
	 * Instantiates a new Reservoir.
	 *
	 * @param pNom
	 *            the name
	 * @param pLibelleHtml
	 *            the Html label (superscript and subscript are declared using HTML
	 *            tags)
	 * @param pActivable
	 *            the activable state (if false, cannot be de/selected by the user)
	 */
	public Reservoir(final String pNom, final String pLibelleHtml, final boolean pActivable) {
		super(pNom, pLibelleHtml, pNom);
		fInputs = new ArrayList<>();
		// Each reservoir owns its piezometer. The reservoir becomes the piezometer's parent and
		// exposes its parameters in its own parameter list.
		fPiezo = new Piezo(pNom);
		fPiezo.getParentsHandler().addParent(this);
		addParameters(fPiezo.getParameters());
		fConfigs = new ArrayList<>();
		fActivable = pActivable;
		// A reservoir starts unselected and requires at least one input.
		setSelected(false);
		fInputRequired = true;
		tooltipTextproperty().set("<html>" + getHtmlLabel() + "<html>"); //$NON-NLS-1$ //$NON-NLS-2$
		htmlLabelProperty().addListener((final ObservableValue<? extends String> pObservable, final String pOldValue,
				final String pNewValue) -> {
			tooltipTextproperty().set("<html>" + getHtmlLabel() + "<html>"); //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

	/**
	 * Adds an input flow.
	 *
	 * @param pInput
	 *            the input
	 */
	@Override
	public void addInput(final IChild pInput) {
		// This links both ways: the child records this reservoir as a parent.
		fInputs.add(pInput);
		pInput.getParentsHandler().addParent(this);
	}

	/**
	 * Adds the output flow.
	 *
	 * @param pFlow
	 *            the flow
	 */
	@Override
	public void addOutputFlow(final Flow pFlow) {
		fOutputFlows.add(pFlow);
		pFlow.getParentsHandler().addParent(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Gets the HTML representation.
	 * 
	 * @return the HTML label
	 */
	public String toStringHtml() {
		return getHtmlLabel();
	}

	/**
	 * The Reservoir must have at least one input and one output
	 *
	 * @return the validation messages with de validation results
	 */
	@Override
	public MessageList validate() {
		final MessageList messages = super.validate();
		// An active bidirectional output flow counts as an input. The check is skipped when input
		// is not required.
		if (isActive() && fInputRequired && !IElement.auMoinsUnfluxActive(fInputs)
				&& !IElement.auMoinsUnfluxBidirectionnelActive(fOutputFlows)) {
			messages.addError(PAS_DE_FLUX_ENTRANT, getName());
		}
		// This is the mirror check: an active bidirectional input flow counts as an output.
		if (isActive() && !IElement.auMoinsUnfluxActive(fOutputFlows)
				&& !IElement.auMoinsUnfluxBidirectionnelActive(fInputs)) {
			messages.addError(PAS_DE_FLUX_SORTANT, getName());
		}
		// Without an active configuration, the reservoir gets an error instead of the
		// configuration's own messages.
		if (activeConfig() != null) {
			messages.addAll(activeConfig().validate());
		} else {
			messages.addError("no configuration selected", getName()); //$NON-NLS-1$
		}
		return messages;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quanonor.karstmod.modele.AbstractElement#detail()
	 */
	@Override
	public String detail() {
		return super.detail() + "  - " + getName(); //$NON-NLS-1$
	}

	/**
	 * Returns the outputflow.
	 * 
	 * @return the outputflow
	 *
	 */
	public List<Flow> getOutputFlows() {
		return fOutputFlows;
	}

	/**
	 * Returns the piezo.
	 * 
	 * @return the piezo
	 *
	 */
	public Piezo getPiezo() {
		return fPiezo;
	}

	/**
	 * Returns the configs.
	 * 
	 * @return the configs
	 *
	 */
	public List<ReservoirConfig> getConfigs() {
		return fConfigs;
	}

	/**
	 * Retourne 'true' si l'élément peut être activé et désactivé par l'utilisateur.
	 *
	 * @return the activable state
	 */
	@Override
	public boolean isActivable() {
		return fActivable;
	}

	/**
	 * Returns the input flows.
	 *
	 * @return the inputflow
	 * 
	 */
	public List<IChild> getInputFlows() {
		return fInputs;
	}

	/**
	 * Select the next config of this reservoir.
	 * 
	 * @return true if a new config can be selected
	 */
	public boolean selectNextConfig() {
		// This holds the index of the first selected config, or -1 when none is selected.
		int sel = -1;
		for (int i = 0; sel == -1 && i < fConfigs.size(); i++) {
			if (fConfigs.get(i).isSelected()) {
				sel = i;
			}
		}
		// The scan starts at the config after the selected one, wraps round, and ends on the
		// selected one itself. With 3 configs and index 1 selected, it tries 2, 0, then 1. With
		// none selected it starts at 0, and an empty list returns false.
		for (int i = 0; i < fConfigs.size(); i++) {
			final ReservoirConfig config = fConfigs.get((sel + i + 1) % fConfigs.size());
			if (config.getParentsHandler().isActive()) {
				config.setSelected(true);
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the active config of this reservoir.
	 * 
	 * @return the active one
	 */
	public ReservoirConfig activeConfig() {
		// If several configs are active, the first in list order wins; null is returned when none
		// is active.
		for (final ReservoirConfig config : fConfigs) {
			if (config.isActive()) {
				return config;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quanonor.karstmod.modele.AbstractElement#getPropertiesPrefixe(java.lang.
	 * String)
	 */
	@Override
	String getPropertiesPrefixe(final String pPrefixe) {
		// Spaces become underscores in the key prefix: prefix "m." and property name "Big res"
		// give "m.Big_res.".
		return pPrefixe + getPropertyName().replaceAll(" ", "_") + "."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quanonor.karstmod.modele.AbstractElement#save(java.util.Properties,
	 * java.lang.String, boolean)
	 */
	@Override
	public void save(final Properties pProperties, final String pPrefixe, final boolean pActiveOnly) {
		// piezo.selected is written regardless of pActiveOnly, and load throws when that key is
		// missing.
		super.save(pProperties, pPrefixe, pActiveOnly);
		for (final ReservoirConfig config : fConfigs) {
			config.save(pProperties, getPropertiesPrefixe(pPrefixe), pActiveOnly);
		}
		pProperties.put(getPropertiesPrefixe(pPrefixe) + "piezo.selected", //$NON-NLS-1$
				String.valueOf(fPiezo.isSelected()));

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quanonor.karstmod.modele.AbstractElement#load(java.util.Properties,
	 * java.lang.String)
	 */
	@Override
	public void load(final Properties pProperties, final String pPrefixe) throws Exception {
		super.load(pProperties, pPrefixe);
		final String key = getPropertiesPrefixe(pPrefixe) + "piezo.selected"; //$NON-NLS-1$
		// A missing piezo flag aborts loading before any config is read.
		if (!pProperties.containsKey(key)) {
			throw new Exception(Messages.getString("AbstractElement.2") + " : " + key); //$NON-NLS-1$ //$NON-NLS-2$
		}
		fPiezo.setSelected(Boolean.parseBoolean(pProperties.getProperty(key)));
		for (final ReservoirConfig config : fConfigs) {
			config.load(pProperties, getPropertiesPrefixe(pPrefixe));
		}
	}

	/**
	 * Gets the config of the specified type for this reservoir.
	 * 
	 * @param pType
	 *            the searched type
	 * @return the config. Can return null if the searched type is not found
	 *
	 */
	public ReservoirConfig getConfig(final ReservoirConfigType pType) {
		// This returns the first config of that type.
		for (final ReservoirConfig config : fConfigs) {
			if (config.getType() == pType) {
				return config;
			}
		}
		return null;
	}

	/**
	 * Gets the H0 parameter of the active configuration.
	 * 
	 * @return the H0 parameter, or null if no configuration is active
	 * 
	 */
	public Parameter getH0() {
		// This uses the same lookup as activeConfig(), so the first active config decides.
		for (final ReservoirConfig config : fConfigs) {
			if (config.isActive()) {
				return config.getH0();
			}
		}
		return null;
	}

	/**
	 * Indicates whether input is required to a reservoir.
	 *
	 * @return whether or not input is required. By default, an input is required
	 */
	public boolean isInputRequired() {
		return fInputRequired;
	}

	/**
	 * Set whether or not input is required to a reservoir.
	 *
	 * @param pInputRequired
	 *            the new input required
	 */
	public void setInputRequired(final boolean pInputRequired) {
		fInputRequired = pInputRequired;
	}

	/**
	 * The inputs flow.
	 */
	private final List<IChild> fInputs;

	/** The outputs flow. */
	private final List<Flow> fOutputFlows = new ArrayList<>();

	/** The piezo. */
	private final Piezo fPiezo;

	/** The activable. */
	private final boolean fActivable;

	/** The input required. */
	private boolean fInputRequired;

	/** The configs. */
	private final List<ReservoirConfig> fConfigs;
}
