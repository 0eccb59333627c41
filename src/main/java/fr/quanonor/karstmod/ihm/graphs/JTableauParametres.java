/*
 * Shows a read-only table of parameters, with a title label above a scroll pane that fills the
 * rest of the grid. Each call to setParametres replaces the whole data vector with one row per
 * parameter. Column widths are then recomputed later on the event thread by the adjuster built in
 * the constructor. Cells cannot be edited, and the table can be copied through the Excel adapter.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.util.ihm.JTable2ExcelAdapter;
import fr.dbe.util.ihm.TableColumnAdjuster;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.Utils;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Table of the optimal parameter set: one row per parameter with its value, unit and bounds.
 */
public class JTableauParametres extends JPanel {

	private final JLabel fTitre = new JLabel(Messages.getString("JResults.29"));
	private final JTable fTable = new JTable();
	/**
	 * Shared with setParametres, which reruns it after each data change.
	 */
	private final TableColumnAdjuster fAdjuster;

	public JTableauParametres() {
		super(new GridBagLayout());

		JScrollPane sp = new JScrollPane(fTable);
		sp.getVerticalScrollBar().setUnitIncrement(16);
		// A zero preferred size lets the weighted grid cell, not the table, decide the size.
		sp.getViewport().setPreferredSize(new Dimension(0, 0));

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.ipady = 10;
		constraints.insets = new Insets(0, 5, 0, 5);
		add(fTitre, constraints);

		// Anchor, insets and ipady carry over from the title. The title's zero weights let this
		// row take all extra space.
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		add(sp, constraints);

		fTitre.setFont(Styles.FONT_DEFAUT);
		fTable.setFont(Styles.FONT_DEFAUT);
		fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		fTable.setRowHeight(20);
		fTable.setModel(new DefaultTableModel() {
			@Override
			public boolean isCellEditable(final int pRow, final int pColumn) {
				return false;
			}
		});

		fAdjuster = new TableColumnAdjuster(fTable, 5);
		// Lets later adjustments narrow columns too, so widths follow the current data instead of
		// only growing.
		fAdjuster.setOnlyAdjustLarger(false);
		new JTable2ExcelAdapter(fTable).enableCopy();
	}

	/**
	 * Shows the given parameters with their current values.
	 *
	 * @param pParametres parameters, in display order
	 */
	public void setParametres(final List<Parameter> pParametres) {
		String[] titles = new String[] { Messages.getString("JTableauSSI.parameter"), "Value", "Unit", "Min", "Max" };
		// An empty list gives a table with column titles and no rows.
		Object[][] values = new Object[pParametres.size()][titles.length];
		int lig = 0;
		for (Parameter p : pParametres) {
			// A null dimension, or a null unit for it, ends as an empty unit cell below.
			String unit = p.getDimension() == null ? null : Unit.getInstance().getBase().get(p.getDimension());
			values[lig][0] = Utils.addHtmlTag(p.getHtmlLabel());
			// Value, min and max are stored unformatted and shown by the table's default renderer.
			values[lig][1] = p.getValue();
			values[lig][2] = unit == null ? "" : unit;
			values[lig][3] = p.getMin();
			values[lig][4] = p.getMax();
			lig++;
		}
		((DefaultTableModel) fTable.getModel()).setDataVector(values, titles);
		// Measured once the table has taken in the new data.
		SwingUtilities.invokeLater(fAdjuster::adjustColumns);
	}
}
