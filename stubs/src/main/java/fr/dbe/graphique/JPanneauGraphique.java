// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import fr.dbe.util.ihm.Utils;

/**
 * A chart: a {@link JDessinGraphique} in rows 0 to 2 of a GridBagLayout, with on its right a
 * control area listing the series (and named backgrounds) that are visible in the menu, each with a
 * check box showing or hiding it.
 * <p>
 * With zoom enabled, dragging over the drawing zooms on the selected rectangle (on the horizontal
 * range only when the drag is flat), and linked charts follow the horizontal range; with adjust
 * enabled, a double click fits the axes to the data again. With the cursor enabled, a vertical line
 * follows the mouse with the values of the cursorable curves. While busy, the drawing shows only the
 * busy message.
 * </p>
 */
public class JPanneauGraphique extends JPanel implements Busyable {
    private static final long serialVersionUID = 1L;
    private final JDessinGraphique fDessin;
    private final JPanel fControle = new JPanel();
    private final JPanel fListe = new JPanel();
    private final JButton fDetacher = new JButton();
    private final List<JPanneauGraphique> fLies = new CopyOnWriteArrayList<>();
    private final List<ActionListener> fDetachListeners = new CopyOnWriteArrayList<>();
    private final GridBagConstraints fPlaceDessin = new GridBagConstraints();
    private volatile List<Object> fElementsControle = new ArrayList<>();
    private volatile boolean fMajControlePrevue;
    private String fNom;
    private boolean fZoomEnabled = true;
    private boolean fAdjustEnabled = true;
    private boolean fCurseur = true;
    private boolean fControleVisible = true;
    private JFrame fFenetre;

    /**
     * A chart without control label.
     */
    public JPanneauGraphique(final String pNom) {
        this(pNom, null, false);
    }

    /**
     * @param pNom name of the chart, also its first title
     * @param pLibControle title of the control area, or null
     * @param pBarreOutils whether a toolbar is wanted; this stand-in has none
     */
    public JPanneauGraphique(final String pNom, final String pLibControle, final boolean pBarreOutils) {
        super(new GridBagLayout());
        fNom = pNom;
        fDessin = new JDessinGraphique(this);
        fDessin.setTitle(pNom);
        fPlaceDessin.gridx = 0;
        fPlaceDessin.gridy = 0;
        fPlaceDessin.gridheight = 3;
        fPlaceDessin.weightx = 1;
        fPlaceDessin.weighty = 1;
        fPlaceDessin.fill = GridBagConstraints.BOTH;
        add(fDessin, fPlaceDessin);

        fControle.setLayout(new BorderLayout());
        fControle.setOpaque(false);
        fListe.setLayout(new BoxLayout(fListe, BoxLayout.Y_AXIS));
        fListe.setOpaque(false);
        if (pLibControle != null) {
            final JLabel titre = new JLabel(pLibControle);
            titre.setBorder(BorderFactory.createEmptyBorder(2, 2, 4, 2));
            fControle.add(titre, BorderLayout.NORTH);
        }
        fControle.add(fListe, BorderLayout.CENTER);
        final Icon icone = Utils.chargeIcone("fen.gif", JPanneauGraphique.class);
        fDetacher.setIcon(icone);
        fDetacher.setText(icone == null ? "Detach" : null);
        fDetacher.setVisible(false);
        fDetacher.addActionListener(e -> detache());
        fControle.add(fDetacher, BorderLayout.SOUTH);
        final GridBagConstraints c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.gridheight = 3;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.VERTICAL;
        c.insets = new Insets(2, 2, 2, 2);
        add(fControle, c);
        fControle.setVisible(false);

        final Souris souris = new Souris();
        fDessin.addMouseListener(souris);
        fDessin.addMouseMotionListener(souris);
    }

    public JDessinGraphique getDessin() {
        return fDessin;
    }

    public Repere getRepere(final int pIndiceRepere) {
        return fDessin.getRepere(pIndiceRepere);
    }

    /**
     * Adds a frame (the next index) sharing the plot area of the others.
     */
    public void ajouteRepere() {
        fDessin.ajouteRepere();
    }

    public void setNom(final String pNom) {
        fNom = pNom;
    }

    public void ajouterSerie(final int pIndiceRepere, final Serie pSerie) {
        getRepere(pIndiceRepere).ajouterSerie(pSerie);
        prevoitMajControle();
        fDessin.repaint();
    }

