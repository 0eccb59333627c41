// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

/**
 * Base-10 logarithmic scale. Values that are not strictly positive map to NaN or -Infinity and are
 * not drawn.
 */
public class Log10Function implements FonctionEchelle {
    public Log10Function() {
    }

    @Override
    public double applique(final double pValeur) {
        return Math.log10(pValeur);
    }

    @Override
    public double inverse(final double pValeur) {
        return Math.pow(10, pValeur);
    }
}
