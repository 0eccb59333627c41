// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

/**
 * Something that can be switched on or off as a whole (an inactive series is neither drawn nor
 * listed).
 */
public interface Activable {
    void setActive(boolean pActif);
}
