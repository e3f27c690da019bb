/*
 * For each sentence of the enju-annotated documents, finds the words containing either keyword and
 * takes the pairs that fall in the same non-relative sentence clause. For those pairs it asks
 * GraphSearcher for the shortest token dependency paths. It prints one tab-separated line per
 * sentence: the path length, then each distinct path written as base/POS tokens joined by
 * dependency labels, then the sentence with the path words wrapped in HTML bold tags, red for
 * keyword words. Negative or zero codes with a bracketed reason mark sentences that yield no path.
 */
package enju;

import config.Config;

import feature.GraphSearcher;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import medie.io.SentenceReader;

import standoff.node.Document;
import standoff.node.Node;
import standoff.node.Word;
import standoff.nodecollection.Sentence;

public class ExtractShortestPath {

	SentenceReader enjuReader;

	public ExtractShortestPath(Config config, String text, String so) {
		this.enjuReader = new SentenceReader(config, text, so, "enju");
	}

	private void dispose() {
		this.enjuReader.close();
	}

	// Sentence clause of the node, skipping clauses marked as relative (xcat REL)
	Node getParent(Node node) {
		// Climbs from clause to enclosing clause while the first xcat value is REL, so a word
		// inside a relative clause maps to the clause that holds it; the result is null if the
		// chain runs out while still on a REL clause.
		Node parent = node.getNodeCollection().getParentSentenceClause("enju");
		while ((parent != null) &&
					 (parent.getAttributes().containsKey("xcat")) &&
					 ("REL".equals((parent.getAttributes().get("xcat")).get(0)))) {
			Node grandParent = parent.getNodeCollection().getParentSentenceClause("enju");
			if (grandParent != null) {
				parent = grandParent;
			} else {
				parent = null;
			}
		}
		return parent;
	}

