/*
 * Two-valued side marker, LEFT or RIGHT.
 */
package fr.quanonor.karstmod.viewfx.draw;

public enum ReservoirSide {LEFT, RIGHT}
