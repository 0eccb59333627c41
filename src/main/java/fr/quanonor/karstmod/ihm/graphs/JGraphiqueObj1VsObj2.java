/*
 * Plots one objective function against another for each stored run, with calibration and
 * validation runs as two coloured point sets over a first-bisector background. The constructor
 * styles an orthonormal drawing and registers both series and the bisector. maj relabels the axes
 * for the two chosen function indices, divides each value by that function's weight and refills
 * both series. It clears the plot instead when either index is not below the active part count.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Fond;
import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.graphique.Marges;
import fr.dbe.graphique.NuageDePoint;
import fr.dbe.graphique.PointCourbe;
import fr.dbe.graphique.PremiereBissectrice;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;

import java.awt.Color;

import javax.swing.BorderFactory;

public class JGraphiqueObj1VsObj2 extends JPanneauGraphique
{
   private final static String OBJ1 = Messages.getString("OBJ1.name");

   private final static String OBJ2 = Messages.getString("OBJ2.name");

   /**
    * Points from calibration runs; the validation series is filled in the same pass of maj.
    */
   private final NuageDePoint fSerieObj1VsObj2Calibration = new NuageDePoint("Calibration");

   private final NuageDePoint fSerieObj1VsObj2Validation;

   public JGraphiqueObj1VsObj2()
   {
      super(Messages.getString("JResults.38"), Messages.getString("JResults.34"), false);
      fSerieObj1VsObj2Calibration.setCouleur(Styles.COULEUR_CALIBRATION);
      fSerieObj1VsObj2Calibration.setCursorable(false);
      fSerieObj1VsObj2Validation = new NuageDePoint("Validation");
      fSerieObj1VsObj2Validation.setCouleur(Styles.COULEUR_VALIDATION);
      fSerieObj1VsObj2Validation.setCursorable(false);
      // The translucent grey bisector marks where both coordinates are equal, and it sits at 45
      // degrees because the drawing is orthonormal.
      Fond bissectrice = new PremiereBissectrice("First bisector");
      bissectrice.setColor(new Color(120, 120, 120, 90));

      setBorder(BorderFactory.createEtchedBorder());

//       Style du dessin --------------------------------------------------
      setControleEnabled(true);
      getDessin().setAfficheNomCourbe(true);
      getDessin().setOrthonorme(true);
      getDessin().setMarges(new Marges(10., 15., 1., 1.));
      // The title is set but hidden, so the axis labels written in maj carry the meaning of the
      // plot.
      getDessin().setTitle("<html>" + OBJ1 + " vs " + OBJ2 + "<html>");
      getDessin().getTitre().setVisible(false);
      getDessin().getTitre().setTransparence(0.0f);

      // Style du repere : ----------------------------------------------
      getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
      getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
      getRepere(0).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
      getRepere(0).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);

      getRepere(0).getQuadrillageH().linkToGraduation();
      getRepere(0).getQuadrillageV().linkToGraduation();
      getRepere(0).ajouteFond(bissectrice);
      ajouterSerie(0, fSerieObj1VsObj2Calibration);
      ajouterSerie(0, fSerieObj1VsObj2Validation);
   }

   public void clear()
   {
      fSerieObj1VsObj2Calibration.clear();
      fSerieObj1VsObj2Validation.clear();
   }

   public void maj(WobjRunResults pResults, int pFct1Indice, int pFct2Indice)
   {
      // An index equal to or above the active part count is rejected. With 3 active parts, indices
      // 0 to 2 are accepted and 3 triggers clear.
      if (pResults.getGlobalObjectiveFunction()
            .getActivePartNumber() <= Math.max(pFct1Indice, pFct2Indice))
      {
         clear();
         return;
      }
      setEtiquette(0, "<html>" + pResults.functionLabel(pFct1Indice) + "</html>",
            "<html>" + pResults.functionLabel(pFct2Indice) + "</html>");
      fSerieObj1VsObj2Calibration.clear();
      fSerieObj1VsObj2Validation.clear();
      int diametre = 5;
      // The loops below run to each result set's size(), so every array must hold at least that
      // many entries.
      double[] obj1Calibration = pResults.getCalibrationResults().getValues(pFct1Indice);
      double[] obj2Calibration = pResults.getCalibrationResults().getValues(pFct2Indice);
      double[] obj1Validation = pResults.getValidationResults().getValues(pFct1Indice);
      double[] obj2Validation = pResults.getValidationResults().getValues(pFct2Indice);

      // Validation points are added only when calibration values exist; with no calibration
      // values, both series stay empty after ajuster.
      if (obj1Calibration.length > 0)
      {
         for (int i = 0; i < pResults.getCalibrationResults().size(); i++)
         {
            // Each coordinate is divided by its own function weight. For a value of 0.6 with
            // weight 2, the point lies at 0.3.
            fSerieObj1VsObj2Calibration.ajouterPoint(new PointCourbe(
                  obj1Calibration[i] / pResults.getWeight(pFct1Indice),
                  obj2Calibration[i] / pResults.getWeight(pFct2Indice), diametre,
                  fSerieObj1VsObj2Calibration.getCouleur()));
         }
         for (int i = 0; i < pResults.getValidationResults().size(); i++)
         {
            fSerieObj1VsObj2Validation.ajouterPoint(new PointCourbe(
                  obj1Validation[i] / pResults.getWeight(pFct1Indice),
                  obj2Validation[i] / pResults.getWeight(pFct2Indice), diametre,
                  fSerieObj1VsObj2Validation.getCouleur()));
         }
      }
      // Refits the axes to the new points; repaint then redraws the panel right away.
      ajuster();
      repaint();
   }
}
