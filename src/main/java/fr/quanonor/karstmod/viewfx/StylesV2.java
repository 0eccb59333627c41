/*
 * Shared styling constants for the JavaFX views: fonts, colors, stroke widths, spacing, arrow
 * sizes and the name of the stylesheet that windows load. The fonts all use one family and scale
 * one base size. The static helper at the end picks a parameter's text color from its selection
 * state.
 */
package fr.quanonor.karstmod.viewfx;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

public class StylesV2 {
	
	// TODO nettoyer/dédoublonner...

	// polices
    public static String DEFAULT_FONT_FAMILY = "Arial";
    /**
     * Base size in points that the label fonts scale: 1.4 × 12 = 16.8 for reservoir labels, 1.1 ×
     * 12 = 13.2 for flow labels and formulas, and 1 × 12 = 12 for piezometer labels.
     */
    private static final double DEFAULT_FONT_SIZE = 12;
    /**
     * Resolved through StylesV2.class.getResource, so the file is looked up relative to this
     * class's package; SubcatchmentsDialog, WobjDialog and TestApp add it to their scenes this
     * way.
     */
    public static final String CSS_FILE = "km.css";    
	/**
	 * Static fields initialize in textual order, so DEFAULT_FONT_FAMILY and DEFAULT_FONT_SIZE must
	 * stay declared above every font built from them.
	 */
	public static final Font FONT_DEFAULT = Font.font(DEFAULT_FONT_FAMILY, FontWeight.NORMAL, FontPosture.REGULAR, DEFAULT_FONT_SIZE);
	public static final Font FONT_RESERVOIR_LABEL = Font.font(DEFAULT_FONT_FAMILY, FontWeight.BOLD, FontPosture.REGULAR, 1.4*DEFAULT_FONT_SIZE);
    public static final Font FONT_FLOW_LABEL = Font.font(DEFAULT_FONT_FAMILY, FontWeight.BOLD, FontPosture.REGULAR, 1.1*DEFAULT_FONT_SIZE);
    public static final Font FONT_PIEZO_LABEL = Font.font(DEFAULT_FONT_FAMILY, FontWeight.NORMAL, FontPosture.REGULAR, 1*DEFAULT_FONT_SIZE);
	public static final Font FONT_FORMULA = Font.font(DEFAULT_FONT_FAMILY, FontWeight.BOLD, FontPosture.REGULAR, 1.1*DEFAULT_FONT_SIZE);
	
	// Couleurs
	public static final Color COLOR_PARAMETER_TO_CALIBRATE = Color.MAGENTA; // TODO à modifier si ce type d'affichage très colorié est retenu
    public static final Color COLOR_DEFAULT = Color.BLACK;
    /**
     * Red, green and blue components in the 0 to 1 range, with full opacity.
     */
    public static final Color COLOR_RESERVOIR_BACKGROUND = new Color(0.7254901960784313, 0.807843137254902, 0.8941176470588236, 1);
    public static final Color COLOR_PARAMETER_NOT_SELECTED = Color.GRAY;
    
    public static final double VERTICAL_PARAM_SPACING = 0;
    public static final double HORIZONTAL_PARAM_SPACING = 10;
    
    public static final double MODEL_INACTIVE_OPACITY = 0.2;

    public static final double FLOW_STROKE_WIDTH = 2.5;
    
    // Flèches
    public static final int LONGUEUR_FLECHE = 15;
    public static final int LARGEUR_FLECHE = 5;
    /**
     * Private, so other classes reach this paint only through COLOR_QES, which refers to the same
     * object.
     */
    private static final Paint COLOR_FLOW_DEFAULT = Color.rgb(10,0,150);
    // Couleurs spécifiques
    public static final Paint COLOR_QLOSS = Color.rgb(204, 0, 0);
    public static final Paint COLOR_Qhy_WITHOUT_HYST = Color.rgb(34, 115, 48);
    public static final Paint COLOR_Qhy = Color.rgb(204, 0, 0);
    public static final Paint COLOR_QMC = Color.rgb(130, 0, 126);
    public static final Paint COLOR_QES = COLOR_FLOW_DEFAULT;
    public static final Paint FORMULA_BACKGROUND = Color.rgb(250, 250, 250);
    public static final Paint FORMULA_BORDER_COLOR = Color.GRAY;
    /**
     * The four *_NF constants below all refer to this single paint, so changing it recolors them
     * together; COLOR_Qhy_WITHOUT_HYST is built separately with the same components and would not
     * follow.
     */
    private static final Paint COLOR_NF = Color.rgb(34, 115, 48);
    public static final Paint COLOR_QES_NF = COLOR_NF;
    public static final Paint COLOR_QLS_NF = COLOR_NF;
    public static final Paint COLOR_QMS_NF = COLOR_NF;
    public static final Paint COLOR_QCS_NF = COLOR_NF;
    
    public static final Paint COLOR_QB = Color.CHOCOLATE;
    public static final Paint COLOR_QR = Color.MAROON;
    public static final Paint COLOR_QPUMP = Color.BLACK;
    public static final Paint COLOR_QSINK = Color.GREEN;
    
    
    // Réservoirs (autres dans le CSS)
	public static final double RESERVOIR_BORDER_STROKEWIDTH = 2;
	
	// piézomètres
	public static final double PIEZO_STROKEWIDTH = 1;
	
	/**
	 * Black for a selected parameter, gray otherwise.
	 */
	public static Color getDefaultParamColor(boolean pSelected) {
		return pSelected ? COLOR_DEFAULT : COLOR_PARAMETER_NOT_SELECTED;
	}

    
}
