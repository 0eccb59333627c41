package fr.quanonor.karstmod;

import java.util.prefs.Preferences;

/**
 * Preferences
 * 
 * Manage the user preferences.
 * 
 */
public abstract class KarstModPreferences {

	/**
	 * The key preferenceS
	 */
	public static enum Key {
		/** folder last opened **/
		LAST_OPEN_DIR,
		/** Conf last saved **/
		LAST_CONF,
		/** Image directory last save **/
		LAST_IMG_WOBJS_DIR,
		/** Path of data last opened */
    LAST_DATA_DIR,
    /**
     * Constant names are the stored keys, so renaming a constant loses the value users already
     * saved under it.
     */
    ;
	}

	/**
	 * Per-user node; changing this path leaves existing preferences behind under the old node.
	 */
	private static final Preferences ROOT_NODE = Preferences.userRoot().node("fr.snokarst.codeModulaire");

	/**
	 * Get the preference on key
	 * 
	 * @param pKey
	 * @param pDefaultValue
	 * @return the preference on key
	 */
	public static String get(final Key pKey, final String pDefaultValue) {
		return ROOT_NODE.get(pKey.toString(), pDefaultValue);
	}

	/**
	 * Get the preference on key
	 * 
	 * @param pKey
	 * @return the preference on key
	 */
	public static String get(final Key pKey) {
		return KarstModPreferences.get(pKey, null);
	}

	/**
	 * Put the preference
	 * 
	 * @param pKey
	 * @param pValue
	 */
	public static void put(final Key pKey, final String pValue) {
		ROOT_NODE.put(pKey.toString(), pValue);
	}
}
