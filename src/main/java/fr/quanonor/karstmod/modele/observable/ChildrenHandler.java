/*
 * Keeps a parent's children and ties each added child's active flag to the parent, so the flag is
 * recomputed at once and again each time the parent's active property changes.
 */
package fr.quanonor.karstmod.modele.observable;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;

public class ChildrenHandler
{
	private final IParent fParent;
	private final ArrayList<IChild> fChildren;
	
	public ChildrenHandler(IParent pParent)
	{
		fParent= pParent;
		fChildren= new ArrayList<>();
	}
	
	public void addChild(IChild pChild)
	{
		// With no parent the child is neither stored nor listened to.
		if (fParent == null)
			return;
		fChildren.add(pChild);
		fParent.activeProperty().addListener((ChangeListener<Boolean>) (pObservable, pOldValue, pNewValue) -> {
			pChild.activeProperty().set(pChild.isActive());
		});
		pChild.activeProperty().set(pChild.isActive());
	}
	
	
	@Override
	public String toString()
	{
		return fChildren + "";
	}
}
