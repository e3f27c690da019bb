/*
 * Static coreference helpers over a standoff-annotated document: they choose which anaphora to
 * resolve, gather antecedent candidates for each one, and test grammatical, number and position
 * relations between two nodes. getAnaphorCandidates keeps anaphora not filtered by ignore, and
 * replaces determiners with the noun phrase found by getDetAnaphor. getMentionCandidates then
 * keeps earlier mentions within a sentence window, sorts them, puts relative-clause antecedents
 * first and caps the count. The relation tests read named entries from node dependency maps, and
 * the position tests compare offsets of heads, nodes or enclosing sentences or clauses.
 */
package coref;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import standoff.Offset;
import standoff.node.Document;
import standoff.node.Node;
import standoff.node.Word;

public class CorefUtils {

	/**
	 * How many sentences before the anaphor's sentence a mention may lie; an anaphor in sentence 5
	 * accepts mentions in sentences 2 through 5.
	 */
	static final int MAX_DISTANCE=3;
	/**
	 * The cap applies after relatives are moved to the front, so they are the last to be cut.
	 */
	static final int MAX_CANDIDATES=20;

	public static Set<Node> getMentionCandidates(Document doc,Set<Node> mentions,Node anaphor) {

		List<Node> mentionCandidates=new Vector<>();

		int anaphorSent=doc.getSentences().indexOf(anaphor.getNodeCollection().getSentence());
		for(Node np:mentions) {
			int npSent=doc.getSentences().indexOf(np.getNodeCollection().getSentence());
			// The difference check alone would also accept every later sentence, because their
			// difference is negative; the second check rejects those. The mention's head must also
			// start before the anaphor.
			if(((anaphorSent-npSent)<=MAX_DISTANCE)&&(anaphorSent>=npSent)&&(isBeforeAnaphor(np, anaphor))){
                mentionCandidates.add(np);
			}
		}
		// This order decides which candidates survive the cap below.
		Collections.sort(mentionCandidates,new AnaphoraComparator(anaphor));

		List<Node> relatives=new Vector<Node>();
		for(Node np:mentionCandidates) {
			if(CorefUtils.isRelative(np, anaphor)) {
				relatives.add(np);
			}
		}
		// These relatives come from all mentions, not only the windowed ones, so they can lie
		// outside the sentence window.
		if(anaphor.getRevComplementNoun()!=null) {
			for(Node np:mentions) {
				if(anaphor.getRevComplementNoun().contains(np.getHead())) {
				    relatives.add(np);
				}
			}
		}
		// Removing before inserting stops a relative from appearing both at the front and at its
		// sorted place.
		mentionCandidates.removeAll(relatives);
		mentionCandidates.addAll(0, relatives);
		if(mentionCandidates.size()>MAX_CANDIDATES) {
			mentionCandidates=mentionCandidates.subList(0, MAX_CANDIDATES);
		}

		// The TreeSet re-sorts by Node's own ordering and merges duplicates, so the
		// relatives-first order only affects which nodes pass the cap.
		return new TreeSet(mentionCandidates);

	}

	public static Set<Node> getAnaphorCandidates(Document doc) {

		// Anaphora are added so getDetAnaphor can also map a determiner to a noun phrase that is
		// itself an anaphor.
		Set<Node> allNPMentions=new TreeSet<Node>(doc.getMentions());

		Set<Node> anaphora=doc.getAnaphora();
		allNPMentions.addAll(anaphora);

		return getAnaphorCandidates(anaphora,allNPMentions);

	}

	public static Set<Node> getAnaphorCandidates(Set<Node> anaphora,Set<Node> allNPMentions) {

		Set<Node> anaphorCandidates=new TreeSet<Node>();

		for(Node anaphor:anaphora) {
			// Each anaphor is cast to Word here, so every element must be a Word.
			if(((Word)anaphor).getPos().equals("DT")) {
				Node node = getDetAnaphor(anaphor,allNPMentions);
				if(node!=null) {
					anaphorCandidates.add(node);
				}
			}else if(!CorefUtils.ignore(anaphor)) {
				anaphorCandidates.add(anaphor);
			}
		}
		
		return anaphorCandidates;

	}

