/*
 * Reads each document's text, gold sentence split and enju parse, groups noun-phrase mentions and
 * anaphora into coreference groups, and writes the links as a .split.a2co file of T mention lines
 * and R Coref relation lines. Control runs from run through constructDocument, addCorefIds and
 * toA2 for every file base in the test folder. addCorefIds must run before toA2, allToString or
 * createLinkMap, because those only read the group numbers, coref ids and antecedents it stores on
 * the nodes. The T and R counters live on the instance and are never reset, so ids keep rising
 * across all files one instance writes.
 */
package brasanix;

import config.Config;

import coref.CorefMention;

import io.DocumentReader;
import io.FileAccessor;
import io.ParseResultReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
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

public class CorefMiner {
	
	private String TESTFOLDER;
	/**
	 * Next T number for a mention line in toA2. It starts at 100000 and grows by one per distinct
	 * offset written, across every document this instance handles.
	 */
	private int mentionIndex = 100000;
	/**
	 * Next R number for a relation line in toA2. It grows by one per line written and, like
	 * mentionIndex, carries over from one document to the next.
	 */
	private int corefIndex = 1;
	private Config config = null;
	
	public CorefMiner(Config conf, String testDir) {
		config = conf;
		TESTFOLDER = testDir;
	}
	
	public CorefMiner(Config conf) {
		// With no folder given, the fixed dev folder below is searched for file bases.
		this(conf, "test/Train/dev/");
	}
	