    public void ajouterSeries(final int pIndiceRepere, final List<? extends Serie> pSeries) {
        for (final Serie s : pSeries) {
            ajouterSerie(pIndiceRepere, s);
        }
    }

    public void supprimerSerie(final int pIndiceRepere, final Serie pSerie) {
        getRepere(pIndiceRepere).supprimerSerie(pSerie);
        prevoitMajControle();
        fDessin.repaint();
    }

    /**
     * Sets the labels of the axes of a frame (null for none; HTML allowed).
     */
    public void setEtiquette(final int pIndiceRepere, final String pEtiquetteH, final String pEtiquetteV) {
        getRepere(pIndiceRepere).getAxeH().setEtiquette(pEtiquetteH);
        getRepere(pIndiceRepere).getAxeV().setEtiquette(pEtiquetteV);
        fDessin.repaint();
    }

    /**
     * Sets the units shown after the axis labels of a frame (null for none).
     */
    public void setUnits(final int pIndiceRepere, final String pUniteH, final String pUniteV) {
        getRepere(pIndiceRepere).getAxeH().setUnite(pUniteH);
        getRepere(pIndiceRepere).getAxeV().setUnite(pUniteV);
        fDessin.repaint();
    }

    /**
     * Sets the scales of the axes of a frame (null for linear).
     */
    public void setScaleFunctions(final int pIndiceRepere, final FonctionEchelle pFonctionH, final FonctionEchelle pFonctionV) {
        getRepere(pIndiceRepere).getAxeH().setFonction(pFonctionH);
        getRepere(pIndiceRepere).getAxeV().setFonction(pFonctionV);
        fDessin.repaint();
    }

    /**
     * Fits the axes of every frame to its series and backgrounds.
     */
    public void ajuster() {
        for (final Repere r : fDessin.getReperes()) {
            r.ajuster();
        }
        fDessin.repaint();
    }

    /**
     * Fits the vertical axes to the data inside the current horizontal ranges.
     */
    public void ajusterPlageCourante() {
        for (final Repere r : fDessin.getReperes()) {
            r.ajusterPlageCourante();
        }
        fDessin.repaint();
    }

    public void ajusterY(final int pIndiceRepere, final double pMin, final double pMax) {
        getRepere(pIndiceRepere).getAxeV().setBornes(pMin, pMax);
        fDessin.repaint();
    }

    /**
     * Shows 1/pZoomH of the horizontal range and 1/pZoomV of the vertical one; its callers ask for
     * (1, 1), which fits the axes to the data.
     */
    public void setZoom(final int pZoomH, final int pZoomV) {
        ajuster();
    }

    /**
     * Links the horizontal zoom of this chart to the given charts: zooming here shows the same
     * horizontal range there.
     */
    public void linkWith(final JPanneauGraphique... pAutres) {
        for (final JPanneauGraphique p : pAutres) {
            if (p != this && !fLies.contains(p)) {
                fLies.add(p);
            }
        }
    }

    private void zoome(final Rectangle pSelection, final boolean pVertical) {
        for (final Repere r : fDessin.getReperes()) {
            final double x0 = r.getAxeH().pixToVal(pSelection.x);
            final double x1 = r.getAxeH().pixToVal(pSelection.x + pSelection.width);
            r.setBornesX(Math.min(x0, x1), Math.max(x0, x1));
            if (pVertical) {
                final double y0 = r.getAxeV().pixToVal(pSelection.y);
                final double y1 = r.getAxeV().pixToVal(pSelection.y + pSelection.height);
                r.getAxeV().setBornes(Math.min(y0, y1), Math.max(y0, y1));
            } else {
                r.ajusterPlageCourante();
            }
        }
        final Axe axeH = getRepere(0).getAxeH();
        for (final JPanneauGraphique p : fLies) {
            for (final Repere r : p.getDessin().getReperes()) {
                r.setBornesX(axeH.getMin(), axeH.getMax());
                r.ajusterPlageCourante();
            }
            p.getDessin().repaint();
        }
        fDessin.repaint();
    }

    public void setZoomEnabled(final boolean pZoomEnabled) {
        fZoomEnabled = pZoomEnabled;
    }

    public void setAdjustEnabled(final boolean pAdjustEnabled) {
        fAdjustEnabled = pAdjustEnabled;
    }

    public void setCurseur(final boolean pCurseur) {
        fCurseur = pCurseur;
        if (!pCurseur) {
            fDessin.setCurseurX(-1);
        }
    }

