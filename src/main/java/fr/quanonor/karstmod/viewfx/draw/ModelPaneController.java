/*
 * Draws a karst model as a fixed-size JavaFX diagram: reservoir E on top, reservoirs L, M and C in
 * one row below it, the flows between them, the loss ellipses, and the outlet line S along the
 * bottom. create loads the FXML and fixes the pane size, and setModel then builds everything.
 * setModel places the reservoirs first and then each family of flows, because every flow
 * coordinate is derived from reservoir translations and from fFlowQS, fYToQS and fXQhyEnd, which
 * earlier steps set. Most flows get two or more precomputed paths, and listeners on model
 * parameters (h min, bottomless, linked reservoirs, DE, active flags) swap the path, colour or
 * tooltip when those parameters change. createFormula runs last: it collects every flow touching
 * the outlet and rebuilds the Q_S formula and the QS line whenever one of them changes.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.dbe.util.commun.Utilitaire;
import fr.quanonor.karstmod.modele.IFlowGroupElement;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;
import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.flow.FlowNode;
import fr.quanonor.karstmod.modele.flow.InfiniteTcDischargeFlow;
import fr.quanonor.karstmod.modele.flow.law.LoiLineaire;
import fr.quanonor.karstmod.modele.reservoirconfig.ClassicalReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Controller for ModelPane.fxml. It holds the reservoir groups and the key flow groups that later
 * drawing steps read their coordinates from.
 */
public class ModelPaneController
{
	/**
	 * Pane margins. The top value (5) is where rainfall starts, the left value (10) is where QS
	 * starts and L is placed, and the right value (10) is where QS ends.
	 */
	private static final Insets INSETS = new Insets(5, 10, 5, 10);
	/**
	 * Reservoir drawing size. Almost every flow coordinate is computed from these two values, so
	 * changing them moves the whole layout, not only the reservoir boxes.
	 */
	private static final double RESERVOIR_WIDTH = 110;
	private static final double RESERVOIR_HEIGHT = 35;
	/**
	 * Half-axes in pixels of every loss ellipse created by addLoss.
	 */
	private static final double LOSS_X_RADIUS = 18;
	private static final double LOSS_Y_RADIUS = 6;
	@SuppressWarnings("unused")
	private static final double ARROW_WATER_MARGIN = 10;

	// //////////////////////
	// ATTRIBUTS ET ENFANTS
	// //////////////////////

	@FXML
	private AnchorPane rootPane;
	/**
	 * Its visited flag is reset after handleSendFeedback, so the link never stays styled as
	 * visited.
	 */
	@FXML
	private Hyperlink contactLink;
	/**
	 * Reset to unvisited after handleAbout shows the dialog.
	 */
	@FXML
	private Hyperlink aboutLink;

	/**
	 * Coordonnée Y du flux QS
	 */
	private double fYToQS;
	
	/**
	 * Model passed to setModel. Every listener registered there reads flows and parameters back
	 * from it.
	 */
	private Model fModel;
	
	/**
	 * Outlet line QS, drawn 5 px below fYToQS. Flows that end at fYToQS count as feeding S, and
	 * flows that start there count as draining it. createFormula shortens this line so it begins
	 * at the leftmost active contributor.
	 */
	private FlowGroup fFlowQS;

	/**
	 * Groupe dessinant le réservoir d'eau E
	 */
	private ReservoirGroup fReservoirE;
	
	/**
	 * Groupe dessinant le réservoir d'eau L
	 */
	private ReservoirGroup fReservoirL;
	
	/**
	 * Groupe dessinant le réservoir d'eau M
	 */
	private ReservoirGroup fReservoirM;
	
	/**
	 * Groupe dessinant le réservoir d'eau C
	 */
	private ReservoirGroup fReservoirC;
	
	/**
	 * Groupe dessinant le flux Qhy
	 */
	private FlowGroup fFlowQhy;
	
	/**
	 * Groupe dessinant le flux QMC
	 */
	private FlowGroup fFlowQMC;

	/**
	 * Coordonnée x de la fin du flux Q<sub>hy</sub>
	 */
	private double fXQhyEnd;

	
	// ///////////////////
	// CREATION
	// ///////////////////
	
	/**
	 * Créer un ModelPane et ses groupes dessinant le modèle passé en paramètre.
	 * @param pWidth la largeur du panneau
	 * @param pHeight la hauteur du panneau
	 * @return un nouveau ModelPaneController de KarstMod
	 * @throws IOException en cas de problèmes d'I/O lors de l'accès au fichier FXML ModelPane
	 */
	public static ModelPaneController create(double pWidth, double pHeight) throws IOException
	{
		// Création du ModelPane
		FXMLLoader loader = new FXMLLoader();
		// Uses this class's loader so that the controller class and resources named in the FXML
		// resolve the same way as this class.
		loader.setClassLoader(ModelPaneController.class.getClassLoader());
		// The FXML is looked up next to this class in its package. If the resource is missing,
		// getResource returns null and load fails.
		loader.setLocation(ModelPaneController.class.getResource("ModelPane.fxml"));
		// load() creates the controller, injects the @FXML fields and calls initialize before
		// returning.
		loader.load();
		// The controller is the instance the loader built, so rootPane is already injected here.
		ModelPaneController res = loader.getController();

		// Définition de sa taille statique
		res.rootPane.setPrefSize(pWidth, pHeight);
		// Setting min and max equal to the preferred size pins the pane. setModel reads
		// getPrefWidth/getPrefHeight to place QS and centre the formula, so the size given here
		// must be final before setModel runs.
		res.rootPane.setMinSize(pWidth, pHeight);
		res.rootPane.setMaxSize(pWidth, pHeight);

		// The pane is still empty at this point; nothing is drawn until setModel is called with a
		// model.
		return res;
	}
	
	/**
	 * Deliberately empty: the model is not known when FXML loads, so all drawing happens in
	 * setModel.
	 */
	@FXML
	private void initialize()
	{
	}

