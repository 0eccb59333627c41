/*
 * Command-line entry point that runs a calibration or a run without the GUI. It needs exactly
 * three key=value arguments, conf, out and mode, in any order, and checks each one. It then loads
 * the configuration, drives a RunMonitor in the chosen mode and writes all outputs for the best
 * run model into the out directory. Any bad argument prints usage and ends the JVM with status -1.
 */
package fr.quanonor.karstmod.cli;

import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.run.RunMonitor;
import fr.quanonor.karstmod.run.model.RunModel;
import fr.quanonor.karstmod.viewfx.utils.ModelOutput;

import java.io.File;
import java.nio.file.Paths;

public class Runner {

	public static void main(String[] pArgs) throws Exception {

		String configFilepath = null;
		String outdir = null;
		ModeKarstMod mode = null;

		if (pArgs.length != 3) {
			printUsage("Bad argument number");
			return;
		}
		for (String s : pArgs) {
			// A value that itself contains "=" splits into more than two parts and is rejected.
			String[] t = s.split("=");
			if (t.length != 2) {
				printUsage("Bad arguments format");
				return;
			}
			if ("conf".equals(t[0])) {
				configFilepath = t[1];
				File f = new File(configFilepath);
				if (!f.exists() || !f.isFile()) {
					printUsage("Config file not found : " + configFilepath);
					return;
				}
			}
			else if ("out".equals(t[0])) {
				outdir = t[1];
				File f = new File(outdir);
				// Missing directories, parents included, are created before the check, so only a
				// path that cannot be made fails.
				f.mkdirs();
				if (!f.exists() || !f.isDirectory()) {
					printUsage("Output dir not found : " + outdir);
					return;
				}
			}
			else if ("mode".equals(t[0])) {
				try {
					// Upper-casing lets "run" or "calibration" match the enum constants.
					mode = ModeKarstMod.valueOf(t[1].toUpperCase());
				}
				catch (Exception e) {
					printUsage("Bad mode : " + ModeKarstMod.CALIBRATION + " or " + ModeKarstMod.RUN + " expected");
					return;
				}
			}
		}

		// An unknown key is ignored in the loop above, so this check is what reports a required
		// key that was never set.
		if (configFilepath == null || outdir == null || mode == null) {
			printUsage("Bad arguments");
			return;
		}

		KarstModConfig config = new KarstModConfig();
		config.load(new File(configFilepath));
		RunMonitor monitor = new RunMonitor(config, false);

		config.getRunParameters().getInputData();
		switch (mode) {
			case CALIBRATION:
				monitor.doCalibration();
				break;
			case RUN:
				monitor.doRun(true);
				break;
			default:
				break;
		}

		RunModel best = monitor.getBestRunModel();
		best.getQSValues();

		// Only the last extension is removed: "site.v2.properties" becomes "site.v2", and the
		// output prefix becomes "site.v2_RUN".
		String configFileName = Paths.get(configFilepath).getFileName().toString();
		if (configFileName.indexOf(".") >= 0) {
			configFileName = configFileName.substring(0, configFileName.lastIndexOf("."));
		}

		new ModelOutput(monitor, outdir, configFileName + "_" + mode, true, false).saveAll(mode, monitor.getBestRunModel());
	}

	private static void printUsage(String pErr) {
		System.out.println(pErr);
		System.out.println("Usage kmrun conf=propertyFile.properties out=directory mode=mode");
		System.out.println("- conf : required, KarstMod property file");
		System.out.println("- out : required, output directory.");
		System.out.println("- mode : required, " + ModeKarstMod.CALIBRATION + " or " + ModeKarstMod.RUN);
		System.out.println("Output files are prefixed by 'propertyFile_MODE_'");
		// Ending the JVM here means the returns that follow each printUsage call are never
		// reached.
		System.exit(-1);
	}
}
