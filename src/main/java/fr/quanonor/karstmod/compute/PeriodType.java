/*
 * Labels a period as either validation or calibration.
 */
package fr.quanonor.karstmod.compute;

public enum PeriodType {
    VALIDATION,
    CALIBRATION;
}
