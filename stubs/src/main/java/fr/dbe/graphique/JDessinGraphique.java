// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The drawing of a chart. It lays out, inside its margins, the title, the axes of its visible
 * frames ({@link Repere}) and the plot area they share, then paints the grids, the backgrounds,
 * the series (clipped to the plot area, the backgrounds too), the axes, the title, the legend and the widgets. While a
 * busy message is set it paints only that message.
 */
public class JDessinGraphique extends JPanel {
    private static final long serialVersionUID = 1L;
    /** Length of the tick marks, in pixels. */
    private static final int TICK = 4;
    private static final Color COULEUR_GRILLE = new Color(225, 225, 225);
    private final JPanneauGraphique fPanneau;
    private final List<Repere> fReperes = new CopyOnWriteArrayList<>();
    private final List<LabelWidget> fWidgets = new CopyOnWriteArrayList<>();
    private final Titre fTitre = new Titre();
    private final Legende fLegende = new Legende();
    private final JLabel fRendu = new JLabel();
    private final VerticalLabel fRenduVertical = new VerticalLabel();
    private volatile Marges fMarges = new Marges(5, 15, 5, 5);
    private volatile boolean fOrthonorme;
    private volatile String fMessageOccupe;
    private volatile Rectangle fRectangle;
    private volatile Dimension fTailleCalculee;
    private Rectangle fZoneTitre = new Rectangle();
    private Rectangle fSelection;
    private int fCurseurX = -1;

