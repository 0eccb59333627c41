package fr.quanonor.karstmod.modele.observable;

/**
 * A parent: its children are active only while it is active.
 */
public interface IParent extends IActive
{
	/** @return the handler that propagates this parent's activity to its children. */
	ChildrenHandler getChildrenHandler();
}
