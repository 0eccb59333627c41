// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

/**
 * A monotonic scale applied to an axis before the linear mapping to pixels.
 */
public interface FonctionEchelle {
    double applique(double pValeur);

    double inverse(double pValeur);
}
