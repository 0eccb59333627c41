// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

/**
 * Margins of a drawing, in pixels, between its border and what it draws.
 */
public class Marges {
    private final double fGauche;
    private final double fDroite;
    private final double fHaut;
    private final double fBas;

    public Marges(final double pGauche, final double pDroite, final double pHaut, final double pBas) {
        fGauche = pGauche;
        fDroite = pDroite;
        fHaut = pHaut;
        fBas = pBas;
    }

    public double getGauche() {
        return fGauche;
    }

    public double getDroite() {
        return fDroite;
    }

    public double getHaut() {
        return fHaut;
    }

    public double getBas() {
        return fBas;
    }
}
