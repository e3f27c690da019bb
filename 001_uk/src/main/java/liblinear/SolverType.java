package liblinear;

/**
 * The solvers, mapped by name onto de.bwaldvogel.liblinear.SolverType.
 */
public enum SolverType {
	L2R_LR, L2R_L2LOSS_SVC_DUAL, L2R_L2LOSS_SVC, L2R_L1LOSS_SVC_DUAL, MCSVM_CS, L1R_L2LOSS_SVC, L1R_LR, L2R_LR_DUAL;

	de.bwaldvogel.liblinear.SolverType toSolver() {
		return de.bwaldvogel.liblinear.SolverType.valueOf(name());
	}
}
