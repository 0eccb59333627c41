// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.util.ihm.customdialog;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog asking for one value, checked by a {@link Validator}. OK closes the dialog only when
 * the text is valid; {@link #getValidated()} then returns the value, or null after Cancel.
 *
 * @param <T> type of the value asked for
 */
public class CustomDialog<T> extends JDialog {
    private static final long serialVersionUID = 1L;
    private final JTextField fText = new JTextField(12);
    private final Validator<T> fValidator;
    private T fValidated;

    /**
     * @param pOwner owner frame
     * @param pLibelle label shown before the text field
     * @param pTitre title of the dialog
     * @param pValidator checks the text
     */
    public CustomDialog(final Frame pOwner, final String pLibelle, final String pTitre, final Validator<T> pValidator) {
        super(pOwner, pTitre, true);
        fValidator = pValidator;
        final JPanel saisie = new JPanel(new BorderLayout(5, 5));
        saisie.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        saisie.add(new JLabel(pLibelle), BorderLayout.WEST);
        saisie.add(fText, BorderLayout.CENTER);
        final JButton ok = new JButton("OK");
        final JButton annuler = new JButton("Cancel");
        ok.addActionListener(e -> valider());
        fText.addActionListener(e -> valider());
        annuler.addActionListener(e -> {
            fValidated = null;
            setVisible(false);
        });
        final JPanel boutons = new JPanel();
        boutons.add(ok);
        boutons.add(annuler);
        getContentPane().add(saisie, BorderLayout.CENTER);
        getContentPane().add(boutons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    private void valider() {
        final T valeur = fValidator.validate(fText.getText());
        if (valeur == null) {
            JOptionPane.showMessageDialog(this, fValidator.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        } else {
            fValidated = valeur;
            setVisible(false);
        }
    }

    public void setText(final String pTexte) {
        fText.setText(pTexte);
        fText.selectAll();
    }

    /**
     * @return the accepted value, or null when the dialog was cancelled
     */
    public T getValidated() {
        return fValidated;
    }
}
