/*
 * Builds a panel with a title label above a read-only table of calibration and validation scores
 * for an objective-function run. setResults fills the table in a fixed row order: a title row, the
 * global result, one row per active part, then one row for each pair of seven metric classes and
 * distinct weighted descriptors, each computed by a separate run. The cell renderer reads fNbFct,
 * set by setResults, to decide which rows are styled as the extra metric rows. Column widths are
 * fitted after each update, and again when the user double-clicks a header border.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.util.ihm.JTable2ExcelAdapter;
import fr.dbe.util.ihm.TableColumnAdjuster;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.Utils;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.obj.AbstractObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.BE;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.KGE;
import fr.quanonor.karstmod.modele.obj.KGENP;
import fr.quanonor.karstmod.modele.obj.NSE;
import fr.quanonor.karstmod.modele.obj.ObjectiveFunctionDescriptor;
import fr.quanonor.karstmod.modele.obj.RPearson;
import fr.quanonor.karstmod.modele.obj.RSpearman;
import fr.quanonor.karstmod.modele.obj.VE;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;
import fr.quanonor.karstmod.modele.obj.parser.Part;
import fr.quanonor.karstmod.run.RunMonitor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Display a table with information on an objective function.
 */
public class JTableauWObj extends JPanel {

	/**
	 * Two pixels of padding on the left and right of every cell.
	 */
	private static final Border COLUMN_BORDER = BorderFactory.createEmptyBorder(0, 2, 0, 2);

	private final JLabel fTitre = new JLabel(Messages.getString("JTableauWObj.1"));
	private final JTable fTable = new JTable();
	private final TableColumnAdjuster fAdjuster;
	/**
	 * Number of active parts from the last setResults call, and 0 before the first call; the
	 * renderer italicizes rows from index fNbFct + 2 onward.
	 */
	private int fNbFct;

