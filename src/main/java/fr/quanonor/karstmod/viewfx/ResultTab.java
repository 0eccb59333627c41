package fr.quanonor.karstmod.viewfx;

import javafx.scene.control.Button;

import javax.swing.JComponent;

/**
 * A results tab: the FX button that selects it and the Swing component shown in the SwingNode.
 */
public class ResultTab {
	private final Button fButton;
	private final JComponent fComponent;

	public ResultTab(Button pButton, JComponent pComponent) {
		fButton = pButton;
		fComponent = pComponent;
	}

	public Button getButton() {
		return fButton;
	}

	public JComponent getComponent() {
		return fComponent;
	}
}