	/**
	 * Returns the noun phrase that a determiner introduces, but only when the determiner's
	 * category is not "N", its base is a listed demonstrative or "the", the head base is protein,
	 * gene or factor, and nothing but numerals lies between. "the two proteins" yields the phrase;
	 * "the mutant protein" yields null.
	 */
	public static Node getDetAnaphor(Node anaphor,Set<Node> allNPs) {

		List<String> cat=anaphor.getAttributes().get("cat");
		if(cat==null) {
			return null;
		}
		String base=anaphor.getBase();
		if(cat.get(0).equals("N")) {
			return null;
		}else if(
				(base.equals("this")||base.equals("the")||base.equals("that")||
						base.equals("these")||base.equals("those"))&&
				anaphor.getDependencies().containsKey("det_arg1arg1")) {
			// Only the first argument of the determiner relation is used.
			Node node=anaphor.getDependencies().get("det_arg1arg1").iterator().next();
			Node head=node.getHead();

			if(head.getBase().equals("protein")||head.getBase().equals("gene")||head.getBase().equals("factor")) {

				Node targetNP=null;
				for(Node n:allNPs) {
					// Heads are compared by identity; the first match in set order wins.
					if(head==n.getHead()) {
						targetNP=n;
						break;
					}
				}
				if(targetNP==null) {
					return null;
				}

				// any non-numeral word between the determiner and the head makes the phrase specific
				List<Word> enjuWords=anaphor.getNodeCollection().getSentence().getWordList("enju");
				// The span runs from the determiner's start to the head's end, so it covers any
				// modifiers between them.
				Offset offset=new Offset(anaphor.getStartOffset(),head.getEndOffset());
				boolean hasSpecific=false;
				for(Word enjuWord:enjuWords) {
					if((enjuWord.getOffset().isInsideOf(offset))&&
							(enjuWord!=head)&&
							(enjuWord!=anaphor)&&
							(!enjuWord.getPos().equals("CD"))) {
						hasSpecific=true;
					}
				}
				if(hasSpecific) {
					return null;
				}else {
					return targetNP;
				}

			}else {
				return null;
			}
		}

		return null;

	}

	/**
	 * Relative-clause dependencies override both filters below, so such a pronoun is kept even if
	 * it is on the ignore list.
	 */
	public static boolean ignore(Node anaphor) {

		if (anaphor.getDependencies().containsKey("relative_arg1arg1")) {
			return false;
		}
		if (anaphor.getDependencies().containsKey("relative_arg12arg2")) {
			return false;
		}

		if (isIgnorableAnaphor(anaphor)) {
			return true;
		}

		if (hasItRel(anaphor)) {
			return true;
		}
		return false;
	}

	public static boolean isIgnorableAnaphor(Node anaphor) {

		if(anaphor instanceof Word) {
			if(((Word)anaphor).getPos().equals("WP")) {
				return true;
			}
		}

		// "it", "they", "this" and "that" are absent from this list, so they stay candidates.
		String base = anaphor.getRealBase();
		if(base.equals("a")||base.equals("an")||base.equals("the")||base.equals("some")||base.equals("other")||
				base.equals("i")||base.equals("my")||base.equals("me")||base.equals("mine")||base.equals("myself")||
				base.equals("we")||base.equals("our")||base.equals("us")||base.equals("ours")||base.equals("ourselves")||
				base.equals("you")||base.equals("your")||base.equals("yours")||base.equals("yourself")||
				base.equals("he")||base.equals("his")||base.equals("him")||base.equals("himself")||
				base.equals("she")||base.equals("her")||base.equals("herself")||
				base.equals("who")||base.equals("whom")){
			return true;
		}
		return false;

	}

	public static boolean hasItRel(Node anaphor) {
		return anaphor.getTokenDependencies().containsKey("it_arg1arg1");
	}
	
