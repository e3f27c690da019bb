/*
 * Builds statistics over a training folder by reading every document twice. The first pass sums
 * gold clue counts per word key, rolling each count up into parent types. It also counts expanded
 * event and edge type strings and, when SRL is on, how often event edges are covered by semantic
 * roles. The second pass needs the finished clue map, because it counts how often each clue key
 * occurs overall, so that a PMI score can be written next to each clue/type count in
 * goldClues.txt.gz. Edge and event type counts go to eventTypes.txt.gz, and SRL coverage ratios go
 * to standard error.
 */
package ipsj;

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
	/**
	 * Supplies file names, parser ids, type expansions and flags, and is read by every step.
	 */
	private Config config;
	
	public GoldClueExtractor(Config conf){
		this.config = conf;
	}
	
	@SuppressWarnings("unchecked")
	private Document constructDocument(String fileBase){
		DocumentReader docReader = new DocumentReader(config, fileBase + config.getTxtFile(), fileBase + ".split.gold.so");
		Document doc = docReader.getNextDocument();
		docReader.close();
		
		for(String parserId: config.getParserIds()){
			Config.ParserConfig conf = config.getParserConfig(parserId);
			ParseResultReader parseResultReader = new ParseResultReader(config, fileBase + conf.getFileName(), conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}
		
		if(config.useSRL()){
			ResultReader srlReader = new ResultReader(config, fileBase + ".split.srl.so", "SRL");
			srlReader.addResult(doc);
			srlReader.close();
		}
		
		if(config.useGoldCoref()){
			CorefA2FileReader corefA2Reader = new CorefA2FileReader(config, fileBase + ".split.coref.a2");
			corefA2Reader.addResult(doc);
			corefA2Reader.close();
		}
		
		doc.organizeChildren();
		
		return doc;
	}
	
	/**
	 * Adds value to map[k1][k2], creating the inner TreeMap on first use; e.g. adding 1 twice
	 * under ("Binding", "A0") leaves 2.
	 */
	private void add(String k1, String k2, int value, Map<String, Map<String, Integer>> map){
		if(!map.containsKey(k1)) map.put(k1, new TreeMap<String, Integer>());
		Map<String, Integer> inner = map.get(k1);
		
		if(!inner.containsKey(k2)) inner.put(k2, value);
		else inner.put(k2, inner.get(k2) + value);
	}
	
	/**
	 * Always includes the raw label. If both ends have expansions, only the full cross product of
	 * expanded names is added. If only one end has them, the other end keeps its own type name.
	 * E.g. trigger expansion {A, B} with no argument expansion gives "A:type:Arg" and
	 * "B:type:Arg".
	 */
	private Set<String> getEdgeType(EventNodePair pair){
		Set<String> edgeTypes = new TreeSet<String>();
		
		edgeTypes.add(pair.getRawLabel());
		
		Set<String> trigExpansion = config.getTrigExpansion(pair.getTrigger().getTypeName());
		Set<String> argExpansion = config.getArgExpansion(pair.getArgument().getTypeName());
		
		if(trigExpansion != null && argExpansion != null){
			for(String trig: trigExpansion){
				for(String arg: argExpansion){
					String expandEdgeType = trig + ":" + pair.getType() + ":" + arg;
					edgeTypes.add(expandEdgeType);
				}
			}
		}else if(trigExpansion != null){
			for(String trig: trigExpansion){
				String expandEdgeType = trig + ":" + pair.getType() + ":" + pair.getArgument().getTypeName();
				edgeTypes.add(expandEdgeType);
			}
		}else if(argExpansion != null){
			for(String arg: argExpansion){
				String expandEdgeType = pair.getTrigger().getTypeName() + ":" + pair.getType() + ":" + arg;
				edgeTypes.add(expandEdgeType);
			}
		}
		
		return edgeTypes;
	}
	
	/**
	 * The trigger's own type plus its expansions are each joined to every argument combination.
	 * Each argument offers "role#type" and "role#expandedType" alternatives. E.g. trigger T
	 * expanded to {U} with one Theme argument of type P gives "T:Theme#P" and "U:Theme#P".
	 */
	private Set<String> getEventType(Event event){
		Set<String> trigExpansion = new TreeSet<String>();
		trigExpansion.add(event.getTriggerNode().getTypeName());
		if(config.getTrigExpansion(event.getTriggerNode().getTypeName()) != null){
			trigExpansion.addAll(config.getTrigExpansion(event.getTriggerNode().getTypeName()));
		}
		
		List<List<String>> argumentExpansions = new Vector<List<String>>();
		for(Map.Entry<String, List<EventNodePair>> arguments: event.getEventEdges().entrySet()){
			for(EventNodePair argument: arguments.getValue()){
				Set<String> argExpansion = config.getArgExpansion(argument.getArgument().getTypeName());
				Set<String> argNames = new TreeSet<String>();
				argNames.add(arguments.getKey() + "#" + argument.getArgument().getTypeName());
				if(argExpansion != null){
					for(String arg: argExpansion){
						argNames.add(arguments.getKey() + "#" + arg);
					}
				}
				argumentExpansions.add(new Vector<String>(argNames));
			}
		}
		
		Set<String> argumentStrings = new TreeSet<String>();
		// With no arguments the list is empty, so the recursion yields just "" and the event types
		// are the bare trigger names.
		createArgumentString(argumentExpansions, new Vector<String>(), 0, argumentStrings);
		
		Set<String> eventTypes = new TreeSet<String>();
		for(String trigger: trigExpansion){
			for(String argument: argumentStrings){
				eventTypes.add(trigger + argument);
			}
		}
		
		return eventTypes;
	}
	
	/**
	 * Picks one alternative per argument, depth first. At the end it sorts the picks, so the same
	 * arguments in a different order give the same string. Each branch copies the list, so
	 * siblings never share picks; the result size is at most the product of the alternative
	 * counts.
	 */
	private void createArgumentString(List<List<String>> argumentExpansions, List<String> argumentNames, int index, Set<String> arguments){
		if(index == argumentExpansions.size()){
			StringBuilder sb = new StringBuilder();
			Collections.sort(argumentNames);
			for(String argumentName: argumentNames){
				sb.append(":");
				sb.append(argumentName);
			}
			
			arguments.add(sb.toString());
			
			return;
		}
		
		for(String currentArgument: argumentExpansions.get(index)){
			List<String> newArgumentNames = new Vector<String>(argumentNames);
			newArgumentNames.add(currentArgument);
			
			createArgumentString(argumentExpansions, newArgumentNames, index + 1, arguments);
		}
	}
	
	private void run(){
		List<String> fileBaseList = config.getFileBaseList(config.getTrainFolder());
		// Keys ending in "/%%" are multiword clues and all others are single word keys; both kinds
		// share this map.
		Map<String, Map<String, Integer>> goldClues = new TreeMap<String, Map<String, Integer>>(StringKeyAnalyzer.INSTANCE);
		Map<String, Integer> edgeTypes = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		Map<String, Integer> eventTypes = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		// Stays null unless SRL is enabled, and every use below is guarded by the same flag.
		Map<String, Map<String, Integer>> srlTermCoverage = null;
		Map<String, Map<String, Integer>> srlEdgeCoverage = null;
		if(config.useSRL()){
			srlTermCoverage = new TreeMap<String, Map<String, Integer>>(StringKeyAnalyzer.INSTANCE);
			srlEdgeCoverage = new TreeMap<String, Map<String, Integer>>(StringKeyAnalyzer.INSTANCE);
		}
		for(String fileBase: fileBaseList){
			if(config.getVerbose() > 1){
				System.out.println("processing ... " + fileBase);
			}
			Document doc = constructDocument(fileBase);
			
			// count clues
			Map<String, Map<String, Integer>> docClues = doc.getGoldClues();
			for(Map.Entry<String, Map<String, Integer>> docClue: docClues.entrySet()){
				String key = docClue.getKey();

				if(!goldClues.containsKey(key)) goldClues.put(key, new TreeMap<String, Integer>());
				Map<String, Integer> counter = goldClues.get(key);
				
				for(Map.Entry<String, Integer> count: docClue.getValue().entrySet()){
					String type = count.getKey();
					if(counter.containsKey(type)) counter.put(type, counter.get(type) + count.getValue());
					else counter.put(type, count.getValue());
					
					// Strips the first "gold" from the type, looks up its parents and prefixes
					// "gold" again. E.g. "goldX" with count 3 and parent Y also adds 3 to "goldY".
					for(String plainType: config.getParentTypes(type.replaceFirst("gold", ""))){
						String parentType = "gold" + plainType;
	
						if(counter.containsKey(parentType)) counter.put(parentType, counter.get(parentType) + count.getValue());
						else counter.put(parentType, count.getValue());
					}
					
					
				}
			}

			// count event types
			doc.createAllEventNodePairs();
			List<Event> events = doc.getEvents();
			for(Event event: events){
				Set<String> expandedEventTypes = getEventType(event);
				for(String eventType: expandedEventTypes){
					// The expanded types form a set, so each distinct type is counted at most once
					// per event.
					if(eventTypes.containsKey(eventType)) eventTypes.put(eventType, eventTypes.get(eventType) + 1);
					else eventTypes.put(eventType, 1);
				}
				
				Map<String, List<EventNodePair>> eventTypePairs = event.getEventEdges();
				
				for(List<EventNodePair> typePairs: eventTypePairs.values()){
					for(EventNodePair pair: typePairs){
						Set<String> expandedEdgeTypes = getEdgeType(pair);
						for(String edgeType: expandedEdgeTypes){
							if(edgeTypes.containsKey(edgeType)) edgeTypes.put(edgeType, edgeTypes.get(edgeType) + 1);
							else edgeTypes.put(edgeType, 1);
						}
					}
				}
			}
			
			
			// count srl types for events
			if(config.useSRL()){
				for(Event event: events){
					Map<String, List<EventNodePair>> eventTypePairs = event.getEventEdges();
					String eventType = event.getType();

					for(Map.Entry<String, List<EventNodePair>> eventTypePair: eventTypePairs.entrySet()){
						String edgeType = eventTypePair.getKey();

						for(EventNodePair pair: eventTypePair.getValue()){
							// Semantic role nodes that include the trigger and the argument; each
							// pair of them is checked for a direct role between them.
							Set<Node> triggerRelRoles = pair.getTrigger().getNodeCollection().getIncludingSemanticRoles();
							Set<Node> argumentRelRoles = pair.getArgument().getNodeCollection().getIncludingSemanticRoles();
							
							Set<String> roles = new TreeSet<String>();
							
							for(Node triggerRelRole: triggerRelRoles){
								for(Node argumentRelRole: argumentRelRoles){
									String role = triggerRelRole.getSemanticRole(argumentRelRole);
									if(role != null) roles.add(role);
								}
							}
							
							// Derived labels: DIRECT if any direct role was found, SELF if both
							// share a role node, LONG if an SRL path exists, ALL if any label was
							// set. COUNT is always added, so every key counts all edges and later
							// serves as the denominator.
							if(roles.size() > 0) roles.add("DIRECT");

							for(Node triggerRelRole: triggerRelRoles){
								for(Node argumentRelRole: argumentRelRoles){
									if(triggerRelRole == argumentRelRole) roles.add("SELF");
									
									GraphSearcher searcher= new GraphSearcher(config);
									// A new searcher is built for each role node pair.
									if(searcher.getSRLShortestPath(triggerRelRole, argumentRelRole).size() > 0) roles.add("LONG");
								}
							}
							
							if(roles.size() > 0) roles.add("ALL");
							
							roles.add("COUNT");
							
							for(String role: roles){
								// Each label is tallied under the event type, the edge type, their
								// concatenation and the overall key "EDGE".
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
		
		// for gold clue
		int maxKeyLength = 0;
		for(String key: goldClues.keySet()){
			if(!key.endsWith("/%%")) continue;
			int length = key.split(" ").length;
			if(maxKeyLength < length) maxKeyLength = length;
		}
		
		Map<String, Integer> clueCounts = new TreeMap<String, Integer>(StringKeyAnalyzer.INSTANCE);
		int numEntities = 0;
		int numNonEntities = 0;
		int mwNumEntities = 0;
		int mwNumAllEntities = 0;
		// Documents are rebuilt here, so this pass repeats the reading cost of the first one.
		for(String fileBase: fileBaseList){
			if(config.getVerbose() > 1){
				System.out.println("processing ... " + fileBase);
			}
			Document doc = constructDocument(fileBase);
			
			// count the number of entities
			for(Sentence sentence: doc.getSentences()){
				for(String parserId: config.getParserIds()){
					for(Word word: sentence.getWordList(parserId)){
						String wordkey = word.getWordKey();
						// Words with an empty key count neither as entity nor non-entity.
						if(wordkey.equals("")) continue;
						
						// The loop runs per parser id, so a word appearing in several parsers'
						// word lists is counted once per parser.
						if(goldClues.containsKey(wordkey)){
							if(clueCounts.containsKey(wordkey)) clueCounts.put(wordkey, clueCounts.get(wordkey) + 1);
							else clueCounts.put(wordkey, 1);
							
							numEntities ++;
						}else{
							numNonEntities ++;
						}
					}
				}
			}

			// count the number of all spans of morphemes 
			for(Sentence sentence: doc.getSentences()){
				int sentLength = sentence.getString().split(" ").length;
				int min = Math.min(sentLength, maxKeyLength);
				// Spans of 1 to min tokens in an n-token sentence number min(2n - min + 1)/2; e.g.
				// n = 5 and min = 3 give 3 * 8 / 2 = 12 = 5 + 4 + 3.
				mwNumAllEntities += min*(sentLength + sentLength - min + 1)/2;
			}
			
			// count MWEs
			for(String key: goldClues.keySet()){
				if(!key.endsWith("/%%")) continue;
				int counter = 0;
				
				// Drops the three-character "/%%" suffix to get the surface string.
				String repr = key.substring(0, key.length() - 3);
				for(Sentence sentence: doc.getSentences()){
					int index = sentence.getString().indexOf(repr);
					int lastIndex;
					while(index != -1 && index < sentence.getString().length()){
						counter++;
						lastIndex = index;
						// Resuming at the next character counts overlapping hits, e.g. "aa" in
						// "aaa" counts 2.
						index = sentence.getString().indexOf(repr, lastIndex + 1);
					}
				}
				
				if(clueCounts.containsKey(key)) clueCounts.put(key, clueCounts.get(key) + counter);
				else clueCounts.put(key, counter);
				
				// Sums occurrences of all multiword clues; this is the multiword total used in the
				// PMI table.
				mwNumEntities += counter;
			}
			
			if(config.useSRL()){
				// Per entity type role counts, summed over documents; the maps are filled only in
				// this second pass.
				Map<String, Map<String, Integer>> coverage = doc.getSemanticRoleCoverage();
				for(Map.Entry<String, Map<String, Integer>> cover: coverage.entrySet()){
					String entityType = cover.getKey();
					if(!srlTermCoverage.containsKey(entityType)) srlTermCoverage.put(entityType, new TreeMap<String, Integer>());
					Map<String, Integer> current = srlTermCoverage.get(entityType);

					for(Map.Entry<String, Integer> role: cover.getValue().entrySet()){
						if(current.containsKey(role.getKey())) current.put(role.getKey(), current.get(role.getKey()) + role.getValue());
						else current.put(role.getKey(), role.getValue());
					}
				}
			}
		}
		
		try{
			// write out the gold clue list
			BufferedWriter clueListWriter = FileAccessor.newWriter(config.getTrainFolder() + "goldClues.txt.gz");
			for(String goldClue: goldClues.keySet()){
				// Multiword clues use span totals for the contingency table, while single word
				// clues use word totals.
				if(goldClue.endsWith("/%%")){
					for(Map.Entry<String, Integer> type: goldClues.get(goldClue).entrySet()){
						clueListWriter.append(goldClue);
						clueListWriter.append('\t');
						clueListWriter.append(type.getKey());
						clueListWriter.append('\t');
						clueListWriter.append(type.getValue().toString());
						clueListWriter.append('\t');
						
						assert clueCounts.containsKey(goldClue) && clueCounts.get(goldClue) > 0;
						
						// n11 is occurrences of the clue with this type, n01 the clue's other
						// occurrences, n10 the remaining multiword occurrences, and n00 the spans
						// that match no multiword clue, minus n01.
						int n11 = type.getValue();
						int n01 = clueCounts.get(goldClue) - n11;
						int n10 = mwNumEntities - n11;
						int n00 = mwNumAllEntities - mwNumEntities - n01;
						Double pmi = pmi(n11, n01, n10, n00);
						
						clueListWriter.append(pmi.toString());						
						clueListWriter.newLine();
					}
				}else{
					for(Map.Entry<String, Integer> type: goldClues.get(goldClue).entrySet()){
						clueListWriter.append(goldClue);
						clueListWriter.append('\t');
						clueListWriter.append(type.getKey());
						clueListWriter.append('\t');
						clueListWriter.append(type.getValue().toString());
						clueListWriter.append('\t');
						
						assert clueCounts.containsKey(goldClue);
						
						int n11 = type.getValue();
						int n01 = clueCounts.get(goldClue) - n11;
						// Same table built from word counts: n10 is other entity words and n00 is
						// non-entity words minus n01.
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
			
			BufferedWriter eventTypeWriter = FileAccessor.newWriter(config.getTrainFolder() + "eventTypes.txt.gz");
			for(Map.Entry<String, Integer> type: edgeTypes.entrySet()){
				eventTypeWriter.append(type.getKey());
				eventTypeWriter.append('\t');
				eventTypeWriter.append(type.getValue().toString());
				eventTypeWriter.newLine();
			}
			// A blank line separates the edge type block from the event type block that follows.
			eventTypeWriter.newLine();
			for(Map.Entry<String, Integer> type: eventTypes.entrySet()){
				eventTypeWriter.append(type.getKey());
				eventTypeWriter.append('\t');
				eventTypeWriter.append(type.getValue().toString());
				eventTypeWriter.newLine();
			}
			eventTypeWriter.flush();
			eventTypeWriter.close();
			
			if(config.useSRL()){
				for(Map.Entry<String, Map<String, Integer>> cover: srlTermCoverage.entrySet()){
					String entityType = cover.getKey();
					Map<String, Integer> current = srlTermCoverage.get(entityType);
					
					// The COUNT entry is the denominator for every ratio printed for this key.
					int count = current.get("COUNT");
					
					for(Map.Entry<String, Integer> role: cover.getValue().entrySet()){
						// write
						System.err.println("TERM:" + entityType + "-" + role.getKey() + "-" + (role.getValue()/(count +0.0)) + "(" + role.getValue() + "/" + count + ")");
					}
				}
				
				for(Map.Entry<String, Map<String, Integer>> cover: srlEdgeCoverage.entrySet()){
					String edgeType = cover.getKey();
					Map<String, Integer> current = srlEdgeCoverage.get(edgeType);
					
					// Every edge coverage key has COUNT, because each tallied edge adds it.
					int count = current.get("COUNT");
					
					for(Map.Entry<String, Integer> role: cover.getValue().entrySet()){
						// write
						System.err.println("EDGE:" + edgeType + "-" + role.getKey() + "-" + (role.getValue()/(count + 0.0)) + "(" + role.getValue() + "/" + count + ")");
					}
				}
				
			}
			
		}catch(IOException e){
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
	/**
	 * Pointwise mutual information log(n11 * n / (row * column)). E.g. n11 = 2, n01 = 1, n10 = 3,
	 * n00 = 4 give n = 10, row = 5, column = 3 and log(20 / 15), about 0.288.
	 */
	private Double pmi(int n11, int n01, int n10, int n00){
		double n = n11 + n01 + n10 + n00;
		
		double n1_ = n11 + n10;
		double n_1 = n11 + n01;
		assert n1_ != 0 && n_1 != 0: n1_ + ":" + n_1;
		
		return Math.log((n11*n)/(n1_*n_1));
	}
	
	public static void main(String args[]){
		// Reads settings from a fixed path. The training folder comes from the first argument if
		// given, or else from a default relative folder.
		Config config = new Config("config/Config.txt");
		
		GoldClueExtractor gce;
		
		if(args.length > 0){
			config.setTrainFolder(args[0], false);
			gce = new GoldClueExtractor(config);
		}else{
			config.setTrainFolder("test/Train/train/", false);
			gce = new GoldClueExtractor(config);
		}
		
		gce.run();
	}
}
