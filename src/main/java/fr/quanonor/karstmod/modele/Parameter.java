/*
 * Models one model parameter, either numeric (JavaFX properties for min, max and value) or boolean
 * (its value is 1 or 0 from the selection, and min, max and value are null). Listeners set in the
 * constructors keep derived state current: selection drives the active flag, and active, mode, min
 * and max drive the calibrate flag through needsCalibration. Changes to selection, bounds, value
 * or the attached constraint are forwarded to registered InvalidationListeners via fireChanged.
 * save and load write and read the state as Properties keys built from a caller prefix and the
 * attribute name, and validate checks bounds or value by mode, then runs every added validator.
 */
package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.observable.ChildrenHandler;
import fr.quanonor.karstmod.modele.observable.IParent;
import fr.quanonor.karstmod.modele.observable.ParentsHandler;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

public class Parameter implements IParent, IFlowGroupElement{
	public static final String ATTR_SELECTED = "selected";
	public static final String ATTR_MIN = "min";
	public static final String ATTR_MAX = "max";
	public static final String ATTR_VALUE = "value";
	
	private final String fShortName;
	private final StringProperty fHtmlLabelProperty;
	private final StringProperty fTooltipTextProperty;
			 
	private final String fAttrName;
	private final ObjectProperty<Double> fMinProperty;
	private final ObjectProperty<Double> fMaxProperty;
	private final ObjectProperty<Double> fValueProperty;
	private final BooleanProperty fCalibrateProperty;
	private final BooleanProperty fSelectedProperty;
	private final TypeInit fTypeInit;
	private final Dimension fDimension;
	
	
	/** Mode, stored as the ordinal of a ModeKarstMod value */
	private final IntegerProperty fModeProperty;
	private final BooleanProperty fActiveProperty;
	private final List<InvalidationListener> fListeners;
	private final ParentsHandler fParentsHandler;
	private final ChildrenHandler fChildrenHandler;
	/**
	 * False only for boolean parameters, whose min, max and value properties are null; methods
	 * test it or the properties for null before reading them.
	 */
	private final boolean fHasValue;
	private final List<IParameterValidator> fValidators;
	
	
	private int fLevel;
	
	/** Label, can be changed on the fly */
	private String fLabel;
	/**
	 * Bounds given to the bounded constructor, restored by raz; they stay 0 when the unbounded
	 * constructor is used.
	 */
	private double fMinIni;
	private double fMaxIni;
	
	/** Equals true if user can modify the parameter value on interface */
	private boolean fActivable;
	private ParameterConstraint fConstraint;
	private Color fColor;
	/**
	 * Kept so the same listener instance can be removed from the previous constraint when
	 * setConstraint replaces it.
	 */
	private ChangeListener<Object> fConstraintListener;
	
	/**
	 * When true, getMax and getValue both return min, so the parameter behaves as a fixed value.
	 */
	private boolean fConstant; 
	private boolean fTop= true;

	
	//******************************************************************************
	//*	Constructors 
	//******************************************************************************
	
	/** Constructor without bounds. Min, Max and Value are initialised to 0. */
	public Parameter(String pNomAttribut, String pLibelle, String pLibelleHtml, boolean pSelected, boolean pActivable,TypeInit pTypeInit, Dimension pDimension){
		this(pNomAttribut, pLibelle, pLibelleHtml, pSelected, pActivable,pTypeInit, pDimension, true);
	}

	/** Constructor with bounds */
	public Parameter(String pNomAttribut, String pLibelle, String pLibelleHtml, boolean pSelected, boolean pActivable,TypeInit pTypeInit, Dimension pDimension, double pMin, double pMax){
		// min and max are set after the shared constructor has installed its listeners, so these
		// sets notify listeners and recompute the calibrate flag.
		this(pNomAttribut, pLibelle, pLibelleHtml, pSelected, pActivable,pTypeInit,pDimension, true);
		setMin(pMin);
		setMax(pMax);
		fMinIni = pMin;
		fMaxIni = pMax;
	}

