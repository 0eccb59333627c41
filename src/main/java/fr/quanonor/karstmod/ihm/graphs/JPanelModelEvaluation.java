/*
 * Reruns the best model once and, for each variable used by the run's objective function, adds a
 * row of charts to a vertical box that compares calibration stages with validation stages. The
 * charts are a diagnostic efficiency chart with a quantile editor, a radar of every objective
 * function allowed for the variable, a grid of KGE and KGENP component scatter plots, and a KGE
 * decomposition chart. update clears the box and then appends the rows one by one. setBusy swaps
 * the whole content for a centred message. setReady wraps the same box again, so the rows built
 * earlier come back unchanged. Carre and Triangle draw the KGE and KGENP points.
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
import fr.quanonor.karstmod.compute.DiagnosticEfficiency;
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

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ReadOnlyListProperty;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Model evaluation panel
 */
public class JPanelModelEvaluation extends JPanel implements Busyable {

  /**
   * Holds one GridBag row per variable; it outlives setBusy and setReady because only its scroll
   * pane is replaced.
   */
  private final Box fBox = Box.createVerticalBox();

  public JPanelModelEvaluation() {
    super(new BorderLayout());
    add(new JScrollPane(fBox), BorderLayout.CENTER);
  }

  public void clear() {
    fBox.removeAll();
    this.updateUI();
  }

