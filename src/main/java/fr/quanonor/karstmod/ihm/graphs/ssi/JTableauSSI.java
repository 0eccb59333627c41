/*
 * Shows sensitivity indices per parameter in a read-only, sortable table under a title. setValues
 * passes the map to JTableauSSIModel, then sorts by total effect and refits the columns. The cell
 * renderers read each row back from that model through getIndex and getParameter. They convert
 * view rows to model rows because the sorter reorders them. Numeric cells draw a bar sized by the
 * row's normalised rank, name cells take the parameter's colour, Ctrl+C copies the cells, and a
 * double-click on a header border refits columns.
 */
package fr.quanonor.karstmod.ihm.graphs.ssi;

import fr.dbe.util.ihm.JTable2ExcelAdapter;
import fr.dbe.util.ihm.TableColumnAdjuster;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.SensitivityIndexes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

public class JTableauSSI extends JPanel
{
	private final JLabel fTitre = new JLabel(Messages.getString("JTableauSSI.title")); //$NON-NLS-1$
	private final JTable fTable = new JTable();
	private final TableColumnAdjuster fAdjuster;

	public JTableauSSI()
	{
		super(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		JScrollPane sp = new JScrollPane(fTable);
		sp.getVerticalScrollBar().setUnitIncrement(16);
		// A zero preferred viewport size stops the scroll pane from asking for the whole table's
		// size; the grid-bag weights then give it the space that is left.
		sp.getViewport().setPreferredSize(new Dimension(0,0));
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.ipadx = 0;
		constraints.ipady = 10;
		constraints.insets = new Insets(0, 5, 0, 5);
		add(fTitre, constraints);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.ipadx = 0;
		constraints.ipady = 10;
		constraints.insets = new Insets(0, 5, 0, 5);
		add(sp, constraints);

		fTitre.setFont(Styles.FONT_DEFAUT);

		fTable.setFont(Styles.FONT_DEFAUT);
		fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		fTable.setRowHeight(20);

		final Color couleur = new Color(240, 240, 240);

		fTable.getTableHeader().setOpaque(false);
		fTable.getTableHeader().setBackground(Color.BLACK);
		fTable.getTableHeader().setForeground(Color.WHITE);

		fTable.setModel(new JTableauSSIModel());

		// This renderer applies to columns 1 and 2, because the model reports Double.TYPE as their
		// class.
		fTable.setDefaultRenderer(Double.TYPE, new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRow, int pColumn)
			{
				String value = format((Double)pValue);
				Component label = super.getTableCellRendererComponent(pTable, value, pIsSelected, pHasFocus, pRow, pColumn);
				JPanel p = new JPanel(new GridLayout(1,1))
				{
					@Override
					public void paint(Graphics g)
					{
						double rank;
						switch (pColumn)
						{
							// The sorter reorders the rows, so the view row must be turned into a
							// model row before looking up that parameter's rank.
							case 1: rank = ((JTableauSSIModel)pTable.getModel()).getIndex(pTable.convertRowIndexToModel(pRow)).getFirstOrderRank(); break;
							case 2: rank = ((JTableauSSIModel)pTable.getModel()).getIndex(pTable.convertRowIndexToModel(pRow)).getTotalEffectRank(); break;
							default: rank = 0; break;
						}
						// The bar grows leftward from the right edge; for rank 0.25 and width 80,
						// the right 20 pixels are tinted and the left 60 pixels get the stripe
						// colour.
						int w = (int)(rank * getWidth());
						g.setColor(getBackground());
						g.fillRect(0, 0, getWidth() - w, getHeight());
						g.setColor(Styles.COULEUR_FOND_RESERVOIR);
						g.fillRect(getWidth() - w, 0, w, getHeight());
						// The label is transparent, so painting it after the bar shows the text on
						// top of the tint.
						super.paint(g);
					}
				};
				p.setOpaque(false);
				((JLabel)label).setOpaque(false);
				p.setBackground(pRow % 2== 0 ? Color.WHITE : couleur);
				// A negative value is recognised by the leading minus sign of its formatted text
				// and is shown in red.
				if (value.startsWith("-")) //$NON-NLS-1$
				{
					label.setForeground(Color.red);
				}
				else
				{
					label.setForeground(Color.black);
				}
				p.add(label, BorderLayout.NORTH);
				return p;
			}

			private String format(double pValue)
			{
				String pattern;
				// Zero and values larger than 1e-3 in magnitude are printed with up to three
				// decimals (1.23456 becomes "1.235"), smaller ones in scientific form (0.0004
				// becomes "4E-4"). NaN fails both tests and takes the second pattern, and the
				// symbol set below makes it print as "NaN".
				if (Math.abs(pValue) > 1e-3 || pValue == 0)
				{
					pattern = "#.###"; //$NON-NLS-1$
				}
				else
				{
					pattern = "0.###E0"; //$NON-NLS-1$
				}
				DecimalFormat format = new DecimalFormat(pattern);
				DecimalFormatSymbols dfs = new DecimalFormatSymbols();
				dfs.setNaN("NaN"); //$NON-NLS-1$
				format.setDecimalFormatSymbols(dfs);
				return format.format(pValue);
			}
		});

		fTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRow, int pColumn)
			{
				Component c = super.getTableCellRendererComponent(pTable, pValue, pIsSelected, pHasFocus, pRow, pColumn);
				JTableauSSIModel model = (JTableauSSIModel)pTable.getModel();
				// The name's text colour comes from the parameter in the same model row.
				setForeground(model.getParameter(pTable.convertRowIndexToModel(pRow)).getColor());
				if (pIsSelected)
				{
					setBackground(Styles.COULEUR_FOND_SELECTION_SSI);
				}
				else
				{
					setBackground(pRow % 2 == 0 ? Color.WHITE : couleur);
				}
				return c;
			}
		});

		fAdjuster = new TableColumnAdjuster(fTable, 5);

		// rend copiable dans Excel : Ctrl+C
		JTable2ExcelAdapter t2ea = new JTable2ExcelAdapter(fTable);
		t2ea.enableCopy();

		// Auto-adjust d'une colonne sur double-clic
		fTable.getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent pE)
			{
				// A double-click within 3 pixels of a column border fits the column to the left of
				// that border, or fits every column if Shift is held.
				if (pE.getClickCount() == 2)
				{
					int px = pE.getPoint().x;
					int x = 0;
					int i;
					// x is the left edge of column i when it is tested, so a hit at index i means
					// the border after column i-1.
					for (i=0; i<fTable.getColumnCount(); i++)
					{
						if (Math.abs(px-x) <= 3)
						{
							if (pE.isShiftDown())
							{
								fAdjuster.adjustColumns();
							}
							else
							{
								fAdjuster.adjustColumn(i-1);
							}
							return;
						}
						x += fTable.getColumnModel().getColumn(i).getWidth();
					}
					// After the loop, x is the right edge of the last column and i equals the
					// column count, so a hit here fits the last column.
					if (Math.abs(px - x) <= 3)
					{
						if (pE.isShiftDown())
						{
							fAdjuster.adjustColumns();
						}
						else
						{
							fAdjuster.adjustColumn(i-1);
						}
					}
				}
			}
		});

		// tri
		JTableauSSIModel model = (JTableauSSIModel)fTable.getModel();
		TableRowSorter<JTableauSSIModel> sorter = new TableRowSorter<>(model);
		fTable.setRowSorter(sorter);
		// The numeric columns are compared as Doubles, so they sort by value rather than by their
		// text.
		Comparator<Double> comparator = (Comparator<Double>)Comparator.naturalOrder();
		sorter.setComparator(1, comparator);
		sorter.setComparator(2, comparator);
		fAdjuster.adjustColumns();
	}

	public void setTitre(String pTitre)
	{
		fTitre.setText(pTitre);
	}

	public void setValues(Map<Parameter, SensitivityIndexes> pValues)
	{
		JTableauSSIModel model = (JTableauSSIModel)fTable.getModel();
		model.setIndexes(pValues);
		@SuppressWarnings("unchecked")
		TableRowSorter<JTableauSSIModel> sorter = (TableRowSorter<JTableauSSIModel>)fTable.getRowSorter();
		List <RowSorter.SortKey> sortKeys = new ArrayList<>();
		// Column 2 holds the total-effect index, so the largest total effect comes first after
		// each update.
		int columnIndexToSort = 2;
	    sortKeys.add(new RowSorter.SortKey(columnIndexToSort, SortOrder.DESCENDING));
		sorter.setSortKeys(sortKeys);
		sorter.sort();
		fAdjuster.adjustColumns();
	}

}
