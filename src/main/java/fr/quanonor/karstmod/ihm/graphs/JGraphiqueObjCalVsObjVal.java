/*
 * Plots the weighted objective of each run as a scatter, with its validation value horizontally
 * and its calibration value vertically, over a first-bisector background on an orthonormal
 * drawing. The constructor sets the style and axis labels once. maj rebuilds the single series
 * from a WobjRunResults. Each point reports the series' current colour rather than a stored one.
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

public class JGraphiqueObjCalVsObjVal extends JPanneauGraphique
{
   
	private final NuageDePoint fSerie = new NuageDePoint(Messages.getString("WOBJCalvsSim"));

	public JGraphiqueObjCalVsObjVal()
	{
		super(Messages.getString("WOBJCalvsSim"), Messages.getString("JResults.34"), false);
		fSerie.setCouleur(Styles.COULEUR_POINT);
		fSerie.setCursorable(false);
        // Points on this grey line have equal validation and calibration values.
        Fond bissectrice = new PremiereBissectrice("First bisector");
        bissectrice.setColor(new Color(120,120,120, 90));

		setBorder(BorderFactory.createEtchedBorder());

        // Style du dessin --------------------------------------------------
        setControleEnabled(true);
        getDessin().setAfficheNomCourbe(true);
        getDessin().setMarges(new Marges(10.,15.,3.,3.));
        getDessin().setOrthonorme(true);
        getDessin().setTitle(Messages.getString("WOBJCalvsSim"));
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
        ajouterSerie(0, fSerie);
        // The first label names validation and the second calibration, matching the horizontal and
        // vertical coordinates given to each point in maj.
        setEtiquette(0, "<html>" + Messages.getString("WOBJ.name")+" validation</html>", "<html>" + Messages.getString("WOBJ.name")+" calibration</html>");
	}

   public void clear()
   {
      fSerie.clear();
   }	

   public void maj(WobjRunResults pResults)
   {
      fSerie.clear();

      int diametre = 5;

      double[] objCalibration = pResults.getCalibrationResults().getValues();
      double[] objValidation = pResults.getValidationResults().getValues();

      if (objCalibration.length > 0)
      {
         // The loop runs to the calibration result count and also reads objValidation at each
         // index, so the validation array must be at least as long.
         for (int i = 0; i < pResults.getCalibrationResults().size(); i++)
         {
            // Overriding getCouleur makes every point follow the series colour at draw time, so
            // recolouring fSerie recolours existing points without rebuilding them.
            fSerie.ajouterPoint(new PointCourbe(objValidation[i], objCalibration[i], diametre, fSerie.getCouleur())
                  {
               @Override
               public Color getCouleur()
               {
                  return fSerie.getCouleur();
               }
                  });

         }
      }
      // The axes are refitted to the new points.
      ajuster();
   }
}
