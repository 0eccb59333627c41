/*
 * Static display constants for AWT drawing: fonts sized from a base value read once at class load,
 * fixed colours for curves, tabs, reservoirs and period bands, and one colour per discharge law
 * for flows. Class initialization runs the field initializers and both static blocks in textual
 * order. The base size is therefore settled before any font is built, and the flow-colour map is
 * filled before getFlowColor can be called. getFlowColor resolves a flow to its effective law
 * class and looks that class up in the map.
 */
package fr.quanonor.karstmod.ihm;

import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;
import fr.quanonor.karstmod.modele.flow.FlowNode;
import fr.quanonor.karstmod.modele.flow.law.IDischargeLaw;
import fr.quanonor.karstmod.modele.flow.law.LoiDerivation;
import fr.quanonor.karstmod.modele.flow.law.LoiHauteurRelative;
import fr.quanonor.karstmod.modele.flow.law.LoiHysteresis;
import fr.quanonor.karstmod.modele.flow.law.LoiLineaire;
import fr.quanonor.karstmod.modele.flow.law.LoiSeuil;
import fr.quanonor.karstmod.modele.obj.parser.Varname;

import java.awt.Color;
import java.awt.Font;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Styles {

    /**
     * Assigned exactly once in the static block below. Every font that adds an offset to it is
     * declared after that block, so each one sees the configured value.
     */
    public static final int FONT_SIZE_BASE;
    static {

		/* Lecture du fichier de configuration */
        int size;
        try {
            Properties properties = new Properties();
            // The file name is relative, so it is resolved against the process working directory.
            // Try-with-resources closes the reader even when load throws.
            try (FileReader reader = new FileReader("KarstModConfig.properties")) {
                properties.load(reader);
            }
            // get returns null when the key is missing, and toString then throws. That case, a
            // missing or unreadable file, and a non-integer value all end in the catch.
            size = Integer.parseInt(properties.get("font-size").toString());
        } catch (Exception e) {
            // With this fallback of 11, FONT_LIBELLE_ELEMENT is 12, FONT_NOM_FLUX is 13,
            // FONT_NOM_RESERVOIR is 16 and FONT_GRAPH_LABEL is 9.
            size = 11;
        }
        FONT_SIZE_BASE = size;
    }

    public final static String FONT_FAMILY = "HELVETICA";

    public static final Color WOBJ_TAB_BACKGROUND 				= new Color( 240, 240, 240 );
    public static final Color WOBJ_TAB_BACKGROUND_SELECTED 		= new Color( 230, 230, 230 );
    public static final Color WOBJ_TAB_TEXT_COLOR_OTHER 		= new Color( 150, 150, 150 );

    public static final Font FONT_DEFAUT = new Font( FONT_FAMILY, Font.PLAIN,	FONT_SIZE_BASE );
    public static final Font FONT_BOLD = new Font( FONT_FAMILY, Font.BOLD,		FONT_SIZE_BASE );
    public static final Font FONT_ITALIC = new Font( FONT_FAMILY, Font.ITALIC,	FONT_SIZE_BASE );

    public static final Font FONT_LIBELLE_ELEMENT = new Font(FONT_FAMILY, Font.BOLD, FONT_SIZE_BASE + 1);
    public static final Font FONT_LIBELLE_PARAMETRE = new Font(FONT_FAMILY, Font.PLAIN, FONT_SIZE_BASE);
    /**
     * Same instance as FONT_BOLD, so a parameter to calibrate differs from FONT_LIBELLE_PARAMETRE
     * only by weight.
     */
    public static final Font FONT_LIBELLE_PARAMETRE_A_CALER = FONT_BOLD;
    public static final Font FONT_0_RESERVOIR = new Font(FONT_FAMILY, Font.PLAIN, FONT_SIZE_BASE + 1);
    public static final Font FONT_LIBELLE_NASH = new Font(FONT_FAMILY, Font.BOLD, FONT_SIZE_BASE + 1);
    public static final Font FONT_VALEUR_NASH = new Font(FONT_FAMILY, Font.BOLD, FONT_SIZE_BASE + 1);
    public static final Font FONT_NOM_RESERVOIR = new Font(FONT_FAMILY, Font.BOLD, FONT_SIZE_BASE + 5);
    /**
     * Axis graduation and label sizes are fixed at 14 and 16 and do not follow the configured base
     * size.
     */
    public static final Font FONT_GRAPH_AXIS_GRADUATION = new Font(FONT_FAMILY, Font.PLAIN, 14);
    /**
     * The empty family name, unlike FONT_FAMILY, leaves the choice of family to AWT.
     */
    public static final Font FONT_GRAPH_AXIS_GRADUATION_NASH = new Font("", Font.PLAIN, 14);
    // 30 degrees, in radians
    public static final double ORIENTATION_GRAPH_AXIS_GRADUATION_DATE = 0.5235987755982988;
    public static final Font FONT_GRAPH_AXIS_LABEL = new Font(FONT_FAMILY, Font.BOLD, 16);
    public static final Font FONT_NOM_FLUX = new Font(FONT_FAMILY, Font.BOLD, FONT_SIZE_BASE + 2);
    public static final Font FONT_ABOUT = new Font(FONT_FAMILY, Font.PLAIN, FONT_SIZE_BASE);
    public static final Font FONT_TAB_GRAPHIQUE = new Font(FONT_FAMILY, Font.PLAIN, FONT_SIZE_BASE + 1);
    /**
     * Two points below the base size, for example 9 when the base is 11.
     */
    public static final Font FONT_GRAPH_LABEL = new Font("", Font.PLAIN, FONT_SIZE_BASE - 2);

    public static final Font FONT_WARNING = new Font(FONT_FAMILY, Font.BOLD, FONT_SIZE_BASE + 2);
    public static final Color COULEUR_WARNING = new Color(255, 50, 50);

    public static final Color COULEUR_FOND_RESERVOIR = new Color(220, 240, 255);
    public static final Color COULEUR_CADRE_RESERVOIR = Color.black;
    public static final int EPAISSEUR_FOND_RESERVOIR = 2;
    public static final int EPAISSEUR_HAUT_RESERVOIR = 1;

    /**
     * Filled by the static block further down. Keys are compared by class equality, so a subclass
     * of a listed law has no entry of its own.
     */
    public static final Map<Class<? extends IDischargeLaw>, Color> COULEURS_FLUX = new HashMap<>();

    public static final float EPAISSEUR_FLUX = 2.0f;
    public static final int LONGUEUR_FLECHE = 15;
    public static final int LARGEUR_FLECHE = 5;
    public static final Color COULEURS_EXUTOIRE = Color.BLACK;

    public static final Color COULEUR_FOND_MODELE = Color.WHITE;

    public static final Color COULEURS_FLUX_DONNEE = Color.black;
    public static final Color COULEUR_SELECTION_PARAMETRE = new Color(240, 240, 255);
    public static final Color COULEUR_CADRE_SELECTION_PARAMETRE = new Color(50, 50, 255);

    public static final Color COULEUR_LIBELLE_PARAMETRE_A_CALER = new Color(255, 0, 255);

    public static final Color COULEURS_COURBE_TEMPERATURE = new Color(255, 50, 50);

    public static final Color COULEURS_COURBE_SRAD = new Color(55, 75, 105);
    public static final Color COULEURS_COURBE_PLUIES = new Color(0, 150, 255);
    public static final Color COULEURS_COURBE_PSR = new Color(0, 50, 255);

    public static final Color COULEURS_COURBE_ET = new Color(255, 0, 255);
    public static final Color COULEURS_COURBE_ET_EFF = new Color(100, 0, 200);
    public static final Color COULEURS_COURBE_PET = new Color(50, 0, 150);

    public static final Color COULEURS_COURBE_QPUMP_C = new Color(255, 200, 0);
    public static final Color COULEURS_COURBE_QPUMP_M = new Color(255, 100, 100);
    public static final Color COULEURS_COURBE_QPUMP_L = new Color(255, 100, 255);
    public static final Color COULEURS_COURBE_QPUMP_S = new Color(155, 0, 100);

    public static final Color COULEURS_COURBE_QSINK_C = new Color(55, 200, 200);
    public static final Color COULEURS_COURBE_QSINK_M = new Color(55, 150, 200);
    public static final Color COULEURS_COURBE_QSINK_L = new Color(55, 100, 200);
    public static final Color COULEURS_COURBE_QSINK_S = new Color(55, 50, 200);

    public static final Color COULEURS_COURBE_QLOSS_OBS = new Color(0, 120, 0);
    public static final Color COULEURS_COURBE_QLOSS_SIM = new Color(10, 0, 155);
    public static final Color COULEURS_COURBE_QOBS = new Color(0, 220, 0);
    public static final Color COULEURS_COURBE_QSIM = new Color(0, 0, 255);
    public static final Color COULEURS_COURBE_QSIM_ALL = new Color(120, 120, 255);
    public static final Color COULEURS_COURBE_QLOSS_ALL = new Color(60, 60, 255);

    /**
     * The warm-up line uses alpha 100 of 255 and is drawn semi-transparent, while the calibration
     * and validation lines use 255 and are opaque.
     */
    public static final Color COULEUR_TRAIT_CHAUFFE = new Color(255, 0, 196, 100);
    public static final Color COULEUR_TRAIT_CALIBRATION = new Color(255, 196, 0, 255);
    public static final Color COULEUR_TRAIT_VALIDATION = new Color(0, 255, 196, 255);

    /**
     * Alpha 10 of 255, about 4% opacity, keeps these three backgrounds very faint.
     */
    public static final Color COULEUR_FOND_CHAUFFE = new Color(255, 0, 192, 10);
    public static final Color COULEUR_FOND_CALIBRATION = new Color(255, 192, 0, 10);
    public static final Color COULEUR_FOND_VALIDATION = new Color(0, 255, 192, 10);

    public static final Color COULEUR_CALIBRATION = new Color(255, 155, 0);
    public static final Color COULEUR_VALIDATION = new Color(0, 155, 155);
    public static final Color COULEUR_POINT = new Color(150, 0, 150);

    public static final Color COULEURS_COURBE_HAUTEUR_E = new Color(70, 200, 70);
    public static final Color COULEURS_COURBE_HAUTEUR_L = new Color(170, 230, 70);
    public static final Color COULEURS_COURBE_HAUTEUR_M = Color.ORANGE;
    public static final Color COULEURS_COURBE_HAUTEUR_C = new Color(200, 90, 70);

    public static final Color COULEURS_COURBE_Z0_E = new Color(100, 100, 220);
    public static final Color COULEURS_COURBE_Z_SIM_E = new Color(50, 50, 250);
    public static final Color COULEURS_COURBE_Z_OBS_E = new Color(250, 50, 250);

    public static final Color COULEURS_COURBE_Z0_L = new Color(75, 75, 120);
    public static final Color COULEURS_COURBE_Z_SIM_L = new Color(25, 25, 150);
    public static final Color COULEURS_COURBE_Z_OBS_L = new Color(150, 50, 150);

    public static final Color COULEURS_COURBE_Z0_M = new Color(25, 25, 200);
    public static final Color COULEURS_COURBE_Z_SIM_M = new Color(125, 125, 250);
    public static final Color COULEURS_COURBE_Z_OBS_M = new Color(150, 50, 75);

    public static final Color COULEURS_COURBE_Z0_C = new Color(10, 75, 75);
    public static final Color COULEURS_COURBE_Z_SIM_C = new Color(10, 25, 75);
    public static final Color COULEURS_COURBE_Z_OBS_C = new Color(150, 50, 250);

    public static final Color COULEURS_COURBE_QLEM = new Color(255, 0, 0);
    public static final Color COULEURS_COURBE_QLEL = new Color(255, 170, 0);
    public static final Color COULEURS_COURBE_QLEC = new Color(0, 255, 255);
    public static final Color COULEURS_COURBE_QLES = new Color(0, 0, 255);
    public static final Color COULEURS_COURBE_QREC = new Color(255, 0, 255);
    public static final Color COULEURS_COURBE_QRES = new Color(127, 200, 255);
    public static final Color COULEURS_COURBE_QHYEC = new Color(200, 127, 255);
    public static final Color COULEURS_COURBE_QHYES = new Color(127, 200, 0);
    public static final Color COULEURS_COURBE_QLMS = new Color(255, 127, 200);
    public static final Color COULEURS_COURBE_QEMC = new Color(127, 255, 200);
    public static final Color COULEURS_COURBE_QLCS = new Color(127, 0, 200);
    public static final Color COULEURS_COURBE_QRE = new Color(200, 0, 127);
    public static final Color COULEURS_COURBE_QPROB = new Color(250, 100, 175);
    public static final Color COULEURS_COURBE_QCALCMIN = new Color(120, 120, 120);
    /**
     * Same grey as QCALCMIN, so the minimum and maximum bounds are drawn alike.
     */
    public static final Color COULEURS_COURBE_QCALCMAX = new Color(120, 120, 120);

    /**
     * Map.of builds an unmodifiable map and would fail at class load on a duplicate key. get
     * returns null for any Varname other than these six, and QS, QLOSS and ZE share one colour.
     */
    public static final Map<Varname, Color> COULEURS_COURBE_CI = Map.of(
            Varname.QS, new Color(120, 120, 255),
            Varname.QLOSS, new Color(120, 120, 255),
            Varname.ZE, new Color(120, 120, 255),
            Varname.ZL, new Color(0, 120, 255),
            Varname.ZM, new Color(120, 0, 255),
            Varname.ZC, new Color(120, 255, 255)
    );
    /**
     * Same six keys and RGB values as COULEURS_COURBE_CI, but with alpha 50 (about 20% opacity),
     * giving a translucent fill to pair with each line colour.
     */
    public static final Map<Varname, Color> COULEUR_FOND_COURBE_CI = Map.of(
            Varname.QS, new Color(120, 120, 255, 50),
            Varname.QLOSS, new Color(120, 120, 255, 50),
            Varname.ZE, new Color(120, 120, 255, 50),
            Varname.ZL, new Color(0, 120, 255, 50),
            Varname.ZM, new Color(120, 0, 255, 50),
            Varname.ZC, new Color(120, 255, 255, 50)
    );
    public static final Color COULEUR_CHAMP_ERREUR = new Color(255, 175, 175);

    public static final Color COULEUR_ONGLETS_OP_SET = new Color(0, 0, 125);
    public static final Color COULEUR_ONGLETS_ANALYSE_DONNEES = new Color(0, 100, 25);
    public static final Color COULEUR_ONGLETS_EQUIFINALITE = new Color(100, 25, 0);

    public static final Color COULEUR_FOND_SELECTION_SSI = new Color(190, 200, 255);

    static {
        // Only these four law classes have colours. getFlowColor replaces a LoiDerivation with its
        // parent flow's law before the lookup, and any other class gets null.
        COULEURS_FLUX.put(LoiLineaire.class, new Color(10, 0, 150));
        COULEURS_FLUX.put(LoiSeuil.class, new Color(204, 0, 0));
        COULEURS_FLUX.put(LoiHysteresis.class, new Color(34, 115, 48));
        COULEURS_FLUX.put(LoiHauteurRelative.class, new Color(130, 0, 126));
    }

    /**
     * Colours a flow by its effective law: a derivation borrows the law of the flow it derives
     * from, and a hysteresis law is drawn either as itself or as a plain threshold, depending on
     * isDActive.
     */
    public static Color getFlowColor(ClassicalDischargeFlow pFlux) {
        IDischargeLaw loi;
        // A derivation takes the colour of the flow it derives from
        if (pFlux.getDischargeLaw() instanceof LoiDerivation) {
            // Walks two steps upstream. The derivation's source must be a FlowNode whose own
            // source is a ClassicalDischargeFlow, or a cast throws ClassCastException. If that
            // parent is itself a derivation, the lookup below finds no entry and returns null.
            loi = ((ClassicalDischargeFlow) ((FlowNode) pFlux.getSource()).getSource()).getDischargeLaw();
        } else
            loi = pFlux.getDischargeLaw();

        Class<? extends IDischargeLaw> classe;
        // When isDActive is false, the law takes the LoiSeuil colour (204,0,0) instead of the
        // hysteresis colour (34,115,48).
        if (loi instanceof LoiHysteresis) {
            if (((LoiHysteresis) loi).isDActive())
                classe = LoiHysteresis.class;
            else
                classe = LoiSeuil.class;
        } else
            classe = loi.getClass();
        // HashMap.get returns null for a class with no entry, so the caller gets null rather than
        // a default colour.
        return COULEURS_FLUX.get(classe);
    }
}
