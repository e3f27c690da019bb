/*
 * Node represents one stand-off annotation element: its offset, attributes and name, plus the
 * Document and NodeCollection it belongs to. It holds several graphs of labelled links to other
 * nodes: parser dependencies, token dependencies, word-to-word shortcut links, semantic roles and
 * event dependencies. Each graph maps a label to a set of nodes, and reverse directions use a "<-"
 * prefix. Head lookups follow the configured head relations recursively and cache their results in
 * head, headWords and expandedOffset, so they should run only after the links they read are
 * complete. compareTo orders nodes by offset, source id, id, name and "pair" attribute; equals and
 * every TreeSet of nodes depend on that order.
 */
package standoff.node;

import config.Config;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import standoff.Offset;
import standoff.StandOffElement;
import standoff.nodecollection.NodeCollection;
import standoff.nodecollection.SentenceNamedEntity;

/**
 * 
 * Base unit in the document collection handled in the system.
 * Corresponds to an element in the stand-off file format.
 */
public class Node implements Comparable<Node> {
	/** StandOff unique string for file loading */
	protected String standOffId;

	/** ID string */
	protected String id;
	
    /** Parent document */
    protected Document doc;

	/** Attributes */
	protected Map<String, List<String>> attributes;
	/** Offset */
	protected Offset offset;
	/**
	 * Store an extended offset including surrounding words.
	 **/
	protected Offset expandedOffset;

	/** Name of the element */
	protected String name;
	/** Parent node collection */
	protected NodeCollection collection;
	
	/** Coreferential relations */
	protected int corefGroup;
	/**
	 * Index within the coreference data; -1 means none has been assigned. corefGroup uses -1 the
	 * same way.
	 */
	protected int corefId;
	protected Set<Integer> childCorefGroup;
	protected Set<Integer> childCorefIds;
	protected Set<Integer> parentCorefGroup;
	/**
	 * Stays null until addRevComplementNoun first runs, so callers of getRevComplementNoun must
	 * handle null.
	 */
	protected Set<Word> revComplementNouns;
	
	protected Node parent;
	/** Dependency relationship */
	protected Map<String, Set<Node>> dependencies;
	/**
	 * Filled by addTokenDependency, which is not gated by config.useDependency(), unlike
	 * dependencies.
	 */
	protected Map<String, Set<Node>> tokenDependencies;
	/**
	 * Filled on head words when addShortCutDependency is called on any node whose head words
	 * include this one.
	 */
	protected Map<String, Set<Node>> shortCutDependencies;
	/**
	 * Only created when config.useSRL() is true; otherwise it and roleTypes stay null.
	 */
	protected Map<String, Set<Node>> semanticRoles;
	/** Head dependency relation */
	protected Set<Word> headWords;
	/**
	 * Cache for getHead(); once set it is not recomputed, even if dependencies change later.
	 */
	protected Node head;

	/**
	 * Grows on every addSemanticRole call and keeps duplicates, so it records one entry per role
	 * link.
	 */
	protected List<String> roleTypes;
	/** Antecedent for anaphorical expressions */
	protected Node antecedent;
	
	/**
	 * Maps a label to target nodes; addEventDependency keeps a node out of every non-edge label
	 * except the one most recently added.
	 */
	protected Map<String, Set<Node>> eventDependencies;

	/**
	 * Default source id, used when no sid is given or sid is null.
	 */
	public static final String CORPUS_ID="StandOff";

	/** Config */
	protected Config config=null;

	/**
	 * Constructor
	 * @param config
	 * @param d
	 * @param elem
	 */
	public Node(Config config, Document d, StandOffElement elem){
		// Delegates with the default source id.
		this(config, d, elem, CORPUS_ID);
	}

	/**
	 * Constructor
	 * @param config Config
	 * @param d    Document
	 * @param elem Element
	 * @param sid  ID
	 */
	public Node(Config config, Document d, StandOffElement elem, String sid){
		// Unpacks the element's attributes, offset and name into the main constructor.
		this(config, d, elem.getAttributes(), elem.getOffset(), elem.getName(), sid);
	}
	