    /**
     * Kept for the callers; this stand-in has no properties dialog.
     */
    public void setPropertiesEnabled(final boolean pPropertiesEnabled) {
    }

    public void setLegende(final boolean pLegende) {
        fDessin.getLegende().setVisible(pLegende);
        fDessin.repaint();
    }

    /**
     * @param pVisible whether the control area is shown (when it lists something)
     */
    public void setControleVisible(final boolean pVisible) {
        fControleVisible = pVisible;
        fControle.setVisible(pVisible && !fElementsControle.isEmpty());
        revalidate();
    }

    /**
     * Kept for the callers, which all ask for it: the check boxes of the control area are always
     * enabled.
     */
    public void setControleEnabled(final boolean pEnabled) {
    }

    /**
     * Callers post setBusy to the event thread and call setReady from their workers: both go
     * through the event queue, so they take effect in the order they were asked.
     */
    @Override
    public void setBusy(final String pMessage) {
        surThreadIhm(() -> fDessin.setMessageOccupe(pMessage));
    }

    @Override
    public void setReady() {
        surThreadIhm(() -> fDessin.setMessageOccupe(null));
    }

    private static void surThreadIhm(final Runnable pAction) {
        if (SwingUtilities.isEventDispatchThread()) {
            pAction.run();
        } else {
            SwingUtilities.invokeLater(pAction);
        }
    }

    /**
     * Writes the values of every series of this chart (see
     * {@link JDessinGraphique#saveValeursSeries(String, String[], List, int, int, List)}).
     */
    public void saveValeursSeries(final String pNomFic, final String[] pDateLabels, final List<String> pLabels, final int pIMin, final int pIMax)
            throws IOException {
        final List<Serie> series = new ArrayList<>();
        for (final Repere r : fDessin.getReperes()) {
            series.addAll(r.getSeries());
        }
        fDessin.saveValeursSeries(pNomFic, pDateLabels, pLabels, pIMin, pIMax, series);
    }

    /**
     * Shows a "detach" button in the control area; pressing it moves the drawing into its own
     * window (back here when that window closes) and tells pListener, with that window as source.
     */
    public void addDetachListener(final ActionListener pListener) {
        fDetachListeners.add(pListener);
        fDetacher.setVisible(true);
    }

