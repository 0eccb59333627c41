/*
 * Plots, for each source curve, the XCorr of its values taken against themselves, restricted to
 * the index ranges of a FondPlage, with lags on a horizontal axis centred on zero. The constructor
 * builds one display curve per source curve on frame 0, with a fixed vertical grid from -1 to 1.
 * maj rebuilds every display curve from the current source values, shows a label when any
 * correlation reports missing values, then rescales the axes. clear empties the display curves but
 * not the sources.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Courbe;
import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.graphique.LabelWidget;
import fr.dbe.graphique.Marges;
import fr.dbe.graphique.PositionAxeH;
import fr.dbe.graphique.PositionAxeV;
import fr.dbe.util.commun.Plage;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.compute.XCorr;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.BorderFactory;

public class JGraphiqueAutoCorr extends JPanneauGraphique {
    private final Courbe[] fCourbesOrigine;
    /**
     * Parallel to fCourbesOrigine: the display curve at index i is rebuilt from the source at
     * index i on each maj.
     */
    private final Courbe[] fCourbes;
    private final FondPlage fFondPlage;
    private LabelWidget fLabelWidget;

    public JGraphiqueAutoCorr(final Courbe[] pCourbes, final FondPlage pFondPlage, final String pControlLabel) {
        super("", pControlLabel, false);
        fFondPlage = pFondPlage;
        fCourbesOrigine = pCourbes;
        fCourbes = new Courbe[pCourbes.length];
        for (int i = 0; i < fCourbesOrigine.length; i++) {
            // Each display curve copies its source's name and colour, cannot be picked by the
            // cursor, and is added to frame 0.
            fCourbes[i] = new Courbe(fCourbesOrigine[i].getNom(), 0, 1);
            fCourbes[i].setCouleur(fCourbesOrigine[i].getCouleur());
            fCourbes[i].setCursorable(false);
            this.ajouterSerie(0, fCourbes[i]);
        }
        this.setBorder(BorderFactory.createEtchedBorder());
        this.setControleEnabled(true);
        this.getDessin().setAfficheNomCourbe(true);
        this.getDessin().setMarges(new Marges(10.0, 15.0, 1.0, 1.0));
        this.getDessin().setTitle("<html>r<sub>xy</sub></html>");
        this.getDessin().getTitre().setVisible(true);
        this.getDessin().getTitre().setTransparence(0f);

        this.getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        this.getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        this.getRepere(0).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        this.getRepere(0).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        this.getRepere(0).setPositionAxes(PositionAxeH.ORIGINE, PositionAxeV.ORIGINE);
        // The vertical graduation is fixed at steps of 0.1 from -1 to 1, and the vertical grid
        // follows it.
        final double[] positions = {-1, -0.9, -0.8, -0.7, -0.6, -0.5, -0.4, -0.3, -0.2, -0.1, 0,
                0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1};
        this.getRepere(0).getAxeV().getGraduation().setPositions(positions);
        this.getRepere(0).getQuadrillageV().linkToGraduation();
        this.getRepere(0).getAxeH().getGraduation().setIntervalle(1);

        this.getRepere(0).getQuadrillageH().linkToGraduation();
        this.setEtiquette(0, Unit.getInstance().getBase().get(Dimension.TIME), "<html>r<sub>xy</sub></html>");
        // The horizontal label shows the current time unit, so this listener re-applies it
        // whenever the base unit changes.
        Unit.getInstance().baseProperty().addListener((observable, oldValue, newValue) -> setEtiquette(0, Unit.getInstance().getBase().get(Dimension.TIME), "<html>r<sub>xy</sub></html>"));
    }

    /**
     * Refresh the autocorrelation
     */
    public void maj() {
        // Old values are dropped first, so a curve whose source has two or fewer values stays
        // empty.
        clear();
        boolean missingValues = false;
        for (int i = 0; i < fCourbes.length; i++) {
            final Courbe courbe = fCourbes[i];
            double[] x = fCourbesOrigine[i].getValues().toArray();
            if (x.length > 2) {
                int nb = 0;
                // Inclusive range bounds index the source values directly: the range 2 to 4 copies
                // x[2], x[3] and x[4]. Unlike drawing, a (0, 0) range contributes x[0] here. The
                // ranges must lie within x and cover no more indices than x.length in total, or
                // the array access throws.
                final double[] tmpX = new double[x.length];
                for (final Plage p : fFondPlage.getPlages()) {
                    for (int j = p.getIndiceMin(); j <= p.getIndiceMax(); j++) {
                        tmpX[nb] = x[j];
                        nb++;
                    }
                }
                x = Arrays.copyOf(tmpX, nb);
                // The OR keeps the flag set once any curve reports missing values.
                missingValues |= majCourbe(x, courbe);
            }
        }
        if (missingValues) {
            // The label is created once and kept while values stay missing.
            if (fLabelWidget == null) {
                fLabelWidget = new LabelWidget(this.getDessin(), Messages.getString("missingQobsValues"), 0, 0);
                fLabelWidget.setFont(Styles.FONT_GRAPH_LABEL);
                fLabelWidget.setCouleurTexte(Color.GRAY);
                fLabelWidget.setVisible(true);
                fLabelWidget.setVerticalAnchor(1);
                fLabelWidget.setHorizontalAnchor(1);
                this.getDessin().addWidget(fLabelWidget);
            }
        } else {
            if (fLabelWidget != null) {
                // Removing the label and clearing the reference makes a later maj with missing
                // values build a new one.
                this.getDessin().removeWidget(fLabelWidget);
            }
            fLabelWidget = null;
        }
        this.ajuster();
        // The lag window is ±10·log10(N), where N is the size of the first source curve; N = 1000
        // gives ±30. At least one source curve must exist.
        final double d = 10 * Math.log10(fCourbesOrigine[0].size());
        this.getRepere(0).setBornesX(-d, d);
    }

    /**
     * Builds a two-sided lag series. xCorrMoins is reversed for lags -(n-1) to 0, then xCorrPlus
     * from index 1 gives lags 1 to n-1, so lag 0 appears once. With 3 values in each, xCorr has 5
     * entries and XMin is -2. Both XCorr objects are built from x paired with itself.
     */
    private boolean majCourbe(final double[] x, final Courbe pCourbe) {
        final XCorr XCorrXY = new XCorr(x, x);
        final XCorr XCorrYX = new XCorr(x, x);
        final double[] xCorrPlus = XCorrXY.getValues();
        final double[] xCorrMoins = XCorrYX.getValues();

        // Leaves the curve empty when the two arrays hold one value or fewer in total.
        if (xCorrMoins.length + xCorrPlus.length > 1) {
            final double[] xCorr = new double[xCorrMoins.length + xCorrPlus.length - 1];
            pCourbe.setXMin(-(xCorrMoins.length - 1));

            int j = 0;
            for (int i = xCorrMoins.length - 1; i >= 0; i--) {
                xCorr[j++] = xCorrMoins[i];
            }
            for (int i = 1; i < xCorrPlus.length; i++) {
                xCorr[j++] = xCorrPlus[i];
            }
            pCourbe.setValuesDirect(xCorr);
        }
        // Missing values in either correlation make maj show the label.
        return XCorrXY.isValuesMissing() || XCorrYX.isValuesMissing();
    }

    /**
     * Empty all the series
     */
    public void clear() {
        // Only the display curves are cleared; fCourbesOrigine is left untouched.
        for (final Courbe courbe : fCourbes) {
            courbe.clearDirect();
        }
    }
}
