/*
 * Builds one fixed hydrological model in the constructor: an outlet, an exterior and a loss sink,
 * the reservoirs held in fReservoirE, fReservoirM, fReservoirC and fReservoirL, data flows,
 * discharge flows, and several alternative configurations per reservoir. Listeners on active and
 * selected properties tie elements together, so turning one flow or option on or off selects,
 * locks, relabels or re-values others. Every element is placed in fElements, and save, load,
 * validate, detail and raz walk that list in its order. All parameters are gathered into one list,
 * with active and to-calibrate sublists kept in step by listeners. Invalidations from elements and
 * configs are passed on to the model's own listeners, and load detaches the cross-reservoir
 * listeners while values are read.
 */
package fr.quanonor.karstmod.modele;

import fr.dbe.util.commun.ColorUtils;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;
import fr.quanonor.karstmod.modele.flow.DataFlow;
import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.flow.FlowNode;
import fr.quanonor.karstmod.modele.flow.InfiniteTcDischargeFlow;
import fr.quanonor.karstmod.modele.flow.law.Hysteresis;
import fr.quanonor.karstmod.modele.flow.law.LoiDerivation;
import fr.quanonor.karstmod.modele.flow.law.LoiHauteurRelative;
import fr.quanonor.karstmod.modele.flow.law.LoiHysteresis;
import fr.quanonor.karstmod.modele.flow.law.LoiLineaire;
import fr.quanonor.karstmod.modele.flow.law.LoiSeuil;
import fr.quanonor.karstmod.modele.flow.law.NashFallLaw;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.reservoirconfig.ClassicalReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.InfiniteTcReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.NashFallReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;

/**
 * Observable through a plain listener list: any registered element or config parameter that
 * invalidates makes the model notify its own InvalidationListeners with itself as the source.
 */
public class Model implements Observable {
    /**
     * Attribute names of parameters created in the constructor, public so other code can find
     * those parameters by name.
     */
    public static final String LINKED_RESERVOIRS = "linkedReservoirs";
    public static final String XLOSS = "xLoss";
    public static final String XC = "xc";
    public static final String XEM = "xEM";
    public static final String XEC = "xEC";
    /**
     * Name given to the second Exterieur, the sink reached by the loss flow and by the "to loss"
     * target choices.
     */
    private static final String LOSS_NAME = "loss";
    /**
     * Key prefix passed to each element's save and load, so all model keys share one namespace in
     * the Properties.
     */
    private static final String PREFIXE = "model.";

    /**
     * Every model element in a fixed order; save, load, validate, detail and raz follow this
     * order, and parameter colours depend on it.
     */
    final private List<IElement> fElements;
    final private Exutoire fExutoire;
    final private Reservoir fReservoirE;
    final private Reservoir fReservoirM;
    final private Reservoir fReservoirC;
    final private Reservoir fReservoirL;
    final private DataFlow fFluxRainfall;
    final private DataFlow fFluxET;
    final private DataFlow fFluxQPumpC;
    final private DataFlow fFluxQPumpM;
    final private DataFlow fFluxQPumpL;
    final private DataFlow fFluxQPumpS;
    final private DataFlow fFluxQSinkC;
    final private DataFlow fFluxQSinkM;
    final private DataFlow fFluxQSinkL;
    final private DataFlow fFluxQSinkS;
    final private Exterieur fExterieur;
    final private Exterieur fLoss;
    /**
     * Registered model listeners; duplicates are allowed and each registration is notified
     * separately.
     */
    final private List<InvalidationListener> fListeners = new ArrayList<>();
    /**
     * Mirrors which reservoirs are active, seeded in the constructor and then kept current by a
     * listener on each reservoir's active property.
     */
    final private ReadOnlyListWrapper<Reservoir> fActiveReservoirList = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

    final private ClassicalReservoirConfig fConfigEClassical;
    final private ClassicalDischargeFlow fQloss;
    final private ClassicalDischargeFlow fQES;
    final private ClassicalDischargeFlow fQE;
    final private ClassicalDischargeFlow fQEM;
    final private ClassicalDischargeFlow fQEC;
    final private ClassicalDischargeFlow fQEL;
    final private ClassicalDischargeFlow fQhy;
    final private ClassicalDischargeFlow fQhyES;
    final private ClassicalDischargeFlow fQhyEC;
    final private ReservoirConfig fConfigEInf;
    final private InfiniteTcDischargeFlow fQbE;
    final private InfiniteTcDischargeFlow fQrE;
    final private ReservoirConfig fConfigENF;
    final private ClassicalDischargeFlow fQESNashFall;
    final private ClassicalReservoirConfig fConfigCClassical;
    final private ClassicalDischargeFlow fQCS;
    final private InfiniteTcReservoirConfig fConfigCInf;
    final private InfiniteTcDischargeFlow fQbC;
    final private InfiniteTcDischargeFlow fQrC;
    final private ClassicalReservoirConfig fConfigMClassical;
    final private ClassicalDischargeFlow fQMS;
    final private ClassicalDischargeFlow fQMC;
    final private InfiniteTcReservoirConfig fConfigMInf;
    final private InfiniteTcDischargeFlow fQbM;
    final private InfiniteTcDischargeFlow fQrM;
    final private ReservoirConfig fConfigMNF;
    final private ClassicalDischargeFlow fQMSNashFall;
    final private ClassicalReservoirConfig fConfigLClassical;
    final private ClassicalDischargeFlow fQLS;
    final private InfiniteTcReservoirConfig fConfigLInf;
    final private InfiniteTcDischargeFlow fQbL;
    final private InfiniteTcDischargeFlow fQrL;
    final private ReservoirConfig fConfigLNF;
    final private ClassicalDischargeFlow fQLSNashFall;

    /**
     * Every parameter of the elements and reservoir configs, in collection order;
     * fActiveParameters and fCalibrateParameters are subsets maintained by listeners.
     */
    final private ReadOnlyListWrapper<Parameter> fParameters = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
    final private ReadOnlyListWrapper<Parameter> fActiveParameters = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
    final private ReadOnlyListWrapper<Parameter> fCalibrateParameters = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

    /**
     * Kept in fields, not inline lambdas, so removeTransversalListeners can detach the very
     * instances addTransversalListeners attached.
     */
    final private InvalidationListener fCBottomlessListener;

    final private InvalidationListener fMBottomlessListener;

    final private ChangeListener<Boolean> fQMSListener;

    final private PetRoutine fPetRoutine;

    final private SnowRoutine fSnowRoutine;