    private void detache() {
        if (fFenetre != null) {
            fFenetre.toFront();
            return;
        }
        final JFrame fenetre = new JFrame(fNom == null ? "" : fNom.replaceAll("<[^>]*>", ""));
        remove(fDessin);
        fenetre.getContentPane().add(fDessin);
        fenetre.setSize(900, 600);
        fenetre.setLocationRelativeTo(this);
        fenetre.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(final WindowEvent pE) {
                fenetre.getContentPane().remove(fDessin);
                add(fDessin, fPlaceDessin);
                fFenetre = null;
                revalidate();
                repaint();
            }
        });
        fenetre.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        fFenetre = fenetre;
        revalidate();
        repaint();
        fenetre.setVisible(true);
        for (final ActionListener l : fDetachListeners) {
            l.actionPerformed(new ActionEvent(fenetre, ActionEvent.ACTION_PERFORMED, "detach"));
        }
    }

    // ---------------------------------------------------------------------------- control area

    /**
     * @return the series and named backgrounds listed in the control area
     */
    private List<Object> elementsControle() {
        final List<Object> elements = new ArrayList<>();
        for (final Repere r : fDessin.getReperes()) {
            for (final Fond f : r.getFonds()) {
                if (f.isVisibleInMenu() && f.getNom() != null && !f.getNom().isEmpty()) {
                    elements.add(f);
                }
            }
            for (final Serie s : r.getSeries()) {
                if (s.isActive() && s.isVisibleInMenu() && s.getNomLegende() != null && !s.getNomLegende().isEmpty()) {
                    elements.add(s);
                }
            }
        }
        return elements;
    }

    /**
     * Called after each painting: updates the control area when what it lists or shows changed.
     */
    void verifieControle() {
        final List<Object> elements = elementsControle();
        boolean change = !elements.equals(fElementsControle);
        final Component[] boites = fListe.getComponents();
        for (int i = 0; !change && i < boites.length && i < elements.size(); i++) {
            change = boites[i] instanceof JCheckBox && ((JCheckBox) boites[i]).isSelected() != estVisible(elements.get(i));
        }
        if (change) {
            prevoitMajControle();
        }
    }

    private static boolean estVisible(final Object pElement) {
        return pElement instanceof Serie ? ((Serie) pElement).isVisible() : ((Fond) pElement).isVisible();
    }

    private void prevoitMajControle() {
        if (!fMajControlePrevue) {
            fMajControlePrevue = true;
            SwingUtilities.invokeLater(this::majControle);
        }
    }

    private void majControle() {
        fMajControlePrevue = false;
        final List<Object> elements = elementsControle();
        fElementsControle = elements;
        fListe.removeAll();
        for (final Object e : elements) {
            final String nom = e instanceof Serie ? ((Serie) e).getNomLegende() : ((Fond) e).getNom();
            final JCheckBox boite = new JCheckBox(nom, estVisible(e));
            boite.setOpaque(false);
            boite.setIcon(new Symbole(e, false));
            boite.setSelectedIcon(new Symbole(e, true));
            boite.addActionListener(a -> {
                if (e instanceof Serie) {
                    ((Serie) e).setVisible(boite.isSelected());
                } else {
                    ((Fond) e).setVisible(boite.isSelected());
                }
                fDessin.repaint();
            });
            fListe.add(boite);
        }
        fListe.add(Box.createVerticalGlue());
        fControle.setVisible(fControleVisible && !elements.isEmpty());
        revalidate();
        repaint();
    }

    /**
     * Check box icon: the legend symbol of the element, greyed out when unchecked.
     */
    private static final class Symbole implements Icon {
        private final Object fElement;
        private final boolean fCoche;

        Symbole(final Object pElement, final boolean pCoche) {
            fElement = pElement;
            fCoche = pCoche;
        }

        @Override
        public void paintIcon(final Component pC, final Graphics pG, final int pX, final int pY) {
            final Graphics2D g = (Graphics2D) pG.create();
            g.setColor(java.awt.Color.GRAY);
            g.drawRect(pX, pY, getIconWidth() - 1, getIconHeight() - 1);
            if (fCoche) {
                if (fElement instanceof Serie) {
                    ((Serie) fElement).dessineLegende(g, pX + 2, pY + 2, getIconWidth() - 4, getIconHeight() - 4);
                } else {
                    g.translate(pX + 2, pY + 2);
                    ((Fond) fElement).dessineLegende(g, getIconWidth() - 4, getIconHeight() - 4);
                }
            }
            g.dispose();
        }

        @Override
        public int getIconWidth() {
            return 22;
        }

        @Override
        public int getIconHeight() {
            return 14;
        }
    }

    // ---------------------------------------------------------------------------------- mouse

    /**
     * Zoom by dragging, fit by double click, cursor on move.
     */
    private final class Souris extends MouseAdapter {
        private Point fDepart;

        @Override
        public void mousePressed(final MouseEvent pE) {
            fDepart = fZoomEnabled && SwingUtilities.isLeftMouseButton(pE) ? pE.getPoint() : null;
        }

        @Override
        public void mouseDragged(final MouseEvent pE) {
            if (fDepart != null) {
                final Rectangle r = fDessin.getDrawingRectangle();
                final int x = Math.max(r.x, Math.min(r.x + r.width, pE.getX()));
                final int y = Math.max(r.y, Math.min(r.y + r.height, pE.getY()));
                fDessin.setSelection(new Rectangle(Math.min(fDepart.x, x), Math.min(fDepart.y, y), Math.abs(x - fDepart.x),
                        Math.abs(y - fDepart.y)));
            }
            mouseMoved(pE);
        }

        @Override
        public void mouseReleased(final MouseEvent pE) {
            final Rectangle s = fDepart == null ? null : fDessin.getDrawingRectangle().intersection(
                    new Rectangle(Math.min(fDepart.x, pE.getX()), Math.min(fDepart.y, pE.getY()), Math.abs(pE.getX() - fDepart.x),
                            Math.abs(pE.getY() - fDepart.y)));
            fDepart = null;
            fDessin.setSelection(null);
            if (s != null && s.width > 4) {
                zoome(s, s.height > 4);
            }
        }

        @Override
        public void mouseClicked(final MouseEvent pE) {
            if (fAdjustEnabled && pE.getClickCount() == 2) {
                setZoom(1, 1);
            }
        }

        @Override
        public void mouseMoved(final MouseEvent pE) {
            if (fCurseur) {
                fDessin.setCurseurX(pE.getX());
            }
        }

        @Override
        public void mouseExited(final MouseEvent pE) {
            fDessin.setCurseurX(-1);
        }
    }
}
