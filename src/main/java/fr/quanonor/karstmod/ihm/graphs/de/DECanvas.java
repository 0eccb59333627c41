/*
 * Draws a polar diagnostic-efficiency diagram for a set of periods and remembers where each period
 * was drawn, so that a mouse position can be matched back to a period. The constructor keeps the
 * per-period efficiencies and their largest efficiency, which decides whether anything is drawn
 * and how far the rings reach. dessine lays out the circle, side labels, color bar and caption
 * from the drawing's size and margins. It then draws the rings and places each period as a point,
 * a two-headed arrow or a small ringed disc, colored through LUT. The center, the scale and the
 * hit points it stores are read afterwards by the getters and periodAt, so they reflect the last
 * paint.
 */
package fr.quanonor.karstmod.ihm.graphs.de;

import fr.dbe.graphique.Fond;
import fr.dbe.graphique.JDessinGraphique;
import fr.dbe.graphique.Repere;
import fr.quanonor.karstmod.compute.DiagnosticEfficiency;
import fr.quanonor.karstmod.compute.PeriodType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

/**
 * This class is the panel for drawing a diagnostic efficiency graph.
 *
 */
public class DECanvas extends Fond {

	/**
	 * Color look-up table
	 */
	public static final double[][] LUT = { { 0.940015, 0.975158, 0.131326, 1.0 }, { 0.941896, 0.96859, 0.140956, 1.0 },
			{ 0.944152, 0.961916, 0.146861, 1.0 }, { 0.946602, 0.95519, 0.150328, 1.0 },
			{ 0.949151, 0.948435, 0.152178, 1.0 }, { 0.951726, 0.941671, 0.152925, 1.0 },
			{ 0.954287, 0.934908, 0.152921, 1.0 }, { 0.956808, 0.928152, 0.152409, 1.0 },
			{ 0.959276, 0.921407, 0.151566, 1.0 }, { 0.961681, 0.914672, 0.15052, 1.0 }, { 0.964021, 0.90795, 0.14937, 1.0 },
			{ 0.966271, 0.901249, 0.14818, 1.0 }, { 0.968443, 0.894564, 0.147014, 1.0 },
			{ 0.970533, 0.887896, 0.145919, 1.0 }, { 0.97253, 0.88125, 0.144923, 1.0 }, { 0.974443, 0.874622, 0.144061, 1.0 },
			{ 0.976265, 0.868016, 0.143351, 1.0 }, { 0.977995, 0.861432, 0.142808, 1.0 },
			{ 0.979644, 0.854866, 0.142453, 1.0 }, { 0.98119, 0.848329, 0.142279, 1.0 },
			{ 0.982653, 0.841812, 0.142303, 1.0 }, { 0.984031, 0.835315, 0.142528, 1.0 },
			{ 0.985314, 0.828846, 0.142945, 1.0 }, { 0.986509, 0.822401, 0.143557, 1.0 },
			{ 0.987621, 0.815978, 0.144363, 1.0 }, { 0.988648, 0.809579, 0.145357, 1.0 },
			{ 0.989587, 0.803205, 0.146529, 1.0 }, { 0.990439, 0.796859, 0.14787, 1.0 },
			{ 0.991209, 0.790537, 0.149377, 1.0 }, { 0.991897, 0.784239, 0.151042, 1.0 },
			{ 0.992505, 0.777967, 0.152855, 1.0 }, { 0.993033, 0.77172, 0.154808, 1.0 },
			{ 0.993482, 0.765499, 0.156891, 1.0 }, { 0.993851, 0.759304, 0.159092, 1.0 },
			{ 0.994141, 0.753137, 0.161404, 1.0 }, { 0.994355, 0.746995, 0.163821, 1.0 },
			{ 0.994495, 0.74088, 0.166335, 1.0 }, { 0.994561, 0.734791, 0.168938, 1.0 },
			{ 0.994553, 0.728728, 0.171622, 1.0 }, { 0.994474, 0.722691, 0.174381, 1.0 },
			{ 0.994324, 0.716681, 0.177208, 1.0 }, { 0.994103, 0.710698, 0.180097, 1.0 },
			{ 0.993814, 0.704741, 0.183043, 1.0 }, { 0.993456, 0.69881, 0.186041, 1.0 },
			{ 0.993032, 0.692907, 0.189084, 1.0 }, { 0.992541, 0.68703, 0.19217, 1.0 }, { 0.991985, 0.681179, 0.195295, 1.0 },
			{ 0.991365, 0.675355, 0.198453, 1.0 }, { 0.990681, 0.669558, 0.201642, 1.0 },
			{ 0.989935, 0.663787, 0.204859, 1.0 }, { 0.989128, 0.658043, 0.2081, 1.0 }, { 0.98826, 0.652325, 0.211364, 1.0 },
			{ 0.987332, 0.646633, 0.214648, 1.0 }, { 0.986345, 0.640969, 0.217948, 1.0 },
			{ 0.985301, 0.63533, 0.221265, 1.0 }, { 0.984199, 0.629718, 0.224595, 1.0 },
			{ 0.983041, 0.624131, 0.227937, 1.0 }, { 0.981826, 0.618572, 0.231287, 1.0 },
			{ 0.980556, 0.613039, 0.234646, 1.0 }, { 0.979233, 0.607532, 0.238013, 1.0 },
			{ 0.977856, 0.602051, 0.241387, 1.0 }, { 0.976428, 0.596595, 0.244767, 1.0 },
			{ 0.974947, 0.591165, 0.248151, 1.0 }, { 0.973416, 0.585761, 0.25154, 1.0 },
			{ 0.971835, 0.580382, 0.254931, 1.0 }, { 0.970205, 0.575028, 0.258325, 1.0 }, { 0.968526, 0.5697, 0.261721, 1.0 },
			{ 0.966798, 0.564396, 0.265118, 1.0 }, { 0.965024, 0.559118, 0.268513, 1.0 },
			{ 0.963203, 0.553865, 0.271909, 1.0 }, { 0.961336, 0.548636, 0.275305, 1.0 },
			{ 0.959424, 0.543431, 0.278701, 1.0 }, { 0.957469, 0.53825, 0.282096, 1.0 }, { 0.95547, 0.533093, 0.28549, 1.0 },
			{ 0.953428, 0.52796, 0.288883, 1.0 }, { 0.951344, 0.52285, 0.292275, 1.0 }, { 0.949217, 0.517763, 0.295662, 1.0 },
			{ 0.947051, 0.512699, 0.299049, 1.0 }, { 0.944844, 0.507658, 0.302433, 1.0 },
			{ 0.942598, 0.502639, 0.305816, 1.0 }, { 0.940313, 0.497642, 0.309197, 1.0 },
			{ 0.93799, 0.492667, 0.312575, 1.0 }, { 0.93563, 0.487712, 0.315952, 1.0 }, { 0.933232, 0.48278, 0.319325, 1.0 },
			{ 0.930798, 0.477867, 0.322697, 1.0 }, { 0.928329, 0.472975, 0.326067, 1.0 },
			{ 0.925825, 0.468103, 0.329435, 1.0 }, { 0.923287, 0.463251, 0.332801, 1.0 },
			{ 0.920714, 0.458417, 0.336166, 1.0 }, { 0.918109, 0.453603, 0.339529, 1.0 },
			{ 0.915471, 0.448807, 0.34289, 1.0 }, { 0.9128, 0.444029, 0.346251, 1.0 }, { 0.910098, 0.439268, 0.34961, 1.0 },
			{ 0.907365, 0.434524, 0.35297, 1.0 }, { 0.904601, 0.429797, 0.356329, 1.0 },
			{ 0.901807, 0.425087, 0.359688, 1.0 }, { 0.898984, 0.420392, 0.363047, 1.0 },
			{ 0.896131, 0.415712, 0.366407, 1.0 }, { 0.89325, 0.411048, 0.369768, 1.0 }, { 0.89034, 0.406398, 0.37313, 1.0 },
			{ 0.887402, 0.401762, 0.376494, 1.0 }, { 0.884436, 0.397139, 0.37986, 1.0 },
			{ 0.881443, 0.392529, 0.383229, 1.0 }, { 0.878423, 0.387932, 0.3866, 1.0 }, { 0.875376, 0.383347, 0.389976, 1.0 },
			{ 0.872303, 0.378774, 0.393355, 1.0 }, { 0.869203, 0.374212, 0.396738, 1.0 },
			{ 0.866078, 0.36966, 0.400126, 1.0 }, { 0.862927, 0.365119, 0.403519, 1.0 }, { 0.85975, 0.360588, 0.406917, 1.0 },
			{ 0.856547, 0.356066, 0.410322, 1.0 }, { 0.853319, 0.351553, 0.413734, 1.0 },
			{ 0.850066, 0.347048, 0.417153, 1.0 }, { 0.846788, 0.342551, 0.420579, 1.0 },
			{ 0.843484, 0.338062, 0.424013, 1.0 }, { 0.840155, 0.33358, 0.427455, 1.0 },
			{ 0.836801, 0.329105, 0.430905, 1.0 }, { 0.833422, 0.324635, 0.434366, 1.0 },
			{ 0.830018, 0.320172, 0.437836, 1.0 }, { 0.826588, 0.315714, 0.441316, 1.0 },
			{ 0.823132, 0.311261, 0.444806, 1.0 }, { 0.819651, 0.306812, 0.448306, 1.0 },
			{ 0.816144, 0.302368, 0.451816, 1.0 }, { 0.812612, 0.297928, 0.455338, 1.0 },
			{ 0.809052, 0.293491, 0.45887, 1.0 }, { 0.805467, 0.289057, 0.462415, 1.0 },
			{ 0.801855, 0.284626, 0.465971, 1.0 }, { 0.798216, 0.280197, 0.469538, 1.0 },
			{ 0.794549, 0.27577, 0.473117, 1.0 }, { 0.790855, 0.271345, 0.476706, 1.0 },
			{ 0.787133, 0.266922, 0.480307, 1.0 }, { 0.783383, 0.2625, 0.483918, 1.0 }, { 0.779604, 0.258078, 0.487539, 1.0 },
			{ 0.775796, 0.253658, 0.491171, 1.0 }, { 0.771958, 0.249237, 0.494813, 1.0 },
			{ 0.76809, 0.244817, 0.498465, 1.0 }, { 0.764193, 0.240396, 0.502126, 1.0 },
			{ 0.760264, 0.235976, 0.505794, 1.0 }, { 0.756304, 0.231555, 0.509468, 1.0 },
			{ 0.752312, 0.227133, 0.513149, 1.0 }, { 0.748289, 0.222711, 0.516834, 1.0 },
			{ 0.744232, 0.218288, 0.520524, 1.0 }, { 0.740143, 0.213864, 0.524216, 1.0 },
			{ 0.736019, 0.209439, 0.527908, 1.0 }, { 0.731862, 0.205013, 0.531601, 1.0 },
			{ 0.72767, 0.200586, 0.535293, 1.0 }, { 0.723444, 0.196158, 0.538981, 1.0 },
			{ 0.719181, 0.191729, 0.542663, 1.0 }, { 0.714883, 0.187299, 0.546338, 1.0 },
			{ 0.710549, 0.182868, 0.550004, 1.0 }, { 0.706178, 0.178437, 0.553657, 1.0 },
			{ 0.701769, 0.174005, 0.557296, 1.0 }, { 0.697324, 0.169573, 0.560919, 1.0 },
			{ 0.69284, 0.165141, 0.564522, 1.0 }, { 0.688318, 0.160709, 0.568103, 1.0 }, { 0.683758, 0.156278, 0.57166, 1.0 },
			{ 0.67916, 0.151848, 0.575189, 1.0 }, { 0.674522, 0.147419, 0.578688, 1.0 },
			{ 0.669845, 0.142992, 0.582154, 1.0 }, { 0.665129, 0.138566, 0.585582, 1.0 },
			{ 0.660374, 0.134144, 0.588971, 1.0 }, { 0.65558, 0.129725, 0.592317, 1.0 },
			{ 0.650746, 0.125309, 0.595617, 1.0 }, { 0.645872, 0.120898, 0.598867, 1.0 },
			{ 0.640959, 0.116492, 0.602065, 1.0 }, { 0.636008, 0.112092, 0.605205, 1.0 },
			{ 0.631017, 0.107699, 0.608287, 1.0 }, { 0.625987, 0.103312, 0.611305, 1.0 },
			{ 0.620919, 0.098934, 0.614257, 1.0 }, { 0.615812, 0.094564, 0.61714, 1.0 },
			{ 0.610667, 0.090204, 0.619951, 1.0 }, { 0.605485, 0.085854, 0.622686, 1.0 },
			{ 0.600266, 0.081516, 0.625342, 1.0 }, { 0.595011, 0.07719, 0.627917, 1.0 },
			{ 0.589719, 0.072878, 0.630408, 1.0 }, { 0.584391, 0.068579, 0.632812, 1.0 },
			{ 0.579029, 0.064296, 0.635126, 1.0 }, { 0.573632, 0.060028, 0.637349, 1.0 },
			{ 0.568201, 0.055778, 0.639477, 1.0 }, { 0.562738, 0.051545, 0.641509, 1.0 },
			{ 0.557243, 0.047331, 0.643443, 1.0 }, { 0.551715, 0.043136, 0.645277, 1.0 },
			{ 0.546157, 0.038954, 0.64701, 1.0 }, { 0.54057, 0.03495, 0.64864, 1.0 }, { 0.534952, 0.031217, 0.650165, 1.0 },
			{ 0.529306, 0.027747, 0.651586, 1.0 }, { 0.523633, 0.024532, 0.652901, 1.0 },
			{ 0.517933, 0.021563, 0.654109, 1.0 }, { 0.512206, 0.018833, 0.655209, 1.0 },
			{ 0.506454, 0.016333, 0.656202, 1.0 }, { 0.500678, 0.014055, 0.657088, 1.0 },
			{ 0.494877, 0.01199, 0.657865, 1.0 }, { 0.489055, 0.010127, 0.658534, 1.0 }, { 0.48321, 0.00846, 0.659095, 1.0 },
			{ 0.477344, 0.00698, 0.659549, 1.0 }, { 0.471457, 0.005678, 0.659897, 1.0 }, { 0.46555, 0.004545, 0.660139, 1.0 },
			{ 0.459623, 0.003574, 0.660277, 1.0 }, { 0.453677, 0.002755, 0.66031, 1.0 }, { 0.447714, 0.00208, 0.66024, 1.0 },
			{ 0.441732, 0.00154, 0.660069, 1.0 }, { 0.435734, 0.001127, 0.659797, 1.0 },
			{ 0.429719, 0.000831, 0.659425, 1.0 }, { 0.423689, 0.000646, 0.658956, 1.0 },
			{ 0.417642, 0.000564, 0.65839, 1.0 }, { 0.41158, 0.000577, 0.65773, 1.0 }, { 0.405503, 0.000678, 0.656977, 1.0 },
			{ 0.399411, 0.000859, 0.656133, 1.0 }, { 0.393304, 0.001114, 0.655199, 1.0 },
			{ 0.387183, 0.001434, 0.654177, 1.0 }, { 0.381047, 0.001814, 0.653068, 1.0 },
			{ 0.374897, 0.002245, 0.651876, 1.0 }, { 0.368733, 0.002724, 0.650601, 1.0 },
			{ 0.362553, 0.003243, 0.649245, 1.0 }, { 0.356359, 0.003798, 0.64781, 1.0 }, { 0.35015, 0.004382, 0.646298, 1.0 },
			{ 0.343925, 0.004991, 0.64471, 1.0 }, { 0.337683, 0.005618, 0.643049, 1.0 },
			{ 0.331426, 0.006261, 0.641316, 1.0 }, { 0.32515, 0.006915, 0.639512, 1.0 }, { 0.318856, 0.007576, 0.63764, 1.0 },
			{ 0.312543, 0.008239, 0.6357, 1.0 }, { 0.30621, 0.008902, 0.633694, 1.0 }, { 0.299855, 0.009561, 0.631624, 1.0 },
			{ 0.293478, 0.010213, 0.62949, 1.0 }, { 0.287076, 0.010855, 0.627295, 1.0 },
			{ 0.280648, 0.011488, 0.625038, 1.0 }, { 0.274191, 0.012109, 0.622722, 1.0 },
			{ 0.267703, 0.012716, 0.620346, 1.0 }, { 0.261183, 0.013308, 0.617911, 1.0 },
			{ 0.254627, 0.013882, 0.615419, 1.0 }, { 0.248032, 0.014439, 0.612868, 1.0 },
			{ 0.241396, 0.014979, 0.610259, 1.0 }, { 0.234715, 0.015502, 0.607592, 1.0 },
			{ 0.227983, 0.016007, 0.604867, 1.0 }, { 0.221197, 0.016497, 0.602083, 1.0 },
			{ 0.21435, 0.016973, 0.599239, 1.0 }, { 0.207435, 0.017442, 0.596333, 1.0 },
			{ 0.200445, 0.017902, 0.593364, 1.0 }, { 0.193374, 0.018354, 0.59033, 1.0 },
			{ 0.186213, 0.018803, 0.587228, 1.0 }, { 0.17895, 0.019252, 0.584054, 1.0 },
			{ 0.171574, 0.019706, 0.580806, 1.0 }, { 0.16407, 0.020171, 0.577478, 1.0 },
			{ 0.156421, 0.020651, 0.574065, 1.0 }, { 0.148607, 0.021154, 0.570562, 1.0 },
			{ 0.140603, 0.021687, 0.566959, 1.0 }, { 0.132381, 0.022258, 0.56325, 1.0 },
			{ 0.123903, 0.022878, 0.559423, 1.0 }, { 0.115124, 0.023556, 0.555468, 1.0 },
			{ 0.10598, 0.024309, 0.551368, 1.0 }, { 0.096379, 0.025165, 0.547103, 1.0 },
			{ 0.086222, 0.026125, 0.542658, 1.0 }, { 0.075353, 0.027206, 0.538007, 1.0 },
			{ 0.063536, 0.028426, 0.533124, 1.0 }, { 0.050383, 0.029803, 0.527975, 1.0 },
			{ 0.940015, 0.975158, 0.131326, 1.0 }, { 0.050383, 0.029803, 0.527975, 1.0 }, { 0.0, 0.0, 0.0, 0.0 } };

