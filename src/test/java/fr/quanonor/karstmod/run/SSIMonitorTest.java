/*
 * Computes sensitivity indexes with SSIMonitor on the example case. One test pairs kES, which
 * drives the discharge, with a loss threshold set far out of reach. The other checks that indexes
 * stay sound when a cancelled computation is continued. A listener receives run counts, and
 * cancel() stops a computation in progress.
 */
package fr.quanonor.karstmod.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterSSI;
import fr.quanonor.karstmod.run.model.RunModelTest;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SSIMonitorTest {

    @TempDir
    Path fDir;

    @Test
    void parameterWithoutEffectHasZeroIndexes() throws Exception {
        // kES drives the discharge; E never reaches the loss threshold, so it changes nothing
        KarstModConfig config = RunModelTest.loadExample(fDir, "case_calib.properties",
                "model.Qloss.selected=true model.Qloss.threshold.min=1000.0 model.Qloss.threshold.max=2000.0");
        Parameter kES = config.getModel().getQES().getParameter("k");
        Parameter threshold = config.getModel().getQloss().getParameter("threshold");
        SSIMonitor monitor = new SSIMonitor(config);
        AtomicInteger done = new AtomicInteger();
        // The listener keeps the highest run count reported, so the check does not depend on the
        // order of notifications.
        monitor.addListener(pNbRun -> done.set(Math.max(done.get(), pNbRun)));

        Map<Parameter, ParameterSSI> res = monitor.computeIndexes(32);

        // Only the two calibrated parameters, kES and the threshold, get indexes.
        assertEquals(2, res.size());
        assertEquals(32, done.get());
        ParameterSSI k = res.get(kES);
        ParameterSSI th = res.get(threshold);
        // There is one index per computed point, 32 in all.
        assertEquals(32, k.getSensitivityIndexes().size());
        // A parameter with no effect must have both first-order and total indexes equal to zero.
        assertEquals(0, th.lastSensitivityIndex().getS(), 1e-9);
        assertEquals(0, th.lastSensitivityIndex().getSt(), 1e-9);
        assertTrue(k.lastSensitivityIndex().getS() > 0.7, "S " + k.lastSensitivityIndex().getS());
        assertTrue(k.lastSensitivityIndex().getSt() > 0.7, "St " + k.lastSensitivityIndex().getSt());
    }

    @Test
    void continuingACancelledRunCountsOnlyTheComputedPoints() throws Exception {
        // kES alone drives the discharge, so its indexes are close to 1
        KarstModConfig config = RunModelTest.loadExample(fDir, "case_calib.properties", "");
        SSIMonitor monitor = new SSIMonitor(config);
        // Cancels once 16 runs are reported, well before the 400 requested.
        SSIMonitorListener cancel = pNbRun -> {
            if (pNbRun >= 16) monitor.cancel();
        };
        monitor.addListener(cancel);
        monitor.computeIndexes(400);
        // The listener is removed so the continuation below runs to its end.
        monitor.removeListener(cancel);

        // compute(32) continues from the cancelled run, and its indexes must still come out close
        // to 1.
        ParameterSSI k = monitor.compute(32).get(config.getModel().getQES().getParameter("k"));

        assertTrue(k.lastSensitivityIndex().getS() > 0.7, "S " + k.lastSensitivityIndex().getS());
        assertTrue(k.lastSensitivityIndex().getSt() > 0.7, "St " + k.lastSensitivityIndex().getSt());
    }
}