	/**
	 * Reads the first document from the text file and the .split.gold.so standoff file, then adds
	 * parse results for the parser id "enju" only. Every other configured parser id is reported on
	 * stderr and skipped. organizeChildren runs once, after all parse results are attached.
	 */
	private Document constructDocument(String fileBase) {
		DocumentReader docReader = new DocumentReader(config, fileBase + config.getTxtFile(), fileBase + ".split.gold.so");
		Document doc = docReader.getNextDocument();
		docReader.close();
		
		for (String parserId: config.getParserIds()) {
			if (!parserId.equals("enju")) {
				System.err.println("ignore " + parserId);
				continue;
			}
			Config.ParserConfig conf = config.getParserConfig(parserId);
			ParseResultReader parseResultReader = new ParseResultReader(config, fileBase + conf.getFileName(), conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}
		doc.organizeChildren();
		return doc;
	}
	
	/**
	 * Follows the rel dependency from the anaphor's head and keeps only targets whose head sorts
	 * before it. Among mentions that share a target's head and are not excluded (group -1), the
	 * smallest group wins. Example: groups 5, 3, 7 in iteration order make 5 then 3 the antecedent
	 * and leave 3. If the anaphor already had a positive group, corefMap records old group to new
	 * group before it is overwritten.
	 */
	private void findRelativeAnaphor(Node anaphora, Set<Node> mentions, String rel, Map<Integer, Integer> corefMap) {
		Set<Node> toNodes = anaphora.getHead().getDependencies().get(rel);
		if (toNodes == null) return;
		for (Node toNode: toNodes) {
			int group = Integer.MAX_VALUE;
			if (toNode.getHead().compareTo(anaphora.getHead()) >= 0) continue;
			
			for (Node mention: mentions) {
				if (mention.getHead() == toNode.getHead() && mention.getCorefGroup() != -1) {
					group = Math.min(mention.getCorefGroup(), group);
					
					if (group == mention.getCorefGroup())
						anaphora.setAntecedent(mention);
				}
			}
			if (group != Integer.MAX_VALUE) {
				if (anaphora.getCorefGroup() > 0)
					corefMap.put(anaphora.getCorefGroup(), group);
				anaphora.setCorefGroup(group);
			}
		}
	}
	
	/**
	 * Reaches targets in two hops: an incoming app_arg12arg1 link gives an intermediate node,
	 * whose app_arg12arg2 links give the targets. The TreeSet merges targets reached through
	 * several intermediates. Unlike the relative and abbreviation cases, only targets whose head
	 * sorts after the anaphor head are kept.
	 */
	private void findApposition(Node anaphora, Set<Node> mentions, Map<Integer, Integer> corefMap) {
		Set<Node> interNodes = anaphora.getHead().getDependencies().get("<-app_arg12arg1");
		if (interNodes == null) return;
		Set<Node> toNodes = new TreeSet<Node>();
		for (Node interNode: interNodes) {
			Set<Node> tNodes = interNode.getHead().getDependencies().get("app_arg12arg2");
			if (tNodes != null) toNodes.addAll(tNodes);
		}
		for (Node toNode: toNodes) {
			int group = Integer.MAX_VALUE;
			if (toNode.getHead().compareTo(anaphora.getHead()) <= 0) continue;
			
			for (Node mention: mentions) {
				if (mention.getHead() == toNode.getHead() && mention.getCorefGroup() != -1) {
					group = Math.min(mention.getCorefGroup(), group);
					
					if (group == mention.getCorefGroup())
						anaphora.setAntecedent(mention);
				}
			}
			if (group != Integer.MAX_VALUE) {
				if (anaphora.getCorefGroup() > 0)
					corefMap.put(anaphora.getCorefGroup(), group);
				anaphora.setCorefGroup(group);
			}
		}
	}
	
	/**
	 * Like findApposition, but the intermediate must have base form "-lrb-" and be linked by
	 * lparen_arg123arg2. Its lparen_arg123arg1 targets count only if their head sorts before the
	 * anaphor head.
	 */
	private void findAbbreviation(Node anaphora, Set<Node> mentions, Map<Integer, Integer> corefMap) {
		Set<Node> interNodes = anaphora.getHead().getDependencies().get("<-lparen_arg123arg2");
		if (interNodes == null) return;
		Set<Node> toNodes = new TreeSet<Node>();
		for (Node interNode: interNodes) {
			if (!interNode.getBase().equals("-lrb-")) continue;
			Set<Node> tNodes = interNode.getHead().getDependencies().get("lparen_arg123arg1");
			if (tNodes != null) toNodes.addAll(tNodes);
		}
		for (Node toNode: toNodes) {
			int group = Integer.MAX_VALUE;
			if (toNode.getHead().compareTo(anaphora.getHead()) >= 0) continue;
			
			for (Node mention: mentions) {
				if (mention.getHead() == toNode.getHead() && mention.getCorefGroup() != -1) {
					group = Math.min(mention.getCorefGroup(), group);
					
					if (group == mention.getCorefGroup())
						anaphora.setAntecedent(mention);
				}
			}
			if (group != Integer.MAX_VALUE) {
				if (anaphora.getCorefGroup() > 0)
					corefMap.put(anaphora.getCorefGroup(), group);
				anaphora.setCorefGroup(group);
			}
		}
	}
	
	/**
	 * Each anaphor takes the first case that applies, in this order: reverse complement noun,
	 * relative arg1, relative arg12 arg2, apposition, abbreviation, determiner, then any anaphor
	 * CorefUtils does not ignore. The apposition and abbreviation tests read token dependencies of
	 * the anaphor, or of its head when only the head is a Word.
	 */
	private void findAnaphor(Set<Node> allNPs, Set<Node> anaphoras, Map<Integer, Integer> corefMap) {
		for (Node anaphora: anaphoras) {
			Word word = null;
			if (anaphora instanceof Word) word = (Word)anaphora;
			else if (anaphora.getHead() instanceof Word) word = (Word)anaphora.getHead();
			
			// Every noun phrase whose head is among the reverse complement nouns gets linked,
			// except one sharing the anaphor's head. The loop does not stop at a match, so the
			// last match in allNPs order ends up as group and antecedent, and each overwrite is
			// logged in corefMap.
			if (anaphora.getRevComplementNoun() != null) {
				for (Node np: allNPs) {
					if (np.getHead() == anaphora.getHead()) continue;
					if (anaphora.getRevComplementNoun().contains(np.getHead())) {
						if (anaphora.getCorefGroup() > 0)
							corefMap.put(anaphora.getCorefGroup(), np.getCorefGroup());
						anaphora.setCorefGroup(np.getCorefGroup());
						anaphora.setAntecedent(np);
					}
				}
			} else if (anaphora.getDependencies().containsKey("relative_arg1arg1")) {
				findRelativeAnaphor(anaphora, allNPs, "relative_arg1arg1", corefMap);
			} else if (anaphora.getDependencies().containsKey("relative_arg12arg2")) {
				findRelativeAnaphor(anaphora, allNPs, "relative_arg12arg2", corefMap);
			} else if (word != null && word.getTokenDependencies().containsKey("<-app_arg12arg1")) {
				findApposition(anaphora, allNPs, corefMap);
			} else if (word != null && word.getTokenDependencies().containsKey("<-lparen_arg123arg2")) {
				findAbbreviation(anaphora, allNPs, corefMap);
			} else if (anaphora instanceof Word && ((Word)anaphora).getPos().equals("DT")) {
				// The group and antecedent are set on the node getDetAnaphor returns, not on the
				// determiner word itself. The antecedent is the first noun phrase after sorting
				// with AnaphoraComparator for that node.
				Node node = CorefUtils.getDetAnaphor(anaphora, allNPs);
				if (node != null) {
					List<Node> nodes = new Vector<Node>(allNPs);
					Collections.sort(nodes, new AnaphoraComparator(node));
					if (nodes.size() > 0) {
						if (node.getCorefGroup() > 0)
							corefMap.put(node.getCorefGroup(), nodes.get(0).getCorefGroup());
						node.setCorefGroup(nodes.get(0).getCorefGroup());
						node.setAntecedent(nodes.get(0));
					}
				}
			} else if (!CorefUtils.isIgnorableAnaphor(anaphora)) {
				if (CorefUtils.hasItRel(anaphora)) {
					// pleonastic "it": the linked noun phrase is excluded from coreference
					Node head = anaphora.getTokenDependencies().get("it_arg1arg1").iterator().next().getHead();
					// Only the first noun phrase sharing the it_arg1arg1 head is marked with group
					// -1. Group -1 is what the relative, apposition and abbreviation searches skip
					// and what addCorefIds later handles.
					for (Node np: allNPs) {
						if (head == np.getHead()) {
							// The assert only runs when the JVM has assertions enabled.
							assert CorefUtils.hasItReverseRel(np);
							np.setCorefGroup(-1);
							anaphora.setAntecedent(null);
							break;
						}
					}
				} else {
					// Default case: all noun phrases are ranked with AnaphoraComparator for this
					// anaphor and the first is taken. With no noun phrases, the anaphor keeps the
					// group it was numbered with.
					List<Node> nodes = new Vector<Node>(allNPs);
					Collections.sort(nodes, new AnaphoraComparator(anaphora));
					if (nodes.size() > 0) {
						if (anaphora.getCorefGroup() > 0)
							corefMap.put(anaphora.getCorefGroup(), nodes.get(0).getCorefGroup());
						anaphora.setCorefGroup(nodes.get(0).getCorefGroup());
						anaphora.setAntecedent(nodes.get(0));
					}
				}
			}
		}
	}
	
	/**
	 * Assigns the final group and coref id to every mention and anaphor, in one of two modes. With
	 * gold coreference, pairs from the gold map are numbered and merged. Otherwise each node is
	 * numbered alone, findAnaphor joins groups, and chains of group links are collapsed. Both
	 * modes end with equal numbers on linked heads.
	 */
	public void addCorefIds(Document doc) {
		if (config.useGoldCoref()) {
			Map<Node, Node> corefs = doc.getGoldCorefMap();
			// Gold mode: pair number index is written on the heads of both sides' best enju nodes.
			// idMap[index] keeps the smallest id those heads already carried. Example: pair 1
			// marks head H with 1; pair 3 also covers H, finds 1 < 3, and stores idMap[3] = 1.
			int index = 1;
			Map<Integer, Integer> idMap = new TreeMap<Integer, Integer>();
			for (Node anaphor: corefs.keySet()) {
				Set<Node> anaphora = anaphor.getNodeCollection().getBestNodes("enju");
				Set<Node> antecedents = corefs.get(anaphor).getNodeCollection().getBestNodes("enju");
				idMap.put(index, index);
				for (Node node: anaphora) {
					if (node.getHead().getCorefId() != -1) {
						int id = node.getHead().getCorefId();
						if (id < idMap.get(index)) idMap.put(index, id);
					}
					node.getHead().setCorefGroup(index);
					node.getHead().setCorefId(index);
				}
				for (Node node: antecedents) {
					if (node.getHead().getCorefId() != -1) {
						int id = node.getHead().getCorefId();
						if (id < idMap.get(index)) idMap.put(index, id);
					}
					node.getHead().setCorefGroup(index);
					node.getHead().setCorefId(index);
				}
				index++;
			}
			// Second gold pass: the pairs are visited in the same key order, so index again
			// matches each pair's number from the first pass, and all heads are rewritten with the
			// id at the end of the chain.
			index = 1;
			for (Node anaphor: corefs.keySet()) {
				// follow the id links until reaching an id that maps to itself
				int id = index;
				while (id != idMap.get(id)) id = idMap.get(id);
				Set<Node> anaphora = anaphor.getNodeCollection().getBestNodes("enju");
				Set<Node> antecedents = corefs.get(anaphor).getNodeCollection().getBestNodes("enju");
				for (Node node: anaphora) {
					node.getHead().setCorefGroup(id);
					node.getHead().setCorefId(id);
				}
				for (Node node: antecedents) {
					node.getHead().setCorefGroup(id);
					node.getHead().setCorefId(id);
				}
				index++;
			}
			return;
		}
		// The TreeSet merges a node that is both a mention and an anaphor, so it gets one number.
		// Numbering follows the set's sort order, starting at 1.
		Set<Node> mentions = CorefUtils.getMentions(doc);
		Set<Node> allNPs = new TreeSet<Node>(mentions);
		Set<Node> anaphora = CorefUtils.getAnaphora(doc);
				
		Set<Node> allMentions = new TreeSet<Node>();
		allMentions.addAll(mentions);
		allMentions.addAll(anaphora);
		
		Map<Integer, Integer> corefMap = new TreeMap<Integer, Integer>();
		
		int index = 1;
		for (Node mention: allMentions) {
			mention.setCorefGroup(index);
			mention.setCorefId(index);
			corefMap.put(index, index);
			index++;
		}
		
		findAnaphor(allNPs, anaphora, corefMap);
		// Links each node's group to its head's group, with both mapped to the smaller. Example:
		// group 7 with head group 3 stores 7→3 and 3→3. A head marked -1 instead takes the node's
		// own group, which then maps to itself unless already mapped.
		Map<Integer, Integer> idMap = new TreeMap<Integer, Integer>();
		for (Node mention: allMentions) {
			if (mention.getHead().getCorefGroup() == -1) {
				if (!idMap.containsKey(mention.getCorefGroup()))
					idMap.put(mention.getCorefGroup(), mention.getCorefGroup());
				mention.getHead().setCorefGroup(mention.getCorefGroup());
			} else {
				int headGroup = mention.getHead().getCorefGroup();
				int group = mention.getCorefGroup();
				int minGroup = headGroup > group ? group : headGroup;
				idMap.put(group, minGroup);
				idMap.put(headGroup, minGroup);
			}
		}
		
		// resolve each group to the id it finally maps to
		for (Node mention: allMentions) {
			// Each id visited along the chain must be a key of idMap, because get returns null
			// otherwise and unboxing it throws. The loop ends at the first id that maps to itself.
			int id = mention.getHead().getCorefGroup();
			while (true) {
				int newId = idMap.get(id);
				if (newId == id) {
					mention.setCorefGroup(id);
					mention.getHead().setCorefGroup(id);
					break;
				}
				else id = newId;
			}
		}
		
		// collect the groups containing an entity, repeating until nothing changes
		int lastEntitySize = -1;
		// The set only grows and is bounded by the number of groups, so the loop stops once a full
		// pass adds nothing. A group qualifies if any member, or the member's head directly, is an
		// entity.
		Set<Integer> entitySet = new TreeSet<Integer>();
		while (entitySet.size() != lastEntitySize) {
			lastEntitySize = entitySet.size();
			for (Node mention: allMentions) {
				boolean isEntity = false;
				if (mention.isEntity() || mention.getHead().isDirectEntity()) isEntity = true;
				else if (entitySet.contains(mention.getCorefGroup())) isEntity = true;
				
				if (isEntity) entitySet.add(mention.getCorefGroup());
			}
		}
		doc.setCorefEntitySet(entitySet);
	}
	
	/**
	 * One line per mention and anaphor, written as group:head offset:text, in the mention set's
	 * iteration order.
	 */
	public StringBuilder allToString(Document doc) {
		Set<Node> mentions = CorefUtils.getMentions(doc);
		Set<Node> anaphoras = CorefUtils.getAnaphora(doc);
		mentions.addAll(anaphoras);
		StringBuilder sb = new StringBuilder();
		
		for (Node mention: mentions) {
			sb.append(mention.getCorefGroup());
			sb.append(":");
			sb.append(mention.getHead().getOffset());
			sb.append(":");
			sb.append(mention.getString());
			sb.append("\n");
		}
		
		return sb;
	}
	
	/**
	 * Builds two maps and stores both on the document. The first ties each mention to the gold
	 * protein entities whose best nodes share its coref id. The second links each noun phrase or
	 * anaphor to every mapped mention in the same group.
	 */
	public void createLinkMap(Document doc) {
		Set<Node> mentions = CorefUtils.getMentions(doc);
		Set<SentenceNamedEntity> namedEntities = doc.getAllProteins();
		Map<Node, CorefMention> mentionEntityMap = new TreeMap<Node, CorefMention>();
		Map<Node, Offset> mentionOffsets = new TreeMap<Node, Offset>();
		for (Node mention: mentions) {
			Offset offset = new Offset(mention.getOffset());
			Node head = mention.getHead();
			
			for (String modifier: new String[]{"<-noun_arg1arg1", "<-adj_arg1arg1", "<-det_arg1arg1"}) {
				if (head.getDependencies().containsKey(modifier)) {
					Node node = head.getDependencies().get(modifier).iterator().next();
					if (node.getOffset().getStartOffset() < offset.getStartOffset())
						offset.setStartOffset(node.getOffset().getStartOffset());
				}
			}
			
			mentionOffsets.put(mention, offset);
		}
		
		for (SentenceNamedEntity namedEntity: namedEntities) {
			Collection<Node> goldEntities = namedEntity.getGoldEntities().values();
			for (Node goldEntity: goldEntities) {
				Set<Node> bestNodes = namedEntity.getBestNodes("enju");
				Set<Integer> corefIds = new TreeSet<Integer>();
				
				// Coref ids come from the heads of the entity's best enju nodes. Only when none
				// qualify are the best words tried instead; ids on nodes excluded with -1 are not
				// used.
				for (Node bestNode: bestNodes) {
					if (bestNode.getHead().getCorefGroup() != -1 && bestNode.getHead().getCorefId() != -1)
						corefIds.add(bestNode.getHead().getCorefId());
				}
				
				if (corefIds.size() == 0) {
					for (Word bestWord: namedEntity.getBestWords("enju")) {
						if (bestWord.getCorefGroup() != -1 && bestWord.getCorefId() != -1)
							corefIds.add(bestWord.getCorefId());
					}
						
				}
				
				if (corefIds.size() == 0) continue;
				
				for (Node mention: mentions) {
					if (corefIds.contains(mention.getHead().getCorefId())) {
						if (!mentionEntityMap.containsKey(mention))
							mentionEntityMap.put(mention, new CorefMention(mention));
						mentionEntityMap.get(mention).addGoldEntity(goldEntity);
					}
				}
			}
		}
		
		doc.setMentionEntityMap(mentionEntityMap);
		
		Set<Node> allNPs = new TreeSet<Node>(mentions);
		Set<Node> anaphoras = CorefUtils.getAnaphora(doc);
		allNPs.addAll(anaphoras);
		
		Map<Node, Set<Node>> corefLinkMap = new TreeMap<Node, Set<Node>>();
		// The anaphor itself can appear among its own antecedents when it is a mention mapped to
		// an entity.
		for (Node anaphor: allNPs) {
			for (Node antecedent: mentions) {
				if (mentionEntityMap.containsKey(antecedent) && anaphor.getCorefGroup() == antecedent.getCorefGroup()) {
					if (!corefLinkMap.containsKey(anaphor))
						corefLinkMap.put(anaphor, new TreeSet<Node>());
					corefLinkMap.get(anaphor).add(antecedent);
				}
			}
		}
		
		doc.setCorefLink(corefLinkMap);
	}
	
	/**
	 * Produces A2 text for one document: T lines for every offset used in a link, then R lines per
	 * link. Offsets are widened to a leading adjective or determiner modifier. Protein best nodes
	 * are replaced by the protein's own span. Ids come from the shared instance counters.
	 */
	public StringBuilder toA2(Document doc) {
		Set<Node> mentions = CorefUtils.getMentions(doc);
		Set<SentenceNamedEntity> namedEntities = doc.getAllProteins();
		Map<Node, CorefMention> mentionEntityMap = new TreeMap<Node, CorefMention>();
		
		for (SentenceNamedEntity namedEntity: namedEntities) {
			Collection<Node> goldEntities = namedEntity.getGoldEntities().values();
			for (Node goldEntity: goldEntities) {
				Set<Node> bestNodes = namedEntity.getBestNodes("enju");
				Set<Integer> corefIds = new TreeSet<Integer>();
				
				for (Node bestNode: bestNodes) {
					if (bestNode.getHead().getCorefGroup() != -1 && bestNode.getHead().getCorefId() != -1)
						corefIds.add(bestNode.getHead().getCorefId());
				}
				
				if (corefIds.size() == 0) {
					for (Word bestWord: namedEntity.getBestWords("enju")) {
						if (bestWord.getCorefGroup() != -1 && bestWord.getCorefId() != -1)
							corefIds.add(bestWord.getCorefId());
					}
						
				}
				
				if (corefIds.size() == 0) continue;
				
				for (Node mention: mentions) {
					if (corefIds.contains(mention.getHead().getCorefId())) {
						if (!mentionEntityMap.containsKey(mention))
							mentionEntityMap.put(mention, new CorefMention(mention));
						mentionEntityMap.get(mention).addGoldEntity(goldEntity);
					}
				}
			}
		}
		
		Set<Node> allNPs = new TreeSet<Node>(mentions);
		Set<Node> anaphoras = CorefUtils.getAnaphora(doc);
		allNPs.addAll(anaphoras);
		
		Map<Offset, Offset> mentionOffsets = new TreeMap<Offset, Offset>();
		for (Node mention: allNPs) {
			Offset offset = new Offset(mention.getOffset());
			Node head = mention.getHead();
			
			for (String modifier: new String[]{"<-adj_arg1arg1", "<-det_arg1arg1"}) {
				if (head.getDependencies().containsKey(modifier)) {
					Node node = head.getDependencies().get(modifier).iterator().next();
					if (node.getOffset().getStartOffset() < offset.getStartOffset())
						offset.setStartOffset(node.getOffset().getStartOffset());
				}
			}

			// The map is keyed by the node's original offset. Later lookups by an antecedent's
			// offset therefore get its widened span, or the protein span set just below.
			mentionOffsets.put(mention.getOffset(), offset);
		}
		
		for (SentenceNamedEntity entity: doc.getAllProteins()) {
			Set<Node> bestNodes = entity.getBestNodes("enju");
			for (Node bestNode: bestNodes)
				mentionOffsets.put(bestNode.getOffset(), entity.getOffset());
		}
		
		Map<Node, Node> corefLinkMap = new TreeMap<Node, Node>();
		for (Node anaphora: allNPs) {
			// An antecedent chosen by findAnaphor is used as is. Otherwise a same-group mention is
			// chosen whose widened offset sorts before the anaphor.
			if (anaphora.getAntecedent() != null) {
				corefLinkMap.put(anaphora, anaphora.getAntecedent());
				continue;
			}
			
			for (Node antecedent: mentions) {
				if (antecedent == anaphora) continue;
				if (anaphora.getCorefGroup() == antecedent.getCorefGroup() &&
					anaphora.getOffset().compareTo(mentionOffsets.get(antecedent.getOffset())) > 0) {
					// A later candidate replaces the current one when the current one's widened
					// offset sorts before it. This leaves the nearest preceding mention of the
					// group as antecedent.
					if (!corefLinkMap.containsKey(anaphora)) {
						corefLinkMap.put(anaphora, antecedent);
					} 
					else if (mentionOffsets.get(corefLinkMap.get(anaphora).getOffset()).
							 compareTo(mentionOffsets.get(antecedent.getOffset())) < 0 ||
							 mentionOffsets.get(corefLinkMap.get(anaphora).getOffset()).
							 compareTo(anaphora.getOffset()) > 0)
						corefLinkMap.put(anaphora, antecedent);
				}
			}
		}
		
		Map<Offset, String> mentionIds = new TreeMap<Offset, String>();
		Set<Offset> offsets = new TreeSet<Offset>();
		
		// Offsets are collected in a TreeSet, so two nodes with the same span share one T id. Ids
		// are handed out in Offset sort order.
		for (Node node: corefLinkMap.keySet()) {
			Offset offset = mentionOffsets.get(node.getOffset());
			if (offset == null) offset = node.getOffset();
			offsets.add(offset);
		}
		for (Node node: corefLinkMap.values()) {
			Offset offset = mentionOffsets.get(node.getOffset());
			if (offset == null) offset = node.getOffset();
			offsets.add(offset);
		}
		
		for (Offset offset: offsets) {
			mentionIds.put(offset, "T" + mentionIndex);
			mentionIndex++;
		}
		
		StringBuilder sb = new StringBuilder();
		
		// Each T line is the id, the type Exp, start and end offsets, and the document text of
		// that span, separated by tabs.
		for (Map.Entry<Offset, String> mention: mentionIds.entrySet()) {
			Offset offset = mention.getKey();
			sb.append(mention.getValue());
			sb.append("\tExp\t");
			sb.append(offset.getStartOffset());
			sb.append(" ");
			sb.append(offset.getEndOffset());
			sb.append("\t");
			sb.append(doc.getString(offset));
			sb.append("\n");
		}
		
		// The key is the anaphor's T id followed directly by the antecedent's. The reverse-link
		// test below looks these keys up.
		Set<String> relations = new TreeSet<String>();
		for (Map.Entry<Node, Node> corefLink: corefLinkMap.entrySet()) {
			Node corefNode = corefLink.getValue();
			Offset anaOffset = mentionOffsets.get(corefLink.getKey().getOffset());
			if (anaOffset == null) anaOffset = corefLink.getKey().getOffset();
			Offset antOffset = mentionOffsets.get(corefNode.getOffset());
			if (antOffset == null) antOffset = corefNode.getOffset();
			String key = mentionIds.get(anaOffset) + mentionIds.get(antOffset);
			relations.add(key);
		}
		
		// checked stops a second R line for another link that maps to the same pair of spans.
		Set<String> checked = new TreeSet<String>();
		for (Map.Entry<Node, Node> corefLink: corefLinkMap.entrySet()) {
			Node corefNode = corefLink.getValue();
			Set<String> entities = null;
			if (mentionEntityMap.containsKey(corefNode)) {
				entities = mentionEntityMap.get(corefNode).getEntities();
			}
			Offset anaOffset = mentionOffsets.get(corefLink.getKey().getOffset());
			if (anaOffset == null) anaOffset = corefLink.getKey().getOffset();
			Offset antOffset = mentionOffsets.get(corefNode.getOffset());
			if (antOffset == null) antOffset = corefNode.getOffset();
			String key = mentionIds.get(anaOffset) + mentionIds.get(antOffset);
			
			if (checked.contains(key)) continue;
			
			// skip a forward link when the reverse link is also present
			if (antOffset.compareTo(anaOffset) > 0 &&
				relations.contains(mentionIds.get(antOffset) + mentionIds.get(anaOffset)))
				continue;
			checked.add(key);
			// When the antecedent maps to gold entities, one R line is written per entity, with
			// the entity in brackets. Otherwise a single plain R line is written.
			if (entities != null && entities.size() != 0) {
				for (String entity: entities) {
					sb.append("R");
					sb.append(corefIndex);
					sb.append("\tCoref Anaphora:");
					sb.append(mentionIds.get(anaOffset));
					sb.append(" Antecedent:");
					sb.append(mentionIds.get(antOffset));
					sb.append("\t[");
					sb.append(entity);
					sb.append("]");
					sb.append("\n");
					corefIndex++;
				}
			} else {
				sb.append("R");
				sb.append(corefIndex);
				sb.append("\tCoref Anaphora:");
				sb.append(mentionIds.get(anaOffset));
				sb.append(" Antecedent:");
				sb.append(mentionIds.get(antOffset));
				sb.append("\n");
				corefIndex++;
			}
		}
		return sb;
	}
	
	
	/**
	 * A failed write is reported on stderr, and the loop moves on to the next file base.
	 */
	private void run() {
		List<String> fileBaseList = config.getFileBaseList(TESTFOLDER);
		for (String fileBase: fileBaseList) {
			Document doc = constructDocument(fileBase);
			addCorefIds(doc);
			
			try {
				BufferedWriter a2Writer = FileAccessor.newWriter(fileBase + ".split.a2co");
				a2Writer.write(toA2(doc).toString());
				a2Writer.close();
			} catch (IOException e) {
				System.err.println("Can not write to " + fileBase + ".split.a2co");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Settings always come from config/Config.txt. An optional first argument replaces the default
	 * test folder.
	 */
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");

		CorefMiner cm = null;
		
		if (args.length > 0) {
			cm = new CorefMiner(config, args[0]);
		} else {
			cm = new CorefMiner(config);
		}
		
		cm.run();
	}
}
