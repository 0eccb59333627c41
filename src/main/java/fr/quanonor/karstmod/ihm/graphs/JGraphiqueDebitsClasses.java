/*
 * Draws a flow-duration style scatter of observed and simulated discharges, using only the samples
 * whose indices fall inside the ranges of the shared FondPlage. maj gathers those samples from
 * each Courbe, sorts them through SortedDischarge, and plots each one as discharge against its
 * sorted value. It shows a warning label when observed values are missing. It then fits the axes
 * and snaps the vertical bound to a fixed tick table built once in the static block. The simulated
 * series is rebuilt only when observed data exist.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Courbe;
import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.graphique.LabelWidget;
import fr.dbe.graphique.Log10Function;
import fr.dbe.graphique.Marges;
import fr.dbe.graphique.NuageDePoint;
import fr.dbe.graphique.PointCourbe;
import fr.dbe.util.commun.Plage;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.Utils;
import fr.quanonor.karstmod.compute.SortedDischarge;
import fr.quanonor.karstmod.compute.SortedDischargeFormatter;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.run.QNorm;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.BorderFactory;

public class JGraphiqueDebitsClasses extends JPanneauGraphique
{
   /**
    * Vertical tick positions shared by every instance. Each one is QNorm.compute applied to (1 +
    * p) / 2 for a listed probability p, and maj also uses it to choose the upper vertical bound.
    */
   private static final double[] XTICKS;

   /**
    * Both series are rebuilt from scratch on every maj call and are never replaced, so the drawing
    * keeps its references to them.
    */
   private final NuageDePoint fSerieObs;

   private final NuageDePoint fSerieSim;

   /**
    * Supplies the index ranges used to pick samples. It is read again on each maj, so range edits
    * take effect at the next refresh.
    */
   private final FondPlage fFondPlage;

   private final Courbe fCourbeQobs;

   private final Courbe fCourbeQsim;

   /**
    * Null while no missing-values warning is shown; otherwise it holds the widget added to the
    * drawing, so the warning is created once and removed when the data become complete.
    */
   private LabelWidget fLabelWidget;

   static
   {
      double[] xticks = new double[]{0.1, 0.3, 0.5, 0.7, 0.8, 0.9, 0.95, 0.98, 0.99, 0.995, 0.998,
            0.9999};
      for (int i = 0; i < xticks.length; i++)
         xticks[i] = (1. + xticks[i]) / 2;
      XTICKS = QNorm.compute(xticks);
   }

   public JGraphiqueDebitsClasses(Courbe pCourbeQobs, Courbe pCourbeQsim, FondPlage pFondPlage,
         String pControlLabel)
   {
      super("", pControlLabel, false);

      fFondPlage = pFondPlage;

      fCourbeQobs = pCourbeQobs;
      fCourbeQsim = pCourbeQsim;

      // on crée les séries d'observations

      fSerieObs = new NuageDePoint(Messages.getString("observe.firstUpper"));
      fSerieObs.setCouleur(Styles.COULEURS_COURBE_QOBS);
      fSerieObs.setCursorable(false);
      fSerieSim = new NuageDePoint(Messages.getString("simule.firstUpper"));
      fSerieSim.setCouleur(Styles.COULEURS_COURBE_QSIM);
      fSerieSim.setCursorable(false);

      setBorder(BorderFactory.createEtchedBorder());

//       Style du dessin --------------------------------------------------
      setControleEnabled(true);

      getDessin().setAfficheNomCourbe(true);
      getDessin().setMarges(new Marges(10., 15., 3., 3.));
      getDessin().setTitle("");

      getDessin().getTitre().setVisible(true);
      getDessin().getTitre().setTransparence(0.0f);

      // Style du repere : ----------------------------------------------
      getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
      getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
      getRepere(0).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
      getRepere(0).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
      setScaleFunctions(0, new Log10Function(), null);

      // on ajoute les séries au dessin
      ajouterSerie(0, fSerieObs);
      ajouterSerie(0, fSerieSim);

      getRepere(0).getQuadrillageH().linkToGraduation();

      setEtiquette(0, Utils.addHtmlTag(Messages.getString("discharge.varName")),
            "probability (%)");

      setUnits(0, Utils.addHtmlTag(Messages.getString("BaseUnite.9")), null);

   }

   public void maj()
   {
      fSerieObs.clear();
      fSerieSim.clear();

      // Point size passed to every PointCourbe of both series.
      int diametre = 5;

      int nb;
      double[] qObs = fCourbeQobs.getValues().toArray();

      if (qObs.length > 0)
      {
         SortedDischarge sdObs;
         double[] discharges;
         // pour calculer les débits triés
         nb = 0;
         // The buffer is sized to the full series, so the ranges together must not cover more
         // indices than qObs holds, and each index must lie within qObs.
         discharges = new double[qObs.length];
         for (Plage p : fFondPlage.getPlages())
         {
            for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); i++)
            {
               discharges[nb++] = qObs[i];
            }
         }
         if (nb == 0)
            // nb == 0 if no period is defined
            return;
         // Trims the buffer to the nb gathered samples; with ranges 2..4 and 10..11, nb is 5.
         sdObs = new SortedDischarge(Arrays.copyOf(discharges, nb));

         // on ajoute un message d'avertissement si les valeurs de Qobs sont absentes
         if (sdObs.isValuesMissing())
         {
            if (fLabelWidget == null)
            {
               fLabelWidget = new LabelWidget(getDessin(),
                     Messages.getString("missingQobsValues"), 0, 0);
               fLabelWidget.setFont(Styles.FONT_GRAPH_LABEL);
               fLabelWidget.setCouleurTexte(Color.GRAY);
               fLabelWidget.setVisible(true);
               fLabelWidget.setVerticalAnchor(1);
               fLabelWidget.setHorizontalAnchor(1);
               getDessin().addWidget(fLabelWidget);
            }
         }
         else
         {
            // Removing the widget only when one exists keeps repeated refreshes with complete data
            // harmless.
            if (fLabelWidget != null)
               getDessin().removeWidget(fLabelWidget);
            fLabelWidget = null;
         }

         // on met à jour la série d'observations
         for (int i = 0; i < sdObs.size(); i++)
         {
            // The horizontal value is the discharge and the vertical value is the sorted value,
            // which is the coordinate the XTICKS positions apply to.
            fSerieObs.ajouterPoint(
                  new PointCourbe(sdObs.discharge(i), sdObs.value(i), diametre, fSerieObs.getCouleur()));
         }

         // maintenant pour les valeurs simulées
         double[] qSim = fCourbeQsim.getValues().toArray();

         if (qSim.length > 0)
         {

            SortedDischarge sdSimObs;
            // pour calculer les débits triés
            {
               nb = 0;
               discharges = new double[qSim.length];
               // The same ranges now index qSim, so qSim must also contain every index that the
               // ranges cover.
               for (Plage p : fFondPlage.getPlages())
               {
                  for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); i++)
                  {
                     discharges[nb++] = qSim[i];
                  }
                }
               if (nb == 0)
                  return;
               sdSimObs = new SortedDischarge(Arrays.copyOf(discharges, nb));
            }

            // on ajoute les valeurs trièes à la série
            for (int i = 0; i < sdSimObs.size(); i++)
            {
               fSerieSim.ajouterPoint(new PointCourbe(sdSimObs.discharge(i), sdSimObs.value(i),
                     diametre, fSerieSim.getCouleur()));
            }
         }
      }

      // The axes are fitted to the data first, so that getMax below reflects the plotted points.
      ajuster();

      // mise en place des graduations
      double max = XTICKS[XTICKS.length - 1];
      double valMax = getRepere(0).getAxeV().getMax();
      // Scans down from the second-highest tick for the first tick below valMax and takes the tick
      // just above it. If valMax lies between XTICKS[3] and XTICKS[4], max becomes XTICKS[4]. If
      // no tick is below valMax, max stays at the last tick. This relies on XTICKS rising with
      // index.
      for (int i = XTICKS.length - 2; i >= 0; i--)
      {
         if (XTICKS[i] < valMax)
         {
            max = XTICKS[i + 1];
            break;
         }
      }
      ajusterY(0, 0, max);
      getRepere(0).getAxeV().getGraduation().setPositions(XTICKS);
      getRepere(0).getAxeV().getGraduation().setFormatter(new SortedDischargeFormatter());

   }

   /**
    * Empties both series only; the warning widget, the axis bounds and the ticks stay as they are.
    */
   public void clear()
   {
      fSerieObs.clear();
      fSerieSim.clear();
   }


}
