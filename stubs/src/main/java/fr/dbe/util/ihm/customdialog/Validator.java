// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.util.ihm.customdialog;

/**
 * Checks and converts the text typed in a {@link CustomDialog}.
 *
 * @param <T> type of the converted value
 */
public interface Validator<T> {
    /**
     * @return the value read from pTexte, or null when the text is not valid
     */
    T validate(String pTexte);

    /**
     * @return the message shown when the text is not valid
     */
    String getMessage();
}
