// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.util.commun;

/**
 * Listener of an edited element.
 */
public interface IElementListener {
    /**
     * @return whether the element can be deactivated
     */
    boolean desactivable();

    /**
     * Called when the value of the element changed.
     */
    void valeurModifiee(Object pValeur);
}
