package liblinear;

/**
 * Solver, cost C and stopping tolerance for training.
 */
public class Parameter {
	SolverType solverType;
	double C;
	double eps;

	public Parameter(SolverType solverType, double C, double eps, boolean verbose) {
		this.solverType = solverType;
		this.C = C;
		this.eps = eps;
	}

	de.bwaldvogel.liblinear.Parameter toParameter() {
		return new de.bwaldvogel.liblinear.Parameter(solverType.toSolver(), C, eps);
	}
}