	/**
	 * Opens the system mail client on a mailto URI through AWT Desktop. If Desktop or its MAIL
	 * action is not supported, the handler does nothing at all.
	 */
	@FXML
    private void handleSendFeedback()
	{
		if (Desktop.isDesktopSupported())
		{
			Desktop desktop = Desktop.getDesktop();
			if (desktop.isSupported(Desktop.Action.MAIL))
			{
				// URI parsing or mail-launch failures are caught and printed instead of
				// propagating into the JavaFX event thread.
				try
				{
					URI mailto;
					mailto = new URI("mailto:contact@feedback.example?subject=KarstModConfig");
					desktop.mail(mailto);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				// Appliquer un peu de néguentropie sur le message
				contactLink.setVisited(false);
			}
		}
    }
	
	/**
	 * Shows a modal utility window with about.html rendered in a WebView.
	 */
	@FXML
    private void handleAbout()
	{
		Stage dialogAbout = new Stage();
		if (dialogAbout.getScene() == null)
		{
			dialogAbout.setTitle("About KarstModConfig");
			// Owner and modality must be set before the stage is first shown. The owner is the
			// pane's window, so rootPane must already belong to a shown scene.
			dialogAbout.initOwner(rootPane.getScene().getWindow());
			dialogAbout.initModality(Modality.APPLICATION_MODAL);
			dialogAbout.initStyle(StageStyle.UTILITY);

			VBox root = new VBox();
			// The content area is 600 by 400 with a white fill; the WebView is its only child.
			Scene scene = new Scene(root, 600, 400, Color.WHITE);
			dialogAbout.setScene(scene);

			WebView webView = new WebView();
			WebEngine engine = webView.getEngine();
			try
			{
				// The HTML is read from resources/about.html relative to this class's package. On
				// IOException the stack trace is printed and the dialog still opens, with an empty
				// WebView.
				engine.loadContent(Utilitaire.readFully(getClass().getResourceAsStream("resources/about.html")));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			root.getChildren().add(webView);
		}
		// show() returns at once. APPLICATION_MODAL still blocks input to the other application
		// windows while the dialog is open.
		dialogAbout.show();

		// Appliquer un peu de néguentropie sur le message
		aboutLink.setVisited(false);
	}

	/**
	 * Définir le modèle de ce panneau et le dessiner.
	 * @param pModel le modèle de KarstMod
	 */
	public void setModel(Model pModel)
	{
		// Nodes and listeners are added to rootPane without clearing it, so each call adds another
		// full diagram; call it once per controller.
		fModel = pModel;

		// Réservoirs
		fReservoirE = new ReservoirGroup(fModel.getReservoirE(), RESERVOIR_WIDTH, RESERVOIR_HEIGHT, ReservoirGroup.ZeroPos.IN);
		// E sits at x = 270 and y = 3*35/2 + 5 = 57.5, which leaves room above it for the rainfall
		// and ET arrows.
		fReservoirE.setTranslateX(270);
		fReservoirE.setTranslateY(3 * RESERVOIR_HEIGHT / 2 + INSETS.getTop());

		// dMC is 110/3 ≈ 36.67, the horizontal gap between E's centre line and the inner edges of
		// M and C.
		double dMC = RESERVOIR_WIDTH / 3d;

		fReservoirL = new ReservoirGroup(fModel.getReservoirL(), RESERVOIR_WIDTH, RESERVOIR_HEIGHT, ReservoirGroup.ZeroPos.RIGHT);
		// L is placed 3 px inside the left margin, at x = 13, y = 205; M and C reuse this y.
		fReservoirL.setTranslateX(INSETS.getLeft() + 3);
		fReservoirL.setTranslateY(205);

		// xEmid = 270 + 55 = 325. This gives M at 325 - 110 - 36.67 ≈ 178.33 and C at 325 + 36.67
		// ≈ 361.67, so M and C are symmetric about E's centre with a 73.33 px gap between them.
		double xEmid = fReservoirE.getTranslateX() + RESERVOIR_WIDTH / 2;
		fReservoirM = new ReservoirGroup(fModel.getReservoirM(), RESERVOIR_WIDTH, RESERVOIR_HEIGHT, ReservoirGroup.ZeroPos.RIGHT);
		fReservoirM.setTranslateX(xEmid - RESERVOIR_WIDTH - dMC);
		fReservoirM.setTranslateY(fReservoirL.getTranslateY());

		fReservoirC = new ReservoirGroup(fModel.getReservoirC(), RESERVOIR_WIDTH, RESERVOIR_HEIGHT, ReservoirGroup.ZeroPos.LEFT);
		fReservoirC.setTranslateX(xEmid + dMC);
		fReservoirC.setTranslateY(fReservoirL.getTranslateY());

		// Reservoirs are added before any flow, so flows added later draw on top of them. QMC is
		// the only flow inserted below everything.
		rootPane.getChildren().addAll(fReservoirE, fReservoirL, fReservoirM, fReservoirC);

		// Flux P
		double xP = fReservoirE.getTranslateX() + 0.25 * RESERVOIR_WIDTH - 5;
		// Worked values: xP = 270 + 27.5 - 5 = 292.5, xPET = 270 + 82.5 - 5 = 347.5, and xET = 320
		// midway between them. All three arrows span from y = 5 down to 10 px above E (47.5).
		double yP = INSETS.getTop();
		double xPET = fReservoirE.getTranslateX() + 0.75 * RESERVOIR_WIDTH - 5;
		double xET = (xP + xPET) / 2;
		// Rainfall runs downward from the top margin to E. ET and the PET routine are given the
		// reverse direction, from just above E up to the top margin.
		FlowGroup flowP = new FlowGroup(fModel.getFluxRainfall(), Color.BLACK, xP, yP, xP, fReservoirE.getTranslateY() - 10);
		FlowGroup flowET = new FlowGroup(fModel.getFluxET(), Color.BLACK, true, false, xET, fReservoirE.getTranslateY() - 10, xET, yP);
		FlowGroup petRoutineGroup = new FlowGroup(fModel.getPetRoutine(), StylesV2.COLOR_DEFAULT, true, false, xPET, fReservoirE.getTranslateY() - 10, xPET, yP);
		// Moves the PET label 25 px right so it does not overlap the ET label placed 27.5 px to
		// its left.
		petRoutineGroup.setLabelTranslation(25, 0);
		// The snow routine is a horizontal segment 150 px long, ending where the rainfall arrow
		// starts.
		FlowGroup snowRoutineGroup = new FlowGroup(fModel.getSnowRoutine(), StylesV2.COLOR_DEFAULT, false, false, xP - 150, yP, xP, yP);
		snowRoutineGroup.setLabelTranslateY(-5);
		rootPane.getChildren().addAll(flowET, flowP, petRoutineGroup, snowRoutineGroup);

		// Sortie S
		double yQS = rootPane.getPrefHeight() - RESERVOIR_HEIGHT;
		// Flows draw down to 5 px above the QS line. For example, a preferred height of 400 gives
		// yQS = 365 and fYToQS = 360. createFormula matches flows on this exact value.
		fYToQS = yQS-5;
		// QS spans from the left margin to 10 px before the right edge of the pane; its label sits
		// 17 px below, near the right end.
		double xQSRight = rootPane.getPrefWidth() - INSETS.getRight();
		fFlowQS = new FlowGroup(fModel.getExutoire(), new SimpleStringProperty("Q<sub>S</sub>"), Color.BLACK, INSETS.getLeft(), yQS, xQSRight, yQS);
		fFlowQS.setLabelLocation(xQSRight - INSETS.getRight(), fFlowQS.endY() + 17);
		rootPane.getChildren().add(fFlowQS);

		// Flux Qloss
		createQloss();

		// Flux QE QEM QEC QEL
		createQELMC();

		// Qhy
		createQhy();
		
		// QES
		createQES();

		// QMC et QrE
		fFlowQMC = createHorizontalFlowBetween(fReservoirM, fReservoirC, fModel.getQMC());
		// Must run after fFlowQMC is assigned, because it registers a listener on fFlowQMC's
		// visibility to reroute QbE to S.
		createTcInfEFlows();

		// QLS QMS QCS
		addFlow0OrBottomToS(fReservoirL, fModel.getQLS(), ReservoirSide.RIGHT);
		// The side argument picks which edge the bottomless path leaves from: the right edge for L
		// and C, the left edge for M.
		addFlow0OrBottomToS(fReservoirM, fModel.getQMS(), ReservoirSide.LEFT);
		addFlow0OrBottomToS(fReservoirC, fModel.getQCS(), ReservoirSide.RIGHT);

		// QrL QbL QrM QbM QrC QbC
		createTcInfFlows(fReservoirL, fModel.getQrL(), fModel.getQbL());
		// Each of L, M and C gets its own loss ellipse together with its Qr and Qb flow groups.
		createTcInfFlows(fReservoirM, fModel.getQrM(), fModel.getQbM());
		createTcInfFlows(fReservoirC, fModel.getQrC(), fModel.getQbC());

		// QPumpL QPumpM QPumpC
		createQpumpAndSinkFlows();

		// Kept last because createFormula scans rootPane's children once. Flow groups added after
		// it would be left out of the Q_S formula.
		createFormula();
	}

	/**
	 * Créer les groupes dessinant les flux QPumpL, QSinkL, QPumpM, QSinkM, QPumpC, QSinkC, QPumpS et QSinkS, et les ajouter au rootPane.
	 */
	private void createQpumpAndSinkFlows()
	{
		// 10 px above the shared top of L, M and C (205 - 10 = 195), the same y at which the E
		// flows end.
		double yLMC = fReservoirL.getTranslateY() - 10;

		// The pump is anchored 25 px in from the reservoir's left edge, and each sink group is
		// built from its pump group.
		FlowGroup flowQpumpL = new QPumpGroup(fModel.getFluxQPumpL(), fReservoirL.getTranslateX() + 25, yLMC, true);
		QsinkGroup flowQsinkL = new QsinkGroup(fModel.getFluxQSinkL(), flowQpumpL);
		rootPane.getChildren().addAll(flowQpumpL, flowQsinkL);

		FlowGroup flowQpumpM = new QPumpGroup(fModel.getFluxQPumpM(), fReservoirM.getTranslateX() + 25, yLMC, true);
		QsinkGroup flowQsinkM = new QsinkGroup(fModel.getFluxQSinkM(), flowQpumpM);
		rootPane.getChildren().addAll(flowQpumpM, flowQsinkM);

		// C's pump sits 50 px in from C's left edge instead of 25.
		FlowGroup flowQpumpC = new QPumpGroup(fModel.getFluxQPumpC(), fReservoirC.getTranslateX() + 50, yLMC, true);
		QsinkGroup flowQsinkC = new QsinkGroup(fModel.getFluxQSinkC(), flowQpumpC);
		rootPane.getChildren().addAll(flowQpumpC, flowQsinkC);

		// Shifts C's pump 10 px right while QrE is active and back to its original position when
		// it is not.
		ChangeListener<Boolean> listenerQpumpC = (observable, oldValue, newValue) -> {
			flowQpumpC.setTranslateX((newValue) ? 10 : 0);
		};
		// addListener does not fire for the current value, so the listener is called once by hand
		// to apply the present state.
		listenerQpumpC.changed(null, null, fModel.getQrE().isActive());
		fModel.getQrE().activeProperty().addListener(listenerQpumpC);

		// The S pump sits on the outlet level, 40 px left of the QS line's right end.
		FlowGroup flowQpumpS = new QPumpGroup(fModel.getFluxQPumpS(), fFlowQS.endX() - 40, fYToQS, false);
		QsinkGroup flowQsinkS = new QsinkGroup(fModel.getFluxQSinkS(), flowQpumpS);
		rootPane.getChildren().addAll(flowQpumpS, flowQsinkS);
	}
	
	/**
	 * Créer les groupes dessinant les perte, QrE et QbE et les ajouter au rootPane.
	 */
	private void createTcInfEFlows()
	{
		// The loss for E's infinite-TC mode sits 17 px right of C (361.67 + 110 + 17 ≈ 488.67),
		// level with the bottom of E's TC drawing.
		Loss loss = addLoss(fReservoirC.getTranslateX() + RESERVOIR_WIDTH + 17, fReservoirE.getTranslateY() + fReservoirE.getTcInfReservoirGroup().getHeight());
		// Shown only while reservoir E uses its INFINITE_TC configuration.
		loss.visibleProperty().bind(fReservoirE.getReservoir().getConfig(ReservoirConfigType.INFINITE_TC).activeProperty());

		// QrE

		double dx = 17;
		double x0Qr = fReservoirE.getTranslateX() + RESERVOIR_WIDTH;
		double y0Qr = fReservoirE.getTranslateY() + fReservoirE.getTcInfReservoirGroup().getYHMax();
		double xEndQr = x0Qr + dx;
		double yEndQr = loss.getCenterY();

		// QrE leaves E's right edge at the h max level, goes 17 px right (to x = 397), then drops
		// to the loss centre's y. The branches below all start from that bend point.
		FlowGroup flowQr = new FlowGroup(fModel.getQrE(), StylesV2.COLOR_QR, false, x0Qr, y0Qr, x0Qr + dx, y0Qr, x0Qr + dx, loss.getCenterY());
		flowQr.getElt().tooltipTextproperty().set("Bypass discharge rate from " + fReservoirE.getReservoir().getName() +
				" towards S, C or loss.<br/>See manual for details on the infinite characteristic time transfer law.");
		rootPane.getChildren().add(flowQr);

		// Flux de QrE vers la perte
		Double[] ptsQrEToLoss = { xEndQr, yEndQr, loss.getCenterX(), loss.getCenterY() };
		// Branch from the bend to the loss centre, tied to QrE's parameter towards the loss.
		FlowGroup flowQrEToLoss = new FlowGroup(fModel.getQrE().getParameterTo(fModel.getLoss()), StylesV2.COLOR_QR, ptsQrEToLoss);
		rootPane.getChildren().add(flowQrEToLoss);

		// Flux cascadés de QrE vers S et C
		double yEndQrCS = yEndQr + 30;
		Double[] ptsQrEToCS = { xEndQr, yEndQr, xEndQr, yEndQrCS };
		// The shared vertical segment, 30 px long, is backed by its own flow with empty nodes and
		// a zero linear law. Its visibility follows QrE and its tooltip is cleared.
		Flow QrEToSC = new ClassicalDischargeFlow(new FlowNode("", ""), new FlowNode("", ""), false, new LoiLineaire(0), "", "", "", false);
		FlowGroup flowQrEToCS = new FlowGroup(QrEToSC, StylesV2.COLOR_QR, ptsQrEToCS);
		flowQrEToCS.visibleProperty().bind(flowQr.visibleProperty());
		flowQrEToCS.getElt().tooltipTextproperty().set(null);
		rootPane.getChildren().add(flowQrEToCS);

		// QrE to S runs right to 60 px before the QS end, the same column createQES uses, then
		// down to fYToQS.
		double xEndQrES = fFlowQS.endX() - 60;
		Double[] ptsQrEToS = { xEndQr, yEndQrCS, xEndQrES, yEndQrCS, xEndQrES, fYToQS };
		FlowGroup flowQrEToS = new FlowGroup(fModel.getQrE().getParameterTo(fModel.getExutoire()), StylesV2.COLOR_QR, ptsQrEToS);
		rootPane.getChildren().add(flowQrEToS);

		// QrE to C drops straight down at x = 397 into C, stopping 10 px above it.
		Double[] ptsQrEToC = { xEndQr, yEndQrCS, xEndQr, fReservoirC.getTranslateY() - 10 };
		FlowGroup flowQrEToC = new FlowGroup(fModel.getQrE().getParameterTo(fModel.getReservoirC()), StylesV2.COLOR_QR, ptsQrEToC);
		rootPane.getChildren().add(flowQrEToC);

		// Rendre visible le flux cascadé de QrE vers S et C lorsque le flux de QrE vers S ou C est visible
		ChangeListener<Number> lineQrEToSCOpacityListener = (observable, oldValue, newValue) -> {
			// The shared segment takes the higher opacity of its two branches, so it shows as soon
			// as either the S branch or the C branch does.
			flowQrEToCS.setOpacity(Math.max(flowQrEToC.opacityProperty().get(), flowQrEToS.opacityProperty().get()));
		};
		flowQrEToC.opacityProperty().addListener(lineQrEToSCOpacityListener);
		flowQrEToS.opacityProperty().addListener(lineQrEToSCOpacityListener);
		// Initial sync, since the opacity listeners only react to later changes.
		flowQrEToCS.setOpacity(Math.max(flowQrEToC.opacityProperty().get(), flowQrEToS.opacityProperty().get()));

		// Définir les tooltips de QrE vers la perte, QrE vers C et QrE vers S selon que xLoss et xc sont actifs
		ChangeListener<Boolean> qrEListener = (observable, oldValue, newValue) -> {
			Parameter xloss = fModel.getQrE().getParameter("xLoss");
			Parameter xc = fModel.getQrE().getParameter("xc");

			if (xloss.isActive())
			{
				flowQrEToLoss.getElt().tooltipTextproperty().set("<html>Q<sub>re</sub> to loss = <i>x</i><sub>loss</sub>Q<sub>rE</sub></html>");
				if (xc.isActive())
				{
					flowQrEToC.getElt().tooltipTextproperty().set("<html>Q<sub>r</sub><sup>E</sup> to C = (1 - <i>x</i><sub>loss</sub>) x<sub>C</sub>Q<sub>r</sub><sup>E</sup></html>");
					flowQrEToS.getElt().tooltipTextproperty().set("<html>Q<sub>r</sub><sup>E</sup> to S = (1 - <i>x</i><sub>loss</sub>)(1 - x<sub>C</sub>)Q<sub>r</sub><sup>E</sup></html>");
				}
				else
				{
					flowQrEToC.getElt().tooltipTextproperty().set("<html>Q<sub>r</sub><sup>E</sup> to C = (1 - <i>x</i><sub>loss</sub>)Q<sub>r</sub><sup>E</sup></html>");
					flowQrEToS.getElt().tooltipTextproperty().set("<html>Q<sub>r</sub><sup>E</sup> to S = (1 - <i>x</i><sub>loss</sub>)Q<sub>r</sub><sup>E</sup></html>");
				}
			}
			else
			{
				flowQrEToLoss.getElt().tooltipTextproperty().set("<html>Q<sub>r</sub><sup>E</sup> to loss = Q<sub>r</sub><sup>E</sup></html>");
				if (xc.isActive())
				{
					flowQrEToC.getElt().tooltipTextproperty().set("<html>Q<sub>r</sub><sup>E</sup> to C = x<sub>C</sub>Q<sub>r</sub><sup>E</sup></html>");
					flowQrEToS.getElt().tooltipTextproperty().set("<html>Q<sub>r</sub><sup>E</sup> to S = (1 - x<sub>C</sub>)Q<sub>r</sub><sup>E</sup></html>");
				}
				else
				{
					flowQrEToC.getElt().tooltipTextproperty().set("<html>Q<sub>r</sub><sup>E</sup> to C = Q<sub>r</sub><sup>E</sup></html>");
					flowQrEToS.getElt().tooltipTextproperty().set("<html>Q<sub>r</sub><sup>E</sup> to S = Q<sub>r</sub><sup>E</sup></html>");
				}
			}
		};

		fModel.getQrE().getParameterTo(fModel.getLoss()).activeProperty().addListener(qrEListener);
		fModel.getQrE().getParameterTo(fModel.getReservoirC()).activeProperty().addListener(qrEListener);
		fModel.getQrE().getParameterTo(fModel.getExutoire()).activeProperty().addListener(qrEListener);
		// The arguments are null because the listener does not read them.
		qrEListener.changed(null, null, null);

		// QbE

		double xQbE = fReservoirE.getTranslateX() + 0.5 * RESERVOIR_WIDTH;
		double yStartQbE = fReservoirE.getTranslateY() + fReservoirE.getTcInfReservoirGroup().getHeight();
		double yEndQbE = yStartQbE + 30;
		Double[] ptsQbE = { xQbE, yStartQbE, xQbE, yEndQbE };
		FlowGroup flowQbE = new FlowGroup(fModel.getQbE(), StylesV2.COLOR_QB, false, ptsQbE);
		rootPane.getChildren().add(flowQbE);
		flowQbE.getElt().tooltipTextproperty().set("Base discharge rate from E towards S or L or M or C.<br/>See manual for details on the infinite characteristic time transfer law");

		// Target x is 5 px right of the left edge of L's piezo bounds. The path goes horizontally
		// to that x, then down to 10 px above L.
		double xEndQbEL = fReservoirL.getPiezo().getBoundsInParent().getMinX() + 5;
		Double[] ptsQbEToL = { xQbE, yEndQbE, xEndQbEL, yEndQbE, xEndQbEL, fReservoirL.getTranslateY() - 10 };
		FlowGroup flowQbEToL = new FlowGroup(fModel.getQbE().getParameterTo(fModel.getReservoirL()), StylesV2.COLOR_QB, ptsQbEToL);
		rootPane.getChildren().add(flowQbEToL);

		// M's branch lands left of M's piezo: M's right edge minus the piezo width minus 20 px.
		double xEndQbEM = fReservoirM.getTranslateX() + RESERVOIR_WIDTH
				- fReservoirM.getPiezo().getBoundsInLocal().getWidth()
				- 20;
		Double[] ptsQbEToM = { xQbE, yEndQbE, xEndQbEM, fReservoirM.getTranslateY() - 10 };
		FlowGroup flowQbEToM = new FlowGroup(fModel.getQbE().getParameterTo(fModel.getReservoirM()), StylesV2.COLOR_QB, ptsQbEToM);
		rootPane.getChildren().add(flowQbEToM);

		// QbE's branch to C enters 25 px in from C's left edge.
		Double[] ptsQbEToC = { xQbE, yEndQbE, fReservoirC.getTranslateX() + 25, fReservoirC.getTranslateY() - 10 };
		FlowGroup flowQbEToC = new FlowGroup(fModel.getQbE().getParameterTo(fModel.getReservoirC()), StylesV2.COLOR_QB, ptsQbEToC);
		rootPane.getChildren().add(flowQbEToC);

		double arcRadius = 15;
		double yMid = fReservoirM.getTranslateY() + RESERVOIR_HEIGHT / 2d;
		FlowPathElement[] ptsQbEToS = { FlowPathFactory.createMoveTo(xQbE, yEndQbE), FlowPathFactory.createLineTo(xQbE, fYToQS) };
		// Second path to S with a 15 px semicircle centred on the vertical middle of the M row
		// (222.5 for y = 205), so the line hops over the horizontal QMC line between M and C.
		FlowPathElement[] ptsQbEToSQEMC = { FlowPathFactory.createMoveTo(xQbE, yEndQbE), FlowPathFactory.createLineTo(xQbE, yMid - arcRadius), FlowPathFactory.createArcTo(arcRadius, arcRadius, 0, xQbE, yMid + arcRadius, true, true),
				FlowPathFactory.createLineTo(xQbE, fYToQS) };
		FlowGroup flowQbEToS = new FlowGroup(fModel.getQbE().getParameterTo(fModel.getExutoire()), StylesV2.COLOR_QB, ptsQbEToS);
		// The label goes 20 px above M's top on the vertical line, clear of the arc.
		flowQbEToS.setLabelLocation(xQbE, fReservoirM.getTranslateY() - 20);
		// Changer le tracé du flux de QbE vers Sortie S si le flux QMC est visible
		ChangeListener<Boolean> listener = (observable, oldValue, newValue) -> {
			// Picks the arc path while the QMC group is visible; the first call seeds the path
			// from QMC's active flag.
			flowQbEToS.setElements((newValue) ? ptsQbEToSQEMC : ptsQbEToS);
		};
		fFlowQMC.visibleProperty().addListener(listener);
		listener.changed(null, null, fModel.getQMC().isActive());

		rootPane.getChildren().add(flowQbEToS);
	}

	/**
	 * Créer les groupes dessinant les flux Qhy, QhyEC, et QhyES, et les ajouter au rootPane.
	 */
	private void createQhy()
	{
		// Worked values: Qhy starts at E's right edge (380) at mid-height 75. fXQhyEnd = 361.67 +
		// 110 + 34 ≈ 505.67, and the end y is 57.5 + 35 + 10 = 102.5.
		double xStartQhy = fReservoirE.getTranslateX() + RESERVOIR_WIDTH;
		fXQhyEnd = fReservoirC.getTranslateX() + RESERVOIR_WIDTH + 34;
		double yStartQhy = fReservoirE.getTranslateY() + 0.5 * RESERVOIR_HEIGHT;
		double yQhyEnd = fReservoirE.getTranslateY() + RESERVOIR_HEIGHT + 10;

		// Décalage vers la gauche du tracé du Qhy
		double xMidhyWD = fXQhyEnd - (yStartQhy - fReservoirE.getTranslateY());

		// Tracé du flux sans D<sub>E</sub>
		Double[] ptsQhyWithoutDhy = { fXQhyEnd, yQhyEnd, fXQhyEnd, yStartQhy, xStartQhy, yStartQhy };

		// Tracé du flux avec D<sub>E</sub>
		Double[] ptsQhyWithDhy = { xStartQhy, yStartQhy, xMidhyWD, yStartQhy,
				xMidhyWD, fReservoirE.getTranslateY(), fXQhyEnd, fReservoirE.getTranslateY(), fXQhyEnd, yQhyEnd };

		// Qhy to C runs diagonally from Qhy's end to 35 px inside C's right edge, 10 px above C.
		Double[] ptsQhyEC = { fXQhyEnd, yQhyEnd, fReservoirC.getTranslateX() + RESERVOIR_WIDTH - 35, fReservoirC.getTranslateY() - 10 };
		// Qhy to S goes straight down the fXQhyEnd column to the outlet level; createQES arcs over
		// this column.
		Double[] ptsQhyES = { fXQhyEnd, yQhyEnd, fXQhyEnd, fYToQS };

		// When DE is selected, all three Qhy groups use COLOR_Qhy_WITHOUT_HYST; otherwise they use
		// COLOR_Qhy.
		Paint colorQhyWithDhy = StylesV2.COLOR_Qhy_WITHOUT_HYST;
		Paint colorQhyWithoutDhy = StylesV2.COLOR_Qhy;
		fFlowQhy = new FlowGroup(fModel.getQhy(), colorQhyWithoutDhy, false, false, ptsQhyWithoutDhy);

		FlowGroup flowQhyES = new FlowGroup(fModel.getQhyES(), colorQhyWithoutDhy, ptsQhyES);
		// The label is placed on the column, 35 px above the vertical midpoint of the segment.
		flowQhyES.setLabelLocation(ptsQhyES[0], (ptsQhyES[1] + ptsQhyES[3]) / 2d - 35);

		FlowGroup flowQhyEC = new FlowGroup(fModel.getQhyEC(), colorQhyWithoutDhy, ptsQhyEC);

		// Le fFlowQhy n'est visible que si le réservoir E est à configuration classique
		// Et il y a soit 2 courbes, soit une droite
		ChangeListener<Boolean> DhyListener = (observable, oldValue, newValue) -> {
			// With DE, the path steps up from mid-height to E's top 17.5 px before the column and
			// then runs down it. Without DE, it is a plain L-shape between the column and E's
			// side.
			fFlowQhy.setPoints((newValue) ? ptsQhyWithDhy : ptsQhyWithoutDhy);
			fFlowQhy.setPaint((newValue) ? colorQhyWithDhy : colorQhyWithoutDhy);
			flowQhyES.setPaint((newValue) ? colorQhyWithDhy : colorQhyWithoutDhy);
			flowQhyEC.setPaint((newValue) ? colorQhyWithDhy : colorQhyWithoutDhy);
		};
		// Only the main Qhy group follows E's classical configuration; the ES and EC branches keep
		// their own visibility.
		fModel.getConfigEClassical().activeProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
			fFlowQhy.setVisible(newValue);
		});
		// Applies the current classical state once, since the listener only reacts to later
		// changes.
		fFlowQhy.setVisible(fModel.getConfigEClassical().isActive());

		Parameter DEhy = fModel.getQhy().getParameter("DE");
		// Path and colour follow the DE parameter's selection, while the Qhy tooltip is refreshed
		// separately when the law's DE parameter changes activity.
		DEhy.selectedProperty().addListener(DhyListener);
		DhyListener.changed(null, null, DEhy.isSelected());

		rootPane.getChildren().addAll(fFlowQhy, flowQhyES, flowQhyEC);

		// When xhy is active, Qhy splits as xhy to C and (1 - xhy) to S. When it is inactive, both
		// tooltips show the whole of Qhy.
		ChangeListener<Boolean> xhyListener = (observable, oldValue, newValue) -> {
			if (newValue)
			{
				flowQhyES.getElt().tooltipTextproperty().set("<html>Q<sub>hyES</sub> = (1 - <i>x</i><sub>hy</sub>) Q<sub>hy</sub></html>");
				flowQhyEC.getElt().tooltipTextproperty().set("<html>Q<sub>hyEC</sub> = <i>x</i><sub>hy</sub>Q<sub>hy</sub></html>");
			}
			else
			{
				flowQhyES.getElt().tooltipTextproperty().set("<html>Q<sub>hyES</sub> = Q<sub>hy</sub></html>");
				flowQhyEC.getElt().tooltipTextproperty().set("<html>Q<sub>hyEC</sub> = Q<sub>hy</sub></html>");
			}
		};
		fModel.getQhyEC().getParameter("xhy").activeProperty().addListener(xhyListener);
		xhyListener.changed(null, null, fModel.getQhyEC().getParameter("xhy").isActive());

		Parameter D = fModel.getQhy().getDischargeLaw().getParameter("DE");
		D.activeProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
			fFlowQhy.getElt().tooltipTextproperty().set(fModel.getQhy().getToolTipText());
		});
	}

	/**
	 * Créer le groupe dessinant le flux QES et l'ajouter au rootPane.
	 */
	private void createQES()
	{
		// Same column as QrE to S, 60 px before the right end of QS.
		double xEndQES = fFlowQS.endX() - 60;

		// Tracé de QES avec h_min : part du côté droit de E à h=0, passe au-dessus de Qhy par un arc, puis descend vers S
		double y0 = fReservoirE.getTranslateY() + fReservoirE.getClassicalReservoirGroup().getY0();
		// The arc spans 10 px centred on fXQhyEnd, so QES visibly crosses over the vertical Qhy
		// line.
		double arcRadius = 5;
		// h min path: from E's right edge at its h = 0 level, straight right, over the arc, then
		// along to the S column and down.
		FlowPathElement[] eltsQESEmin = {
				FlowPathFactory.createMoveTo(fReservoirE.getTranslateX() + RESERVOIR_WIDTH, y0),
				FlowPathFactory.createLineTo(fXQhyEnd - arcRadius, y0),
				FlowPathFactory.createArcTo(arcRadius, arcRadius, 0, fXQhyEnd + arcRadius, y0, true, true),
				FlowPathFactory.createLineTo(xEndQES, y0),
				FlowPathFactory.createLineTo(xEndQES, fYToQS)
		};

		// Tracé de QES sans h_min : part du fond de E, passe au-dessus de Qhy par un arc, puis descend vers S
		double xStartQES = fReservoirE.getTranslateX() + RESERVOIR_WIDTH / 1.2;
		// 102.5, the same y as Qhy's end point, so the arc sits exactly where the Qhy column
		// begins.
		double yEMMid = fReservoirE.getTranslateY() + RESERVOIR_HEIGHT + 10;
		// No-h-min path: leaves E's bottom at x = 270 + 110/1.2 ≈ 361.67, drops 10 px, then
		// follows the same route over the arc to S.
		FlowPathElement[] eltsQESNotEmin = {
				FlowPathFactory.createMoveTo(xStartQES, fReservoirE.getTranslateY() + RESERVOIR_HEIGHT),
				FlowPathFactory.createLineTo(xStartQES, yEMMid),
				FlowPathFactory.createLineTo(fXQhyEnd - arcRadius, yEMMid),
				FlowPathFactory.createArcTo(arcRadius, arcRadius, 0, fXQhyEnd + arcRadius, yEMMid, true, true),
				FlowPathFactory.createLineTo(xEndQES, yEMMid),
				FlowPathFactory.createLineTo(xEndQES, fYToQS)
		};

		// Created with the no-h-min path; the listener call below applies the correct path
		// straight away.
		FlowGroup flowQES = new FlowGroup(fModel.getQES(), StylesV2.COLOR_QES, eltsQESNotEmin);
		rootPane.getChildren().add(flowQES);

		// Changer le tracé de QES selon h_min
		Parameter Emin = ((ClassicalReservoirConfig) fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL)).getHmin();
		ChangeListener<Boolean> listener = (observable, oldValue, newValue) -> {
			flowQES.setElements((newValue) ? eltsQESEmin : eltsQESNotEmin);
		};
		Emin.selectedProperty().addListener(listener);
		listener.changed(null, null, Emin.isSelected());
	}

	/**
	 * Créer les groupes QE, QEL, QEM, QEC et les ajouter au rootPane.
	 */
	private void createQELMC()
	{
		Paint color = StylesV2.COLOR_QES;
		Parameter Emin = ((ClassicalReservoirConfig) fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL)).getHmin();

		double xEndQE = fReservoirE.getTranslateX() + RESERVOIR_WIDTH / 2;
		// QE drops from E's bottom centre (325, 92.5) to 10 px below the bottom-height area of E's
		// classical drawing; QEL, QEM and QEC branch from that point when linked.
		double yEndQE = fReservoirE.getTranslateY() + RESERVOIR_HEIGHT + fReservoirE.getClassicalReservoirGroup().getBottomHeight() + 10;

		// QE doit tenir compte d'Emin

		double yStartEmin = fReservoirE.getTranslateY() + fReservoirE.getClassicalReservoirGroup().getY0();
		// With h min, QE leaves E's left side at the h = 0 level, goes 20 px left to x = 250, then
		// down to the same end y.
		double xEndQEEmin = fReservoirE.getTranslateX() - 20;
		Double[] ptsQEWithoutEmin = { xEndQE, fReservoirE.getTranslateY() + RESERVOIR_HEIGHT, xEndQE, yEndQE };
		Double[] ptsQEEmin = { fReservoirE.getTranslateX(), yStartEmin, xEndQEEmin, yStartEmin, xEndQEEmin, yEndQE };
		FlowGroup flowQE = new FlowGroup(fModel.getQE(), color, false, ptsQEWithoutEmin);
		ChangeListener<Boolean> QEListener = (observable, oldValue, newValue) -> {
			// Reads Emin directly instead of newValue. The label goes on the vertical segment, at
			// the midpoint of its two y values.
			flowQE.setPoints((Emin.isSelected()) ? ptsQEEmin : ptsQEWithoutEmin);
			flowQE.setLabelLocation((Emin.isSelected()) ? ptsQEEmin[2] : ptsQEWithoutEmin[0], (Emin.isSelected()) ? (ptsQEEmin[3] + ptsQEEmin[5]) / 2d : (ptsQEWithoutEmin[1] + ptsQEWithoutEmin[3]) / 2d);
		};
		Emin.selectedProperty().addListener(QEListener);
		QEListener.changed(null, null, Emin.isSelected());
		rootPane.getChildren().add(flowQE);


		// QEL's column is 5 px right of the left edge of L's piezo bounds; all E branches end 10
		// px above the L/M/C row (y = 195).
		double xEndEL = fReservoirL.getPiezo().getBoundsInParent().getMinX() + 5;
		double yStartWE = fReservoirE.getTranslateY() + RESERVOIR_HEIGHT;
		double yEnd = fReservoirL.getTranslateY() - 10;


		// QEL
		double xELWE = fReservoirE.getTranslateX() + RESERVOIR_WIDTH / 6;
		double yELWE2 = yStartWE + 10;

		// With h min, QEL runs from E's left side at h = 0 diagonally to the column at E's bottom
		// level, then down to L.
		Double[] ptsQELEmin = { fReservoirE.getTranslateX(), fReservoirE.getTranslateY() + fReservoirE.getClassicalReservoirGroup().getY0(), xEndEL, fReservoirE.getTranslateY() + RESERVOIR_HEIGHT, xEndEL, yEnd };
		Double[] ptsQELWithoutEmin = { xELWE, yStartWE, xELWE, yELWE2, xEndEL, yELWE2, xEndEL, yEnd };

		// Linked variants start at QE's lower end (x = 250 with h min, 325 without), so QEL reads
		// as a branch of QE.
		Double[] ptsQELEMinLinked = { xEndQEEmin, yEndQE, xEndEL, yEndQE, xEndEL, yEnd };
		Double[] ptsQELWithoutEMinLinked = { xEndQE, yEndQE, xEndEL, yEndQE, xEndEL, yEnd };

		FlowGroup flowQEL = new FlowGroup(fModel.getQEL(), color, ptsQELWithoutEmin);
		flowQEL.setLabelTranslation(0, 10);

		// Two flags select among four paths. It is registered on both linkedReservoirs activity
		// and h min selection, and re-reads both each time.
		ChangeListener<Boolean> QELListener = (observable, oldValue, newValue) -> {
			if (fModel.getConfigEClassical().getParameter("linkedReservoirs").isActive())
			{
				flowQEL.setPoints((Emin.isSelected()) ? ptsQELEMinLinked : ptsQELWithoutEMinLinked);
			}
			else
			{
				flowQEL.setPoints((Emin.isSelected()) ? ptsQELEmin : ptsQELWithoutEmin);
			}
		};
		fModel.getConfigEClassical().getParameter("linkedReservoirs").activeProperty().addListener(QELListener);
		Emin.selectedProperty().addListener(QELListener);
		QELListener.changed(null, null, Emin.isSelected());

		rootPane.getChildren().add(flowQEL);


		// QEM
		double xEndEM = fReservoirE.getTranslateX() - 10;
		double xStartQEMWE = fReservoirE.getTranslateX() + RESERVOIR_WIDTH / 4;
		double yEMMid = fReservoirE.getTranslateY() + RESERVOIR_HEIGHT + 20;

		// The y step equals the 10 px x step, so the diagonal runs at 45° to (260, 102.5) before
		// dropping to M.
		Double[] ptsQEMEmin = { fReservoirE.getTranslateX(), flowQEL.startY(), xEndEM, yStartWE + (fReservoirE.getTranslateX() - xEndEM), xEndEM, yEnd };
		Double[] ptsQEMWithoutEmin = { xStartQEMWE, yStartWE, xStartQEMWE, yEMMid, xEndEM, yEMMid, xEndEM, yEnd };

		Double[] ptsQEMEminLinked = { xEndQEEmin, yEndQE, xEndEM, yEndQE, xEndEM, yEnd };
		Double[] ptsQEMWithoutEminLinked = { xEndQE, yEndQE, xEndEM, yEndQE, xEndEM, yEnd };

		FlowGroup flowQEM = new FlowGroup(fModel.getQEM(), color, ptsQEMWithoutEmin);
		flowQEM.setLabelTranslation(0, 10);

		ChangeListener<Boolean> QEMListener = (observable, oldValue, newValue) -> {
			if (fModel.getConfigEClassical().getParameter("linkedReservoirs").isActive())
			{
				flowQEM.setPoints((Emin.isSelected()) ? ptsQEMEminLinked : ptsQEMWithoutEminLinked);
			}
			else
			{
				flowQEM.setPoints((Emin.isSelected()) ? ptsQEMEmin : ptsQEMWithoutEmin);
			}
		};
		fModel.getConfigEClassical().getParameter("linkedReservoirs").activeProperty().addListener(QEMListener);
		Emin.selectedProperty().addListener(QEMListener);
		QEMListener.changed(null, null, Emin.isSelected());

		rootPane.getChildren().add(flowQEM);


		// QEC
		double xEndQEC = fReservoirE.getTranslateX() + RESERVOIR_WIDTH + (fReservoirE.getTranslateX() - xEndEM);
		double xStartQECWE = fReservoirE.getTranslateX() + RESERVOIR_WIDTH - (xStartQEMWE - fReservoirE.getTranslateX());

		// With h min, QEC starts at E's bottom-right corner and runs at 45° to (390, 102.5).
		Double[] ptsQECEmin = { fReservoirE.getTranslateX() + RESERVOIR_WIDTH, yStartWE, xEndQEC, yStartWE + (xEndQEC - (fReservoirE.getTranslateX() + RESERVOIR_WIDTH)), xEndQEC, yEnd };
		Double[] ptsQECWithoutEmin = { xStartQECWE, yStartWE, xStartQECWE, yEMMid, xEndQEC, yEMMid, xEndQEC, yEnd };

		Double[] ptsQECEminLinked = { xEndQEEmin, yEndQE, xEndQEC, yEndQE, xEndQEC, yEnd };
		Double[] ptsQECWithoutEminLinked = { xEndQE, yEndQE, xEndQEC, yEndQE, xEndQEC, yEnd };

		FlowGroup flowQEC = new FlowGroup(fModel.getQEC(), color, ptsQECWithoutEmin);
		flowQEC.setLabelTranslation(0, 10);

		ChangeListener<Boolean> QECListener = (observable, oldValue, newValue) -> {
			if (fModel.getConfigEClassical().getParameter("linkedReservoirs").isActive())
			{
				flowQEC.setPoints((Emin.isSelected()) ? ptsQECEminLinked : ptsQECWithoutEminLinked);
			}
			else
			{
				flowQEC.setPoints((Emin.isSelected()) ? ptsQECEmin : ptsQECWithoutEmin);
			}
		};
		fModel.getConfigEClassical().getParameter("linkedReservoirs").activeProperty().addListener(QECListener);
		Emin.selectedProperty().addListener(QECListener);
		QECListener.changed(null, null, Emin.isSelected());

		rootPane.getChildren().add(flowQEC);

		// Tooltips de QEC, QEM et QEL selon linkedReservoirs et l'activité de QEL et QEM
		ChangeListener<Boolean> linkedListener = (observable, oldValue, newValue) ->
		{
			if (fModel.getConfigEClassical().getParameter("linkedReservoirs").isActive())
			{
				flowQEC.getElt().tooltipTextproperty().set("<html>Q<sub>EC</sub> = <i>x</i><sub>EC</sub>Q<sub>E</sub></html>");
				if (fModel.getQEL().isActive() && fModel.getQEM().isActive())
				{
					flowQEM.getElt().tooltipTextproperty().set("<html>Q<sub>EM</sub> = (1 - <i>x</i><sub>EC</sub>)<i>x</i><sub>EM</sub>Q<sub>E</sub></html>");
					flowQEL.getElt().tooltipTextproperty().set("<html>Q<sub>EL</sub> = (1 - <i>x</i><sub>EC</sub>)(1 - <i>x</i><sub>EM</sub>)Q<sub>E</sub></html>");
				}
				else
				{
					flowQEM.getElt().tooltipTextproperty().set("<html>Q<sub>EM</sub> = (1 - <i>x</i><sub>EC</sub>)Q<sub>E</sub></html>");
					flowQEL.getElt().tooltipTextproperty().set("<html>Q<sub>EL</sub> = (1 - <i>x</i><sub>EC</sub>)Q<sub>E</sub></html>");
				}
			}
			else
			{
				flowQEC.getElt().tooltipTextproperty().set(fModel.getQEC().getToolTipText());
				flowQEL.getElt().tooltipTextproperty().set(fModel.getQEL().getToolTipText());
				flowQEM.getElt().tooltipTextproperty().set(fModel.getQEM().getToolTipText());
			}
		};
		fModel.getConfigEClassical().getParameter("linkedReservoirs").activeProperty().addListener(linkedListener);
		fModel.getQEM().activeProperty().addListener(linkedListener);
		fModel.getQEL().activeProperty().addListener(linkedListener);
		// One initial call with the current linked flag; the listener re-reads every flag itself.
		linkedListener.changed(null, null, fModel.getConfigEClassical().getParameter("linkedReservoirs").isActive());
	}

	/**
	 * Créer la perte et le groupe dessinant le flux Qloss et les ajouter au rootPane.
	 */
	private void createQloss()
	{
		// This loss sits left of E at 270 - 110 + 10 = 170, at E's mid-height (75).
		Loss loss = addLoss(fReservoirE.getTranslateX() - RESERVOIR_WIDTH + 10, fReservoirE.getTranslateY() + 0.5 * RESERVOIR_HEIGHT);
		// Shown only while E uses its CLASSICAL configuration.
		loss.visibleProperty().bind(fReservoirE.getReservoir().getConfig(ReservoirConfigType.CLASSICAL).activeProperty());

		// Threshold path: a straight line from E's left side at mid-height to the loss centre.
		Double[] ptsQLossEloss = { fReservoirE.getTranslateX(), fReservoirE.getTranslateY() + RESERVOIR_HEIGHT / 2d,
								loss.getCenterX(), loss.getCenterY() };

		// x1 = (170 + 270)/2 + 20 = 240, the bend column shared by the two non-threshold paths.
		double x1 = (loss.getCenterX() + fReservoirE.getTranslateX()) / 2d + 20;
		Double[] ptsQLossWithoutElossEmin = { fReservoirE.getTranslateX(), fReservoirE.getTranslateY() + RESERVOIR_HEIGHT, x1, loss.getCenterY(),
				loss.getCenterX(), loss.getCenterY() };
		// No threshold and no h min: the path drops from near E's bottom-left to y ≈ 98.33, goes
		// left to x = 240, rises to 75, then goes left into the loss.
		Double[] ptsQLossWithoutElossWithoutEmin = { fReservoirE.getTranslateX() + RESERVOIR_WIDTH / 12d, fReservoirE.getTranslateY() + RESERVOIR_HEIGHT,
				fReservoirE.getTranslateX() + RESERVOIR_WIDTH / 12d, fReservoirE.getTranslateY() + RESERVOIR_HEIGHT * 7d / 6d,
				x1, fReservoirE.getTranslateY() + RESERVOIR_HEIGHT * 7d / 6d,
				x1, fReservoirE.getTranslateY() + RESERVOIR_HEIGHT / 2d, loss.getCenterX(), loss.getCenterY() };

		FlowGroup flowQLoss = new FlowGroup(fModel.getQloss(), StylesV2.COLOR_QLOSS, ptsQLossWithoutElossEmin);

		Parameter Emin = ((ClassicalReservoirConfig) fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL)).getHmin();
		Parameter ELoss = ((ClassicalReservoirConfig) fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL)).getHmin();

		// The threshold takes priority over h min; the listener ignores its arguments and re-reads
		// both flags.
		ChangeListener<Boolean> QlossListener = (observable, oldValue, newValue) -> {
			if (fModel.getQloss().getParameter("threshold").isSelected()) flowQLoss.setPoints(ptsQLossEloss);
			else if (Emin.isSelected()) flowQLoss.setPoints(ptsQLossWithoutElossEmin);
			else flowQLoss.setPoints(ptsQLossWithoutElossWithoutEmin);
		};
		fModel.getQloss().getParameter("threshold").selectedProperty().addListener(QlossListener);
		Emin.selectedProperty().addListener(QlossListener);
		ELoss.selectedProperty().addListener(QlossListener);
		QlossListener.changed(null, null, Emin.isSelected());

		rootPane.getChildren().add(flowQLoss);
	}

	/**
	 * Créer les Groupes dessinant la formule de Q<sub>S</sub> et l'ajouter au rootPane.
	 */
	private void createFormula()
	{
		// Starts with only the left-hand side; the listener below fills in the terms.
		HtmlTextBox formula = new HtmlTextBox("<html>Q<sub>S</sub> = </html>", StylesV2.FONT_FORMULA);
		formula.setBackground(new Background(new BackgroundFill(StylesV2.FORMULA_BACKGROUND, new CornerRadii(5), new Insets(-3, -5, -3, -5))));
		Border formulaBorder = new Border(new BorderStroke(StylesV2.FORMULA_BORDER_COLOR, BorderStrokeStyle.SOLID, new CornerRadii(5), BorderWidths.DEFAULT, new Insets(-3, -5, -3, -5)));
		formula.setBorder(formulaBorder);
		// Anchored 7 px above the pane bottom, under the QS line.
		AnchorPane.setBottomAnchor(formula, 7d);
		formula.setTranslateX((rootPane.getPrefWidth() - formula.getBoundsInLocal().getHeight()) / 2);
		rootPane.getChildren().add(formula);

		// A one-time snapshot of flow groups whose start or end y exactly equals fYToQS. Exact
		// double comparison works because the coordinates come from the same stored value, but any
		// S-side flow must end exactly at fYToQS to be listed.
		List<FlowGroup> QSFlowGroups = new ArrayList<>();
		for (Node n : rootPane.getChildren())
			if (n instanceof FlowGroup)
			{
				FlowGroup flowGroup = (FlowGroup) n;
				if (flowGroup.startY() == fYToQS || flowGroup.endY() == fYToQS) QSFlowGroups.add(flowGroup);
			}

		// Each active group ending at fYToQS adds a term; the first has no sign and later ones get
		// " + ". Groups starting there are subtracted. Example: active A and B ending there and C
		// starting there give "Q_S = A + B - C".
		ChangeListener<Boolean> formulaListener = (observable, oldValue, newValue) -> {
			StringBuilder sb = new StringBuilder();
			for (FlowGroup fg : QSFlowGroups)
			{
				if (fg.getElt().isActive())
				{
					if (fg.endY() == fYToQS) sb.append((sb.length() == 0) ? " " : " + ").append(fg.getElt().getHtmlFormulaLabel());
					else sb.append(" - ").append(fg.getElt().getHtmlFormulaLabel());
				}
			}
			formula.setLabel("<html>Q<sub>S</sub> =" + sb + "</html>");
			// Recentres the formula horizontally from its current rendered width.
			formula.setTranslateX((rootPane.getPrefWidth() - formula.getBoundsInLocal().getWidth()) / 2);

			// Raccourcir le trait QS jusqu'au flux actif le plus à gauche
			double x = fFlowQS.endX() - 1;
			for (FlowGroup fg : QSFlowGroups) if (fg.getElt().isActive()) x = Math.min(x, fg.endX());
			fFlowQS.setPoints(x, fFlowQS.startY(), fFlowQS.endX(), fFlowQS.startY());
		};
		// Recomputes when a group's flow changes activity and on the group's own change
		// notification, both routed to the same listener.
		for (FlowGroup fg : QSFlowGroups)
		{
			fg.getElt().activeProperty().addListener(formulaListener);
			fg.addListener((pObs) -> formulaListener.changed(null, null, null));
		}
		// Builds the initial formula and QS length.
		formulaListener.changed(null, null, null);
	}

	/**
	 * Construire le groupe dessinant le flux horizontal échangé entre 2 réservoirs et l'ajouter au rootPane.
	 * @param pFirstReservoir un réservoir
	 * @param pSecondReservoir l'autre réservoir
	 * @param pFlow le flux qui passe entre les 2 réservoirs
	 * @return le FlowGroup créé
	 */
	private FlowGroup createHorizontalFlowBetween(ReservoirGroup pFirstReservoir, ReservoirGroup pSecondReservoir, ClassicalDischargeFlow pFlow)
	{
		// Orders the two reservoirs by x so the line always runs from the left reservoir's right
		// edge to the right reservoir's left edge; for M and C this is about 288.33 to 361.67.
		ReservoirGroup r1, r2;
		if (pFirstReservoir.getTranslateX() < pSecondReservoir.getTranslateX())
		{
			r1 = pFirstReservoir;
			r2 = pSecondReservoir;
		}
		else
		{
			r1 = pSecondReservoir;
			r2 = pFirstReservoir;
		}
		Double[] pts = { r1.getTranslateX() + RESERVOIR_WIDTH,
						 r1.getTranslateY() + pFirstReservoir.getHeight() / 2,
						 r2.getTranslateX(),
						 r2.getTranslateY() + pFirstReservoir.getHeight() / 2 };
		FlowGroup flowQMC = new FlowGroup(pFlow, StylesV2.COLOR_QMC, pts);
		// Inserted at index 0 so it draws beneath every other node, including the QbE arc that
		// hops over it.
		rootPane.getChildren().add(0, flowQMC);

		return flowQMC;
	}

	/**
	 * Construire et ajouter au rootPane le groupe dessinant le flux QMS/QCS/QLS d'un réservoir vers S, partant de h=0, du fond (h min) ou du côté (bottomless).
	 * @param pReservoir le réservoir auquel est connectée la sortie
	 * @param pFlow le FlowGroupElement dont le flux arrive sur S
	 * @param pSide le côté du réservoir où se trouve la sortie
	 * @return le nouveau flux créé
	 */
	private FlowGroup addFlow0OrBottomToS(ReservoirGroup pReservoir, IFlowGroupElement pFlow, ReservoirSide pSide)
	{
		// xMid is the centre of the classical drawing, y0 its h = 0 level, and yBottomMin lies
		// below the reservoir's bottom-height area.
		double xMid = pReservoir.getTranslateX() + pReservoir.getClassicalReservoirGroup().getWidth() / 2d;
		double y0 = pReservoir.getTranslateY() + pReservoir.getClassicalReservoirGroup().getY0();
		double yBottomMin = pReservoir.getTranslateY() + pReservoir.getHeight() + pReservoir.getClassicalReservoirGroup().getBottomHeight();

		// Default path: straight down from the h = 0 level to the outlet.
		Double[] pts = { xMid, y0, xMid, fYToQS };
		FlowGroup flowGroup = new FlowGroup(pFlow, StylesV2.COLOR_QES, pts);

		Parameter hMin = ((ClassicalReservoirConfig) pReservoir.getReservoir().getConfig(ReservoirConfigType.CLASSICAL)).getHmin();
		// Only reservoirs whose classical config has an h min parameter get the bottom-start
		// variant.
		if (hMin != null)
		{
			Double[] ptsMin =  { xMid, yBottomMin, xMid, fYToQS };
			ChangeListener<Boolean> listener = (observable, oldValue, newValue) -> {
				flowGroup.setPoints((newValue) ? ptsMin : pts);
			};
			hMin.selectedProperty().addListener(listener);
			listener.changed(null, null, hMin.isSelected());
		}

		Parameter bottomless = ((ClassicalReservoirConfig) pReservoir.getReservoir().getConfig(ReservoirConfigType.CLASSICAL)).getBottomless();
		// Registered after the h min listener, so during setup its initial call is the one that
		// sets the points last.
		if (bottomless != null)
		{
			double x0;
			// LEFT uses the reservoir's left edge, RIGHT its right edge; any other side falls back
			// to the left edge.
			switch (pSide)
			{
				case LEFT: x0 = pReservoir.getTranslateX(); break;
				case RIGHT: x0 = pReservoir.getTranslateX() + pReservoir.getClassicalReservoirGroup().getWidth(); break;
				default: x0 = pReservoir.getTranslateX();
			}
			double x1;
			switch (pSide)
			{
				case LEFT: x1 = x0 - 10; break;
				case RIGHT: x1 = x0 + 10; break;
				default: x1 = x0 - 10;
			}
			// Bottomless path: out of the side at h = 0, 10 px sideways, then down to fYToQS.
			Double[] pts0 = { x0, y0, x1, y0, x1, fYToQS };
			ChangeListener<Boolean> listener = (observable, oldValue, newValue) -> {
				flowGroup.setPoints((newValue) ? pts0 : pts);
				// The label goes on the vertical segment. For bottomless, its y is (y0 + fYToQS -
				// 15 + height/4)/2; otherwise it is (y0 + fYToQS - 15)/2.
				flowGroup.setLabelLocation((newValue) ? pts0[2] : pts[0], (newValue) ? (pts0[3] + pts0[5] - 15 + pReservoir.getHeight() / 4) / 2d : (pts[1] + pts[3] - 15) / 2d);
			};
			bottomless.selectedProperty().addListener(listener);
			listener.changed(null, null, bottomless.isSelected());
		}

		rootPane.getChildren().add(flowGroup);
		return flowGroup;
	}

	/**
	 * Construire et ajouter au rootPane les groupes dessinant les flux rapide et lent d'un réservoir qui ont un temps caractéristique infini, et une perte.
	 * @param pReservoir le réservoir qui a les 2 flux avec temps caractéristique infini
	 * @param pFlowQr le flux rapide
	 * @param pFlowQb le flux lent
	 */
	private void createTcInfFlows(ReservoirGroup pReservoir, InfiniteTcDischargeFlow pFlowQr, InfiniteTcDischargeFlow pFlowQb)
	{
		// Example with height 35 and fYToQS = 360: L's loss centre is at y = (360 + 205 + 35)/2 -
		// 5 = 295, and x is two thirds across the TC drawing.
		double w = pReservoir.getTcInfReservoirGroup().getWidth();
		double h = pReservoir.getTcInfReservoirGroup().getHeight();

		double x0 = pReservoir.getTranslateX() + w;
		double yHmax = pReservoir.getTranslateY() + pReservoir.getTcInfReservoirGroup().getYHMax();
		Loss loss = addLoss(pReservoir.getTranslateX() + 2 * w / 3, (fYToQS + pReservoir.getTranslateY() + h) / 2 - 5);
		// The loss appears only while this reservoir uses its INFINITE_TC configuration.
		loss.visibleProperty().bind(pReservoir.getReservoir().getConfig(ReservoirConfigType.INFINITE_TC).activeProperty());

		// Flux rapide
		double dx = 17;
		// Qr leaves the right edge at the h max level, goes 17 px right, then down to the loss's
		// y; the S and loss branches start at that end point.
		FlowGroup flowGroupQr = new FlowGroup(pFlowQr, StylesV2.COLOR_QR, false, x0, yHmax, x0 + dx, yHmax, x0 + dx, loss.getCenterY());
		flowGroupQr.getElt().tooltipTextproperty().set("Bypass discharge rate from " + pReservoir.getReservoir().getName() + " towards S or loss.<br/>See manual for details on the infinite characteristic time transfer law.");
		rootPane.getChildren().add(flowGroupQr);

		// Flux de Qr vers la sortie S
		FlowGroup flowQrToS = new FlowGroup(pFlowQr.getParameterTo(fModel.getExutoire()), StylesV2.COLOR_QR, flowGroupQr.endX(), flowGroupQr.endY(), flowGroupQr.endX(), fYToQS);
		rootPane.getChildren().add(flowQrToS);

		// Flux de Qr vers la perte
		FlowGroup flowQrToLoss = new FlowGroup(pFlowQr.getParameterTo(fModel.getLoss()), StylesV2.COLOR_QR, flowGroupQr.endX(), loss.getCenterY(), loss.getCenterX() - 3, loss.getCenterY());
		flowQrToLoss.addLabelTranslateY(-15);
		flowQrToLoss.addLabelTranslateX(-5);
		rootPane.getChildren().add(flowQrToLoss);

		// Lier la visibilité du flux Qr vers loss et de loss
		loss.opacityProperty().bind(flowQrToLoss.opacityProperty());

		// Flux lent
		double xQb = pReservoir.getTranslateX() + RESERVOIR_WIDTH / 3;
		double yB = pReservoir.getTranslateY() + pReservoir.getTcInfReservoirGroup().getHeight();
		FlowGroup flowQb = new FlowGroup(pFlowQb, StylesV2.COLOR_QB, false, xQb, yB, xQb, loss.getCenterY());
		rootPane.getChildren().add(flowQb);
		flowQb.getElt().tooltipTextproperty().set("Base discharge rate from " + pReservoir.getReservoir().getName() + " towards S" + ".<br/>See manual for details on the infinite characteristic time transfer law");

		// Flux de Qb vers la sortie S
		FlowGroup flowQbToS = new FlowGroup(pFlowQb.getParameterTo(fModel.getExutoire()), StylesV2.COLOR_QB, xQb, flowQb.endY(), xQb, fYToQS);
		rootPane.getChildren().add(flowQbToS);

		// Aligner le texte du flux rapide et du flux lent
		flowQrToS.setLabelTranslateY(flowQbToS.getLabelTranslateY());
	}

	/**
	 * Ajouter au rootPane un Loss centrée au point (<tt>pCenterX</tt>, <tt>pCenterY</tt>), dont les rayons sont les constantes LOSS_X_RADIUS et LOSS_Y_RADIUS.
	 * @param pCenterX la coordonnée x du centre de la perte
	 * @param pCenterY la coordonnée y du centre de la perte
	 * @return la nouvelle Loss ajoutée
	 */
	private Loss addLoss(double pCenterX, double pCenterY)
	{
		// Every loss is added straight to rootPane; the callers bind its visibility or opacity
		// afterwards.
		Loss loss = new Loss(pCenterX, pCenterY, LOSS_X_RADIUS, LOSS_Y_RADIUS);
		rootPane.getChildren().add(loss);
		return loss;
	}

	// //////////////////////
	// GETTERS ET SETTERS
	// //////////////////////

	/**
	 * Renvoyer le panneau racine du contrôleur.
	 * @return le panneau root de ce contrôleur
	 */
	public AnchorPane getRootPane()
	{
		// The fixed-size pane to place in a scene. handleAbout needs it to belong to a window
		// before the about link is used.
		return rootPane;
	}
}
