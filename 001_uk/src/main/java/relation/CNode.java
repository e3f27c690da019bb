package relation;

import standoff.node.Node;

/**
 * A node with the confidence of its prediction.
 */
public class CNode implements Comparable<CNode> {
	private Node node;
	private double confidence;

	public CNode(Node node, double confidence) {
		this.node = node;
		this.confidence = confidence;
	}

	public Node getNode() {
		return node;
	}

	public double getConfidence() {
		return confidence;
	}

	public void setConfidence(double confidence) {
		this.confidence = confidence;
	}

	public int compareTo(CNode other) {
		int compare = node.compareTo(other.node);
		return compare != 0 ? compare : Double.compare(confidence, other.confidence);
	}

	/** Same span and type, whichever layer the nodes come from. */
	static boolean sameNode(Node a, Node b) {
		return a.getOffset().equals(b.getOffset()) && a.getTypeName().equals(b.getTypeName());
	}

	public String toString() {
		return node.getTypeName() + node.getOffset() + "(" + confidence + ")";
	}
}
