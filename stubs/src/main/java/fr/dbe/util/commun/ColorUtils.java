// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.util.commun;

import java.awt.Color;

/**
 * Colour helpers.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * @return pNombre colours of evenly spread hues (full saturation, slightly dark brightness)
     */
    public static Color[] genHSB(final int pNombre) {
        final Color[] couleurs = new Color[pNombre];
        for (int i = 0; i < pNombre; i++) {
            couleurs[i] = Color.getHSBColor((float) i / pNombre, 0.9f, 0.85f);
        }
        return couleurs;
    }
}
