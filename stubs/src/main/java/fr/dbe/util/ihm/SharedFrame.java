// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.util.ihm;

import javax.swing.JFrame;

/**
 * An invisible frame used as owner of dialogs; the caller disposes it.
 */
public class SharedFrame extends JFrame {
    private static final long serialVersionUID = 1L;

    public SharedFrame() {
        super();
        setUndecorated(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
}
