package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.observable.ChildrenHandler;
import fr.quanonor.karstmod.modele.observable.ParentsHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

/**
 * Implémentation de base de {@link IElement}.
 */
public abstract class AbstractElement implements IElement {

	/** Etat du processus : actif (selected) / inactif. */
	private final BooleanProperty fSelectedProperty;

	/** Etat en fonction des parents. */
	private final BooleanProperty fActiveProperty;

	/** La visibilité du label. */
	private final BooleanProperty fShowLabelProperty;



	/** Nom du processus. */
	private final String fName;

	/** Label du processus en HTML pour les graphiques. */
	private final StringProperty fHtmlLabelProperty;

	/** TooltipText du processus pour les graphiques. */
	private final StringProperty fTooltipTextProperty;

	/** Complément du label HTML. */
	private final StringProperty fHtmlLabelCpltProperty;

	/** Liste de paramètres. */
	private final ParameterList fParameters;

	/** Nom utilisé pour les properties. */
	private final String fPropertyName;

	private final ParentsHandler fParentsHandler;
	private final ChildrenHandler fChildrenHandler;

	private final List<InvalidationListener> fListeners;

	private final BooleanProperty fActivableProperty;


	/** si vrai (valeur par défaut est faux), l'élément reste visible à l'état actif ou inactif. */
	private boolean fAlwaysVisible = false;



	/**
	 * Constructeur.
	 * @param pName name
	 * @param pHtmlLabel HTML label
	 * @param pPropertyName property name
	 */
	public AbstractElement(final String pName, final String pHtmlLabel, final String pPropertyName) {
		this(pName, pHtmlLabel, pPropertyName, true);
	}



	/**
	 * Constructeur.
	 * @param pName name
	 * @param pHtmlLabel HTML label
	 * @param pPropertyName property name
	 * @param pActivable activable
	 */
	public AbstractElement(final String pName, final String pHtmlLabel, final String pPropertyName, final boolean pActivable) {
		// Every property and both handlers must exist before setSelected(true) below, because the
		// selection listener reads fParentsHandler and walks fListeners.
		fSelectedProperty = new SimpleBooleanProperty();
		fActiveProperty = new SimpleBooleanProperty();
		fActivableProperty = new SimpleBooleanProperty();
		fShowLabelProperty = new SimpleBooleanProperty();
		fHtmlLabelCpltProperty = new SimpleStringProperty();
		fTooltipTextProperty = new SimpleStringProperty();
		fParameters = new ParameterList();
		fPropertyName = pPropertyName;
		fParentsHandler = new ParentsHandler(this);
		fChildrenHandler = new ChildrenHandler(this);
		fListeners = new ArrayList<>();
		// A null name is stored as "", so getName() and detail() never see null.
		fName = pName == null ? "" : pName;
		fHtmlLabelProperty = new SimpleStringProperty(pHtmlLabel);
		// Within this class fActiveProperty is written only here, so it is recomputed when the
		// selection changes, not when the parents' activity changes.
		fSelectedProperty.addListener((ChangeListener<Boolean>) (pObservable, pOldValue, pNewValue) -> {
			fActiveProperty.set(isActive());
			fireChanged();
		});

		// SimpleBooleanProperty starts at false, so this is a real change: the listener fires and
		// gives fActiveProperty its first value. fListeners is still empty, so nobody is notified.
		setSelected(true);
		setActivable(pActivable);

		setShowLabel(true);
	}



	@Override
	public ChildrenHandler getChildrenHandler() {
		return fChildrenHandler;
	}



	@Override
	public ParentsHandler getParentsHandler() {
		return fParentsHandler;
	}



	@Override
	public Parameter getParameter(final String pName) {
		return fParameters.getByName(pName);
	}



	@Override
	public boolean isSelected() {
		return fSelectedProperty.get();
	}



	@Override
	public void setSelected(final boolean pSelected) {
		fSelectedProperty.set(pSelected);
	}



	@Override
	public boolean isActive() {
		// Being selected is not enough; the parents must be active too.
		return isSelected() && fParentsHandler.isActive();
	}


	@Override
	public String getName() {
		return fName;
	}



	@Override
	public List<Parameter> getParameters() {
		return fParameters.list();
	}



	@Override
	public void raz() {
		fParameters.raz();
	}



	@Override
	public void save(final Properties pProperties, final String pPrefixe, final boolean pActiveOnly) {
		final String prefixe = getPropertiesPrefixe(pPrefixe);

		// With pActiveOnly set, an inactive element writes nothing, not even its "selected" key,
		// so load() on that output throws for this element.
		if (!pActiveOnly || isActive()) {
			pProperties.put(prefixe + ATTR_SELECTED, String.valueOf(isSelected()));

			fParameters.save(pProperties, prefixe, pActiveOnly);
		}
	}



	@Override
	public void load(final Properties pProperties, final String pPrefixe) throws Exception {
		final String prefixe = getPropertiesPrefixe(pPrefixe);
		final String key = prefixe + ATTR_SELECTED;

		// A missing "selected" key is an error rather than a default. A present key with any value
		// but "true" (case ignored) loads as false.
		if (!pProperties.containsKey(key)) {
			throw new Exception(Messages.getString("AbstractElement.2") + " : " + key); //$NON-NLS-1$
		}

		setSelected(Boolean.parseBoolean(pProperties.getProperty(key)));

		fParameters.load(pProperties, prefixe);
	}



