/*
 * Helpers for coreference resolution that pick the anaphors of a parsed document, the earlier
 * mentions each anaphor may refer to, and the syntactic and positional tests used to compare a
 * mention with an anaphor. getMentions and getAnaphora build the two base sets: they drop nodes
 * lying inside protein entities and put the entities' "enju" best nodes in their place.
 * getAnaphorCandidates then narrows the anaphora, and getMentionCandidates ranks and caps the
 * mentions for one anaphor. The remaining predicates read the dependency maps of node heads and
 * compare offsets at sentence or clause level. All state is held in the Document and Node objects
 * passed in.
 */
package brasanix;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import standoff.Offset;
import standoff.node.Document;
import standoff.node.Node;
import standoff.node.Word;
import standoff.nodecollection.SentenceNamedEntity;

public class CorefUtils {
	
	/**
	 * Largest number of sentences a candidate may lie before its anaphor; with the anaphor in
	 * sentence 7, mentions in sentences 2 to 7 pass.
	 */
	final static int MAX_DISTANCE = 5;
	/**
	 * Cap on the candidate list, applied after relatives have been moved to the front.
	 */
	final static int MAX_CANDIDATES = 20;
	
	/**
	 * Sentence positions are indexes into doc.getSentences(), so the anaphor and every mention
	 * must belong to sentences of this document.
	 */
	public static Set<Node> getMentionCandidates(Document doc, Set<Node> mentions, Node anaphor) {
		List<Node> mentionCandidates = new Vector<Node>();
		
		int anaphorSent = doc.getSentences().indexOf(anaphor.getNodeCollection().getSentence());
		
		// preliminary candidates filtering using distance filter
		for (Node np : mentions) {
			// filter out NPs in later sentences or too many sentences before the anaphor
			int npSent = doc.getSentences().indexOf(np.getNodeCollection().getSentence());
			// Keeps only distances 0 to MAX_DISTANCE: with the anaphor in sentence 7, a mention in
			// sentence 1 (distance 6) or sentence 8 (distance -1) is dropped.
			if (anaphorSent - npSent <= MAX_DISTANCE && anaphorSent >= npSent) {
				mentionCandidates.add(np);
			}
		}
		
		Collections.sort(mentionCandidates, new AnaphoraComparator(anaphor));
		
		List<Node> relatives = new Vector<Node>();
		// RULE: relatives and abbreviations comes before anaphors in candidate list
		for (Node np : mentionCandidates) {
			// The same NP can pass more than one of these tests and be added more than once; the
			// removeAll and the final TreeSet absorb the repeats.
			if (isRelative(np, anaphor)) {
				relatives.add(np);
			}
			// The arguments are swapped here, so the anaphor is the first argument and the
			// candidate the second argument of the apposition.
			if (isApposition(anaphor, np)) {
				relatives.add(np);
			}
			if (isParenAbbreviation(np, anaphor)) {
				relatives.add(np);
			}
		}
		
		if(anaphor.getRevComplementNoun() != null){
			// Scans all mentions, not only the distance-filtered ones, so a mention outside the
			// sentence window can still join the list this way.
			for (Node np : mentions) {
				if(anaphor.getRevComplementNoun().contains(np.getHead()))
					relatives.add(np);
			}
		}
		
		mentionCandidates.removeAll(relatives);
		// Moving relatives to the front only decides which nodes survive the cap below, because
		// the returned TreeSet reorders by the nodes' natural order.
		mentionCandidates.addAll(0, relatives);
		
		if (mentionCandidates.size() > MAX_CANDIDATES) {
			mentionCandidates = mentionCandidates.subList(0, MAX_CANDIDATES);
		}
		return new TreeSet<Node>(mentionCandidates);
		
	}
	
	public static Set<Node> getAnaphorCandidates(Document doc) {
		return getAnaphora(doc);
	}
	
	public static Set<Node> getAnaphorCandidates(Set<Node> anaphora, Set<Node> allNPMentions) {
		Set<Node> anaphorCandidates = new TreeSet<Node>();
	
		for (Node anaphor : anaphora) {
			// Determiners are replaced by the noun phrase they introduce, or dropped when
			// getDetAnaphor finds none.
			if (anaphor instanceof Word && ((Word) anaphor).getPos().equals("DT")) {
				Node node = getDetAnaphor (anaphor, allNPMentions);
				if (node != null) {
					anaphorCandidates.add(node);
				}
			} else {
				if (!ignore(anaphor)) {
					anaphorCandidates.add(anaphor);
				}
			}
		}
		return anaphorCandidates;
	}
	
