/*
 * Builds a titled, outlined panel from TitledBorderedPane.fxml. create loads the FXML, fills in
 * the title and content, appends any tool nodes to the title row and anchors the panel to all four
 * sides when placed in an AnchorPane. Two adjustments that read the title's size and background
 * are deferred with Platform.runLater.
 */
package fr.quanonor.karstmod.viewfx;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * Décrit un panneau avec un titre et un contour.
 */
public class TitledBorderedPaneController {

	@FXML private Pane borderPane;
	@FXML private Label title;
	@FXML private AnchorPane content;
	@FXML private HBox titleBox;

	public static StackPane create(String pTitle, Node pContent, Node... pTools) throws IOException {
		
		FXMLLoader loader = new FXMLLoader();
		loader.setClassLoader(TitledBorderedPaneController.class.getClassLoader());
		loader.setLocation(TitledBorderedPaneController.class.getResource("TitledBorderedPane.fxml"));
		StackPane pane = loader.load();
		final TitledBorderedPaneController controller = loader.getController();

		controller.title.setText(pTitle);
		controller.content.getChildren().add(pContent);
		
		// Décaler le contour de la moitié de la hauteur du titre, une fois la mise en page faite
		Platform.runLater(() -> {
			// A title 16 px high gives an 8 px top margin, so the outline runs through the middle
			// of the title.
			StackPane.setMargin(controller.borderPane, new Insets(controller.title.getBoundsInLocal().getHeight()/2, 0, 0, 0));
		});
		AnchorPane.setRightAnchor(pane, 0.);
		AnchorPane.setLeftAnchor(pane, 0.);
		AnchorPane.setTopAnchor(pane, 0.);
		AnchorPane.setBottomAnchor(pane, 0.);

		// pTools may be empty, in which case the title row only gets the title.
		controller.titleBox.getChildren().addAll(pTools);
		Platform.runLater(() -> {
			for (Node n : pTools) {
				// Only Pane tools receive the title's background; other nodes keep their own.
				if (n instanceof Pane)
					((Pane)n).setBackground(controller.title.getBackground());
			}
		});
		
		return pane;
	}

}
