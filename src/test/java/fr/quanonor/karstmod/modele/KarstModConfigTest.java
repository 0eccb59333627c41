/*
 * Covers saving and reloading a case configuration, loading data files that are bad, and migrating
 * an older file that lacks infinite Tc keys. Data and property files are written into a temporary
 * directory, and example/case.properties is read from the working directory as a base that each
 * test edits.
 */
package fr.quanonor.karstmod.modele;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quanonor.karstmod.modele.reservoirconfig.ClassicalReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.InfiniteTcReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KarstModConfigTest {

    @TempDir
    Path fDir;

    /**
     * Writes the given lines as a data file in the temporary directory and returns it.
     */
    private File writeData(String pName, String... pLines) throws Exception {
        Path data = fDir.resolve(pName);
        Files.write(data, List.of(pLines));
        return data.toFile();
    }

    @Test
    void savedConfigurationIsCompleteAndReloads() throws Exception {
        // The third row writes its rain with a decimal comma, and the reload below still expects
        // three rows.
        File data = writeData("data.txt", "DATE\tP\tQOBSS", "20000101\t1.0\t2.0", "20000102\t0.0\t1.5", "20000103\t0,5\t1.2");
        KarstModConfig config = new KarstModConfig();
        config.getInputData().setFilepath(data.getPath());
        // Stages are written as from-to pairs, each ending with a semicolon.
        config.getRunParameters().calibrationStagesProperty().set("1-2;");
        ClassicalReservoirConfig eClassical = (ClassicalReservoirConfig) config.getModel().getReservoirE().getConfig(ReservoirConfigType.CLASSICAL);
        eClassical.setSelected(true);
        eClassical.getHmin().setSelected(true);
        eClassical.getHmin().setValue(3.5);
        config.getModel().getQES().setSelected(true);
        config.getModel().getQES().getParameter("k").setValue(0.02);

        File file = fDir.resolve("case.properties").toFile();
        // save returns the written properties, so keys can be checked without reading the file
        // back.
        Properties saved = config.save(file);
        assertEquals("3.1.0", saved.getProperty("version"));
        // The data file sits next to the properties file, so its relative path is just the file
        // name.
        assertEquals("data.txt", saved.getProperty("input-data.data-file-relative"));
        // inactive elements are written too
        assertEquals("false", saved.getProperty("model.L.selected"));
        assertEquals("3.5", saved.getProperty("model.E.classical.hmin.value"));

        KarstModConfig reloaded = new KarstModConfig();
        reloaded.load(file);
        // After the round trip, the reloaded configuration must write exactly the same properties
        // as the first save.
        assertEquals(saved, reloaded.saveProperties());
        assertTrue(reloaded.getModel().getQES().isActive());
        assertEquals(3, reloaded.getInputData().size());
    }

    @Test
    void badDataFileGivesErrorMessage() throws Exception {
        Properties example = new Properties();
        try (Reader reader = new FileReader("example/case.properties")) {
            example.load(reader);
        }
        // In each case the first element is a fragment the error message must contain, and the
        // rest are the lines of the data file. The first case leaves an ET cell empty, and the
        // second writes dates as day/month/year.
        String[][] cases = {
            { "Gaps not allowed", "DATE\tP\tET\tQOBSS", "20000101\t1.0\t\t2.0", "20000102\t0.0\t0.1\t1.5" },
            { "bad datetime format for input 01/01/2000", "DATE\tP\tET\tQOBSS", "01/01/2000\t1.0\t0.1\t2.0", "02/01/2000\t0.0\t0.1\t1.5" },
        };
        for (String[] c : cases) {
            // Each case overwrites the same data and properties files.
            File data = writeData("bad.txt", List.of(c).subList(1, c.length).toArray(String[]::new));
            example.setProperty("input-data.data-file-absolute", data.getAbsolutePath());
            File file = fDir.resolve("bad.properties").toFile();
            try (Writer writer = new FileWriter(file)) {
                example.store(writer, null);
            }
            KarstModConfig config = new KarstModConfig();
            config.load(file);
            String error = config.getInputData().getErrorMessage();
            // The message itself is passed as the failure text, so a mismatch shows what was
            // reported.
            assertTrue(error != null && error.contains(c[0]), error);
            // A failed load leaves the input data empty, and validation must then report an error.
            assertTrue(config.getInputData().isEmpty());
            assertTrue(config.validate().has(MessageType.ERROR));
        }
    }

    /** A new configuration and an older file without infinite Tc keys give an hmax range that holds its value. */
    @Test
    void infiniteTcHmaxRangeHoldsItsValue() throws Exception {
        Properties old = new Properties();
        try (Reader reader = new FileReader("example/case.properties")) {
            old.load(reader);
        }
        // An older version number, with every infinite Tc hmax key removed, makes the file look
        // like one written before those keys existed.
        old.setProperty("version", "2.1");
        old.keySet().removeIf(k -> k.toString().contains("infinite_tc.hmax"));
        File file = fDir.resolve("old.properties").toFile();
        try (Writer writer = new FileWriter(file)) {
            old.store(writer, null);
        }
        KarstModConfig migrated = new KarstModConfig();
        migrated.load(file);
        // The same range check runs on a fresh configuration and on the migrated one.
        for (KarstModConfig config : new KarstModConfig[] { new KarstModConfig(), migrated }) {
            Parameter hmax = ((InfiniteTcReservoirConfig) config.getModel().getReservoirE().getConfig(ReservoirConfigType.INFINITE_TC)).getHmax();
            assertTrue(hmax.getMin() <= hmax.getValue() && hmax.getValue() <= hmax.getMax(), hmax.getMin() + " " + hmax.getMax());
        }
    }
}