	public static Set<Node> getMentions(Document doc) {
		Set<Node> mentions = new TreeSet<Node>(doc.getMentions());
		for (SentenceNamedEntity entity : doc.getAllProteins()) {
			Iterator<Node> mentionIt = mentions.iterator();
			while (mentionIt.hasNext()) {
				Node mention = mentionIt.next();
				// Mentions lying inside a protein's offset are dropped, so the best node below
				// stands for the whole protein.
				if (mention.getOffset().isInsideOf(entity.getOffset())) {
					mentionIt.remove();
				}
			}
		}
		for (SentenceNamedEntity entity : doc.getAllProteins()) {
			Set<Node> bestNodes = entity.getBestNodes("enju");
			for (Node bestNode : bestNodes) {
				for (Node mention : mentions) {
					// Heads are compared by identity, so only a mention built on the very same
					// head object is replaced.
					if (bestNode.getHead() == mention.getHead()) {
						mentions.remove(mention);
						// The break ends iteration right after the removal, which keeps the
						// for-each from touching the changed set and throwing
						// ConcurrentModificationException.
						break;
					}
				}
				mentions.add(bestNode);
			}
		}
		return mentions;
	}
	
	public static Set<Node> getAnaphora(Document doc) {
		Set<Node> anaphora = new TreeSet<Node>(doc.getAnaphora());
		// Groups proteins by surface string so repeated names can be detected; a TreeMap gives a
		// fixed key order.
		Map<String, List<SentenceNamedEntity>> baseMap = new TreeMap<String, List<SentenceNamedEntity>>();
		for (SentenceNamedEntity entity : doc.getAllProteins()) {
			Iterator<Node> mentionIt = anaphora.iterator();
			while (mentionIt.hasNext()) {
				Node mention = mentionIt.next();
				if (mention.getOffset().isInsideOf(entity.getOffset())) {
					mentionIt.remove();
				}
			}
		}
		for (SentenceNamedEntity entity : doc.getAllProteins()) {
			if (!baseMap.containsKey(entity.getString())) {
				baseMap.put(entity.getString(), new Vector<SentenceNamedEntity>());
			}
			baseMap.get(entity.getString()).add(entity);
		}
		for (List<SentenceNamedEntity> entities : baseMap.values()) {
			if (entities.size() == 1) continue;
			// Starting at index 1 makes every repeat of a name an anaphor but not its first
			// occurrence; with three entities reading "p53", the second and third are added.
			for (int i = 1; i < entities.size(); ++i) {
				Set<Node> bestNodes = entities.get(i).getBestNodes("enju");
				for (Node bestNode : bestNodes) {
					for (Node anaphor : anaphora) {
						if (bestNode.getHead() == anaphor.getHead()) {
							anaphora.remove(anaphor);
							break;
						}
					}
					anaphora.add(bestNode);
				}
			}
		}
		// Reads the document's full mention set, not the filtered one, and adds mentions headed by
		// an apposition argument, a parenthesised argument or a number.
		Set<Node> mentions = doc.getMentions();
		for (Node mention : mentions) {
			if (mention.getHead() instanceof Word) {
				Word word = (Word) mention.getHead();
				if (word.getDependencies().containsKey("<-app_arg12arg1")) {
					anaphora.add(mention);
				} else if (word.getDependencies().containsKey("<-lparen_arg123arg2")) {
					anaphora.add(mention);
				} else if (word.getPos().equals("CD")) {
					anaphora.add(mention);
				}
			}
		}
		return anaphora;
	}
	
