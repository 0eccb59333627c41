// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

/**
 * Where the horizontal axis is drawn: at the bottom, at the top, or at the vertical value 0.
 */
public enum PositionAxeH {
    BAS, HAUT, ORIGINE
}
