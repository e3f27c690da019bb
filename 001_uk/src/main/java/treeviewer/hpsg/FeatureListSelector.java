package treeviewer.hpsg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import treebank.hpsg.Feature;

/**
 * A check box per feature type of a feature list filter; the viewer shows the features whose
 * types are checked (all at first).
 */
public class FeatureListSelector extends JPanel {

	private static final long serialVersionUID = 1L;

	public FeatureListSelector(final FeatureListFilter filter, final HPSGTreeViewer viewer) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(new JLabel("Features:"));
		for (Iterator<Feature.FeatureType> types = filter.featureTypesIterator(); types.hasNext();) {
			final Feature.FeatureType type = types.next();
			filter.put(type, true);
			final JCheckBox box = new JCheckBox(String.valueOf(type).length() == 0 ? "(top)" : String.valueOf(type), true);
			box.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					filter.put(type, box.isSelected());
					viewer.setFeatureFilter(filter);
				}
			});
			add(box);
		}
		viewer.setFeatureFilter(filter);
	}
}
