/*
 * Static helpers that turn a JavaFX Color into uppercase hex strings with no leading '#'.
 */
package fr.quanonor.karstmod.ihm;

import javafx.scene.paint.Color;

public class FXUtils {
	
	static public String toRGBCode(Color pColor){
		// Channels are truncated, not rounded: a channel of 0.5 gives 127, which prints as "7F".
		return String.format("%02X%02X%02X",
				(int) ( pColor.getRed() * 255 ),
				(int) ( pColor.getGreen() * 255 ),
				(int) ( pColor.getBlue() * 255 ) );
	}
	static public String toRGBACode(Color pColor){
		return String.format("%02X%02X%02X%02X",
				(int) ( pColor.getRed() * 255 ),
				(int) ( pColor.getGreen() * 255 ),
				(int) ( pColor.getBlue() * 255 ),
				(int) ( pColor.getOpacity() * 255) );
	}
}
