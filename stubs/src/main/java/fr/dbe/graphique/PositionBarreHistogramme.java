// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

/**
 * Where the bar (or step) of value i lies relative to its abscissa x: DROITE puts it on [x, x + pas].
 */
public enum PositionBarreHistogramme {
    DROITE
}
