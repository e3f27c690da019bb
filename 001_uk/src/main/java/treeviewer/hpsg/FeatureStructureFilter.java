package treeviewer.hpsg;

import treebank.DerivationNode;
import treebank.hpsg.Feature;

/**
 * The filter that lets every feature pass; subclasses narrow it.
 */
public class FeatureStructureFilter implements FeatureFilter {

	/** A feature type that can be switched on and off in a selector. */
	public static class SelectableFeatureType {
		private final Feature.FeatureType type;
		private boolean selected = true;

		public SelectableFeatureType(Feature.FeatureType type) {
			this.type = type;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		@Override
		public String toString() {
			return String.valueOf(type);
		}
	}

	@SuppressWarnings("rawtypes")
	public boolean filterAccepts(DerivationNode node) {
		return true;
	}

	public boolean filterAccepts(Feature... features) {
		return true;
	}
}
