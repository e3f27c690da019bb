/*
 * Turns one annotated event element of an XML sentence into lines of tab-separated standoff text:
 * a trigger span line, cue span lines, one attribute line per meta-knowledge dimension, and a
 * final event line that links the trigger, the roles and the cues. The constructor reads the
 * attributes and child elements, and walks the clue subtree into Term objects with absolute
 * character offsets. toString then formats these. Identifiers come from static counters shared
 * with Term (annotIds, cueMap, Term.termIds), so the numbering depends on the order in which
 * events are printed across the whole run. A cue or a combined span already printed by an earlier
 * event is referenced rather than printed again.
 */
package utils.metaknowledge;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Event {
	public String META_ENTITY = "META-";

	/**
	 * Names of the meta-knowledge attributes. The position in this array pairs each name with its
	 * default in META_KNOWLEDGE_DEFAULT_VALUE, and the position in meta_knowledge_types becomes
	 * the digit in the generated M and A keys.
	 */
	private static final String[] META_KNOWLEDGE_TYPE = {
			"KT", "CL", "Polarity", "Source", "Manner" };
	
	private static final String[] META_KNOWLEDGE_DEFAULT_VALUE = {
			"Observation", "L3", "Positive", "Current", "Neutral" };

	/**
	 * Maps a derived key to a sequential number starting at 1, which getAnnotId turns into an A
	 * identifier.
	 */
	public static Map<String, Integer> annotIds = new TreeMap<String, Integer>();
	public static Map<String, Event> eventMap = new TreeMap<String, Event>();
	/**
	 * Shared by all events: maps a cue description "value-Cue begin end" to the T identifier
	 * printed for it, so events with the same cue value and span share one line.
	 */
	public static Map<String, String> cueMap = new TreeMap<String, String>();
	
	
    private static List<String> meta_knowledge_types = new Vector<String>();
	static {
		for (String type : META_KNOWLEDGE_TYPE)
			meta_knowledge_types.add(type);
	}
	
	/**
	 * Sentence element whose text holds the clue spans; subtracting index from a term's absolute
	 * offset gives its position in this text.
	 */
	Node sentence;
	
	int index;
	
	String type;
	
	String id;
	
	/**
	 * clueType terms in document order; together they form the trigger, which may be
	 * discontiguous.
	 */
	List<Term> clueNodes;
	List<Term> terms;
	
	/**
	 * Role name (the child element's name) paired with the ids it references, in document order.
	 */
	List<Pair<String, List<String>>> arguments;
	
	Map<String, String> metaTypes;
	/**
	 * Cue terms grouped by dimension name, taken from elements named clue followed by that name.
	 */
	Map<String, List<Term>> metaNodes;

	/**
	 * Walks the subtree depth-first and creates a Term for every element at its start offset. The
	 * running index grows by the text length of every child, text or element, so offsets stay
	 * aligned with the characters. Example: starting at 10, a text child "ab" followed by a
	 * clueType element gives the element offset 12, and its own children also start counting from
	 * 12.
	 */
	private List<Term> extractTerms(Term parent, int index) {
		List<Term> terms = new Vector<Term>();
		NodeList nodes = parent.getNode().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (!node.getNodeName().equals("#text")) {
				Term term = new Term(index, node, parent);
				terms.add(term);
				terms.addAll(extractTerms(term, index));
			}
			index += node.getTextContent().length();
		}
			
		return terms;
	}
	
	public Event(Node sentence, Node eventNode, int index, Map<String, String> fragConsMap) {
		this.sentence = sentence;
		this.index = index;
		type = null;
		terms = new Vector<Term>();
		arguments = new Vector<Pair<String, List<String>>>();
		metaTypes = new TreeMap<String, String>();
		// Each dimension takes the attribute value or its default. The KT values Fact, Method and
		// Other are renamed with a Gen- prefix; other values pass through unchanged.
		for (int metaIndex = 0; metaIndex < META_KNOWLEDGE_TYPE.length; metaIndex++) {
			Node metaNode = eventNode.getAttributes().getNamedItem(META_KNOWLEDGE_TYPE[metaIndex]);

			String metaValue;
			if (metaNode != null)
				 metaValue = metaNode.getTextContent();
			else
				metaValue = META_KNOWLEDGE_DEFAULT_VALUE[metaIndex];
			
			if (META_KNOWLEDGE_TYPE[metaIndex].equals("KT")) {
				if (metaValue.equals("Fact"))
					metaValue = "Gen-Fact";
				else if (metaValue.equals("Method"))
					metaValue = "Gen-Method";
				else if (metaValue.equals("Other"))
					metaValue = "Gen-Other";					
			}

			metaTypes.put(META_KNOWLEDGE_TYPE[metaIndex], metaValue);

		}
		// The id attribute is required; without it, getNamedItem yields null and this line throws
		// a NullPointerException.
		id = eventNode.getAttributes().getNamedItem("id").getTextContent();
		
		NodeList nodes = eventNode.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals("#text"))
				continue;
			// Only one clue element is expected (asserted). Its descendants become terms, but the
			// clue element itself does not.
			if (node.getNodeName().equals("clue")) {
				assert(terms.size() == 0);
				Term term = new Term(index, node, null);
				terms = extractTerms(term, index);
			} else if (node.getNodeName().equals("type")) {
				assert(type == null);
				Node typeNode = node.getAttributes().getNamedItem("class");
				if (typeNode != null)
					type = typeNode.getTextContent();
				else {
					if (ConvertA12.VERBOSE > 2)
						System.err.println("No class name for " + id + "!!");
					type = "NoClassName";
				}
			} else if (node.getNodeName().equals("comment")) {
				// comments are skipped
			} else {
				// Any other element is an argument with up to four references, read from idref,
				// idref1, idref2 and idref3. Blank references are skipped, and an id found in
				// fragConsMap is replaced by its mapped id.
				List<String> idrefs = new Vector<String>();
				for (int refI = 0; refI <= 3; refI++) {
					Node typeNode = null;
					if (refI != 0)
						typeNode = node.getAttributes().getNamedItem("idref" + refI);
					else
						typeNode = node.getAttributes().getNamedItem("idref");					

					if (typeNode != null && !typeNode.getTextContent().matches(" *")) {
						String fragToConsId = typeNode.getTextContent();
						if (fragConsMap.containsKey(fragToConsId)) {
							fragToConsId = fragConsMap.get(fragToConsId);
							assert(fragToConsId.charAt(0) != 'F');
						}
						idrefs.add(fragToConsId);
					}					
				}
				
				arguments.add(new Pair<String, List<String>>(node.getNodeName(), idrefs));
			}
		}

		clueNodes = new Vector<Term>();
		
		metaNodes = new TreeMap<String, List<Term>>();
		// clueType terms form the trigger. A term named clueX becomes a cue for dimension X,
		// except that LT and names that are not meta-knowledge attributes are dropped; for
		// example, clueSource goes under Source.
		for (Term term : getTerms()) {
			// Checks that each term's offset, taken relative to the sentence start, locates its
			// own text in the sentence.
			assert(term.getNode().getTextContent().equals(sentence.getTextContent().substring(
					term.getIndex() - index, term.getIndex() - index + term.getNode().getTextContent().length())));
			if (term.getNode().getNodeName().startsWith("clue")) {
				if (term.getNode().getNodeName().equals("clueType")) {
					clueNodes.add(term);
				} else {
					String metaType = term.getNode().getNodeName().substring("clue".length());

					if (metaType.equals("LT"))
						continue;
					
					if (!metaTypes.containsKey(metaType))
						continue;

					if (!metaNodes.containsKey(metaType))
						metaNodes.put(metaType, new Vector<Term>());
					
					metaNodes.get(metaType).add(term);
				}
			}
				
		}

	}
	
	
	public String getType() {
		return type;
	}

	public List<Term> getTerms() {
		return terms;
	}

	public List<Pair<String, List<String>>> getArguments() {
		return arguments;
	}

	public Map<String, String> getMetaTypes() {
		return metaTypes;
	}

	/**
	 * Returns false when the clue has no clueType element. toString asserts that at least one
	 * exists, so callers check this first.
	 */
	public boolean hasClue() {
		if (ConvertA12.VERBOSE > 2 && clueNodes.size() == 0)
			System.err.println("No clue for " + id + "!!");
		if (clueNodes.size() == 0)
			return false;
		return true;
	}


	public String getId() {
		return id;
	}


	/**
	 * Returns false as soon as an argument references an event id (one starting with E) that is
	 * absent from eventIds; other references are not checked.
	 */
	public boolean checkArgument(Set<String> eventIds) {
		for (Pair<String, List<String>> entry : arguments) {
			for (String argId : entry.getT2()) {
				if (argId.startsWith("E") && !eventIds.contains(argId))
					return false;
					
			}
		}
		
		return true;
	}

	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		assert(clueNodes.size()!=0) : id;

		// The trigger key is the event id with E replaced by MK, mapped to a sequential T number,
		// so repeated calls for the same event yield the same T.
		String clueId = id.replace("E", "MK");
		clueId = Term.getTermId(clueId);
		sb.append(clueId);
		
		sb.append("\t");
		sb.append(type);
		
		sb.append(" ");
		int i = 0;
		// Pieces are written as begin and end offsets joined by ";". The text column that follows
		// concatenates the pieces with no separator.
		for (Term clueNode : clueNodes) {
			sb.append(clueNode.getIndex());
			sb.append(" ");
			sb.append(clueNode.getIndex() + clueNode.getNode().getTextContent().length());
			
			if (i < clueNodes.size() -1)
				sb.append(";");
			i++;
		}
		sb.append("\t");

		for (Term clueNode : clueNodes) {
			sb.append(sentence.getTextContent().substring(
					clueNode.getIndex() - index, 
					clueNode.getIndex() + clueNode.getNode().getTextContent().length() - index));
		}
		
		if (ConvertA12.VERBOSE > 2 && clueNodes.size() > 1)
			System.err.println("discontiguous clue: " + clueId);
		
		sb.append("\n");

		List<String> cues = new Vector<String>();
		
		// metaTypes is a TreeMap, so the dimensions come out alphabetically: CL, KT, Manner,
		// Polarity, Source.
		for (Map.Entry<String, String> metaType : metaTypes.entrySet()) {
			if (metaNodes.containsKey(metaType.getKey())) {
				List<Term> nodes = metaNodes.get(metaType.getKey());
				String metatype = metaType.getValue() + "-Cue";
				
				// The cue span runs from the smallest start to the largest end of all cue terms of
				// this dimension, gap included; for example, [4,7) and [12,15) give 4 15.
				int mbegin = Integer.MAX_VALUE;
				int mend = Integer.MIN_VALUE;
				// Cue key: E is replaced by M plus the dimension's position, so E3 with Polarity
				// (position 2) becomes M23.
				String termId = id.replace("E", "M" + meta_knowledge_types.indexOf(metaType.getKey()));
				for (Term node : nodes) {
					if (mbegin > node.getIndex()) {
						mbegin = node.getIndex();
					}
					if (mend < node.getIndex() + node.getNode().getTextContent().length()) {
						mend = node.getIndex() + node.getNode().getTextContent().length();
					}
				}

				StringBuffer cueSb = new StringBuffer();
				cueSb.append(metatype);
				cueSb.append(" ");
				cueSb.append(mbegin);
				cueSb.append(" ");
				cueSb.append(mend);
				 
				// The cue line is written only the first time this value and span appear in the
				// run. Later events only add the stored id to cues.
				if (!cueMap.containsKey(cueSb.toString())) {
					termId = Term.getTermId(termId);
					sb.append(termId);
					sb.append("\t");
					sb.append(cueSb.toString());
					sb.append("\t");
					sb.append(sentence.getTextContent().substring(mbegin - index, mend - index));
					sb.append("\n");
					cueMap.put(cueSb.toString(), termId);
				}
				
				cues.add(cueMap.get(cueSb.toString()));

			}

			// Every dimension gets an attribute line, whether or not it has a cue. The key uses A
			// plus the dimension's position (e.g. A23) and is then renumbered sequentially by
			// getAnnotId.
			String metaId = id.replace("E", "A" + meta_knowledge_types.indexOf(metaType.getKey()));
			metaId = getAnnotId(metaId);			
			sb.append(metaId);
			sb.append("\t");
			sb.append(metaType.getKey());
			sb.append(" ");
			sb.append(id);
			sb.append(" ");
			sb.append(metaType.getValue());

			sb.append("\n");
		}

		// hasMulti.add(Boolean.valueOf(false)) means
		// the argument is written out as simple arguments,
		// one per referenced id. 
		// hasMulti.add(Boolean.valueOf(true)) means
		// the argument is an array, i.e., a list of multiple spans. 
		List<Boolean> hasMulti = new Vector<Boolean>();

		// compute argument information
		for (Pair<String, List<String>> entry : arguments) {
			// Each path below adds exactly one flag to hasMulti before moving on. This keeps the
			// flags aligned with the arguments for the final loop.
			List<String> argIds = new Vector<String>(entry.getT2());

			// Collects the first letter of each referenced id (for example E or S) to classify the
			// argument.
			Set<String> entTypes = new TreeSet<String>();
			
			{ // check for sentence arguments
				Iterator<String> it = argIds.iterator();
				while (it.hasNext()) {
					String argNext = it.next();
					entTypes.add(argNext.substring(0, 1));
				}
			
				// sentence arguments are excluded
				if (entTypes.contains("S")) {
					hasMulti.add(Boolean.valueOf(false));
					if (ConvertA12.VERBOSE > 0)
						System.err.println("sentence is in argument!!!!");
					continue;
				}
			}
			
			// examine arguments for simple or array arguments 
			if (argIds.size() >= 2 && !entTypes.contains("E")) {
				// Two or more non-event references are merged into one discontinuous span only if
				// at least one is a fragment, all lie in one sentence and all share a sem.
				// Otherwise each reference is printed separately.
				Set<String> types = new TreeSet<String>();
				StringBuffer idSb = new StringBuffer();
				List<Node> sentences = new Vector<Node>();
				List<Term> terms = new Vector<Term>();
				boolean hasFrag = false;
				for (String argId : argIds) {
					// Every id must be registered in Term.terms; an unknown id fails at
					// getSentence.
					Term term = Term.terms.get(argId);
					if (!sentences.contains(term.getSentence()))
						sentences.add(term.getSentence());

					assert(term.getSem()!=null) : argId;

					types.add(term.getSem());
					idSb.append(argId);
					
					if (term.isFrag())
						hasFrag = true;

					terms.add(term);
				}

				if (!hasFrag) {
					hasMulti.add(Boolean.valueOf(false));
					if (ConvertA12.VERBOSE > 0)
						System.err.println("multiple conses/terms " + argIds);
					continue;
				}
				
				if (sentences.size() > 1) {
					hasMulti.add(Boolean.valueOf(false));
					if (ConvertA12.VERBOSE > 0)
						System.err.println("multiple sentences " + argIds);
					continue;
				}
				
				if (types.size() > 1) {
					hasMulti.add(Boolean.valueOf(false));
					if (ConvertA12.VERBOSE > 0)
						System.err.println("multiple types for discontinuous span" + types);
					continue;
				}
				
				// Sorted by start offset, with the shorter piece first when starts tie.
				Collections.sort(terms, new Comparator<Term>(){

					@Override
					public int compare(Term arg0, Term arg1) {
						if (arg0.getIndex() != arg1.getIndex())
							return arg0.getIndex() - arg1.getIndex();
						return arg0.getNode().getTextContent().length() - arg1.getNode().getTextContent().length();
					}
					
				});

				hasMulti.add(Boolean.valueOf(true));

				// The merged span is keyed by the ids concatenated in their original order. If
				// that key already has a T, the line was printed earlier and is only referenced.
				if (Term.hasTermId(idSb.toString()))
					continue;

				String termId = Term.getTermId(idSb.toString());
				sb.append(termId);
				sb.append("\t");
				sb.append(types.iterator().next());
				sb.append(" ");
				// When the next piece starts exactly where this one ends, the two are joined by
				// skipping ahead; for example, [5,8) and [8,12) print as 5 12. Only one neighbour
				// is absorbed per range, so three touching pieces still print as two ranges.
				for (int i1 = 0; i1 < terms.size(); i1++) {
					sb.append(terms.get(i1).getIndex());
					sb.append(" ");
					if (i1 < terms.size() - 1 
							&& terms.get(i1 + 1).getIndex() == 
							terms.get(i1).getIndex() + terms.get(i1).getNode().getTextContent().length())
						i1++;
					sb.append(terms.get(i1).getIndex() + terms.get(i1).getNode().getTextContent().length());
					if (i1 < terms.size() - 1)
						sb.append(";");
				}
				
				sb.append("\t");
				
				// The text column concatenates every piece, including pieces joined above.
				for (int i1 = 0; i1 < terms.size(); i1++) {
					sb.append(terms.get(i1).getNode().getTextContent());
				}
				sb.append("\n");

			} else
				hasMulti.add(Boolean.valueOf(false));

		}

		// Event line: the id, then type:trigger, then Role:argument pairs and Cue references.
		sb.append(id);
		sb.append("\t");
		sb.append(type);
		sb.append(":");
		sb.append(clueId);

		Iterator<Boolean> it = hasMulti.iterator();
	
		for (Pair<String, List<String>> entry : arguments) {
			if (it.next()) {
				

				StringBuffer idSb = new StringBuffer();
				for (String argId : entry.getT2())
					idSb.append(argId);

				sb.append(" ");
				// The role name gets its first letter upper-cased, so theme becomes Theme.
				sb.append(entry.getT1().substring(0, 1).toUpperCase());
				sb.append(entry.getT1().substring(1));
				sb.append(":");
				// Uses the same concatenated key as above, so it resolves to the merged span's T
				// id.
				sb.append(Term.getTermId(idSb.toString()));
				
			} else {
			
				for (String argId : entry.getT2()) {

					sb.append(" ");
					sb.append(entry.getT1().substring(0, 1).toUpperCase());
					sb.append(entry.getT1().substring(1));
					sb.append(":");
					// Event ids are kept as they are. Other ids are renumbered as T ids and
					// recorded in Term.usedTerms.
					if (!argId.startsWith("E"))
						argId = Term.getTermId(argId);
					Term.usedTerms.add(argId);
					sb.append(argId);
				}
			} 
		}
				

		for (String cue : cues) {
			
			sb.append(" ");
			sb.append("Cue:");
			sb.append(cue);
		}
		
		sb.append("\n");

		return sb.toString();
	}


	/**
	 * Numbers keys in order of first request: the first key gets A1, and asking again for the same
	 * key returns A1.
	 */
	public static String getAnnotId(String clueId) {
		if (!annotIds.containsKey(clueId))
			annotIds.put(clueId, annotIds.size() + 1);
		return "A" + annotIds.get(clueId);
	}
	
	
}
