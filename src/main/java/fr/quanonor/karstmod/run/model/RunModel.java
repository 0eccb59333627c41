package fr.quanonor.karstmod.run.model;

import fr.quanonor.karstmod.modele.BaseUnit;
import fr.quanonor.karstmod.modele.ColumnName;
import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterConstraintType;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.Unit;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.modele.reservoirconfig.ClassicalReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.InfiniteTcReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;
import fr.quanonor.karstmod.run.model.paramvalue.ParamValue;
import fr.quanonor.karstmod.run.model.paramvalue.ParamValueFactory;
import fr.quanonor.karstmod.run.routine.HbvSnowRoutine;
import fr.quanonor.karstmod.run.routine.PETOudin;
import fr.quanonor.karstmod.run.routine.PETOudinDaily;
import fr.quanonor.karstmod.run.routine.PETOudinHourly;

import java.util.ArrayList;
import java.util.Map;

/**
 * Runs one simulation of a model. It gathers the active parameters, splits them between values
 * supplied by the caller and fixed values, then solves the reservoirs step by step and exposes the
 * resulting series.
 */
public class RunModel {

    /**
     * Le pas de temps
     */
    public final static double DT = 1.0;

    final RunModelParameters fParams;

    /**
     * La structure du modèle à simuler
     */
    final RunModelStructure fStructure;

    // Liste des paramètres actifs et utilisables
    private final ParamValue paramE0;
    private final ParamValue paramEmin;
    private final ParamValue paramL0;
    private final ParamValue paramM0;
    private final ParamValue paramC0;
    private final ParamValue paramkEL;
    private final ParamValue paramalphaEL;

    private final ParamValue paramkloss;
    private final ParamValue paramEloss;
    private final ParamValue paramalphaloss;
    private final ParamValue paramxloss;
    private final ParamValue paramxc;

    private final ParamValue paramkES;
    private final ParamValue paramalphaES;

    private final ParamValue paramkhy;
    private final ParamValue paramEhy;
    private final ParamValue paramDhy;
    private final ParamValue paramalphahy;
    private final ParamValue paramxhy;

    private final ParamValue paramkE;
    private final ParamValue paramalphaELinked;
    private final ParamValue paramkEC;
    private final ParamValue paramalphaEC;
    private final ParamValue paramxEM;
    private final ParamValue paramxEC;
    private final ParamValue paramkEM;
    private final ParamValue paramalphaEM;

    private final ParamValue paramkMC;
    private final ParamValue paramalphaMC;

    private final ParamValue paramkLS;
    private final ParamValue paramalphaLS;
    private final ParamValue paramkMS;
    private final ParamValue paramalphaMS;
    private final ParamValue paramkCS;
    private final ParamValue paramalphaCS;

    private final ParamValue paramalphaE;
    private final ParamValue paramTau0E;
    private final ParamValue paramhminE;
    private final ParamValue paramhmaxE;

    private final ParamValue paramalphaL;
    private final ParamValue paramTau0L;
    private final ParamValue paramhmaxL;

    private final ParamValue paramalphaM;
    private final ParamValue paramTau0M;
    private final ParamValue paramhmaxM;

    private final ParamValue paramalphaC;
    private final ParamValue paramTau0C;
    private final ParamValue paramhmaxC;

    /**
     * Surface drainée
     */
    private final ParamValue paramRA;

    private final ParamValue paramwE;
    private final ParamValue paramwL;
    private final ParamValue paramwM;
    private final ParamValue paramwC;
    private final ParamValue paramZ0E;
    private final ParamValue paramZ0L;
    private final ParamValue paramZ0M;
    private final ParamValue paramZ0C;

    private final ParamValue paramK1;
    private final ParamValue paramK2;

    private final ParamValue paramTs;
    private final ParamValue paramMF;
    private final ParamValue paramCFR;
    private final ParamValue paramCWH;
    private final ParamValue paramRc;

    /**
     * Le modèle à simuler
     */
    private final Model fModel;

    /**
     * drapeau permettant de savoir si il faut calculer la piézométrie
     */
    private final boolean fCalcZE;
    private final boolean fCalcZL;
    private final boolean fCalcZM;
    private final boolean fCalcZC;

    /**
     * Ensemble des paramètres actifs du modèle
     */
    private final ArrayList<ParamValue> activeParams;

    /**
     * Ensemble des paramètres actifs et qui ne sont pas fixés
     */
    private final ArrayList<ParamValue> initParams;

    /**
     * Ensemble des paramètres fixés
     */
    private final ArrayList<ParamValue> valueParams;

    /**
     * Les données d'entrée du modèle
     */
    private final InputData fInputData;

    /**
     * Les bornes de la période de simulation
     */
    private final StageBounds fGlobalStage;

    /**
     * Les données de sortie du modèle
     */
    private RunModelData fData;

    /**
     * Module de fonte des neige (snow routine)
     */
    private final HbvSnowRoutine fHbvSnowRoutine;

    /**
     * Module d'évaluation de l'évapo-transpiration potentielle (PET routine)
     */
    private final PETOudin fPetOudin;

    /**
     * La snow routine et PetRoutine ont un processus de calibration
     * indiquant si elles doivent être calculée avant chaque calcul complet du
     * modèle
     */
    private final boolean fPetRoutineNeedsCalibration;
    /**
     * True at construction and after resetRoutines, and false once the PET routine has computed.
     */
    private boolean fPetRoutineNeedsCompute;

    private final boolean fSnowRoutineNeedsCalibration;
    private boolean fSnowRoutineNeedsCompute;

    /**
     * Last results of the PET and snow routines, kept across runs
     */
    private double[] fPetValues;
    private HbvSnowRoutine.Output fSnowOutput;

