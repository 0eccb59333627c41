/*
 * Runs a short calibration of the example case and checks the calibration-versus-validation
 * objective chart built from its results. The chart must hold exactly one point per kept run, with
 * the calibration objective as y and the validation objective as x, in the same order as the
 * result lists.
 */
package fr.quanonor.karstmod.ihm.graphs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.dbe.graphique.NuageDePoint;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;
import fr.quanonor.karstmod.run.RunMonitor;
import fr.quanonor.karstmod.run.model.RunModelTest;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JGraphiqueObjCalVsObjValTest {

    @TempDir
    Path fDir;

    /** One point per kept run, none for the unused room of the result lists. */
    @Test
    void plotsOnePointPerKeptRun() throws Exception {
        // Five simulations keep the calibration quick, and the result lists can hold spare room
        // past size() that the chart must not plot.
        KarstModConfig config = RunModelTest.loadExample(fDir, "case_calib.properties", "run-parameters.simulations-number=5");
        WobjRunResults results = new RunMonitor(config, false).doCalibration();

        JGraphiqueObjCalVsObjVal chart = new JGraphiqueObjCalVsObjVal();
        chart.maj(results);

        // The scatter of points is read as the first series of the chart's first frame.
        NuageDePoint points = (NuageDePoint) chart.getRepere(0).getSeries().get(0);
        assertEquals(results.getCalibrationResults().size(), points.size());
        for (int i = 0; i < points.size(); i++) {
            assertEquals(results.getCalibrationResults().getValues()[i], points.getY(i));
            assertEquals(results.getValidationResults().getValues()[i], points.getX(i));
        }
    }
}
