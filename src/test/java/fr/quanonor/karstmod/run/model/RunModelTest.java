/*
 * Provides loadExample and writeExample, which other test classes use to load an example
 * configuration with some keys changed. It also checks the model runs themselves. The mass balance
 * holds over a whole run for three solver setups, a second run of a model with a PET routine
 * repeats the first, and hourly data with the same hour of maximum temperature every day still
 * gives a PET.
 */
package fr.quanonor.karstmod.run.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.run.RunMonitor;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

public class RunModelTest {

    @TempDir
    Path fDir;

    /**
     * A configuration of example/ with some keys changed ("key=value" pairs separated by spaces).
     */
    public static KarstModConfig loadExample(Path pDir, String pName, String pOverrides) throws Exception {
        // The configuration is loaded from the edited copy that writeExample writes.
        KarstModConfig config = new KarstModConfig();
        config.load(writeExample(pDir, pName, pOverrides));
        return config;
    }

    /**
     * Writes the changed example configuration in pDir, under the same name.
     */
    public static File writeExample(Path pDir, String pName, String pOverrides) throws Exception {
        Properties p = new Properties();
        // The example file is read relative to the working directory.
        try (Reader r = new FileReader("example/" + pName)) {
            p.load(r);
        }
        // An absolute data path lets the copy written in pDir still find the example data. An
        // override may replace it afterwards.
        p.setProperty("input-data.data-file-absolute", new File("example/data.txt").getAbsolutePath());
        // Outputs go under pDir/out, inside the temporary directory.
        p.setProperty("run-parameters.output-directory", pDir.resolve("out").toString());
        // Each piece is split at '=' into a key and a value. Blank pieces are skipped, such as the
        // single empty piece that an empty override string gives.
        for (String kv : pOverrides.split(" ")) {
            if (!kv.isBlank()) {
                String[] t = kv.split("=");
                p.setProperty(t[0], t[1]);
            }
        }
        // The copy keeps the example's file name inside pDir.
        File file = pDir.resolve(pName).toFile();
        try (Writer w = new FileWriter(file)) {
            p.store(w, null);
        }
        return file;
    }

    /**
     * Pins a parameter by making its min, max and value equal, so fixed("k", "2.0") gives
     * "k.min=2.0 k.max=2.0 k.value=2.0 ". The trailing space separates it from the next override.
     */
    private static String fixed(String pKey, String pValue) {
        return pKey + ".min=" + pValue + " " + pKey + ".max=" + pValue + " " + pKey + ".value=" + pValue + " ";
    }

    /**
     * Over a whole run, rain in = outflows + effective ET + storage change, for each kind of
     * solver: linearised E feeding L, M and coupled M-C of order 2; analytic E with loss and
     * hysteresis thresholds; E, L and C with infinite Tc.
     */
    @ParameterizedTest
    @ValueSource(strings = {"linearised", "thresholds", "infiniteTc"})
    void massBalanceHoldsOverARun(String pCase) throws Exception {
        // Each case switches on a different set of reservoirs and flows, with some parameters
        // pinned so the run is reproducible.
        String o = switch (pCase) {
            case "linearised" -> fixed("model.QES.alpha", "1.5") + "model.QES.alpha.selected=true "
                    + "model.L.selected=true model.L.classical.selected=true model.QEL.selected=true "
                    + fixed("model.QLS.alpha", "2.0") + "model.QLS.alpha.selected=true "
                    + "model.M.selected=true model.M.classical.selected=true model.QEM.selected=true "
                    + "model.C.selected=true model.C.classical.selected=true model.QEC.selected=true model.QMC.selected=true "
                    + fixed("model.QCS.alpha", "0.7") + "model.QCS.alpha.selected=true";
            case "thresholds" -> "model.Qloss.selected=true " + fixed("model.Qloss.threshold", "20.0")
                    + "model.Qhy.selected=true model.QhyEC.selected=true " + fixed("model.Qhy.E", "10.0") + fixed("model.Qhy.DE", "5.0")
                    + "model.C.selected=true model.C.classical.selected=true "
                    + fixed("model.E.classical.h0", "30.0");
            default -> "model.E.classical.selected=false model.E.infinite_tc.selected=true "
                    + fixed("model.E.infinite_tc.hmaxE", "40.0")
                    + "model.L.selected=true model.L.infinite_tc.selected=true model.QbE.to_S.selected=false model.QbE.to_L.selected=true "
                    + fixed("model.L.infinite_tc.hmaxL", "5.0")
                    + "model.C.selected=true model.C.infinite_tc.selected=true model.QrE.to_loss.selected=false model.QrE.to_C.selected=true "
                    + fixed("model.C.infinite_tc.hmaxC", "2.0");
        };
        KarstModConfig config = loadExample(fDir, "case.properties", o);
        // The global stage spans the calibration and validation stages, and the run covers it from
        // start to end.
        StageBounds stage = new RunMonitor(config, false).getGlobalStage();
        RunModel rm = new RunModel(config.getModel(), config.getInputData(), stage);
        assertNotNull(rm.run(stage.getDebut(), stage.getFin()));

        // Discharges are divided by this factor, 50 × 1000 / 86400 ≈ 0.5787, to put them in the
        // same units as rain and ET.
        double coef = 50.0 * 1E3 / 86400.0;
        // Every outflow of the model is summed, and series that are null for the active setup
        // count as zero.
        double[][] out = {rm.getQSValues(), rm.getQlossValues(), rm.getQrElossValues(), rm.getQrLlossValues(),
                rm.getQrMlossValues(), rm.getQrClossValues()};
        double rain = 0, et = 0, q = 0;
        for (int t = stage.getDebut(); t <= stage.getFin(); t++) {
            rain += rm.getPValues()[t];
            et += rm.getETEffValues()[t];
            for (double[] o1 : out) {
                q += o1 == null ? 0 : o1[t] / coef;
            }
        }
        double storage = 0;
        // The storage change per reservoir is the level after the last step, at index end + 1,
        // minus the level at the first step.
        for (double[] h : new double[][]{rm.getEValues(), rm.getLValues(), rm.getMValues(), rm.getCValues()}) {
            storage += h[stage.getFin() + 1] - h[stage.getDebut()];
        }
        // At least 10% of the rain must leave as discharge, so the balance is not met merely by
        // storing all the water.
        assertTrue(q > 0.1 * rain, "discharge " + q + " rain " + rain);
        if (pCase.equals("infiniteTc")) {
            // With infinite Tc, C must overflow at some step, so that path is part of the balance.
            assertTrue(Arrays.stream(rm.getThetaQrCValues()).sum() > 0, "C overflows");
        }
        // Rain must equal discharge plus effective ET plus storage change, within a relative
        // tolerance of 1e-6.
        assertEquals(rain, q + et + storage, 1e-6 * rain, "q=" + q + " et=" + et + " storage=" + storage);
    }

