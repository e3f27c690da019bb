package liblinear;

import java.io.IOException;
import java.io.Reader;

import config.Config;

/**
 * Training, loading and prediction; the solving is done by de.bwaldvogel.liblinear.
 */
public class Linear {
	public static String NL = System.getProperty("line.separator");

	static {
		de.bwaldvogel.liblinear.Linear.disableDebugOutput();
	}

	public static Model loadModel(Reader reader) throws IOException {
		if (reader == null) {
			throw new IOException("no model file");
		}
		try {
			return new Model(de.bwaldvogel.liblinear.Linear.loadModel(reader));
		} finally {
			reader.close();
		}
	}

	/** Each training starts from the same random seed, so a model does not depend on earlier trainings. */
	public static Model train(Config config, Problem problem, Parameter parameter) {
		de.bwaldvogel.liblinear.Linear.resetRandom();
		return new Model(de.bwaldvogel.liblinear.Linear.train(problem.toProblem(), parameter.toParameter()));
	}

	/**
	 * Fills probs, in the model's label order, with the logistic of each class's decision value
	 * (not normalised over the classes), and returns the label of the best class.
	 */
	public static int predictEachProbability(Model model, FeatureNode[] x, double[] probs) {
		int nrClass = model.getNrClass();
		double[] decValues = new double[nrClass];
		de.bwaldvogel.liblinear.Linear.predictValues(model.model, x, decValues);
		if (nrClass == 2) {
			decValues[1] = -decValues[0];
		}
		int best = 0;
		for (int i = 0; i < nrClass; i++) {
			probs[i] = 1.0 / (1.0 + Math.exp(-decValues[i]));
			if (decValues[i] > decValues[best]) {
				best = i;
			}
		}
		return model.getLabels()[best];
	}

	public static int predictProbability(Model model, FeatureNode[] x, double[] probs) {
		return predictEachProbability(model, x, probs);
	}
}
