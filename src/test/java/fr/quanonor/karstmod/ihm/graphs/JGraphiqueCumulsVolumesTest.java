/*
 * Checks that the cumulated-volume chart refreshes without throwing when the observed loss series
 * has no values and the other three series each hold ten values of 1.0.
 */
package fr.quanonor.karstmod.ihm.graphs;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import fr.dbe.graphique.Courbe;
import fr.dbe.util.commun.Plage;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class JGraphiqueCumulsVolumesTest {

    /** A model with Qloss but no observed Qloss column: the empty observed series is not read. */
    @Test
    void volumesUpdateWithoutObservedQloss() {
        double[] q = new double[10];
        Arrays.fill(q, 1.0);
        Courbe qObs = new Courbe("Qobs", 0, 1);
        Courbe qSim = new Courbe("Qsim", 0, 1);
        Courbe qlossObs = new Courbe("Qloss obs", 0, 1);
        Courbe qlossSim = new Courbe("Qloss sim", 0, 1);
        qObs.setValuesDirect(q);
        qSim.setValuesDirect(q);
        // A null array is how an absent observed Qloss column is represented here, and maj must
        // get through without reading it.
        qlossObs.setValuesDirect(null);
        qlossSim.setValuesDirect(q);
        FondPlage calibration = new FondPlage("calibration", 0, 100);
        // The calibration background covers indices 0 to 9, the whole ten-value series, while the
        // validation background gets no range at all.
        calibration.getPlages().add(new Plage(0, 9));
        FondPlage validation = new FondPlage("validation", 0, 100);

        JGraphiqueCumulsVolumes chart = new JGraphiqueCumulsVolumes(qObs, qSim, qlossObs, qlossSim, calibration, validation);

        assertDoesNotThrow(() -> chart.maj());
    }
}