    public RunModel(Model pModel, InputData pInputData, StageBounds pGlobalStage) {
        // Ajout d'information pour le modèle
        fInputData = pInputData;
        fGlobalStage = pGlobalStage;
        fModel = pModel;
        fStructure = new RunModelStructure(pModel);
        fParams = new RunModelParameters();
        // Without input data (only the active parameters are wanted) nothing can run.
        fParams.ios = pInputData != null ? pInputData.getIOShift() : 0;
        fParams.dt = RunModel.DT;

        // Piezometric levels are computed only for an active reservoir whose piezometry is active,
        // and this is decided once here.
        fCalcZE = fModel.getReservoirE().isActive() && fModel.getReservoirE().getPiezo().isActive();
        fCalcZL = fModel.getReservoirL().isActive() && fModel.getReservoirL().getPiezo().isActive();
        fCalcZM = fModel.getReservoirM().isActive() && fModel.getReservoirM().getPiezo().isActive();
        fCalcZC = fModel.getReservoirC().isActive() && fModel.getReservoirC().getPiezo().isActive();

        //Liste des paramètres actifs pour une simulation
        activeParams = new ArrayList<>();
        initParams = new ArrayList<>();
        valueParams = new ArrayList<>();

        // Les réservoirs
        paramE0 = addActiveParam(fModel.getReservoirE().getH0());
        // Emin is bounded above by the current value of E0: its max becomes the smaller of its own
        // declared max and E0. paramE0 is registered first so that it exists here.
        paramEmin = addActiveParam(((ClassicalReservoirConfig) fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL)).getHmin(), paramE0, ParameterConstraintType.LESSER);

        // les Loss
        paramkloss = addActiveParam(fModel.getQloss().getParameter("k"));
        paramEloss = addActiveParam(fModel.getQloss().getParameter("threshold"));
        paramalphaloss = addActiveParam(fModel.getQloss().getParameter("alpha"));
        paramxloss = addActiveParam(fModel.getQrE().getParameter("xLoss"));
        paramxc = addActiveParam(fModel.getQrE().getParameter("xc"));

        // Inter-réservoir E -> L
        paramkEL = addActiveParam(fModel.getQEL().getParameter("k")); // paramkEL est l'alias de k de QEL
        paramalphaEL = addActiveParam(fModel.getQEL().getParameter("alpha"));

