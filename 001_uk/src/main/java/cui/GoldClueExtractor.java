/*
 * Gathers statistics on gold annotations over every training document and writes them to gzip
 * files in the training folder. The first pass adds up, per word key, the counts of each gold type
 * and its parent types. It also counts expanded edge and event type strings and, when SRL is on,
 * which semantic-role links connect each edge's trigger and argument. The second pass counts how
 * often each clue key occurs at all and how many candidate word or span slots exist. It then
 * writes goldClues.txt.gz with a PMI per clue and type, writes eventTypes.txt.gz, and prints SRL
 * coverage ratios to standard error.
 */
package cui;

import config.Config;

import coref.io.CorefA2FileReader;

import feature.GraphSearcher;

import io.DocumentReader;
import io.FileAccessor;
import io.ParseResultReader;
import io.ResultReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.Event;
import relation.EventNodePair;

import standoff.node.Document;
import standoff.node.Node;
import standoff.node.Word;
import standoff.nodecollection.Sentence;

public class GoldClueExtractor {

	private Config config;

	public GoldClueExtractor(Config config) {
		this.config = config;
	}

	/**
	 * Loads the text and the gold standoff, then attaches each configured parser's result, the SRL
	 * layer and the gold coreference layer when enabled. organizeChildren runs only after every
	 * layer is attached.
	 */
	private Document constructDocument(String fileBase) {
		DocumentReader docReader = new DocumentReader(this.config, fileBase
				+ this.config.getTxtFile(), fileBase + ".split.gold.so");
		Document doc = docReader.getNextDocument();
		docReader.close();
		for (String parserId : this.config.getParserIds()) {
			Config.ParserConfig conf = this.config.getParserConfig(parserId);
			ParseResultReader parseResultReader = new ParseResultReader(this.config, fileBase
			        + conf.getFileName(), conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}
		if (this.config.useSRL()) {
			ResultReader srlReader = new ResultReader(this.config, fileBase + ".split.srl.so", "SRL");
			srlReader.addResult(doc);
			srlReader.close();
		}
		if (this.config.useGoldCoref()) {
			CorefA2FileReader corefA2Reader = new CorefA2FileReader(this.config, fileBase + ".split.coref.a2");
			corefA2Reader.addResult(doc);
			corefA2Reader.close();
		}
		doc.organizeChildren();
		return doc;
	}

	/**
	 * Adds value to map[k1][k2], creating the inner TreeMap and the entry when absent; two calls
	 * add("X", "A", 1, m) leave m["X"]["A"] at 2.
	 */
	private void add(String k1, String k2, int value, Map<String, Map<String, Integer>> map) {
		if (!map.containsKey(k1)) {
			map.put(k1, new TreeMap<String, Integer>());
		}
		Map<String, Integer> inner = map.get(k1);
		if (!inner.containsKey(k2)) {
			inner.put(k2, value);
		} else {
			inner.put(k2, inner.get(k2) + value);
		}
	}

	/**
	 * Returns the raw label plus "trigger:edgeType:argument" strings built from the configured
	 * type expansions. For example, trigger expansion {A, B}, no argument expansion, edge type
	 * Theme and argument type P give the raw label, "A:Theme:P" and "B:Theme:P". With neither
	 * expansion, only the raw label is returned.
	 */
	private Set<String> getEdgeType(EventNodePair pair) {
		Set<String> edgeTypes = new TreeSet<String>();
		edgeTypes.add(pair.getRawLabel());

		Set<String> trigExpansion = this.config.getTrigExpansion(pair.getTrigger().getTypeName());
		Set<String> argExpansion = this.config.getArgExpansion(pair.getArgument().getTypeName());

		if (trigExpansion != null && argExpansion != null) {
			for (String trig : trigExpansion) {
				for (String arg : argExpansion) {
					String expandEdgeType = trig + ":" + pair.getType() + ":" + arg;
					edgeTypes.add(expandEdgeType);
				}
			}
		} else if (trigExpansion != null) {
			for (String trig : trigExpansion) {
				String expandEdgeType = trig + ":" + pair.getType() + ":" + pair.getArgument().getTypeName();
				edgeTypes.add(expandEdgeType);
			}
		} else if (argExpansion != null) {
			for (String arg : argExpansion) {
				String expandEdgeType = pair.getTrigger().getTypeName() + ":" + pair.getType() + ":" + arg;
				edgeTypes.add(expandEdgeType);
			}
		}
		return edgeTypes;
	}

	/**
	 * Builds every event signature as a trigger name followed by a sorted ":"-joined list of
	 * "role#argType" items. The trigger name is either the trigger's own type or one of its
	 * expansions, and each argument contributes its own type or one of its expansions. For trigger
	 * T with one Theme argument of type P expanded to {Q}, the result is "T:Theme#P" and
	 * "T:Theme#Q". An event with no edges yields just the trigger names.
	 */
	private Set<String> getEventType(Event event) {
		Set<String> trigExpansion = new TreeSet<String>();
		trigExpansion.add(event.getTriggerNode().getTypeName());
		if (this.config.getTrigExpansion(event.getTriggerNode().getTypeName()) != null) {
			trigExpansion.addAll(this.config.getTrigExpansion(event.getTriggerNode().getTypeName()));
		}

		List<List<String>> argumentExpansions = new Vector<List<String>>();
		for (Map.Entry<String, List<EventNodePair>> arguments : event.getEventEdges().entrySet()) {
			for (EventNodePair argument : arguments.getValue()) {
				Set<String> argExpansion = this.config.getArgExpansion(argument.getArgument().getTypeName());
				Set<String> argNames = new TreeSet<String>();
				argNames.add(arguments.getKey() + "#" + argument.getArgument().getTypeName());
				if (argExpansion != null) {
					for (String arg : argExpansion) {
						argNames.add(arguments.getKey() + "#" + arg);
					}
				}
				argumentExpansions.add(new Vector<String>(argNames));
			}
		}

		Set<String> argumentStrings = new TreeSet<String>();
		createArgumentString(argumentExpansions, new Vector<String>(), 0, argumentStrings);

		Set<String> eventTypes = new TreeSet<String>();
		for (String trigger : trigExpansion) {
			for (String argument : argumentStrings) {
				eventTypes.add(trigger + argument);
			}
		}
		return eventTypes;
	}

	/**
	 * Enumerates the cartesian product of the per-argument alternatives depth first. Each level
	 * copies the partial list so sibling branches do not share it. Sorting at the leaf makes the
	 * string independent of argument order, so equivalent combinations collapse in the result set.
	 */
	private void createArgumentString(List<List<String>> argumentExpansions, List<String> argumentNames, int index,
	        Set<String> arguments) {
		if (index == argumentExpansions.size()) {
			StringBuilder sb = new StringBuilder();
			Collections.sort(argumentNames);
			for (String argumentName : argumentNames) {
				sb.append(":");
				sb.append(argumentName);
			}
			arguments.add(sb.toString());
			return;
		}

		for (String currentArgument : argumentExpansions.get(index)) {
			List<String> newArgumentNames = new Vector<String>(argumentNames);
			newArgumentNames.add(currentArgument);
			createArgumentString(argumentExpansions, newArgumentNames, index + 1, arguments);
		}
	}

	/**
	 * Runs two passes over the same file list. maxKeyLength is derived from goldClues after the
	 * first pass, so the second pass cannot start earlier.
	 */
	private void run() {
		List<String> fileBaseList = this.config.getFileBaseList(this.config.getTrainFolder());
		Map<String, Map<String, Integer>> goldClues = new TreeMap<String, Map<String, Integer>>(
		        StringKeyAnalyzer.INSTANCE);
		Map<String, Integer> edgeTypes = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		Map<String, Integer> eventTypes = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);

		Map<String, Map<String, Integer>> srlTermCoverage = null;
		Map<String, Map<String, Integer>> srlEdgeCoverage = null;
		if (this.config.useSRL()) {
			srlTermCoverage = new TreeMap<String, Map<String, Integer>>(StringKeyAnalyzer.INSTANCE);
			srlEdgeCoverage = new TreeMap<String, Map<String, Integer>>(StringKeyAnalyzer.INSTANCE);
		}

		for (String fileBase : fileBaseList) {
			if (this.config.getVerbose() > 1) {
				System.out.println("processing ... " + fileBase);
			}

			Document doc = constructDocument(fileBase);

			// The clue keys and their per-type counts for this document come from the document and
			// are merged into the corpus-wide goldClues map.
			Map<String, Map<String, Integer>> docClues = doc.getGoldClues();
			for (Map.Entry<String, Map<String, Integer>> docClue : docClues.entrySet()) {
				String key = docClue.getKey();

				if (!goldClues.containsKey(key)) {
					goldClues.put(key, new TreeMap<String, Integer>());
				}
				Map<String, Integer> counter = goldClues.get(key);
				for (Map.Entry<String, Integer> count : docClue.getValue().entrySet()) {
					String type = count.getKey();
					if (counter.containsKey(type)) {
						counter.put(type, counter.get(type) + count.getValue());
					} else {
						counter.put(type, count.getValue());
					}

					// Each count is also credited to every configured parent type: the first
					// "gold" is stripped before the lookup and restored after it, so goldX with
					// parents Y and Z also adds to goldY and goldZ.
					for (String plainType : this.config.getParentTypes(type.replaceFirst("gold", ""))) {
						String parentType = "gold" + plainType;
						if (counter.containsKey(parentType)) {
							counter.put(parentType, counter.get(parentType) + count.getValue());
						} else {
							counter.put(parentType, count.getValue());
						}
					}
				}
			}

			// Event node pairs are created here, before the events and their edges are read below.
			doc.createAllEventNodePairs();

			List<Event> events = doc.getEvents();
			for (Event event : events) {
				// The signatures come back as a set, so each distinct signature is counted at most
				// once per event.
				Set<String> expandedEventTypes = getEventType(event);
				for (String eventType : expandedEventTypes) {
					if (eventTypes.containsKey(eventType)) {
						eventTypes.put(eventType, eventTypes.get(eventType) + 1);
					} else {
						eventTypes.put(eventType, 1);
					}

				}
				Map<String, List<EventNodePair>> eventTypePairs = event.getEventEdges();
				for (List<EventNodePair> typePairs : eventTypePairs.values()) {
					for (EventNodePair pair : typePairs) {
						Set<String> expandedEdgeTypes = getEdgeType(pair);
						for (String edgeType : expandedEdgeTypes) {
							if (edgeTypes.containsKey(edgeType)) {
								edgeTypes.put(edgeType, edgeTypes.get(edgeType) + 1);
							} else {
								edgeTypes.put(edgeType, 1);
							}
						}
					}
				}
			}

			// For each gold edge, collects the SRL relations between the semantic-role nodes that
			// include the trigger and those that include the argument. Each collected role is
			// counted under the event type, the edge type, their concatenation and the overall key
			// "EDGE".
			if (this.config.useSRL()) {
				for (Event event : events) {
					Map<String, List<EventNodePair>> eventTypePairs = event.getEventEdges();
					String eventType = event.getType();
					for (Map.Entry<String, List<EventNodePair>> eventTypePair : eventTypePairs.entrySet()) {
						String edgeType = eventTypePair.getKey();
						for (EventNodePair pair : eventTypePair.getValue()) {
							Set<Node> triggerRelRoles = pair.getTrigger().getNodeCollection().getIncludingSemanticRoles();
							Set<Node> argumentRelRoles = pair.getArgument().getNodeCollection()
							        .getIncludingSemanticRoles();

							Set<String> roles = new TreeSet<String>();

							for (Node triggerRelRole : triggerRelRoles) {
								for (Node argumentRelRole : argumentRelRoles) {
									String role = triggerRelRole.getSemanticRole(argumentRelRole);
									if (role != null) {
										roles.add(role);
									}
								}
							}
							// DIRECT marks that at least one direct role was found. It is added
							// before the SELF and LONG checks, so those alone never set it.
							if (roles.size() > 0) {
								roles.add("DIRECT");
							}
							for (Node triggerRelRole : triggerRelRoles) {
								for (Node argumentRelRole : argumentRelRoles) {
									if (triggerRelRole == argumentRelRole) {
										roles.add("SELF");
									}
									// A separate searcher is built for every trigger and argument
									// node pair. LONG is set when any non-empty SRL shortest path
									// exists between them.
									GraphSearcher searcher = new GraphSearcher(this.config);
									if (searcher.getSRLShortestPath(triggerRelRole, argumentRelRole).size() > 0) {
										roles.add("LONG");
									}
								}
							}
							if (roles.size() > 0) {
								roles.add("ALL");
							}
							// COUNT is added for every edge, so each coverage key holds the edge
							// total that the printed ratios use as denominator.
							roles.add("COUNT");

							for (String role : roles) {
								add(eventType, role, 1, srlEdgeCoverage);
								add(edgeType, role, 1, srlEdgeCoverage);
								add(eventType + edgeType, role, 1, srlEdgeCoverage);
								add("EDGE", role, 1, srlEdgeCoverage);
							}
						}
					}
				}
			}
		}

		// Multiword clue keys end in "/%%". Their token count, split on spaces, bounds the span
		// lengths counted in the second pass.
		int maxKeyLength = 0;
		for (String key : goldClues.keySet()) {
			if (!key.endsWith("/%%")) {
				continue;
			}
			int length = key.split(" ").length;
			if (maxKeyLength < length) {
				maxKeyLength = length;
			}
		}
		// Second pass: counts every occurrence of each known clue, hit or not, and the totals
		// needed for the PMI tables.
		Map<String, Integer> clueCounts = new TreeMap<String, Integer>(StringKeyAnalyzer.INSTANCE);
		int numEntities = 0;
		int numNonEntities = 0;
		int mwNumEntities = 0;
		int mwNumAllEntities = 0;

		for (String fileBase : fileBaseList) {
			if (this.config.getVerbose() > 1) {
				System.out.println("processing ... " + fileBase);
			}
			Document doc = constructDocument(fileBase);

			for (Sentence sentence : doc.getSentences()) {
				for (String parserId : this.config.getParserIds()) {
					// Words are visited once per parser id, so with two parsers each word slot is
					// counted twice.
					for (Word word : sentence.getWordList(parserId)) {
						String wordkey = word.getWordKey();
						// Words with an empty key are left out of both the entity and the
						// non-entity totals.
						if (wordkey.equals("")) {
							continue;
						}
						if (goldClues.containsKey(wordkey)) {
							if (clueCounts.containsKey(wordkey)) {
								clueCounts.put(wordkey, clueCounts.get(wordkey) + 1);
							} else {
								clueCounts.put(wordkey, 1);
							}
							numEntities += 1;
						} else {
							numNonEntities += 1;
						}
					}
				}
			}

			for (Sentence sentence : doc.getSentences()) {
				int sentLength = sentence.getString().split(" ").length;
				int min = Math.min(sentLength, maxKeyLength);
				// Counts the spans of 1 to min tokens in a sentence of L tokens as min(2L - min +
				// 1)/2. For L = 5 and min = 2 this gives 5 + 4 = 9 spans.
				mwNumAllEntities += (min * (sentLength + sentLength - min + 1)) / 2;
			}

			// Multiword keys, with the "/%%" suffix dropped, are counted by raw substring search
			// in each sentence string. The search resumes one character after each hit, so
			// overlapping matches and matches inside longer words also count.
			for (String key : goldClues.keySet()) {
				if (!key.endsWith("/%%")) {
					continue;
				}
				int counter = 0;
				String repr = key.substring(0, key.length() - 3);
				for (Sentence sentence : doc.getSentences()) {
					int index = sentence.getString().indexOf(repr);
					int lastIndex;
					while (index != -1 && index < sentence.getString().length()) {
						counter += 1;
						lastIndex = index;
						index = sentence.getString().indexOf(repr, lastIndex + 1);
					}
				}
				if (clueCounts.containsKey(key)) {
					clueCounts.put(key, clueCounts.get(key) + counter);
				} else {
					clueCounts.put(key, counter);
				}
				mwNumEntities += counter;
			}

			// Sums the per-document role counts for each entity type into srlTermCoverage.
			if (this.config.useSRL()) {
				Map<String, Map<String, Integer>> coverage = doc.getSemanticRoleCoverage();
				for (Map.Entry<String, Map<String, Integer>> cover : coverage.entrySet()) {
					String entityType = cover.getKey();

					if (!srlTermCoverage.containsKey(entityType)) {
						srlTermCoverage.put(entityType, new TreeMap<String, Integer>());
					}
					Map<String, Integer> current = srlTermCoverage.get(entityType);
					for (Map.Entry<String, Integer> role : cover.getValue().entrySet()) {
						if (current.containsKey(role.getKey())) {
							current.put(role.getKey(), current.get(role.getKey()) + role.getValue());
						} else {
							current.put(role.getKey(), role.getValue());
						}
					}
				}
			}
		}

		// Each line of goldClues.txt.gz is key, type, gold count and PMI, separated by tabs.
		try {
			BufferedWriter clueListWriter = FileAccessor.newWriter(this.config.getTrainFolder() + "goldClues.txt.gz");
			for (String goldClue : goldClues.keySet()) {
				if (goldClue.endsWith("/%%")) {
					for (Map.Entry<String, Integer> type : goldClues.get(goldClue).entrySet()) {
						clueListWriter.append(goldClue);
						clueListWriter.append('\t');
						clueListWriter.append(type.getKey());
						clueListWriter.append('\t');
						clueListWriter.append(type.getValue().toString());

						// PMI
						clueListWriter.append('\t');
						assert (clueCounts.containsKey(goldClue) && clueCounts.get(goldClue) > 0);
						// Builds a 2x2 table with n11 as clue and type, n01 as clue without this
						// type, n10 as other multiword entity hits and n00 as the remaining spans.
						// mwNumAllEntities serves as the total span count.
						int n11 = type.getValue();
						int n01 = clueCounts.get(goldClue) - n11;
						int n10 = mwNumEntities - n11;
						int n00 = mwNumAllEntities - mwNumEntities - n01;
						Double pmi = pmi(n11, n01, n10, n00);
						clueListWriter.append(pmi.toString());

						clueListWriter.newLine();
					}

				} else {
					for (Map.Entry<String, Integer> type : goldClues.get(goldClue).entrySet()) {
						clueListWriter.append(goldClue);
						clueListWriter.append('\t');
						clueListWriter.append(type.getKey());
						clueListWriter.append('\t');
						clueListWriter.append(type.getValue().toString());

						// PMI
						clueListWriter.append('\t');
						assert (clueCounts.containsKey(goldClue));
						// For single-word keys, the table is built from the word-slot totals
						// numEntities and numNonEntities instead of span counts.
						int n11 = type.getValue();
						int n01 = clueCounts.get(goldClue) - n11;
						int n10 = numEntities - n11;
						int n00 = numNonEntities - n01;
						Double pmi = pmi(n11, n01, n10, n00);
						clueListWriter.append(pmi.toString());

						clueListWriter.newLine();
					}

				}
			}
			clueListWriter.flush();
			clueListWriter.close();

			BufferedWriter eventTypeWriter = FileAccessor.newWriter(this.config.getTrainFolder() + "eventTypes.txt.gz");
			for (Map.Entry<String, Integer> type : edgeTypes.entrySet()) {
				eventTypeWriter.append(type.getKey());
				eventTypeWriter.append('\t');
				eventTypeWriter.append(type.getValue().toString());

				eventTypeWriter.newLine();
			}
			// A blank line separates the edge type block from the event type block in
			// eventTypes.txt.gz.
			eventTypeWriter.newLine();
			for (Map.Entry<String, Integer> type : eventTypes.entrySet()) {
				eventTypeWriter.append(type.getKey());
				eventTypeWriter.append('\t');
				eventTypeWriter.append(type.getValue().toString());

				eventTypeWriter.newLine();
			}
			eventTypeWriter.flush();
			eventTypeWriter.close();

			if (this.config.useSRL()) {
				for (Map.Entry<String, Map<String, Integer>> cover : srlTermCoverage.entrySet()) {
					String entityType = cover.getKey();
					Map<String, Integer> current = srlTermCoverage.get(entityType);
					// Each printed ratio divides a role's count by the COUNT entry of the same
					// key.
					int count = current.get("COUNT");
					for (Map.Entry<String, Integer> role : cover.getValue().entrySet()) {
						System.err.println("TERM:" + entityType + "-" + role.getKey() + "-" + (role.getValue()
						        / (count + 0.0))
						        + "(" + role.getValue() + "/" + count + ")");
					}
				}
				for (Map.Entry<String, Map<String, Integer>> cover : srlEdgeCoverage.entrySet()) {
					String edgeType = cover.getKey();
					Map<String, Integer> current = srlEdgeCoverage.get(edgeType);
					int count = current.get("COUNT");
					for (Map.Entry<String, Integer> role : cover.getValue().entrySet()) {
						System.err.println("EDGE:" + edgeType + "-" + role.getKey() + "-" + (role.getValue()
						        / (count + 0.0))
						        + "(" + role.getValue() + "/" + count + ")");
					}
				}
			}
		} catch (IOException e) {
			// Any write failure prints the stack trace and ends the process with status -1.
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * Returns log(n11 * n / (row total * column total)). For n11=2, n01=1, n10=3, n00=4: n=10, row
	 * 5, column 3, log(20/15) ≈ 0.288. When n11 is 0 the result is negative infinity.
	 */
	private Double pmi(int n11, int n01, int n10, int n00) {
		double n = (n11 + n01 + n10 + n00);
		double n1_ = n11 + n10;
		double n_1 = n11 + n01;

		assert (n1_ != 0 && n_1 != 0) : n1_ + ":" + n_1;
		return Math.log(n11 * n / (n1_ * n_1));
	}

	/**
	 * Reads config/Config.txt and uses the first argument as the training folder, or
	 * test/Train/train/ when no argument is given.
	 */
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		GoldClueExtractor gce;

		if (args.length > 0) {
			config.setTrainFolder(args[0], false);
			gce = new GoldClueExtractor(config);
		} else {
			config.setTrainFolder("test/Train/train/", false);
			gce = new GoldClueExtractor(config);
		}

		gce.run();
	}
}
