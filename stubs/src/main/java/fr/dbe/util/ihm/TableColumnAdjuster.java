// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.util.ihm;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes the columns of a table to the width of their header and cells.
 */
public class TableColumnAdjuster {
    private final JTable fTable;
    private final int fEspacement;
    private boolean fOnlyAdjustLarger = true;

    /**
     * @param pEspacement pixels added to the widest content of a column
     */
    public TableColumnAdjuster(final JTable pTable, final int pEspacement) {
        fTable = pTable;
        fEspacement = pEspacement;
    }

    /**
     * @param pOnlyAdjustLarger when true, columns are only widened, never narrowed
     */
    public void setOnlyAdjustLarger(final boolean pOnlyAdjustLarger) {
        fOnlyAdjustLarger = pOnlyAdjustLarger;
    }

    public void adjustColumns() {
        for (int i = 0; i < fTable.getColumnModel().getColumnCount(); i++) {
            adjustColumn(i);
        }
    }

    public void adjustColumn(final int pColonne) {
        if (pColonne < 0 || pColonne >= fTable.getColumnModel().getColumnCount()) {
            return;
        }
        final TableColumn colonne = fTable.getColumnModel().getColumn(pColonne);
        int largeur = 0;
        TableCellRenderer renderer = colonne.getHeaderRenderer();
        if (renderer == null && fTable.getTableHeader() != null) {
            renderer = fTable.getTableHeader().getDefaultRenderer();
        }
        if (renderer != null) {
            final Component c = renderer.getTableCellRendererComponent(fTable, colonne.getHeaderValue(), false, false, -1, pColonne);
            largeur = c.getPreferredSize().width;
        }
        for (int row = 0; row < fTable.getRowCount(); row++) {
            final Component c = fTable.prepareRenderer(fTable.getCellRenderer(row, pColonne), row, pColonne);
            largeur = Math.max(largeur, c.getPreferredSize().width + fTable.getIntercellSpacing().width);
        }
        largeur += fEspacement;
        if (fOnlyAdjustLarger) {
            largeur = Math.max(largeur, colonne.getPreferredWidth());
        }
        if (fTable.getTableHeader() != null) {
            fTable.getTableHeader().setResizingColumn(colonne);
        }
        colonne.setPreferredWidth(largeur);
        colonne.setWidth(largeur);
    }
}