	/**
	 * Build the panel.
	 */
	public JTableauWObj() {
		super(new GridBagLayout());

		JScrollPane sp = new JScrollPane(fTable);
		sp.getVerticalScrollBar().setUnitIncrement(16);
		// With a zero preferred viewport size, the scroll pane requests no space for its content
		// and grows only through its GridBag weights.
		sp.getViewport().setPreferredSize(new Dimension(0,0));
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.ipadx = 0;
		constraints.ipady = 10;
		constraints.insets = new Insets(0, 5, 0, 5);
		// No fill and no weight, so the title keeps its natural size in the top-left corner.
		add(fTitre, constraints);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.ipadx = 0;
		constraints.ipady = 10;
		constraints.insets = new Insets(0, 5, 0, 5);
		// Spans two columns with weight on both axes, so the table takes all the remaining space
		// below the title.
		add(sp, constraints);
		
		fTitre.setFont(Styles.FONT_DEFAUT);
		fTable.setFont(Styles.FONT_DEFAUT);
		fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		fTable.setRowHeight(20);

		JTableHeader th = new JTableHeader();
		// Every header cell is an empty label, so the visible column titles come from data row 0
		// instead.
		th.setDefaultRenderer((table, value, isSelected, hasFocus, row, column) -> {
			Component c = new JLabel();
			c.setBackground(Color.WHITE);
			return c;
		});
		fTable.setTableHeader(th);
		
		fTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public Component getTableCellRendererComponent(final JTable pTable, final Object pValue,
					final boolean pIsSelected, final boolean pHasFocus, final int pRow, final int pColumn) {
				Component c = super.getTableCellRendererComponent(pTable, pValue, pIsSelected, pHasFocus, pRow, pColumn);
				try {
					// Row 0 acts as the header, shown bold on the table background colour; row 1,
					// the global result, is also bold.
					if (pRow == 0) {
						c.setFont(Styles.FONT_BOLD);
						c.setBackground(Styles.WOBJ_TAB_BACKGROUND);
					} else if (pRow == 1) {
						c.setFont(Styles.FONT_BOLD);
						c.setBackground(Color.WHITE);
					} else {
						c.setBackground(Color.WHITE);							
					}
					// The DefaultTableCellRenderer returns itself, so this sets the colour of c.
					// Row 0 keeps its header colour even when selected.
					if (pIsSelected && pRow > 0) {
						setBackground(Styles.WOBJ_TAB_BACKGROUND_SELECTED);
					}
					if (pColumn >= 1) {
						((JLabel) c).setHorizontalAlignment(JLabel.RIGHT);
					} else {
						((JLabel) c).setHorizontalAlignment(JLabel.LEFT);
					}
					// With fNbFct = 2, rows 0 to 3 are the title, global and part rows, and rows 4
					// and later are drawn in italic with the secondary colour.
					if (pRow >= fNbFct + 2) {
						c.setFont(Styles.FONT_ITALIC);
						c.setForeground(Styles.WOBJ_TAB_TEXT_COLOR_OTHER);
					} else {
						c.setForeground(Color.BLACK);
					}
					((JComponent) c).setBorder(COLUMN_BORDER);
				} catch (Exception e) {
				}
				return c;
			}
		});
		
		fAdjuster = new TableColumnAdjuster(fTable, 5);
		fAdjuster.setOnlyAdjustLarger(false);
		JTable2ExcelAdapter t2ea = new JTable2ExcelAdapter(fTable);
		t2ea.enableCopy();
		
		// Manage cell edition
		fTable.setModel(new DefaultTableModel() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public boolean isCellEditable(final int pRow, final int pColumn) {
				// Every cell is read-only.
				return false;
			}			
		});
		
		// Protect against TableColumns call out of range.
		fTable.setColumnModel(new DefaultTableColumnModel() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public TableColumn getColumn(final int pColumnIndex) {
				try {
					return super.getColumn(pColumnIndex);
				} catch (Exception ex) {
					throw new RuntimeException();
				}
			}
		});

		// Adjust column size to contents.
		fTable.getTableHeader().addMouseListener(new MouseAdapter() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void mouseClicked(final MouseEvent pE) {
				// On a double-click, the column widths are summed to find the left edge of each
				// column. A click within 3 pixels of column i's left edge resizes column i - 1,
				// whose right edge it is, or all columns when Shift is held. For example, with
				// widths 50 and 80, a click at x = 52 matches i = 1 and resizes column 0.
				if (pE.getClickCount() == 2) {
					int px = pE.getPoint().x;
					int x = 0;
					int i;
					for (i = 0; i < fTable.getColumnCount(); i++) {
						if (Math.abs(px - x) <= 3) {
							// We are on the left border of the selected column, but the
							// first column doesn't have one!
							if (pE.isShiftDown()) {
								fAdjuster.adjustColumns();
							} else if (i > 0) {
								fAdjuster.adjustColumn(i - 1);
							}
							return;
						}
						x += fTable.getColumnModel().getColumn(i).getWidth();
					}
					// After the loop, x is the total width and i is the column count, so i - 1 is
					// the last column.
					if (Math.abs(px - x) <= 3) {
						// We are on the right border of the last column.
						if (pE.isShiftDown()) {
							fAdjuster.adjustColumns();
						} else { 
							fAdjuster.adjustColumn(i - 1);							
						}
					}
				}
			}
		});		

	}

	/**
	 * Set results in table.
	 * 
	 * @param pResults run results to set
	 * @param pRunMonitor run manager
	 */
	public void setResults(final WobjRunResults pResults, final RunMonitor pRunMonitor) {

		// The active part count sizes the per-part rows, and coefSum rescales each part's score.
		fNbFct = pResults.getGlobalObjectiveFunction().getActivePartNumber();
		double coefSum = pResults.getGlobalObjectiveFunction().getCoefSum();

		// The panel is hidden when there are no active parts, but the table is still filled.
		setVisible(fNbFct > 0);

		List<Class<? extends AbstractObjectiveFunction>> classList = List.of(
				BE.class, KGE.class, KGENP.class, NSE.class, RPearson.class, RSpearman.class, VE.class);

		// Add the descriptors that we will try
		List<ObjectiveFunctionDescriptor> descs = new ArrayList<>();
		// Keeps descriptors with a nonzero weight and drops later duplicates. A duplicate is one
		// whose variable name and converter are the same references and whose ranges are equal.
		for (ObjectiveFunctionDescriptor desc: pRunMonitor.getWobj().getDescriptors()) {
			if (desc.getWeight() != 0) {
				boolean exists = false;
				for (ObjectiveFunctionDescriptor desc2: descs) {
					if (desc.getVarname() == desc2.getVarname() &&
							desc.getConverter() == desc2.getConverter() &&
							Objects.equals(desc.getRange(), desc2.getRange())) {
						exists = true;
						break;
					}
				}
				if (! exists) {
					descs.add(desc);					
				}
			}
		}

		fTitre.setText(Utils.addHtmlTag(Messages.getString("WOBJ.name") + " = " + pResults.getGlobalFctLabel()));
		String[] titles = new String[] { "",
				Messages.getString("JTableauWObj.2"),
				Messages.getString("JTableauWObj.3") };
		// Row count is the title row, the global row, the part rows, and seven rows per distinct
		// descriptor; for example, 2 parts and 3 descriptors give 2 + 2 + 21 = 25 rows.
		String[][] values = new String[2 + fNbFct + (classList.size() * descs.size())][titles.length];
		int lig = 0;

		values[lig][0] = "Function";
		values[lig][1] = Messages.getString("JWobjs.4");
		values[lig][2] = Messages.getString("JWobjs.5");
		lig++;

		values[lig][0] = Messages.getString("WOBJ.name");
		values[lig][1] = format(pResults.getWobjCalibrationBest().getRes());
		values[lig][2] = format(pResults.getWobjValidationForCalibrationBest().getRes());
		lig++;

		for (int i = 0; i < fNbFct; i++) {
			values[lig][0] = "  " + pResults.functionLabel(i);
			// Each part's score is divided by its weight and multiplied by coefSum. For example,
			// 0.3 with weight 0.5 and coefSum 1 gives 0.6. A zero weight yields an infinite or NaN
			// double.
			values[lig][1] = format(pResults.getWobjCalibrationBest().getObjs()[i] / pResults.getWeight(i) * coefSum);
			values[lig][2] = format(pResults.getWobjValidationForCalibrationBest().getObjs()[i] / pResults.getWeight(i) * coefSum);
			lig++;
		}
		
		for (Class<? extends AbstractObjectiveFunction> c: classList) {
			for (ObjectiveFunctionDescriptor desc : descs) {
				// Each metric class is paired with each descriptor (classes outer, descriptors
				// inner) to build a one-part global function with weight 1.0, which is run through
				// the run monitor. Its calibration and validation results fill the row.
				GlobalObjectiveFunction wObj = new GlobalObjectiveFunction();
				Part part = new Part(1.0, c, desc.getConverter(), desc.getVarname(), desc.getRange(), desc.getParameters());
				wObj.addPart(new ObjectiveFunctionDescriptor(part));
				WobjRunResults results = pRunMonitor.doRun(wObj);
				values[lig][0] = "  " + wObj.getDescriptors().get(0).toStringWithoutWeight();
				values[lig][1] = format(results.getWobjCalibrationBest().getRes());
				values[lig][2] = format(results.getWobjValidationForCalibrationBest().getRes());
				lig++;
			}
		}
			
		((DefaultTableModel) fTable.getModel()).setDataVector(values, titles);
		
		// Fitting is queued on the event thread so it runs after the table has processed the new
		// model.
		SwingUtilities.invokeLater(fAdjuster::adjustColumns);
	}

	/**
	 * Format a number with 2 decimals or scientific writing.
	 * 
	 * @param pValue value to format
	 * @return formatted string
	 */
	private String format(final double pValue) {
		// Values of magnitude at least 0.01, or exactly zero, get two decimals, so 0.456 becomes
		// "0.46". Smaller values switch to scientific notation, so 0.00123 becomes "1.23E-3".
		if (Math.abs(pValue) >= 0.01 || pValue == 0) {
			return new DecimalFormat("0.00").format(pValue);
		}
		return new DecimalFormat("0.##E0").format(pValue);
	}

}