    JDessinGraphique(final JPanneauGraphique pPanneau) {
        fPanneau = pPanneau;
        fRenduVertical.setRotation(-1);
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(400, 300));
        fReperes.add(new Repere(this));
    }

    public Repere getRepere(final int pIndice) {
        return fReperes.get(pIndice);
    }

    public List<Repere> getReperes() {
        return fReperes;
    }

    Repere ajouteRepere() {
        final Repere r = new Repere(this);
        fReperes.add(r);
        return r;
    }

    public void setTitle(final String pTitre) {
        fTitre.setTexte(pTitre);
        repaint();
    }

    public Titre getTitre() {
        return fTitre;
    }

    public Legende getLegende() {
        return fLegende;
    }

    /**
     * Kept for the callers, which all ask for it: the cursor always shows the names of the series
     * with their values.
     */
    public void setAfficheNomCourbe(final boolean pAfficheNomCourbe) {
    }

    public Marges getMarges() {
        return fMarges;
    }

    public void setMarges(final Marges pMarges) {
        fMarges = pMarges;
        fRectangle = null;
        repaint();
    }

    /**
     * @param pOrthonorme whether one unit takes as many pixels on both axes of the first frame
     */
    public void setOrthonorme(final boolean pOrthonorme) {
        fOrthonorme = pOrthonorme;
        fRectangle = null;
    }

    public void addWidget(final LabelWidget pWidget) {
        fWidgets.add(pWidget);
        repaint();
    }

    public void removeWidget(final LabelWidget pWidget) {
        fWidgets.remove(pWidget);
        repaint();
    }

    void setMessageOccupe(final String pMessage) {
        fMessageOccupe = pMessage;
        repaint();
    }

    void setSelection(final Rectangle pSelection) {
        fSelection = pSelection;
        repaint();
    }

    void setCurseurX(final int pX) {
        fCurseurX = pX;
        repaint();
    }

    /**
     * @return the plot area shared by the frames, in pixels (a copy)
     */
    public Rectangle getDrawingRectangle() {
        return new Rectangle(rectangle());
    }

    /**
     * @return the plot area, laid out again when the size changed since the last layout
     */
    Rectangle rectangle() {
        final Rectangle r = fRectangle;
        if (r != null && getSize().equals(fTailleCalculee)) {
            return r;
        }
        return calculeDisposition();
    }

    // ---------------------------------------------------------------------------------- texts

    /**
     * @return the size of pTexte (HTML allowed) written in pFont
     */
    Dimension tailleTexte(final String pTexte, final Font pFont) {
        fRendu.setFont(pFont);
        fRendu.setText(html(pTexte));
        return fRendu.getPreferredSize();
    }

    /**
     * Texts with tags (e.g. "Q<sub>S</sub>") are HTML even without the html tag that Swing needs.
     */
    private static String html(final String pTexte) {
        return pTexte != null && pTexte.contains("</") && !pTexte.startsWith("<html>") ? "<html>" + pTexte + "</html>" : pTexte;
    }

    /**
     * Paints pTexte (HTML allowed) with its top left corner at (pX, pY); turned a quarter
     * anticlockwise when pVertical, the text then covering (height x width) from that corner.
     */
    void peintTexte(final Graphics2D pG, final String pTexte, final Font pFont, final Color pCouleur, final int pX, final int pY,
            final boolean pVertical) {
        final JLabel l = pVertical ? fRenduVertical : fRendu;
        l.setFont(pFont);
        l.setForeground(pCouleur);
        l.setText(html(pTexte));
        l.setSize(l.getPreferredSize());
        final Graphics2D g = (Graphics2D) pG.create();
        g.translate(pX, pY);
        l.paint(g);
        g.dispose();
    }

    // --------------------------------------------------------------------------------- layout

    private int hauteurGraduation(final Axe pAxe) {
        return pAxe.getGraduation().isVisible() ? TICK + getFontMetrics(pAxe.getGraduation().getPolice()).getHeight() + 2 : 0;
    }

    private int largeurGraduation(final Axe pAxe, final double pLongueur) {
        if (!pAxe.getGraduation().isVisible()) {
            return 0;
        }
        final FontMetrics fm = getFontMetrics(pAxe.getGraduation().getPolice());
        int largeur = 0;
        for (final String s : pAxe.getGraduation().getLibelles(pAxe.getGraduation().getTicks(pAxe, pLongueur))) {
            largeur = Math.max(largeur, fm.stringWidth(s));
        }
        return TICK + largeur + 4;
    }

    private int hauteurLibelle(final Axe pAxe) {
        final String libelle = pAxe.getLibelle();
        return libelle.isEmpty() ? 0 : tailleTexte(libelle, pAxe.getActualFont()).height + 2;
    }

    private synchronized Rectangle calculeDisposition() {
        final Dimension taille = getSize();
        final Marges m = fMarges;
        int gauche = (int) m.getGauche();
        int droite = taille.width - (int) m.getDroite();
        int haut = (int) m.getHaut();
        int bas = taille.height - (int) m.getBas();
        fZoneTitre = new Rectangle(gauche, haut, droite - gauche, fTitre.getHauteur(this));
        haut += fZoneTitre.height;
        final double hauteurEstimee = Math.max(50, bas - haut - 40);
        // Space taken on each side (bottom, top, left, right) by the axes of the visible frames.
        final int[] cotes = new int[4];
        int demiTexte = 0;
        for (final Repere r : fReperes) {
            if (!r.isVisible()) {
                continue;
            }
            final int cH = r.getPositionH() == PositionAxeH.HAUT ? 1 : 0;
            r.fDecalageH = cotes[cH];
            cotes[cH] += hauteurGraduation(r.getAxeH()) + hauteurLibelle(r.getAxeH());
            final int cV = r.getPositionV() == PositionAxeV.DROITE ? 3 : 2;
            r.fDecalageV = cotes[cV];
            r.fLargeurGraduationV = largeurGraduation(r.getAxeV(), hauteurEstimee);
            cotes[cV] += r.fLargeurGraduationV + hauteurLibelle(r.getAxeV());
            if (r.getAxeV().getGraduation().isVisible()) {
                demiTexte = Math.max(demiTexte, getFontMetrics(r.getAxeV().getGraduation().getPolice()).getHeight() / 2);
            }
        }
        bas -= Math.max(cotes[0], demiTexte);
        haut += Math.max(cotes[1], demiTexte);
        gauche += cotes[2];
        droite -= cotes[3];
        final Rectangle r = new Rectangle(gauche, haut, Math.max(1, droite - gauche), Math.max(1, bas - haut));
        final Repere r0 = fReperes.get(0);
        if (fOrthonorme && r0.getAxeH().getFonction() == null && r0.getAxeV().getFonction() == null) {
            final double sx = r.width / Math.abs(r0.getAxeH().getMax() - r0.getAxeH().getMin());
            final double sy = r.height / Math.abs(r0.getAxeV().getMax() - r0.getAxeV().getMin());
            if (sx > sy && Double.isFinite(sx)) {
                final int w = (int) Math.max(1, Math.round(r.width * sy / sx));
                r.x += (r.width - w) / 2;
                r.width = w;
            } else if (sy > sx && Double.isFinite(sy)) {
                final int h = (int) Math.max(1, Math.round(r.height * sx / sy));
                r.y += (r.height - h) / 2;
                r.height = h;
            }
        }
        fTailleCalculee = taille;
        fRectangle = r;
        return r;
    }

    // -------------------------------------------------------------------------------- drawing

    @Override
    protected void paintComponent(final Graphics pG) {
        super.paintComponent(pG);
        final Graphics2D g = (Graphics2D) pG.create();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            final String message = fMessageOccupe;
            if (message != null) {
                final Font f = new Font(Font.SANS_SERIF, Font.ITALIC, 13);
                final Dimension d = tailleTexte(message, f);
                peintTexte(g, message, f, Color.GRAY, (getWidth() - d.width) / 2, (getHeight() - d.height) / 2, false);
                return;
            }
            final Rectangle r = calculeDisposition();
            for (final Repere rep : fReperes) {
                if (rep.isVisible()) {
                    dessineGrille(g, rep, r);
                }
            }
            for (final Repere rep : fReperes) {
                for (final Fond f : rep.getFonds()) {
                    if (f.isVisible()) {
                        final Graphics2D gf = (Graphics2D) g.create();
                        gf.clipRect(r.x, r.y, r.width + 1, r.height + 1);
                        f.dessine(gf, rep);
                        gf.dispose();
                    }
                }
            }
            for (final Repere rep : fReperes) {
                final Graphics2D gs = (Graphics2D) g.create();
                gs.clipRect(r.x - 3, r.y - 3, r.width + 7, r.height + 7);
                for (final Serie s : rep.getSeries()) {
                    if (s.isDessinee()) {
                        s.dessine(gs, rep);
                    }
                }
                gs.dispose();
            }
            for (final Repere rep : fReperes) {
                if (rep.isVisible()) {
                    dessineAxeH(g, rep, r);
                    dessineAxeV(g, rep, r);
                }
            }
            fTitre.dessine(g, this, fZoneTitre);
            for (final LabelWidget w : fWidgets) {
                w.dessine(g, this, r);
            }
            fLegende.dessine(g, this, r);
            dessineSurcouche(g, r);
        } finally {
            g.dispose();
        }
        if (fPanneau != null) {
            fPanneau.verifieControle();
        }
    }

    private static boolean dans(final double pPixel, final double pDebut, final double pLongueur) {
        return pPixel >= pDebut - 0.5 && pPixel <= pDebut + pLongueur + 0.5;
    }

    private void dessineGrille(final Graphics2D pG, final Repere pRepere, final Rectangle pR) {
        pG.setColor(COULEUR_GRILLE);
        pG.setStroke(new BasicStroke(1f));
        if (pRepere.getQuadrillageH().isDessine()) {
            for (final double t : pRepere.getAxeH().getGraduation().getTicks(pRepere.getAxeH(), pR.width)) {
                final double x = pRepere.getAxeH().valToPix(t);
                if (dans(x, pR.x, pR.width)) {
                    pG.drawLine((int) Math.round(x), pR.y, (int) Math.round(x), pR.y + pR.height);
                }
            }
        }
        if (pRepere.getQuadrillageV().isDessine()) {
            for (final double t : pRepere.getAxeV().getGraduation().getTicks(pRepere.getAxeV(), pR.height)) {
                final double y = pRepere.getAxeV().valToPix(t);
                if (dans(y, pR.y, pR.height)) {
                    pG.drawLine(pR.x, (int) Math.round(y), pR.x + pR.width, (int) Math.round(y));
                }
            }
        }
    }

    /**
     * @return every how many ticks a label fits, for labels pTaille pixels long along the axis
     */
    private static int pasLibelles(final double[] pPixels, final double pTaille) {
        double ecart = Double.POSITIVE_INFINITY;
        for (int i = 1; i < pPixels.length; i++) {
            ecart = Math.min(ecart, Math.abs(pPixels[i] - pPixels[i - 1]));
        }
        return ecart > 0 && Double.isFinite(ecart) ? (int) Math.max(1, Math.ceil(pTaille / ecart)) : 1;
    }

    private void dessineAxeH(final Graphics2D pG, final Repere pRepere, final Rectangle pR) {
        final Axe axe = pRepere.getAxeH();
        final boolean dessous = pRepere.getPositionH() != PositionAxeH.HAUT;
        final int base = dessous ? pR.y + pR.height + pRepere.fDecalageH : pR.y - pRepere.fDecalageH;
        int y = base;
        if (pRepere.getPositionH() == PositionAxeH.ORIGINE) {
            final double y0 = pRepere.getAxeV().valToPix(0);
            y = Double.isFinite(y0) ? (int) Math.round(Math.max(pR.y, Math.min(pR.y + pR.height, y0))) : base;
        }
        pG.setColor(axe.getCouleur());
        pG.setStroke(new BasicStroke(1f));
        pG.drawLine(pR.x, y, pR.x + pR.width, y);
        final Graduation grad = axe.getGraduation();
        if (grad.isVisible()) {
            final double[] ticks = grad.getTicks(axe, pR.width);
            final String[] libelles = grad.getLibelles(ticks);
            final double[] pixels = new double[ticks.length];
            pG.setFont(grad.getPolice());
            final FontMetrics fm = pG.getFontMetrics();
            int largeur = 0;
            for (int i = 0; i < ticks.length; i++) {
                pixels[i] = axe.valToPix(ticks[i]);
                largeur = Math.max(largeur, fm.stringWidth(libelles[i]));
            }
            final int pas = pasLibelles(pixels, largeur + 8);
            for (int i = 0; i < ticks.length; i++) {
                if (!dans(pixels[i], pR.x, pR.width)) {
                    continue;
                }
                final int x = (int) Math.round(pixels[i]);
                pG.setColor(axe.getCouleur());
                pG.drawLine(x, y, x, dessous ? y + TICK : y - TICK);
                if (i % pas == 0) {
                    pG.setColor(Color.BLACK);
                    pG.drawString(libelles[i], x - fm.stringWidth(libelles[i]) / 2,
                            dessous ? y + TICK + fm.getAscent() : y - TICK - fm.getDescent());
                }
            }
        }
        final String libelle = axe.getLibelle();
        if (!libelle.isEmpty()) {
            final Dimension d = tailleTexte(libelle, axe.getActualFont());
            final int h = hauteurGraduation(axe);
            peintTexte(pG, libelle, axe.getActualFont(), axe.getCouleurEtiquette(), pR.x + (pR.width - d.width) / 2,
                    dessous ? base + h : base - h - d.height, false);
        }
    }

    private void dessineAxeV(final Graphics2D pG, final Repere pRepere, final Rectangle pR) {
        final Axe axe = pRepere.getAxeV();
        final boolean gauche = pRepere.getPositionV() != PositionAxeV.DROITE;
        final int base = gauche ? pR.x - pRepere.fDecalageV : pR.x + pR.width + pRepere.fDecalageV;
        int x = base;
        if (pRepere.getPositionV() == PositionAxeV.ORIGINE) {
            final double x0 = pRepere.getAxeH().valToPix(0);
            x = Double.isFinite(x0) ? (int) Math.round(Math.max(pR.x, Math.min(pR.x + pR.width, x0))) : base;
        }
        pG.setColor(axe.getCouleur());
        pG.setStroke(new BasicStroke(1f));
        pG.drawLine(x, pR.y, x, pR.y + pR.height);
        final Graduation grad = axe.getGraduation();
        if (grad.isVisible()) {
            final double[] ticks = grad.getTicks(axe, pR.height);
            final String[] libelles = grad.getLibelles(ticks);
            final double[] pixels = new double[ticks.length];
            pG.setFont(grad.getPolice());
            final FontMetrics fm = pG.getFontMetrics();
            for (int i = 0; i < ticks.length; i++) {
                pixels[i] = axe.valToPix(ticks[i]);
            }
            final int pas = pasLibelles(pixels, fm.getHeight() + 2);
            for (int i = 0; i < ticks.length; i++) {
                if (!dans(pixels[i], pR.y, pR.height)) {
                    continue;
                }
                final int y = (int) Math.round(pixels[i]);
                pG.setColor(axe.getCouleur());
                pG.drawLine(x, y, gauche ? x - TICK : x + TICK, y);
                if (i % pas == 0) {
                    pG.setColor(Color.BLACK);
                    final int w = fm.stringWidth(libelles[i]);
                    pG.drawString(libelles[i], gauche ? x - TICK - 2 - w : x + TICK + 2, y + (fm.getAscent() - fm.getDescent()) / 2);
                }
            }
        }
        final String libelle = axe.getLibelle();
        if (!libelle.isEmpty()) {
            final Dimension d = tailleTexte(libelle, axe.getActualFont());
            final int l = pRepere.fLargeurGraduationV;
            peintTexte(pG, libelle, axe.getActualFont(), axe.getCouleurEtiquette(), gauche ? base - l - d.height : base + l + 2,
                    pR.y + (pR.height - d.width) / 2, true);
        }
    }

    /**
     * Paints the zoom selection and the cursor with the values of the cursorable curves under it.
     */
    private void dessineSurcouche(final Graphics2D pG, final Rectangle pR) {
        final Rectangle sel = fSelection;
        if (sel != null) {
            pG.setColor(new Color(80, 120, 200, 50));
            pG.fill(sel);
            pG.setColor(new Color(80, 120, 200));
            pG.draw(sel);
        }
        final int x = fCurseurX;
        if (x < pR.x || x > pR.x + pR.width) {
            return;
        }
        pG.setColor(Color.DARK_GRAY);
        pG.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {3, 3}, 0));
        pG.drawLine(x, pR.y, x, pR.y + pR.height);
        final List<String> lignes = new ArrayList<>();
        for (final Repere rep : fReperes) {
            final double xv = rep.getAxeH().pixToVal(x);
            if (rep == fReperes.get(0)) {
                lignes.add("x = " + String.format("%.4g", xv));
            }
            for (final Serie s : rep.getSeries()) {
                if (s.isDessinee() && s.isCursorable() && s instanceof Courbe) {
                    final double y = ((Courbe) s).getYAtX(xv);
                    if (!Double.isNaN(y)) {
                        final String nom = s.getNomLegende() == null ? "" : s.getNomLegende().replaceAll("<[^>]*>", "");
                        lignes.add(nom + " = " + String.format("%.4g", y));
                    }
                }
            }
        }
        pG.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        final FontMetrics fm = pG.getFontMetrics();
        int largeur = 0;
        for (final String l : lignes) {
            largeur = Math.max(largeur, fm.stringWidth(l));
        }
        final int xb = x + 8 + largeur + 8 > pR.x + pR.width ? x - 8 - largeur - 6 : x + 8;
        pG.setColor(new Color(255, 255, 230, 220));
        pG.fillRect(xb, pR.y + 4, largeur + 6, lignes.size() * fm.getHeight() + 4);
        pG.setColor(Color.BLACK);
        for (int i = 0; i < lignes.size(); i++) {
            pG.drawString(lignes.get(i), xb + 3, pR.y + 6 + fm.getAscent() + i * fm.getHeight());
        }
    }

    // --------------------------------------------------------------------------------- export

    /**
     * Writes the values of pSeries for the abscissas pIMin to pIMax, one line per abscissa: its date
     * label (or the abscissa when there is none) then one ';'-separated column per series. The
     * header holds "Date" then pLabels, or the series names where pLabels has no entry.
     */
    public void saveValeursSeries(final String pNomFic, final String[] pDateLabels, final List<String> pLabels, final int pIMin, final int pIMax,
            final List<Serie> pSeries) throws IOException {
        try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(Files.newOutputStream(Paths.get(pNomFic)), StandardCharsets.ISO_8859_1))) {
            final StringBuilder entete = new StringBuilder("Date");
            for (int j = 0; j < pSeries.size(); j++) {
                final String label = pLabels != null && j < pLabels.size() ? pLabels.get(j) : pSeries.get(j).getNom();
                entete.append(';').append(label == null ? "" : label.replaceAll("<[^>]*>", ""));
            }
            pw.println(entete);
            for (int i = pIMin; i <= pIMax; i++) {
                final StringBuilder ligne = new StringBuilder(pDateLabels != null && i >= 0 && i < pDateLabels.length ? pDateLabels[i] : String.valueOf(i));
                for (final Serie s : pSeries) {
                    final double y = s instanceof Courbe ? ((Courbe) s).getYAtX(i) : i >= 0 && i < s.size() ? s.getY(i) : Double.NaN;
                    ligne.append(';').append(Double.isNaN(y) ? "" : String.valueOf(y));
                }
                pw.println(ligne);
            }
        }
    }
}
