package fr.quanonor.karstmod.ihm.graphs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * The discharge and loss scatters side by side. A hidden scatter takes no room, so the other one
 * then fills the panel.
 */
public class JPanelQSimVsQobs extends JPanel
{
	public JPanelQSimVsQobs(final JGraphiqueQSimVsQobs pGraphiqueQS, final JGraphiqueQSimVsQobs pGraphiqueQloss)
	{
		super(new GridBagLayout());
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.insets = new Insets(0, 0, 0, 5);
		constraints.gridx = 0;
		add(pGraphiqueQS, constraints);
		constraints.gridx = 1;
		add(pGraphiqueQloss, constraints);
	}
}