	/**
	 * Main constructor
	 * @param config
	 * @param d
	 * @param attrs
	 * @param offset
	 * @param name
	 * @param sid
	 */
	public Node(Config config, Document d, Map<String, List<String>> attrs
			, Offset offset, String name, String sid){
	    this.config=config;
	    this.doc = d;
		this.attributes = attrs;
		this.offset = offset;
		expandedOffset = null;
		
		// A null source id is treated as the default corpus.
		if(sid==null) sid = CORPUS_ID;
		
		// For the default corpus, the first "gold" in the name is removed. The prefix is then put
		// back only if config marks the bare name as an entity or named entity. For example,
		// "goldProtein" becomes "Protein" and then "goldProtein" again if Protein is a configured
		// entity.
		if(sid.equals(CORPUS_ID)){
			name=name.replaceFirst("gold", "");
			if(config.isPredEntity(name)
					|| config.isPredNamedEntity(name)){
				name="gold"+name;
			}
		}
		this.name = name;
		this.standOffId = sid;
		collection = null;
		id = "";
		// When config names a token-id attribute for this source, the id is the first value of
		// that attribute, so such elements are expected to carry it. Otherwise the id stays "".
		String tokId = config.getTokId(sid);
		if(tokId!=null){
			this.id = this.getValue(tokId).get(0);
		}

		dependencies = new TreeMap<String, Set<Node>>();
		tokenDependencies = new TreeMap<String, Set<Node>>();
		shortCutDependencies = new TreeMap<String, Set<Node>>();

		eventDependencies = new TreeMap<String, Set<Node>>();
			
		head = null;
		headWords = null;
		corefGroup = -1;
		corefId = -1;
		childCorefGroup = new TreeSet<Integer>();
		childCorefIds = new TreeSet<Integer>();
		parentCorefGroup = new TreeSet<Integer>();
		revComplementNouns=null;
		antecedent = null;
		// Without SRL these containers stay null, so addSemanticRole, getSemanticRoles and
		// getRoleTypes need useSRL to be enabled.
		if(config.useSRL()){
			semanticRoles = new TreeMap<String, Set<Node>>();
			roleTypes = new Vector<String>();
		}
	}

	/**
	 * Rebinds only the document; the collection, links and caches stay as they are.
	 */
	public void resetDocument(Document d){
	    this.doc = d;
	}
	
	public static List<Node> createNode(Config config, Document d,
			StandOffElement elem){
		// Uses the default corpus source id.
		return createNode(config, d, elem, CORPUS_ID);
	}
	
	/**
	 * Each attribute value list is copied into a new Vector, so editing the copy's values leaves
	 * the original's lists alone. The Offset object itself is passed on and shared. The copy gets
	 * none of the original's links or coref data.
	 */
	public static Node copyNode(Config config, Node originalNode, String name, String sid){
		Map<String, List<String>> attrs = new TreeMap<String, List<String>>();
		for(Map.Entry<String, List<String>> entry : originalNode.attributes.entrySet()){
			List<String> values = new Vector<String>(entry.getValue());
			attrs.put(entry.getKey(), values);
		}
		return new Node(config, originalNode.doc, attrs, originalNode.offset, name, sid);
	}

	/**
	 * Returns a list because a word element is built as a Word and then split at hyphens into
	 * possibly several nodes. Every other element yields exactly one Node.
	 */
	public static List<Node> createNode(Config config, Document d,
			StandOffElement elem, String sid){
		String wordType = config.getWordName(sid);
		List<Node> words = new Vector<Node>();
		// to handle '-' within the words
		if(wordType!=null && elem.getName().equals(wordType)){
			Word w = new Word(config, d, elem, sid);
			words.addAll(w.splitWithHyphen());
		} else {
			words.add(new Node(config, d, elem, sid));
		}
		return words;
	}

