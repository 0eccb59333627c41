/*
 * Sends messages at four levels through the global java.util.logging logger to a log file that is
 * appended to, and can also show them in a modal JavaFX alert. setup must run first: it forces an
 * English default locale, drops the root logger's console handler when that handler comes first,
 * sets the global logger to INFO and attaches a file handler that uses the nested formatter. Each
 * level method logs and then, if asked, queues an alert on the FX thread. Because the level is
 * INFO, finest records are dropped after setup, although their alert still shows.
 */
package fr.quanonor.karstmod;

import fr.quanonor.karstmod.ihm.ModalResizableAlert;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

/**
 * Logger
 * 
 * Log all exceptions in a log file.
 * 
 */
public class KarstModLogger {

	private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

	/**
	 * setup
	 * 
	 * Set up stream for log file.
	 *
	 * @throws IOException
	 */
	public static void setup() throws IOException {
		// Done first so that the level names the formatter localizes come out in English whatever
		// the system locale is.
		Locale.setDefault(Locale.ENGLISH);
		final Logger infoLogger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
		// The root logger is the global logger's parent, and records pass up to its handlers, so
		// removing its console handler keeps file entries from also being echoed to the console.
		final Logger	logger = Logger.getLogger("");
		Handler[] handlers = logger.getHandlers();
		if ((handlers[0] instanceof ConsoleHandler)) {
			logger.removeHandler(handlers[0]);
		}
		infoLogger.setLevel(Level.INFO);
		// The true flag appends to entries from earlier sessions; the relative name puts the file
		// in the working directory.
		final FileHandler f = new FileHandler("karstMod.log", true);
		f.setFormatter(new KarstModFormatter());
		infoLogger.addHandler(f);
	}

	/**
	 * Log an exception
	 * 
	 * @param pMessage
	 * @param pThrowable
	 * @param pShowAlert
	 */
	public static void severe(final String pMessage, final Throwable pThrowable, final boolean pShowAlert) {
		// pThrowable may be null, in which case the formatter adds no stack trace.
		LOGGER.log(Level.SEVERE, pMessage, pThrowable);
		if (pShowAlert) {
			alert(pMessage, AlertType.ERROR);
		}
	}

	/**
	 * Log an info
	 * 
	 * @param pMessage
	 * @param pThrowable
	 * @param pShowAlert
	 */
	public static void info(final String pMessage, final Throwable pThrowable, final boolean pShowAlert) {
		LOGGER.log(Level.INFO, pMessage, pThrowable);
		if (pShowAlert) {
			alert(pMessage, AlertType.INFORMATION);
		}
	}

	/**
	 * Log a warning
	 * 
	 * @param pMessage
	 * @param pThrowable
	 * @param pShowAlert
	 */
	public static void warning(final String pMessage, final Throwable pThrowable, final boolean pShowAlert) {
		LOGGER.log(Level.WARNING, pMessage, pThrowable);
		if (pShowAlert) {
			alert(pMessage, AlertType.WARNING);
		}
	}

	/**
	 * Log a finest message
	 * 
	 * @param pMessage
	 * @param pThrowable
	 * @param pShowAlert
	 */
	public static void finest(final String pMessage, final Throwable pThrowable, final boolean pShowAlert) {
		LOGGER.log(Level.FINEST, pMessage, pThrowable);
		if (pShowAlert) {
			alert(pMessage, AlertType.INFORMATION);
		}
	}

	/**
	 * Display alert
	 * 
	 * @param pMessage
	 * @param pType
	 */
	public static void alert(final String pMessage, final AlertType pType) {
		// runLater builds the dialog on the JavaFX application thread, so callers on any thread
		// return at once while showAndWait blocks only the FX thread until OK is pressed.
		Platform.runLater(() -> {
			// The hint about the log file is appended here; dialogError shows its message without
			// it.
			final Alert alert = new ModalResizableAlert(pType, pMessage + "\n See log for more information.", ButtonType.OK);
			alert.showAndWait();
		});
	}

	/**
	 * Display error
	 * 
	 * @param pMessage
	 */
	public static void dialogError(final String pMessage) {
		Platform.runLater(() -> {
			final Alert alert = new ModalResizableAlert(AlertType.ERROR, pMessage, ButtonType.OK);
			alert.showAndWait();
		});
	}

	/**
	 * Formatter for KarstMod's logger.
	 */
	static class KarstModFormatter extends Formatter {

		private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		/**
		 * Lays out timestamp, version, level name, message and stack trace, as in "<timestamp>
		 * (v3.1.0) [SEVERE]: Load failed" followed by the trace lines.
		 */
		private static final String FORMAT = "%1$s (v%3$s) [%5$s]: %6$s%7$s%n";

		/**
		 * One Date is reused and reset to each record's time instead of being allocated per
		 * record.
		 */
		private final Date date = new Date();

		@Override
		public String format(LogRecord pRecord) {
			this.date.setTime(pRecord.getMillis());
			String source;
			// The source is the class name plus the method name when both are known, otherwise the
			// logger name.
			if (pRecord.getSourceClassName() != null) {
				source = pRecord.getSourceClassName();
				if (pRecord.getSourceMethodName() != null) {
					source += " " + pRecord.getSourceMethodName();
				}
			} else {
				source = pRecord.getLoggerName();
			}
			String message = this.formatMessage(pRecord);
			String throwable = "";
			if (pRecord.getThrown() != null) {
				final StringWriter sw = new StringWriter();
				final PrintWriter pw = new PrintWriter(sw);
				// The leading newline starts the stack trace on its own line below the message.
				pw.println();
				pRecord.getThrown().printStackTrace(pw);
				pw.close();
				throwable = sw.toString();
			}
			return String.format(FORMAT, DATE_FORMAT.format(this.date), source, "3.1.0", pRecord.getLoggerName(), pRecord.getLevel().getLocalizedName(), message, throwable);
		}
	}
}
