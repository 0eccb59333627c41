package fr.quanonor.karstmod.modele;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InputDataTest {

    @TempDir
    Path fDir;

    private static final Charset GREEK = Charset.forName("windows-1253");

    /** A windows-1253 file with a gap, a Greek comment that names the INTERP token, and a blank line. */
    private InputData loadGreekFile() throws Exception {
        Path file = Files.write(fDir.resolve("data.txt"), List.of("! Σταθμός: INTERP = κενό", "", "DATE\tP\tET\tQOBSS",
                "20000101\t1.0\t0.3\t0.02", "20000102\tINTERP\t0.3\t0.02", "20000103\t2.05\t0.3\t0.02"), GREEK);
        InputData data = new InputData();
        data.setFilepath(file.toString());
        data.interpolate();
        return data;
    }

    /** Saving the filled data writes every line back, the comment unchanged and in the file's charset. */
    @Test
    void saveAsWritesTheWholeFileInItsCharset() throws Exception {
        Path out = fDir.resolve("out.txt");
        loadGreekFile().saveAs(out.toString());
        List<String> lines = Files.readAllLines(out, GREEK);
        assertEquals(6, lines.size());
        assertEquals("! Σταθμός: INTERP = κενό", lines.get(0));
        assertEquals(List.of("20000102", "1.525"), List.of(lines.get(4).split("\t")).subList(0, 2));
    }

    /** A copy keeps its data when its original is then reloaded, and saves in the original's charset. */
    @Test
    void copyStandsApartFromItsOriginal() throws Exception {
        InputData original = loadGreekFile();
        InputData copy = new InputData();
        copy.copy(original);
        original.setFilepath(fDir.resolve("missing.txt").toString());
        assertEquals(1.525, copy.get(ColumnName.P, 1));
        Path out = fDir.resolve("out.txt");
        copy.saveAs(out.toString());
        assertEquals("! Σταθμός: INTERP = κενό", Files.readAllLines(out, GREEK).get(0));
    }
}