	/**
	 * Add the dependency information.
	 * @param dep
	 * @param node
	 */
	public void addDependency(String dep, Node node){
		// Dropped silently when dependencies are disabled or config ignores this label for this
		// source. The label's set is created even for a self-link, but the self-link itself is
		// never stored. Only this direction is recorded; callers must add any reverse link
		// themselves.
		if(!config.useDependency()) return;
		assert node!=null;
		if(config.isIgnoreDep(standOffId, dep)) return;

		if(!dependencies.containsKey(dep)) dependencies.put(dep,new TreeSet<Node>());
		if(node!=this)	dependencies.get(dep).add(node);
	}

	/**
	 * The empty label set is created even when node is this node itself.
	 */
	public void addTokenDependency(String dep, Node node){
		assert node!=null;

		if(!tokenDependencies.containsKey(dep)) tokenDependencies.put(dep,new TreeSet<Node>());
		if(node!=this) tokenDependencies.get(dep).add(node);
	}
	
	/**
	 * Runs only for labels configured as shortcuts. It links every head word of this node with
	 * every head word of the target in both directions, on the Word objects rather than on this
	 * node. getHeadWords is cached on first call, so head relations must be in place before this
	 * runs.
	 */
	public void addShortCutDependency(String dep, Node node){
		assert node!=null;

		if(!config.isShortCutDep(standOffId, dep)) return;

		// Word-Word dependencies
		Set<Word> heads = this.getHeadWords();
		Set<Word> nodeHeads = node.getHeadWords();

		for(Word head : heads){
			if(!head.shortCutDependencies.containsKey(dep)) head.shortCutDependencies.put(dep,new TreeSet<Node>());
			for(Word nodeHead : nodeHeads){
				if(!nodeHead.shortCutDependencies.containsKey(dep)) nodeHead.shortCutDependencies.put(dep,new TreeSet<Node>());
				if(head!=nodeHead){
					head.shortCutDependencies.get(dep).add(nodeHead);
					nodeHead.shortCutDependencies.get(dep).add(head);
				}
			}
		}
	}

	public Map<String, Set<Node>> getDependencies(){
		return dependencies;
	}

	public Map<String, Set<Node>> getTokenDependencies(){
		return tokenDependencies;
	}

	public Map<String, Set<Node>> getShortCutDependencies(){
		return shortCutDependencies;
	}

	public Node getParentSentenceClause(){
		return getNodeCollection().getParentSentenceClause("enju");
	}

	/**
	 * Searches in a fixed priority and returns the first label found; within each pass labels come
	 * in TreeMap key order. Pass one checks forward non-head labels, pass two reverse non-head
	 * labels, pass three forward head labels, and pass four reverse head labels. Head relations
	 * are thus reported only when no other relation links the two nodes. The result is null if
	 * nothing matches.
	 */
	public String getTokenDependency(Node node){
		Set<String> stoppers = config.getHeadNames(standOffId);
		for(Map.Entry<String, Set<Node>> entry : tokenDependencies.entrySet()){
			if(entry.getKey().indexOf("<-")==0) continue;
			if(stoppers.contains(entry.getKey())) continue;
			if(entry.getValue().contains(node)) return entry.getKey();
		}
		for(Map.Entry<String, Set<Node>> entry : tokenDependencies.entrySet()){
			if(entry.getKey().indexOf("<-")!=0) continue;
			if(stoppers.contains(entry.getKey().replaceFirst("<-", ""))) continue;
			if(entry.getValue().contains(node)) return entry.getKey();
		}
		if(stoppers.size()!=0){
			for(String stopper : stoppers){
				if(!tokenDependencies.containsKey(stopper)) continue;
				if(tokenDependencies.get(stopper).contains(node)) return stopper;
			}
			for(String stopper : stoppers){
				String rname = "<-"+stopper;
				if(!tokenDependencies.containsKey(rname)) continue;
				if(tokenDependencies.get(rname).contains(node)) return rname;
			}
			return null;
		}
		return null;
	}

