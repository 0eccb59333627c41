// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

/**
 * Direction of an axis: DIRECT grows rightwards/upwards, INDIRECT the other way.
 */
public enum Sens {
    DIRECT, INDIRECT
}
