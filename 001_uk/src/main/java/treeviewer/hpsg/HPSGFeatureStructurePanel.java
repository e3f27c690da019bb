/*
 * Builds a Swing attribute-value view of a feature-structure tree. rebuild clears the panel and
 * both indexes, then render walks the tree depth-first from the root: a leaf becomes a row panel
 * holding its label, and an inner node becomes an HPSGFeaturePanel with one row per child the
 * filter accepts, each row pairing the child's type name with the child's own rendered panel.
 * During the walk each rendered node's panel goes into nodeToPanelMap and each referring label
 * into referringPanels, which HPSGTreeViewer copies into its own indexes.
 */
package treeviewer.hpsg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.html.StyleSheet;

import treebank.DerivationNode;
import treebank.hpsg.Feature;
import treebank.hpsg.HPSGFeatureStructure;

/**
 * Shows a feature structure as an attribute-value matrix: one HPSGFeaturePanel per structure,
 * a label per atom; shared places show their tag and are listed as referring labels.
 */
public class HPSGFeatureStructurePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Used by any panel given no style sheet; rules added to it reach every later render that
	 * falls back to it.
	 */
	public static StyleSheet defaultCSS = new StyleSheet();
	static {
		defaultCSS.addRule("feature { font-family: SansSerif; font-size: 11pt }");
		defaultCSS.addRule("type { font-family: Serif; font-size: 11pt; font-style: italic }");
	}

	private HPSGFeatureStructure featureStructure;
	private final StyleSheet css;
	private final HPSGFeatureStructureLabelRenderer labelRenderer;
	private final FeatureFilter filter;
	private final boolean brackets;
	/**
	 * Cleared and refilled by each rebuild; getNodeToPanelMap hands out this same map, so a
	 * caller's reference sees the refill.
	 */
	private final HashMap<DerivationNode, JPanel> nodeToPanelMap = new HashMap<DerivationNode, JPanel>();
	private final List<HPSGFeatureLabel> referringPanels = new ArrayList<HPSGFeatureLabel>();

	/** An empty panel; the structure is given by setFeatureStructure (as an HTML object tag does). */
	public HPSGFeatureStructurePanel() {
		// rebuild adds a child only when the structure has a root, so this panel can stay empty
		// until setFeatureStructure.
		this(new HPSGFeatureStructure(), null, null);
	}

	public HPSGFeatureStructurePanel(HPSGFeatureStructure featureStructure, StyleSheet css,
			HPSGFeatureStructureLabelRenderer labelRenderer) {
		this(featureStructure, css, labelRenderer, null, true);
	}

	/**
	 * @param outerNode the derivation node the structure labels (unused for drawing; the
	 *            structure knows it)
	 * @param filter the features to show, null for all
	 * @param brackets whether structures are drawn between square brackets
	 */
	@SuppressWarnings("rawtypes")
	public HPSGFeatureStructurePanel(HPSGFeatureStructure featureStructure, DerivationNode outerNode, FeatureFilter filter,
			boolean brackets) {
		this(featureStructure, defaultCSS, null, filter, brackets);
	}

	HPSGFeatureStructurePanel(HPSGFeatureStructure featureStructure, StyleSheet css,
			HPSGFeatureStructureLabelRenderer labelRenderer, FeatureFilter filter, boolean brackets) {
		super(new BorderLayout());
		this.featureStructure = featureStructure;
		this.css = css != null ? css : defaultCSS;
		this.labelRenderer = labelRenderer != null ? labelRenderer : new HPSGFeatureStructureLabelRenderer(false);
		this.filter = filter;
		this.brackets = brackets;
		setOpaque(false);
		// Runs last so that css, renderer, filter and brackets are set before render reads them.
		rebuild();
	}

	/** Shows the structure written in XML (the form HPSGFeatureStructure reads). */
	public void setFeatureStructure(String xml) {
		featureStructure = new HPSGFeatureStructure(xml);
		rebuild();
	}

	private void rebuild() {
		removeAll();
		nodeToPanelMap.clear();
		referringPanels.clear();
		if (featureStructure != null && featureStructure.getRoot() != null) {
			add(render(featureStructure.getRoot()), BorderLayout.CENTER);
		}
		// The component tree changed, so layout and painting are redone even when nothing was
		// added.
		revalidate();
		repaint();
	}

	private JComponent render(DerivationNode<Feature> node) {
		Feature feature = node.getUserObject();
		Feature.FeatureValue value = feature == null ? null : feature.getValue();
		// String.valueOf turns a missing feature or value into the text "null" instead of
		// throwing.
		String text = String.valueOf(value);
		// A negative variable means no tag; variable 1 with value text index gives "[1] index".
		if (feature != null && feature.getReferredVariable() >= 0) {
			text = "[" + feature.getReferredVariable() + "] " + text;
		}
		Component label = labelRenderer.getFeatureLabel(node, "", text, css);
		if (value != null && value.getTooltipText() != null) {
			((JComponent) label).setToolTipText(value.getTooltipText());
		}
		JPanel panel;
		if (node.isLeaf()) {
			panel = new JPanel(new BorderLayout());
			panel.setOpaque(false);
			panel.add(label, BorderLayout.WEST);
		} else {
			HPSGFeaturePanel featurePanel = new HPSGFeaturePanel((JComponent) label, brackets);
			for (int i = 0; i < node.getChildCount(); i++) {
				DerivationNode<Feature> child = node.getChildAt(i);
				// Rejected children get no row and are never rendered, so they and their subtrees
				// are absent from both indexes.
				if (filter != null && !filter.filterAccepts(child)) {
					continue;
				}
				// Each child must carry a feature here, unlike the root; its type becomes the row
				// name, with no node and empty value text.
				Component name = labelRenderer.getFeatureLabel(null, String.valueOf(child.getUserObject().getType()),
						"", css);
				name.setForeground(Color.DARK_GRAY);
				((JComponent) name).setToolTipText(child.getUserObject().getType().getTooltipText());
				featurePanel.addRow((JComponent) name, render(child));
			}
			panel = featurePanel;
		}
		if (label instanceof HPSGFeatureLabel && ((HPSGFeatureLabel) label).isReferring()) {
			referringPanels.add((HPSGFeatureLabel) label);
		}
		// Recorded after the children, so the map gains a subtree's nodes before their parent.
		nodeToPanelMap.put(node, panel);
		return panel;
	}

	public HPSGFeatureStructure getXmlFeatureStructure() {
		return featureStructure;
	}

	public HashMap<DerivationNode, JPanel> getNodeToPanelMap() {
		return nodeToPanelMap;
	}

	public List<HPSGFeatureLabel> getReferringPanels() {
		return referringPanels;
	}
}