	/**
	 * Returns the anaphor itself for noun-category pronoun-like words, the noun phrase headed by a
	 * generic noun such as "protein" for a bare determiner, and null otherwise.
	 */
	public static Node getDetAnaphor(Node anaphor, Set<Node> allNPs) {
		
		List<String> cat = anaphor.getAttributes().get("cat");
		if (cat == null) return null;
		
		String base = anaphor.getBase();
		
		if (cat.get(0).equals("N")) {
			if (base.equals("each") || base.equals("either") || base.equals("neither") || base.equals("both") || 
					base.equals("this") || base.equals("the") || base.equals("that") || base.equals("these") || base.equals("those")|| base.equals("it")) {
				return anaphor;
			}
			
		} else if ((base.equals("each") || base.equals("either") || base.equals("neither") || base.equals("both") || 
				base.equals("this") || base.equals("the") || base.equals("that") || base.equals("these") || base.equals("those")) &&
				anaphor.getDependencies().containsKey("det_arg1arg1")) {
			
			// Only the first argument of the determiner relation is used.
			Node head = anaphor.getDependencies().get("det_arg1arg1").iterator().next().getHead();
			if (head.getBase().equals("compound") || head.getBase().equals("toxin") || 
					head.getBase().equals("protein") || head.getBase().equals("gene")) {
				Node node = null;
				for (Node np : allNPs) {
					if (head == np.getHead()) {
						node = np;
						break;
					}
				}
				if (node == null) return null;
				List<Word> enjuWords = anaphor.getNodeCollection().getSentence().getWordList("enju");
				// Span from the determiner to the head noun, e.g. "these two proteins"; words
				// inside it other than the two endpoints are modifiers.
				Offset offset = new Offset (anaphor.getStartOffset(), head.getEndOffset());
				// any non-numeric modifier between determiner and head makes the phrase specific
				boolean hasSpecific = false;
				for (Word enjuWord : enjuWords) {
					if (enjuWord.getOffset().isInsideOf(offset)) {
						if (enjuWord != head && enjuWord != anaphor) {
							// Numbers do not count as modifiers, so "these two proteins" returns
							// its NP while "these mutant proteins" returns null.
							if (enjuWord.getPos().equals("CD")) continue;
							hasSpecific = true;
						}
					}
				}
				if (hasSpecific) return null;
				else return node;
			}
		}
		return null;
	}
	
	/**
	 * Relative-clause words are never ignored; otherwise ignorable words and nodes with an "it"
	 * relation are.
	 */
	public static boolean ignore(Node anaphor) {
		if (anaphor.getDependencies().containsKey("relative_arg1arg1")) return false;
		if (anaphor.getDependencies().containsKey("relative_arg12arg2")) return false;
		
		if (isIgnorableAnaphor(anaphor)) return true;
		if (hasItRel           (anaphor)) return true;
		return false;
	}
	
    public static boolean isIgnorableAnaphor(Node anaphor) {
    	if (anaphor instanceof Word) {
    		Word word = (Word) anaphor;
    		if (word.getPos().equals("WP")) return true;
    	}
    	// Articles, "some", "other", first and second person pronouns, "he" and "she" forms and
    	// "who"/"whom" are ignorable; "it" and "they" forms are not in the list and pass.
    	String base = anaphor.getRealBase();
    	if (!base.equals("a") && !base.equals("an") && !base.equals("the") && !base.equals("some") && !base.equals("other")
    			&& !base.equals("i") && !base.equals("my") && !base.equals("me") && !base.equals("mine") && !base.equals("myself")
    			&& !base.equals("we") && !base.equals("our") && !base.equals("us") && !base.equals("ours") && !base.equals("ourselves")
    			&& !base.equals("you") && !base.equals("your") && !base.equals("yours") && !base.equals("yourself")
    			&& !base.equals("he") && !base.equals("his") && !base.equals("him") && !base.equals("himself")
    			&& !base.equals("she") && !base.equals("her") && !base.equals("herself") 
    			&& !base.equals("who") && !base.equals("whom")) {
    		return false;
    	}
    	return true;
	}
	
	public static boolean hasItRel(Node anaphor) {
		return anaphor.getTokenDependencies().containsKey("it_arg1arg1");
	}

	public static boolean hasItReverseRel(Node mention) {
		return mention.getHead().getTokenDependencies().containsKey("<-it_arg1arg1");
	}
	
