/*
 * Switches a power-law discharge on and off around a height threshold E, optionally with a
 * hysteresis band of width D. The constructor builds the E, optional Emax, D and alpha parameters
 * and then stores the given values. valeur takes a height and a time index, advances an on/off
 * state through majEtat and returns (h - E)^alpha, h - E or 0. The active flag and the last index
 * persist between calls; reset prepares them for a run whose indices start at 0 and rise by one
 * per step.
 */
package fr.quanonor.karstmod.modele.flow.law;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.IParametrable;
import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterList;
import fr.quanonor.karstmod.modele.RangeValidator;
import fr.quanonor.karstmod.modele.TypeInit;

import java.util.List;

public class Hysteresis implements IParametrable {

    public static final String E = Messages.getString("Hysteresis.0");
    public static final String D = Messages.getString("Hysteresis.1");
    public static final String ALPHA = Messages.getString("Hysteresis.2");

    public static final String ATTR_E = "E";
    public static final String ATTR_D = "DE";
    public static final String ATTR_ALPHA = "alpha";
    public static final String ATTR_EMAX = "Emax";

    private Parameter fE;
    private Parameter fD;
    private Parameter fAlpha;
    // si gestion du parametre Emax
    private final boolean fGereEmax;

    // etat actif de la vidange (hysteresis)
    private boolean fActive = false;
    /**
     * Holds E, then Emax when managed, then D, then alpha. LoiHysteresis adds these same Parameter
     * objects to its own list.
     */
    private final ParameterList fParameters = new ParameterList();

    // indice de temps lors de la derniere evaluation (-1 apres reset)
    private int fDernierIndice;

    /**
     * Constructeur de la gestion d'hysteresis.
     *
     * @param pE
     *            le seuil de desactivation
     * @param pD
     *            largeur zone d'hysteresis.
     */
    public Hysteresis(double pE, double pD, double pAlpha, boolean pGereEmax) {
        // Must be set before initParametres, which reads it to decide whether Emax is created.
        fGereEmax = pGereEmax;
        initParametres();
        fE.setValue(pE);
        fD.setValue(pD);
        fAlpha.setValue(pAlpha);
    }

    /**
     * alpha is created before D but added after it, so the list order is E, Emax, D, alpha. Its
     * default of 1.0 is overwritten by the constructor.
     */
    private void initParametres() {
        fE = new Parameter(ATTR_E, E, "<i>" + E + "</i>", true, false, TypeInit.DEFAULT, Dimension.HEIGHT, 0, 200);
        fE.addValidator(new RangeValidator(0., true, null, false));
        fParameters.add(fE);
        if (fGereEmax) {
            // Emax is kept in no field, so it can be reached only through getParameter or
            // getParameters.
            Parameter Emax = new Parameter(ATTR_EMAX, "Emax", "<i>E</i><sup>max</sup>", false, true, TypeInit.DEFAULT, Dimension.HEIGHT, 0, 200);
            fParameters.add(Emax);
        }
        fAlpha = new Parameter(ATTR_ALPHA, ALPHA, "<i>" + Messages.getString("Hysteresis.11") + "</i>", true, true, TypeInit.DEFAULT, Dimension.NONE, 1.0, 4.0);
        fAlpha.setValue(1.0);
        fAlpha.addValidator(new RangeValidator(0., false, null, false));
        fD = new Parameter(ATTR_D, D, "<i>" + D + "</i>", true, true, TypeInit.DEFAULT, Dimension.HEIGHT, 0.010, 50.);
        fD.addValidator(new RangeValidator(0., false, null, false));
        fParameters.add(fD);
        fParameters.add(fAlpha);
    }

    public void reset() {
        fActive = false;
        // With -1, the next accepted call must have pT = 0, and that first call skips majEtat, so
        // every run starts inactive.
        fDernierIndice = -1;
    }

    public double valeur(double pHauteur, int pT) {
        double dh = pHauteur - fE.getValue();
        // At or below E the result is 0, but the index and the hysteresis state still advance.
        if (dh <= 0) {
            // Even at or below E, the index moves only when D is active, since only the band case
            // keeps state.
            if (fD.isActive() && pT == fDernierIndice + 1) {
                if (fDernierIndice != -1) {
                    majEtat(pHauteur);
                }
                fDernierIndice = pT;
            }
            return 0;
        }
        // Without D there is no memory: any height above E gives the power law, for example h = 5,
        // E = 3, alpha = 2 gives 4.
        if (!fD.isActive()) {
            if (fAlpha.isActive()) {
                return Math.pow(dh, fAlpha.getValue());
            } else {
                return dh;
            }
        } else {
            // The state moves at most once per index. A repeated pT leaves it unchanged, and a
            // skipped index stops all later updates until reset.
            if (pT == fDernierIndice + 1) {
                if (fDernierIndice != -1) {
                    majEtat(pHauteur);
                }
                fDernierIndice = pT;
            }
            if (fActive) {
                if (fAlpha.isActive()) {
                    return Math.pow(dh, fAlpha.getValue());
                } else {
                    return dh;
                }
            } else {
                return 0.0;
            }
        }
    }

    /**
     * Between E and E + D the flag keeps its previous value. With E = 3 and D = 2, a height rising
     * to 4 stays off, passing 5 switches on, and falling back to 4 stays on until the height drops
     * below 3.
     */
    public void majEtat(double pHauteur) {
        if (fActive && pHauteur < fE.getValue()) {
            fActive = false;
        } else if (!fActive && pHauteur > fE.getValue() + fD.getValue()) {
            fActive = true;
        }

    }

    public boolean isActive() {
        return fActive;
    }

    @Override
    public List<Parameter> getParameters() {
        return fParameters.list();
    }

    @Override
    public Parameter getParameter(String pName) {
        return fParameters.getByName(pName);
    }

    /**
     * Emax is not listed.
     */
    public String detail() {
        return "  - " + E + " : " + fE + "\n  - " + D + " : " + fD + "\n  - " + ALPHA + " : " + fAlpha;
    }

    public Parameter getD() {
        return fD;
    }

    public Parameter getAlpha() {
        return fAlpha;
    }

    public Parameter getE() {
        return fE;
    }

    @Override
    public ParamChoiceType getParamChoiceType() {
        return ParamChoiceType.CHECK;
    }

}
