/*
 * Runs the recession program's main with standard output captured in a buffer. Each printed line
 * is read as a step index and an outflow value separated by a tab. The test then checks the line
 * count, the exact first step and the shape of the series around the rain.
 */
package fr.quanonor.karstmod.run.model.rk4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class RungeKutta4Test {

    @Test
    void mainPrintsTheRecessionSeries() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on so every printed line reaches the buffer; the finally block restores the
        // real stream even when main throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            RungeKutta4.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // \R matches any line break, so the split works whatever separator println used.
        String[] lines = buffer.toString().split("\\R");
        assertEquals(1200, lines.length);
        double[] q = new double[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String[] cols = lines[i].split("\t");
            assertEquals(String.valueOf(i), cols[0]);
            q[i] = Double.parseDouble(cols[1]);
        }
        // dH/dt = -0.001 H^2 from H = 50: H(1) = 50 / 1.05, scaled by 3e6 / 8.64e7
        assertEquals((50 / 1.05 - 50) * 3e6 / 8.64e7, q[1], 1e-6);
        // the rain of step 9 raises the outflow, which then recedes
        assertTrue(q[11] < q[9] && q[11] < q[1199] && q[1199] < 0);
    }
}
