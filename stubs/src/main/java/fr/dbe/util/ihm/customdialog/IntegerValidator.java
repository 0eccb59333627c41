// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.util.ihm.customdialog;

/**
 * Accepts integers within [min, max].
 */
public class IntegerValidator implements Validator<Integer> {
    private final int fMin;
    private final int fMax;

    public IntegerValidator(final int pMin, final int pMax) {
        fMin = pMin;
        fMax = pMax;
    }

    @Override
    public Integer validate(final String pTexte) {
        try {
            final int v = Integer.parseInt(pTexte.trim());
            return v >= fMin && v <= fMax ? v : null;
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String getMessage() {
        return "Enter an integer between " + fMin + " and " + fMax;
    }
}