        // Inter-réservoir E -> M
        paramxEM = addActiveParam(fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL).getParameter("xEM")); // paramxEM est l'alias de xEM de ClassicalReservoirConfig
        paramkEM = addActiveParam(fModel.getQEM().getParameter("k")); // paramkEM est l'alias de k de QEM
        paramalphaEM = addActiveParam(fModel.getQEM().getParameter("alpha"));

        //Débit E
        paramkE = addActiveParam(fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL).getParameter("k")); // paramkE est l'alias de k de ClassicalReservoirConfig
        paramalphaELinked = addActiveParam(fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL).getParameter("alpha"));

        //Inter-réservoir E -> C
        paramxEC = addActiveParam(fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL).getParameter("xEC"));// paramxEC est l'alias de xEC de ClassicalReservoirConfig
        paramkEC = addActiveParam(fModel.getQEC().getParameter("k"));// paramkEC est l'alias de k de QEC
        paramalphaEC = addActiveParam(fModel.getQEC().getParameter("alpha"));

        //Débit E -> S
        paramkES = addActiveParam(fModel.getQES().getParameter("k"));// paramkES est l'alias de k de QES
        paramalphaES = addActiveParam(fModel.getQES().getParameter("alpha"));

        // Quick flow (HerschyBull)
        paramkhy = addActiveParam(fModel.getQhy().getParameter("k"));
        paramEhy = addActiveParam(fModel.getQhy().getParameter("E"));
        paramDhy = addActiveParam(fModel.getQhy().getParameter("DE"));
        paramalphahy = addActiveParam(fModel.getQhy().getParameter("alpha"));
        paramxhy = addActiveParam(fModel.getQhyEC().getParameter("xhy"));// paramxhy est l'alias de xhy du Pointeur QhyEC

        // réservoir L
        paramL0 = addActiveParam(fModel.getReservoirL().getH0());

        paramkLS = addActiveParam(fModel.getQLS().getParameter("k"));
        paramalphaLS = addActiveParam(fModel.getQLS().getParameter("alpha"));

        // réservoir M
        paramM0 = addActiveParam(fModel.getReservoirM().getH0());

        paramkMS = addActiveParam(fModel.getQMS().getParameter("k"));
        paramalphaMS = addActiveParam(fModel.getQMS().getParameter("alpha"));

        paramkMC = addActiveParam(fModel.getQMC().getParameter("k"));
        paramalphaMC = addActiveParam(fModel.getQMC().getParameter("alpha"));

        // réservoir C
        paramC0 = addActiveParam(fModel.getReservoirC().getH0());

        paramkCS = addActiveParam(fModel.getQCS().getParameter("k"));
        paramalphaCS = addActiveParam(fModel.getQCS().getParameter("alpha"));

        //Surface drainée
        activeParams.add(paramRA = ParamValueFactory.create(fModel.getExutoire().getParameter("RA")));

        // piezo
        paramwE = addActiveParam(fModel.getReservoirE().getPiezo().getParameter("w"));
        paramZ0E = addActiveParam(fModel.getReservoirE().getPiezo().getParameter("Z0"));

        paramwL = addActiveParam(fModel.getReservoirL().getPiezo().getParameter("w"));
        paramZ0L = addActiveParam(fModel.getReservoirL().getPiezo().getParameter("Z0"));

        paramwM = addActiveParam(fModel.getReservoirM().getPiezo().getParameter("w"));
        paramZ0M = addActiveParam(fModel.getReservoirM().getPiezo().getParameter("Z0"));

        paramwC = addActiveParam(fModel.getReservoirC().getPiezo().getParameter("w"));
        paramZ0C = addActiveParam(fModel.getReservoirC().getPiezo().getParameter("Z0"));

        // TC à infini
        // réservoir E

        InfiniteTcReservoirConfig tcinfE = (InfiniteTcReservoirConfig) fModel.getReservoirE().getConfig(ReservoirConfigType.INFINITE_TC);
        paramalphaE = addActiveParam(tcinfE.getAlpha());
        paramTau0E = addActiveParam(tcinfE.getTau0());
        paramhminE = addActiveParam(tcinfE.getHmin());
        // The min of hmaxE is raised to the current value of hminE, so hminE must be registered
        // before it.
        paramhmaxE = addActiveParam(tcinfE.getHmax(), paramhminE, ParameterConstraintType.GREATER);

        // réservoir L
        InfiniteTcReservoirConfig tcinfL = (InfiniteTcReservoirConfig) fModel.getReservoirL().getConfig(ReservoirConfigType.INFINITE_TC);
        paramalphaL = addActiveParam(tcinfL.getAlpha());
        paramTau0L = addActiveParam(tcinfL.getTau0());
        paramhmaxL = addActiveParam(tcinfL.getHmax());

        // réservoir M
        InfiniteTcReservoirConfig tcinfM = (InfiniteTcReservoirConfig) fModel.getReservoirM().getConfig(ReservoirConfigType.INFINITE_TC);
        paramalphaM = addActiveParam(tcinfM.getAlpha());
        paramTau0M = addActiveParam(tcinfM.getTau0());
        paramhmaxM = addActiveParam(tcinfM.getHmax());

        // réservoir C
        InfiniteTcReservoirConfig tcinfC = (InfiniteTcReservoirConfig) fModel.getReservoirC().getConfig(ReservoirConfigType.INFINITE_TC);
        paramalphaC = addActiveParam(tcinfC.getAlpha());
        paramTau0C = addActiveParam(tcinfC.getTau0());
        paramhmaxC = addActiveParam(tcinfC.getHmax());

        // Ajout de l'ETP, de la température et de la latitude
        Double latitude = fModel.getPetRoutine().getLatitude().getValue();
        // The daily or hourly PET variant is chosen from the base time unit, and the routine is
        // null when the structure has none. The latitude is unboxed even when the routine is
        // absent, so it must hold a value.
        fPetOudin = fStructure.aPetRoutine && pInputData != null
                ? (Unit.getInstance().getBase() == BaseUnit.DAY
                ? new PETOudinDaily(pInputData.getDates(), pInputData.getValues(ColumnName.T), latitude.doubleValue())
                : new PETOudinHourly(pInputData.getDates(), pInputData.getValues(ColumnName.T), latitude.doubleValue())) : null;

        // Activation des paramètres k1 et k2
        paramK1 = addActiveParam(fModel.getPetRoutine().getK1());
        paramK2 = addActiveParam(fModel.getPetRoutine().getK2());

        fPetRoutineNeedsCalibration = fModel.getPetRoutine().needsCalibration();
        fPetRoutineNeedsCompute = true;

        // Snow routine
        fHbvSnowRoutine = fStructure.aSnowRoutine && pInputData != null
                ? new HbvSnowRoutine(pInputData.getValues(ColumnName.T), pInputData.getValues(ColumnName.P), pInputData.getValues(ColumnName.SRAD))
                : null;

        paramTs = addActiveParam(fModel.getSnowRoutine().getTs());
        paramMF = addActiveParam(fModel.getSnowRoutine().getMf());
        paramCFR = addActiveParam(fModel.getSnowRoutine().getCfr());
        paramCWH = addActiveParam(fModel.getSnowRoutine().getCwh());
        paramRc = addActiveParam(fModel.getSnowRoutine().getRc());

        fSnowRoutineNeedsCalibration = fModel.getSnowRoutine().needsCalibration();
        fSnowRoutineNeedsCompute = true;

        // Remplissage des deux listes des paramètres selon qu'ils doivent être initialisés ou non
        activeParams.forEach(pv -> {
            if (pv.needsInit()) {
                initParams.add(pv);
            } else {
                if (pv.getMin() == pv.getMax()) {
                    pv.setBestValue(pv.getMin());
                }
                valueParams.add(pv);
            }
        });

        // Initialisation des données du modèle
        // Une fois que la liste des paramètres a été déterminée, on peut initialiser la sortie
        fData = pInputData != null ? new RunModelData(pInputData, fStructure, pGlobalStage.getFin() + fParams.ios) : null;
    }

    /**
     * Registers pParam when it is active, with a callback that ties it to pOther. EQUAL copies the
     * value of pOther, GREATER sets the min to that value, and LESSER sets the max to the smaller
     * of pParam's own max and that value. Returns null when pParam is inactive.
     */
    private ParamValue addActiveParam(Parameter pParam, ParamValue pOther, ParameterConstraintType pConstraint) {
        ParamValue res = null;
        if (pParam.isActive()) {
            switch (pConstraint) {
                case EQUAL:
                    res = ParamValueFactory.create(pParam, (pParamValue, pValue) -> {
                        pParamValue.setValue(pOther.getValue());
                        return false;
                    });
                    break;
                case GREATER:
                    res = ParamValueFactory.create(pParam, (pParamValue, pValue) -> {
                        pParamValue.setMin(pOther.getValue());
                        return true;
                    });
                    break;
                case LESSER:
                    res = ParamValueFactory.create(pParam, (pParamValue, pValue) -> {
                        pParamValue.setMax(Math.min(pParam.getMax(), pOther.getValue()));
                        return true;
                    });
                    break;
            }
            activeParams.add(res);
        }
        return res;
    }

    /**
     * Registers pParam in activeParams when it is present and active. Otherwise returns null, and
     * run falls back to the default passed to paramValue.
     */
    private ParamValue addActiveParam(Parameter pParam) {
        if (pParam != null && pParam.isActive()) {
            ParamValue res = ParamValueFactory.create(pParam);
            activeParams.add(res);
            return res;
        }
        return null;
    }

    /**
     * Only initialised parameters with an active constraint change. The new value is derived from
     * the Parameter's own value, not from the current ParamValue.
     */
    public void updateConstraints() {
        for (ParamValue p : this.initParams) {
            if (p.getParameter().getConstraint() != null && p.getParameter().getConstraint().isActive()) {
                p.setValue(p.getParameter().getConstraint().applyTo(p.getParameter().getValue()));
            }
        }
    }

    /**
     * pValues must hold at least getNbParams() values, in the order of getInitParams(). Fixed
     * parameters are reset to their min, and any earlier output is dropped.
     */
    public void initialize(double pValues[]) {
        // On renseigne les paramètres fixés
        for (ParamValue p : valueParams) {
            p.setValue(p.getMin());
        }

        // On rensigne les valeurs des paramètres à initialiser
        int n = 0;
        for (ParamValue p : initParams) {
            p.init(pValues[n++]);
        }

        // On remet raz les valeurs calculées
        raz();
    }

    /**
     * Sets each parameter found in pValues to its value at pIndex; the other fixed parameters are
     * reset to their min. Any earlier output is dropped.
     */
    public void initialize(Map<Parameter, double[]> pValues, int pIndex) {
        for (ParamValue p : activeParams) {
            double[] values = pValues.get(p.getParameter());
            if (values != null) {
                p.setValue(values[pIndex]);
            } else if (valueParams.contains(p)) {
                p.setValue(p.getMin());
            }
        }
        raz();
    }

    /**
     * Replaces fData with new output data; getters called after this return the arrays of the new
     * data.
     */
    private void raz() {
        fData = new RunModelData(fInputData, fStructure, fGlobalStage.getFin() + fParams.ios);
    }

    /**
     * Simulates from pBegining to pEnd inclusive and returns the outlet discharge, each computed
     * piezometric level and Qloss when present. Returns null as soon as one time step fails.
     */
    public RunResult run(int pBegining, int pEnd) {
        RunResult result = new RunResult();

        // remise à zéro
        raz();

        // Paramètres
        // Patch : division des débits imposés par la surface drainée
        double coefQS = paramRA.getValue() * 1E3 / Unit.getInstance().getBase().getSecondes();
        if (fStructure.aQpumpL) {  // installation de pompage dans le réservoir L : patch
            for (int i = 0; i < pEnd; i++) {
                fData.QpumpL[i] = fData.QpumpL[i] / coefQS;
            }
        }
        if (fStructure.aQpumpM) {   // installation de pompage dans le réservoir M : patch
            for (int i = 0; i < pEnd; i++) {
                fData.QpumpM[i] = fData.QpumpM[i] / coefQS;
            }
        }
        if (fStructure.aQpumpC) {   // installation de pompage dans le réservoir C : patch
            for (int i = 0; i < pEnd; i++) {
                fData.QpumpC[i] = fData.QpumpC[i] / coefQS;
            }
        }
        if (fStructure.aQpumpS) {   // installation de pompage dans l'exutoire : patch
            for (int i = 0; i < pEnd; i++) {
                fData.QpumpS[i] = fData.QpumpS[i] / coefQS;	// patch surface drainée pour les débits
            }
        }
        if (fStructure.aQsinkL) {    // installation de prélèvement dans le réservoir L : patch
            for (int i = 0; i < pEnd; i++) {
                fData.QsinkL[i] = fData.QsinkL[i] / coefQS;
            }
        }
        if (fStructure.aQsinkM) {   // installation de prélèvement dans le réservoir M : patch
            for (int i = 0; i < pEnd; i++) {
                fData.QsinkM[i] = fData.QsinkM[i] / coefQS;
            }
        }
        if (fStructure.aQsinkC) {    // installation de prélèvement dans le réservoir C : patch
            for (int i = 0; i < pEnd; i++) {
                fData.QsinkC[i] = fData.QsinkC[i] / coefQS;
            }
        }
        if (fStructure.aQsinkS) {   // installation de prélèvement dans l'exutoire : patch
            for (int i = 0; i < pEnd; i++) {
                fData.QsinkS[i] = fData.QsinkS[i] / coefQS;	// patch surface drainée pour les débits
            }
        }

        // patch surface drainée  dans les débits
        fParams.A = paramRA.getValue();

        // Affectation des paramètres de la piézométrie
        fParams.xEC = paramValue(paramxEC, 1.);
        fParams.xEM = paramValue(paramxEM, 1.);
        fParams.Z0E = paramValue(paramZ0E, 0.);
        fParams.omegaE = paramValue(paramwE, 0.);
        fParams.Z0L = paramValue(paramZ0L, 0.);
        fParams.omegaL = paramValue(paramwL, 0.);
        fParams.Z0M = paramValue(paramZ0M, 0.);
        fParams.omegaM = paramValue(paramwM, 0.);
        fParams.Z0C = paramValue(paramZ0C, 0.);
        fParams.omegaC = paramValue(paramwC, 0.);

        // TC à infini
        fParams.alphaE = paramValue(paramalphaE, 1.);
        fParams.Tau0E = paramValue(paramTau0E, 0.);
        fParams.hminE = paramValue(paramhminE, 0.);
        fParams.hmaxE = paramValue(paramhmaxE, 0.);
        fParams.alphaL = paramValue(paramalphaL, 1.);
        fParams.Tau0L = paramValue(paramTau0L, 0.);
        fParams.hmaxL = paramValue(paramhmaxL, 0.);
        fParams.alphaM = paramValue(paramalphaM, 1.);
        fParams.Tau0M = paramValue(paramTau0M, 0.);
        fParams.hmaxM = paramValue(paramhmaxM, 0.);
        fParams.alphaC = paramValue(paramalphaC, 1.);
        fParams.Tau0C = paramValue(paramTau0C, 0.);
        fParams.hmaxC = paramValue(paramhmaxC, 0.);

        fParams.Emin = paramValue(paramEmin, 0.);

        // Gestion des Loss
        fParams.kloss = paramValue(paramkloss, 0.);
        fParams.Eloss = paramValue(paramEloss, 0.);
        fParams.aloss = paramValue(paramalphaloss, 1.);
        // The defaults of xloss and xc are complementary. When QrE feeds C or the outlet, xloss
        // defaults to 0 and xc to 1; otherwise xloss defaults to 1 and xc to 0.
        fParams.xloss = paramValue(paramxloss, ((fModel.getQrE().getParameterTo(fModel.getReservoirC()).isActive() || fModel.getQrE().getParameterTo(fModel.getExutoire()).isActive())) ? 0. : 1.);
        fParams.xc = paramValue(paramxc, ((fModel.getQrE().getParameterTo(fModel.getReservoirC()).isActive() || fModel.getQrE().getParameterTo(fModel.getExutoire()).isActive())) ? 1. : 0.);

        // HerschyBull
        fParams.khy = paramValue(paramkhy, 0.);
        fParams.Ehy = paramValue(paramEhy, 0.);
        fParams.Dhy = paramValue(paramDhy, 0.);
        fParams.ahy = paramValue(paramalphahy, 1.);
        // Without paramxhy, all of Qhy goes to C when QhyEC is selected and none goes there
        // otherwise. The split is read back in getQhyECValues and getQhyESValues.
        fParams.xhy = paramValue(paramxhy, fModel.getQhyEC().isSelected() ? 1 : 0);

        // Les débits
        // Le débit E-S
        fParams.kES = paramValue(paramkES, 0.);
        fParams.aES = paramValue(paramalphaES, 1.);

        // Le débit inter-réservoir E-L
        fParams.kEL = paramValue(paramkEL, 0.);
        fParams.aEL = paramValue(paramalphaEL, 1.);

        // This second assignment is the one that holds. When paramxEM is absent, xEM ends as 0,
        // not the 1 set with the piezometry values, and the linked split below reads this 0.
        fParams.xEM = paramValue(paramxEM, 0.);

        // Le débit inter-réservoir E-M
        fParams.kEM = paramValue(paramkEM, 0.);
        fParams.aEM = paramValue(paramalphaEM, 1.);

        // Le débit inter-réservoir E-C
        fParams.kEC = paramValue(paramkEC, 0.);
        fParams.aEC = paramValue(paramalphaEC, 1.);

        // Les débits vers l'exutoire
        fParams.kLS = paramValue(paramkLS, 0.);
        fParams.aLS = paramValue(paramalphaLS, 1.);

        fParams.kMS = paramValue(paramkMS, 0.);
        fParams.aMS = paramValue(paramalphaMS, 1.);

        fParams.kCS = paramValue(paramkCS, 0.);
        fParams.aCS = paramValue(paramalphaCS, 1.);

        // Les débits inter-réservoirs
        fParams.kMC = paramValue(paramkMC, 0.);
        fParams.aMC = paramValue(paramalphaMC, 1.);

        // Affectation des paramètres pour la PET routine si cette dernière est active
        fParams.k1 = paramValue(paramK1, 0.);
        fParams.k2 = paramValue(paramK2, 0.);

        // Affectation des paramètres pour la snow routine si cette dernière est active
        fParams.Ts = paramValue(paramTs, 0.);
        fParams.MF = paramValue(paramMF, 0.);
        fParams.CFR = paramValue(paramCFR, 0.);
        fParams.CWH = paramValue(paramCWH, 0.);
        fParams.Rc = paramValue(paramRc, 0.);

        // Si on a des réservoirs liés
        ReservoirConfig rc = fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL);
        if (rc.isActive() && rc.getParameter("linkedReservoirs").isActive()) {
            // Si le paramètre est renseigné on l'utilise, sinon par défaut il vaut 1.
            double kE = paramValue(paramkE, 1.);
            double alphaE = paramValue(paramalphaELinked, 1.);

            // Dans tous les cas, le débit E -> C
            fParams.kEC = fParams.xEC * kE;
            fParams.aEC = alphaE;

            // Pour les deux autres débits, que s'ils existent
            if (fStructure.aQEM && fStructure.aQEL) {
                fParams.kEM = fParams.xEM * (1.0 - fParams.xEC) * kE;
                fParams.aEM = alphaE;

                fParams.kEL = (1.0 - fParams.xEM) * (1.0 - fParams.xEC) * kE;
                fParams.aEL = alphaE;
            } else if (fStructure.aQEM) {
                fParams.kEM = (1.0 - fParams.xEC) * kE;
                fParams.aEM = alphaE;
            } else {
                // This branch runs whenever QEM is absent, including when QEL is absent too. kEL
                // then receives everything not sent to C.
                fParams.kEL = (1.0 - fParams.xEC) * kE;
                fParams.aEL = alphaE;
            }
        }

        // Affectation des conditions initiales de hauteurs des réservoirs
        // Si le paramètre n'est pas actif, la valeur H0 vaut zéro
        fParams.Eo = (paramE0 != null) ? paramE0.getValue() : 0.;
        fParams.Mo = (paramM0 != null) ? paramM0.getValue() : 0.;
        fParams.Co = (paramC0 != null) ? paramC0.getValue() : 0.;
        fParams.Lo = (paramL0 != null) ? paramL0.getValue() : 0.;

        // Passage de ces valeurs initiales dans les données de sorties
        fData.init(fStructure, fParams);
        // Initial heights are placed at index pBegining, not at index 0.
        fData.E[pBegining] = fParams.Eo;
        fData.L[pBegining] = fParams.Lo;
        fData.M[pBegining] = fParams.Mo;
        fData.C[pBegining] = fParams.Co;

        // Préparation du solveur pour le réservoir E
        // si aucune des conditions nécessaires à une résolution analytique n'est réunie, il y a
        // une résolution linéarisée
        // sinon la résolution est analytique
        fData.SolE = !fStructure.TcinfE
                && (!fStructure.aQES || fParams.aES == 1)
                && (!fStructure.aQEL || fParams.aEL == 1)
                && (!fStructure.aQEM || fParams.aEM == 1)
                && (!fStructure.aQEC || fParams.aEC == 1)
                && (!fStructure.aQloss || fParams.aloss == 1)
                && (!fStructure.aQhy || fParams.ahy == 1);

        // Calcul pour le réservoir L
        fData.SolL = fStructure.aL && !fStructure.TcinfL && fParams.aLS == 1;

        // Calcul pour le réservoir M. Idem pour le réservoir M
        fData.SolM = fStructure.aM && !fStructure.TcinfM && fParams.aMS == 1;

        // Calcul pour le réservoir C Idem pour le réservoir C
        fData.SolC = fStructure.aC && !fStructure.TcinfC && fParams.aCS == 1;
        // Pas de solveur pour le réservoir E si son TC est infini
        IResolE resolE = null;
        // No solver object is built when the TC of E is infinite, and resol.run then receives
        // null.
        if (!fStructure.TcinfE) {
            if (fData.SolE) {
                resolE = new ResolAnalytiqueResE(fStructure, fParams);
            } else { // Résolution linéarisée
                resolE = new ResolLineariseeResE(fStructure);
            }
        }
        // Activation initiale du débit Qhy selon la hauteur initiale du réservoir E
        fData.ehy = !fStructure.TcinfE && fStructure.aQhy && (!fStructure.aQhyDhy || fParams.Eo >= fParams.Ehy);

        // ET restarts from ETInit at each run.
        fData.ET = fData.ETInit;

        // Routine PET,permettant de calculer une estimation pour l'ETP
        if (fPetOudin != null && (fPetRoutineNeedsCalibration || fPetRoutineNeedsCompute)) {
            fPetValues = fPetOudin.compute(fParams.k1, fParams.k2);
            fPetRoutineNeedsCompute = false;
        }
        if (fPetOudin != null) {
            fData.PET = fPetValues;
            fData.ET = fData.PET;
        }

        // Par défaut
        fData.P = fData.PInit;
        // Same rule for the snow routine. When it exists, its precipitation Psr replaces the input
        // precipitation; otherwise P stays at PInit.
        if (fHbvSnowRoutine != null && (fSnowRoutineNeedsCalibration || fSnowRoutineNeedsCompute)) {
            fSnowOutput = fHbvSnowRoutine.compute(fParams.Ts, fParams.MF, fParams.CFR, fParams.CWH, fParams.Rc, fModel.getSnowRoutine().getSubcatchmentTable());
            fSnowRoutineNeedsCompute = false;
        }
        if (fHbvSnowRoutine != null) {
            HbvSnowRoutine.Output output = fSnowOutput;

            fData.Psr = output.getPsr();
            fData.P = fData.Psr;

            fData.srLiquid = output.getLiquid();
            fData.srSolid = output.getSolid();
            fData.srMelt = output.getMelt();
            fData.srRefreezing = output.getRefreezing();
        }

        // Lancement de la résolution
        KarstModResol resol = new KarstModResol(fParams, fStructure, fData);
        // The loop includes pEnd. A failed step aborts the whole run, and no partial result is
        // returned.
        for (int t = pBegining; t <= pEnd; t++) {
            if (!resol.run(t, resolE)) {
                return null;
            }
        }

        // Remise à la bonne échelle les flux volumique à la seconde
        for (double[] Q : new double[][]{
                fData.QS, fData.Qloss, fData.QrEloss,
                fData.QrLloss, fData.QrMloss, fData.QrCloss,
                fData.QES, fData.QEL, fData.QEM, fData.QE,
                fData.QEC, fData.Qhy, fData.QLS, fData.QMS, fData.QCS,
                fData.QMC, fData.QbL, fData.QrL, fData.QbM, fData.QrM,
                fData.QbC, fData.QrC}) {
            if (Q != null) {
                for (int t = pEnd; t >= pBegining; t--) {
                    Q[t] *= coefQS;
                }
            }
        }

        // décalage de l'exutoire dans le temps
        if (fParams.ios != 0 && pEnd + 1 - pBegining >= 0) {
            System.arraycopy(fData.QS, pBegining, fData.QS, pBegining + fParams.ios, pEnd + 1 - pBegining);
        }

        result.add(Varname.QS, fData.QS);

        // Piezo
        if (fCalcZE) {
            double Z0 = paramZ0E.getValue(), w = paramwE.getValue();
            double[] Z = fData.ZE;
            double[] H = fData.E;
            for (int t = pBegining; t <= pEnd; t++) {
                // Level from height: Z = Z0 + 0.001 * H / w. With Z0 = 100, H = 500 and w = 0.05,
                // Z = 100 + 0.5 / 0.05 = 110. A w of zero gives an infinite or NaN level.
                Z[t] = Z0 + 0.001 * H[t] / w;
            }
            result.add(Varname.ZE, Z);
        }

        if (fCalcZL) {
            double Z0 = paramZ0L.getValue(), w = paramwL.getValue();
            double[] Z = fData.ZL;
            double[] H = fData.L;
            for (int t = pBegining; t <= pEnd; t++) {
                Z[t] = Z0 + 0.001 * H[t] / w;
            }
            result.add(Varname.ZL, Z);
        }

        if (fCalcZM) {
            double Z0 = paramZ0M.getValue(), w = paramwM.getValue();
            double[] Z = fData.ZM;
            double[] H = fData.M;
            for (int t = pBegining; t <= pEnd; t++) {
                Z[t] = Z0 + 0.001 * H[t] / w;
            }
            result.add(Varname.ZM, Z);
        }
        if (fCalcZC) {
            double Z0 = paramZ0C.getValue(), w = paramwC.getValue();
            double[] Z = fData.ZC;
            double[] H = fData.C;
            for (int t = pBegining; t <= pEnd; t++) {
                Z[t] = Z0 + 0.001 * H[t] / w;
            }
            result.add(Varname.ZC, Z);
        }

        if (fStructure.aQloss) {
            result.add(Varname.QLOSS, fData.Qloss);
        }

        return result;
    }

    private double paramValue(ParamValue pParamValue, double pDefaultValue) {
        return pParamValue != null ? pParamValue.getValue() : pDefaultValue;
    }

    /**
     * Renvoie le nombre de paramètres à initialiser
     */
    public int getNbParams() {
        // Length of the array that initialize expects.
        return initParams.size();
    }


    /**
     * Renvoie la liste des paramètres à initialiser
     */
    public Parameter[] getInitParams() {
        Parameter[] params = new Parameter[initParams.size()];
        for (int i = 0; i < initParams.size(); i++) {
            params[i] = initParams.get(i).getParameter();
        }
        return params;
    }

    /**
     * Renvoie les valeurs des paramètres actifs
     */
    public double[] activeParamValues() {
        // Values follow the constructor's registration order, which is the same order as
        // getActiveParameters.
        int n = activeParams.size();
        double[] d = new double[n];
        for (int i = 0; i < n; i++) {
            d[i] = activeParams.get(i).getValue();
        }
        return d;
    }

    /**
     * Returns null when the piezometry of E is not computed.
     */
    public double[] getHObsZE() {
        return fCalcZE ? fData.ZobsE : null;
    }

    public double[] getHObsZL() {
        return fCalcZL ? fData.ZobsL : null;
    }

    public double[] getHObsZM() {
        return fCalcZM ? fData.ZobsM : null;
    }

    public double[] getHObsZC() {
        return fCalcZC ? fData.ZobsC : null;
    }

    /**
     * Applies the best value to every active parameter, then drops the previous output.
     */
    public void updateParametersWithBestValues() {
        for (ParamValue pv : activeParams) {
            pv.updateValueWithBest();
        }
        raz();
    }

    public Parameter[] getActiveParameters() {
        Parameter[] parameters = new Parameter[activeParams.size()];
        for (int i = 0; i < activeParams.size(); i++) {
            parameters[i] = activeParams.get(i).getParameter();
        }
        return parameters;
    }

    /**
     * Only initialised parameters save a best value. Fixed ones got theirs in the constructor when
     * their min equals their max.
     */
    public void saveBest() {
        for (ParamValue pv : initParams) {
            pv.saveBest();
        }
    }

    // Accesseurs sur les données de sortie

    /**
     * Renvoie toutes les valeurs des débits Qloss en fonction du temps
     */
    public double[] getQlossValues() {
        return fData.Qloss;
    }

    /**
     * Renvoie toutes les valeurs des débits QrEloss en fonction du temps
     */
    public double[] getQrElossValues() {
        return fData.QrEloss;
    }

    public double[] getQrLlossValues() {
        return fData.QrLloss;
    }

    public double[] getQrMlossValues() {
        return fData.QrMloss;

    }

    public double[] getQrClossValues() {
        return fData.QrCloss;
    }

    /**
     * Renvoie toutes les valeurs des débits QEL
     */
    public double[] getQELValues() {
        return fData.QEL;
    }

    /**
     * Renvoie toutes les valeurs du débit QEM
     */
    public double[] getQEMValues() {
        return fData.QEM;
    }

    /**
     * Renvoie toutes les valeurs du débit QEC
     */
    public double[] getQECValues() {
        return fData.QEC;
    }

    /**
     * Renvoie toutes les valeurs du débit QE
     */
    public double[] getQEValues() {
        return fData.QE;
    }

    /**
     * Renvoie toutes les valeurs du débit QES
     */
    public double[] getQESValues() {
        return fData.QES;
    }

    /**
     * Share of Qhy sent to C, using xhy from the last run. With Qhy = 10 and xhy = 0.3, this gives
     * 3, and getQhyESValues gives 7.
     */
    public double[] getQhyECValues() {
        double res[] = new double[fData.Qhy.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = fData.Qhy[i] * fParams.xhy;
        }
        return res;
    }

    public double[] getQhyESValues() {
        double res[] = new double[fData.Qhy.length];
        double c = 1 - fParams.xhy;
        for (int i = 0; i < res.length; i++) {
            res[i] = fData.Qhy[i] * c;
        }
        return res;
    }

    public double[] getQMCValues() {
        return fData.QMC;
    }

    /**
     * Renvoie toutes les valeurs du débit QMS
     */
    public double[] getQMSValues() {
        return fData.QMS;
    }

    /**
     * Renvoie toutes les valeurs du débit QCS
     */
    public double[] getQCSValues() {
        return fData.QCS;
    }

    /**
     * Renvoie toutes les valeurs du débit QLS
     */
    public double[] getQLSValues() {
        return fData.QLS;
    }

    /**
     * Renvoie toutes les valeurs du réservoir E en fonction du temps
     */
    public double[] getEValues() {
        return fData.E;
    }

    /**
     * Renvoie toutes les valeurs du réservoir L en fonction du temps
     */
    public double[] getLValues() {
        return fData.L;
    }

    /**
     * Renvoie toutes les valeurs du réservoir M en fonction du temps
     */
    public double[] getMValues() {
        return fData.M;
    }

    /**
     * Renvoie toutes les valeurs du réservoir C en fonction du temps
     */
    public double[] getCValues() {
        return fData.C;
    }

    /**
     * Renvoie toutes les valeurs du débit de sortie en fonction du temps
     */
    public double[] getQSValues() {
        return fData.QS;
    }

    /**
     * Renvoie la piézométrie calculée du réservoir E
     */
    public double[] getZEValues() {
        return fData.ZE;
    }

    public double[] getZLValues() {
        return fData.ZL;
    }

    public double[] getZMValues() {
        return fData.ZM;
    }

    public double[] getZCValues() {
        return fData.ZC;
    }

    /**
     * Renvoie ET effective
     */
    public double[] getETEffValues() {
        return fData.ETeff;
    }

    /**
     * Renvoie toutes les valeurs du débit QrL en fonction du temps
     */
    public double[] getQrLValues() {
        return fData.QrL;
    }

    public double[] getQbLValues() {
        return fData.QbL;
    }

    /**
     * Renvoie toutes les valeurs du débit QrM en fonction du temps
     */
    public double[] getQrMValues() {
        return fData.QrM;
    }

    public double[] getQbMValues() {
        return fData.QbM;
    }

    /**
     * Renvoie toutes les valeurs du débit QrC en fonction du temps
     */
    public double[] getQrCValues() {
        return fData.QrC;
    }

    public double[] getQbCValues() {
        return fData.QbC;
    }

    // ---------------------
    // Accesseur pour Qpump
    // ---------------------
    /*
     * Ajout de pompage dans le réservoir
     */
    public double[] getQPumpSValues() {
        return fData.QpumpS;
    }

    public double[] getQPumpLValues() {
        return fData.QpumpL;
    }

    public double[] getQPumpMValues() {
        return fData.QpumpM;
    }

    public double[] getQPumpCValues() {
        return fData.QpumpC;
    }

    // ----------------------------
    // Accesseurs pour TC Variable
    // ----------------------------

    /**
     * Renvoie les valeurs de theta pour le débit QrE en fonction du temps
     */
    public double[] getThetaQrEValues() {
        return fData.thetaQrEexport;
    }

    public double[] getThetaQrLValues() {
        return fData.thetaQrLexport;
    }

    public double[] getThetaQrMValues() {
        return fData.thetaQrMexport;
    }

    public double[] getThetaQrCValues() {
        return fData.thetaQrCexport;
    }

    /**
     * Renvoie l'indicateur badsolE des données de sortie
     */
    public int getBadsolE() {
        return fData.badsolE;
    }

    /**
     * Renvoie les précipitations calculées par la SnowRoutine
     */
    public double[] getPsrValues() {
        return fData.Psr;
    }

    /**
     * Renvoie les valeurs de PET calculées par la PetRoutine
     */
    public double[] getPETValues() {
        return fData.PET;
    }

    public double[] getQobsValues() {
        return fData.Qobs;
    }


    /**
     * Renvoie Psr si SnowRoutine sinon P
     */
    public double[] getPOrPsrValues() {
        // Chooses on whether a snow routine exists, not on whether it ran during the last run.
        return fHbvSnowRoutine != null ? fData.Psr : fData.P;
    }

    /**
     * Renvoie PET si PetRoutine sinon ET
     */
    public double[] getETOrPETValues() {
        return fPetOudin != null ? fData.PET : fData.ET;
    }

    /**
     * P sortie
     */
    public double[] getPValues() {
        return fData.P;
    }

    /**
     * P entrée
     */
    public double[] getPInputValues() {
        return fInputData.getValues(ColumnName.P);
    }

    /**
     * ET sortie
     */
    public double[] getETValues() {
        return fData.ET;
    }

    /**
     * ET entrée
     */
    public double[] getETInputValues() {
        return fInputData.getValues(ColumnName.ET);
    }

    /**
     * Renvoie les valeurs de Liquid
     */
    public double[] getSrLiquidValues(int layerIndex) {
        // layerIndex selects one layer of the snow routine output. These arrays are set only in
        // runs where the snow routine computed.
        return fData.srLiquid[layerIndex];
    }

    /**
     * Renvoie les valeurs de Solid SNOW
     */
    public double[] getSrSolidValues(int layerIndex) {
        return fData.srSolid[layerIndex];
    }

    /**
     * Renvoie les valeurs de melt
     */
    public double[] getSrMeltValues(int layerIndex) {
        return fData.srMelt[layerIndex];
    }

    /**
     * Renvoie les valeurs de refreezing
     */
    public double[] getSrRefreezingValues(int layerIndex) {
        return fData.srRefreezing[layerIndex];
    }

    /**
     * Prévient les routines de données qu'elles doivent recalculer leurs valeurs
     */
    public void resetRoutines() {
        fSnowRoutineNeedsCompute = true;
        fPetRoutineNeedsCompute = true;
    }

}
