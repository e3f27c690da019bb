package liblinear;

/**
 * One index:value entry of a feature vector.
 */
public class FeatureNode extends de.bwaldvogel.liblinear.FeatureNode {
	public FeatureNode(int index, double value) {
		super(index, value);
	}
}
