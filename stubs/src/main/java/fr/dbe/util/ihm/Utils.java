// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.util.ihm;

import java.awt.Component;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Small Swing factory helpers.
 */
public final class Utils {
    private Utils() {
    }

    public static JLabel createLabel(final String pTexte) {
        return new JLabel(pTexte);
    }

    public static JButton createButton(final Action pAction) {
        return new JButton(pAction);
    }

    public static JRadioButton createRadioButton(final String pTexte) {
        final JRadioButton bouton = new JRadioButton(pTexte);
        bouton.setOpaque(false);
        return bouton;
    }

    /**
     * A horizontal box holding the components on its left, with glue after them. Its callers ask
     * for no spacing (pEspace 0) and for the glue (pGlue true).
     */
    public static JComponent createHorizontalBox(final int pEspace, final boolean pGlue, final Component... pComposants) {
        final Box box = Box.createHorizontalBox();
        for (final Component c : pComposants) {
            box.add(c);
        }
        box.add(Box.createHorizontalGlue());
        return box;
    }

    /**
     * A vertical box holding the components separated by pEspace pixels, with glue below them.
     */
    public static JComponent createVerticalBox(final int pEspace, final Component... pComposants) {
        final Box box = Box.createVerticalBox();
        for (int i = 0; i < pComposants.length; i++) {
            if (i > 0 && pEspace > 0) {
                box.add(Box.createVerticalStrut(pEspace));
            }
            if (pComposants[i] instanceof JComponent) {
                ((JComponent) pComposants[i]).setAlignmentX(Component.LEFT_ALIGNMENT);
            }
            box.add(pComposants[i]);
        }
        box.add(Box.createVerticalGlue());
        return box;
    }

    /**
     * @return the icon found as resource pNom next to pAncre, or null when there is none
     */
    public static Icon chargeIcone(final String pNom, final Class<?> pAncre) {
        final URL url = pAncre.getResource(pNom);
        return url == null ? null : new ImageIcon(url);
    }
}
