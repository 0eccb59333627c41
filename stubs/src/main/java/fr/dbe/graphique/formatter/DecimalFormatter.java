// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique.formatter;

import java.text.NumberFormat;

/**
 * Formats numbers with a fixed number of decimals (default locale). Without a set number of
 * decimals, up to 6 are shown as needed.
 */
public class DecimalFormatter implements IFormatter {
    private final NumberFormat fFormat = NumberFormat.getNumberInstance();

    public DecimalFormatter() {
        fFormat.setGroupingUsed(false);
        fFormat.setMaximumFractionDigits(6);
    }

    public void setNombreDecimales(final int pNombre) {
        fFormat.setMinimumFractionDigits(pNombre);
        fFormat.setMaximumFractionDigits(pNombre);
    }

    @Override
    public String format(final double pValeur) {
        return fFormat.format(pValeur);
    }

    @Override
    public String[] format(final double[] pValeurs) {
        final String[] res = new String[pValeurs.length];
        for (int i = 0; i < pValeurs.length; i++) {
            res[i] = format(pValeurs[i]);
        }
        return res;
    }
}
