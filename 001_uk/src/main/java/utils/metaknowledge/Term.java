/*
 * Wraps one XML element of an annotated sentence with its absolute character offset, its place in
 * a parent/child tree and a semantic type. The constructor links the new term into its parent's
 * children and settles sem and the fragment flag. It copies these between a parent and a child
 * whose text is identical. Static maps shared with Event hold terms by id, sequential T
 * identifiers and the set of ids used in the output.
 */
package utils.metaknowledge;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.w3c.dom.Node;

public class Term {
	private int index; 
	
	private Node node;
	
	private String sem;
	private Term parent;
	private List<Term> children;
	
	/**
	 * True for frag elements, and for a term whose parent or child with identical text has the
	 * flag.
	 */
	private boolean frag;
	
	private Node sentence;

	/**
	 * Sequential numbering of keys, which getTermId prints as T identifiers.
	 */
	public static Map<String, Integer> termIds = new TreeMap<String, Integer>();
	public static Map<String, Term> terms = new TreeMap<String, Term>();
	public static Set<String> usedTerms = new TreeSet<String>();
	
	public Term(int index, Node node, Term parent) {
		this(index, node, parent, null);
	}
	
	public Term(int index, Node node, Term parent, Node sentence) {
		this.index = index;
		this.node = node;
		this.parent = parent;
		this.children = new Vector<Term>();
		if (this.parent != null)
			this.parent.children.add(this);
		this.sentence = sentence;
		
		// A cons sem such as "(AND A B)" is reduced to its distinct operand names: the operator
		// and the parentheses are stripped, leaving A and B. A single distinct name becomes sem.
		// With several names the alphabetically first is taken and a message is logged. With none,
		// sem keeps the raw attribute value that getSem stored.
		if (node.getNodeName().equals("cons")) {
			String semString = getSem();
			
			semString = semString.replaceAll("\\([^ ]+ ", " ").replaceAll("\\)", "");
			String[] sems = semString.split(" ");
			
			Set<String> semSet = new TreeSet<String>();
			for (String s : sems)
				if (!s.matches(" *"))
					semSet.add(s.trim());
			
			if (semSet.size() == 1)
				sem = semSet.iterator().next();
			else {
				if (!semSet.isEmpty())
					sem = semSet.iterator().next();
				if (ConvertA12.VERBOSE > 0)
					System.err.println("Cannot parse cons for " + semSet + "!!!");
			}
			
		} else if (node.getNodeName().equals("term")) {
			sem = getSem();
		} else if (node.getNodeName().equals("frag")) {
			sem = getSem();
			frag = true;
			// A frag without its own sem inherits from the nearest cons ancestor, else from the
			// nearest term ancestor, else it becomes NoParent.
			if (sem == null) {
				Term consParent = getParentCons();
				if (consParent == null) {
					if (ConvertA12.VERBOSE > 2)
						System.err.println("No cons parent for " + node + "!!");
					consParent = getParentTerm();
					
					if (consParent != null)
						sem = consParent.getSem();
					else {
						sem = "NoParent";
						if (ConvertA12.VERBOSE > 2)
							System.err.println("No parent for " + node + "!!");
					}
				} else {
					sem = consParent.getSem();
				}
			}
		}
		
		// When parent and child cover identical text, the frag flag spreads between them. A parent
		// with no sem, or with NoParent, adopts the child's sem.
		if (this.parent != null 
				&& this.parent.getNode().getTextContent().equals(node.getTextContent())) {
			if (this.parent.frag)
				this.frag = true;
			else if (this.frag)
				this.parent.frag = true;
		}
		
		if (this.parent != null
				&& sem !=null
				&& ("NoParent".equals(this.parent.sem) || this.parent.sem == null)
				&& this.parent.getNode().getTextContent().equals(node.getTextContent()))
			this.parent.sem = sem;
		
	}

	public int getIndex() {
		return index;
	}

	public Node getNode() {
		return node;
	}
	
	public String getId() {
		return getAttribute("id");
	}
	
	/**
	 * Reads the sem attribute once and caches it; a null result is not cached, so it is read again
	 * on the next call.
	 */
	public String getSem() {
		if (sem != null)
			return sem;
			
		sem = getAttribute("sem");
		return sem;
	}
	
	public String getAttribute(String type) {
		Node attNode = node.getAttributes().getNamedItem(type);
		if (attNode == null)
			return null;
		return attNode.getTextContent();
	}
	
	public Term getParent() {
		return parent;
	}
	
	/**
	 * Returns the nearest ancestor named term, excluding this term itself, or null at the root.
	 */
	public Term getParentTerm() {
		if (parent == null) return null;
		if (parent.node.getNodeName().equals("term"))
			return parent;
		return parent.getParentTerm();
	}
	
	public Term getParentCons() {
		if (parent == null) return null;
		if (parent.node.getNodeName().equals("cons"))
			return parent;
		return parent.getParentCons();
	}


	public static boolean hasTermId(String clueId) {
		return termIds.containsKey(clueId);
	}

	/**
	 * Numbers keys in order of first request, so the first key gets T1 and the same key always
	 * returns the same T.
	 */
	public static String getTermId(String clueId) {
		if (!termIds.containsKey(clueId))
			termIds.put(clueId, termIds.size() + 1);
		return "T" + termIds.get(clueId);
	}

	public Node getSentence() {
		return sentence;
	}

	public boolean isFrag() {
		return frag;
	}

	
}