	/**
	 * Get the dependency type between current token to the node.
	 * @param node
	 * @return
	 */
	public String getDependency(Node node){
		// Token dependencies take priority. Only when none match are parser dependencies searched
		// with the same ordering, but against the single head name from config.getHeadName. Here
		// any label containing "<-" counts as reverse.
		String token_dep=getTokenDependency(node);
		if(token_dep!=null) return token_dep;

		String stopper = config.getHeadName(standOffId);
		for(Map.Entry<String, Set<Node>> entry : dependencies.entrySet()){
			if(entry.getKey().indexOf("<-")!=-1) continue;
			if(entry.getKey().equals(stopper)) continue;
			if(entry.getValue().contains(node)) return entry.getKey();
		}
		for(Map.Entry<String, Set<Node>> entry : dependencies.entrySet()){
			if(entry.getKey().indexOf("<-")==-1) continue;
			if(entry.getKey().equals("<-"+stopper)) continue;
			if(entry.getValue().contains(node)) return entry.getKey();
		}
		
		// With no head name configured, no label is skipped above, so there is nothing left to
		// check here.
		if(stopper!=null){
			if(dependencies.containsKey(stopper) && dependencies.get(stopper).contains(node)) return stopper;
			String rhead = "<-"+stopper;
			if(dependencies.containsKey(rhead) && dependencies.get(rhead).contains(node)) return rhead;
		}
		return null;
	}

	public Map<String, List<String>> getAttributes() {
		return attributes;
	}

	public List<String> getValue(String string) {
		return attributes.get(string);
	}

	public Offset getOffset() {
		return offset;
	}

	public void setOffset(Offset offset){
		this.offset = offset;
	}

	public int getStartOffset(){
		return offset.getStartOffset();
	}

	public int getEndOffset(){
		return offset.getEndOffset();
	}

	/**
	 * Unless surface strings are configured, a node's text is its base form, which for entities is
	 * a type label rather than the covered text.
	 */
	public String getString(){
		if(config.useSurfaceString()==false){
			return getBase();
		}
		return doc.getString(offset);
	}

	/**
	 * Predicate the node indicates gold clues.
	 * @return
	 */
	public boolean isGoldClueType(){
		// The name must start with "gold"; unlike the constructor, this check is anchored at the
		// start.
		if(name.indexOf("gold")==0) return true;
		return false;
	}

	public String getTypeName(){
		return name.replaceFirst("gold", "");
	}

	public String getTriggerTypeName(){
		return config.getGeneralTrigger(getTypeName());
	}

	public String getArgumentTypeName(){
		return config.getGeneralArgument(getTypeName());
	}

	public String getName() {
		return name;
	}

	public String getStandOffId(){
		return standOffId;
	}

	public NodeCollection getNodeCollection(){
		return collection;
	}

	public String getId(){
		return id;
	}

	/**
	 * Set the id
	 * @param id
	 */
	public void setId(String id){
		this.id = id;
	}

	/**
	 * Check whether this node's offset is inside of the given node's offset.
	 * @param node
	 * @return
	 */
	public boolean isInsideOf(Node node){
		// Containment is delegated to Offset.isInsideOf on the two offsets.
		if(node==null) return false;
		else return offset.isInsideOf(node.getOffset());
	}

	/**
	 * Widens the offset by one neighbouring word on each side, for each configured parser's word
	 * list of the sentence. It uses the first and last words that overlap by containment in either
	 * direction. For example, if the node covers words 3 to 4 of words 0 to 9, the span runs from
	 * the start of word 2 to the end of word 5. The result is the widest span over all parsers and
	 * is cached after the first call.
	 */
	protected Offset getExpandedOffset(){
		if(expandedOffset!=null) return expandedOffset;

		int startOffset=offset.getStartOffset();
		int endOffset=offset.getEndOffset();

		for(String parser_name : config.getParserIds()){
			List<Word> words=this.getNodeCollection().getSentence().getWordList(parser_name);
			Word first=null;
			Word last=null;
			for(Word w : words){
				if(w.isInsideOf(this) || this.isInsideOf(w)){
					if(first ==null) first=w;
					last=w;
				}
			}
			if(first!=null){
				// indexOf uses equals, which is defined by compareTo, so it finds the first word
				// that compares equal to first.
				int index = words.indexOf(first);
				if(index>0) startOffset=Math.min(words.get(index-1).getStartOffset(), startOffset);
			}
			if(last!=null){
				int index = words.indexOf(last);
				if(index<words.size()-1) endOffset=Math.max(words.get(index+1).getEndOffset(), endOffset);
			}
		}
		expandedOffset=new Offset(startOffset, endOffset);
		return expandedOffset;
	}

