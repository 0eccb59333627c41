/*
 * Checks that when the calibration stage 5-10 and the validation stage 5-20 start at the same
 * step, computeStages removes the calibration steps from validation, which leaves 11-20.
 */
package fr.quanonor.karstmod.modele;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StageUtilsTest {

    @Test
    void calibrationStartingWithTheValidationStageIsRemovedFromIt() {
        // Mutable lists are needed because computeStages changes them in place.
        List<StageBounds> calibration = new ArrayList<>(List.of(new StageBounds(5, 10)));
        List<StageBounds> validation = new ArrayList<>(List.of(new StageBounds(5, 20)));

        StageUtils.computeStages(calibration, validation);

        assertEquals("5-10;", StageUtils.format(calibration));
        assertEquals("11-20;", StageUtils.format(validation));
    }
}
