/*
 * Wraps a node in a pane that drags the given stage. A press stores the pointer's scene position,
 * and each drag places the stage so that point stays under the pointer, e.g. press at x 30, drag
 * to screen x 530, stage x 500.
 */
package fr.quanonor.karstmod.viewfx;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class FormDecorator extends AnchorPane {
	private double xOffset = 0;
	private double yOffset = 0;
	private final Stage primaryStage;
	
	public FormDecorator(Stage pStage, Node pNode) {
		primaryStage = pStage;
		setPadding(new Insets(0, 0, 0, 0));
		getChildren().addAll(pNode);
		setOnMousePressed((MouseEvent event) -> {
		    xOffset = event.getSceneX();
		    yOffset = event.getSceneY();
		});
		setOnMouseDragged((MouseEvent event) -> {
			primaryStage.setX(event.getScreenX() - xOffset);
			primaryStage.setY(event.getScreenY() - yOffset);
		});
	}
}