  /**
   * Runs the model only once, and that single RunResult is scored for every variable and both
   * stage sets; pIOShift is passed straight to each objective initialisation.
   */
  public void update(RunMonitor pRunMonitor, RunParameters pRunParameters, int pIOShift) {
    clear();

    // Routines are reset before running the best model from the global stage's start to its end.
    pRunMonitor.getBestRunModel().resetRoutines();
    RunResult result =
        pRunMonitor
            .getBestRunModel()
            .run(pRunMonitor.getGlobalStage().getDebut(), pRunMonitor.getGlobalStage().getFin());

    for (Varname varname : pRunParameters.getWobjFunction().getUsedVarnames()) {

      // One part is added for each allowed function class, and objLabels records the names in the
      // same order, so the radar axes line up with the part indices used below.
      GlobalObjectiveFunction gof = new GlobalObjectiveFunction();
      String[] objLabels = new String[varname.getAllowedFunc().length];
      int p = 0;
      for (Class<? extends AbstractObjectiveFunction> fctClass : varname.getAllowedFunc()) {
        ObjectiveFunctionDescriptor desc =
            new ObjectiveFunctionDescriptor(1, fctClass, varname, WobjDataConverter.IDENTITY, null, null);
        gof.addPart(desc);
        objLabels[p++] = desc.getFunctionName();
      }
      JPanel hBox = new JPanel(new GridBagLayout());
      fBox.getInsets().set(0, 0, 0, 0);
      fBox.add(hBox);

      String strCalibration = "Calibration";
      String strValidation = "Validation";
      // These colours replace the ones given to the CourbeRadar constructors, so the calibration
      // curve ends up black rather than blue.
      Map<String, Color> mapCouleur = Map.of(strCalibration, Color.BLACK, strValidation, Color.RED);
      Map<String, CourbeRadar> courbes = new HashMap<>();
      courbes.put(strCalibration, new CourbeRadar(strCalibration, Color.BLUE));
      courbes.put(strValidation, new CourbeRadar(strValidation, Color.RED));
      for (Map.Entry<String, CourbeRadar> entry : courbes.entrySet()) {
        entry.getValue().setCouleur(mapCouleur.get(entry.getKey()));
      }

      // Each of the six scatter maps holds a calibration series and a validation series; the loop
      // below gives them the same black and red as the radar.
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

      for (Map<String, NuageDePoint> map : List.of(
        courbesKgeAlphaR, courbesKgeAlphaBeta, courbesKgeBetaR,
        courbesKgenpAlphaR, courbesKgenpAlphaBeta, courbesKgenpBetaR)) {
        for (var entry : map.entrySet()) {
          entry.getValue().setCouleur(mapCouleur.get(entry.getKey()));
        }
      }

      // Keeps the KGE instance per stage set for the decomposition chart; if KGE is not among the
      // allowed functions, both lookups later return null.
      Map<String, KGE> kges = new HashMap<>();

      // The same gof is re-initialised with each stage set before compute, so the values read from
      // its functions belong to the stage set being handled.
      for (Map.Entry<String, ReadOnlyListProperty<StageBounds>> entry : Map.of(strCalibration, pRunParameters.getCalibrationStages(), strValidation, pRunParameters.getValidationStages()).entrySet()) {
        gof.init(pRunParameters.getInputData(), entry.getValue(), 1, Integer.MIN_VALUE, pIOShift);
        WobjResult objRes = gof.compute(result);

        for (int i = 0; i < gof.getActivePartNumber(); i++) {
          // Each part's value is multiplied by the number of active parts before it reaches the
          // radar; for example, with 5 active parts a value of 0.15 is plotted as 0.75.
          courbes.get(entry.getKey()).ajoute(objRes.getObjs()[i] * gof.getActivePartNumber());
          // Matching uses class equality, so only parts whose class is exactly KGE or KGENP feed
          // the scatter plots; their R, alpha and beta are read from the function state left by
          // compute.
          if (KGE.class.equals(gof.getDescriptors().get(i).getFunctionClass())) {
            var kge = ((KGE) gof.getFunction(i));
            kges.put(entry.getKey(), kge);
            double R = kge.getR();
            double alpha = kge.getAlpha();
            double beta = kge.getBeta();
            Color couleur = mapCouleur.get(entry.getKey());
            // A single KGE part gives one square to each of the three charts: (alpha, R), (alpha,
            // beta) and (beta, R).
            courbesKgeAlphaR.get(entry.getKey()).ajouterPoint(new Carre(alpha, R, couleur));
            courbesKgeAlphaBeta.get(entry.getKey()).ajouterPoint(new Carre(alpha, beta, couleur));
            courbesKgeBetaR.get(entry.getKey()).ajouterPoint(new Carre(beta, R, couleur));
          } else if (KGENP.class.equals(gof.getDescriptors().get(i).getFunctionClass())) {
            var kgenp = ((KGENP) gof.getFunction(i));
            double R = kgenp.getR();
            double alpha = kgenp.getAlpha();
            double beta = kgenp.getBeta();
            Color couleur = mapCouleur.get(entry.getKey());
            courbesKgenpAlphaR.get(entry.getKey()).ajouterPoint(new Triangle(alpha, R, couleur));
            courbesKgenpAlphaBeta.get(entry.getKey()).ajouterPoint(new Triangle(alpha, beta, couleur));
            courbesKgenpBetaR.get(entry.getKey()).ajouterPoint(new Triangle(beta, R, couleur));
          }
        }
      }

      // Diagnostic efficiency is computed outside gof, from the observed input column and the
      // simulated values, each restricted first to the calibration stages and then to the
      // validation stages.
      ReadOnlyListProperty<StageBounds> stages = pRunParameters.getCalibrationStages();
      WobjVar obsVar = new WobjVar(
        varname, pRunParameters.getInputData().getValues(varname.getColumnName()),
        null, WobjDataConverter.IDENTITY, stages);
      WobjVar simVar = new WobjVar(
        varname, result.getValues(varname), null, WobjDataConverter.IDENTITY, stages);
      // The quantile comes from the per-variable configuration; de returns null when there are too
      // few values in one of the tails.
      DiagnosticEfficiency deCalib = de(obsVar, simVar, pRunMonitor.getConfig().getDEQuantile(varname));
      stages = pRunParameters.getValidationStages();
      obsVar = new WobjVar(
        varname, pRunParameters.getInputData().getValues(varname.getColumnName()),
        null, WobjDataConverter.IDENTITY, stages);
      simVar = new WobjVar(
        varname, result.getValues(varname), null, WobjDataConverter.IDENTITY, stages);
      DiagnosticEfficiency deValid = de(obsVar, simVar, pRunMonitor.getConfig().getDEQuantile(varname));

      DEChart deChart = new DEChart("Diagnostic efficiency (" + varname.getHtmlLabel() + ")", deCalib, deValid);
      deChart.getDessin().setMarges(new Marges(0., 1., 0., 0.));
      KGEChart kgeChart = new KGEChart("KGE decomposition (" + varname.getHtmlLabel() + ")",
        kges.get(strCalibration), kges.get(strValidation)
      );
      kgeChart.getDessin().setMarges(new Marges(0., 1., 0., 0.));

      // The radar axes are the objective names gathered above, in the order of the gof parts.
      GraphiqueRadar radar =
        new GraphiqueRadar(
          "Performance criteria (" + varname.getHtmlLabel() + ")",
          objLabels, 0.4487989505128276, 0, 1, .2, .2);
      radar.getDessin().setMarges(new Marges(0., 1., 0., 0.));
      radar.getDessin().getTitre().setFont(Utilitaire.FONT_PLAIN_10);
      radar.getDessin().getLegende().setFont(Utilitaire.FONT_PLAIN_9);
      radar.getDessin().getLegende().setCadre(false);
      radar.getDessin().getLegende().setTransparence(0.8F);
      radar.getDessin().getLegende().setPosY(6);
      radar.getDessin().getLegende().setDxGauche(-14);

      String strAlpha = "Alpha (relative variability)";
      String strBeta = "Beta (bias)";
      String strR = "Correlation";
      // Every scatter chart gets both the KGE series (squares) and the KGENP series (triangles),
      // so the two criteria share one plot for each stage set.
      JPanneauGraphique chartKgeAlphaR = new KgeChart(
        "Alpha vs Correlation (" + varname.getHtmlLabel() + ")",
        0.5, 1.5, 0, 1, strAlpha, "<html>" + strR + " (" + varname.getHtmlLabel() + ")</html>");
      chartKgeAlphaR.ajouterSeries(0, new ArrayList<>(courbesKgeAlphaR.values()));
      chartKgeAlphaR.ajouterSeries(0, new ArrayList<>(courbesKgenpAlphaR.values()));

      // A 12-point font is derived from the first chart's vertical axis font and is then applied
      // to both axes of all three scatter charts.
      Font f = chartKgeAlphaR.getRepere(0).getAxeV().getActualFont();
      f = new Font(f.getFamily(), f.getStyle(), 12);
      chartKgeAlphaR.getRepere(0).getAxeV().setPolice(f);
      chartKgeAlphaR.getRepere(0).getAxeH().setPolice(f);

      // ajuster is called after the series are added, once each chart is filled.
      chartKgeAlphaR.ajuster();
      JPanneauGraphique chartKgeAlphaBeta = new KgeChart(
        "Alpha vs Beta (" + varname.getHtmlLabel() + ")",
        0.5, 1.5, 0.5, 1.5, strAlpha, "<html>" + strBeta + " (" + varname.getHtmlLabel() + ")</html>");
      chartKgeAlphaBeta.ajouterSeries(0, new ArrayList<>(courbesKgeAlphaBeta.values()));
      chartKgeAlphaBeta.ajouterSeries(0, new ArrayList<>(courbesKgenpAlphaBeta.values()));
      chartKgeAlphaBeta.getRepere(0).getAxeV().setPolice(f);
      chartKgeAlphaBeta.getRepere(0).getAxeH().setPolice(f);
      chartKgeAlphaBeta.ajuster();
      JPanneauGraphique chartKgeBetaR = new KgeChart(
        "Beta vs Correlation (" + varname.getHtmlLabel() + ")",
        0.5, 1.5, 0, 1, strBeta, "<html>" + strR + " (" + varname.getHtmlLabel() + ")</html>");
      chartKgeBetaR.ajouterSeries(0, new ArrayList<>(courbesKgeBetaR.values()));
      chartKgeBetaR.ajouterSeries(0, new ArrayList<>(courbesKgenpBetaR.values()));
      chartKgeBetaR.getRepere(0).getAxeV().setPolice(f);
      chartKgeBetaR.getRepere(0).getAxeH().setPolice(f);
      chartKgeBetaR.ajuster();

      // The 2 by 2 grid holds only three charts, so the fourth cell stays empty.
      JPanel kgePane = new JPanel(new GridLayout(2, 2));
      kgePane.add(chartKgeAlphaR);
      kgePane.add(chartKgeAlphaBeta);
      kgePane.add(chartKgeBetaR);

      // The label acts as a button: hovering makes it opaque with a darker grey, and clicking
      // opens the quantile prompt.
      JLabel btQuantile = Utils.createLabel(" ... ");
      btQuantile.setToolTipText("Set High flow quantile...");
      btQuantile.setBorder(BorderFactory.createTitledBorder(""));
      btQuantile.setBackground(Color.LIGHT_GRAY);
      btQuantile.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseEntered(MouseEvent e) {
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
          // The prompt is seeded with the current quantile; cancelling returns null and leaves
          // everything unchanged.
          String res = JOptionPane.showInputDialog(deChart, "High flow quantile", pRunMonitor.getConfig().getDEQuantile(varname));
          if (res != null) {
            try {
              // A comma is accepted as the decimal separator, so "0,9" becomes 0.9; the accepted
              // range is (0, 1], so 0 is rejected and 1 is kept, and text that cannot be parsed
              // also ends in the catch.
              double q = Double.parseDouble(res.replace(',', '.'));
              if (q <= 0 || q > 1)
                throw new Exception();
              // The configuration is updated even if both efficiencies are null, which happens
              // when de found too few values; in that case only the stored quantile changes.
              pRunMonitor.getConfig().setDEQuantile(varname, q);
              if (deCalib != null)
                deCalib.setQuantile(q);
              if (deValid != null)
                deValid.setQuantile(q);
              deChart.repaint();
            } catch (Exception ex) {
              JOptionPane.showMessageDialog(
                deChart, "Value must be geater than 0 and lesser or equal to 1.",
                "Wrong quantile value",
                JOptionPane.ERROR_MESSAGE);
              // ask again until a valid value is given or the dialog is cancelled
              mouseClicked(e);
            }
          }
        }
      });