	void getRelations(Config config, String keyword1, String keyword2) {
		// Set on the shared config before any GraphSearcher is built from it below, so every
		// search in this run sees these settings.
		config.skipEnjuCoord(true);
		config.uniqEnjuCoord(true);
		while (this.enjuReader.hasNextDocument()) {
			Document doc = this.enjuReader.getNextDocument();
			if (doc == null) break;
			doc.organizeChildren();
			for (Sentence sentence : doc.getSentences()) {
				// Matching lowercases only the word, so the keywords must already be lowercase, as
				// main passes them; a word containing both keywords lands in both lists and can
				// pair with itself.
				List<Word> MSs = new Vector<Word>();
				List<Word> Apples = new Vector<Word>();
				for (Word word : sentence.getWordList("enju")) {
					if (word.getString().toLowerCase().contains(keyword1)) MSs.add(word);
					if (word.getString().toLowerCase().contains(keyword2)) Apples.add(word);
				}
				if ((MSs.size() > 0) && (Apples.size() > 0)) {
					// Starting at Integer.MAX_VALUE lets the first path found become the best, and
					// 0 is reserved for a word paired with itself.
					int SP_LEN = Integer.MAX_VALUE;
					List<List<Node>> shortestPaths = null;
					int shareClause = 0;

					for (Word MS: MSs) {
						Node msParent = getParent(MS);
						for (Word Apple: Apples) {
							// Clauses are compared by reference, so two words whose getParent is
							// null also count as sharing a clause.
							if (msParent != getParent(Apple)) continue;
							shareClause++;
							GraphSearcher searcher = new GraphSearcher(config);
							if (MS == Apple) {
								SP_LEN = 0;
								break;
							}
							List<List<Node>> sps = searcher.getTokenShortestPath(MS, Apple);
							if (sps.size() == 0) continue;
							// Length counts nodes, so two directly linked words give 2; paths
							// tying the current best are appended and a shorter one replaces them.
							int len = sps.get(0).size();
							if (len < SP_LEN) {
								SP_LEN = len;
								shortestPaths = sps;
							} else if (len == SP_LEN) {
								shortestPaths.addAll(sps);
							}
						}
						// Carries the inner same-word break out to the outer loop.
						if (SP_LEN == 0) break;
					}
					// The order of checks sets priority: no shared clause (-2) wins over same word
					// (0), which wins over no path (-1).
					if (shareClause == 0) {
						System.out.println("-2\t( NO_SHARED_SENTENCE_CLAUSE )");
						continue;
					}
					if (SP_LEN == 0) {
						System.out.println("0\t( SAME_WORD )");
						continue;
					}
					if (shortestPaths == null) {
						System.out.println("-1\t( NO_PATH )");
						continue;
					}
					StringBuffer spBuffer = new StringBuffer();
					spBuffer.append(SP_LEN);
					spBuffer.append('\t');
					// The TreeSet drops identical renderings from different word pairs and prints
					// the rest in sorted order.
					Set<String> spSet = new TreeSet<String>();
					for (List<Node> shortestPath: shortestPaths) {
						Node prev = null;
						StringBuffer singleSpBuffer = new StringBuffer();
						singleSpBuffer.append("(");
						Map<Integer, Set<String>> inSpOffsets = new TreeMap<Integer, Set<String>>();
						for (Node entry: shortestPath) {
							if (prev != null) {
								singleSpBuffer.append(" ");
								String dep = prev.getTokenDependency(entry);
								// Both coord_arg12 argument labels print the same; labels starting
								// with "<" are appended as they are, and all others get "->".
								dep = dep.replace("coord_arg12:arg1", "coord_arg12:arg");
								dep = dep.replace("coord_arg12:arg2", "coord_arg12:arg");
								if (dep.startsWith("<")) {
									singleSpBuffer.append(dep);
								} else {
									singleSpBuffer.append(dep + "->");
								}
							}
							singleSpBuffer.append(" ");
							if ((((Word)entry).getAttributes().get("pred").get(0)).equals("coord_arg12")) {
								singleSpBuffer.append("COORD/CC");
							} else {
								String pos = ((Word)entry).getPos();
								singleSpBuffer.append(entry.getBase() + "/" + pos);
							}
							// Offsets are relative to the sentence start and keyed in a TreeMap,
							// so tags are spliced in text order. Tags sharing an offset sort as
							// strings, so where one word ends and the next starts, "</b>" comes
							// before "<b>", since '/' sorts before 'b'.
							if (entry.getString().toLowerCase().contains(keyword1) ||
									entry.getString().toLowerCase().contains(keyword2)) {
								int start = entry.getOffset().getStartOffset() - sentence.getOffset().getStartOffset();
								int end   = entry.getOffset().getEndOffset()   - sentence.getOffset().getStartOffset();

								if (! inSpOffsets.containsKey(start)) {
									inSpOffsets.put(start, new TreeSet<String>());
								}
								inSpOffsets.get(start).add("<b><font color=\"red\">");

								if (! inSpOffsets.containsKey(end)) {
									inSpOffsets.put(end, new TreeSet<String>());
								}
								inSpOffsets.get(end).add("</font></b>");
							} else {
								int start = entry.getOffset().getStartOffset() - sentence.getOffset().getStartOffset();
								int end   = entry.getOffset().getEndOffset()   - sentence.getOffset().getStartOffset();

								if (! inSpOffsets.containsKey(start)) {
									inSpOffsets.put(start, new TreeSet<String>());
								}
								inSpOffsets.get(start).add("<b>");

								if (! inSpOffsets.containsKey(end)) {
									inSpOffsets.put(end, new TreeSet<String>());
								}
								inSpOffsets.get(end).add("</b>");
							}

							prev = entry;
						}
						StringBuffer relatedSentence = new StringBuffer();
						int index = 0;
						// Copies the text between successive tag offsets, then the tags at each
						// offset, and finally the tail after the last offset.
						for (Integer key: inSpOffsets.keySet()) {
							relatedSentence.append(sentence.getString().substring(index, key.intValue()));
							for (String tag: inSpOffsets.get(key)) {
								relatedSentence.append(tag);
							}
							index = key;
						}
						relatedSentence.append(sentence.getString().substring(index));
						singleSpBuffer.append(" ");
						singleSpBuffer.append(")");
						singleSpBuffer.append("\t");
						singleSpBuffer.append(relatedSentence.toString());
						singleSpBuffer.append("\t");
						spSet.add(singleSpBuffer.toString());
					}
					for (String spString: spSet) {
						spBuffer.append(spString);
					}
					// trim drops the tab that follows the last path.
					System.out.println(spBuffer.toString().trim());
				} else {
					// One of the keywords is missing, and the enju parse_status tells a
					// length-limited parse apart from a plain miss.
					String parseStatus = sentence.getNode("enju").getAttributes().get("parse_status").get(0);
					if (parseStatus.equals("sentencelengthlimitexceeded")) {
						System.out.println("-1\t( SENTENCE_LENGTH_LIMIT_EXCEEDED )");
					} else {
						System.out.println("-1\t( CANNOT_FIND_ENTITIES )");
					}
				}
			}
		}
	}

	/**
	 * args[0] and args[1] are passed as the reader's text and so arguments; dispose closes the
	 * reader after all documents are read.
	 */
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		ExtractShortestPath esp = new ExtractShortestPath(config, args[0], args[1]);
		esp.getRelations(config, "microsoft", "apple");
		esp.dispose();
	}

}
