/*
 * Draws a polar diagram of two KGE results, calibration and validation, as a Fond layer painted
 * into a Repere. The constructor stores both KGE objects and keeps their smallest eff as the lower
 * bound of the scale. On each paint, dessine picks the layout orientation that gives the larger
 * circle and draws the rings, labels and colour bar. It then places each period as an arrow turned
 * by phi, whose length grows as eff falls. The drawn marker positions go into fTooltipPoints,
 * which periodAt reads, so periodAt finds nothing before the first paint.
 */
package fr.quanonor.karstmod.ihm.graphs.de;

import fr.dbe.graphique.Fond;
import fr.dbe.graphique.JDessinGraphique;
import fr.dbe.graphique.Repere;
import fr.quanonor.karstmod.compute.PeriodType;
import fr.quanonor.karstmod.modele.obj.KGE;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.util.HashMap;
import java.util.Map;

/*Diagramme KGE des periodes de calibration et de validation.*/
public class KGECanvas extends Fond
{
	// Table de couleurs {r,g,b,a}, indexee par le coefficient de correlation r.
    public static final double[][] LUT =
	{	{0.940015,0.975158,0.131326,1.0},{0.941896,0.968590,0.140956,1.0},{0.944152,0.961916,0.146861,1.0},{0.946602,0.955190,0.150328,1.0},{0.949151,0.948435,0.152178,1.0},{0.951726,0.941671,0.152925,1.0},
		{0.954287,0.934908,0.152921,1.0},{0.956808,0.928152,0.152409,1.0},{0.959276,0.921407,0.151566,1.0},{0.961681,0.914672,0.150520,1.0},{0.964021,0.907950,0.149370,1.0},{0.966271,0.901249,0.148180,1.0},
		{0.968443,0.894564,0.147014,1.0},{0.970533,0.887896,0.145919,1.0},{0.972530,0.881250,0.144923,1.0},{0.974443,0.874622,0.144061,1.0},{0.976265,0.868016,0.143351,1.0},{0.977995,0.861432,0.142808,1.0},
		{0.979644,0.854866,0.142453,1.0},{0.981190,0.848329,0.142279,1.0},{0.982653,0.841812,0.142303,1.0},{0.984031,0.835315,0.142528,1.0},{0.985314,0.828846,0.142945,1.0},{0.986509,0.822401,0.143557,1.0},
		{0.987621,0.815978,0.144363,1.0},{0.988648,0.809579,0.145357,1.0},{0.989587,0.803205,0.146529,1.0},{0.990439,0.796859,0.147870,1.0},{0.991209,0.790537,0.149377,1.0},{0.991897,0.784239,0.151042,1.0},
		{0.992505,0.777967,0.152855,1.0},{0.993033,0.771720,0.154808,1.0},{0.993482,0.765499,0.156891,1.0},{0.993851,0.759304,0.159092,1.0},{0.994141,0.753137,0.161404,1.0},{0.994355,0.746995,0.163821,1.0},
		{0.994495,0.740880,0.166335,1.0},{0.994561,0.734791,0.168938,1.0},{0.994553,0.728728,0.171622,1.0},{0.994474,0.722691,0.174381,1.0},{0.994324,0.716681,0.177208,1.0},{0.994103,0.710698,0.180097,1.0},
		{0.993814,0.704741,0.183043,1.0},{0.993456,0.698810,0.186041,1.0},{0.993032,0.692907,0.189084,1.0},{0.992541,0.687030,0.192170,1.0},{0.991985,0.681179,0.195295,1.0},{0.991365,0.675355,0.198453,1.0},
		{0.990681,0.669558,0.201642,1.0},{0.989935,0.663787,0.204859,1.0},{0.989128,0.658043,0.208100,1.0},{0.988260,0.652325,0.211364,1.0},{0.987332,0.646633,0.214648,1.0},{0.986345,0.640969,0.217948,1.0},
		{0.985301,0.635330,0.221265,1.0},{0.984199,0.629718,0.224595,1.0},{0.983041,0.624131,0.227937,1.0},{0.981826,0.618572,0.231287,1.0},{0.980556,0.613039,0.234646,1.0},{0.979233,0.607532,0.238013,1.0},
		{0.977856,0.602051,0.241387,1.0},{0.976428,0.596595,0.244767,1.0},{0.974947,0.591165,0.248151,1.0},{0.973416,0.585761,0.251540,1.0},{0.971835,0.580382,0.254931,1.0},{0.970205,0.575028,0.258325,1.0},
		{0.968526,0.569700,0.261721,1.0},{0.966798,0.564396,0.265118,1.0},{0.965024,0.559118,0.268513,1.0},{0.963203,0.553865,0.271909,1.0},{0.961336,0.548636,0.275305,1.0},{0.959424,0.543431,0.278701,1.0},
		{0.957469,0.538250,0.282096,1.0},{0.955470,0.533093,0.285490,1.0},{0.953428,0.527960,0.288883,1.0},{0.951344,0.522850,0.292275,1.0},{0.949217,0.517763,0.295662,1.0},{0.947051,0.512699,0.299049,1.0},
		{0.944844,0.507658,0.302433,1.0},{0.942598,0.502639,0.305816,1.0},{0.940313,0.497642,0.309197,1.0},{0.937990,0.492667,0.312575,1.0},{0.935630,0.487712,0.315952,1.0},{0.933232,0.482780,0.319325,1.0},
		{0.930798,0.477867,0.322697,1.0},{0.928329,0.472975,0.326067,1.0},{0.925825,0.468103,0.329435,1.0},{0.923287,0.463251,0.332801,1.0},{0.920714,0.458417,0.336166,1.0},{0.918109,0.453603,0.339529,1.0},
		{0.915471,0.448807,0.342890,1.0},{0.912800,0.444029,0.346251,1.0},{0.910098,0.439268,0.349610,1.0},{0.907365,0.434524,0.352970,1.0},{0.904601,0.429797,0.356329,1.0},{0.901807,0.425087,0.359688,1.0},
		{0.898984,0.420392,0.363047,1.0},{0.896131,0.415712,0.366407,1.0},{0.893250,0.411048,0.369768,1.0},{0.890340,0.406398,0.373130,1.0},{0.887402,0.401762,0.376494,1.0},{0.884436,0.397139,0.379860,1.0},
		{0.881443,0.392529,0.383229,1.0},{0.878423,0.387932,0.386600,1.0},{0.875376,0.383347,0.389976,1.0},{0.872303,0.378774,0.393355,1.0},{0.869203,0.374212,0.396738,1.0},{0.866078,0.369660,0.400126,1.0},
		{0.862927,0.365119,0.403519,1.0},{0.859750,0.360588,0.406917,1.0},{0.856547,0.356066,0.410322,1.0},{0.853319,0.351553,0.413734,1.0},{0.850066,0.347048,0.417153,1.0},{0.846788,0.342551,0.420579,1.0},
		{0.843484,0.338062,0.424013,1.0},{0.840155,0.333580,0.427455,1.0},{0.836801,0.329105,0.430905,1.0},{0.833422,0.324635,0.434366,1.0},{0.830018,0.320172,0.437836,1.0},{0.826588,0.315714,0.441316,1.0},
		{0.823132,0.311261,0.444806,1.0},{0.819651,0.306812,0.448306,1.0},{0.816144,0.302368,0.451816,1.0},{0.812612,0.297928,0.455338,1.0},{0.809052,0.293491,0.458870,1.0},{0.805467,0.289057,0.462415,1.0},
		{0.801855,0.284626,0.465971,1.0},{0.798216,0.280197,0.469538,1.0},{0.794549,0.275770,0.473117,1.0},{0.790855,0.271345,0.476706,1.0},{0.787133,0.266922,0.480307,1.0},{0.783383,0.262500,0.483918,1.0},
		{0.779604,0.258078,0.487539,1.0},{0.775796,0.253658,0.491171,1.0},{0.771958,0.249237,0.494813,1.0},{0.768090,0.244817,0.498465,1.0},{0.764193,0.240396,0.502126,1.0},{0.760264,0.235976,0.505794,1.0},
		{0.756304,0.231555,0.509468,1.0},{0.752312,0.227133,0.513149,1.0},{0.748289,0.222711,0.516834,1.0},{0.744232,0.218288,0.520524,1.0},{0.740143,0.213864,0.524216,1.0},{0.736019,0.209439,0.527908,1.0},
		{0.731862,0.205013,0.531601,1.0},{0.727670,0.200586,0.535293,1.0},{0.723444,0.196158,0.538981,1.0},{0.719181,0.191729,0.542663,1.0},{0.714883,0.187299,0.546338,1.0},{0.710549,0.182868,0.550004,1.0},
		{0.706178,0.178437,0.553657,1.0},{0.701769,0.174005,0.557296,1.0},{0.697324,0.169573,0.560919,1.0},{0.692840,0.165141,0.564522,1.0},{0.688318,0.160709,0.568103,1.0},{0.683758,0.156278,0.571660,1.0},
		{0.679160,0.151848,0.575189,1.0},{0.674522,0.147419,0.578688,1.0},{0.669845,0.142992,0.582154,1.0},{0.665129,0.138566,0.585582,1.0},{0.660374,0.134144,0.588971,1.0},{0.655580,0.129725,0.592317,1.0},
		{0.650746,0.125309,0.595617,1.0},{0.645872,0.120898,0.598867,1.0},{0.640959,0.116492,0.602065,1.0},{0.636008,0.112092,0.605205,1.0},{0.631017,0.107699,0.608287,1.0},{0.625987,0.103312,0.611305,1.0},
		{0.620919,0.098934,0.614257,1.0},{0.615812,0.094564,0.617140,1.0},{0.610667,0.090204,0.619951,1.0},{0.605485,0.085854,0.622686,1.0},{0.600266,0.081516,0.625342,1.0},{0.595011,0.077190,0.627917,1.0},
		{0.589719,0.072878,0.630408,1.0},{0.584391,0.068579,0.632812,1.0},{0.579029,0.064296,0.635126,1.0},{0.573632,0.060028,0.637349,1.0},{0.568201,0.055778,0.639477,1.0},{0.562738,0.051545,0.641509,1.0},
		{0.557243,0.047331,0.643443,1.0},{0.551715,0.043136,0.645277,1.0},{0.546157,0.038954,0.647010,1.0},{0.540570,0.034950,0.648640,1.0},{0.534952,0.031217,0.650165,1.0},{0.529306,0.027747,0.651586,1.0},
		{0.523633,0.024532,0.652901,1.0},{0.517933,0.021563,0.654109,1.0},{0.512206,0.018833,0.655209,1.0},{0.506454,0.016333,0.656202,1.0},{0.500678,0.014055,0.657088,1.0},{0.494877,0.011990,0.657865,1.0},
		{0.489055,0.010127,0.658534,1.0},{0.483210,0.008460,0.659095,1.0},{0.477344,0.006980,0.659549,1.0},{0.471457,0.005678,0.659897,1.0},{0.465550,0.004545,0.660139,1.0},{0.459623,0.003574,0.660277,1.0},
		{0.453677,0.002755,0.660310,1.0},{0.447714,0.002080,0.660240,1.0},{0.441732,0.001540,0.660069,1.0},{0.435734,0.001127,0.659797,1.0},{0.429719,0.000831,0.659425,1.0},{0.423689,0.000646,0.658956,1.0},
		{0.417642,0.000564,0.658390,1.0},{0.411580,0.000577,0.657730,1.0},{0.405503,0.000678,0.656977,1.0},{0.399411,0.000859,0.656133,1.0},{0.393304,0.001114,0.655199,1.0},{0.387183,0.001434,0.654177,1.0},
		{0.381047,0.001814,0.653068,1.0},{0.374897,0.002245,0.651876,1.0},{0.368733,0.002724,0.650601,1.0},{0.362553,0.003243,0.649245,1.0},{0.356359,0.003798,0.647810,1.0},{0.350150,0.004382,0.646298,1.0},
		{0.343925,0.004991,0.644710,1.0},{0.337683,0.005618,0.643049,1.0},{0.331426,0.006261,0.641316,1.0},{0.325150,0.006915,0.639512,1.0},{0.318856,0.007576,0.637640,1.0},{0.312543,0.008239,0.635700,1.0},
		{0.306210,0.008902,0.633694,1.0},{0.299855,0.009561,0.631624,1.0},{0.293478,0.010213,0.629490,1.0},{0.287076,0.010855,0.627295,1.0},{0.280648,0.011488,0.625038,1.0},{0.274191,0.012109,0.622722,1.0},
		{0.267703,0.012716,0.620346,1.0},{0.261183,0.013308,0.617911,1.0},{0.254627,0.013882,0.615419,1.0},{0.248032,0.014439,0.612868,1.0},{0.241396,0.014979,0.610259,1.0},{0.234715,0.015502,0.607592,1.0},
		{0.227983,0.016007,0.604867,1.0},{0.221197,0.016497,0.602083,1.0},{0.214350,0.016973,0.599239,1.0},{0.207435,0.017442,0.596333,1.0},{0.200445,0.017902,0.593364,1.0},{0.193374,0.018354,0.590330,1.0},
		{0.186213,0.018803,0.587228,1.0},{0.178950,0.019252,0.584054,1.0},{0.171574,0.019706,0.580806,1.0},{0.164070,0.020171,0.577478,1.0},{0.156421,0.020651,0.574065,1.0},{0.148607,0.021154,0.570562,1.0},
		{0.140603,0.021687,0.566959,1.0},{0.132381,0.022258,0.563250,1.0},{0.123903,0.022878,0.559423,1.0},{0.115124,0.023556,0.555468,1.0},{0.105980,0.024309,0.551368,1.0},{0.096379,0.025165,0.547103,1.0},
		{0.086222,0.026125,0.542658,1.0},{0.075353,0.027206,0.538007,1.0},{0.063536,0.028426,0.533124,1.0},{0.050383,0.029803,0.527975,1.0},
		{0.940015,0.975158,0.131326,1.0},
		{0.050383,0.029803,0.527975,1.0},{0.000000,0.000000,0.000000,0.0},
	};

