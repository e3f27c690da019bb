/*
 * Wraps a trained library model; the package-private field lets Linear predict and Train save with
 * the inner model.
 */
package liblinear;

/**
 * A trained linear model (wraps de.bwaldvogel.liblinear.Model).
 */
public class Model {
	final de.bwaldvogel.liblinear.Model model;

	Model(de.bwaldvogel.liblinear.Model model) {
		this.model = model;
	}

	public int[] getLabels() {
		return model.getLabels();
	}

	public int getNrClass() {
		return model.getNrClass();
	}

	public int getNrFeature() {
		return model.getNrFeature();
	}
}