	/** @param pPrefixe préfixe
	 * @return préfixe pour les attributs de properties. */
	String getPropertiesPrefixe(final String pPrefixe) {
		// Only spaces are replaced. Example: prefix "model." and property name "Aire Recharge"
		// give "model.Aire_Recharge.", hence the key "model.Aire_Recharge.selected".
		return pPrefixe + getPropertyName().replaceAll(" ", "_") + "."; //$NON-NLS-1$ //$NON-NLS-2$
	}



	@Override
	public String detail() {
		return fName + (isActive() ? " (" + Messages.getString("AbstractElement.8") + ")" : " (" + Messages.getString("disabled") + ")") + " : \n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}



	@Override
	public String getHtmlLabel() {
		return fHtmlLabelProperty.get();
	}



	public String getPropertyName() {
		return fPropertyName;
	}



	public BooleanProperty selectedProperty() {
		return fSelectedProperty;
	}



	@Override
	public StringProperty htmlLabelProperty() {
		return fHtmlLabelProperty;
	}



	@Override
	public BooleanProperty activeProperty() {
		return fActiveProperty;
	}



	/**
	 * The parameter gets this element as parent, and any change to the parameter is re-fired as a
	 * change of this element.
	 */
	protected final void addParameter(final Parameter pParameter) {
		fParameters.add(pParameter);
		pParameter.getParentsHandler().addParent(this);
		pParameter.addListener(pObservable -> fireChanged());
	}



	protected final void addParameters(final List<Parameter> pParameterList) {
		for (final Parameter parameter : pParameterList) {
			addParameter(parameter);
		}
	}



	@Override
	public void addListener(final InvalidationListener pListener) {
		fListeners.add(pListener);
	}



	public void removeListener(final InvalidationListener pListener) {
		fListeners.remove(pListener);
	}



	/**
	 * Listeners run synchronously, in registration order, once per registration. They must not add
	 * or remove listeners during notification, or the ArrayList iteration throws
	 * ConcurrentModificationException.
	 */
	protected void fireChanged() {
		for (final InvalidationListener listener : fListeners) {
			listener.invalidated(this);
		}
	}



	/** @return {@code true} si l'élément est activable. */
	@Override
	public boolean isActivable() {
		// The flag alone does not decide; inactive parents make the element non-activable.
		return getParentsHandler().isActive() && fActivableProperty.get();
	}



	public BooleanProperty activableProperty() {
		return fActivableProperty;
	}



	/**
	 * Called only from the constructor; activableProperty() still exposes the property to outside
	 * writers.
	 */
	private void setActivable(final boolean pActivable) {
		fActivableProperty.set(pActivable);
	}



	/** Cette propriété permet d'afficher le label ({@link BooleanProperty} : {@code true}) ou de le cacher ({@code false}. */
	public BooleanProperty showLabelProperty() {
		return fShowLabelProperty;
	}



	/** @return <code>true</code> si le label est visible. */
	public boolean isShowLabel() {
		return fShowLabelProperty.get();
	}



	/** @param pState Si <code>true</code>, le label est visible. */
	public void setShowLabel(final boolean pState) {
		fShowLabelProperty.set(pState);
	}



	/** @return the htmlLabelCpltProperty */
	public StringProperty htmlLabelCpltProperty() {
		return fHtmlLabelCpltProperty;
	}



	/** @return the LabelCpltProperty */
	public String getHtmlLabelCplt() {
		return fHtmlLabelCpltProperty.get();
	}



	/** @param pCplt the label complet to set */
	public void setHtmlLabelCplt(final String pCplt) {
		fHtmlLabelCpltProperty.set(pCplt);
	}



	@Override
	public MessageList validate() {
		final MessageList res = new MessageList();

		// Inactive parameters are skipped, so their invalid values raise no message.
		for (final Parameter parameter : fParameters.list()) {
			if (parameter.isActive()) {
				res.addAll(parameter.validate());
			}
		}

		return res;
	}



	@Override
	public ParamChoiceType getParamChoiceType() {
		return ParamChoiceType.CHECK;
	}



	/**
	 * @return if <code>true</code>, the element stays visible whether it is active or not.
	 */
	public boolean isAlwaysVisible() {
		return fAlwaysVisible;
	}



	/** @param pAlwaysVisible if <code>true</code>, the element stays visible whether it is active or not. */
	public void setAlwaysVisible(final boolean pAlwaysVisible) {
		fAlwaysVisible = pAlwaysVisible;
	}



	@Override
	public StringProperty tooltipTextproperty() {
		return fTooltipTextProperty;
	}



	@Override
	public final String getToolTipText() {
		return tooltipTextproperty().get();
	}



	public boolean needsCalibration() {
		// Only active parameters count; the first one needing calibration ends the loop.
		for (final Parameter p : fParameters.getActives()) {
			if (p.needsCalibration()) {
				return true;
			}
		}

		return false;
	}
}