	/**
	 * Returns true only for known singular words, numbers written in digits, "that" and NN heads;
	 * anything unrecognised counts as not singular.
	 */
	public static boolean isSingular(Node node) {
		Word word = null;
		String base = node.getRealBase();
		if (base.equals("its") || base.equals("it") || base.equals("itself") || base.equals("this")) return true;
		if (base.equals("these") || base.equals("those") || base.equals("their") || base.equals("they") || base.equals("themselves") || base.equals("them")) return false;
		if (node instanceof Word) {
			word = (Word) node;
		} else {
			// A phrase is judged only when it has exactly one head word; otherwise word stays null
			// and the result is false.
			Set<Word> words = node.getHeadWords();
			if (words.size() == 1) {
				word = words.iterator().next(); 
			}
		}
		if (word != null) {
			if (word.getPos().startsWith("W")) {
				// wh-words are not counted as singular
				return false;
			}
			if (base.equals("that")) {
				return true;
			}
			if (word.getPos().equals("CD")) {
				// Only digit strings count as singular, so "1" is singular while "two" or "1.5" is
				// not.
				return word.getString().matches("[0-9]+");
			}
			if (word.getPos().equals("NN")) {
				return true;
			}
			if (word.getPos().equals("CC") || word.getPos().equals("PN") || word.getPos().equals(",")) {
				return false;
			}
			if (word.getPos().equals("NNS")) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Two nodes match when both or neither are singular, so two unrecognised nodes also match;
	 * "it" with an NN head matches, "they" with an NN head does not.
	 */
	public static boolean sharePlural(Node node, Node anaphor) {
		boolean anaSingle = isSingular(anaphor);
		boolean nodeSingle   = isSingular(node); 
		if (anaSingle == nodeSingle) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when the anaphor lies inside the object of a preposition or possessive attached to
	 * node, as with "its" in "the level of its expression".
	 */
	public static boolean isIofI(Node node, Node anaphor) {
		if (node.getDependencies().containsKey("<-prep_arg12arg1")) {
			Set<Node> preps = node.getDependencies().get("<-prep_arg12arg1");
			for (Node prep : preps) {
				Set<Node> rightNodes = prep.getDependencies().get("prep_arg12arg2");
				if (rightNodes != null) {
					for (Node rightNode : rightNodes) {
						if (anaphor.isInsideOf(rightNode)) return true;
					}
				}
			}
		}
		// The prepositional case has already returned true on a match, so this branch only decides
		// the possessive case.
		if (node.getDependencies().containsKey("<-poss_arg12arg2")) {
			Set<Node> posses = node.getDependencies().get("<-poss_arg12arg2");
			for (Node poss : posses) {
				Set<Node> rightNodes = poss.getDependencies().get("poss_arg12arg1");
				if (rightNodes != null) {
					for (Node rightNode : rightNodes) {
						if (anaphor.isInsideOf(rightNode)) return true;
					}
				}
			}
		} else {
			return false;
		}
		return false;
	}
	
	/**
	 * Matches when node's head is the target of the anaphor head's relation, or when node's head
	 * is coordinated under that target.
	 */
	private static boolean isRelated(Node node, Node anaphor, String rel) {
		if (anaphor.getHead().getDependencies().containsKey(rel)) {
			Set<Node> toNodes = anaphor.getHead().getDependencies().get(rel);
			if (toNodes != null) {
				Set<Node> coords = node.getHead().getTokenDependencies().get("<-coord_arg12arg");
				for (Node toNode : toNodes) {
					if (node.getHead() == toNode.getHead()) {
						return true;
					} else {
						if (coords != null) {
							if (coords.contains(toNode.getHead())) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Follows n1's head back to each predicate using it under rel, then checks whether n2's head
	 * is another argument of that predicate.
	 */
	private static boolean isCoordConnected(Node n1, Node n2, String rel) {
		if (n1.getHead().getDependencies().containsKey("<-"+rel)) {
			Set<Node> toNodes = n1.getHead().getDependencies().get("<-"+rel);
			for (Node toNode : toNodes) {
				if (toNode.getHead().getDependencies().containsKey(rel)) {
					Set<Node> coords = toNode.getHead().getDependencies().get(rel);
					for (Node coord : coords) {
						if (coord.getHead() == n2.getHead()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	public static boolean isCoord(Node node, Node anaphor) {
		return isCoordConnected(node, anaphor, "coord_arg12arg");
	}
	
	/**
	 * Tests whether node's head is the first argument and the anaphor's head, or a coordination
	 * holding it, the second argument of the predicate named by rel, as in "A (B)" for a
	 * parenthesis.
	 */
	public static boolean isInterConnected(Node node, Node anaphor, String rel) {
		if (node.getHead().getDependencies().containsKey("<-"+rel+"arg1")) {
			Set<Node> toNodes = node.getHead().getDependencies().get("<-"+rel+"arg1");
			for (Node toNode : toNodes) {
				if (toNode.getHead().getDependencies().containsKey(rel+"arg2")) {
					Set<Node> connectedNodes = toNode.getHead().getDependencies().get(rel+"arg2");
					Set<Node> coords = anaphor.getHead().getTokenDependencies().get("<-coord_arg12arg");
					for (Node connectedNode : connectedNodes) {
						if (connectedNode.getHead() == anaphor.getHead()) {
							return true;
						}
						else if (coords != null) {
							if (coords.contains(connectedNode.getHead())) {
								return true;
							}
						}
					}
				}
			}
		}
		// also check through nodes coordinated with the given node
		Set<Node> nodeCoords = node.getHead().getTokenDependencies().get("<-coord_arg12arg");
		if (nodeCoords != null) {
			for (Node nodeCoord : nodeCoords) {
				if (nodeCoord.getHead().getDependencies().containsKey("<-"+rel+"arg1")) {
					Set<Node> toNodes = nodeCoord.getHead().getDependencies().get("<-"+rel+"arg1");
					for (Node toNode : toNodes) {
						if (toNode.getHead().getDependencies().containsKey(rel+"arg2")) {
							Set<Node> connectedNodes = toNode.getHead().getDependencies().get(rel+"arg2");
							Set<Node> coords = anaphor.getHead().getTokenDependencies().get("<-coord_arg12arg");
							for (Node connectedNode : connectedNodes) {
								if (connectedNode.getHead() == anaphor.getHead()) {
									return true;
								}
								else if (coords != null) {
									if (coords.contains(connectedNode.getHead())) {
										return true;
									}
								}
							}
						}
					}
				}
			}
		} else {
			return false;
		}
		return false;
	}
	
	public static boolean isParenAbbreviation(Node node, Node anaphor) {
		return isInterConnected(node, anaphor, "lparen_arg123");
	}
	
	public static boolean isApposition(Node node, Node anaphor) {
		return isInterConnected(node, anaphor, "app_arg12");
	}
	
	public static String getPrepString(Node node) {
		String prep_dep = "<-prep_arg12arg2";
		if (!node.getHead().getTokenDependencies().containsKey(prep_dep)) {
			return null;
		} else {
			// Returns the base of the head of the first preposition the iterator yields.
			for (Iterator<Node> iterator = node.getHead().getTokenDependencies().get(prep_dep).iterator(); iterator.hasNext();) {
				Node n = iterator.next();
				return n.getHead().getBase();
			}
		}
		return null;
	}

	public static boolean isRelative(Node node, Node anaphor) {
		if (isRelated(node, anaphor, "relative_arg1arg1") ||
			isRelated(node, anaphor, "relative_arg12arg2")) {
			return true;
		} else return false;
	}
	
	/**
	 * Uses the enclosing clause when there is one, so the sentence comparisons below work at
	 * clause level.
	 */
	private static Offset getSentenceOffset(Node node) {
		Offset offset;
		if (node.getParentSentenceClause() != null) {
			offset = node.getParentSentenceClause().getOffset();
		} else {
			offset = node.getNodeCollection().getSentence().getOffset();
		}
		return offset;
	}
	
	/**
	 * Compares n1's head offset with n2's full span, so a phrase whose head falls after n2 counts
	 * as after even if the phrase starts earlier.
	 */
	public static boolean isAfter (Node n1, Node n2) {
		if (n1.getHead().getOffset().compareTo(n2.getOffset()) > 0) return true;
		return false;
	}
	
	public static boolean isBeforeAnaphor (Node n1, Node a2) {
		if (n1.getHead().getOffset().compareTo(a2.getOffset()) < 0) return true;
		return false;
	}
	
	public static boolean isTreeAfter (Node n1, Node n2) {
		if (n1.compareTo(n2) > 0) return true;
		return false;
	}
	
	/**
	 * Two nodes in different clauses of one sentence count as different sentences here.
	 */
	public static boolean isSentenceAfter (Node n1, Node n2) {
		if (getSentenceOffset(n1).compareTo(getSentenceOffset(n2)) > 0) return true;
		return false;
	}
	
	public static boolean isSentenceBefore (Node n1, Node n2) {
		if (getSentenceOffset(n1).compareTo(getSentenceOffset(n2)) < 0) return true;
		return false;
	}
	
	public static boolean shareSentence (Node n1, Node n2) {
		if (getSentenceOffset(n1).compareTo(getSentenceOffset(n2)) == 0) return true;
		return false;
	}
	
	public static boolean shareString (Node n1, Node n2) {
		if (n1.getString().equals(n2.getString())) return true;
		return false;
	}
	
	public static boolean shareHeadString (Node n1, Node n2) {
		if (n1.getHead().getString().equals(n2.getHead().getString())) return true;
		return false;
	}
	
	public static boolean shareHeadBase (Node n1, Node n2) {
		if (n1.getHead().getBase().equals(n2.getHead().getBase())) return true;
		return false;
	}
	
	public static boolean shareBase (Node n1, Node n2) {
		if (n1.getBase().equals(n2.getBase())) return true;
		return false;
	}
}
