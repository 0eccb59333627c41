// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

/**
 * A component that can show a busy message instead of its content.
 */
public interface Busyable {
    /**
     * Shows pMessage instead of the content until {@link #setReady()}.
     */
    void setBusy(String pMessage);

    /**
     * Shows the content again.
     */
    void setReady();
}