	public static boolean hasItReverseRel(Node mention) {
		return mention.getHead().getTokenDependencies().containsKey("<-it_arg1arg1");
	}

	/**
	 * Checks run in order: listed pronouns, then a single head word's POS tag. A node with several
	 * head words, or an unlisted tag, falls through to false.
	 */
	public static boolean isSingular(Node node){

		Word word=null;

		String base=node.getRealBase();
		if(base.equals("its")||
				base.equals("it")||
				base.equals("itself")||
				base.equals("this")){
			return true;
		}else if(
				base.equals("these")||
				base.equals("those")||
				base.equals("their")||
				base.equals("they")||
				base.equals("themselves")||
				base.equals("them")){
			return false;
		}else {
			if (node instanceof Word) {
				word=(Word)node;
			}else {
				Set<Word> words=node.getHeadWords();
				if(words.size()==1){
					word=words.iterator().next();
				}
			}
			if(word!=null) {
				// A W-tagged "that" fails this branch and matches none below, so it ends as false.
				if((!word.getPos().startsWith("W"))&&(base.equals("that"))) {
					return true;
				}else if(word.getPos().equals("NN")){
					return true;
				}else if(word.getPos().equals("CD")){
					// Only digit strings count as singular: "1" gives true, "one" gives false.
					return word.getString().matches("[0-9]+");
				}else if(word.getPos().equals("CC")||word.getPos().equals("PN")||word.getPos().equals(",")) {
					return false;
				}else if(word.getPos().equals("NNS")){
					return false;
				}
			}
			return false;
		}


	}

	public static boolean sharePlural(Node node,Node anaphor){

		boolean anaSingle=isSingular(anaphor);
		boolean nodeSingle=isSingular(node);

		// Two nodes that both fall through to false count as agreeing.
		if(anaSingle==nodeSingle) {
			return true;
		}else {
			return false;
		}

	}


	/**
	 * True when the node is the left argument of a preposition whose right argument contains the
	 * anaphor, as in "activity of it". Otherwise the possessive relation is tried.
	 */
	public static boolean isIofI(Node node, Node anaphor){

		if(!node.getDependencies().containsKey("<-prep_arg12arg1")) {
			return false;
		}

		Set<Node> preps=node.getDependencies().get("<-prep_arg12arg1");

		for(Node prep:preps) {
			Set<Node> rightNodes=prep.getDependencies().get("prep_arg12arg2");
			if(rightNodes!=null) {
				for(Node rightNode:rightNodes) {
					if(anaphor.isInsideOf(rightNode)) {
						return true;
					}
				}
			}
		}
		
		if(!node.getDependencies().containsKey("<-poss_arg12arg2")) {
			return false;
		}
		
		Set<Node> posses=node.getDependencies().get("<-poss_arg12arg2");
		
        for(Node poss:posses) {
        	Set<Node> rightNodes=poss.getDependencies().get("poss_arg12arg1");
    		if(rightNodes!=null) {
    			for(Node rightNode:rightNodes) {
    				if(anaphor.isInsideOf(rightNode)) {
    					return true;
    				}
    			}
    		}
        }

		return false;

	}

	/**
	 * Only the anaphor's head's dependencies are searched, and heads are matched by identity.
	 */
	private static boolean isRelated(Node node,Node anaphor,String rel){

		if(anaphor.getHead().getDependencies().containsKey(rel)) {

			Set<Node> toNodes=anaphor.getHead().getDependencies().get(rel);

			if(toNodes!=null) {
				for(Node toNode:toNodes) {
					if(node.getHead()==toNode.getHead()) {
						return true;
					}
				}
			}

		}

		return false;

	}

	/**
	 * True when both nodes hang from the same coordinator. n2 itself is looked up, not its head.
	 */
	private static boolean isCoordConnected(Node n1,Node n2,String rel) {

		if(n1.getHead().getDependencies().containsKey("<-"+rel)) {

			Set<Node> toNodes=n1.getHead().getDependencies().get("<-"+rel);

			for(Node toNode:toNodes) {
				if(toNode.getHead().getDependencies().containsKey(rel)) {
					Set<Node> coords=toNode.getHead().getDependencies().get(rel);
					if(coords.contains(n2)) {
						return true;
					}
				}
			}

		}

		return false;

	}

