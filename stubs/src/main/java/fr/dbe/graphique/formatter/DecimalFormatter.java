// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique.formatter;

import java.text.NumberFormat;

/**
 * Formats numbers with a fixed number of decimals (default locale), without grouping.
 */
public class DecimalFormatter {
    private final NumberFormat fFormat = NumberFormat.getNumberInstance();

    public DecimalFormatter() {
        fFormat.setGroupingUsed(false);
    }

    public void setNombreDecimales(final int pNombre) {
        fFormat.setMinimumFractionDigits(pNombre);
        fFormat.setMaximumFractionDigits(pNombre);
    }

    public String format(final double pValeur) {
        return fFormat.format(pValeur);
    }
}
