/*
 * Runs the example case in run mode once, passes the run monitor and its results to a results pane
 * controller, and checks that the discharge chart holds exactly the best run's simulated discharge
 * and paints it. Loading runs on the JavaFX thread, configuration and painting on the Swing
 * thread, and each step is awaited before the next begins.
 */
package fr.quanonor.karstmod.viewfx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.dbe.graphique.Courbe;
import fr.dbe.graphique.Serie;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.ihm.graphs.JGraphiquePluiesDebits;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;
import fr.quanonor.karstmod.run.RunMonitor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The results pane after a run of the example configuration (needs a display, e.g. xvfb-run).
 */
class ResultsPaneControllerTest {

    @BeforeAll
    static void startFx() {
        // Reuses the main window test's toolkit startup, so either class may run first.
        MainWindowTest.startFx();
    }

    /** Waits until the JavaFX thread has run what was posted before. */
    private static void flushFx() throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        // A runnable posted now runs after everything already queued, so calling this after
        // setConfig waits for any JavaFX work queued by then.
        Platform.runLater(() -> done.complete(null));
        done.get(60, TimeUnit.SECONDS);
    }

    /** The discharge chart draws the simulated discharge of the best run. */
    @Test
    void updateShowsTheRunsSimulatedDischarge() throws Exception {
        KarstModConfig config = new KarstModConfig();
        config.load(new File("example/case.properties"));
        config.setMode(ModeKarstMod.RUN);
        FXMLLoader loader = new FXMLLoader(ResultsPaneController.class.getResource("ResultsPane.fxml"));
        CompletableFuture<Object> loaded = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                loaded.complete(loader.load());
            } catch (Exception e) {
                loaded.completeExceptionally(e);
            }
        });
        loaded.get(60, TimeUnit.SECONDS);
        ResultsPaneController controller = loader.getController();
        SwingUtilities.invokeAndWait(() -> controller.setConfig(config));
        flushFx();

        RunMonitor monitor = new RunMonitor(config, false);
        // The run executes on the test thread; update receives its monitor, its results and the
        // model's calibrated parameters.
        WobjRunResults results = monitor.doRun(true);
        controller.update(monitor, results, config.getModel().getCalibrateParameters());

        JGraphiquePluiesDebits chart = controller.getGraphiquePluiesDebits();
        Courbe qsim = null;
        // The simulated series is found by its localized name, the last match winning; with no
        // match qsim stays null and the array check throws NullPointerException.
        for (Serie serie : chart.getRepere(0).getSeries()) {
            if (serie.getNom().equals(Messages.getString("JResults.3"))) {
                qsim = (Courbe) serie;
            }
        }
        double[] expected = monitor.getBestRunModel().getQSValues();
        // More than 700 values guarantees that the comparison covers a real series and not an
        // empty one.
        assertTrue(expected.length > 700);
        assertArrayEquals(expected, qsim.getValues().toArray());

        BufferedImage image = new BufferedImage(900, 500, BufferedImage.TYPE_INT_RGB);
        // The chart is sized and laid out before painting, since the axes map values into the
        // drawing rectangle that layout sets.
        SwingUtilities.invokeAndWait(() -> {
            chart.setSize(900, 500);
            chart.doLayout();
            chart.getDessin().paint(image.getGraphics());
        });
        boolean drawn = false;
        // Scans column by column and stops at the first pixel in exactly the simulated discharge
        // colour; blended pixels do not match, so at least one pixel must be painted in that pure
        // colour.
        for (int x = 0; x < image.getWidth() && !drawn; x++) {
            for (int y = 0; y < image.getHeight() && !drawn; y++) {
                drawn = image.getRGB(x, y) == Styles.COULEURS_COURBE_QSIM.getRGB();
            }
        }
        assertTrue(drawn, "simulated discharge drawn");
    }
}
