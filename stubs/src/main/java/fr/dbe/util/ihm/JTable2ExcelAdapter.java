// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.util.ihm;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Copies the selected cells of a table to the clipboard as tab-separated text (one line per row),
 * which spreadsheets paste as cells.
 */
public class JTable2ExcelAdapter {
    private final JTable fTable;

    public JTable2ExcelAdapter(final JTable pTable) {
        fTable = pTable;
    }

    /**
     * Binds Ctrl+C on the table to {@link #copy()}.
     */
    public void enableCopy() {
        fTable.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "copy");
        fTable.getActionMap().put("copy", new AbstractAction("copy") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent pE) {
                copy();
            }
        });
    }

    /**
     * @return the selected cells as tab-separated lines
     */
    public String getSelectionText() {
        final int[] lignes = fTable.getSelectedRows();
        final int[] colonnes = fTable.getSelectedColumns();
        final StringBuilder sb = new StringBuilder();
        for (final int l : lignes) {
            for (int j = 0; j < colonnes.length; j++) {
                if (j > 0) {
                    sb.append('\t');
                }
                final Object v = fTable.getValueAt(l, colonnes[j]);
                sb.append(v == null ? "" : v.toString());
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    public void copy() {
        final StringSelection selection = new StringSelection(getSelectionText());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }
}
