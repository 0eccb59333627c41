/*
 * Shows one chart beside a column of radio buttons, one button for each pair of active objective
 * parts of a run result. update always clears the panel first, then builds the pairs, selects the
 * first one and draws it. Each button redraws the same chart through maj with its own pair. Busy
 * and ready states are passed straight to the chart.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Busyable;
import fr.dbe.util.commun.Utilitaire;
import fr.dbe.util.ihm.Utils;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class JPanelObj1vsObj2 extends JPanel implements Busyable {

	private final JGraphiqueObj1VsObj2 fGraphiqueObj1VsObj2 = new JGraphiqueObj1VsObj2();
	private final Box fRadioBox;

	public JPanelObj1vsObj2() {
		super(new BorderLayout());
		add(fGraphiqueObj1VsObj2, BorderLayout.CENTER);

		final JLabel titre = Utils.createLabel("Obj1 vs Obj2");
		titre.setFont(Utilitaire.FONT_BOLD_12);

		fRadioBox = new Box(BoxLayout.Y_AXIS);

		add(Utils.createVerticalBox(5, titre, fRadioBox), BorderLayout.WEST);
	}

	public void clear() {
		fRadioBox.setVisible(false);
		// Removes from index 0 until the box is empty, so every button from the previous update is
		// dropped.
		while (fRadioBox.getComponentCount() > 0)
			fRadioBox.remove(0);
		fGraphiqueObj1VsObj2.clear();
		updateUI();
	}

	public void update(final WobjRunResults pResults) {
		clear();

		// With fewer than two active parts there is no pair, so the box stays hidden and the chart
		// stays cleared.
		if (pResults.getGlobalObjectiveFunction().getActivePartNumber() >= 2) {
			fRadioBox.setVisible(true);
			final ButtonGroup group = new ButtonGroup();
			// Builds every pair with i < j. For example, 3 active parts give (0,1), (0,2) and
			// (1,2): three buttons, n(n-1)/2 in general.
			for (int i = 0; i < pResults.getGlobalObjectiveFunction().getActivePartNumber() - 1; i++)
				for (int j = i + 1; j < pResults.getGlobalObjectiveFunction().getActivePartNumber(); j++) {
					final JRadioButton rd = Utils.createRadioButton( //
							"<html>" + pResults.functionLabel(i) //
									+ " vs " //
									+ pResults.functionLabel(j) //
									+ "</html>");
					group.add(rd);
					fRadioBox.add(rd);

					// Copies the loop indices into final locals so the listener can capture the
					// values of this iteration.
					final int a = i;
					final int b = j;
					rd.addActionListener((e) -> {
						// Only the button that has just become selected triggers a redraw.
						if (((JRadioButton) e.getSource()).isSelected())
							fGraphiqueObj1VsObj2.maj(pResults, a, b);
					});
				}

			// The first button is the (0,1) pair. setSelected does not fire an ActionEvent, so the
			// chart is drawn explicitly with the same pair to match the selection.
			group.getElements().nextElement().setSelected(true);
			fGraphiqueObj1VsObj2.maj(pResults, 0, 1);
		}

		updateUI();
	}

	@Override
	public void setBusy(final String message) {
		fGraphiqueObj1VsObj2.setBusy(message);
	}

	@Override
	public void setReady() {
		fGraphiqueObj1VsObj2.setReady();
	}

}