	/**
	 * Asymmetric: it tests this offset against the other node's expanded span, not the reverse.
	 */
	public boolean isAdjacentTo(Node node){
		if(node==null) return false;
		return offset.isInsideOf(node.getExpandedOffset());
	}

	/**
	 * Check coveringness.
	 * @param node
	 * @return true, when two nodes have overlap
	 */
	public boolean hasOverlap(Node node){
		if(node==null) return false;
		return offset.hasOverlap(node.getOffset());
	}

	/**
	 * recursively search head
	 * @return node
	 */
	public Node getHead(String depName){
		// Follows the first node of the label's set, the smallest in node order, recursively until
		// a node has no such label. That final node is the head; a node without the label is its
		// own head. Nothing is cached here.
		Node head=this;
		if(dependencies.containsKey(depName)){
			Set<Node> tmp=dependencies.get(depName);
			for(Node node : tmp){
				head=node.getHead(depName);
				break;
			}
		}
		return head;
	}

	/**
	 * recursively search head
	 * @return node
	 */
	public Node getHead(){
		// The cache is also filled in every node visited during the recursion, so later lookups
		// from those nodes are immediate.
		if(head!=null) return head;


		String stopper=config.getHeadName(standOffId);
		if(stopper!=null && dependencies.containsKey(stopper)){
			Set<Node> tmp=dependencies.get(stopper);
			for(Node node : tmp){
				head=node.getHead();
				return head;
			}
		}
		head=this;
		return head;
	}
	
	/**
	 * Returns this node if it already lies inside the query offset. Otherwise it descends only
	 * into head-relation children whose offset contains the query offset and collects their
	 * results. The set is empty if no path reaches a node inside the offset.
	 */
	public Set<Node> getHeads(Offset offset){
		Set<Node> heads=new TreeSet<Node>();
		
		if(this.getOffset().isInsideOf(offset)){
			heads.add(this);
			return heads;
		}
		
		Set<String> stoppers=this.config.getHeadNames(standOffId);
		for(String stopper : stoppers){
			if(dependencies.containsKey(stopper)){
				Set<Node> tmpNodes=dependencies.get(stopper);
				for(Node tmpNode : tmpNodes){
					if(offset.isInsideOf(tmpNode.getOffset())){
						heads.addAll(tmpNode.getHeads(offset));
					}
				}
			}
		}
		return heads;
	}

	/**
	 * A Word is its own single head word. Any other node collects head words through all
	 * configured head relations. The cache set is assigned before recursing, and the contains
	 * check skips targets already collected.
	 */
	public Set<Word> getHeadWords(){
		if(headWords!=null) return headWords;

		headWords=new TreeSet<Word>();
		if(this instanceof Word){
			headWords.add((Word)this);
			return headWords;
		}

		Set<String> stoppers=this.config.getHeadNames(standOffId);

		for(String stopper : stoppers){
			if(dependencies.containsKey(stopper)){
				Set<Node> tmpNodes=dependencies.get(stopper);
				for(Node tmpNode : tmpNodes){
					if(!headWords.contains(tmpNode)){
						headWords.addAll(tmpNode.getHeadWords());
					}
				}
			}
		}
		return headWords;
	}

	public String toString(){
		StringBuilder sb=new StringBuilder("\"");
		sb.append(getString());
		sb.append("\"");
		return sb.toString();
	}

