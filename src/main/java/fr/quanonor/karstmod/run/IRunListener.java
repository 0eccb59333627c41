package fr.quanonor.karstmod.run;

/**
 * Listener of a monitor; each monitor calls its own sub-type.
 */
public interface IRunListener
{
}