	/**
	 * Diameter of the circles of an error calculated into time.
	 */
	private static final int CIRCLE_DIAMETER = 15;

	/**
	 * Diameter of the circle giving a possible error into time.
	 */
	private static final int ERROR_DIAMETER = 30;

	/**
	 * Diameter of the circles into the graph caption.
	 */
	private static final int CIRCLE_LEGEND_DIAMETER = 15;

	/**
	 * X coordinate of the center of the graph.
	 */
	private double fCenterX;

	/**
	 * Y coordinate of the center of the graph.
	 */
	private double fCenterY;

	/**
	 * Value of 1 into pixel (delta[i])
	 */
	private double fDr;

	/**
	 * Diagnotic efficiency to print.
	 */
	private final Map<PeriodType, DiagnosticEfficiency> fDiagEffs;

	/**
	 * Maximum diagnotic efficiency from the calibration and validation periods.
	 */
	private final double fMaxEff;

	/**
	 * A reference to the main drawing canvas.
	 */
	private JDessinGraphique fDessin;

	/**
	 * Drawn positions of each period, used to find the period under the mouse.
	 */
	private final Map<PeriodType, Point[]> fTooltipPoints;

	/**
	 * Create a DECanvas.
	 * 
	 * @param pDiagEffs
	 *            Diagnostic efficiency per period to render.
	 */
	public DECanvas(Map<PeriodType, DiagnosticEfficiency> pDiagEffs) {
		super("");

		// Only the reference is kept, so dessine reads the map's current content on each repaint.
		fDiagEffs = pDiagEffs;
		setVisibleInMenu(false);

		// The map must hold at least one entry, because get() on the empty Optional returned by
		// max throws NoSuchElementException. fMaxEff then both gates drawing and picks the ring
		// scale.
		fMaxEff = pDiagEffs.values().stream().max(Comparator.comparingDouble(DiagnosticEfficiency::getEff)).get()
				.getEff();
		// Filled only by dessine. Before the first paint it stays empty, so periodAt returns null.
		fTooltipPoints = new HashMap<>();
	}

