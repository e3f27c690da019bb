package org.ixnomex.comparable.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import treebank.DerivationNode;
import treebank.SortedNode;
import treebank.hpsg.Feature;
import treebank.hpsg.HPSGFeatureStructure;

/**
 * The feature structure of one annotation as the viewers show it: its features as a tree, its
 * span (-1 when it has none), its dependency label, the annotations it links to with their
 * labels, and its display state.
 */
public class AnnotationFeatureStructure extends HPSGFeatureStructure {

	private static final long serialVersionUID = 1L;
	private final int begin;
	private final int end;
	private final String depLabel;
	private final ArrayList<AnnotationFeatureStructure> links = new ArrayList<AnnotationFeatureStructure>();
	private final List<String> linkLabels = new ArrayList<String>();
	private boolean selected;
	private Color underlineColor;

	public AnnotationFeatureStructure(SortedNode<Feature> root, DerivationNode<HPSGFeatureStructure> outerNode, Integer begin, Integer end, String depLabel) {
		super(root, outerNode);
		this.begin = begin == null ? -1 : begin;
		this.end = end == null ? -1 : end;
		this.depLabel = depLabel;
	}

	public int getBegin() {
		return begin;
	}

	public int getEnd() {
		return end;
	}

	public String getDepLabel() {
		return depLabel;
	}

	public boolean isSpannedAnnotation() {
		return begin != -1 && end != -1;
	}

	public boolean hasLink() {
		return !links.isEmpty();
	}

	public ArrayList<AnnotationFeatureStructure> getLinks() {
		return links;
	}

	/**
	 * The label of each link, in step with getLinks (null where a link has none).
	 */
	public List<String> getLinkLabels() {
		return linkLabels;
	}

	public void addLink(AnnotationFeatureStructure link) {
		links.add(link);
	}

	public void addLinkLabel(String label) {
		linkLabels.add(label);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Color getUnderlineColor() {
		return underlineColor;
	}

	public void setUnderlineColor(Color underlineColor) {
		this.underlineColor = underlineColor;
	}

	/**
	 * Orders by begin, then end, then (for distinct structures on the same span) by identity.
	 */
	public int compare(AnnotationFeatureStructure a, AnnotationFeatureStructure b) {
		if (a.begin != b.begin) {
			return a.begin < b.begin ? -1 : 1;
		}
		if (a.end != b.end) {
			return a.end < b.end ? -1 : 1;
		}
		return Integer.compare(System.identityHashCode(a), System.identityHashCode(b));
	}

	@Override
	public String toString() {
		String root = getRoot() == null ? "" : String.valueOf(getRoot());
		return (depLabel == null || depLabel.length() == 0 ? root : depLabel + ": " + root)
				+ (isSpannedAnnotation() ? " [" + begin + "," + end + "]" : "");
	}
}