    /**
     * A second run of the same model, as a calibration worker makes, with a PET routine whose
     * k1 and k2 are fixed, still uses the PET of the routine and gives the same discharge.
     */
    @Test
    void secondRunKeepsFixedPetRoutine() throws Exception {
        // Copies the example data with a temperature column added. Comment lines starting with '!'
        // are left unchanged, the first other line, the header, gets "\tT", and every later line
        // gets "\t15.0".
        StringBuilder data = new StringBuilder();
        boolean header = true;
        for (String line : Files.readAllLines(Path.of("example/data.txt"))) {
            data.append(line).append(line.startsWith("!") ? "" : header ? "\tT" : "\t15.0").append('\n');
            // header stays true across the comment lines and turns false after the header line.
            header &= line.startsWith("!");
        }
        Path file = Files.writeString(fDir.resolve("data_t.txt"), data);
        // ET from the data is switched off and the PET routine is switched on, reading T from the
        // new file.
        KarstModConfig config = loadExample(fDir, "case.properties",
                "model.Evapotranspiration.selected=false model.PET_routine.selected=true input-data.data-file-absolute=" + file.toAbsolutePath());
        StageBounds stage = new RunMonitor(config, false).getGlobalStage();
        RunModel rm = new RunModel(config.getModel(), config.getInputData(), stage);
        // The first discharge is cloned, so it is kept apart from whatever the second run writes.
        double[] first = rm.run(stage.getDebut(), stage.getFin()).getValues(Varname.QS).clone();
        double[] second = rm.run(stage.getDebut(), stage.getFin()).getValues(Varname.QS);
        assertArrayEquals(first, second, 1e-12);
        assertNotNull(rm.getPETValues());
    }

    /** An hourly run whose daily maximum temperature falls at the same hour every day still gives a PET. */
    @Test
    void hourlyPetWithSameHourOfMaximum() throws Exception {
        // 72 hourly rows cover days 1 to 3 (day = 1 + h / 24). Temperature is 20.0 at 14:00 and
        // 10.0 at every other hour, so each day's maximum falls at the same hour.
        StringBuilder data = new StringBuilder("DATE\tP\tET\tQOBSS\tT\n");
        for (int h = 0; h < 72; h++) {
            data.append(String.format("200001%02d %02d:00\t1.0\t0.0\t0.02\t%s\n", 1 + h / 24, h % 24, h % 24 == 14 ? "20.0" : "10.0"));
        }
        Path file = Files.writeString(fDir.resolve("hourly.txt"), data);
        // The stages cover hours 24 to 71, days 2 and 3, leaving day 1 before them.
        KarstModConfig config = loadExample(fDir, "case.properties", "model.Evapotranspiration.selected=false model.PET_routine.selected=true "
                + "run-parameters.calibration-stages=24-47; run-parameters.validations-stages=48-71; input-data.data-file-absolute=" + file.toAbsolutePath());
        StageBounds stage = new RunMonitor(config, false).getGlobalStage();
        RunModel rm = new RunModel(config.getModel(), config.getInputData(), stage);
        assertNotNull(rm.run(stage.getDebut(), stage.getFin()));
        // The PET summed over the run must be positive.
        assertTrue(Arrays.stream(rm.getPETValues()).sum() > 0);
    }
}
