// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.util.commun;

/**
 * Listener of an edited element. Nothing calls it through this type: its implementations in the
 * project declare their own methods.
 */
public interface IElementListener {
}