    /**
     * All wiring happens here and depends on order: flows must exist before listeners reference
     * them, and fElements is filled last so its loops see every parameter.
     */
    public Model() {
        fExterieur = new Exterieur();
        fLoss = new Exterieur(LOSS_NAME);
        fExutoire = new Exutoire(0, Messages.getString("S.name"), Messages.getString("S.htmlName"));
        // The outlet can't be toggled by the user.
        fExutoire.activableProperty().set(false);
        fReservoirE = new Reservoir(Messages.getString("E.name"), Messages.getString("E.htmlName"), false);
        // Reservoir E starts selected and needs no input data, unlike the other reservoirs.
        fReservoirE.setSelected(true);
        fReservoirE.setInputRequired(false);
        fReservoirM = new Reservoir(Messages.getString("M.name"), Messages.getString("M.htmlName"), true);
        fReservoirC = new Reservoir(Messages.getString("C.name"), Messages.getString("C.htmlName"), true);
        fReservoirL = new Reservoir(Messages.getString("L.name"), Messages.getString("L.htmlName"), true);
        // Seeds the active list before attaching listeners, so reservoirs already active are
        // present once and later changes add or remove them.
        for (Reservoir res : getReservoirs()) {
            if (res.isActive()) {
                fActiveReservoirList.add(res);
            }
            res.activeProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    fActiveReservoirList.add(res);
                } else {
                    fActiveReservoirList.remove(res);
                }
            });
        }


        // Rainfall enters E from the exterior and evapotranspiration leaves E to the exterior;
        // both are data-driven flows rather than law-based discharges.
        fFluxRainfall = new DataFlow(fExterieur, fReservoirE, Messages.getString("pluie.name"), Messages.getString("pluie.htmlName"));
        fFluxRainfall.tooltipTextproperty().set("Rainfall");
        fFluxET = new DataFlow(fReservoirE, fExterieur, Messages.getString("evapotranspiration.name"), Messages.getString("evapotranspiration.htmlName"));
        fFluxET.tooltipTextproperty().set("Evapotranspiration");

        // Pump flows run from a reservoir out to the exterior and sink flows run from the exterior
        // in; all hide their diagram label and show only a tooltip.
        fFluxQPumpC = new DataFlow(fReservoirC, fExterieur, Messages.getString("QpumpC.name"), Messages.getString("QpumpC.htmlName"));
        fFluxQPumpC.tooltipTextproperty().set(Messages.getString("QpumpC.tooltip"));
        fFluxQPumpC.setShowLabel(false);
        fFluxQPumpM = new DataFlow(fReservoirM, fExterieur, Messages.getString("QpumpM.name"), Messages.getString("QpumpM.htmlName"));
        fFluxQPumpM.tooltipTextproperty().set(Messages.getString("QpumpM.tooltip"));
        fFluxQPumpM.setShowLabel(false);
        fFluxQPumpL = new DataFlow(fReservoirL, fExterieur, Messages.getString("QpumpL.name"), Messages.getString("QpumpL.htmlName"));
        fFluxQPumpL.tooltipTextproperty().set(Messages.getString("QpumpL.tooltip"));
        fFluxQPumpL.setShowLabel(false);
        // Anonymous subclass overrides only the formula label; the outlet's pump and sink use a
        // superscript S in place of the default label.
        fFluxQPumpS = new DataFlow(fExutoire, fExterieur, Messages.getString("QpumpS.name"), Messages.getString("QpumpS.htmlName")) {
            @Override
            public String getHtmlFormulaLabel() {
                return "Q<sup>S</sup><sub>pump</sub>";
            }
        };
        fFluxQPumpS.tooltipTextproperty().set(Messages.getString("QpumpS.tooltip"));
        fFluxQPumpS.setShowLabel(false);

        fFluxQSinkC = new DataFlow(fExterieur, fReservoirC, Messages.getString("QsinkC.name"), Messages.getString("QsinkC.htmlName"));
        fFluxQSinkC.tooltipTextproperty().set(Messages.getString("QsinkC.tooltip"));
        fFluxQSinkC.setShowLabel(false);
        fFluxQSinkM = new DataFlow(fExterieur, fReservoirM, Messages.getString("QsinkM.name"), Messages.getString("QsinkM.htmlName"));
        fFluxQSinkM.tooltipTextproperty().set(Messages.getString("QsinkM.tooltip"));
        fFluxQSinkM.setShowLabel(false);
        fFluxQSinkL = new DataFlow(fExterieur, fReservoirL, Messages.getString("QsinkL.name"), Messages.getString("QsinkL.htmlName"));
        fFluxQSinkL.tooltipTextproperty().set(Messages.getString("QsinkL.tooltip"));
        fFluxQSinkL.setShowLabel(false);
        fFluxQSinkS = new DataFlow(fExterieur, fExutoire, Messages.getString("QsinkS.name"), Messages.getString("QsinkS.htmlName")) {
            @Override
            public String getHtmlFormulaLabel() {
                return "Q<sup>S</sup><sub>sink</sub>";
            }
        };
        fFluxQSinkS.tooltipTextproperty().set(Messages.getString("QsinkS.tooltip"));
        fFluxQSinkS.setShowLabel(false);


        // Classical configuration of E; flows attached to it with addFlow below become its
        // children.
        fConfigEClassical = new ClassicalReservoirConfig(fReservoirE, true, false);
        fReservoirE.getConfigs().add(fConfigEClassical);


        // Loss from E uses a threshold law whose threshold parameter can be switched on or off.
        fQloss = new ClassicalDischargeFlow(fReservoirE, fLoss, false, new LoiSeuil(0.1, 0., false), Messages.getString("Qloss.name"), Messages.getString("Qloss.htmlName"));
        fQloss.getDischargeLaw().getParameter("threshold").setActivable(true);

        fQES = new ClassicalDischargeFlow(fReservoirE, fExutoire, false, new LoiLineaire(0.1, 0.), Messages.getString("QES.name"), Messages.getString("QES.htmlName"));
        // eNode is an intermediate node: QE carries E's discharge into it when the E outflows are
        // linked. QE is forced active, not activable and selected, so its availability comes only
        // from its parent linkedReservoirs.
        FlowNode eNode = new FlowNode("ENode", "ENode");
        fQE = new ClassicalDischargeFlow(fReservoirE, eNode, false, new LoiLineaire(0.1, 0.), Messages.getString("QE.name"), Messages.getString("QE.htmlName"));
        fQE.activableProperty().set(false);
        fQE.activeProperty().set(true);
        fQE.setSelected(true);
        fQEC = new ClassicalDischargeFlow(fReservoirE, fReservoirC, false, new LoiLineaire(0.1, 0.), Messages.getString("QEC.name"), Messages.getString("QEC.htmlName"));

        fQEL = new ClassicalDischargeFlow(fReservoirE, fReservoirL, false, new LoiLineaire(0.1, 0.), Messages.getString("QEL.name"), Messages.getString("QEL.htmlName"));
        fQEM = new ClassicalDischargeFlow(fReservoirE, fReservoirM, false, new LoiLineaire(0.1, 0.), Messages.getString("QEM.name"), Messages.getString("QEM.htmlName"));

        // Hysteresis path: Qhy sends E's water into hyNode, which splits into QhyEC to C and QhyES
        // to the outlet.
        FlowNode hyNode = new FlowNode("hyNode", "hyNode");
        fQhy = new ClassicalDischargeFlow(fReservoirE, hyNode, false, new LoiHysteresis(0.1, new Hysteresis(0.0, 0.0, 1.0, false)), Messages.getString("Qhy.name"), Messages.getString("Qhy.htmlName"));
        fQhy.setSelected(true);
        // The three derivation laws share the name xhy. ld supplies the single xhy parameter,
        // which is given to QhyEC at the addParameter call. ld0 and ld1 drop their own P from
        // their parameter lists, so they contribute no parameter of their own; their labels show
        // the shares xhy and 1 - xhy.
        LoiDerivation ld = new LoiDerivation(1., "xhy", "<i>x</i><sub>hy</sub>");
        LoiDerivation ld0 = new LoiDerivation(1., "xhy", "<i>x</i><sub>hy</sub>");
        ld0.getParameters().remove(ld0.getP());
        LoiDerivation ld1 = new LoiDerivation(1., "xhy", "(1 - <i>x</i><sub>hy</sub>) ");
        ld1.getParameters().remove(ld1.getP());

        fQhyES = new ClassicalDischargeFlow(hyNode, fExutoire, false, ld1, Messages.getString("QhyES.name"), Messages.getString("QhyES.htmlName"));
        fQhyEC = new ClassicalDischargeFlow(hyNode, fReservoirC, false, ld0, Messages.getString("QhyEC.name"), Messages.getString("QhyEC.htmlName"));
        fQhyEC.addParameter(ld.getP());
        fConfigEClassical.addFlow(fQloss);
        fConfigEClassical.addFlow(fQhy);
        fConfigEClassical.addFlow(fQhyEC);
        fConfigEClassical.addFlow(fQES);
        fConfigEClassical.addFlow(fQEL);
        fConfigEClassical.addFlow(fQEM);
        fConfigEClassical.addFlow(fQEC);

        // QhyES is not added to the config with addFlow but is parented to it directly. It is also
        // skipped when elements are registered further down.
        fQhyES.getParentsHandler().addParent(fConfigEClassical);
        // Qhy is only available while at least one branch is active. lishy below keeps Qhy
        // selected exactly when a branch is active.
        fQhy.getParentsHandler().addParents(() -> fQhyEC.isActive() || fQhyES.isActive(), fQhyES, fQhyEC);
        ChangeListener<Boolean> lishy = (observable, oldValue, newValue) -> {
            fQhy.setSelected(fQhyEC.isActive() || fQhyES.isActive());
        };
        fQhyEC.activeProperty().addListener(lishy);
        fQhyES.activeProperty().addListener(lishy);
        // Unselecting Qhy also unselects both branches, so they can't stay chosen while their
        // source is off.
        fQhy.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                fQhyEC.setSelected(false);
                fQhyES.setSelected(false);
            }
        });
        // xhy depends on both branches and starts inactive. Its parents decide when it becomes
        // available.
        ld.getP().getParentsHandler().addParent(fQhyEC);
        ld.getP().getParentsHandler().addParent(fQhyES);
        ld.getP().activeProperty().set(false);
        // Fixes xhy when only one branch is selected. For example, with only QhyES selected xhy is
        // 0, so the share 1 - xhy = 1 sends all of Qhy to the outlet. With only QhyEC selected xhy
        // is 1. With both or neither selected, xhy keeps its current value.
        ChangeListener<Boolean> QhyListener = (observable, oldValue, newValue) -> {
            if (fQhyES.isSelected() && !fQhyEC.isSelected()) {
                ld.getP().setValue(0.0);
            } else if (fQhyEC.isSelected() && !fQhyES.isSelected()) {
                ld.getP().setValue(1.0);
            }
        };
        fQhyEC.activeProperty().addListener(QhyListener);
        fQhyES.activeProperty().addListener(QhyListener);
        // Lower bound for E's initial level H0 depends on Hmin and mode. In RUN, H0 must be at
        // least Hmin's value. In CALIBRATION with Hmin fixed, H0 must be at least Hmin's min. With
        // H0 fixed and Hmin calibrated, H0 must be at least Hmin's max. With both calibrated, the
        // bound is Hmin's min, plus a warning when H0's min is below Hmin's max. With Hmin
        // inactive, the bound is 0.
        fConfigEClassical.getH0().addValidator(new DefaultParameterValidator() {
            @Override
            public MessageList validate(Parameter pParameter) {
                // This first branch already takes CALIBRATION whenever Hmin is not calibrated, so
                // the next two branches are reached only when Hmin is calibrated.
                if ((fConfigEClassical.getHmin().isActive() &&
                        (pParameter.getMode() == ModeKarstMod.RUN ||
                                (pParameter.getMode() == ModeKarstMod.CALIBRATION && (!fConfigEClassical.getHmin().needsCalibration())))
                )) {
                    return new RangeValidator((pParameter.getMode() == ModeKarstMod.CALIBRATION) ? fConfigEClassical.getHmin().getMin() : fConfigEClassical.getHmin().getValue(), true, null, false, "Value must be greater than or equal to " + fConfigEClassical.getHmin().getHtmlLabel(), null).validate(pParameter);
                } else if (fConfigEClassical.getHmin().isActive() && (pParameter.getMode() == ModeKarstMod.CALIBRATION) && !fConfigEClassical.getH0().needsCalibration() && fConfigEClassical.getHmin().needsCalibration()) {
                    return new RangeValidator(fConfigEClassical.getHmin().getMax(), true, null, false, "Value must be greater than or equal to " + fConfigEClassical.getHmin().getHtmlLabel() + "max", null).validate(pParameter);
                } else if (fConfigEClassical.getHmin().isActive() && (pParameter.getMode() == ModeKarstMod.CALIBRATION) && fConfigEClassical.getH0().needsCalibration() && fConfigEClassical.getHmin().needsCalibration()) {
                    MessageList res = new RangeValidator(fConfigEClassical.getHmin().getMin(), true, null, false, "Value must be greater than or equal to " + fConfigEClassical.getHmin().getHtmlLabel() + "min", null).validate(pParameter);
                    if (pParameter.getMin() < fConfigEClassical.getHmin().getMax()) {
                        res.addWarning("During calibration, " + pParameter.getHtmlLabel() + " will always be greater than or equal to " + fConfigEClassical.getHmin().getHtmlLabel(), pParameter.getLabel());
                    }
                    return res;
                } else if (!fConfigEClassical.getHmin().isActive()) {
                    return new RangeValidator(0., true, null, false).validate(pParameter);
                }
                // Reached when Hmin is active and the mode is neither RUN nor CALIBRATION; falls
                // back to the default validation.
                return super.validate(pParameter);
            }
        });

        fConfigEClassical.getHmin().addValidator(new DefaultParameterValidator(fConfigEClassical.getH0()));

        // linkedReservoirs is available only when QEC is active together with QEL or QEM. On each
        // parent change it also rebuilds its label, dropping inactive flows. For example, with QEM
        // inactive and QEL active, the label becomes "Linked Q<sub>EL</sub>, Q<sub>EC</sub>".
        String label = "Linked Q<sub>EM</sub>, Q<sub>EL</sub>, Q<sub>EC</sub>";
        Parameter linkedReservoirs = new Parameter(LINKED_RESERVOIRS, "Linked QEM, QEL, QEC", "Linked Q<sub>EM</sub>, Q<sub>EL</sub>, Q<sub>EC</sub>", false);
        linkedReservoirs.getParentsHandler().addParents(() -> {
            String newLabel = "Linked Q<sub>EM</sub>, Q<sub>EL</sub>, Q<sub>EC</sub>";
            if (!fQEM.isActive()) {
                // Starts from the full label, so removing EM and then EL leaves "Linked
                // Q<sub>EC</sub>".
                newLabel = label.replaceAll("Q<sub>EM</sub>, ", "");
            }
            if (!fQEL.isActive()) {
                newLabel = newLabel.replaceAll("Q<sub>EL</sub>, ", "");
            }
            linkedReservoirs.setLibelleHtml(newLabel);
            linkedReservoirs.setLabel(newLabel);
            return fQEC.isActive() && (fQEL.isActive() || fQEM.isActive());
        }, fQEC, fQEM, fQEL);
        fConfigEClassical.getParameters().add(linkedReservoirs);

        // Split fractions in [0, 1], starting at 0.5 and shown at level 2. xEC needs only the link
        // to be active; xEM also needs both QEM and QEL active, since with a single other target
        // there is nothing to share.
        Parameter xEC = new Parameter(Model.XEC, "xEC", "<i>x</i><sub>EC</sub>", true, false, TypeInit.DEFAULT, Dimension.NONE, 0., 1.);
        xEC.setValue(.5);
        fConfigEClassical.getParameters().add(xEC);
        xEC.getParentsHandler().addParent(linkedReservoirs);
        xEC.setLevel(2);

        Parameter xEM = new Parameter(Model.XEM, "xEM", "<i>x</i><sub>EM</sub>", true, false, TypeInit.DEFAULT, Dimension.NONE, 0., 1.);
        xEM.setValue(.5);
        fConfigEClassical.getParameters().add(xEM);
        xEM.getParentsHandler().addParent(linkedReservoirs);
        xEM.getParentsHandler().addParents(() -> fQEM.isActive() && fQEL.isActive(), fQEM, fQEL);
        xEM.setLevel(2);
        // QE depends on the link, and the listener below selects QE whenever the link becomes
        // active and unselects it when the link goes inactive.
        fQE.getParentsHandler().addParent(linkedReservoirs);

        linkedReservoirs.activeProperty().addListener((observable, oldValue, newValue) -> {
            fQE.selectedProperty().set(newValue);
        });

        // Each parameter of QEC, QEM and QEL gets linkedReservoirs as an inverted parent, the
        // counterpart of QE being tied directly to it.
        for (Flow elt : new Flow[]{fQEC, fQEM, fQEL}) {
            for (Parameter param : elt.getParameters()) {
                param.getParentsHandler().addParent(new InvertedParent(linkedReservoirs));
            }
        }
        // QE's parameters move into E's classical config at level 2, off the top level, and QE's
        // own list is emptied. They are then gathered once, through the config loop, not again
        // through QE in the element loop.
        for (Parameter p : fQE.getParameters()) {
            p.setLevel(2);
            p.setTop(false);
        }
        fConfigEClassical.getParameters().addAll(fQE.getParameters());
        fQE.getParameters().clear();
        linkedReservoirs.setTop(false);
        xEC.setTop(false);
        xEM.setTop(false);

        // Infinite-Tc flows of E. QbE's targets are a radio choice, so exactly one is picked,
        // starting at the outlet. QrE's targets are checkboxes, so several can be picked, starting
        // with loss. Each target is a parameter named "to " plus the target's name.
        fQbE = new InfiniteTcDischargeFlow(fReservoirE, "QbE", "Q<sub>b</sub><sub>E</sub>", "QbE", new ICible[]{fReservoirC, fReservoirM, fReservoirL, fExutoire}, ParamChoiceType.RADIO);
        fQrE = new InfiniteTcDischargeFlow(fReservoirE, "QrE", "Q<sub>r</sub><sub>E</sub>", "QrE", new ICible[]{fLoss, fReservoirC, fExutoire}, ParamChoiceType.CHECK);
        fQbE.getParameter("to " + fExutoire.getName()).setSelected(true);
        fQrE.getParameter("to " + fLoss.getName()).setSelected(true);
        fQbE.setSelected(true);
        fQrE.setSelected(true);
        fConfigEInf = new InfiniteTcReservoirConfig(fReservoirE, fQbE, fQrE, true);
        fConfigEInf.addFlow(fQbE);
        fConfigEInf.addFlow(fQrE);
        fReservoirE.getConfigs().add(fConfigEInf);

        // xC applies when QrE sends water to C or to the outlet. xLoss needs "to loss" and also C
        // or the outlet, so it applies only when the loss shares QrE with another target.
        Parameter xC = new Parameter("xc", "xc", "<i>x</i><sub>C</sub>", true, false, TypeInit.DEFAULT, Dimension.NONE, 0., 1.);
        fQrE.getParameters().add(xC);
        xC.getParentsHandler().addParent(fQrE.getParameter("to " + fReservoirC.getName()));
        xC.getParentsHandler().addParent(fQrE.getParameter("to " + fExutoire.getName()));
        Parameter xLoss = new Parameter(Model.XLOSS, "xLoss", "<i>x</i><sub>loss</sub>", true, false, TypeInit.DEFAULT, Dimension.NONE, 0., 1.);
        fQrE.getParameters().add(xLoss);
        xLoss.getParentsHandler().addParent(fQrE.getParameter("to loss"));
        xLoss.getParentsHandler().addParents(() -> fQrE.getParameter("to " + fReservoirC.getName()).isActive() || fQrE.getParameter("to " + fExutoire.getName()).isActive(), fQrE.getParameter("to " + fReservoirC.getName()), fQrE.getParameter("to " + fExutoire.getName()));

        // When a selected QbE target becomes unavailable, select the first available one instead
        ChangeListener<Boolean> qbeLis = (observable, oldValue, newValue) -> {
            // The search returns after the first change: it reselects the first available target,
            // or leaves everything as is when none is available.
            if (!newValue) {
                for (Parameter p : fQbE.getParameters()) {
                    if (p.isSelected() && !p.getParentsHandler().isActive()) {
                        for (Parameter p2 : fQbE.getParameters()) {
                            if (p2.getParentsHandler().isActive()) {
                                p2.setSelected(true);
                                return;
                            }
                        }
                        return;
                    }

                }
            }
        };
        for (Parameter p : fQbE.getParameters()) {
            p.activeProperty().addListener(qbeLis);
        }

        // Nash-fall config of E, with a single outflow to the outlet. It is available only while
        // C, M and L are all inactive.
        fConfigENF = new NashFallReservoirConfig(fReservoirE);
        fQESNashFall = new ClassicalDischargeFlow(fReservoirE, fExutoire, false, new NashFallLaw(), "QES_NF", "Q<sub>ES</sub>", "QES_NF", false);
        fQESNashFall.setSelected(true);
        fQESNashFall.setShowLabel(false);
        fConfigENF.addFlow(fQESNashFall);
        fConfigENF.getParentsHandler().addParents(() -> !fReservoirC.isActive() && !fReservoirM.isActive() && !fReservoirL.isActive(), fReservoirC, fReservoirM, fReservoirL);


        // Classical config of C. QCS's k is tied to QEC's k through a ParameterConstraint built on
        // the two parameters.
        fConfigCClassical = new ClassicalReservoirConfig(fReservoirC, false, true);
        fReservoirC.getConfigs().add(fConfigCClassical);
        fQCS = new ClassicalDischargeFlow(fReservoirC, fExutoire, false, new LoiLineaire(0.1, 0.), Messages.getString("QCS.name"), Messages.getString("QCS.htmlName"), null, false);
        fQCS.setSelected(true);
        new ParameterConstraint(fQCS.getDischargeLaw().getParameter("k"), fQEC.getDischargeLaw().getParameter("k"));
        fConfigCClassical.addFlow(fQCS);

        // C's H0 must be at least 0 unless C is marked bottomless. A bottomless C returns an empty
        // message list, so any H0 passes.
        fConfigCClassical.getH0().addValidator(new RangeValidator(0., true, null, false) {
            public MessageList validate(Parameter pParameter) {
                if (!fConfigCClassical.getBottomless().isSelected()) {
                    return super.validate(pParameter);
                }
                return new MessageList();
            }
        });
        fConfigCClassical.getBottomless().addValidator(new DefaultParameterValidator(fConfigCClassical.getH0()));

        // QbC always goes to the outlet, and that single target is locked on. QrC chooses, by
        // radio, between loss (the default) and the outlet.
        fQbC = new InfiniteTcDischargeFlow(fReservoirC, "QbC", "Q<sub>b</sub><sub>C</sub>", "QbC", new ICible[]{fExutoire}, ParamChoiceType.RADIO);
        fQbC.getParameter("to " + fExutoire.getName()).setSelected(true);
        fQbC.getParameter("to " + fExutoire.getName()).setActivable(false);
        fQrC = new InfiniteTcDischargeFlow(fReservoirC, "QrC", "Q<sub>r</sub><sub>C</sub>", "QrC", new ICible[]{fLoss, fExutoire}, ParamChoiceType.RADIO);
        fQrC.getParameter("to " + fLoss.getName()).setSelected(true);
        fQbC.setSelected(true);
        fQrC.setSelected(true);
        fConfigCInf = new InfiniteTcReservoirConfig(fReservoirC, fQbC, fQrC, false);
        fConfigCInf.addFlow(fQbC);
        fConfigCInf.addFlow(fQrC);
        fReservoirC.getConfigs().add(fConfigCInf);

        fConfigMClassical = new ClassicalReservoirConfig(fReservoirM, false, true);
        fReservoirM.getConfigs().add(fConfigMClassical);
        fQMS = new ClassicalDischargeFlow(fReservoirM, fExutoire, false, new LoiLineaire(0.1, 0.), Messages.getString("QMS.name"), Messages.getString("QMS.htmlName"));
        // QMC runs from M to C with a relative-height law; its alpha parameter starts unselected
        // but can be switched on.
        fQMC = new ClassicalDischargeFlow(fReservoirM, fReservoirC, true, new LoiHauteurRelative(0.), Messages.getString("QMC.name"), Messages.getString("QMC.htmlName"));
        fQMC.getParameter(LoiHauteurRelative.ALPHA).setSelected(false);
        fQMC.getParameter(LoiHauteurRelative.ALPHA).setActivable(true);
        fConfigMClassical.addFlow(fQMS);
        fConfigMClassical.addFlow(fQMC);

        // QMC is available only when M's and C's bottomless options have the same active state and
        // both classical configs are active.
        fQMC.getParentsHandler().addParents(() -> (fConfigMClassical.getBottomless().isActive() == fConfigCClassical.getBottomless().isActive()), fConfigMClassical.getBottomless(), fConfigCClassical.getBottomless());
        fQMC.getParentsHandler().addParents(() -> (fConfigCClassical.isActive() && fConfigMClassical.isActive()), fConfigCClassical, fConfigMClassical);

        // Same bottomless-dependent H0 rule as for C, applied to M.
        fConfigMClassical.getH0().addValidator(new RangeValidator(0., true, null, false) {
            public MessageList validate(Parameter pParameter) {
                if (!fConfigMClassical.getBottomless().isSelected()) {
                    return super.validate(pParameter);
                }
                return new MessageList();
            }
        });
        fConfigMClassical.getBottomless().addValidator(new DefaultParameterValidator(fConfigMClassical.getH0()));

        // M's infinite-Tc pair mirrors C's: base flow locked to the outlet, and the remainder to
        // loss or the outlet, loss by default.
        fQbM = new InfiniteTcDischargeFlow(fReservoirM, "QbM", "Q<sub>b</sub><sub>M</sub>", "QbM", new ICible[]{fExutoire}, ParamChoiceType.RADIO);
        fQbM.getParameter("to " + fExutoire.getName()).setSelected(true);
        fQbM.getParameter("to " + fExutoire.getName()).setActivable(false);
        fQrM = new InfiniteTcDischargeFlow(fReservoirM, "QrM", "Q<sub>r</sub><sub>M</sub>", "QrM", new ICible[]{fLoss, fExutoire}, ParamChoiceType.RADIO);
        fQrM.getParameter("to " + fLoss.getName()).setSelected(true);
        fQbM.setSelected(true);
        fQrM.setSelected(true);
        fConfigMInf = new InfiniteTcReservoirConfig(fReservoirM, fQbM, fQrM, false);
        fConfigMInf.addFlow(fQbM);
        fConfigMInf.addFlow(fQrM);
        fReservoirM.getConfigs().add(fConfigMInf);

        fConfigMNF = new NashFallReservoirConfig(fReservoirM);
        fQMSNashFall = new ClassicalDischargeFlow(fReservoirM, fExutoire, false, new NashFallLaw(), "QMS_NF", "Q<sub>MS</sub>", "QMS_NF");
        fQMSNashFall.setSelected(true);
        fQMSNashFall.setShowLabel(false);
        fConfigMNF.addFlow(fQMSNashFall);

        // Classical config of L. QLS's k is tied to QEL's k, and H0 must always be at least 0,
        // since L's config here has no bottomless validator.
        fConfigLClassical = new ClassicalReservoirConfig(fReservoirL, false, false);
        fReservoirL.getConfigs().add(fConfigLClassical);
        fQLS = new ClassicalDischargeFlow(fReservoirL, fExutoire, false, new LoiLineaire(0.1, 0.), Messages.getString("QLS.name"), Messages.getString("QLS.htmlName"), null, false);
        fQLS.setSelected(true);
        new ParameterConstraint(fQLS.getDischargeLaw().getParameter("k"), fQEL.getDischargeLaw().getParameter("k"));
        fConfigLClassical.addFlow(fQLS);
        fQLS.setSelected(true);
        fConfigLClassical.getH0().addValidator(new RangeValidator(0., true, null, false));

        // L's infinite-Tc pair follows the same pattern as C and M.
        fQbL = new InfiniteTcDischargeFlow(fReservoirL, "QbL", "Q<sub>b</sub><sub>L</sub>", "QbL", new ICible[]{fExutoire}, ParamChoiceType.RADIO);
        fQbL.getParameter("to " + fExutoire.getName()).setSelected(true);
        fQbL.getParameter("to " + fExutoire.getName()).setActivable(false);
        fQrL = new InfiniteTcDischargeFlow(fReservoirL, "QrL", "Q<sub>r</sub><sub>L</sub>", "QrL", new ICible[]{fLoss, fExutoire}, ParamChoiceType.RADIO);
        fQrL.getParameter("to " + fLoss.getName()).setSelected(true);
        fQbL.setSelected(true);
        fQrL.setSelected(true);
        fConfigLInf = new InfiniteTcReservoirConfig(fReservoirL, fQbL, fQrL, false);
        fConfigLInf.addFlow(fQbL);
        fConfigLInf.addFlow(fQrL);
        fReservoirL.getConfigs().add(fConfigLInf);

        fConfigLNF = new NashFallReservoirConfig(fReservoirL);
        fQLSNashFall = new ClassicalDischargeFlow(fReservoirL, fExutoire, false, new NashFallLaw(), "QLS_NF", "Q<sub>LS</sub>", "QLS_NF", false);
        fQLSNashFall.setSelected(true);
        fQLSNashFall.setShowLabel(false);
        fConfigLNF.addFlow(fQLSNashFall);

        // A reservoir with exactly one configuration has it selected, since there is no choice to
        // make.
        for (Reservoir reservoir : getReservoirs()) {
            if (reservoir.getConfigs().size() == 1) {
                reservoir.getConfigs().get(0).setSelected(true);

            }
        }

        // While QMC is selected, the bottomless flags of C and M are mirrored both ways. The echo
        // sets the value the other side already has.
        fCBottomlessListener = pObservable -> {
            if (fQMC.isSelected()) {
                fConfigMClassical.getBottomless().selectedProperty().set(fConfigCClassical.getBottomless().isSelected());
            }
        };

        fMBottomlessListener = pObservable -> {
            if (fQMC.isSelected()) {
                fConfigCClassical.getBottomless().selectedProperty().set(fConfigMClassical.getBottomless().isSelected());
            }
        };

        // QMS is optional only when M's and C's classical configs are both active. Otherwise it is
        // forced selected and locked, so M keeps an outflow to the outlet.
        fQMSListener = (observable, oldValue, newValue) -> {
            if (fConfigMClassical.isActive() && fConfigCClassical.isActive()) {
                fQMS.activableProperty().set(true);
            } else {
                fQMS.setSelected(true);
                fQMS.activableProperty().set(false);
            }
        };

        // Attached only now, because the three listener fields are assigned just above.
        addTransversalListeners();
        // Initial level H0, with its min and max, is shared between each reservoir's CLASSICAL and
        // INFINITE_TC configs, so switching configuration keeps the same values. This needs both
        // configs on every reservoir, which the code above adds.
        for (Reservoir r : getReservoirs()) {
            r.getConfig(ReservoirConfigType.CLASSICAL).getH0().valueProperty().bindBidirectional(r.getConfig(ReservoirConfigType.INFINITE_TC).getH0().valueProperty());
            r.getConfig(ReservoirConfigType.CLASSICAL).getH0().minProperty().bindBidirectional(r.getConfig(ReservoirConfigType.INFINITE_TC).getH0().minProperty());
            r.getConfig(ReservoirConfigType.CLASSICAL).getH0().maxProperty().bindBidirectional(r.getConfig(ReservoirConfigType.INFINITE_TC).getH0().maxProperty());
        }

        // The PET routine and the ET data flow exclude each other: activating either one unselects
        // the other.
        fPetRoutine = new PetRoutine();
        fPetRoutine.setSelected(false);

        fPetRoutine.activeProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                fFluxET.setSelected(false);
            }
        });
        fFluxET.activeProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                fPetRoutine.setSelected(false);
            }
        });
        fSnowRoutine = new SnowRoutine();
        // Snow routine depends on rainfall being present.
        fSnowRoutine.getParentsHandler().addParent(fFluxRainfall);


        // Builds each reservoir's label suffix from the active data inputs, the active outflows
        // and, for E, QhyEC and the PET routine. For example, labels "A" and "B" give " (A, B)";
        // no active flow gives null.
        for (Reservoir reservoir : getReservoirs()) {
            ChangeListener<Boolean> listenerFlows = (observable, oldValue, newValue) -> {
                StringBuilder cplt = new StringBuilder();

                for (IChild flow : reservoir.getInputFlows()) {
                    if ((flow instanceof DataFlow) && flow.isActive()) {
                        cplt.append(((DataFlow) flow).getHtmlLabel()).append(", ");
                    }
                }

                for (Flow flow : reservoir.getOutputFlows()) {
                    if (flow.isActive()) {
                        cplt.append(flow.getHtmlLabel()).append(", ");
                    }
                }
                if (reservoir == fReservoirE) {
                    if (fQhyEC.isActive()) {
                        cplt.append(fQhyEC.getHtmlLabel()).append(", ");
                    }
                    if (fPetRoutine.isActive()) {
                        cplt.append(fPetRoutine.getHtmlLabel()).append(", ");
                    }
                }
                String s;
                if (cplt.length() == 0) {
                    s = null;
                } else {
                    // Trailing ", " is cut off by dropping the last two characters.
                    s = " (" + cplt.substring(0, cplt.length() - 2) + ")";
                }
                reservoir.setHtmlLabelCplt(s);
            };
            for (Flow flow : reservoir.getOutputFlows()) {
                flow.activeProperty().addListener(listenerFlows);
            }
            // QhyEC and the PET routine trigger every reservoir's listener, but only E's suffix
            // reads them; the others just recompute the same text.
            fQhyEC.activeProperty().addListener(listenerFlows);
            for (IChild flow : reservoir.getInputFlows()) {
                if (flow instanceof DataFlow) {
                    flow.activeProperty().addListener(listenerFlows);
                }
            }
            fPetRoutine.activeProperty().addListener(listenerFlows);
            // The listener ignores its arguments, so calling it with nulls sets the initial
            // suffix.
            listenerFlows.changed(null, null, null);
        }

        // This order is the order of saved keys, validation messages and detail text.
        fElements = new ArrayList<>();
        fElements.add(fExutoire);
        fElements.add(fReservoirL);
        fElements.add(fReservoirE);
        fElements.add(fReservoirM);
        fElements.add(fReservoirC);
        fElements.add(fFluxRainfall);
        fElements.add(fFluxET);
        fElements.add(fFluxQPumpL);
        fElements.add(fFluxQPumpC);
        fElements.add(fFluxQPumpM);
        fElements.add(fFluxQPumpS);
        fElements.add(fFluxQSinkL);
        fElements.add(fFluxQSinkC);
        fElements.add(fFluxQSinkM);
        fElements.add(fFluxQSinkS);
        fElements.add(fQloss);
        fElements.add(fQES);
        fElements.add(fQEL);
        fElements.add(fQE);
        fElements.add(fQEC);
        fElements.add(fQEM);
        fElements.add(hyNode);
        fElements.add(fQhy);
        fElements.add(fQhyEC);
        fElements.add(fQhyES);
        fElements.add(fQrE);
        fElements.add(fQbE);
        fElements.add(fQESNashFall);
        fElements.add(fQCS);
        fElements.add(fQbC);
        fElements.add(fQrC);
        fElements.add(fQMS);
        fElements.add(fQMC);
        fElements.add(fQbM);
        fElements.add(fQrM);
        fElements.add(fQMSNashFall);
        fElements.add(fQLS);
        fElements.add(fQbL);
        fElements.add(fQrL);
        fElements.add(fQLSNashFall);
        fElements.add(fPetRoutine);
        fElements.add(fSnowRoutine);
        // Any invalidation of an element, config or config parameter is rethrown as a model-level
        // change.
        InvalidationListener eltInvalidationListener = pObservable -> fireChanged();
        for (IElement element : fElements) {
            // QhyES is neither listened to nor a source of parameters; xhy reaches the list
            // through QhyEC.
            if (element == fQhyES) {
                continue;
            }
            element.addListener(eltInvalidationListener);
            for (Parameter parameter : element.getParameters()) {
                // Target-choice parameters ("to ...") may occur more than once. Any other repeat,
                // by the list's equality test, aborts construction with a RuntimeException.
                if (!parameter.getAttrName().startsWith("to ") && fParameters.contains(parameter)) {
                    throw new RuntimeException("Duplicate parameter " + parameter.getLabel());
                }
                fParameters.add(parameter);
            }
        }
        // Config parameters are added without the duplicate check and get their own listener,
        // since config listeners are registered separately from the elements.
        for (Reservoir reservoir : getReservoirs()) {
            for (ReservoirConfig config : reservoir.getConfigs()) {
                config.addListener(eltInvalidationListener);
                for (Parameter parameter : config.getParameters()) {
                    parameter.addListener(eltInvalidationListener);
                    fParameters.add(parameter);
                }
            }
        }
        // One generated colour per collected parameter, assigned in list order, so the colours
        // depend on collection order.
        Color[] colors = ColorUtils.genHSB(fParameters.size());
        int i = 0;
        for (Parameter parameter : fParameters) {
            parameter.setColor(colors[i++]);
        }
        // Listener first, then seeding, so parameters already active are in the list and later
        // toggles keep it current.
        for (Parameter p : fParameters) {
            p.activeProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    fActiveParameters.add(p);
                } else {
                    fActiveParameters.remove(p);
                }
            });
            if (p.isActive()) {
                fActiveParameters.add(p);
            }
        }

        // Same pattern for calibration: a parameter is listed while its calibrate property is
        // true.
        for (Parameter p : fParameters) {
            p.calibrateProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    fCalibrateParameters.add(p);
                } else {
                    fCalibrateParameters.remove(p);
                }
            });
            if (p.needsCalibration()) {
                fCalibrateParameters.add(p);
            }
        }
    }

    /**
     * Cross-reservoir rules: bottomless mirroring between C and M, and QMS locking when the M or C
     * configs change.
     */
    private void addTransversalListeners() {
        fConfigCClassical.getBottomless().selectedProperty().addListener(fCBottomlessListener);
        fConfigMClassical.getBottomless().selectedProperty().addListener(fMBottomlessListener);
        fConfigMClassical.activeProperty().addListener(fQMSListener);
        fConfigCInf.activeProperty().addListener(fQMSListener);
        fConfigCClassical.activeProperty().addListener(fQMSListener);
    }

    /**
     * Detaches exactly the instances added by addTransversalListeners; only load calls it.
     */
    private void removeTransversalListeners() {
        fConfigCClassical.getBottomless().selectedProperty().removeListener(fCBottomlessListener);
        fConfigMClassical.getBottomless().selectedProperty().removeListener(fMBottomlessListener);
        fConfigMClassical.activeProperty().removeListener(fQMSListener);
        fConfigCInf.activeProperty().removeListener(fQMSListener);
        fConfigCClassical.activeProperty().removeListener(fQMSListener);
    }

    /**
     * Each element writes its own keys under PREFIXE; pActiveOnly is passed through for the
     * element to decide what to skip.
     */
    public void save(Properties pProperties, boolean pActiveOnly) {
        for (IElement element : fElements) {
            element.save(pProperties, PREFIXE, pActiveOnly);
        }
    }

    /**
     * Cross-reservoir listeners are detached while loading, so bottomless mirroring and QMS
     * locking can't overwrite values read from the file. They come back in finally even if an
     * element throws, and the exception then reaches the caller. Reattaching doesn't replay
     * changes, so loaded values stay as read.
     */
    public void load(Properties pProperties) throws Exception {
        removeTransversalListeners();
        try {
            for (IElement element : fElements) {
                element.load(pProperties, PREFIXE);
            }
        } finally {
            addTransversalListeners();
        }
    }

    /**
     * Only active elements are validated, and their messages are concatenated in fElements order.
     */
    public MessageList validate() {
        MessageList messages = new MessageList();
        for (IElement element : fElements) {
            if (element.isActive()) {
                messages.addAll(element.validate());
            }
        }
        return messages;
    }

    /**
     * With pTous false, inactive elements are left out; each included element's detail ends with a
     * newline.
     */
    public String detail(boolean pTous) {
        StringBuilder sb = new StringBuilder(10000);
        for (IElement element : fElements) {
            if (!pTous && !element.isActive()) {
                continue;
            }
            sb.append(element.detail()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Resets every element, then every config parameter, since config parameters aren't reached
     * through the elements.
     */
    public void raz() {
        for (IElement elt : fElements) {
            elt.raz();
        }
        for (Reservoir reservoir : getReservoirs()) {
            for (ReservoirConfig config : reservoir.getConfigs()) {
                for (Parameter parameter : config.getParameters()) {
                    parameter.raz();
                }
            }
        }
    }

    /**
     * True only when C and M are both active with their outlet flows and feeds from E, no pumping
     * from C or M, and no hysteresis flow, so C and M are wired alike.
     */
    public boolean isSymetric() {
        return fReservoirC.isActive() && fReservoirM.isActive()
                && fQMS.isActive() && fQCS.isActive()
                && fQEC.isActive() && fQEM.isActive()
                && !fFluxQPumpC.isActive() && !fFluxQPumpM.isActive()
                && !fQhy.isActive();
    }

    public ReadOnlyListProperty<Parameter> getCalibrateParameters() {
        return fCalibrateParameters.getReadOnlyProperty();
    }

    public ReadOnlyListProperty<Parameter> getActiveParameters() {
        return fActiveParameters.getReadOnlyProperty();
    }

    public ReadOnlyListProperty<Parameter> getParameters() {
        return fParameters.getReadOnlyProperty();
    }

    @Override
    public void addListener(InvalidationListener pListener) {
        // No duplicate check: adding the same listener twice makes it fire twice per change.
        fListeners.add(pListener);
    }

    @Override
    public void removeListener(InvalidationListener pListener) {
        fListeners.remove(pListener);
    }

    /**
     * Notifies in registration order. A listener must not add or remove model listeners during
     * notification, since the list is iterated directly.
     */
    private void fireChanged() {
        for (InvalidationListener listener : fListeners) {
            listener.invalidated(this);
        }
    }

    /**
     * A new array on each call in the order E, C, M, L; loops over reservoirs in this class rely
     * on that order.
     */
    public Reservoir[] getReservoirs() {
        return new Reservoir[]{fReservoirE, fReservoirC, fReservoirM, fReservoirL};
    }

    public ReadOnlyListProperty<Reservoir> getActiveReservoirList() {
        return fActiveReservoirList.getReadOnlyProperty();
    }

    public Reservoir getReservoirE() {
        return fReservoirE;
    }

    public Reservoir getReservoirM() {
        return fReservoirM;
    }

    public Reservoir getReservoirC() {
        return fReservoirC;
    }

    public Reservoir getReservoirL() {
        return fReservoirL;
    }

    public Exutoire getExutoire() {
        return fExutoire;
    }

    public DataFlow getFluxRainfall() {
        return fFluxRainfall;
    }

    public DataFlow getFluxET() {
        return fFluxET;
    }

    public DataFlow getFluxQPumpC() {
        return fFluxQPumpC;
    }

    public DataFlow getFluxQPumpL() {
        return fFluxQPumpL;
    }

    public DataFlow getFluxQPumpM() {
        return fFluxQPumpM;
    }

    public DataFlow getFluxQPumpS() {
        return fFluxQPumpS;
    }

    public DataFlow getFluxQSinkC() {
        return fFluxQSinkC;
    }

    public DataFlow getFluxQSinkL() {
        return fFluxQSinkL;
    }

    public DataFlow getFluxQSinkM() {
        return fFluxQSinkM;
    }

    public DataFlow getFluxQSinkS() {
        return fFluxQSinkS;
    }

    public ClassicalDischargeFlow getQloss() {
        return fQloss;
    }

    public ClassicalDischargeFlow getQES() {
        return fQES;
    }

    public ClassicalDischargeFlow getQEM() {
        return fQEM;
    }

    public ClassicalDischargeFlow getQE() {
        return fQE;
    }

    public ClassicalDischargeFlow getQEC() {
        return fQEC;
    }

    public ClassicalDischargeFlow getQEL() {
        return fQEL;
    }

    public ClassicalDischargeFlow getQMS() {
        return fQMS;
    }

    public ClassicalDischargeFlow getQMC() {
        return fQMC;
    }

    public ClassicalDischargeFlow getQCS() {
        return fQCS;
    }

    public ClassicalDischargeFlow getQLS() {
        return fQLS;
    }

    public ClassicalDischargeFlow getQhy() {
        return fQhy;
    }

    public ClassicalDischargeFlow getQhyEC() {
        return fQhyEC;
    }

    public ClassicalDischargeFlow getQhyES() {
        return fQhyES;
    }

    public ClassicalDischargeFlow getQLSNashFall() {
        return fQLSNashFall;
    }

    public ClassicalDischargeFlow getQMSNashFall() {
        return fQMSNashFall;
    }

    public ClassicalDischargeFlow getQESNashFall() {
        return fQESNashFall;
    }

    public InfiniteTcDischargeFlow getQbE() {
        return fQbE;
    }

    public InfiniteTcDischargeFlow getQrE() {
        return fQrE;
    }

    public InfiniteTcDischargeFlow getQbC() {
        return fQbC;
    }

    public InfiniteTcDischargeFlow getQrC() {
        return fQrC;
    }

    public InfiniteTcDischargeFlow getQbL() {
        return fQbL;
    }

    public InfiniteTcDischargeFlow getQrL() {
        return fQrL;
    }

    public InfiniteTcDischargeFlow getQbM() {
        return fQbM;
    }

    public InfiniteTcDischargeFlow getQrM() {
        return fQrM;
    }

    public Exterieur getLoss() {
        return fLoss;
    }

    public ReservoirConfig getConfigEClassical() {
        return fConfigEClassical;
    }

    public PetRoutine getPetRoutine() {
        return fPetRoutine;
    }

    public SnowRoutine getSnowRoutine() {
        return fSnowRoutine;
    }

    /**
     * The outlet variable QS is always used. QLOSS is used when the loss flow is active, and each
     * Z variable when its reservoir's piezometric element is active. Any other variable is unused.
     */
    public boolean useVar(Varname pVarname) {
        switch (pVarname) {
            case QS:
                return true;
            case QLOSS:
                return fQloss.isActive();
            case ZE:
                return fReservoirE.getPiezo().isActive();
            case ZL:
                return fReservoirL.getPiezo().isActive();
            case ZM:
                return fReservoirM.getPiezo().isActive();
            case ZC:
                return fReservoirC.getPiezo().isActive();
            default:
                return false;
        }
    }

    /**
     * Collects the used variables in enum declaration order; an empty result can't happen, since
     * QS always counts.
     */
    public List<Varname> usedVars() {
        List<Varname> varnames = new ArrayList<>();
        for (Varname varname : Varname.values()) {
            if (useVar(varname)) varnames.add(varname);
        }
        return varnames;
    }
}
