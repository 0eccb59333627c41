package fr.quanonor.karstmod.run;

/**
 * Told by {@link SSIMonitor} each time a sample point has been computed.
 */
@FunctionalInterface
public interface SSIMonitorListener extends IRunListener
{
	void worked(int pNbRunsDone);
}