	/**
	 * Joins the real bases of the collection's inner words for this source, in the map's value
	 * order, separated by single spaces. It returns "" when there are no inner words.
	 */
	public String getRealBase(){
		Map<Offset, Word> builtWords = collection.getInnerWords(standOffId);
		if(builtWords!=null && builtWords.size()!=0){
			StringBuilder sb=new StringBuilder();
			for(Word w : builtWords.values()){
				sb.append(w.getRealBase());
				sb.append(" ");
			}
			assert sb.length()>1;
			return sb.toString().trim();
		} else {
			return "";
		}
	}
	 
	/**
	 * Same as getRealBase but joins each word's getBase value.
	 */
	public String getWordBase(){
		Map<Offset, Word> builtWords = collection.getInnerWords(standOffId);
		if(builtWords!=null && builtWords.size()!=0){
			StringBuilder sb=new StringBuilder();
			for(Word w : builtWords.values()){
				sb.append(w.getBase());
				sb.append(" ");
			}
			assert sb.length()>1;
			return sb.toString().trim();
		} else {
			return "";
		}
	}
	
	/**
	 * An entity's base is a general type label, not its words. With co-occurrence mentions enabled
	 * and no gold entity in the parent map, it uses the mapping for "MENTION", or "MENTION" itself
	 * when unmapped. Otherwise it maps the first key of the parent entity map.
	 */
	public String getBase(){
		if(isEntity()==true){
			Set<String> goldEntities = getNodeCollection().getParentEntityMap().keySet();
			if(config.useCooccMention() && goldEntities.size()==0){
				String s = config.getGeneralArgument("MENTION");
				if(s==null) return "MENTION";
				return s;
			}
			return config.getGeneralArgument(goldEntities.iterator().next());
		}
		return getWordBase();
	}

	public void setNodeCollection(NodeCollection n){
		collection=n;
	}

	/**
	 * Order the nodes with non-dependency information.
	 */
	public int compareTo(Node n) {
		// Ties on offset are broken by source id, then id, name and the first "pair" value. Nodes
		// equal in all of these compare as 0, so a TreeSet keeps only one of them.
		if(this==n) return 0;
		int compare=getOffset().compareTo(n.getOffset());
		if(compare!=0) return compare;

		compare=getStandOffId().compareTo(n.getStandOffId());
		if(compare!=0) return compare;

		// Ids sharing a first character are compared by their numeric suffix, so "T3" sorts before
		// "T12" although a string compare would put "T12" first. A suffix that does not parse
		// falls through to the plain string comparison.
		try{
			if( getId().length()>0
					&& n.getId().length()>0
					&& getId().charAt(0)==n.getId().charAt(0) ){
				int id1=Integer.parseInt(getId().substring(1));
				int id2=Integer.parseInt(n.getId().substring(1));
				if(id1!=id2) return id1-id2;
			}
		}
		catch (NumberFormatException e){}
		compare=getId().compareTo(n.getId());
		if(compare!=0) return compare;

		compare=getName().compareTo(n.getName());
		if(compare!=0) return compare;

		if( getAttributes().containsKey("pair")
				&& n.getAttributes().containsKey("pair") ){
			compare=getAttributes().get("pair").get(0).compareTo(n.getAttributes().get("pair").get(0));
			if(compare!=0) return compare;
		}

		return 0;
	}

	/**
	 * Check if two nodes refer to the same clue or entity.
	 */
	public boolean equals(Object rt){
		// Equality is exactly compareTo returning 0, keeping it consistent with the TreeSet and
		// TreeMap ordering used everywhere.
		if(rt instanceof Node){
			Node r = (Node)rt;
			if(compareTo(r)==0) return true;
			else return false;
		} else return false;
	}

	/**
	 * If target node is an co-occurring mention
	 * @return true or false
	 */
	public boolean isCooccMention(){
		String goldName = getName();
		if(goldName.equals("MENTION")) return true;
		else return false;
	}

