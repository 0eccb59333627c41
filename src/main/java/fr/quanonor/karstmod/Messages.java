/*
 * Looks up localized strings in the messages bundle and expands ${key} references recursively, so
 * one entry can embed another. setLocale swaps the static bundle used by later lookups. A missing
 * key comes back as "!key!" instead of throwing.
 */
package fr.quanonor.karstmod;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Messages
 * 
 * Message bundle for internationalisation of the application.
 * 
 */
public class Messages {

	private static final String BUNDLE_NAME = "fr.quanonor.karstmod.messages";

	private static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private static final Pattern REFERENCE_PATTERN = Pattern.compile("\\$\\{([^\\}]*)\\}");

	private Messages() {
		// Prevent instantiation
	}

	public static void setLocale(final Locale pLocale) {
		RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, pLocale);
	}

	public static String getString(final String pKey) {
		try {
			String res = RESOURCE_BUNDLE.getString(pKey);
			final Matcher matcher = REFERENCE_PATTERN.matcher(res);
			// Each reference found is replaced everywhere by its own lookup: with a=Hello ${b} and
			// b=World, key a gives "Hello World". quoteReplacement keeps any $ or backslash in the
			// value literal, and a missing referenced key inserts "!b!".
			while (matcher.find()) {
				res = res.replaceAll("\\$\\{" + matcher.group(1) + "\\}", Matcher.quoteReplacement(getString(matcher.group(1))));
			}
			return res;
		} catch (final MissingResourceException e) {
			return '!' + pKey + '!';
		}
	}

	public static void main(String[] pArgs) {
		System.out.println(getString("toto"));
	}

	public static String getHtmlString(final String pKey) {
		return Utils.addHtmlTag(Messages.getString(pKey));
	}
}
