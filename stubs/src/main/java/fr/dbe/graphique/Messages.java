// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.util.Map;

/**
 * Texts of the chart library.
 */
public final class Messages {
    private static final Map<String, String> TEXTES = Map.of(
            "JPanneauGraphique.38", "Text files (*.txt)",
            "JPanneauGraphique.39", "The file already exists. Overwrite it?",
            "JPanneauGraphique.40", "Confirm",
            "JPanneauGraphique.41", "The file could not be saved.");

    private Messages() {
    }

    /**
     * @return the text of pKey, or !pKey! when there is none
     */
    public static String getString(final String pKey) {
        final String texte = TEXTES.get(pKey);
        return texte == null ? '!' + pKey + '!' : texte;
    }
}
