// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

/**
 * Where the vertical axis is drawn: on the left, on the right, or at the horizontal value 0.
 */
public enum PositionAxeV {
    GAUCHE, DROITE, ORIGINE
}