    /**
     * Arrow head length and half height in pixels at full font size; dessine multiplies both by
     * the font reduction coefficient, so at coef 0.5 the head is 7 px long and 3 px half high.
     */
    private static final int ARROW_WIDTH  = 15;
    private static final int ARROW_HEIGHT = 7;
    /**
     * Half thickness of the arrow shaft: the shaft polygon spans fCenterY - 2 to fCenterY + 2, so
     * it is 4 px thick.
     */
    private static final int LINE_WIDTH 		= 2;

	/*Efficacite minimale des KGE.*/
	private final double fEffMin;

	/*Tailles graphiques.*/
	private double fCenterX;
	/**
	 * Centre and scale are recomputed on every paint from the current component size; they are
	 * only valid after dessine has run once.
	 */
	private double fCenterY;
	/**
	 * Pixels per unit of efficiency, i.e. circle radius divided by the scale range max - min.
	 */
	private double fDr;

	/*KGE par periode.*/
	private final	Map<PeriodType,KGE>		fKges;
	/**
	 * Taken from the Repere at each paint; its margins and parent size drive the whole layout.
	 */
	private JDessinGraphique	fDessin;
	/**
	 * One marker position per period, written in device coordinates during dessine and searched by
	 * periodAt; put replaces the previous paint's point for a period that is drawn again.
	 */
	private final Map<PeriodType,Point[]>	fTooltipPoints;

