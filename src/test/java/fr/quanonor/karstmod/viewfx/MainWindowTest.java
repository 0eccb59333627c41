/*
 * Drives the JavaFX main window, its panes and its dialogs from JUnit. startFx starts the toolkit
 * once for every test class that calls it, and fx posts each block of checks to the JavaFX thread
 * and waits for its value or rethrows its failure. Tests load FXML views, wire their controllers
 * to a fresh or loaded KarstModConfig, fire controls, then assert on the configuration or on nodes
 * looked up by id. The results pane is configured on the Swing thread, and the run and sensitivity
 * dialogs compute on the example configurations, so those tests need the example files and a
 * display.
 */
package fr.quanonor.karstmod.viewfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quanonor.karstmod.modele.Exutoire;
import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.viewfx.draw.ModelPaneController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window jobs, run on the JavaFX thread (needs a display, e.g. xvfb-run).
 */
class MainWindowTest {

    /**
     * English becomes the default locale before any view loads, so locale-dependent text is the
     * same on every machine. Platform.startup throws IllegalStateException when the toolkit
     * already runs, which is ignored so that several classes can share it. Turning off implicit
     * exit keeps the toolkit alive after a test closes its last window, which later tests need.
     */
    @BeforeAll
    static void startFx() {
        Locale.setDefault(Locale.ENGLISH);
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test class
        }
        Platform.setImplicitExit(false);
    }

    /** Runs pCall on the JavaFX thread and returns its result, rethrowing its failure. */
    private static <T> T fx(Callable<T> pCall) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        // The callable's value or any Throwable completes the future, so an assertion failing on
        // the JavaFX thread reaches the test thread as an ExecutionException wrapping it.
        Platform.runLater(() -> {
            try {
                result.complete(pCall.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        // The 60 second limit turns a blocked JavaFX thread into a TimeoutException instead of a
        // hung build.
        return result.get(60, TimeUnit.SECONDS);
    }

    /**
     * Looks the node up by CSS id under pRoot, which can match pRoot itself. A missing id fails
     * with the id as message. The unchecked cast lets callers assign to any Node subtype, so a
     * wrong type only fails, with ClassCastException, at the caller.
     */
    private static <T extends Node> T find(Node pRoot, String pId) {
        @SuppressWarnings("unchecked")
        T node = (T) pRoot.lookup("#" + pId);
        assertNotNull(node, pId);
        return node;
    }

    /** Start: every pane of the main window is built from a configuration, and the dialogs load. */
    @Test
    void startBuildsEveryPaneAndTracksUnsavedChanges() throws Exception {
        fx(() -> {
            AnchorPane mainApp = FXMLLoader.load(KarstMod.class.getResource("MainApp.fxml"));
            // The first child of the application root must be a ScrollPane whose content is an
            // AnchorPane.
            assertInstanceOf(AnchorPane.class, ((ScrollPane) mainApp.getChildren().get(0)).getContent());

            KarstModConfig config = new KarstModConfig();
            FXMLLoader loader = new FXMLLoader(KarstMod.class.getResource("KarstMod.fxml"));
            Parent root = loader.load();
            KarstModPaneController controller = loader.getController();
            controller.setConfig(config);
            // the split pane shows its items once it has a skin
            new Scene(root).getRoot().applyCss();
            // After setConfig and the CSS pass, each named pane must hold at least one child.
            for (String id : new String[] {"modelPane", "dataPane", "modelParamsPane", "runParamsPane",
                    "calibrationResultsPane", "resultsPane"}) {
                assertFalse(((Pane) find(root, id)).getChildren().isEmpty(), id);
            }
            // Each dialog singleton must be available once the toolkit runs; a null instance fails
            // here rather than in a later dialog test.
            assertNotNull(RunDialog.getInstance());
            assertNotNull(SSIDialog.getInstance());
            assertNotNull(InterpolateDialog.getInstance());
            assertNotNull(WobjDialog.getInstance());
            assertNotNull(SubcatchmentsDialog.getInstance());

            // closing asks to save only once something changed
            assertFalse(controller.configChanged());
            ((TextField) find(root, "tMaxField")).setText("77");
            // The field writes through to the run parameters at once, with no apply step, and that
            // edit alone turns configChanged from false to true.
            assertEquals(77, config.getRunParameters().getMaxTime());
            assertTrue(controller.configChanged());

            // "Fixed parameters": Best runs with fixed values, Multi calibrates from a parameters file
            ((CheckBox) find(root, "fixedModeCheckBox")).fire();
            assertEquals(ModeKarstMod.RUN, config.getMode());
            ((RadioButton) find(root, "rbFixedMulti")).fire();
            assertEquals(ModeKarstMod.CALIBRATION, config.getMode());
            assertTrue(config.isParamsFromFile());
            ((CheckBox) find(root, "fixedModeCheckBox")).fire();
            assertFalse(config.isParamsFromFile());
            return null;
        });
    }

    /** Loads the results pane and sets its configuration, on the Swing thread as the main window does. */
    private static FXMLLoader resultsPane(KarstModConfig pConfig) throws Exception {
        // The FXML loads on the JavaFX thread, then setConfig runs on the Swing event thread
        // through invokeAndWait, so the controller is configured before this returns.
        FXMLLoader loader = new FXMLLoader(ResultsPaneController.class.getResource("ResultsPane.fxml"));
        fx(loader::load);
        SwingUtilities.invokeAndWait(() -> loader.<ResultsPaneController>getController().setConfig(pConfig));
        return loader;
    }

    /** Calibration through the run dialog: the calibration results and the confidence interval fill, the outputs are written. */
    @Test
    void runDialogCalibratesAndWritesOutputs(@TempDir Path pDir) throws Exception {
        KarstModConfig config = new KarstModConfig();
        config.load(new File("example/case_calib.properties"));
        config.getRunParameters().setOutputDirectory(pDir.toString());
        // Output goes to the temporary directory, and the 50 simulations are the lower bound the
        // objNumber check below expects.
        config.getRunParameters().setSimulationNumber(50);
        ResultsPaneController results = resultsPane(config).getController();
        Node calibration = fx(() -> {
            CalibrationResultsPaneController calib = CalibrationResultsPaneController.create();
            RunDialog.getInstance().showDialog(config, results, calib, true);
            return calib.getRootPane();
        });
        // The labels are read after showDialog has returned on the JavaFX thread, so the test
        // relies on that call having filled them.
        assertTrue(Integer.parseInt(((Label) find(calibration, "objNumber")).getText()) >= 50);
        assertFalse(((Label) find(calibration, "calibration")).getText().isEmpty());
        // "CI" was ticked: the CI button has a confidence interval to show
        assertFalse(RunDialog.getInstance().getConfidenceInterval(Varname.QS).isEmpty());
        // the outputs are written on a thread of their own once the dialog is closed
        String[] outputs = {"params_out.csv", "params_best.csv", "discharge_out.csv", "water_level.csv"};
        // Polls every 100 ms, at most 300 times (about 30 seconds), until all four files exist.
        // The extra 300 ms then lets the writer finish, since a file can exist while still empty.
        // If polling ran out, Files.size throws NoSuchFileException for the first missing file.
        for (int i = 0; i < 300 && !Arrays.stream(outputs).allMatch(f -> Files.exists(pDir.resolve(f))); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        for (String output : outputs) {
            assertTrue(Files.size(pDir.resolve(output)) > 0, output);
        }
    }

    /** SI: the sensitivity dialog computes the indexes and shows them in the SSI tab. */
    @Test
    void sensitivityDialogFillsSsiTab() throws Exception {
        KarstModConfig config = new KarstModConfig();
        config.load(new File("example/case_calib.properties"));
        FXMLLoader results = resultsPane(config);
        fx(() -> {
            // The last argument is 1000 × (2 + the number of calibrated parameters); for example,
            // three calibrated parameters give 5000.
            SSIDialog.getInstance().showDialog(config, results.getController(),
                    1000 * (2 + config.getModel().getCalibrateParameters().size()));
            return null;
        });
        Button ssiTab = fx(() -> find(results.getRoot(), "btSSI"));
        // The selected style class on the SSI tab button is the only sign checked that the indexes
        // were shown; it is read on the JavaFX thread.
        assertTrue(fx(() -> ssiTab.getStyleClass().contains("tab-button-selected")));
    }

    /** Parameter rows: a wrong min/max shows the error mark, a right one clears it. */
    @Test
    void paramPaneShowsErrorMark() throws Exception {
        fx(() -> {
            KarstModConfig config = new KarstModConfig();
            Parameter area = config.getModel().getExutoire().getParameter(Exutoire.AIRE_RECHARGE);
            // The row edits the recharge area parameter of a fresh configuration; text typed in
            // its fields is written to the parameter as it changes, as the getMax check shows.
            Node row = ParamPaneFactory.createPaneController(area, ParamChoiceType.CHECK).getRootNode();
            TextField min = find(row, "minField");
            TextField max = find(row, "maxField");
            Node error = find(row, "errorImage");

            min.setText("1");
            // A comma is accepted as decimal separator: "2,5" reads as 2.5.
            max.setText("2,5");
            assertEquals(2.5, area.getMax());
            assertFalse(error.isVisible());
            // The error mark follows every edit: min 3 above max 2.5 shows it, min 2 clears it, an
            // empty min shows it again.
            min.setText("3");
            assertTrue(error.isVisible(), "min above max");
            min.setText("2");
            assertFalse(error.isVisible());
            min.setText("");
            assertTrue(error.isVisible(), "empty min");
            min.setText("abc");
            // Letters are filtered out, so the field keeps the empty text it had before.
            assertEquals("", min.getText(), "letters are refused");
            return null;
        });
    }

    /** Objective function dialog: a malformed expression is refused with its message. */
    @Test
    void wobjDialogRefusesMalformedExpression() throws Exception {
        fx(() -> {
            KarstModConfig config = new KarstModConfig();
            FXMLLoader loader = new FXMLLoader(WobjDialog.class.getResource("WobjDialogPane.fxml"));
            Parent root = loader.load();
            WobjDialogPaneController controller = loader.getController();
            controller.setFunction(config.getRunParameters());
            Button ok = find(root, "okButton");
            ((RadioButton) find(root, "rbUserDefined")).fire();
            TextArea expr = find(root, "exprField");
            assertFalse(expr.isDisabled());
            // An unbalanced parenthesis must both disable OK and show a non-empty message; the
            // balanced form must re-enable OK and hide the message. The message is passed to the
            // OK check so a failure shows why the expression was refused.
            expr.setText("NSE(QS");
            Label error = find(root, "libErrUserDefined");
            assertTrue(ok.isDisabled());
            assertTrue(error.isVisible());
            assertFalse(error.getText().isEmpty());
            expr.setText("NSE(QS)");
            assertFalse(ok.isDisabled(), error.getText());
            assertFalse(error.isVisible());
            return null;
        });
    }

    /** Data pane: a file that cannot be read shows the error mark. */
    @Test
    void dataPaneMarksUnreadableFile() throws Exception {
        fx(() -> {
            KarstModConfig config = new KarstModConfig();
            DataPaneController controller = DataPaneController.create(config.getInputData());
            Node root = controller.getRootPane();
            ((TextField) find(root, "filepathField")).setText("no-such-file.txt");
            assertTrue(find(root, "errorImg").isVisible());
            return null;
        });
    }

    /** Interpolation dialog: shown again after an OK and then closed by its window, it does not report interpolation applied. */
    @Test
    void interpolationDialogForgetsEarlierOk(@TempDir Path pDir) throws Exception {
        Path data = pDir.resolve("gaps.txt");
        // Three tab-separated days, the second holding INTERP in place of a P value, so the
        // interpolate button has something to act on.
        Files.writeString(data, "DATE\tP\tET\tQOBSS\n20000101\t1.0\t0.3\t0.02\n20000102\tINTERP\t0.3\t0.02\n"
                + "20000103\t2.0\t0.3\t0.02\n");
        fx(() -> {
            FXMLLoader loader = new FXMLLoader(InterpolateDialog.class.getResource("InterpolationDialogPane.fxml"));
            Parent root = loader.load();
            new Stage().setScene(new Scene(root));
            InterpolationDialogPaneController controller = loader.getController();
            InputData first = new InputData();
            first.setFilepath(data.toString());
            controller.setInputData(first);
            ((Button) find(root, "interpolateButton")).fire();
            assertEquals(ButtonType.OK, controller.getButtonType());
            InputData second = new InputData();
            second.setFilepath(data.toString());
            // Passing new input data is what showing the dialog again does; it must reset the
            // button type, or a later window close would be read as the earlier OK.
            controller.setInputData(second);
            // closed by the window's close button: neither OK nor Cancel is clicked
            assertNotEquals(ButtonType.OK, controller.getButtonType());
            return null;
        });
    }

    /** Subcatchments and objective-function dialogs: shown again after an OK and then closed by their window, they do not report OK. */
    @Test
    void reusedDialogsForgetEarlierOk() throws Exception {
        KarstModConfig config = new KarstModConfig();
        config.load(new File("example/case.properties"));
        fx(() -> {
            FXMLLoader snow = new FXMLLoader(SubcatchmentsDialog.class.getResource("SubcatchmentsDialogPane.fxml"));
            FXMLLoader wobj = new FXMLLoader(WobjDialog.class.getResource("WobjDialogPane.fxml"));
            new Stage().setScene(new Scene(snow.load()));
            new Stage().setScene(new Scene(wobj.load()));
            SubcatchmentsDialogPaneController snowController = snow.getController();
            WobjDialogPaneController wobjController = wobj.getController();
            snowController.setSnowRoutine(config.getModel().getSnowRoutine());
            wobjController.setFunction(config.getRunParameters());
            ((TextField) find(wobj.getRoot(), "wField")).setText("1");
            ((Button) find(snow.getRoot(), "okButton")).fire();
            ((Button) find(wobj.getRoot(), "okButton")).fire();
            assertEquals(List.of(ButtonType.OK, ButtonType.OK), List.of(snowController.getButtonType(), wobjController.getButtonType()));
            // shown again, then closed by the window's close button: neither OK nor Cancel is clicked
            snowController.setSnowRoutine(config.getModel().getSnowRoutine());
            wobjController.setFunction(config.getRunParameters());
            // Calling the setters again must have reset each controller's button type, as in the
            // interpolation test.
            assertNotEquals(ButtonType.OK, snowController.getButtonType());
            assertNotEquals(ButtonType.OK, wobjController.getButtonType());
            return null;
        });
    }

    /** TestApp shows the results pane alone. */
    @Test
    void testAppShowsResultsPane() throws Exception {
        // The stage is started on the JavaFX thread and inspected from the test thread. The
        // finally block closes it on the JavaFX thread even when a check fails, so no window
        // outlives the test.
        Stage stage = fx(() -> {
            Stage s = new Stage();
            new TestApp().start(s);
            return s;
        });
        try {
            assertTrue(stage.isShowing());
            assertFalse(((Pane) stage.getScene().getRoot()).getChildren().isEmpty());
        } finally {
            fx(() -> {
                stage.close();
                return null;
            });
        }
    }

    /** About link opens the about window. */
    @Test
    void aboutLinkOpensWindow() throws Exception {
        fx(() -> {
            ModelPaneController model = ModelPaneController.create(600, 375);
            Stage owner = new Stage();
            owner.setScene(new Scene(model.getRootPane()));
            // The owner stage is shown before the link fires. The about window is then found among
            // all open windows by its exact title, and both are closed at the end.
            owner.show();
            ((Hyperlink) find(model.getRootPane(), "aboutLink")).fire();
            Stage about = (Stage) Window.getWindows().stream()
                    .filter(w -> w instanceof Stage && "About KarstModConfig".equals(((Stage) w).getTitle()))
                    .findFirst().orElse(null);
            assertNotNull(about);
            about.close();
            owner.close();
            return null;
        });
    }
}
