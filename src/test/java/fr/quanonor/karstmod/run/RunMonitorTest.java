/*
 * Runs calibrations of the example case through RunMonitor. One test checks that every kept run
 * has both objectives and that the confidence band on QS lies inside the envelope of the runs. The
 * other writes params_out.csv from one calibration and then replays each of its rows as a separate
 * run into a sub-directory.
 */
package fr.quanonor.karstmod.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quanonor.karstmod.compute.ConfidenceInterval;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.run.model.RunModelTest;
import fr.quanonor.karstmod.viewfx.utils.ModelInput;
import fr.quanonor.karstmod.viewfx.utils.ModelOutput;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunMonitorTest {

    @TempDir
    Path fDir;

    @Test
    void calibrationKeepsBothObjectivesAndTheConfidenceIntervalLiesWithinTheRuns() throws Exception {
        // Twenty simulations give enough runs to build a confidence interval.
        KarstModConfig config = RunModelTest.loadExample(fDir, "case_calib.properties", "run-parameters.simulations-number=20");
        RunMonitor monitor = new RunMonitor(config, true);
        WobjRunResults results = monitor.doCalibration();
        // one validation objective per kept run, negative ones included
        assertEquals(results.getCalibrationResults().size(), results.getValidationResults().size());

        // as the main window's CI button does
        ConfidenceInterval ci = monitor.getConfidenceInterval(Varname.QS);
        assertTrue(ci.size() >= 20);
        ci.compute(30, 0.05, 0.95);
        double[] min = monitor.getProbableDischarge().getMinValues();
        double[] max = monitor.getProbableDischarge().getMaxValues();
        // Step 10 lies before the stages, so its lower bound stays NaN.
        assertTrue(Double.isNaN(ci.getBas()[10]), "warm-up is outside the stages");
        // At every step from 31 to 729, the band must satisfy envelope minimum ≤ lower ≤ upper ≤
        // envelope maximum.
        for (int t = 31; t <= 729; t++) {
            assertTrue(min[t] <= ci.getBas()[t] && ci.getBas()[t] <= ci.getHaut()[t] && ci.getHaut()[t] <= max[t], "t=" + t);
        }
        // At step 200 the band must have nonzero width.
        assertTrue(ci.getHaut()[200] > ci.getBas()[200]);
    }

    @Test
    void multiRunReplaysEachParameterSetOfParamsOut() throws Exception {
        KarstModConfig config = RunModelTest.loadExample(fDir, "case_calib.properties", "run-parameters.simulations-number=5");
        RunMonitor calibration = new RunMonitor(config, false);
        calibration.doCalibration();
        // params_out.csv is written into the temporary directory and holds a header line followed
        // by one row per kept run.
        new ModelOutput(calibration, fDir.toString(), null, true, false).saveParamsOut();
        List<String> rows = Files.readAllLines(fDir.resolve("params_out.csv"), StandardCharsets.UTF_8);

        Map<Parameter, double[]> values = ModelInput.loadParamsOut(fDir.resolve("params_out.csv").toString(), config.getModel());
        // The example case calibrates three parameters.
        assertEquals(3, values.size());
        Path multi = Files.createDirectory(fDir.resolve("multi"));
        RunMonitor monitor = new RunMonitor(config, false);
        // Lowering the objective floor as far as possible keeps every replayed set, whatever its
        // objective, so the run count can equal the row count.
        monitor.setWobjMin(-Double.MAX_VALUE);
        monitor.doCalibration(values, multi.toString());

        // There is one replay per data row, with the header line left out.
        assertEquals(rows.size() - 1, monitor.getNobjRun());
        for (int n = 1; n < rows.size(); n++) {
            List<String> replay = Files.readAllLines(multi.resolve(n + "_params_out.csv"), StandardCharsets.UTF_8);
            // same parameter set, and the same objective up to the 6 digits written
            String[] row = rows.get(n).split(";", 3);
            // Splitting with a limit of 3 gives the objective first, a second field, and then the
            // rest of the row unsplit in the third.
            String[] rerun = replay.get(1).split(";", 3);
            assertEquals(row[2], rerun[2]);
            // The objectives are compared with a relative tolerance of 1e-4.
            assertEquals(Double.parseDouble(row[0]), Double.parseDouble(rerun[0]), 1e-4 * Math.abs(Double.parseDouble(row[0])));
            assertTrue(Files.exists(multi.resolve(n + "_discharge_out.csv")));
            assertTrue(Files.exists(multi.resolve(n + "_water_level.csv")));
        }
        // Numbering stops at the last row, so no file exists past it.
        assertFalse(Files.exists(multi.resolve(rows.size() + "_params_out.csv")));
    }
}