	private Parameter(String pNomAttribut, String pLibelle, String pLibelleHtml, boolean pSelected, boolean pActivable, TypeInit pTypeInit, Dimension pDimension, boolean pChecked){
		fSelectedProperty    = new SimpleBooleanProperty();
	    fActiveProperty  = new SimpleBooleanProperty();
		fMinProperty     = new SimpleObjectProperty<Double>();
		fMaxProperty     = new SimpleObjectProperty<Double>();
		fValueProperty   = new SimpleObjectProperty<Double>();
		fModeProperty    = new SimpleIntegerProperty();
		fCalibrateProperty    = new SimpleBooleanProperty();
		fTooltipTextProperty  = new SimpleStringProperty();
		fParentsHandler  = new ParentsHandler(this);
		fChildrenHandler = new ChildrenHandler(this);
		fListeners       = new ArrayList<InvalidationListener>();
		fValidators 	 = new ArrayList<IParameterValidator>();
		// Active is recomputed here only when the selection changes.
		fSelectedProperty.addListener((ChangeListener<Boolean>)
				(pObservable, pOldValue, pNewValue) -> {fActiveProperty.set(isActive());});

		// Mode changes are not in this list, so they don't notify InvalidationListeners;
		// constraint changes are forwarded separately in setConstraint.
		for (Property<?> prop : new Property[]{fSelectedProperty,fMinProperty, fMaxProperty, fValueProperty})
			prop.addListener((pObservable, pOldValue, pNewValue) -> fireChanged());

		// These listeners are registered before fHasValue is assigned, so the initial sets below
		// see it as false and needsCalibration returns false for them; the flag is only recomputed
		// by a later change of active, mode, min or max.
		for (Property<?> prop : new Property[]{fActiveProperty, fModeProperty, fMaxProperty, fMinProperty})
	    	prop.addListener((pObservable, pOldValue, pNewValue) -> fCalibrateProperty.set(needsCalibration()));
		
		setMin(0d);
		setMax(0d);
		setValue(0d);
			
		setMode(ModeKarstMod.CALIBRATION);
		fHasValue = true;
		fAttrName = pNomAttribut;
		fShortName = pLibelle;
		fLabel = pLibelle;
		fHtmlLabelProperty = new SimpleStringProperty(pLibelleHtml);
		fSelectedProperty.set(pSelected);
		fActivable = pActivable;
		this.fTypeInit = pTypeInit;
		this.fDimension = pDimension;
	}
	
	/** Constructor for boolean parameter, valued with 0 or 1
	 *  Min, Max and Value must be ignored
	 * */
	public Parameter(String pNomAttribut, String pLibelle, String pLibelleHtml, boolean pSelected){
		fSelectedProperty    = new SimpleBooleanProperty();
	    fActiveProperty  = new SimpleBooleanProperty();
		fCalibrateProperty    = new SimpleBooleanProperty(false);
		fTooltipTextProperty = new SimpleStringProperty();
		fModeProperty    = new SimpleIntegerProperty();
 		fParentsHandler  = new ParentsHandler(this);
 		fChildrenHandler = new ChildrenHandler(this);
		fListeners       = new ArrayList<InvalidationListener>();
		fValidators 	 = new ArrayList<IParameterValidator>();
		fValueProperty   = null;
		fMinProperty     = null;
		fMaxProperty     = null;

		// A boolean parameter has no min, max or value properties, so this single listener does
		// both the active update and the change notification.
		fSelectedProperty.addListener((ChangeListener<Boolean>)
				(pObservable, pOldValue, pNewValue) -> {
					fActiveProperty.set(isActive()); 
					fireChanged();
				});

		setMode(ModeKarstMod.CALIBRATION);
		fAttrName = pNomAttribut;
		fShortName = pLibelle;
		fLabel = pLibelle;
		fHtmlLabelProperty = new SimpleStringProperty(pLibelleHtml);
		fSelectedProperty.set(pSelected);
		fActivable = true;
		fHasValue = false;
		this.fTypeInit = null;
		this.fDimension = null;
	}

	
	//******************************************************************************
	//*	Validators, initialisors
	//******************************************************************************