    /**
     * Constructeur du diagramme KGE.
     *
     * @param pKgeCalib KGE : le KGE de la periode de calibration
     * @param pKgeValid KGE : le KGE de la periode de validation
     */
    public KGECanvas(KGE pKgeCalib, KGE pKgeValid)
    {
        super("");
		// Map.of rejects null values, so both KGE arguments must be non-null; its iteration order
		// is unspecified, so which period is painted on top is not fixed.
		fKges = Map.of(PeriodType.CALIBRATION, pKgeCalib, PeriodType.VALIDATION, pKgeValid);
        setVisibleInMenu(false);
		fTooltipPoints = new HashMap<>();
		// Starts at the largest double so the first eff always replaces it; if either eff is NaN,
		// Math.min yields NaN and dessine later falls back to a scale minimum of -2.
		double effMin = Double.MAX_VALUE;
		for (KGE kge : fKges.values())
			effMin = Math.min(effMin, kge.eff());
		fEffMin = effMin;
    }

	@Override
	public void dessine(Graphics pGraphics, Repere pRepere)
	{
		// The scale only goes down to -2, so an efficiency at or below -2 cannot be placed and
		// nothing is drawn at all.
		if (fEffMin <= -2)
			return;

		Graphics2D g = (Graphics2D)pGraphics;
		Font oldFont = pGraphics.getFont();
		try
		{
			// The base font comes from the horizontal axis graduation, so the diagram text follows
			// the axis settings.
			Font font = pRepere.getAxeH().getGraduation().getPolice();
			// Ajout de 2 points de police.
			font = new Font(font.getFontName(), font.getStyle(), font.getSize() + 2);
			g.setFont(font);

			fDessin = pRepere.getDessin();

			// Calcul d'un coefficient de reduction de la police.
			Dimension prefSize = new Dimension(200, 250); // Taille a partir de laquelle la police va etre reduite.
			Dimension size = fDessin.getParent().getSize();
			// Shrinks text only when the parent is smaller than 200x250; for a 100x250 parent coef
			// = min(0.5, 1) = 0.5, and a larger parent keeps coef at 1.
			double coef = Math.min(1, Math.min(size.getWidth() / prefSize.getWidth(), size.getHeight() / prefSize.getHeight()));
			// pGraphics and g are the same object, so the reduced font also applies to every later
			// measurement and draw made through g.
			if (coef < 1)
				pGraphics.setFont(new Font(font.getFontName(), font.getStyle(), (int)(font.getSize()*coef)));

			// Both bars are built because the orientation is not known yet; each one's thickness
			// is needed to size the two candidate layouts.
			HorizontalColorBar horizontalColorBar = new HorizontalColorBar(fDessin, "<html><center>r[-]</center></html>");
			VerticalColorBar   verticalColorBar   = new VerticalColorBar(fDessin, "<html><center>r[-]</center></html>");

			DELabel vu = new DELabel("<html><center>Variability&nbsp;underestimation<br/>(<i>\u03b1</i> - 1) &lt; 0</center></html>", -1);
			DELabel vo = new DELabel("<html><center>(<i>\u03b1</i> - 1) &gt; 0<br/>Variability&nbsp;oversestimation</center></html>", -1);
			DELabel mo = new DELabel("<html><center>Mean&nbsp;overestimation<br/>(<i>\u03b2</i> - 1) &gt; 0</center></html>", 0);
			DELabel mu = new DELabel("<html><center>(<i>\u03b2</i> - 1) &lt; 0<br/>Mean&nbsp;underestimation</center></html>", 0);
			// Label sizes are measured with the final font, since they are subtracted from the
			// space left for the circle.
			Dimension vuBounds = vu.getBounds(g);
			Dimension voBounds = vo.getBounds(g);
			Dimension moBounds = mo.getBounds(g);
			Dimension muBounds = mu.getBounds(g);

			double colorBarHeight = horizontalColorBar.computeHeight(g);
			double colorBarWidth  = verticalColorBar.computeWidth(g);

			// Dessine le diagramme soit "horizontal" soit "vertical", en fonction de ce qui donne le plus grand diametre.
			double spacing = 7;

			// Cas d'encombrement d'une orientation verticale.
			double verticalCenterWidth  = fDessin.getWidth()  - fDessin.getMarges().getGauche() - fDessin.getMarges().getDroite()
										- vuBounds.getHeight() - voBounds.getHeight() - colorBarWidth - 6 * spacing;
			// Vertical layout puts the colour bar to the right, so its width is taken from the
			// horizontal space, while vertically only the top and bottom labels and four gaps are
			// removed.
			double verticalCenterHeight = fDessin.getHeight() - fDessin.getMarges().getHaut() - fDessin.getMarges().getBas() 
										- moBounds.getHeight() - muBounds.getHeight() - 4 * spacing;
			// The circle must fit both ways, so the diameter is the smaller of the free width and
			// height.
			double verticalDiameter = Math.min(verticalCenterHeight, verticalCenterWidth);

			// Cas d'encombrement d'une orientation horizontale.
			double horizontalCenterWidth  = fDessin.getWidth()  - fDessin.getMarges().getGauche() - fDessin.getMarges().getDroite()
										  - vuBounds.getHeight() - voBounds.getHeight() - 4 * spacing;
			// Horizontal layout puts the colour bar under the circle, so its height and three
			// extra gaps come out of the vertical space instead.
			double horizontalCenterHeight = fDessin.getHeight() - fDessin.getMarges().getHaut() - fDessin.getMarges().getBas()
										  - moBounds.getHeight() - muBounds.getHeight() - colorBarHeight - 7 * spacing;
			double horizontalDiameter = Math.min(horizontalCenterHeight, horizontalCenterWidth);

			double diameter;
			double margeH;
			double margeV;
			// On a tie the horizontal layout is chosen.
			if (verticalDiameter > horizontalDiameter)
			{
				diameter = verticalDiameter;
				// Margins are half the space left after the circle and its surroundings, which
				// centres the whole group inside the drawing margins.
				margeH = (fDessin.getWidth()  - fDessin.getMarges().getGauche() - fDessin.getMarges().getDroite()
						- diameter - vuBounds.getHeight() - voBounds.getHeight() - colorBarWidth - 6 * spacing) / 2;
				margeV = (fDessin.getHeight() - fDessin.getMarges().getHaut() - fDessin.getMarges().getBas() - diameter
						- moBounds.getHeight() - muBounds.getHeight() - 4 * spacing) / 2;
			}
			else
			{
				diameter = horizontalDiameter;
				margeH = (fDessin.getWidth()  - fDessin.getMarges().getGauche() - fDessin.getMarges().getDroite()
						- diameter - vuBounds.getHeight() - voBounds.getHeight() - 4 * spacing) / 2;
				margeV = (fDessin.getHeight() - fDessin.getMarges().getHaut() - fDessin.getMarges().getBas() - diameter
						- moBounds.getHeight() - muBounds.getHeight() - colorBarHeight - 6 * spacing) / 2;
			}

			// The centre lies past the left margin, the half margin, the left label and its two
			// gaps, plus the radius; fCenterY is built the same way with the top label.
			fCenterX = fDessin.getMarges().getGauche() + margeH + spacing + vuBounds.getHeight() + spacing + diameter / 2;
			fCenterY = fDessin.getMarges().getHaut() + margeV + spacing + moBounds.getHeight() + spacing + diameter / 2;

			// The outer circle is the ring of the scale minimum, since a point's distance from the
			// centre is fDr * (max - eff).
			g.drawOval((int)(fCenterX - diameter / 2), (int)(fCenterY - diameter / 2), (int)diameter, (int)diameter);

			// Labels centraux haut et bas.
			g.setColor(Color.BLACK);
			// Labels are centred horizontally on the circle, one just above it and one just below,
			// each separated by one spacing.
			mo.draw(g, (int)(fCenterX - moBounds.getWidth() / 2), (int)(fCenterY - diameter / 2 - spacing - moBounds.getHeight()));
			mu.draw(g, (int)(fCenterX - muBounds.getWidth() / 2), (int)(fCenterY + diameter / 2 + spacing));

			// Barre de couleur horizontale ou verticale.
			if (horizontalDiameter > verticalDiameter)
				horizontalColorBar.draw(g, fCenterY + diameter / 2 + spacing + muBounds.getHeight() + 3 * spacing);
			else
				verticalColorBar.draw(g, (int)(fCenterX + diameter / 2 + spacing + voBounds.getHeight() + 3 * spacing),
											  (int)(fCenterY - diameter / 2), (int)(fCenterY + diameter / 2));

			// Labels lateraux gauche et droit.
			vu.draw(g, (int)(fCenterX - diameter / 2 - vuBounds.getHeight() - spacing), (int)(fCenterY - vuBounds.getHeight() / 2));
			// Side labels are vertically centred on the circle's horizontal diameter.
			vo.draw(g, (int)(fCenterX + diameter / 2 + spacing), (int)(fCenterY - voBounds.getHeight() / 2));

			// Dessine les deux diagonales en pointilles.
			BasicStroke basicStroke  = new BasicStroke(1);
			BasicStroke dottedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[] {8, 4}, 0);
			g.setColor(Color.LIGHT_GRAY);
			// Dashes are 8 px on and 4 px off.
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[] {8, 4}, 0));
			// Drawing a horizontal line through the centre after rotating by 45 and then 135
			// degrees gives both diagonals; the final rotation of -135 degrees brings the net
			// rotation back to zero before the points are drawn.
			g.rotate(Math.PI/4, fCenterX, fCenterY);
			g.drawLine((int)(fCenterX - diameter / 2), (int)(fCenterY), (int)(fCenterX + diameter / 2), (int)(fCenterY));
			g.rotate(Math.PI/2, fCenterX, fCenterY);
			g.drawLine((int)(fCenterX - diameter / 2), (int)(fCenterY), (int)(fCenterX + diameter / 2), (int)(fCenterY));
			g.rotate(-3*Math.PI/4, fCenterX, fCenterY);
			g.setStroke(basicStroke);

			// Calcul les dimensions de l'echelle du graphique.
			double max = 1;
			// The scale minimum is rounded down to 0, -1 or -2: an eff of 0.3 gives 0, -0.5 gives
			// -1, -1.7 gives -2.
			double min = fEffMin >= 0 ? 0 : (fEffMin >= -1 ? -1 : -2);
			// Nombre de pixels par unite d'efficacite.
			fDr = (diameter / 2) / (max - min);

			// Dessine les libelles des cercles
			DELabel label = new DELabel("0.0", 0);
			// Height of one ring label, used to decide how many labels fit along the radius
			// without overlap.
			double hLabel = label.getBounds(g).getHeight();
			// Au plus, un label pour les cercles a tous les 0.2, adapte en fonction de la hauteur de police
			// afin qu'ils ne se superposent pas.
			 int maxNbLabels = (int)Math.round((max - min) / 0.2) - 1;
			 // Caps the label count at one per 0.2 step; with a scale of -1 to 1 the cap is 2 /
			 // 0.2 - 1 = 9, and the second term lowers it when the radius is short compared with
			 // the label height.
			 int nbLabels = (int)Math.min(maxNbLabels, 2 + (diameter / 2 - 2 * (fDr * 0.2 + 0.5 * hLabel)) / (hLabel));

			double step;
			if (nbLabels == 0)
				step = 0;
			else
			{
				// Spreads max - min - 0.2 over the labels and rounds the step up to a multiple of
				// 0.2. For a scale of 0 to 1 with 3 labels, 0.8 / 3 ≈ 0.27 rounds up to 0.4, and
				// the count is recomputed as 0.8 / 0.4 = 2.
				step = (max - min - 0.2) / nbLabels;
				// Arrondie au pas de 0.2.
				step = (int)Math.ceil(step / 0.2) * 0.2;
				// Pas nul : rien a dessiner.
				if (step == 0)
					return;
				// Calcul un nouveau nombre de labels en cohérence avec l'arrondi precedent.
				nbLabels = (int)((max - min - 0.2) / step);
			}

			// Cercles continus pour les valeurs positives, en pointilles pour les negatives.
			for (int i = 1; i <= nbLabels; i++)
			{
				// Radius in pixels of the ring for value v; v counts down from 1 in steps, so
				// rings for 0.6 and 0.2 follow from a 0.4 step.
				int d = (int)(step * i * fDr);
				double v = max - step * i;
				g.setStroke(v >= 0 ? basicStroke : dottedStroke);
				g.drawOval((int)(fCenterX - d), (int)(fCenterY - d), d * 2, d * 2);
				// A leading space pads positive values so they line up with the width of negative
				// ones; the white background hides the ring under the text.
				label = new DELabel(String.format(v < 0 ? " %.1f" : "%.1f", v), 0);
				label.setOpaque(true);
				label.setBackground(Color.WHITE);
				Dimension bounds = label.getBounds(g);
				label.draw(g, (int)(fCenterX - bounds.getWidth() / 2), (int)(fCenterY - d - bounds.getHeight() / 2));
			}
			// Retour au style de trait normal.
			g.setStroke(basicStroke);

			for (Map.Entry<PeriodType,KGE> entry : fKges.entrySet())
			{
				KGE kge = entry.getValue();
				// The colour row is picked from getR() scaled by 256, so 0.5 maps to row 128 and
				// any negative value is clamped to row 0.
				double[] colorTab = LUT[(int)(256*Math.max(0,kge.getR()))];
				// Table components run from 0 to 1 and are scaled to the 0 to 255 range of Color.
				Color rgbaColor = new Color((int)(colorTab[0]*255),(int)(colorTab[1]*255),(int)(colorTab[2]*255),(int)(colorTab[3]*255));
				g.setColor(rgbaColor);

				double phi = kge.phi();
				double eff = kge.eff();
				// Pas de dessin s'il n'y a pas de resultat.
				if (Double.isNaN(eff) || Double.isInfinite(eff))
					continue;

				// Rotation de l'angle phi autour du centre.
				g.rotate(-phi, fCenterX, fCenterY);

				// Taille de la fleche proportionnelle au coefficient de reduction de la police.
				int arrowHeight = (int)(ARROW_HEIGHT * coef);
				int arrowWidth  = (int)(ARROW_WIDTH * coef);

				// Position du point et marqueur circulaire.
				double dr = fDr * (max - eff);
				// The same rotation applied by hand gives the marker's real screen position, which
				// is what periodAt later compares the mouse point against.
				int x = (int)(fCenterX + dr * Math.cos(-phi));
				int y = (int)(fCenterY + dr * Math.sin(-phi));
				fTooltipPoints.put(entry.getKey(), new Point[] { new Point(x, y) });
				int radius = arrowHeight;
				int diam = 2*radius;
				// The marker is filled black for calibration and red for validation, then outlined
				// with a 6 px ring in the r colour and a thin white inner ring.
				g.setColor(entry.getKey() == PeriodType.VALIDATION ? Color.RED : Color.BLACK);
				g.fillOval((int)(fCenterX + fDr * (max - eff) - radius), (int)(fCenterY - radius), diam, diam);
				g.setColor(rgbaColor);
				g.setStroke(new BasicStroke(6));
				g.drawOval((int)(fCenterX + fDr * (max - eff) - radius), (int)(fCenterY - radius), diam, diam);
				g.setColor(Color.WHITE);
				g.setStroke(new BasicStroke(1));
				g.drawOval((int)(fCenterX + fDr * (max - eff) - (radius - 1)), (int)(fCenterY - (radius - 1)), diam-2, diam-2);

				// Ne dessine la fleche que si elle n'est pas trop petite
				if (new Point(x, y).distance(new Point((int)fCenterX, (int)fCenterY)) > 1.2 * arrowWidth)
				{
					// Dessine une fleche.
					Polygon p = new Polygon();
					// In the rotated frame the polygon is a shaft from the centre to dr -
					// arrowWidth, then a triangular head whose tip is at dr; the last point
					// repeats the first to close it.
					p.addPoint((int)(fCenterX),                (int)(fCenterY - LINE_WIDTH));
					p.addPoint((int)(fCenterX + dr - arrowWidth),  (int)(fCenterY - LINE_WIDTH));
					p.addPoint((int)(fCenterX + dr - arrowWidth),  (int)(fCenterY - arrowHeight));
					p.addPoint((int)(fCenterX + dr),				(int)(fCenterY));
					p.addPoint((int)(fCenterX + dr - arrowWidth),  (int)(fCenterY + arrowHeight));
					p.addPoint((int)(fCenterX + dr - arrowWidth),  (int)(fCenterY + LINE_WIDTH));
					p.addPoint((int)(fCenterX),                (int)(fCenterY + LINE_WIDTH));
					p.addPoint((int)(fCenterX),                (int)(fCenterY - LINE_WIDTH));
					g.setColor(rgbaColor);
					g.fillPolygon(p);
					g.drawPolygon(p);
				}

				// Undoes this period's rotation so the next period starts from the unrotated
				// frame.
				g.rotate(phi, fCenterX, fCenterY);
			}
		}
		finally
		{
			// Only the font is restored here; stroke, colour and transform are left as the drawing
			// code ended them.
			pGraphics.setFont(oldFont);
		}
	}

    @Override
    public void dessineLegende(Graphics2D pGraphics2d, int pWidth, int pHeight)
    {
    }

    @Override
    public boolean isVisible()
    {
        // Always reports visible, and setVisible below ignores its argument, so the layer cannot
        // be hidden through these calls.
        return true;
    }

    @Override
    public void setVisible(boolean pSelected)
    {
    }
    
    @Override
    public double getYMin()
    {
		// The lower bound is the raw smallest eff, not the rounded scale minimum used for the
		// rings.
		return fEffMin;
    }

    @Override
    public double getYMax()
    {
		return 1.;
    }

	/**
	 * Returns the period whose marker is nearest to pPoint within 7 px, or null when none is that
	 * close or nothing has been painted yet.
	 */
	public PeriodType periodAt(Point pPoint)
	{
		double d = 7;
		PeriodType type = null;

		if (fTooltipPoints != null)
		{
			for (Map.Entry<PeriodType,Point[]> entry : fTooltipPoints.entrySet())
			{
				for (Point p : entry.getValue())
				{
					final double dist;
					if ((dist = p.distance(pPoint)) <= d)
					{
						// The search radius shrinks to each match, so a later point wins only if
						// it is at least as close; on an exact tie the later entry is kept.
						d = dist;
						type = entry.getKey();
					}
				}
			}
		}

		return type;
	}
}