      // Row 1 holds the headers with weighty 0, so they keep their preferred height; row 2 holds
      // the charts with weighty 1, so it takes all extra height. Columns run from 1 to 4.
      hBox.getInsets().set(0, 0, 0, 0);
      GridBagConstraints gc = new GridBagConstraints();
      gc.gridy = 1;
      gc.gridwidth = 1;
      gc.gridx = 1;
      gc.weighty = 0;
      gc.gridheight = 1;
      gc.weightx = 1;
      gc.fill = GridBagConstraints.BOTH;
      gc.anchor = GridBagConstraints.CENTER;
      gc.insets = new Insets(0, 0, 0, 0);
      gc.ipady = 0;
      gc.ipadx = 0;
      hBox.add(Utils.createHorizontalBox(0, true,
        new Component[]{createLabel("Diagnostic efficiency", varname), btQuantile}), gc);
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

      // The radar series are set once the row has been laid out, taken from the courbes map in its
      // HashMap iteration order.
      radar.setSeries(courbes.values().stream().toArray(CourbeRadar[]::new));

      // The UI is refreshed after each variable's row is added, not only once at the end.
      this.updateUI();
    }
  }

  /**
   * Builds a bold, centred header as HTML so that the variable's HTML label renders inside it.
   */
  private JLabel createLabel(String pText, Varname pVarname) {
    JLabel label = Utils.createLabel("<html>" + pText + " (" + pVarname.getHtmlLabel() + ")</html>");
    label.setFont(Utilitaire.FONT_BOLD_11);
    label.setHorizontalAlignment(JLabel.CENTER);
    return label;
  }

  /**
   * Reads observed and simulated values at the observed variable's indices, which are restricted
   * to its stages; both arrays therefore have the same length and order. The result is null unless
   * both tails hold more than one value: with 100 indices and q = 0.9, min(90, 10) = 10 and the
   * object is built, while with 10 indices and q = 0.95, min(9.5, 0.5) = 0.5 gives null.
   */
  private DiagnosticEfficiency de(WobjVar pObsVar, WobjVar pSimVar, double pQuantile) {
    double[] obs = new double[pObsVar.getIndices().length];
    double[] sim = new double[pObsVar.getIndices().length];
    int k = 0;
    for (int i : pObsVar.getIndices()) {
      obs[k] = pObsVar.get(i);
      sim[k] = pSimVar.get(i);
      k++;
    }
    return Math.min(pObsVar.getIndices().length*pQuantile, pObsVar.getIndices().length*(1-pQuantile)) > 1 ?
      new DiagnosticEfficiency(obs, sim, pQuantile) : null;
  }

  /**
   * Square marker centred on its point, with a default side of 8 pixels.
   */
  private static class Carre extends PointGraphique {

    private int fDiametre;

    public Carre(double pX, double pY, Color pColor) {
      super(pX, pY);
      setCouleur(pColor);
      fDiametre = 8;
    }

    /**
     * Points that map to non-finite pixel coordinates, such as a NaN alpha or R, are not drawn.
     */
    public void dessine(Graphics g, Repere pRepere) {
      double xPix = pRepere.getAxeH().valToPix(this.getX());
      double yPix = pRepere.getAxeV().valToPix(this.getY());
      if (Double.isFinite(xPix) && Double.isFinite(yPix)) {
        g.setColor(this.getCouleur());
        // fDiametre / 2 is an integer division, so with an odd side such as 9 the offset r is 4
        // and the square extends 4 pixels left and 5 right.
        double r = fDiametre / 2;
        g.fillRect((int)(xPix - r), (int)(yPix - r), fDiametre, fDiametre);
      }
    }

    /**
     * The legend swatch is a square whose side equals pHeight.
     */
    public void dessineLegende(Graphics2D pGraphics2d, int pX, int pY,
                               int pWidth, int pHeight) {
      pGraphics2d.setColor(getCouleur());
      pGraphics2d.fillRect(pX, pY, pHeight, pHeight);
    }

    public int getDiametre() {
      return fDiametre;
    }

    /**
     * The new size applies to later dessine calls; the legend swatch depends only on the height
     * passed to it.
     */
    public void setDiametre(int pDiametre) {
      fDiametre = pDiametre;
    }
  }

  /**
   * Upward triangle marker centred on its point, with a default size of 8 pixels.
   */
  private static class Triangle extends PointGraphique {

    private int fDiametre;

    public Triangle(double pX, double pY, Color pColor) {
      super(pX, pY);
      setCouleur(pColor);
      fDiametre = 8;
    }

    public void dessine(Graphics g, Repere pRepere) {
      double xPix = pRepere.getAxeH().valToPix(this.getX());
      double yPix = pRepere.getAxeV().valToPix(this.getY());
      if (Double.isFinite(xPix) && Double.isFinite(yPix)) {
        g.setColor(this.getCouleur());
        // With r = 4, the apex sits 4 pixels above the point and the base runs 4 pixels below it,
        // 8 pixels wide.
        double r = fDiametre / 2;
        Polygon p = new Polygon();
        p.addPoint((int)xPix, (int)(yPix - r));
        p.addPoint((int)(xPix + r), (int)(yPix + r));
        p.addPoint((int)(xPix - r), (int)(yPix + r));
        g.fillPolygon(p);
      }
    }

    /**
     * The legend triangle fits a pHeight by pHeight square, with its apex at the middle of the top
     * edge.
     */
    public void dessineLegende(Graphics2D pGraphics2d, int pX, int pY,
                               int pWidth, int pHeight) {
      pGraphics2d.setColor(getCouleur());
      Polygon p = new Polygon();
      p.addPoint(pX + (pHeight / 2), pY);
      p.addPoint(pX + pHeight, pY + pHeight);
      p.addPoint(pX, pY + pHeight);
      pGraphics2d.fillPolygon(p);
    }

    public int getDiametre() {
      return fDiametre;
    }

    public void setDiametre(int pDiametre) {
      fDiametre = pDiametre;
    }
  }

  /**
   * Removes the scroll pane and shows only the message, centred in a GridBagLayout; fBox keeps its
   * rows for setReady to show again.
   */
  @Override
  public void setBusy(String pMessage) {
    removeAll();
    setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1;
    constraints.anchor = GridBagConstraints.CENTER;
    add(Utils.createLabel(pMessage), constraints);
    updateUI();
  }

  /**
   * Restores the layout from the constructor and wraps fBox in a new scroll pane. Called from a
   * worker, it runs on the event thread after the setBusy posted there before.
   */
  public void setReady() {
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(this::setReady);
      return;
    }
    // A fresh scroll pane is created because the previous one was removed by setBusy.
    removeAll();
    setLayout(new BorderLayout());
    add(new JScrollPane(fBox), BorderLayout.CENTER);
    updateUI();
  }
}
