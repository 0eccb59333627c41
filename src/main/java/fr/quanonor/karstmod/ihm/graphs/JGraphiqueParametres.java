/*
 * Shows a grid of charts, one per model parameter, each plotting the calibration objective value
 * of every ParamsOut entry against that parameter's value. Two buttons act on the view: one moves
 * it into its own maximized window, and one saves the chart grid as an image. The constructor
 * builds the buttons and a scroll pane around fPanel, then addContent places them and creates the
 * charts once. setValues rebuilds fPanel with the charts of varying parameters and feeds them
 * points, while setBusy and setReady empty fPanel, so the charts reappear only on the next
 * setValues. Detaching and reattaching move the same component instances between this panel and
 * the frame.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Busyable;
import fr.dbe.graphique.JPanneauGraphique;
import fr.dbe.util.commun.Utilitaire;
import fr.dbe.util.ihm.Utils;
import fr.quanonor.karstmod.KarstModPreferences;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterConstraintType;
import fr.quanonor.karstmod.modele.ParamsOut;
import fr.quanonor.karstmod.run.ParamsOutArray;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.filechooser.FileFilter;

//==================================================================================================
/**
* Tracés de la fonction objectif en fonction de chaque paramètre.
*/
//--------------------------------------------------------------------------------------------------
public class JGraphiqueParametres
    extends JPanel
    implements Busyable
{
    //----------------------------------------------------------------------------------------------
    private static final int NB_COLS = 5;
    
    //----------------------------------------------------------------------------------------------
    private final JPanel fPanel;
    /**
     * Wraps fPanel. This scroll pane, not fPanel, is what addContent and removeContent move
     * between containers, so the charts travel with it.
     */
    private final JScrollPane fScrollPane;
    private final JButton fBtFenetre;
    private final JButton fBtEnrImg;
    /**
     * Created once and shared: addContent re-adds this same label wherever the content goes, and
     * Swing takes it out of its previous parent.
     */
    private final Component fLabel = Utils.createLabel("<html>" + Messages.getString("JGraphiqueParametres.0") + "</html>");
    
    /**
     * Built by the first addContent call, one chart per model parameter.
     */
    private JParamChart[] fCharts;
    
    /**
     * Read only in addContent, to size fCharts from its parameter count.
     */
    private final Model fModel;		// Modèle hydrologique
    
    //----------------------------------------------------------------------------------------------
    public JGraphiqueParametres(final Model pModel)
    {
        // Référence du modèle
        fModel = pModel;
        
        // Construction IHM
        setLayout(new GridBagLayout());
        
        //
        // Bouton pour créer une fenêtre contenant les fenêtres de visualisation
        //
        
        fBtFenetre = new JButton();
        fBtFenetre.setIcon(Utils.chargeIcone("fen.gif", JPanneauGraphique.class));
        fBtFenetre.setMargin(new Insets(1, 1, 1, 1));
        fBtFenetre.setToolTipText(Messages.getString("JGraphiqueParametres.1"));
        
        // Detaches the view: the reattach button goes into this panel in place of the content, and
        // the content components are added to a new frame. Either the reattach button or closing
        // the frame puts them back. Swing allows one parent per component, so addContent(f) also
        // pulls fBtEnrImg and fLabel out of this panel.
        fBtFenetre.addActionListener(pE -> {
            final JPanel parent = this;
            
            final JButton btRattacher = new JButton(Messages.getString("JGraphiqueParametres.2") +
                                                    " '" +
                                                    Messages.getString("WOBJvsParameters") +
                                                    "'");
            
            parent.add(btRattacher);
            
            removeContent(parent);
            
            // Hidden before addContent(f) adds it to the frame, so it stays invisible there and no
            // second detach can start while the frame is open.
            fBtFenetre.setVisible(false);
            
            final JFrame f = new JFrame(Messages.getString("WOBJvsParameters"));
            
            // Reattaches by the same steps as windowClosing below: remove the reattach button,
            // move the content back, show the detach button, refresh, then dispose the frame.
            btRattacher.addActionListener(pEvent -> {
                parent.remove(btRattacher);
                addContent(parent);
                fBtFenetre.setVisible(true);
                parent.validate();
                parent.repaint();
                f.dispose();
            });
            
            f.setLayout(new GridBagLayout());
            
            addContent(f);
            
            // A zero preferred size keeps pack() from sizing the window from all the charts; the
            // maximized state then gives the real size.
            f.getContentPane().setPreferredSize(new Dimension(0, 0));
            
            f.setLocationRelativeTo(null);
            
            f.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(final WindowEvent pWindowEvent)
                {
                    parent.remove(btRattacher);

                    addContent(parent);

                    pWindowEvent.getWindow().dispose();
                    fBtFenetre.setVisible(true);

                    parent.validate();
                    parent.repaint();
                }
            });
            
            // Refreshes this panel, which at this point holds only the reattach button.
            parent.updateUI();
            parent.repaint();
            f.pack();
            f.setExtendedState(JFrame.MAXIMIZED_BOTH);
            f.setVisible(true);
        });
        
        //
        // Bouton pour enregistrer en image
        //
        
        fBtEnrImg = new JButton();
        fBtEnrImg.setIcon(Utils.chargeIcone("enr.gif", JPanneauGraphique.class));
        fBtEnrImg.setMargin(new Insets(1, 1, 1, 1));
        fBtEnrImg.setToolTipText(Messages.getString("JGraphiqueParametres.8"));
        fPanel = new JPanel(new GridBagLayout());
        // Saves fPanel as an image: picks the format, asks for a file until one is accepted, then
        // remembers the folder and writes the file.
        fBtEnrImg.addActionListener(pE -> {
            // Format d'enregistrement
            final String extension;
            
            // GIF when the installed ImageIO writers list its MIME type, otherwise JPEG; this
            // choice drives both the file filter and the appended extension.
            if (Arrays.asList(ImageIO.getWriterMIMETypes()).contains("image/gif"))
            {
                extension = "gif";
            }
            else
            {
                extension = "jpeg";
            }
            
            File f = null;
            
            try
            {
                final String dir = KarstModPreferences.get(KarstModPreferences.Key.LAST_IMG_WOBJS_DIR, ".");
                final JFileChooser jfc = new JFileChooser(dir);
                
                jfc.setAcceptAllFileFilterUsed(false);
                jfc.setMultiSelectionEnabled(false);
                
                // Filtre
                jfc.setFileFilter(new FileFilter()
                {
                    @Override
                    public boolean accept(final File pFile)
                    {
                        // Directories are accepted so the user can navigate; files match on the
                        // extension regardless of case.
                        return pFile.getAbsolutePath().toLowerCase().endsWith("." + extension) || pFile.isDirectory();
                    }
                    
                    @Override
                    public String getDescription()
                    {
                        return Messages.getString("JGraphiqueParametres.14") + extension.toUpperCase();
                    }
                });
                
                boolean continuer = true;
                
                // Repeats until a file is accepted, either a new name or a confirmed overwrite.
                // Closing the confirmation dialog returns CLOSED_OPTION, which matches no case, so
                // the chooser opens again as with NO.
                while (continuer)
                {
                    if (jfc.showSaveDialog(this) == JFileChooser.CANCEL_OPTION)
                    {
                        return;
                    }
                    
                    f = jfc.getSelectedFile();
                    
                    /*
                    * S'il n'y a pas l'extension désirée, on l'ajoute au fichier.
                    */
                    
                    if (!f.getAbsolutePath().toLowerCase().endsWith("." + extension.toLowerCase()))
                    {
                        // With GIF, 'plot' becomes 'plot.gif' and 'plot.png' becomes
                        // 'plot.png.gif', while 'PLOT.GIF' is kept as is; the existence check
                        // below runs on this final name.
                        f = new File(f.getAbsolutePath() + "." + extension);
                    }
                    
                    /*
                    * On vérifie l'existence du fichier.
                    */
                    
                    if (f.exists())
                    {
                        switch(JOptionPane.showConfirmDialog(this,
                                Messages.getString("JGraphiqueParametres.17"),
                                Messages.getString("JGraphiqueParametres.18"),
                                JOptionPane.YES_NO_CANCEL_OPTION))
                        {
                            case JOptionPane.YES_OPTION: // Oui, on sort de la boucle et on sauvegarde l'image.
                            {
                                continuer = false;
                                break;
                            }
                            case JOptionPane.NO_OPTION: // Non, on recommence.
                            {
                                break;
                            }
                            case JOptionPane.CANCEL_OPTION: // Annuler, on sort de la sauvegarde et donc de la fonction.
                            {
                                return;
                            }
                        }
                    }
                    else
                    {
                        continuer = false;
                    }
                }
            }
            
            catch (final Exception pE2)
            {
                // Any exception while choosing the file shows a message and abandons the save
                // before anything is stored or written.
                JOptionPane.showMessageDialog(this, Messages.getString("JGraphiqueParametres.19"));
                return;
            }
            
            try
            {
                // The folder is stored before the write, so it is remembered even if saveImage
                // fails. saveImage is given fPanel, the chart grid without the buttons and label.
                KarstModPreferences.put(KarstModPreferences.Key.LAST_IMG_WOBJS_DIR, f.getParent());
                Utilitaire.saveImage(extension, fPanel, f);
            }
            
            catch (final Exception pE3)
            {
                JOptionPane.showMessageDialog(this, Messages.getString("JGraphiqueParametres.20"));
            }
        });
        
        //
        // Scrollpane
        //
        
        fScrollPane = new JScrollPane(fPanel);
        // Scrolls 16 pixels per arrow or wheel unit.
        fScrollPane.getVerticalScrollBar().setUnitIncrement(16);
        fScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // A zero preferred viewport size keeps the charts' combined size from driving the layout;
        // the scroll pane gets its room from its GridBag weights and scrolls the rest.
        fScrollPane.getViewport().setPreferredSize(new Dimension(0, 0));
        
        //
        // Constructions des tracés
        //
        
        addContent(this);
    }
    
    //----------------------------------------------------------------------------------------------
    /**
    * Ajoute les boutons, le libellé et les tracés au conteneur.
    */
    //----------------------------------------------------------------------------------------------
    private void addContent(final Container pParent)
    {
        // Row 0 holds the two buttons and the label in three cells with no weight. Row 1 holds the
        // scroll pane, which spans those three columns and takes all extra space through its
        // weights of 1.0.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weighty = 0.0;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        pParent.add(fBtFenetre, gbc);
        
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weighty = 0.0;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        pParent.add(fBtEnrImg, gbc);
        
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weighty = 0.0;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        pParent.add(fLabel, gbc);
        
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridheight = 1;
        gbc.gridwidth = 3;
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        pParent.add(fScrollPane, gbc);
        
        // Later calls, made when the content moves back and forth, only re-add the four
        // components; the charts already sit inside fPanel, which moves with the scroll pane.
        if (fCharts != null)
        {
            return;
        }
        
        //
        // Construction des tracés.
        //
        
        fCharts = new JParamChart[fModel.getParameters().size()];
        
        // One chart per model parameter, fixed once built; setValues later expects no more
        // parameters than charts.
        for (int i = 0; i < fCharts.length; i++)
        {
            fCharts[i] = new JParamChart();
        }
        
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        
        int i = 0;
        
        for (final JParamChart chart : fCharts)
        {
            chart.setPreferredSize(new Dimension(100, 100));
            // Fills rows of NB_COLS charts: chart 7 goes to row 7 / 5 = 1, column 7 % 5 = 2.
            gbc.gridy = i / NB_COLS;
            gbc.gridx = i % NB_COLS;
            gbc.anchor = GridBagConstraints.PAGE_START;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weighty = 1.0;
            gbc.weightx = 1.0;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            fPanel.add(chart, gbc);
            
            i++;
        }
    }
    
    //----------------------------------------------------------------------------------------------
    /**
    * Retire le bouton de détachement et les tracés du conteneur.
    */
    //----------------------------------------------------------------------------------------------
    private void removeContent(final Container pParent)
    {
        // Only the detach button and scroll pane are removed here; the save button and label leave
        // this panel when addContent adds them to the frame.
        pParent.remove(fBtFenetre);
        pParent.remove(fScrollPane);
    }
    
    //----------------------------------------------------------------------------------------------
    /**
    * Affiche, pour chaque paramètre variable, la fonction objectif en fonction de ses valeurs.
    */
    //----------------------------------------------------------------------------------------------
    public void setValues(final ParamsOutArray pParamsOutArray)
    {
        // Starts from an empty grid, which also drops any label left by setBusy; only the charts
        // of varying parameters are re-added below.
        fPanel.removeAll();
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        
        int k = 0;
        
        if (pParamsOutArray == null)
        {
            System.out.println("NULL");
        }
        
        final Parameter[] parameters = pParamsOutArray.getParameters();
        
        for (int i = 0; i < parameters.length; i++)
        {
            final Parameter p = parameters[i];
            // Every chart gets its parameter even when hidden, and hidden charts still receive
            // points in the loop further down.
            fCharts[i].setParameter(p);

            
            // A parameter counts as fixed when its min equals its max or when an active EQUAL
            // constraint binds it; its chart stays hidden and out of the grid.
            if (p.getMin().equals(p.getMax()) ||
                (p.getConstraint() != null &&
                                         p.getConstraint().isActive() &&
                                         p.getConstraint().getType() == ParameterConstraintType.EQUAL))
            {
                fCharts[i].setVisible(false);
            }
            else
            {
                // k counts only shown charts, so the grid has no gaps. With seven parameters of
                // which the third is fixed, the seventh gets k = 5, which is row 1, column 0.
                gbc.gridy = k / NB_COLS;
                gbc.gridx = k % NB_COLS;
                gbc.anchor = GridBagConstraints.PAGE_START;
                gbc.fill = GridBagConstraints.BOTH;
                gbc.gridheight = 1;
                gbc.gridwidth = 1;
                gbc.weighty = 1.0;
                gbc.weightx = 1.0;
                gbc.ipadx = 0;
                gbc.ipady = 0;
                fPanel.add(fCharts[i], gbc);
                k++;
                fCharts[i].setVisible(true);
            }
        }
        
        // Charts beyond this array's parameters are hidden and reset with raz, so they keep no
        // points from an earlier call.
        for (int i = parameters.length; i < fCharts.length; i++)
        {
            fCharts[i].setVisible(false);
            fCharts[i].raz();
        }
        
        final ParamsOut[] pos = pParamsOutArray.getParamsOut();
        
        // Reads at least the first ParamsOut even when getNbValues() is 0, so pos must then hold
        // one entry. Each entry adds one point per parameter: x is that parameter's value and y is
        // the calibration objective value shared by all charts.
        for (int i = 0; i < Math.max(1, pParamsOutArray.getNbValues()); i++)
        {
            final ParamsOut po = pos[i];
            
            for (int j = 0; j < parameters.length; j++)
            {
                final double x = po.getParamValues()[j];
                final double y = po.getWobjCalibration();
                fCharts[j].ajoute(x, y);
            }
        }
        
        for (int j = 0; j < parameters.length; j++)
        {
            // Titles are refreshed once, after all points are in.
            fCharts[j].majTitre();
        }
    }
    
    //----------------------------------------------------------------------------------------------
    /**
    * RAZ.
    */
    //----------------------------------------------------------------------------------------------
    public void clear()
    {
        // Calls raz on every chart built by addContent and leaves the grid layout untouched.
        for(final JParamChart chart : fCharts)
        {
            chart.raz();
        }
    }
    
    //----------------------------------------------------------------------------------------------
    /**
    * @see fr.dbe.graphique.Busyable#setBusy(java.lang.String)
    */
    //----------------------------------------------------------------------------------------------
    @Override
    public void setBusy(final String pMessage)
    {
        // Replaces the grid with a single message label; the charts come back only when setValues
        // rebuilds fPanel.
        fPanel.removeAll();
        fPanel.add(Utils.createLabel(pMessage));
        fPanel.updateUI();
    }
    
    //----------------------------------------------------------------------------------------------
    /**
    * @see fr.dbe.graphique.Busyable#setReady()
    */
    //----------------------------------------------------------------------------------------------
    @Override
    public void setReady()
    {
        // Leaves fPanel empty rather than restoring the charts; a following setValues re-adds
        // them.
        fPanel.removeAll();
    }
}
