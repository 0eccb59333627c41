/*
 * Snapshot of the model's on/off choices, taken once so the run can test booleans instead of
 * querying the Model each time. The Model constructor reads each flag from the matching routine,
 * flux, reservoir or parameter. The no-argument constructor sets every flag to false. RunModelData
 * reads these flags to pick between input columns and zero arrays, and to decide which infinite-Tc
 * tables to build. Most flags are final, but the seven on the aQEM line can be changed after
 * construction.
 */
package fr.quanonor.karstmod.run.model;

import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.reservoirconfig.ClassicalReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;

/**
 * class for more performant using of many boolean in code. Not editable by user
 */
public class RunModelStructure {
	
	public final boolean aSnowRoutine;
	public final boolean aPetRoutine;

	/**
	 * These seven flags are not final, so code holding the structure can switch these exchanges on
	 * or off after it is built.
	 */
	public boolean aQEM, aQEL, aQEC, aQES, aQloss, aQhy, aQhyDhy;

	public final boolean aQMC, aM, aL, aC, blessM, blessC;

	public final boolean TcinfE, QrE2C, QrE2S, QrE2loss, QbE2L, QbE2M, QbE2C, QbE2S;
	public final boolean TcinfL, QrL2loss;
	public final boolean TcinfM, QrM2loss;
	public final boolean TcinfC, QrC2loss;

	public final boolean aET, aP;
	public final boolean aQpumpL, aQpumpM, aQpumpC, aQpumpS;
	public final boolean aQsinkL, aQsinkM, aQsinkC, aQsinkS;

	/**
	 * Constructor for test.
	 */
	public RunModelStructure() {
		// With every flag false, RunModelData substitutes zero arrays for all optional inputs and
		// init allocates no infinite-Tc tables.
		aPetRoutine = false;
		aSnowRoutine = false;
		aET = false;
		aP = false;
		aQpumpL = false;
		aQpumpM = false;
		aQpumpC = false;
		aQpumpS = false;
		aQsinkL = false;
		aQsinkM = false;
		aQsinkC = false;
		aQsinkS = false;
		aL = false;
		aM = false;
		aC = false;
		aQEL = false;
		aQEM = false;
		aQEC = false;
		aQES = false;
		aQloss = false;
		aQhy = false;
		aQhyDhy = false;
		aQMC = false;
		blessM = false;
		blessC = false;
		TcinfE = false;
		QrE2C = false;
		QrE2S = false;
		QrE2loss = false;
		QbE2L = false;
		QbE2M = false;
		QbE2C = false;
		QbE2S = false;
		TcinfL = false;
		QrL2loss = false;
		TcinfM = false;
		QrM2loss = false;
		TcinfC = false;
		QrC2loss = false;
	}

	/**
	 * Each flag is copied from isActive() on the matching part of pModel. Later changes to the
	 * Model are not seen by this object.
	 */
	public RunModelStructure(Model pModel) {

		aPetRoutine = pModel.getPetRoutine().isActive();
		aSnowRoutine = pModel.getSnowRoutine().isActive();
		aET = pModel.getFluxET().isActive();
		aP = pModel.getFluxRainfall().isActive();

		aQpumpL = pModel.getFluxQPumpL().isActive();
		aQpumpM = pModel.getFluxQPumpM().isActive();
		aQpumpC = pModel.getFluxQPumpC().isActive();
		aQpumpS = pModel.getFluxQPumpS().isActive();

		aQsinkL = pModel.getFluxQSinkL().isActive();
		aQsinkM = pModel.getFluxQSinkM().isActive();
		aQsinkC = pModel.getFluxQSinkC().isActive();
		aQsinkS = pModel.getFluxQSinkS().isActive();

		aL = pModel.getReservoirL().isActive();
		aM = pModel.getReservoirM().isActive();
		aC = pModel.getReservoirC().isActive();

		aQEL = pModel.getQEL().isActive();
		aQEM = pModel.getQEM().isActive();
		aQEC = pModel.getQEC().isActive();
		aQES = pModel.getQES().isActive();
		aQloss = pModel.getQloss().isActive();
		aQhy = pModel.getQhy().isActive();
		// aQhyDhy comes from the "DE" parameter of Qhy and is read separately from aQhy, so it can
		// be true while aQhy is false.
		aQhyDhy = pModel.getQhy().getParameter("DE").isActive();
		aQMC = pModel.getQMC().isActive();

		// The configs are cast to ClassicalReservoirConfig, so a config of any other type throws
		// ClassCastException here. The bottomless flags are read even when reservoir M or C is
		// inactive.
		blessM = ((ClassicalReservoirConfig) pModel.getReservoirM().getConfig(ReservoirConfigType.CLASSICAL))
				.getBottomless().isActive();
		blessC = ((ClassicalReservoirConfig) pModel.getReservoirC().getConfig(ReservoirConfigType.CLASSICAL))
				.getBottomless().isActive();

		// Reservoir E has no active flag of its own; only its infinite-Tc config is checked. Its
		// outgoing routes are one flag per destination: QrE to C, outlet and loss, and QbE to L,
		// M, C and outlet.
		TcinfE = pModel.getReservoirE().getConfig(ReservoirConfigType.INFINITE_TC).isActive();
		QrE2C = pModel.getQrE().getParameterTo(pModel.getReservoirC()).isActive();
		QrE2S = pModel.getQrE().getParameterTo(pModel.getExutoire()).isActive();
		QrE2loss = pModel.getQrE().getParameterTo(pModel.getLoss()).isActive();
		QbE2L = pModel.getQbE().getParameterTo(pModel.getReservoirL()).isActive();
		QbE2M = pModel.getQbE().getParameterTo(pModel.getReservoirM()).isActive();
		QbE2C = pModel.getQbE().getParameterTo(pModel.getReservoirC()).isActive();
		QbE2S = pModel.getQbE().getParameterTo(pModel.getExutoire()).isActive();

		TcinfL = pModel.getReservoirL().getConfig(ReservoirConfigType.INFINITE_TC).isActive();
		// For L, M and C only the loss route of Qr is recorded, alongside each reservoir's
		// infinite-Tc flag.
		QrL2loss = pModel.getQrL().getParameterTo(pModel.getLoss()).isActive();

		TcinfM = pModel.getReservoirM().getConfig(ReservoirConfigType.INFINITE_TC).isActive();
		QrM2loss = pModel.getQrM().getParameterTo(pModel.getLoss()).isActive();

		TcinfC = pModel.getReservoirC().getConfig(ReservoirConfigType.INFINITE_TC).isActive();
		QrC2loss = pModel.getQrC().getParameterTo(pModel.getLoss()).isActive();

	}
}
