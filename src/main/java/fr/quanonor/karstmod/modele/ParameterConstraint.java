package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.observable.ParentsHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;

/**
 * Gère les contraintes sur les valeurs des paramètres.
 */
public class ParameterConstraint implements IChild, Observable {
	/** Attribute for the selected state. */
	public static final String ATTR_SELECTED = "selected";
	/** Attribute for the type. */
	public static final String ATTR_TYPE = "type";

	/**
	 * Instantiates a new parameter constraint.
	 * 
	 * @param pParent
	 *            the parent
	 * @param pParameter
	 *            the parameter
	 */
	public ParameterConstraint(final Parameter pParent, final Parameter pParameter) {
		fParent = pParent;
		fParameter = pParameter;
		fSelectedProperty = new SimpleBooleanProperty();
		fTypeProperty = new SimpleIntegerProperty();
		fActiveProperty = new SimpleBooleanProperty();
		fCalibrateProperty = new SimpleBooleanProperty(false);
		// Active also depends on the parents handler, but this listener recomputes it only when
		// the selection changes.
		fSelectedProperty.addListener((final ObservableValue<? extends Boolean> pObservable, final Boolean pOldValue,
				final Boolean pNewValue) -> {
			fActiveProperty.set(isActive());
		});
		// Only selection and type changes notify listeners registered through addListener; active
		// and calibrate changes do not.
		for (final Property<?> property : new Property<?>[] { fSelectedProperty, fTypeProperty }) {
			property.addListener((final ObservableValue<?> pObservable, final Object pOldValue,
					final Object pNewValue) -> {
				fireChanged();
			});
		}

		// Réévalue si cette contrainte nécessite une calibration quand son état actif,
		// son type ou les plages de valeurs des paramètres concernés changent
		for (final Property<?> property : new Property<?>[] { fActiveProperty, fTypeProperty, fParameter.minProperty(),
				fParameter.maxProperty(), fParent.minProperty(), fParent.maxProperty() }) {
			property.addListener((final ObservableValue<?> pObservable, final Object pOldValue,
					final Object pNewValue) -> {
				fCalibrateProperty.set(needsCalibration());
			});
		}
		// Listeners are already attached, but these values equal the property defaults (false, and
		// ordinal 0 because EQUAL is declared first), so no change event fires. This matters
		// because fParentsHandler is still null here, and isActive() in the selected listener
		// would fail on it.
		fSelectedProperty.set(false);
		fTypeProperty.set(ParameterConstraintType.EQUAL.ordinal());
		fParentsHandler = new ParentsHandler(this);
		fParentsHandler.addParent(pParameter);
		// The parent parameter receives this constraint only after all listeners and the handler
		// are set up.
		fParent.setConstraint(this);
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type of the constraint
	 */
	public ParameterConstraintType getType() {
		// The type is held as the enum ordinal, so reordering the constants changes what stored
		// integers mean. A value outside 0..2 throws ArrayIndexOutOfBoundsException.
		return ParameterConstraintType.values()[fTypeProperty.get()];
	}

	/**
	 * Sets the type.
	 * 
	 * @param pType
	 *            the type of the constraint
	 */
	public void setType(final ParameterConstraintType pType) {
		fTypeProperty.set(pType.ordinal());
	}

	/**
	 * Gets the parameter.
	 * 
	 * @return the parameter linked by this constraint
	 */
	public Parameter getParameter() {
		return fParameter;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quanonor.karstmod.modele.observable.IChild#isSelected()
	 */
	@Override
	public boolean isSelected() {
		return fSelectedProperty.get();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quanonor.karstmod.modele.observable.IChild#isActive()
	 */
	@Override
	public boolean isActive() {
		return fSelectedProperty.get() && fParentsHandler.isActive();
	}

	/**
	 * Sets the selected.
	 * 
	 * @param pSelected
	 *            the new selected
	 */
	public void setSelected(final boolean pSelected) {
		fSelectedProperty.set(pSelected);
	}

	/**
	 * Checks if is enable.
	 * 
	 * @return true, if is enable
	 */
	public boolean isEnable() {
		return fParentsHandler.isActive();
	}

	/**
	 * Save.
	 * 
	 * @param pProperties
	 *            the p properties
	 * @param pPrefixe
	 *            the pfx
	 * @param pActiveOnly
	 *            the active only
	 */
	public void save(final Properties pProperties, final String pPrefixe, final boolean pActiveOnly) {
		// With pActiveOnly set, an inactive constraint writes nothing. The type is written by its
		// enum name, not its ordinal.
		if (!pActiveOnly || isActive()) {
			pProperties.put(pPrefixe + ATTR_SELECTED, String.valueOf(fSelectedProperty.get()));
			pProperties.put(pPrefixe + ATTR_TYPE, String.valueOf(getType()));
		}
	}

	/**
	 * Load.
	 * 
	 * @param pProperties
	 *            the p properties
	 * @param pPrefixe
	 *            the pfx
	 * @throws Exception
	 *             the exception
	 */
	public void load(final Properties pProperties, final String pPrefixe) throws Exception {
		// Missing keys fall back to unselected and EQUAL. A type name that matches no constant
		// makes valueOf throw IllegalArgumentException.
		setSelected(Boolean.parseBoolean(pProperties.getProperty(pPrefixe + ATTR_SELECTED, "false")));
		setType(ParameterConstraintType
				.valueOf(pProperties.getProperty(pPrefixe + ATTR_TYPE, ParameterConstraintType.EQUAL.toString())));
	}

	/**
	 * Applique la contrainte à la valeur donnée. Si le type de contrainte n'est
	 * pas reconnu, renvoie NaN.
	 * 
	 * @param pValue
	 *            the p attr
	 * @return the double
	 */
	public double applyTo(final double pValue) {
		// EQUAL ignores pValue. With a parameter value of 5, GREATER turns 3 into 5 and keeps 7,
		// while LESSER keeps 3 and turns 7 into 5.
		switch (getType()) {
		case EQUAL:
			return fParameter.getValue();
		case GREATER:
			return Math.max(pValue, fParameter.getValue());
		case LESSER:
			return Math.min(pValue, fParameter.getValue());
		default:
			return Double.NaN;
		}
	}

	/**
	 * Returns true si tous les paramètres liés par cette contrainte ont des
	 * plages de valeurs et si ses plages ne sont pas compatibles
	 * 
	 * @return true, if successful
	 */
	public boolean needsCalibration() {
		// GREATER is flagged when the parent's max exceeds the linked parameter's max (e.g. 10 >
		// 8). LESSER is flagged when the parent's min is below the linked min. A missing bound on
		// either side means no calibration is needed.
		if (!isActive()) {
			return false;
		}
		switch (getType()) {
		case EQUAL:
			return false;
		case GREATER:
			if (fParent.getMax() != null && fParameter.getMax() != null) {
				return fParent.getMax() > fParameter.getMax();
			} else {
				return false;
			}
		case LESSER:
			if (fParent.getMin() != null && fParameter.getMin() != null) {
				return fParent.getMin() < fParameter.getMin();
			} else {
				return false;
			}
		default:
			return false;
		}
	}

	/**
	 * Gets the parents handler.
	 * 
	 * @return the parents handler
	 */
	@Override
	public ParentsHandler getParentsHandler() {
		return fParentsHandler;
	}

	/**
	 * Selected property.
	 * 
	 * @return the boolean property
	 */
	public BooleanProperty selectedProperty() {
		return fSelectedProperty;
	}

	/**
	 * Active property.
	 * 
	 * @return the boolean property
	 */
	@Override
	public BooleanProperty activeProperty() {
		return fActiveProperty;
	}

	/**
	 * Type property.
	 * 
	 * @return the integer property
	 */
	public IntegerProperty typeProperty() {
		return fTypeProperty;
	}

	/**
	 * Add a listener.
	 * 
	 * @param pListener
	 *            the p listener
	 */
	@Override
	public void addListener(final InvalidationListener pListener) {
		// Duplicates are kept, so a listener added twice is called twice per change.
		fListeners.add(pListener);
	}

	/**
	 * Remove a listener.
	 * 
	 * @param pListener
	 *            the p listener
	 */
	@Override
	public void removeListener(final InvalidationListener pListener) {
		fListeners.remove(pListener);
	}

	/**
	 * Fire invalidation event.
	 */
	private void fireChanged() {
		// This iterates the live list, so adding or removing a listener from inside invalidated()
		// makes the ArrayList iterator throw ConcurrentModificationException.
		for (final InvalidationListener listener : fListeners) {
			listener.invalidated(this);
		}
	}

	/**
	 * Gets the calibrate property.
	 * 
	 * @return the calibrate property
	 */
	public BooleanProperty calibrateProperty() {
		return fCalibrateProperty;
	}

	/** The parameter. */
	private final Parameter fParameter;

	/** The parent. */
	private final Parameter fParent;

	/** The type property. */
	private final IntegerProperty fTypeProperty;

	/** The selected property. */
	private final BooleanProperty fSelectedProperty;

	/** The active property. */
	private final BooleanProperty fActiveProperty;

	/** The parents handler. */
	private final ParentsHandler fParentsHandler;

	/** The listeners. */
	private final List<InvalidationListener> fListeners = new ArrayList<>();

	/** The calibrate property. */
	private final BooleanProperty fCalibrateProperty;
}
