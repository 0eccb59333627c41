// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique.formatter;

/**
 * Turns axis values into tick labels.
 */
public interface IFormatter {
    String format(double pValeur);

    String[] format(double[] pValeurs);
}