	public void addValidator(IParameterValidator pValidator){
		fValidators.add(pValidator);
	}

	public List<Parameter> getValidateChainedParameters(){
		// Chained parameters of every validator are appended in order; duplicates across
		// validators are kept.
		List<Parameter> res = new ArrayList<Parameter>();
		if (!fValidators.isEmpty())
			for (IParameterValidator validator : fValidators)
				res.addAll(validator.chainedParameters());
		return res;
	}

	//******************************************************************************
	//*	Parent and Child support and related methods. 
	//******************************************************************************

	@Override
	public ChildrenHandler getChildrenHandler() {
		return fChildrenHandler;
	}

	@Override
	public ParentsHandler getParentsHandler() {
		return fParentsHandler;
	}

	public String getLabel() {
		return fLabel;
	}

	public void setLabel(String pLibelle) {
		fLabel = pLibelle;
	}

	/**
	 * Column title of the parameter in params_out.csv: the label, then the unit in parentheses
	 * with ³ and ² written 3 and 2, e.g. "k (1/d)".
	 */
	public String columnTitle() {
		// The unit is looked up by dimension; when none is found or it is blank, the title is the
		// bare label.
		String unite = Unit.getInstance().getBase().get(getDimension());
		return getLabel() + (unite == null || unite.isBlank() ? "" : " (" + unite.replace('\u00B3', '3').replace('\u00B2', '2') + ")");
	}

	public Double getMin() { 
		return fMinProperty.get(); 
	}

	public void setMin(double pMin) { 
		fMinProperty.set(pMin);
	}

	public Double getMax() {
		// A constant parameter reports its min as max, which makes needsCalibration treat its
		// range as fixed.
		return fConstant ? getMin() :  fMaxProperty.get();
	}

	public void setMax(double pMax) {
		fMaxProperty.set(pMax);
	}

	@Override
	public boolean isActive(){
		// Both conditions are needed: a selected parameter whose parents handler reports inactive
		// is itself inactive.
		return isSelected() && fParentsHandler.isActive();
	}

	@Override
	public boolean isSelected(){
		return fSelectedProperty.get();
	}

	@Override
	public void setSelected(boolean pSelected) {
		fSelectedProperty.set(pSelected); 
	}
	
	public Double getValue() {
		// Order matters: the constant check comes first, then a boolean parameter (null value
		// property) reads 1 when selected and 0 otherwise.
		if (fConstant)
			return fMinProperty.getValue();
		if (fValueProperty == null)
			return isSelected() ? 1d :0d;
		return  fValueProperty.get();
	}

	public void setValue(double pValeur) {
		fValueProperty.set(pValeur);
	}
	
	/** Returns true if parameter is editable **/
	@Override
	public boolean isActivable() {
		return fActivable;
	}

	/** Sets whether the parameter is editable **/
	public void setActivable(boolean pActivable) {
		this.fActivable = pActivable;
	}
	
	/** Returns the attribute name */
	public String getAttrName() {
		return fAttrName;
	}
	
	//******************************************************************************
	//*	Persistence and validation methods.
	//******************************************************************************

