package fr.quanonor.karstmod.compute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DiagnosticEfficiencyTest {

    /** The low part takes the values from floor(length * quantile) to the end, the ones the high part leaves. */
    @Test
    void lowFlowBiasIntegratesTheValuesAfterTheQuantile() {
        // 5 values, quantile 0.5: high part indices 0..1, low part indices 2..4 (2, 3, 4) on 0.5..1.
        assertEquals(1.5, DiagnosticEfficiency.calcBiasLf(new double[] {0, 1, 2, 3, 4}, 0.5), 1e-12);
    }
}