	public static boolean isCoord(Node node,Node anaphor) {
		return isCoordConnected(node,anaphor,"coord_arg12arg");
	}

	/**
	 * rel is a prefix; "app_arg12" yields the keys "app_arg12arg1" and "app_arg12arg2".
	 */
	public static boolean isInterConnected(Node node,Node anaphor,String rel){

		if(node.getHead().getDependencies().containsKey("<-"+rel+"arg1")) {

			Set<Node> toNodes=node.getHead().getDependencies().get("<-"+rel+"arg1");

			for(Node toNode:toNodes) {
				if(toNode.getHead().getDependencies().containsKey(rel+"arg2")) {
					Set<Node> coords=toNode.getHead().getDependencies().get(rel+"arg2");

					if(coords.contains(anaphor)) {
						return true;
					}

				}
			}

			return false;
		}else {
			return false;
		}

	}

	public static boolean isApposition(Node node,Node anaphor){
		return isInterConnected(node,anaphor,"app_arg12");
	}

	/**
	 * Returns the base of the first preposition head in set order, or null when the node's head
	 * has no such dependency.
	 */
	public static String getPrepString(Node node) {

		String prep_dep="<-prep_arg12arg2";
		if(node.getHead().getTokenDependencies().containsKey(prep_dep)) {
			Set<Node> toNodes=node.getHead().getTokenDependencies().get(prep_dep);
			for(Node n:toNodes) {
				return n.getHead().getBase();
			}
		}
		return null;
	}

	public static boolean isRelative(Node node,Node anaphor){
		if(isRelated(node,anaphor,"relative_arg1arg1")||isRelated(node,anaphor,"relative_arg12arg2")){
			return true;
		}else{
			return false;
		}
	}

	private static Offset getSentenceOffset(Node node) {

		Offset offset;
		// A clause offset is preferred, so the sentence tests below compare clauses when one
		// exists.
		if(node.getParentSentenceClause()!=null) {
			offset=node.getParentSentenceClause().getOffset();
		}else {
			offset=node.getNodeCollection().getSentence().getOffset();
		}
		return offset;

	}

	public static boolean isAfter(Node n1,Node n2){
		// The head of n1 is compared with the whole span of n2.
		if(n1.getHead().getOffset().compareTo(n2.getOffset())>0){
            return true;
		}else{
			return false;
		}
	}

	public static boolean isBeforeAnaphor(Node n1,Node a2){
		if(n1.getHead().getOffset().compareTo(a2.getOffset())<0){
            return true;
		}else{
			return false;
		}
	}

	public static boolean isTreeAfter(Node n1,Node n2){
		if(n1.compareTo(n2)>0){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isSentenceAfter(Node n1,Node n2){
		if(getSentenceOffset(n1).compareTo(getSentenceOffset(n2))>0){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isSentenceBefore(Node n1,Node n2){
		if(getSentenceOffset(n1).compareTo(getSentenceOffset(n2))<0){
			return true;
		}else{
			return false;
		}
	}

	public static boolean shareSentence(Node n1,Node n2) {
		// Two nodes in different clauses of one sentence do not share a sentence here.
		if(getSentenceOffset(n1).compareTo(getSentenceOffset(n2))==0){
			return true;
		}else{
			return false;
		}
	}

	public static boolean shareString(Node n1,Node n2) {
		// Exact, case-sensitive string match.
		return n1.getString().equals(n2.getString());
	}

	public static boolean shareHeadString(Node n1,Node n2) {
		return n1.getHead().getString().equals(n2.getHead().getString());
	}

	public static boolean shareHeadBase(Node n1,Node n2) {
		return n1.getHead().getBase().equals(n2.getHead().getBase());
	}

	public static boolean shareBase(Node n1,Node n2) {
		return n1.getBase().equals(n2.getBase());
	}

}
