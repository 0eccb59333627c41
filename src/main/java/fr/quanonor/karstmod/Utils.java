package fr.quanonor.karstmod;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Utils
 * 
 * Utilities methods.
 * 
 */
public class Utils {

	/**
	 * Add html tag in message
	 * 
	 * @param pHtmlBody
	 * @return the html message
	 */
	public static String addHtmlTag(final String pHtmlBody) {
		// Removes existing html tags so wrapping never nests them; a null body throws.
		return "<html>" + pHtmlBody.replaceAll("<html>", "").replaceAll("</html>", "") + "</html>";
	}

	/**
	 * @param pDate
	 *          string date
	 * @return DateFormat
	 */
	public static DateFormat guessDateFormat(final String pDate) {
		// Tried in order: dd/MM/yyyy, dd-MM-yyyy, yyyy/MM/dd, yyyy-MM-dd.
		final String[] dateFormats = { "dd@MM@yyyy", "yyyy@MM@dd" };
		final String[] dateSeparator = { "/", "-" };
		DateFormat df = null;

		for (final String dateFormat : dateFormats) {
			for (final String separator : dateSeparator) {
				final String pattern = dateFormat.replaceAll("@", separator);
				// Only exact-length input is tried, so "5/3/2020" matches no pattern.
				if (pDate.length() == pattern.length()) {
					df = new SimpleDateFormat(pattern);
					try {
						df.parse(pDate);
						// The round trip rejects lenient parses, e.g. "31/02/2020" reformats as
						// "02/03/2020".
						if (pDate.equals(df.format(df.parse(pDate)))) {
							return df;
						}
					} catch (ParseException e) {
						// Do nothing
					}
				}
			}
		}
		// No pattern fits.
		return null;
	}
}
