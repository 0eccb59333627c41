/*
 * Builds a Swing panel that evaluates the best model run, with one row of charts for each variable
 * used by the WOBJ function. update() clears the rows and runs the best model once over the global
 * stage. For each variable it then scores the run with every allowed criterion, on the calibration
 * stages and then on the validation stages. From those scores it fills a radar of the criteria,
 * scatter plots of the KGE and KGENP components, a KGE decomposition chart and a diagnostic
 * efficiency chart, whose high-flow quantile can be edited through a small clickable label.
 * setBusy() and setReady() swap the whole panel between a centred message and the warning label
 * over the scrolled row container. fBox keeps the rows across that swap, so rows built while busy
 * reappear once setReady() runs.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Busyable;
import fr.dbe.graphique.CourbeRadar;
import fr.dbe.graphique.GraphiqueRadar;
import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.graphique.Marges;
import fr.dbe.graphique.NuageDePoint;
import fr.dbe.graphique.PointGraphique;
import fr.dbe.graphique.Repere;
import fr.dbe.util.commun.Utilitaire;
import fr.dbe.util.ihm.Utils;
import fr.quanonor.karstmod.KarstModException;
import fr.quanonor.karstmod.compute.DiagnosticEfficiency;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.ihm.graphs.de.DEChart;
import fr.quanonor.karstmod.ihm.graphs.de.KGEChart;
import fr.quanonor.karstmod.modele.RunParameters;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.obj.AbstractObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.KGE;
import fr.quanonor.karstmod.modele.obj.KGENP;
import fr.quanonor.karstmod.modele.obj.ObjectiveFunctionDescriptor;
import fr.quanonor.karstmod.modele.obj.WobjDataConverter;
import fr.quanonor.karstmod.modele.obj.WobjResult;
import fr.quanonor.karstmod.modele.obj.WobjVar;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.run.RunMonitor;
import fr.quanonor.karstmod.run.model.RunResult;
import fr.quanonor.karstmod.viewfx.ResultsPaneController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.property.ReadOnlyListProperty;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class JPanelModelEvaluation extends JPanel implements Busyable {
    /**
     * Vertical container that holds one GridBag row per variable; update() fills it, clear()
     * empties it, and setReady() wraps it in a scroll pane.
     */
    private final Box fBox;

    /**
     * Banner shown above the rows whenever the panel is ready; setBusy() removes it together with
     * the rows.
     */
    private final JLabel fWarning;

    public JPanelModelEvaluation() {
        super(new BorderLayout());
        fBox = Box.createVerticalBox();
        // The icon is looked up relative to the package of ResultsPaneController, and
        // requireNonNull makes construction fail with a NullPointerException if that resource is
        // absent.
        ImageIcon warningImg = new ImageIcon(Objects.requireNonNull(ResultsPaneController.class.getResource("resources/orange-error-24.png")));
        fWarning = new JLabel(
                "The criteria are calculated based on the entire chronicle and do not take into account the " +
                        "thresholds and variable transformations entered for the calculation of WOBJ.",
                new ImageIcon(warningImg.getImage().getScaledInstance(16, 16, Image.SCALE_SMOOTH)), SwingConstants.LEFT);
        fWarning.setFont(Styles.FONT_DEFAUT);
        // Installs the warning and the scroll pane at once, so a new panel shows an empty row area
        // rather than nothing.
        setReady();
    }

    public void clear() {
        fBox.removeAll();
        // updateUI() is called so the removal is laid out and repainted right away.
        updateUI();
    }

    public void update(RunMonitor pRunMonitor,
                       RunParameters pRunParameters,
                       int pIOShift) {
        // Rows from any previous call are dropped first, so repeated updates replace the content
        // instead of stacking new rows under the old ones.
        clear();
        // Routines are reset before the single run over the global stage, and that one RunResult
        // is reused for every variable and both stage sets below.
        pRunMonitor.getBestRunModel().resetRoutines();
        RunResult result = pRunMonitor.getBestRunModel().run(pRunMonitor.getGlobalStage().getDebut(),
                pRunMonitor.getGlobalStage().getFin());


        // Each variable gets its own GlobalObjectiveFunction and its own row, in the order
        // getUsedVarnames() returns them.
        for (Varname varname : pRunParameters.getWobjFunction().getUsedVarnames()) {
            GlobalObjectiveFunction gof = new GlobalObjectiveFunction();
            String[] objLabels = new String[varname.getAllowedFunc().length];
            int p = 0;
            // Every allowed criterion class is added with weight 1.0 and the identity converter,
            // and objLabels is filled in that same order so each label lines up with its part
            // index for the radar axes.
            for (Class<? extends AbstractObjectiveFunction> fctClass : varname.getAllowedFunc()) {
                ObjectiveFunctionDescriptor desc = new ObjectiveFunctionDescriptor(1.0, fctClass, varname, WobjDataConverter.IDENTITY, null, null);
                gof.addPart(desc);
                objLabels[p++] = desc.getFunctionName();
            }
            JPanel hBox = new JPanel(new GridBagLayout());
            fBox.getInsets().set(0, 0, 0, 0);
            fBox.add(hBox);
            String strCalibration = "Calibration";
            String strValidation = "Validation";
            // These colours override the ones passed to the CourbeRadar constructors, so the
            // calibration curve ends up black rather than blue and the validation curve stays red.
            Map<String, Color> mapCouleur = Map.of(strCalibration, Color.BLACK, strValidation, Color.RED);
            Map<String, CourbeRadar> courbes = new HashMap<>();
            courbes.put(strCalibration, new CourbeRadar(strCalibration, Color.BLUE));
            courbes.put(strValidation, new CourbeRadar(strValidation, Color.RED));
            for (Map.Entry<String, CourbeRadar> entry : courbes.entrySet()) {
                entry.getValue().setCouleur(mapCouleur.get(entry.getKey()));
            }

            // Six scatter series maps, three for KGE and three for KGENP, each holding a
            // calibration series and a validation series. Each chart below receives both the KGE
            // and the KGENP series for the same pair of components.
            Map<String, NuageDePoint> courbesKgeAlphaR = new HashMap<>();
            courbesKgeAlphaR.put(strCalibration, new NuageDePoint("KGE - Alpha vs Correlation " + strCalibration));
            courbesKgeAlphaR.put(strValidation, new NuageDePoint("KGE - Alpha vs Correlation " + strValidation));
            Map<String, NuageDePoint> courbesKgeAlphaBeta = new HashMap<>();
            courbesKgeAlphaBeta.put(strCalibration, new NuageDePoint("KGE - Alpha vs Beta " + strCalibration));
            courbesKgeAlphaBeta.put(strValidation, new NuageDePoint("KGE - Alpha vs Beta " + strValidation));
            Map<String, NuageDePoint> courbesKgeBetaR = new HashMap<>();
            courbesKgeBetaR.put(strCalibration, new NuageDePoint("KGE - Beta vs Correlation " + strCalibration));
            courbesKgeBetaR.put(strValidation, new NuageDePoint("KGE - Beta vs Correlation " + strValidation));

            Map<String, NuageDePoint> courbesKgenpAlphaR = new HashMap<>();
            courbesKgenpAlphaR.put(strCalibration, new NuageDePoint("KGENP - Alpha vs Correlation " + strCalibration));
            courbesKgenpAlphaR.put(strValidation, new NuageDePoint("KGENP - Alpha vs Correlation " + strValidation));
            Map<String, NuageDePoint> courbesKgenpAlphaBeta = new HashMap<>();
            courbesKgenpAlphaBeta.put(strCalibration, new NuageDePoint("KGENP - Alpha vs Beta " + strCalibration));
            courbesKgenpAlphaBeta.put(strValidation, new NuageDePoint("KGENP - Alpha vs Beta " + strValidation));
            Map<String, NuageDePoint> courbesKgenpBetaR = new HashMap<>();
            courbesKgenpBetaR.put(strCalibration, new NuageDePoint("KGENP - Beta vs Correlation " + strCalibration));
            courbesKgenpBetaR.put(strValidation, new NuageDePoint("KGENP - Beta vs Correlation " + strValidation));
            // Gives every scatter series the calibration or validation colour from mapCouleur,
            // matching the radar curves.
            for (Map<String, NuageDePoint> map : List.of(courbesKgeAlphaR, courbesKgeAlphaBeta, courbesKgeBetaR,
                                                         courbesKgenpAlphaR, courbesKgenpAlphaBeta, courbesKgenpBetaR)) {
            for (Map.Entry<String, NuageDePoint> entry : map.entrySet()) {
                    entry.getValue().setCouleur(mapCouleur.get(entry.getKey()));
                }
            }
            // Collects the KGE function object evaluated for each stage set, keyed by set name; a
            // key stays absent if KGE is not among the allowed criteria, and kges.get() then
            // yields null for the KGE chart.
            Map<String, KGE> kges = new HashMap<>();
            for (Map.Entry<String, ReadOnlyListProperty<StageBounds>> entry : Map.of(strCalibration, pRunParameters.getCalibrationStages(),
                    strValidation, pRunParameters.getValidationStages()).entrySet()) {
                // The same gof is re-initialised for each stage set before compute(), so each pass
                // scores the one run result against that set's stages only. Map.of gives no
                // iteration order, but every result is stored by key, so order does not matter.
                gof.init(pRunParameters.getInputData(), entry.getValue(), 1, Integer.MIN_VALUE, pIOShift);
                WobjResult objRes = gof.compute(result);
                for (int i = 0; i < gof.getActivePartNumber(); i++) {
                    // Part i's value, multiplied by the active part count, becomes the next point
                    // of that set's radar curve.
                    courbes.get(entry.getKey()).ajoute(objRes.getObjs()[i] * gof.getActivePartNumber());
                    // The descriptor's function class picks the marker: KGE components become
                    // squares and KGENP components become triangles, each in the stage set's
                    // colour.
                    if (KGE.class.equals(((ObjectiveFunctionDescriptor) gof.getDescriptors().get(i)).getFunctionClass())) {
                        // The function object is read right after compute(), so getR(), getAlpha()
                        // and getBeta() reflect the stage set being processed.
                        KGE kge = (KGE) gof.getFunction(i);
                        kges.put(entry.getKey(), kge);
                        double r = kge.getR();
                        double alpha = kge.getAlpha();
                        double beta = kge.getBeta();
                        Color couleur = mapCouleur.get(entry.getKey());
                        courbesKgeAlphaR.get(entry.getKey()).ajouterPoint(new Carre(alpha, r, couleur));
                        courbesKgeAlphaBeta.get(entry.getKey()).ajouterPoint(new Carre(alpha, beta, couleur));
                        courbesKgeBetaR.get(entry.getKey()).ajouterPoint(new Carre(beta, r, couleur));
                    }
                    else if (KGENP.class.equals(((ObjectiveFunctionDescriptor) gof.getDescriptors().get(i)).getFunctionClass())) {
                        KGENP kgenp = (KGENP) gof.getFunction(i);
                        double r = kgenp.getR();
                        double alpha = kgenp.getAlpha();
                        double beta = kgenp.getBeta();
                        Color couleur = mapCouleur.get(entry.getKey());
                        courbesKgenpAlphaR.get(entry.getKey()).ajouterPoint(new Triangle(alpha, r, couleur));
                        courbesKgenpAlphaBeta.get(entry.getKey()).ajouterPoint(new Triangle(alpha, beta, couleur));
                        courbesKgenpBetaR.get(entry.getKey()).ajouterPoint(new Triangle(beta, r, couleur));
                    }
                }
            }
            // Observed and simulated WobjVars are built with the same stage list, because de()
            // reads the simulated values at the observed variable's indices.
            ReadOnlyListProperty<StageBounds> stages = pRunParameters.getCalibrationStages();
            WobjVar obsVar = new WobjVar(varname,
                    pRunParameters.getInputData().getValues(varname.getColumnName()),
                    null,
                    WobjDataConverter.IDENTITY,
                    stages);
            WobjVar simVar = new WobjVar(varname,
                    result.getValues(varname),
                    null,
                    WobjDataConverter.IDENTITY,
                    stages);
            // de() returns null when too few values lie on one side of the quantile; DEChart and
            // the quantile editor both receive that possibly null value.
            DiagnosticEfficiency deCalib = de(obsVar, simVar, pRunMonitor.getConfig().getDEQuantile(varname));

            // The same construction is repeated for the validation stages, reusing the same column
            // and the same run result.
            stages = pRunParameters.getValidationStages();
            obsVar = new WobjVar(varname,
                    pRunParameters.getInputData().getValues(varname.getColumnName()),
                    null,
                    WobjDataConverter.IDENTITY,
                    stages);
            simVar = new WobjVar(varname,
                    result.getValues(varname),
                    null,
                    WobjDataConverter.IDENTITY,
                    stages);
            DiagnosticEfficiency deValid = de(obsVar, simVar, pRunMonitor.getConfig().getDEQuantile(varname));
            DEChart deChart = new DEChart("Diagnostic efficiency (" + varname.getHtmlLabel() + ")", deCalib, deValid);
            deChart.getDessin().setMarges(new Marges(0, 1, 0, 0));

            KGEChart kgeChart = new KGEChart("KGE decomposition (" + varname.getHtmlLabel() + ")", kges.get(strCalibration), kges.get(strValidation));
            kgeChart.getDessin().setMarges(new Marges(0, 1, 0, 0));

            GraphiqueRadar radar = new GraphiqueRadar("Performance criteria (" + varname.getHtmlLabel() + ")",
                    objLabels,
                    0.4487989505128276,
                    0,
                    1,
                    0.2,
                    0.2);
            radar.getDessin().setMarges(new Marges(0, 1, 0, 0));
            radar.getDessin().getTitre().setFont(Utilitaire.FONT_PLAIN_10);
            radar.getDessin().getLegende().setFont(Utilitaire.FONT_PLAIN_9);
            radar.getDessin().getLegende().setCadre(false);
            radar.getDessin().getLegende().setTransparence(.8f);
            radar.getDessin().getLegende().setPosY(6);
            radar.getDessin().getLegende().setDxGauche(-14);

            // Création des graphiques d'analyse de la décomposition du KGE
            String strAlpha = "Alpha (relative variability)";
            String strBeta = "Beta (bias)";
            String strR = "Correlation";
            String htmlFormat = "<html>%s (%s)</html>";
            // The font f is taken from this first chart's vertical axis, resized to 12 points, and
            // then applied to both axes of all three scatter charts, so it must be computed before
            // the other two charts are built.
            JPanneauGraphique chartKgeAlphaR = new KgeChart("Alpha vs Correlation (" + varname.getHtmlLabel() + ")", 0.5, 1.5, 0, 1,
                    strAlpha, String.format(htmlFormat, strR, varname.getHtmlLabel()));
            chartKgeAlphaR.ajouterSeries(0, new ArrayList<>(courbesKgeAlphaR.values()));
            chartKgeAlphaR.ajouterSeries(0, new ArrayList<>(courbesKgenpAlphaR.values()));
            Font f = chartKgeAlphaR.getRepere(0).getAxeV().getActualFont();
            f = new Font(f.getFamily(), f.getStyle(), 12);
            chartKgeAlphaR.getRepere(0).getAxeV().setPolice(f);
            chartKgeAlphaR.getRepere(0).getAxeH().setPolice(f);
            // ajuster() is called after the series and fonts are set.
            chartKgeAlphaR.ajuster();

            JPanneauGraphique chartKgeAlphaBeta = new KgeChart("Alpha vs Beta (" + varname.getHtmlLabel() + ")", 0.5, 1.5, 0.5, 1.5,
                    strAlpha, String.format(htmlFormat, strBeta, varname.getHtmlLabel()));
            chartKgeAlphaBeta.ajouterSeries(0, new ArrayList<>(courbesKgeAlphaBeta.values()));
            chartKgeAlphaBeta.ajouterSeries(0, new ArrayList<>(courbesKgenpAlphaBeta.values()));
            chartKgeAlphaBeta.getRepere(0).getAxeV().setPolice(f);
            chartKgeAlphaBeta.getRepere(0).getAxeH().setPolice(f);
            chartKgeAlphaBeta.ajuster();

            JPanneauGraphique chartKgeBetaR = new KgeChart("Beta vs Correlation (" + varname.getHtmlLabel() + ")", 0.5, 1.5, 0, 1,
                    strBeta, String.format(htmlFormat, strR, varname.getHtmlLabel()));
            chartKgeBetaR.ajouterSeries(0, new ArrayList<>(courbesKgeBetaR.values()));
            chartKgeBetaR.ajouterSeries(0, new ArrayList<>(courbesKgenpBetaR.values()));
            chartKgeBetaR.getRepere(0).getAxeV().setPolice(f);
            chartKgeBetaR.getRepere(0).getAxeH().setPolice(f);
            chartKgeBetaR.ajuster();

            // A 2 by 2 grid holding three charts, which leaves the fourth cell empty.
            JPanel kgePane = new JPanel(new GridLayout(2, 2));
            kgePane.add(chartKgeAlphaR);
            kgePane.add(chartKgeAlphaBeta);
            kgePane.add(chartKgeBetaR);

            // Edition du quantile des hautes eaux
            JLabel btQuantile = createBtQuantile(pRunMonitor, varname, deChart, deCalib, deValid);

            hBox.getInsets().set(0, 0, 0, 0);
            GridBagConstraints gc = new GridBagConstraints();
            // Row 1 holds the section titles with weighty 0, and row 2 holds the charts with
            // weighty 1, so extra height goes to the charts and the titles keep their natural
            // height.
            gc.gridy = 1;
            gc.gridwidth = 1;
            gc.gridx = 1;
            gc.weighty = 0;
            gc.gridheight = 1;
            gc.weightx = 1;
            gc.fill = GridBagConstraints.BOTH;
            gc.anchor = GridBagConstraints.CENTER;
            gc.insets = new Insets(0, 0, 0,0);
            gc.ipady = 0;
            gc.ipadx = 0;

            hBox.add(Utils.createHorizontalBox(0, true, createLabel("Diagnostic efficiency", varname),
                                                           btQuantile), gc);
            gc.gridx = 2;
            hBox.add(createLabel("Performance criteria", varname), gc);
            gc.gridx = 3;
            hBox.add(createLabel("KGE decomposition", varname), gc);
            gc.gridx = 4;
            hBox.add(createLabel("KGE decomposition", varname), gc);
            hBox.add(kgeChart, gc);
            gc.gridy = 2;
            gc.gridx = 1;
            gc.weighty = 1;
            gc.gridheight = 1;
            hBox.add(deChart, gc);
            gc.gridx = 2;
            hBox.add(radar, gc);
            gc.gridx = 3;
            hBox.add(kgePane, gc);
            gc.gridx = 4;
            hBox.add(kgeChart, gc);
            // Radar series come from a HashMap, so the calibration and validation curves are
            // passed in no fixed order.
            radar.setSeries(courbes.values().toArray(CourbeRadar[]::new));
            updateUI();
        }
    }

    /**
     * Builds a label that acts as a button opening an input dialog for the variable's high-flow
     * quantile.
     */
    private JLabel createBtQuantile(RunMonitor pRunMonitor, Varname varname, Component deChart, DiagnosticEfficiency deCalib, DiagnosticEfficiency deValid) {
        JLabel btQuantile = Utils.createLabel(" ... ");
        btQuantile.setToolTipText("Set High flow quantile...");
        btQuantile.setBorder(BorderFactory.createTitledBorder(""));
        btQuantile.setBackground(Color.LIGHT_GRAY);
        btQuantile.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // The label is opaque only while hovered, so the gray background shows only under
                // the pointer and the default background returns on exit.
                btQuantile.setOpaque(true);
                btQuantile.setBackground(Color.GRAY);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                btQuantile.setOpaque(false);
                btQuantile.setBackground(Color.LIGHT_GRAY);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // The dialog opens with the configured quantile as its current value.
                String res = JOptionPane.showInputDialog(deChart,
                        "High flow quantile", java.lang.Double.valueOf(pRunMonitor.getConfig().getDEQuantile(varname)));
                if (res != null) {
                    try {
                        // A comma is accepted as the decimal separator, so "0,9" parses as 0.9.
                        // Values must lie in (0, 1]: 0 and negative values are rejected, and 1 is
                        // accepted.
                        double q = java.lang.Double.parseDouble(res.replace(',', '.'));
                        if (q <= 0 || q > 1)
                            throw new KarstModException();
                        // The new value is saved in the config before the charts are touched, so
                        // the next update() also builds its DiagnosticEfficiency objects with it.
                        pRunMonitor.getConfig().setDEQuantile(varname, q);
                        // Either DiagnosticEfficiency may be null when de() found too few values,
                        // so each one is checked before it is updated.
                        if (deCalib != null)
                            deCalib.setQuantile(q);
                        if (deValid != null)
                            deValid.setQuantile(q);
                        deChart.repaint();
                    } catch (KarstModException | NumberFormatException ex) {
                        JOptionPane.showMessageDialog(deChart, "Value must be geater than 0 and lesser or equal to 1.",
                                "Wrong quantile value", JOptionPane.ERROR_MESSAGE);
                        // After the error message, the dialog reopens by calling the handler again
                        // with the same event; this repeats until the user cancels (res is null)
                        // or enters a valid value.
                        mouseClicked(e);
                    }
                }
            }
        });
        return btQuantile;
    }

    private JLabel createLabel(String pText, Varname pVarname) {
        JLabel label = Utils.createLabel("<html>" + pText + " (" + pVarname.getHtmlLabel() + ")</html>");
        label.setFont(Utilitaire.FONT_BOLD_11);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        return label;
    }

    /**
     * Copies the observed and simulated values at the observed variable's stage indices into
     * parallel arrays, and builds a DiagnosticEfficiency only if more than one value lies on each
     * side of the quantile.
     */
    private DiagnosticEfficiency de(WobjVar pObsVar, WobjVar pSimVar, double pQuantile) {
        double[] obs = new double[pObsVar.getIndices().length];
        double[] sim = new double[pObsVar.getIndices().length];
        int k = 0;
        int[] indices = pObsVar.getIndices();
        for (int i : indices) {
            Integer index = i;
            obs[k] = pObsVar.get(index);
            // The simulated value is read at the observed index, which requires both variables to
            // have been built with the same stage list, as update() does.
            sim[k] = pSimVar.get(index);
            ++k;
        }
        // Takes the smaller of n*q and n*(1-q) and requires it to be above 1. For example, with 4
        // indices and q = 0.5 the minimum is 2, so an object is built; with 2 indices and q = 0.5
        // the minimum is 1, so null is returned. An empty index set also yields null.
        return Math.min(pObsVar.getIndices().length * pQuantile,
                pObsVar.getIndices().length * (1 - pQuantile)) > 1 ?
                new DiagnosticEfficiency(obs, sim, pQuantile) : null; // too few values on either side of the quantile
    }

    /**
     * Square scatter marker centred on its point, with side fDiametre (default 8).
     */
    private static class Carre extends PointGraphique {
        private int fDiametre;

        public Carre(double pX, double pY, Color pColor) {
            super(pX, pY);
            setCouleur(pColor);
            fDiametre = 8;
        }

        @Override
        public void dessine(Graphics g, Repere pRepere) {
            double xPix = pRepere.getAxeH().valToPix(getX());
            double yPix = pRepere.getAxeV().valToPix(getY());
            // Points whose pixel coordinates are not finite are skipped, so NaN or infinite
            // component values draw nothing instead of a stray square.
            if (java.lang.Double.isFinite(xPix) && java.lang.Double.isFinite(yPix)) {
                g.setColor(getCouleur());
                // Half the side is subtracted to centre the square: with the default side of 8, r
                // is 4, and the square spans xPix-4 to xPix+4.
                int r = fDiametre / 2;
                g.fillRect((int) (xPix - r), (int) (yPix - r), fDiametre, fDiametre);
            }
        }

        @Override
        public void dessineLegende(Graphics2D pGraphics2d, int pX, int pY, int pWidth, int pHeight) {
            pGraphics2d.setColor(getCouleur());
            // The legend swatch fills the whole box it is given.
            pGraphics2d.fillRect(pX, pY, pWidth, pHeight);
        }

        @Override
        public int getDiametre() {
            return fDiametre;
        }

        @Override
        public void setDiametre(int pDiametre) {
            fDiametre = pDiametre;
        }

        @Override
        public boolean equals(Object pO) {
            // Two squares are equal only if they have the same class, the parent's equals() holds
            // and their sizes match; hashCode() combines the same two parts.
            if (pO == null || getClass() != pO.getClass()) return false;
            if (!super.equals(pO)) return false;
            Carre carre = (Carre) pO;
            return fDiametre == carre.fDiametre;
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), fDiametre);
        }
    }

    /**
     * Triangle scatter marker, apex up, centred on its point, with height and base both equal to
     * fDiametre (default 8).
     */
    private static class Triangle extends PointGraphique {
        private int fDiametre;

        public Triangle(double pX, double pY, Color pColor) {
            super(pX, pY);
            setCouleur(pColor);
            fDiametre = 8;
        }

        @Override
        public void dessine(Graphics g, Repere pRepere) {
            double xPix = pRepere.getAxeH().valToPix(getX());
            double yPix = pRepere.getAxeV().valToPix(getY());
            // As with squares, a point with non-finite pixel coordinates is not drawn.
            if (java.lang.Double.isFinite(xPix) && java.lang.Double.isFinite(yPix)) {
                g.setColor(getCouleur());
                int r = fDiametre / 2;
                java.awt.Polygon p = new java.awt.Polygon();
                // The apex sits r pixels above the point and the base r pixels below it, spanning
                // xPix-r to xPix+r; with the default size of 8, the triangle is 8 pixels wide and
                // 8 pixels high.
                p.addPoint((int) xPix, (int) (yPix - r)); // sommet
                p.addPoint((int) (xPix + r), (int) (yPix + r)); // sommet
                p.addPoint((int) (xPix - r), (int) (yPix + r)); // sommet
                g.fillPolygon(p);
            }
        }

        @Override
        public void dessineLegende(Graphics2D pGraphics2d, int pX, int pY, int pWidth, int pHeight) {
            pGraphics2d.setColor(getCouleur());
            java.awt.Polygon p = new java.awt.Polygon();
            // The legend triangle is sized from pHeight alone and pWidth is not used: with pX=10,
            // pY=0 and pHeight=10 the corners are (15,0), (20,10) and (10,10).
            p.addPoint(pX + pHeight/2, pY); // sommet
            p.addPoint(pX + pHeight, pY + pHeight); // sommet
            p.addPoint(pX, pY + pHeight); // sommet
            pGraphics2d.fillPolygon(p);
        }

        @Override
        public int getDiametre() {
            return fDiametre;
        }

        @Override
        public void setDiametre(int pDiametre) {
            fDiametre = pDiametre;
        }

        @Override
        public boolean equals(Object pO) {
            // Equality and hashing follow the same rule as for squares: same class, parent
            // equality and the same size.
            if (pO == null || getClass() != pO.getClass()) return false;
            if (!super.equals(pO)) return false;
            Triangle triangle = (Triangle) pO;
            return fDiametre == triangle.fDiametre;
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), fDiametre);
        }
    }

    @Override
    public void setBusy(String pMessage) {
        // Removes the warning and the scroll pane and shows only a centred message; fBox and its
        // rows stay in the field for setReady().
        removeAll();
        // The layout is replaced so the single message label can be centred; setReady() installs a
        // BorderLayout again.
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.anchor = GridBagConstraints.CENTER;
        add(Utils.createLabel(pMessage), constraints);
        updateUI();
    }

    @Override
    public void setReady() {
        // Rebuilds the ready view from scratch, wrapping fBox in a new JScrollPane on each call,
        // so whatever rows update() put in fBox are shown again.
        removeAll();
        setLayout(new BorderLayout());
        add(fWarning, BorderLayout.NORTH);
        add(new JScrollPane(fBox), BorderLayout.CENTER);
        updateUI();
    }
}