	public void save(Properties pProperties, String pPrefixe, boolean pActiveOnly) {
		// With prefix "model." and attribute "k sat", keys become "model.k_sat.selected",
		// "model.k_sat.min" and so on.
		String prefixe = getPropertiesPrefixe(pPrefixe);
		if (! pActiveOnly || isActive()){
			pProperties.put(prefixe+ATTR_SELECTED, String.valueOf(fSelectedProperty.get()));
			if (fMinProperty != null)
				pProperties.put(prefixe+ATTR_MIN, String.valueOf(getMin()));
			if (fMaxProperty != null)
				pProperties.put(prefixe+ATTR_MAX, String.valueOf(getMax()));
			if (fValueProperty != null)
				pProperties.put(prefixe+ATTR_VALUE, String.valueOf(getValue()));
			// The constraint is saved under the caller's prefix plus "constraint.", not under this
			// parameter's own key prefix; load reads it from the same place.
			if (fConstraint != null)
				fConstraint.save(pProperties,pPrefixe+"constraint.", pActiveOnly);
		}
	}

	
	public void load(Properties pProperties, String pPrefixe) throws Exception {
		String prefixe = getPropertiesPrefixe(pPrefixe);
		List<String> keys = new ArrayList<String>();
		keys.add(ATTR_SELECTED);
		if (fMinProperty != null)
			keys.add(ATTR_MIN);
		if (fMaxProperty != null)
			keys.add(ATTR_MAX);
		if (fValueProperty != null)
			keys.add(ATTR_VALUE);
		// Every required key is checked before anything is set, so a missing key throws without
		// changing this parameter; a value that does not parse as a double still throws
		// NumberFormatException part way through.
		for (String key: keys){
			key = prefixe+key;
			if (!pProperties.containsKey(key))
				throw new Exception(Messages.getString("Parametre.0")+" "+key+ " "+Messages.getString("Parametre.8")+".");
		}
		setSelected(Boolean.parseBoolean(pProperties.getProperty(prefixe+ATTR_SELECTED)));
		if (fMinProperty != null)
			setMin(Double.parseDouble(pProperties.getProperty(prefixe+ATTR_MIN)));
		if (fMaxProperty != null)
			setMax(Double.parseDouble(pProperties.getProperty(prefixe+ATTR_MAX)));
		if (fValueProperty != null)
			setValue(Double.parseDouble(pProperties.getProperty(prefixe+ATTR_VALUE)));
		if (fConstraint != null)
			fConstraint.load(pProperties, pPrefixe+"constraint.");
	}

	private String getPropertiesPrefixe(String pPrefixe) {
		// replaceAll replaces every space, so "a b c" gives "a_b_c.".
		return pPrefixe+getAttrName().replaceAll(" ", "_")+".";
	}

	public MessageList validate() {
		MessageList list = new MessageList();
		
		/* Contient une valeur : */
		if (hasValue())
			switch (getMode()){
			case CALIBRATION:
				/* possède une contrainte à comparer avec un paramètre actif. */
				if (fConstraint != null && fConstraint.isActive()){
					switch (fConstraint.getType()){
					case GREATER :
						/*cas de la contrainte MAX < x: le max doit être numérique et >= au max du paramètre comparé*/
						if (getMax() == null || Double.isNaN(getMax()))
							list.addError(Messages.getString("Parametre.16"), getLabel());
						else if (getMax() < fConstraint.getParameter().getMax())
							list.addError(Messages.getString("Parametre.21").		//$NON-NLS-1$
									replaceAll("@@name", fConstraint.getParameter().getLabel()), getLabel()); //$NON-NLS-1$
						break;
					case LESSER : 
						/*cas de la contrainte MIN > x: le min doit être numérique et <= au min du paramètre comparé*/
						if (getMin() == null || Double.isNaN(getMin()))
							list.addError(Messages.getString("Parametre.14"), getLabel());
						else	
							if (getMin() > fConstraint.getParameter().getMin())
							list.addError(Messages.getString("Parametre.22")
									.replaceAll("@@name", fConstraint.getParameter().getLabel()), getLabel());
						break;
					default :
						break;
					}
				}else{
					/* pas de contrainte ou contrainte inactive, min et max doivent être numérique*/
					if (getMin() == null || Double.isNaN(getMin())){
						// Cas particulier pour les paramètres marqués constants
						if (isConstant())
							list.addError(Messages.getString("Parametre.171"), getLabel()); //$NON-NLS-1$
						else
							list.addError(Messages.getString("Parametre.14"), getLabel()); //$NON-NLS-1$
						
					}
					// Max is not checked for constants because getMax returns min for them.
					if (!isConstant() && (getMax() == null || Double.isNaN(getMax())))
						list.addError(Messages.getString("Parametre.16"), getLabel()); //$NON-NLS-1$

					/* Min et Max doivent être tjrs corrects.*/
					if (getMin() != null && getMax() != null)
						if (getMin() > getMax())
							list.addError(Messages.getString("Parametre.18"), getLabel()); //$NON-NLS-1$
				}
				break;
			case RUN :
				if (getValue() == null || Double.isNaN(getValue())){
					list.addError(Messages.getString("Parametre.17"), getLabel());	 //$NON-NLS-1$
					// This break leaves the mode switch, skipping the constraint checks, but the
					// validators below still run.
					break;
				}
				/* Si la valeur est numérique et qu'il y a une contrainte active,
				 * on teste si la valeur respecte la contrainte.
				 * Exemple : z doit être > à x, avec x = 5. Si z = 2 => Erreur
				 * */
				ParameterConstraint constraint = getConstraint();
				if (constraint != null && constraint.isActive()){
					switch (constraint.getType()){
					case GREATER :
						/*cas de la contrainte Y > x: z doit être >= à la valeur du paramètre comparé*/
						if (getValue() < constraint.getParameter().getValue())
							list.addError(Messages.getString("Parametre.210").		//$NON-NLS-1$
									replaceAll("@@name", constraint.getParameter().getLabel()), getLabel()); //$NON-NLS-1$
						break;  
					case LESSER : 
						/*cas de la contrainte Y < x: z doit être <= à la valeur du paramètre comparé*/
						if (getValue() > constraint.getParameter().getValue())
							list.addError(Messages.getString("Parametre.220") //$NON-NLS-1$
									.replaceAll("@@name", constraint.getParameter().getLabel()), getLabel()); //$NON-NLS-1$
						break;
					default :
						break;
					} 
				} 
				break;
			default :
				break;
			}
		
		// Validators run in every mode, for boolean parameters too, and their messages are
		// appended after the built-in ones.
		for (IParameterValidator validator : fValidators)
			list.addAll(validator.validate(this));
		return list;
	}

