/*
 * Models one selectable configuration of a reservoir that owns a list of parameters, starting with
 * its initial-height parameter, and a list of flows. The config is a child of its reservoir and
 * registers itself as parent of each parameter and flow it adds. Its active flag is true only when
 * it is selected and its parents handler reports active, and is recomputed whenever the selection
 * changes. Selection changes and parameter invalidations are forwarded to registered
 * InvalidationListeners, with this config as the source. Save and load work on keys under the
 * given prefix extended by the lowercased type name.
 */
package fr.quanonor.karstmod.modele.reservoirconfig;

import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.IParametrable;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterList;
import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.TypeInit;
import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.observable.ChildrenHandler;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.observable.IParent;
import fr.quanonor.karstmod.modele.observable.ParentsHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;

public abstract class ReservoirConfig implements IParent, IChild, IParametrable
{
	private static final String ATTR_SELECTED = "selected";
	private static final String ATTR_H0 = "h0";

	private final ReservoirConfigType fType;
	private final ParameterList fParameters;
	private final List<Flow> fFlows;
	private final ParentsHandler fParentsHandler;
	private final ChildrenHandler fChildrenHandler;
	private final BooleanProperty fSelectedProperty;
	private final BooleanProperty fActiveProperty;
	private final Parameter fH0;
	
	/**
	 * Own listener list, notified by fireChanged rather than through the properties' listener
	 * lists.
	 */
	private final List<InvalidationListener> fListeners;

	public ReservoirConfig(Reservoir pReservoir, ReservoirConfigType pType)
	{
		fType= pType;
		fListeners= new ArrayList<>();
		
		fParameters= new ParameterList();
		fFlows= new ArrayList<>();
		fParentsHandler= new ParentsHandler(this);
		fChildrenHandler = new ChildrenHandler(this);
		fSelectedProperty = new SimpleBooleanProperty();
		fActiveProperty = new SimpleBooleanProperty();
		
		// Keeps the active property in step with selection; parent-driven changes reach it through
		// the reservoir's children handler instead.
		fSelectedProperty.addListener((ChangeListener<Boolean>) (pObservable, pOldValue, pNewValue) -> {fActiveProperty.set(isActive());});
		// Each property in the array forwards its changes to this config's listeners; more
		// properties can be added to the array to share that wiring.
		for (Property<?> property : new Property[] { fSelectedProperty }) {
			property.addListener((pObservable, pOldValue, pNewValue) -> {fireChanged();});
		}	
		
		// The reservoir must be a parent before any active value is computed, since isActive
		// consults the parents handler.
		fParentsHandler.addParent(pReservoir);
		
		// A new SimpleBooleanProperty already holds false, so this set changes nothing and no
		// listener runs.
		setSelected(false);
		
		// The key is the reservoir name plus 0, and the display label writes the 0 as an HTML
		// subscript.
		fH0 = new Parameter(ATTR_H0, pReservoir.getName() + "0", pReservoir.getName() + "<sub>0</sub>", true, false, TypeInit.DEFAULT, Dimension.HEIGHT, 0., 0.);
		addParameter(fH0);
	}
	
	public final Parameter getH0()
	{
		return fH0;
	}
	
	@Override
    public ParentsHandler getParentsHandler()
    {
        return fParentsHandler;
    }
	
	@Override
    public ChildrenHandler getChildrenHandler()
    {
        return fChildrenHandler;
    }
	
	public void addFlow(Flow pFlow)
	{
		fFlows.add(pFlow);
		// Flows get this config as parent but, unlike parameters, their changes are not forwarded
		// to listeners.
		pFlow.getParentsHandler().addParent(this);
	}
	
	protected void addParameter(Parameter pParameter)
	{
		fParameters.add(pParameter);
		pParameter.getParentsHandler().addParent(this);
		// Any invalidation of the parameter is re-announced as a change of this whole config.
		pParameter.addListener(pObservable -> fireChanged());
	}
	
	public ReservoirConfigType getType()
	{
		return fType;
	}

	public List<Flow> getFlows()
	{
		return fFlows;
	}

	@Override
	public List<Parameter> getParameters()
	{
		return fParameters.list();
	}
	
	@Override
	public BooleanProperty activeProperty()
	{
		return fActiveProperty;
	}

	@Override
	public boolean isActive()
	{
		// Selection alone is not enough: an unselected config, or one whose parents are inactive,
		// reports false.
		return isSelected() && getParentsHandler().isActive();
	}

	public BooleanProperty selectedProperty()
	{
		return fSelectedProperty;
	}

	@Override
	public boolean isSelected()
	{
		return selectedProperty().get();
	}
	
	public void setSelected(boolean pSelected)
	{
		fSelectedProperty.set(pSelected);
	}
	
	@Override
	public void addListener(InvalidationListener pListener)
	{
		fListeners.add(pListener);
	}
	
	public void removeListener(InvalidationListener pListener)
	{
		fListeners.remove(pListener);
	}

	/**
	 * Listeners receive this config, not the property or parameter that changed.
	 */
	private void fireChanged()
	{
		for (InvalidationListener listener : fListeners) {
			listener.invalidated(this);
        }
	}

	public void save(Properties pProperties, String pPrefixe, boolean pActiveOnly)
	{
		// For example, prefix r1. and a type printed as Linear give keys such as
		// r1.linear.selected.
		String prefixe= pPrefixe + fType.toString().toLowerCase() + ".";

		// With pActiveOnly, an inactive config writes nothing at all, not even its selected flag.
		if (pActiveOnly && !isActive())
			return;
		pProperties.put(prefixe + ATTR_SELECTED, String.valueOf(isSelected()));
		
		fParameters.save(pProperties, prefixe, pActiveOnly);
	}
	
	public void load(Properties pProperties, String pPrefixe) throws Exception
	{
		String prefixe= pPrefixe + fType.toString().toLowerCase() + ".";
		
		// A missing key loads as false; a changed value updates the active flag and notifies
		// listeners.
		setSelected(Boolean.parseBoolean(pProperties.getProperty(prefixe + ATTR_SELECTED, "false")));
		
		fParameters.load(pProperties, prefixe);
	}

	/**
	 * Only active parameters are checked; messages from inactive ones are never collected.
	 */
	public MessageList validate()
	{
		MessageList res = new MessageList();
		for (Parameter p : fParameters.list())
			if (p.isActive())
				res.addAll(p.validate());
		return res;
	}

	@Override
    public Parameter getParameter(String pName)
    {
    	return fParameters.getByName(pName);
    }

	@Override
	public ParamChoiceType getParamChoiceType()
	{
		return ParamChoiceType.CHECK;
	}
}
