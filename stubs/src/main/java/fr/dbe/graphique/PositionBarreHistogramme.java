// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

/**
 * Where the bar (or step) of value i lies relative to its abscissa x: on [x - pas, x], centred on x,
 * or on [x, x + pas].
 */
public enum PositionBarreHistogramme {
    GAUCHE, CENTRE, DROITE
}
