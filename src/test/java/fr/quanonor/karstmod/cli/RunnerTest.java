/*
 * Runs the command-line Runner on an example configuration written into a temporary directory and
 * checks the semicolon-separated files it writes under "out". The run test recomputes the first
 * simulated discharge by hand, the calibration tests check the kept runs, the replay of the best
 * one and the time limit, and the bad-argument cases run in a separate JVM. Two helpers read one
 * output file and pull one column from it by its header title.
 */
package fr.quanonor.karstmod.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quanonor.karstmod.run.model.RunModelTest;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class RunnerTest {

    @TempDir
    Path fDir;

    private List<String> read(String pName) throws Exception {
        return Files.readAllLines(fDir.resolve("out").resolve(pName), StandardCharsets.UTF_8);
    }

    /**
     * The column index comes from the header line, and the assertion fails when the title is
     * absent; each later line is parsed at that index. Header "a;b" with title "b" gives index 1.
     */
    private static double[] column(List<String> pLines, String pTitle) {
        int c = Arrays.asList(pLines.get(0).split(";")).indexOf(pTitle);
        assertTrue(c >= 0, pTitle + " in " + pLines.get(0));
        return pLines.stream().skip(1).mapToDouble(l -> Double.parseDouble(l.split(";")[c])).toArray();
    }

    @Test
    void runWritesTheSimulatedOutputs() throws Exception {
        File conf = RunModelTest.writeExample(fDir, "case.properties", "");
        Runner.main(new String[]{"conf=" + conf, "out=" + fDir.resolve("out"), "mode=run"});

        List<String> discharge = read("case_RUN_discharge_out.csv");
        // 731 lines are the header plus 730 data rows.
        assertEquals(731, discharge.size());
        double[] rain = column(discharge, "Rainfall (mm)");
        double[] et = column(discharge, "ET (mm)");
        double[] qs = column(discharge, "Simulated discharge (m3/s)");
        // first day, E empty: linear reservoir kES = 0.005 fed by P − ET, RA = 50 km²
        double s = rain[0] - et[0];
        // The bracket gives millimetres for the day. One millimetre over 50 km² is 50e3 m³, and
        // dividing by 86400 seconds turns that into m³/s.
        double expected = (s - s / 0.005 * (1 - Math.exp(-0.005))) * 50e3 / 86400;
        assertEquals(expected, qs[0], 1e-5);
        // More than 500 distinct discharges shows the series is not flat.
        assertTrue(Arrays.stream(qs).distinct().count() > 500);
        assertEquals(732, read("case_RUN_water_level.csv").size());
        List<String> params = read("case_RUN_params_out.csv");
        assertEquals(2, params.size());
        assertEquals(0.005, column(params, "kES (mm/d)")[0], 1e-12);
    }

    @Test
    void calibrationKeepsTheRunsOverWobjMinAndWritesTheBest() throws Exception {
        File conf = RunModelTest.writeExample(fDir, "case_calib.properties",
                "run-parameters.simulations-number=20");
        Runner.main(new String[]{"conf=" + conf, "out=" + fDir.resolve("out"), "mode=CALIBRATION"});

        List<String> paramsOut = read("case_calib_CALIBRATION_params_out.csv");
        double[] wobj = column(paramsOut, "WOBJ calibration");
        double[] k = column(paramsOut, "kES (mm/d)");
        // 20 kept runs, a few more finished by the other tasks, then the replay of the best one
        assertTrue(wobj.length >= 21 && wobj.length <= 21 + Runtime.getRuntime().availableProcessors(), "" + wobj.length);
        assertTrue(Arrays.stream(wobj).allMatch(w -> w >= 0.4));
        assertTrue(Arrays.stream(k).distinct().count() > 10);
        // Because the comparison is strict, the first row holding the maximum WOBJ is kept.
        int best = 0;
        for (int i = 0; i < wobj.length; i++) {
            if (wobj[i] > wobj[best]) best = i;
        }
        List<String> paramsBest = read("case_calib_CALIBRATION_params_best.csv");
        // %g writes six significant digits in the default locale, so a decimal comma is turned
        // into a dot to match the text in the file.
        assertTrue(paramsBest.contains(String.format("kES (mm/d);%g", k[best]).replace(',', '.')), paramsBest.toString());
        // The last row is the replay of the best parameters, so its WOBJ must match the best one
        // within 1e-4.
        assertEquals(wobj[best], wobj[wobj.length - 1], 1e-4);
        assertTrue(Files.exists(fDir.resolve("out/case_calib_CALIBRATION_discharge_out.csv")));
    }

    @Test
    void calibrationStopsAtTheTimeLimit() throws Exception {
        File conf = RunModelTest.writeExample(fDir, "case_calib.properties",
                "run-parameters.simulations-number=100000 run-parameters.max-time=1");
        long t = System.currentTimeMillis();
        Runner.main(new String[]{"conf=" + conf, "out=" + fDir.resolve("out"), "mode=calibration"});
        // With max-time=1, stopping must come well before the 100000 simulations, within 10
        // seconds of wall time, and still leave at least two data rows.
        assertTrue(System.currentTimeMillis() - t < 10000);
        assertTrue(read("case_calib_CALIBRATION_params_out.csv").size() > 2);
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {"out=%s mode=run | Bad argument number",
            "conf=example/case.properties out=%s mode=fit | Bad mode : CALIBRATION or RUN expected",
            "conf=missing.properties out=%s mode=run | Config file not found : missing.properties"})
    void wrongArgumentsPrintTheUsage(String pArgs, String pError) throws Exception {
        // printUsage ends the JVM, so the runner gets its own
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        // The child JVM gets java.class.path plus every URL of a URLClassLoader context loader, so
        // it can load Runner and its dependencies.
        if (Thread.currentThread().getContextClassLoader() instanceof URLClassLoader loader) {
            for (URL url : loader.getURLs()) {
                cp.append(File.pathSeparator).append(Path.of(url.toURI()));
            }
        }
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", cp.toString(), Runner.class.getName()));
        // The %s in each case is replaced by the temporary directory before the string is split
        // into arguments.
        cmd.addAll(Arrays.asList(String.format(pArgs, fDir).split(" ")));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Failure needs a nonzero exit, the expected error on the first output line, and the usage
        // text somewhere after it.
        assertTrue(p.waitFor() != 0);
        assertEquals(pError, out.lines().findFirst().orElse(""), out);
        assertTrue(out.contains("Usage kmrun conf="), out);
    }
}