	public TypeInit getTypeInit() {
		return fTypeInit;
	}

	/**
	 * Dimension of the parameter.
	 * 
	 * @return the dimension, null for boolean parameters
	 */
	public Dimension getDimension() {
		return fDimension;
	}


	public void setLibelleHtml(String pLibelleHtml) {
		fHtmlLabelProperty.set(pLibelleHtml);
	}

	@Override
	public StringProperty htmlLabelProperty() {
		return fHtmlLabelProperty;
	}

	public void raz() {
		// Each bound is restored only when its property exists, so boolean parameters are left
		// unchanged.
		if (fMinProperty != null)
			setMin(fMinIni);
		if (fMaxProperty != null)
			setMax(fMaxIni);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(Messages.getString("Parametre.0")+" [fLibelle=" + fLabel); //$NON-NLS-1$
		// The raw properties are read here, so a constant parameter shows its stored max and value
		// rather than min.
		if (fHasValue)
			sb.append(", fMin=").append(fMinProperty.get()).append(", fMax=").append(fMaxProperty.get()) //$NON-NLS-1$
					.append(", fValeur=").append(fValueProperty.get());
		sb.append("]\n"); //$NON-NLS-1$
		return sb.toString();
	}

	public boolean needsCalibration() {
		// hasValue is tested first so boolean parameters, whose min and max are null, return false
		// before getMax is called; a range with min equal to max, e.g. 2.0 and 2.0, needs no
		// calibration; with an active constraint the answer is delegated to the constraint.
		return fHasValue && getMode() == ModeKarstMod.CALIBRATION && isActive() && !getMax().equals(getMin()) && 
				(fConstraint == null  || !fConstraint.isActive() || fConstraint.needsCalibration());
	}

	public String getShortName() {
		return fShortName;
	}

	//******************************************************************************
	//*	Gestion de la contrainte.
	//******************************************************************************
	public ParameterConstraint getConstraint() {
		return fConstraint;
	}

