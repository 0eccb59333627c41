package fr.quanonor.karstmod.modele.observable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.value.ChangeListener;

/**
 * Holds the parents of one child. The child is active only when every parent is active; the
 * active listeners are notified whenever the activity of a parent changes.
 */
public class ParentsHandler
{
	private final IChild fChild;
	private final List<IParent> fParents;
	private final List<InvalidationListener> fActiveListeners;
	private final ChangeListener<Boolean> fParentListener;

	public ParentsHandler(IChild pChild)
	{
		fChild= pChild;
		fParents= new ArrayList<>();
		fActiveListeners= new ArrayList<>();
		fParentListener= (pObservable, pOldValue, pNewValue) -> {
			fChild.activeProperty().set(fChild.isActive());
			fireActiveChanged();
		};
	}

	/**
	 * The parent is recorded first, so that the child's active flag, synced by the parent's
	 * children handler, already takes it into account.
	 */
	public void addParent(IParent pParent)
	{
		fParents.add(pParent);
		pParent.getChildrenHandler().addChild(fChild);
		pParent.activeProperty().addListener(fParentListener);
	}

	/**
	 * Adds one parent that is active while pCondition holds; the condition is evaluated again
	 * whenever the activity of one of pParents changes.
	 */
	public void addParents(BooleanSupplier pCondition, IParent... pParents)
	{
		ReadOnlyBooleanWrapper active= new ReadOnlyBooleanWrapper(pCondition.getAsBoolean());
		IParent composite= new IParent()
		{
			private final ChildrenHandler fChildrenHandler= new ChildrenHandler(this);

			@Override
			public boolean isActive()
			{
				return pCondition.getAsBoolean();
			}

			@Override
			public ReadOnlyBooleanProperty activeProperty()
			{
				return active.getReadOnlyProperty();
			}

			@Override
			public ChildrenHandler getChildrenHandler()
			{
				return fChildrenHandler;
			}
		};
		for (IParent parent : pParents)
			parent.activeProperty().addListener((pObservable, pOldValue, pNewValue) -> active.set(pCondition.getAsBoolean()));
		addParent(composite);
	}

	public void removeParent(IParent pParent)
	{
		fParents.remove(pParent);
		pParent.activeProperty().removeListener(fParentListener);
		fChild.activeProperty().set(fChild.isActive());
		fireActiveChanged();
	}

	/** @return {@code true} if every parent is active (or if there is none). */
	public boolean isActive()
	{
		for (IParent parent : fParents)
			if (!parent.isActive())
				return false;
		return true;
	}

	/** @param pListener notified, with the child, when the activity of a parent changes. */
	public void addActiveListener(InvalidationListener pListener)
	{
		fActiveListeners.add(pListener);
	}

	private void fireActiveChanged()
	{
		for (InvalidationListener listener : new ArrayList<>(fActiveListeners))
			listener.invalidated(fChild);
	}
}