	@Override
	public void dessine(Graphics pGraphics, Repere pRepere) {
		// Nothing is drawn when the largest efficiency exceeds 3.0, because the scale chosen
		// further down has steps only up to 3.2.
		if (fMaxEff > 3.0) {
			return;
		}
		final Graphics2D g = (Graphics2D) pGraphics;

		// The font changes below are undone in the finally block, including on the early return
		// inside the try, so other drawing that shares this Graphics keeps its font.
		Font oldFont = pGraphics.getFont();
		try {
			// Starts from the horizontal axis graduation font and enlarges it by 2 points for the
			// diagram text.
			Font font = pRepere.getAxeH().getGraduation().getPolice();
			font = new Font(font.getFontName(), font.getStyle(), font.getSize() + 2);
			g.setFont(font);

			fDessin = pRepere.getDessin();
			final Dimension prefSize = new Dimension(400, 375);
			final Dimension size = fDessin.getParent().getSize();
			// coef is the parent's size relative to a preferred 400x375 box, capped at 1, so text
			// and caption circles only ever shrink. Example: a parent of 300x375 gives min(0.75,
			// 1.0) = 0.75, so a 12-point font becomes 9 points and the caption circle becomes 11
			// px.
			final double coef = Math.min(1.0,
					Math.min(size.getWidth() / prefSize.getWidth(), size.getHeight() / prefSize.getHeight()));
			if (coef < 1.0) {
				// pGraphics and g are the same object, so the reduced font applies to all later
				// text drawn through g.
				pGraphics.setFont(new Font(font.getFontName(), font.getStyle(), (int) (font.getSize() * coef)));
			}

			final HorizontalColorBar horizontaleColorBar = new HorizontalColorBar(fDessin,
					"<html><center>Timing error</center></html>");
			final VerticalColorBar verticalColorBar = new VerticalColorBar(fDessin,
					"<html><center>Timing error</center></html>");

			final DELabel hfo = new DELabel(
					"<html><center>High flow oversestimation&nbsp;-<br/>Low flow underestimation<br/>"
							+ "<i>B<sub>slope</sub></i> &lt; 0</center></html>",
					-1);
			final DELabel lfo = new DELabel(
					"<html><center><i>B<sub>slope</sub></i> &gt; 0<br/>Low flow oversestimation<br/>"
							+ "High flow underestimation&nbsp;-</center></html>",
					-1);
			final DELabel cpo = new DELabel(
					"<html><center>Constant positive offset<br/><i>B<sub>rel</sub></i> &gt; 0</center></html>", 0);
			final DELabel cno = new DELabel(
					"<html><center><i>B<sub>rel</sub></i> &lt; 0<br/>Constant negative offset</center></html>", 0);
			// Labels are measured only after the font has been set, so the layout below matches
			// the size of the text that is actually drawn.
			final Dimension hfoBounds = hfo.getBounds(g);
			final Dimension lfoBounds = lfo.getBounds(g);
			final Dimension cpoBounds = cpo.getBounds(g);
			final Dimension cnoBounds = cno.getBounds(g);
			final double colorBarWidth = verticalColorBar.computeWidth(g);
			final double colorBarHeight = horizontaleColorBar.computeHeight(g);
			final double spacing = 7.0;

			// Two layouts are compared. The vertical one puts the color bar on the right and takes
			// its width from the horizontal space. The horizontal one puts the bar under the
			// circle and takes its height from the vertical space. In both, the side labels hfo
			// and lfo reserve their heights horizontally, and each candidate diameter is the
			// smaller of the room left in width and in height.
			final double verticalCenterWidth = fDessin.getWidth() - fDessin.getMarges().getGauche()
					- fDessin.getMarges().getDroite() - hfoBounds.getHeight() - lfoBounds.getHeight() - colorBarWidth
					- 3.0 * 2.0 * spacing;
			final double verticalCenterHeight = fDessin.getHeight() - fDessin.getMarges().getHaut()
					- fDessin.getMarges().getBas() - cpoBounds.getHeight() - cnoBounds.getHeight() - 2.0 * 2.0 * spacing;
			final double verticalDiameter = Math.min(verticalCenterHeight, verticalCenterWidth);

			final double horizontalCenterWidth = fDessin.getWidth() - fDessin.getMarges().getGauche()
					- fDessin.getMarges().getDroite() - hfoBounds.getHeight() - lfoBounds.getHeight()
					- 2.0 * 2.0 * spacing;
			final double horizontalCenterHeight = fDessin.getHeight() - fDessin.getMarges().getHaut()
					- fDessin.getMarges().getBas() - cpoBounds.getHeight() - cnoBounds.getHeight() - colorBarHeight
					- 7.0 * spacing;
			final double horizontaleDiameter = Math.min(horizontalCenterHeight, horizontalCenterWidth);

			final double margeH, margeV;
			final double diameter;
			// The layout that allows the larger circle wins, and a tie goes to the horizontal one.
			// margeH and margeV are half of the space left over in that layout, which centers the
			// whole block. Example: a vertical diameter of 320 against a horizontal one of 300
			// selects the vertical layout and a 320 px circle.
			if (verticalDiameter > horizontaleDiameter) {
				diameter = verticalDiameter;
				margeH = (fDessin.getWidth() - fDessin.getMarges().getGauche() - fDessin.getMarges().getDroite()
						- diameter - hfoBounds.getHeight() - lfoBounds.getHeight() - colorBarWidth - 3.0 * 2.0 * spacing)
						/ 2.0;
				margeV = (fDessin.getHeight() - fDessin.getMarges().getHaut() - fDessin.getMarges().getBas() - diameter
						- cpoBounds.getHeight() - cnoBounds.getHeight() - 2.0 * 2.0 * spacing) / 2.0;
			} else {
				diameter = horizontaleDiameter;
				margeH = (fDessin.getWidth() - fDessin.getMarges().getGauche() - fDessin.getMarges().getDroite()
						- diameter - hfoBounds.getHeight() - lfoBounds.getHeight() - 2.0 * 2.0 * spacing) / 2.0;
				margeV = (fDessin.getHeight() - fDessin.getMarges().getHaut() - fDessin.getMarges().getBas() - diameter
						- cpoBounds.getHeight() - cnoBounds.getHeight() - colorBarHeight - 3.0 * 2.0 * spacing) / 2.0;
			}
			// The center sits past the left margin, the centering gap, the left label with spacing
			// on both sides, and one radius. The same holds vertically, with the top label cpo.
			fCenterX = fDessin.getMarges().getGauche() + margeH + spacing + hfoBounds.getHeight() + spacing
					+ diameter / 2.0;
			fCenterY = margeV + fDessin.getMarges().getHaut() + spacing + cpoBounds.getHeight() + spacing
					+ diameter / 2.0;

			// The outline uses whatever color the Graphics already holds. Black is set only
			// afterwards, for the labels.
			g.drawOval((int) (fCenterX - diameter / 2.0), (int) (fCenterY - diameter / 2.0), (int) diameter,
					(int) diameter);
			g.setColor(Color.BLACK);

			// cpo is centered above the circle and cno below it.
			cpo.draw(g, (int) (fCenterX - cpoBounds.getWidth() / 2.0),
					(int) (fCenterY - diameter / 2.0 - spacing - cpoBounds.getHeight()));

			// b and rel are measured only to size the short stroke drawn next to each Brel text.
			final DELabel b = new DELabel("B", 0);
			final DELabel rel = new DELabel("rel", 0);

			// brel0's size sets where those strokes start horizontally and how high the upper one
			// sits.
			final DELabel brel0 = new DELabel("Brel > 0 ", 0);
			final Dimension brel0Bounds = brel0.getBounds(g);
			final double xBrel = fCenterX - brel0Bounds.getWidth() / 2.0 + 5.0;
			int yBrel = (int) (fCenterY - diameter / 2.0 - spacing - brel0Bounds.getHeight() - 2.0);
			// With fonts under 9 points the stroke moves down one pixel.
			if (g.getFont().getSize() < 9) {
				yBrel++;
			}
			g.setStroke(new BasicStroke(0.5f));
			g.drawLine((int) xBrel, yBrel, (int) (xBrel + b.getBounds(g).getWidth() + rel.getBounds(g).getWidth() * .5),
					yBrel);

			cno.draw(g, (int) (fCenterX - cnoBounds.getWidth() / 2.0), (int) (fCenterY + diameter / 2.0 + spacing));
			yBrel = (int) (fCenterY + diameter / 2.0 + spacing - 3.0);
			if (g.getFont().getSize() < 9) {
				yBrel++;
			}
			g.drawLine((int) xBrel, yBrel, (int) (xBrel + b.getBounds(g).getWidth() + rel.getBounds(g).getWidth() * .5),
					yBrel);

			if (horizontaleDiameter > verticalDiameter) {
				horizontaleColorBar.draw(g, fCenterY + diameter / 2.0 + spacing + cnoBounds.getHeight() + 3.0 * spacing);
			}

			// hfo sits left of the circle and lfo right of it, both centered vertically on the
			// circle's center.
			hfo.draw(g, (int) (fCenterX - diameter / 2.0 - hfoBounds.getHeight() - spacing),
					(int) (fCenterY - hfoBounds.getHeight() / 2.0));
			lfo.draw(g, (int) (fCenterX + diameter / 2.0 + spacing), (int) (fCenterY - lfoBounds.getHeight() / 2.0));

			DELabel eco = new DELabel("Error contribution of", 0);
			DELabel hf = new DELabel("<html>high flows (<i>ε<sub>hf</sub></i> = 1)</html>", 0);
			DELabel lf = new DELabel("<html>low flows (<i>ε<sub>lf</sub></i> = 1)</html>", 0);
			eco.setHorizontalAlignment(SwingConstants.LEFT);
			hf.setHorizontalAlignment(SwingConstants.LEFT);
			lf.setHorizontalAlignment(SwingConstants.LEFT);

			// The caption sits in the top-right corner. It is wide enough for the heading or for a
			// legend circle, a 2 px gap and the hf text, whichever is wider.
			final int circleLegendDiameter = (int) (CIRCLE_LEGEND_DIAMETER * coef);
			final int captionWidth = (int) Math.max(eco.getBounds(g).getWidth(),
					circleLegendDiameter + 2 + hf.getBounds(g).getWidth());
			final int xCaption = (int) (fDessin.getWidth() - fDessin.getMarges().getDroite()
					- fDessin.getMarges().getGauche() - captionWidth);
			int yCaption = (int) (fDessin.getMarges().getHaut()) + 1;
			eco.draw(g, xCaption, yCaption);

			if (verticalDiameter > horizontaleDiameter) {
				// The vertical bar starts below the caption block or at the circle's top,
				// whichever is lower, and ends at the circle's bottom, so it does not overlap the
				// caption.
				verticalColorBar.draw(g,
						(int) (fCenterX + diameter / 2.0 + spacing + lfoBounds.getHeight() + 3.0 * spacing),
						(int) Math.max(yCaption + eco.getBounds(g).getHeight() + lf.getBounds(g).getHeight()
								+ hf.getBounds(g).getHeight() + 3.0 * spacing, fCenterY - diameter / 2.0),
						(int) (fCenterY + diameter / 2.0));
			}

			yCaption += eco.getHeight() + 5;
			// The upper half-disc (0 to 180 degrees) stands for high flows. The lower one (0 to
			// -180 degrees) stands for low flows, which matches the half-arcs drawn around each
			// period point below.
			g.fillArc(xCaption, yCaption - g.getFont().getSize() / 2, circleLegendDiameter, circleLegendDiameter, 0,
					180);
			hf.draw(g, xCaption + circleLegendDiameter + 2, yCaption);
			yCaption += hf.getHeight() + 5;
			g.fillArc(xCaption, yCaption - circleLegendDiameter / 2 + g.getFont().getSize() / 2, circleLegendDiameter,
					circleLegendDiameter, 0, -180);
			lf.draw(g, xCaption + circleLegendDiameter + 2, yCaption);

			g.setColor(Color.LIGHT_GRAY);
			g.setStroke(
					new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f, new float[] { 8, 4 }, 0.0f));
			// Draws the two dashed diagonals (8 px on, 4 px off) by rotating 45 degrees and then
			// 90 more around the center. The final -135 degrees brings the net rotation back to
			// zero, which the later drawing in screen coordinates relies on.
			g.rotate(Math.PI / 4.0, fCenterX, fCenterY);
			g.drawLine((int) (fCenterX - diameter / 2.0), (int) fCenterY, (int) (fCenterX + diameter / 2.0),
					(int) fCenterY);
			g.rotate(Math.PI / 2.0, fCenterX, fCenterY);
			g.drawLine((int) (fCenterX - diameter / 2.0), (int) fCenterY, (int) (fCenterX + diameter / 2.0),
					(int) fCenterY);
			g.rotate(-3.0 * Math.PI / 4.0, fCenterX, fCenterY);
			g.setStroke(new BasicStroke(1));

			final double max;
			// The outer edge of the scale is 0.2 above the next whole efficiency: 1.2, 2.2 or 3.2.
			if (fMaxEff <= 1.0) {
				max = 1.2;
			} else if (fMaxEff <= 2.0) {
				max = 2.2;
			} else {
				max = 3.2;
			}

			// fDr is pixels per efficiency unit. For example, a 300 px diameter with max 1.2 gives
			// 125 px per unit.
			fDr = diameter / 2.0 / max;

			DELabel label = new DELabel("0.0", 0);
			final double hLabel = label.getBounds(g).getHeight();

			// Rings are at most one per 0.2, excluding the outer edge. A max of 1.2 allows 5, 2.2
			// allows 10, and 3.2 allows 15.
			int maxNbLabels = (int) Math.round(max / 0.2) - 1;

			// The ring count is also limited by how many label heights fit along the radius.
			// Example: diameter 300, max 1.2 (so fDr = 125) and hLabel 15 give 2 + (150 - 2 * (25
			// + 7.5)) / 15 ≈ 7.67, which is capped to 5.
			int nbLabels = (int) Math.min(maxNbLabels,
					2.0 + (diameter / 2.0 - 2.0 * (fDr * 0.2 + 0.5 * hLabel)) / hLabel);
			double step;
			if (nbLabels == 0) {
				step = 0.0;
			} else {
				// The step is rounded up to a multiple of 0.2, and the count is recomputed from
				// it, which can reduce the count. Example: with max 1.2 and nbLabels 2, the step
				// is 0.5, which rounds up to 0.6, leaving 1 ring at 0.6.
				step = (max - 0.2) / nbLabels;
				step = (int) Math.ceil(step / 0.2) * (0.2);
				if (step == 0.0) {
					return;
				}
				nbLabels = (int) ((max - 0.2) / step);
			}
			int d, x, y;
			Dimension bounds;
			for (int i = 1; i <= nbLabels; i++) {
				// Ring radius in pixels. Each value label is centered on the top of its ring with
				// an opaque white background, so it masks the ring line under the text.
				d = (int) (step * i * fDr);
				g.drawOval((int) (fCenterX - d), (int) (fCenterY - d), 2 * d, 2 * d);
				label = new DELabel(String.format("%.1f", step * i), 0);
				label.setOpaque(true);
				label.setBackground(Color.WHITE);
				bounds = label.getBounds(g);
				label.draw(g, (int) (fCenterX - bounds.getWidth() / 2.0),
						(int) (fCenterY - d - bounds.getHeight() / 2.0));
			}

			// Emptied before the periods are redrawn, so only the periods placed in this paint can
			// be hit by periodAt.
			fTooltipPoints.clear();

			int r;
			double[] colorTab;
			Color rgbaColor;
			DiagnosticEfficiency diagEff;
			Polygon p;
			int arrowHeight, arrowWidth, lineHeight;
			double l, eff_l, expErr;
			for (Map.Entry<PeriodType, DiagnosticEfficiency> entry : fDiagEffs.entrySet()) {
				diagEff = entry.getValue();

				// The row index is 256 times the temporal correlation, truncated, and negative
				// correlations are clamped to row 0. Example: 0.5 selects row 128. The row's four
				// components, in 0 to 1, are scaled by 255 into red, green, blue and alpha.
				colorTab = LUT[(int) (256 * Math.max(0.0, diagEff.getTempCor()))];
				rgbaColor = new Color((int) (colorTab[0] * 255.0), (int) (colorTab[1] * 255.0),
						(int) (colorTab[2] * 255.0), (int) (colorTab[3] * 255.0));

				// expErr is the share of |bHf| + |bLf| in bTot. It stays 0 when bTot is not
				// positive, which also avoids dividing by zero.
				expErr = 0.0;
				if (diagEff.getbTot() > 0.0) {
					expErr = (Math.abs(diagEff.getbHf()) + Math.abs(diagEff.getbLf())) / diagEff.getbTot();
				}

				l = 0.05;
				// eff_l = sqrt(3 * 0.05²) = sqrt(0.0075) ≈ 0.0866.
				eff_l = Math.sqrt(3.0 * l * l);

				// The three alternatives together mean that the efficiency exceeds eff_l and at
				// least one of |BrelMean| and expErr exceeds l. The third alternative uses
				// non-short-circuit &, which gives the same boolean result.
				if ((Math.abs(diagEff.getBrelMean()) <= l && expErr > l && diagEff.getEff() > eff_l)
						|| Math.abs(diagEff.getBrelMean()) > l && expErr <= l && diagEff.getEff() > eff_l
						|| (Math.abs(diagEff.getBrelMean()) > l) & (expErr > l) & (diagEff.getEff() > eff_l)) {
					r = (int) (fDr * diagEff.getEff());
					// The angle is negated because screen y grows downward, so a positive phi
					// turns counterclockwise on screen. Example: phi = π/2 gives cos 0 = 0 and
					// sin(-π/2) = -1, a point straight above the center at distance r.
					x = (int) (fCenterX + r * Math.cos(-diagEff.getPhi()));
					y = (int) (fCenterY + r * Math.sin(-diagEff.getPhi()));

					g.setColor(rgbaColor);
					// The upper arc starts at (1 - errHf) * 90 degrees and spans 180 - 2 * start,
					// so it is symmetric about the vertical. Example: errHf 1 fills the whole
					// upper half, 0.5 gives start 45 and span 90, and 0 draws nothing. The
					// low-flow arc mirrors this below with negated angles.
					int start = (int) ((1.0 - diagEff.getErrHf()) * 90.0);
					int angle = 180 - 2 * start;
					g.fillArc(x - ERROR_DIAMETER / 2, y - ERROR_DIAMETER / 2, ERROR_DIAMETER, ERROR_DIAMETER, start,
							angle);
					start = (int) ((1.0 - diagEff.getErrLf()) * 90.0);
					angle = 180 - 2 * start;
					g.fillArc(x - ERROR_DIAMETER / 2, y - ERROR_DIAMETER / 2, ERROR_DIAMETER, ERROR_DIAMETER, -start,
							-angle);

					// Calibration gets a black center disc and validation a red one. Any other
					// period keeps its LUT color for the disc.
					switch (entry.getKey()) {
						case CALIBRATION:
							g.setColor(Color.BLACK);
							break;
						case VALIDATION:
							g.setColor(Color.RED);
							break;
						default:
							break;
					}
					g.fillOval(x - CIRCLE_DIAMETER / 2, y - CIRCLE_DIAMETER / 2, CIRCLE_DIAMETER, CIRCLE_DIAMETER);

					// One hit point per period. It replaces any earlier entry for the same key.
					fTooltipPoints.put(entry.getKey(), new Point[] { new Point(x, y) });
				} else if (Math.abs(diagEff.getBrelMean()) <= l && expErr <= l && diagEff.getEff() > eff_l) {
					arrowHeight = 7;
					arrowWidth = 15;
					lineHeight = 3;
					p = new Polygon();
					p.addPoint((int) (fCenterX - fDr * diagEff.getEff()), (int) fCenterY);
					p.addPoint((int) (fCenterX - fDr * diagEff.getEff() + arrowWidth), (int) fCenterY - arrowHeight);
					p.addPoint((int) (fCenterX - fDr * diagEff.getEff() + arrowWidth), (int) fCenterY - lineHeight);
					p.addPoint((int) (fCenterX + fDr * diagEff.getEff() - arrowWidth), (int) fCenterY - lineHeight);
					p.addPoint((int) (fCenterX + fDr * diagEff.getEff() - arrowWidth), (int) fCenterY - arrowHeight);
					p.addPoint((int) (fCenterX + fDr * diagEff.getEff()), (int) fCenterY);
					p.addPoint((int) (fCenterX + fDr * diagEff.getEff() - arrowWidth), (int) fCenterY + arrowHeight);
					p.addPoint((int) (fCenterX + fDr * diagEff.getEff() - arrowWidth), (int) fCenterY + lineHeight);
					p.addPoint((int) (fCenterX - fDr * diagEff.getEff() + arrowWidth), (int) fCenterY + lineHeight);
					p.addPoint((int) (fCenterX - fDr * diagEff.getEff() + arrowWidth), (int) fCenterY + arrowHeight);
					p.addPoint((int) (fCenterX - fDr * diagEff.getEff()), (int) fCenterY);
					g.setColor(rgbaColor);
					g.fillPolygon(p);
					g.drawPolygon(p);

					// Both arrow tips are registered, so hovering near either end finds this
					// period.
					fTooltipPoints.put(entry.getKey(), new Point[] {
							new Point((int) (fCenterX - fDr * diagEff.getEff()), (int) fCenterY),
							new Point((int) (fCenterX + fDr * diagEff.getEff()), (int) fCenterY) });
				} else if (Math.abs(diagEff.getBrelMean()) <= l && expErr <= l && diagEff.getEff() <= eff_l) {
					r = (int) (fDr * diagEff.getEff());
					x = (int) (fCenterX + r * Math.cos(-diagEff.getPhi()));
					y = (int) (fCenterY + r * Math.sin(-diagEff.getPhi()));

					g.setColor(rgbaColor);
					g.fillOval(x - CIRCLE_DIAMETER / 2, y - CIRCLE_DIAMETER / 2, CIRCLE_DIAMETER, CIRCLE_DIAMETER);
					g.setColor(Color.GRAY);
					g.fillOval(x - CIRCLE_DIAMETER / 4, y - CIRCLE_DIAMETER / 4, CIRCLE_DIAMETER / 2,
							CIRCLE_DIAMETER / 2);

					fTooltipPoints.put(entry.getKey(), new Point[] { new Point(x, y) });
				}
			}
		} finally {
			pGraphics.setFont(oldFont);
		}
	}

	/**
	 * No separate legend is drawn; the caption is painted inside dessine.
	 */
	@Override
	public void dessineLegende(Graphics2D pGraphics2d, int pWidth, int pHeight) {

	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void setVisible(boolean pSelected) {

	}

	@Override
	public double getYMin() {
		return 0.0;
	}

	@Override
	public double getYMax() {
		return fMaxEff;
	}

	/**
	 * Return the X coordinate of the center.
	 * 
	 * @return the X coordinate of the center.
	 */
	public double getCenterX() {
		return fCenterX;
	}

	/**
	 * Return the Y coordinate of the center.
	 * 
	 * @return the Y coordinate of the center.
	 */
	public double getCenterY() {
		return fCenterY;
	}

	/**
	 * Return the period type associated with a point around the coords give by
	 * the mouse.
	 * 
	 * @param pPoint
	 *            The point where the mouse pointer to get the type of the
	 *            matching period.
	 * @return The period type associated with a point around the coords given
	 *         by the mouse or null.
	 */
	public PeriodType periodAt(Point pPoint) {
		// Only points within 7 px of the mouse count. d shrinks to each match's distance, so the
		// nearest point wins. Example: points at 5 px and 3 px return the period of the 3 px one.
		// Because the test is <=, on equal distances the entry met later wins, and HashMap
		// iteration order decides which that is.
		double d = 7.0D;
		PeriodType type = null;
		if (fTooltipPoints != null) {
			double dist;
			for (Map.Entry<PeriodType, Point[]> entry : fTooltipPoints.entrySet()) {
				for (Point p : entry.getValue()) {
					if ((dist = p.distance(pPoint)) <= d) {
						d = dist;
						type = entry.getKey();
					}
				}
			}
		}
		return type;
	}
}
