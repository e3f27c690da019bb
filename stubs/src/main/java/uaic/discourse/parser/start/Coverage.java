/*
 * Stand-in for the UAIC discourse parser engine (not served): a node of the discourse tree. A leaf
 * (kind 0) covers one clause; an inner node (kind 1) has a nucleus on the left and a satellite on
 * the right (type "NS"). Head, vein and mark are the clause ids of Veins Theory.
 */
package uaic.discourse.parser.start;

import java.util.ArrayList;
import java.util.List;

public class Coverage {

	private String id;
	private final int kind;
	private final Coverage left;
	private final Coverage right;
	private final String leftClauseID;
	private final String rightClauseID;
	private final ArrayList<String> head = new ArrayList<>();
	private final ArrayList<String> vein = new ArrayList<>();
	private final ArrayList<String> mark = new ArrayList<>();

	Coverage(String clauseId) {
		kind = 0;
		left = right = null;
		leftClauseID = rightClauseID = clauseId;
		head.add(clauseId);
	}

	Coverage(Coverage nucleus, Coverage satellite) {
		kind = 1;
		left = nucleus;
		right = satellite;
		leftClauseID = nucleus.leftClauseID;
		rightClauseID = satellite.rightClauseID;
		head.addAll(nucleus.head);
	}

	/** Veins Theory: a nucleus inherits its parent's vein; a satellite adds its own head to it. */
	void computeVeins(List<String> parentVein, boolean satellite) {
		if (satellite) {
			vein.addAll(head);
			mark.addAll(head);
		}
		for (String clause : parentVein) {
			if (!vein.contains(clause)) {
				vein.add(clause);
			}
		}
		if (kind == 1) {
			left.computeVeins(vein, false);
			right.computeVeins(vein, true);
		}
	}

	/** Numbers the nodes of the tree in preorder from next on; returns the next free number. */
	public int computeID(Coverage node, int next) {
		node.id = "N" + next++;
		if (node.kind == 1) {
			next = computeID(node.left, next);
			next = computeID(node.right, next);
		}
		return next;
	}

	/** The nodes of the tree, each after its children. */
	public List<Coverage> computeOffsets(Coverage node) {
		List<Coverage> nodes = new ArrayList<>();
		if (node.kind == 1) {
			nodes.addAll(computeOffsets(node.left));
			nodes.addAll(computeOffsets(node.right));
		}
		nodes.add(node);
		return nodes;
	}

	public String getId() {
		return id;
	}

	public int getKind() {
		return kind;
	}

	public String getType() {
		return kind == 1 ? "NS" : "LEAF";
	}

	public String getLeftClauseID() {
		return leftClauseID;
	}

	public String getRightClauseID() {
		return rightClauseID;
	}

	public String getLeftChild() {
		return left == null ? null : left.id;
	}

	public String getRightChild() {
		return right == null ? null : right.id;
	}

	public ArrayList<String> getHead() {
		return head;
	}

	public ArrayList<String> getVein() {
		return vein;
	}

	public ArrayList<String> getMark() {
		return mark;
	}
}
