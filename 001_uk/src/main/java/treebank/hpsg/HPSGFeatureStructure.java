package treebank.hpsg;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import calbezo.gui.NavigationMenuPanel;
import calbezo.gui.TestFrame;

import treebank.DerivationNode;
import treebank.SortedNode;

import treeviewer.hpsg.HPSGFeatureStructurePanel;

/**
 * A typed feature structure as a tree of features: the root's value is the type of the whole
 * structure, each child is a feature (name and value type) with the features of its value
 * below. A structure shared under tag n is held once, with its referred variable n; the other
 * places hold an HPSGVariableValue that refers to that node.
 * <p>
 * The XML form has one structure per line: {@code <fs type="T" id="n">} with one
 * {@code <feat edge="NAME">} child per feature, each holding one fs; {@code <fs ref="n"/>} is a
 * place where structure n is shared.
 */
public class HPSGFeatureStructure extends DefaultTreeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private DerivationNode<?> outerSkeletonDerivationNode;

	public HPSGFeatureStructure() {
		this(new SortedNode<Feature>(Feature.nullFeature), null);
	}

	/** Reads the XML form, references resolved. */
	public HPSGFeatureStructure(String xml) {
		this(parse(xml, true), null);
	}

	/**
	 * @param outerSkeletonDerivationNode the derivation tree node whose label this structure is,
	 *            or null
	 */
	public HPSGFeatureStructure(SortedNode<Feature> root, Object outerSkeletonDerivationNode) {
		super(root);
		DerivationNode.attach(this, root);
		this.outerSkeletonDerivationNode = (DerivationNode<?>) outerSkeletonDerivationNode;
	}

	/**
	 * Reads the XML form; with resolveReferences the shared places refer to the node of their
	 * structure, else they keep only their tag.
	 */
	public static HPSGFeatureStructure makeHPSGFeatureStructure(String xml, boolean resolveReferences) {
		return new HPSGFeatureStructure(parse(xml, resolveReferences), null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public SortedNode<Feature> getRoot() {
		return (SortedNode<Feature>) super.getRoot();
	}

	@SuppressWarnings("rawtypes")
	public DerivationNode getOuterSkeletonDerivationNode() {
		return outerSkeletonDerivationNode;
	}

	/**
	 * Adds the feature below the path of features from the root (made where missing), unless the
	 * node there already has an equal child.
	 */
	@SuppressWarnings("unchecked")
	public void addFeature(Feature feature, Object path) {
		SortedNode<Feature> node = getRoot();
		List<Feature> steps = new ArrayList<Feature>((List<Feature>) path);
		steps.add(feature);
		for (Feature step : steps) {
			SortedNode<Feature> next = null;
			for (int i = 0; i < node.getChildCount() && next == null; i++) {
				if (step.equals(node.getChildAt(i).getUserObject())) {
					next = (SortedNode<Feature>) node.getChildAt(i);
				}
			}
			if (next == null) {
				next = new SortedNode<Feature>(step);
				node.add(next);
			}
			node = next;
		}
	}

	/** The first feature, breadth first, whose name is the given one; null when there is none. */
	public Feature searchFeature(String typeName) {
		Enumeration<?> nodes = getRoot().breadthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			Object label = ((DerivationNode<?>) nodes.nextElement()).getUserObject();
			if (label instanceof Feature && typeName.equals(String.valueOf(((Feature) label).getType()))) {
				return (Feature) label;
			}
		}
		return null;
	}

	/** Shows the structure in a window, inside a navigation panel. */
	public void makeTestFrame() {
		HPSGFeatureStructurePanel panel = new HPSGFeatureStructurePanel(this, null, null);
		new TestFrame(new NavigationMenuPanel.OuterPanel(new NavigationMenuPanel(panel)));
	}

	@Override
	public String toString() {
		return String.valueOf(getRoot().getUserObject());
	}

	// ---------------------------------------------------------------- XML

	static SortedNode<Feature> parse(String xml, boolean resolveReferences) {
		try {
			Element top = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			Element fs = firstFs(top);
			Map<Integer, SortedNode<Feature>> tags = new HashMap<Integer, SortedNode<Feature>>();
			List<SortedNode<Feature>> references = new ArrayList<SortedNode<Feature>>();
			SortedNode<Feature> root = build(fs, Feature.nullType, tags, references);
			if (resolveReferences) {
				for (SortedNode<Feature> reference : references) {
					Feature.HPSGVariableValue<?> value = (Feature.HPSGVariableValue<?>) reference.getUserObject().getValue();
					value.referenceValue = tags.get(value.getVariable());
				}
			}
			return root;
		} catch (Exception e) {
			throw new IllegalArgumentException("not a feature structure: " + e.getMessage(), e);
		}
	}

	/** The element itself when it is an fs, else the first fs below it (XHTML pages). */
	static Element firstFs(Element element) {
		if (element.getTagName().equals("fs")) return element;
		org.w3c.dom.NodeList list = element.getElementsByTagName("fs");
		if (list.getLength() == 0) throw new IllegalArgumentException("no fs element");
		return (Element) list.item(0);
	}

	private static SortedNode<Feature> build(Element fs, Feature.FeatureType name,
			Map<Integer, SortedNode<Feature>> tags, List<SortedNode<Feature>> references) {
		if (fs.hasAttribute("ref")) {
			SortedNode<Feature> node = new SortedNode<Feature>(new Feature(name,
					new Feature.HPSGVariableValue<DerivationNode<?>>(null, Integer.parseInt(fs.getAttribute("ref")))));
			references.add(node);
			return node;
		}
		Feature feature = new Feature(name, Feature.getValue(fs.getAttribute("type")));
		SortedNode<Feature> node = new SortedNode<Feature>(feature);
		if (fs.hasAttribute("id")) {
			int tag = Integer.parseInt(fs.getAttribute("id"));
			feature.setReferredVariable(tag);
			tags.put(tag, node);
		}
		for (Node child = fs.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && ((Element) child).getTagName().equals("feat")) {
				Element feat = (Element) child;
				node.add(build(firstFs(firstElement(feat)), Feature.getType(feat.getAttribute("edge")), tags, references));
			}
		}
		return node;
	}

	private static Element firstElement(Element parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) return (Element) child;
		}
		throw new IllegalArgumentException("feat " + parent.getAttribute("edge") + " has no value");
	}
}