	public void setConstraint(ParameterConstraint pConstraint) {
		// Re-setting the same constraint returns early, so its listeners are not registered twice.
		if (fConstraint == pConstraint)
			return;
		if (fConstraint != null){
			fConstraint.getParentsHandler().removeParent(this);
			fConstraint.calibrateProperty().removeListener(fConstraintListener);
			fConstraint.activeProperty().removeListener(fConstraintListener);
		}

		fConstraint = pConstraint;
		// pConstraint must not be null here, because it is dereferenced right after the
		// assignment.
		fConstraint.getParentsHandler().addParent(this);

		// The calibrate flag is recomputed whenever the constraint's own calibrate or active flags
		// change, and once immediately below.
		fConstraintListener = (pObservable, pOldValue, pNewValue) -> fCalibrateProperty.set(needsCalibration());
		fConstraint.calibrateProperty().addListener(fConstraintListener);
		fConstraint.activeProperty().addListener(fConstraintListener);
		fCalibrateProperty.set(needsCalibration());
		
		fConstraint.addListener(pObs -> fireChanged());
	}

	public Color getColor() {
		return fColor;
	}

	public void setColor(Color pColor) {
		this.fColor = pColor;
	}

	public ObjectProperty<Double> minProperty() {
		return fMinProperty;
	}
	public ObjectProperty<Double> maxProperty() {
		return fMaxProperty;
	}
	public ObjectProperty<Double> valueProperty() {
		return fValueProperty;
	}
	public BooleanProperty selectedProperty() {
		return fSelectedProperty;
	}

	public IntegerProperty modeProperty() {
		return fModeProperty;
	}

	@Override
	public BooleanProperty activeProperty() {
		return fActiveProperty;
	}

	public BooleanProperty calibrateProperty() {
		return fCalibrateProperty;
	}
	
	public ModeKarstMod getMode() {
		// The stored integer is used as an index into values(), so a value set directly on
		// modeProperty must be a valid ordinal or this throws.
		return ModeKarstMod.values()[fModeProperty.get()];
	}
	public void setMode(ModeKarstMod pMode) {
		this.fModeProperty.set(pMode.ordinal());
	}

	@Override
	public void addListener(InvalidationListener pListener) {
		fListeners.add(pListener);
	}

	public void removeListener(InvalidationListener pListener) {
		fListeners.remove(pListener);
	}

	private void fireChanged(){
		// The loop runs over the live list, so a listener must not add or remove listeners while
		// it is being notified.
		for (InvalidationListener listener : fListeners)
			listener.invalidated(this);
	}

	public boolean hasValue() {
		return fHasValue;
	}

	@Override
	public String getToolTipText() {
		return htmlLabelProperty().get();
	}

	@Override
	public String getHtmlFormulaLabel() {
		return htmlLabelProperty().get();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the label is hashed, matching equals; changing the label with setLabel while the
		// parameter is in a hash-based collection makes it unreachable there.
		result = prime * result + ((fLabel == null) ? 0 : fLabel.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Parameter other = (Parameter) obj;
		// Two parameters are equal when their labels are equal, regardless of bounds, value or
		// attribute name.
		if (fLabel == null)
			return other.fLabel == null;
		else
			return fLabel.equals(other.fLabel);
	}
	public int getLevel() {
		return fLevel;
	}

	public void setLevel(int pLevel) {
		fLevel = pLevel;
	}

	public String getHtmlLabel() {
		return htmlLabelProperty().get();
	}

	public boolean isTop() {
		return fTop;
	}

	public void setTop(boolean pTop) {
		this.fTop = pTop;
	}

	public void resetToMidValue() {
		if (fHasValue)
			switch (fTypeInit){
			case DEFAULT:
				// Arithmetic mean: min 2 and max 8 give value 5.
				setValue((getMin()+getMax())/2d);
				break;
			case LOG:
				// Geometric mean: min 1 and max 100 give log10 values 0 and 2, mean 1, so value
				// 10; a min of 0 gives log10 of negative infinity and a value of 0.
				setValue(Math.pow(10, (Math.log10(getMin())+Math.log10(getMax()))/2d));
				break;
			default:
				break;
			}        		
	}
	
	public boolean isConstant() {
		return fConstant;
	}

	public void setConstant(boolean pConstant) {
		// Takes effect on the next read: getMax and getValue return min from then on, but no
		// listener is notified of the change.
		this.fConstant = pConstant;
	}

	@Override
	public StringProperty tooltipTextproperty() {
		return fTooltipTextProperty;
	}

}
