/*
 * Checked exception type for the application that adds nothing to Exception: each of its five
 * constructors passes its arguments straight to the matching superclass constructor.
 */
package fr.quanonor.karstmod;

public class KarstModException extends Exception {

	public KarstModException() {
		super();
	}

	public KarstModException(String message) {
		super(message);
	}

	public KarstModException(String message, Throwable cause) {
		super(message, cause);
	}

	public KarstModException(Throwable cause) {
		super(cause);
	}

	public KarstModException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
