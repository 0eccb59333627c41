// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique.formatter;

/**
 * Labels an index axis with given texts: value i shows pLabels[i] (rounded index). Values outside
 * the array, or a null array, show the index itself.
 */
public class LabelFormatter implements IFormatter {
    private final String[] fLabels;

    public LabelFormatter(final String[] pLabels) {
        fLabels = pLabels;
    }

    @Override
    public String format(final double pValeur) {
        final long i = Math.round(pValeur);
        if (fLabels != null && i >= 0 && i < fLabels.length) {
            return fLabels[(int) i];
        }
        return Long.toString(i);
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
