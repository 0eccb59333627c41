/*
 * A table model with three columns: the parameter's HTML label, the first-order index and the
 * total-effect index. setIndexes rebuilds two parallel arrays, fIndexes and fParameters, in the
 * map's iteration order, so the same row number refers to the same parameter in both. It also sets
 * each positive index's share of the positive total as its rank, which the table's renderer draws
 * as a bar.
 */
package fr.quanonor.karstmod.ihm.graphs.ssi;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.SensitivityIndexes;

import java.util.Map;

import javax.swing.table.DefaultTableModel;

public class JTableauSSIModel extends DefaultTableModel
{

	private final String [] fTitles = {Messages.getString("JTableauSSI.parameter"), //$NON-NLS-1$
									   Messages.getString("JTableauSSI.S"), //$NON-NLS-1$
									   Messages.getString("JTableauSSI.St"), //$NON-NLS-1$
									 };
	private SobolIndex [] fIndexes = new SobolIndex[0];
	private Parameter [] fParameters;

	protected void setIndexes(Map<Parameter, SensitivityIndexes> pValues)
	{
		if (pValues != null)
		{
			// Only positive indices count toward the totals; for first-order values 0.6, 0.2 and
			// -0.1, fo is 0.8 and the ranks set are 0.75 and 0.25, while the negative one gets no
			// rank.
			double fo = 0;
			double te = 0;
			fIndexes = new SobolIndex[pValues.size()];
			fParameters = new Parameter[pValues.size()];
			int i = 0;
			for (Map.Entry<Parameter, SensitivityIndexes> entry : pValues.entrySet())
			{
				SobolIndex si = new SobolIndex("<html>" + entry.getKey().getHtmlLabel()+"</html>",  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
											   entry.getValue().getS(),
											   entry.getValue().getSt());
				if (si.getFirstOrderIndex() > 0)
				{
					fo += si.getFirstOrderIndex();
				}
				if (si.getTotalEffectIndex() > 0)
				{
					te += si.getTotalEffectIndex();
				}
				fIndexes[i] = si;
				fParameters[i] = entry.getKey();
				i++;
			}
			for (SobolIndex s : fIndexes)
			{
				if (s.getFirstOrderIndex() > 0)
				{
					s.setFirstOrderRank(s.getFirstOrderIndex() / fo);
				}
				if (s.getTotalEffectIndex() > 0)
				{
					s.setTotalEffectRank(s.getTotalEffectIndex() / te);
				}
			}
		}
		else
		{
			fIndexes = new SobolIndex[0];
		}
		// Firing the change makes the table and its sorter re-read the rows.
		fireTableDataChanged();
	}

	@Override
	public boolean isCellEditable(int pRow, int pColumn)
	{
		return false;
	}

	@Override
	public int getColumnCount()
	{
		return fTitles.length;
	}

	@Override
	public String getColumnName(int pColumn)
	{
		return fTitles[pColumn];
	}

	@Override
	public int getRowCount()
	{
		return fIndexes == null ?  0 : fIndexes.length;
	}

	@Override
	public Object getValueAt(int pRow, int pColumn)
	{
		switch (pColumn)
		{
			case 0: return fIndexes[pRow].getParameterName();
			case 1: return fIndexes[pRow].getFirstOrderIndex();
			case 2: return fIndexes[pRow].getTotalEffectIndex();
		}
		// Columns beyond the three defined here are handled by DefaultTableModel.
		return super.getValueAt(pRow, pColumn);
	}

	@Override
	public void setValueAt(Object pAValue, int pRow, int pColumn){}

	@Override
	public Class<?> getColumnClass(int pColumnIndex)
	{
		switch (pColumnIndex)
		{
		// Double.TYPE is the class that JTableauSSI registers its number renderer for.
		case 1: return Double.TYPE;
		case 2: return Double.TYPE;
		default: return String.class;
		}
	}

	public SobolIndex getIndex(int pRow)
	{
		return fIndexes[pRow];
	}

	public Parameter getParameter(int pRow)
	{
		return fParameters[pRow];
	}

}