	/**
	 * If target node is generated by an entity, like gene entity,
	 * or co-occurring mention.
	 * @return true or false
	 */
	public boolean isEntity(){
		// True for non-gold nodes in an entity collection, and for any node named exactly
		// "MENTION".
		if((getNodeCollection().isEntity() && !isGoldClueType()) || isCooccMention()) return true;

		return false;
	}

	/**
	 * Only for enju
	 * @return
	 */
	public boolean isDirectEntity(){
		// True when this entity's head is the same object as the head of any best enju node of any
		// configured gold entity type in the parent entity map.
		assert getStandOffId().equals("enju");
		if(isEntity()==false) return false;

		Node thisHead=getHead();
		for(String goldType : config.getGoldEntities()){
			if(getNodeCollection().getParentEntityMap().containsKey(goldType)){
				for(SentenceNamedEntity ne : getNodeCollection().getParentEntityMap().get(goldType)){
					Set<Node> bestNodes=ne.getBestNodes("enju");
					for(Node node : bestNodes){
						if(thisHead ==node.getHead()) return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Register the belonging coreference chain.
	 */
	public void setCorefGroup(int index){
		// 0 is excluded by assertion; -1 from the constructor means no group.
		assert index!=0;
		corefGroup=index;
	}

	public int getCorefGroup(){
		return corefGroup;
	}

	/**
	 * Register the coreference sets in the child nodes.
	 * @param index
	 */
	public void addChildCorefGroup(int index){
		// The set ignores duplicate indices.
		assert index!=0;
		childCorefGroup.add(index);
	}

	public void addParentCorefGroup(int index){
		assert index!=0;
		parentCorefGroup.add(index);
	}

	public Set<Integer> getChildCorefGroup(){
		return childCorefGroup;
	}

	public void setChildCorefGroup(Set<Integer> group){
		childCorefGroup=group;
	}

	public Set<Integer> getParentCorefGroup(){
		return parentCorefGroup;
	}

	public void setParentCorefGroup(Set<Integer> group){
		parentCorefGroup=group;
	}

	public void setCorefId(int index){
		corefId=index;
	}

	public int getCorefId(){
		return corefId;
	}

	public void addChildCorefId(int index){
		childCorefIds.add(index);
	}

	public Set<Integer> getChildCorefIds(){
		return childCorefIds;
	}

	/**
	 * Search the other mentions in the same coreference chain.
	 */
	public Set<Node> getCorefMentions(){
		// For each best enju node of this collection whose head has a coref group, it collects
		// every document mention or anaphor whose head shares that group. Matches are replaced by
		// their collection's best enju nodes when any exist. This node's own mentions can appear
		// in the result.
		Set<Node> corefs = new TreeSet<Node>();
		Set<Node> thisNodes = getNodeCollection().getBestNodes("enju");
		Set<Node> mentions = doc.getMentions();
		Set<Node> anaphora = doc.getAnaphora();
		Set<Node> othersNodes = new TreeSet<Node>();
		othersNodes.addAll(mentions);
		othersNodes.addAll(anaphora);
		
		for(Node thisNode : thisNodes){
			if(thisNode.getHead().getCorefGroup()==-1) continue;
			for(Node otherNode : othersNodes){
				if(otherNode.getHead().getCorefGroup()==-1) continue;
				if(otherNode.getHead().getCorefGroup()!=thisNode.getHead().getCorefGroup()) continue;
				Set<Node> bestNodes = otherNode.getNodeCollection().getBestNodes("enju");
				if(bestNodes==null || bestNodes.size()==0){
					corefs.add(otherNode);
				} else {
					corefs.addAll(bestNodes);
				}
			}
		}
		return corefs;
	}
	
	/**
	 * Register a reverse complement noun.
	 */
	public void addRevComplementNoun(Word word){
		// Created on first use, so getRevComplementNoun returns null until then.
		if(revComplementNouns==null){
			revComplementNouns=new TreeSet<Word>();
		}
		revComplementNouns.add(word);
	}
	
	public Set<Word> getRevComplementNoun(){
		return revComplementNouns;
	}
	
	/**
	 * Register or search the antecedents.
	 */
	public void setAntecedent(Node antecedent){
		this.antecedent=antecedent;
	}

	public Node getAntecedent(){
		return antecedent;
	}
	
	/**
	 * For SRL
	 * @param roleType
	 * @param node
	 */
	public void addSemanticRole(String roleType, Node node){
		// Records the link both ways: this to node under roleType, and node to this under "<-"
		// plus roleType. Both nodes therefore need semanticRoles initialised. A self-link creates
		// both labels but stores no members. This node also records its own name, and the target
		// records "name:roleType".
		assert node!=null;
		if(!semanticRoles.containsKey(roleType)){
			semanticRoles.put(roleType, new TreeSet<Node>());
		}
		if(node!=this){
			semanticRoles.get(roleType).add(node);
		}
		if(!node.semanticRoles.containsKey("<-"+roleType)){
			node.semanticRoles.put("<-"+roleType, new TreeSet<Node>());
		}
		if(node!=this){
			node.semanticRoles.get("<-"+roleType).add(this);
		}
		this.addRoleType(this.getName());
		node.addRoleType(this.getName()+":"+roleType);
	}
	
	private void addRoleType(String type){
		roleTypes.add(type);
	}
	
	public List<String> getRoleTypes(){
		return roleTypes;
	}
	
	public Map<String, Set<Node>> getSemanticRoles(){
		return semanticRoles;
	}
	
	/**
	 * Returns the first label in key order whose set holds the node, forward or reverse alike, or
	 * null.
	 */
	public String getSemanticRole(Node node){
		for(Map.Entry<String, Set<Node>> entry : semanticRoles.entrySet()){
			if(entry.getValue().contains(node)) return entry.getKey();
		}
		return null;
	}
	/**
	 * No-op in the base class.
	 */
	public void initEventDependency(){
	}

	/**
	 * Add the event dependency information.
	 * @param dep
	 * @param node
	 */
	public void addEventDependency(String dep, Node node){
		// Before adding, the node is removed from every non-edge label in either direction, then
		// added under dep. A node therefore sits in at most one non-edge label, the latest one,
		// while edge labels keep all their members.
		assert node!=null;

		// Remove the node from the non-edge relations.
		for(Map.Entry<String, Set<Node>> entry : eventDependencies.entrySet()){
			if(config.isEdge(entry.getKey()) || config.isEdge(entry.getKey().replaceFirst("<-", ""))) continue;
			entry.getValue().remove(node);
		}

		if(!eventDependencies.containsKey(dep)) eventDependencies.put(dep,new TreeSet<Node>());
		if(node!=this) eventDependencies.get(dep).add(node);
	}

	public Map<String, Set<Node>> getEventDependencies(){
		return eventDependencies;
	}

	/**
	 * Only edge labels are searched: forward first, then the "<-" reverse labels. The
	 * token-dependency fallback is reached only when assertions are disabled.
	 */
	public String getEventDependency(Node node){
		for(Map.Entry<String, Set<Node>> entry : eventDependencies.entrySet()){
			if(entry.getKey().indexOf("<-")==0) continue;
			if(!config.isEdge(entry.getKey())) continue;
			if(entry.getValue().contains(node)) return entry.getKey();
		}
		for(Map.Entry<String, Set<Node>> entry : eventDependencies.entrySet()){
			if(entry.getKey().indexOf("<-")!=0) continue;
			if(!config.isEdge(entry.getKey().replaceFirst("<-", ""))) continue;
			if(entry.getValue().contains(node)) return entry.getKey();
		}
		assert false;
		return getTokenDependency(node);
	}

	/**
	 * Replaces the config read by later calls; values already derived at construction, such as
	 * name, id and the SRL containers, stay as they are.
	 */
	public void setConfig(Config config){
	    this.config = config;
	}
}
