/*
 * Checks that a gap following a NaN cell that is not to be interpolated is fitted on the values
 * after it: 4 and 5 at rows 3 and 4 extend back to 3 at row 2.
 */
package fr.quanonor.karstmod.modele;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import fr.quanonor.karstmod.utils.csv.IntRange;

import java.util.List;

import org.junit.jupiter.api.Test;

class InterpolatorTest {

    @Test
    void gapAfterANointerpCellIsFittedOnTheValuesAfterIt() {
        // row 1 is a NOINTERP cell (NaN), row 2 an INTERP cell
        Interpolator interpolator = new Interpolator(ColumnName.QOBSS, new double[] {1., Double.NaN, Double.NaN, 4., 5.}, List.of(new IntRange(2, 2)));

        // An interpolation that reports no ERROR message counts as success.
        assertFalse(interpolator.interpolate().has(MessageType.ERROR));
        assertEquals(3., interpolator.getValues()[2], 1e-9);
    }
}
