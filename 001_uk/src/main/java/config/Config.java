package config;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import io.FileAccessor;
import jdbm.RecordManagerFactory;
import standoff.node.Node;
import utils.Pair;
import utils.Serializer;
import utils.Threshold;

/**
 * Settings of the event-extraction and coreference programs, read from a config file of
 * "KEY: value" lines (see config/Config.txt). A repeated key gives a list; a flag is on when
 * its value is "true". Setting the train folder loads the clue dictionary and the event types
 * that GoldClueExtractor wrote there (goldClues.txt.gz, eventTypes.txt.gz).
 */
public class Config {
	/**
	 * Names of one parser's output: its file suffix, the name its nodes carry, and the
	 * attributes that hold token ids, words, bases, parts of speech, heads and predicates.
	 */
	public static class ParserConfig {
		private String fileName;
		private String parserName;
		private Map<String, String> names = new TreeMap<String, String>();

		ParserConfig(String line) {
			String[] fields = line.trim().split("\\s+");
			parserName = fields[0];
			for (int i = 1; i < fields.length; i++) {
				String[] pair = fields[i].split("=", 2);
				names.put(pair[0], pair.length > 1 ? pair[1] : "");
			}
			fileName = names.get("file");
			if (names.containsKey("name")) {
				parserName = names.get("name");
			}
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getParserName() {
			return parserName;
		}

		public String getHeadName() {
			return names.get("head");
		}

		String get(String key) {
			return names.get(key);
		}
	}

	private static final Charset FILE_CHARSET = StandardCharsets.UTF_8;

	private ConfigMap map;
	private Map<String, ParserConfig> parsers = new TreeMap<String, ParserConfig>();
	private Map<String, Map<String, Double>> clueMap = null;
	private Map<String, Map<String, Double>> clueStemMap = null;
	private Map<String, List<List<Pair<String, String>>>> eventTypes = null;
	private Map<String, Map<String, Set<String>>> edgeTypes = null;
	private Map<String, Set<String>> dictionaries = null;
	private Map<String, Map<String, Double>> predTriggerMap = null;
	private Map<String, Map<String, Map<String, Integer>>> hedgeDictionaries = null;
	private Map<String, Map<String, byte[]>> databases = new TreeMap<String, Map<String, byte[]>>();
	/** Parsed values by key, so that the type tests do not parse the config again. */
	private Map<String, Object> parsed = new TreeMap<String, Object>();

	public Config(String fileName) {
		this(read(fileName));
	}

	public Config(ConfigMap map) {
		this.map = map;
		for (String line : values("PARSER")) {
			String id = line.trim().split("\\s+")[0];
			parsers.put(id, new ParserConfig(line));
		}
		if (has("DICTIONARY")) {
			dictionaries = new TreeMap<String, Set<String>>();
			for (String[] fields : fields("DICTIONARY")) {
				dictionaries.put(fields[0], new TreeSet<String>(readLines(getDictFolder() + fields[1])));
			}
		}
		if (has("HEDGE_DICTIONARY")) {
			hedgeDictionaries = new TreeMap<String, Map<String, Map<String, Integer>>>();
			for (String name : values("HEDGE_DICTIONARY")) {
				hedgeDictionaries.put(name.trim(), new TreeMap<String, Map<String, Integer>>());
			}
		}
		if (has("PRED_TRIGGER_FILE")) {
			predTriggerMap = readClues(getDictFolder() + get("PRED_TRIGGER_FILE"), null);
		}
		setTrainFolder(getTrainFolder(), true);
	}

	private static ConfigMap read(String fileName) {
		BufferedReader reader = FileAccessor.newReader(fileName);
		if (reader == null) {
			System.err.println("Cannot read config file " + fileName);
			System.exit(-1);
		}
		try {
			ConfigMap map = new ConfigMap(reader);
			reader.close();
			return map;
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read config file " + fileName, e);
		}
	}

	/** Merges the options of another config into this one, which keeps its own settings first. */
	public void add(Config other) {
		for (String key : other.map.getKeys()) {
			if (!map.containsKey(key)) {
				for (String value : other.map.get(key)) {
					map.add(key, value);
				}
				parsed.clear();
			}
		}
	}

	// ---- raw access ----

	private void put(String key, String value) {
		map.set(key, value);
		parsed.clear();
	}

	private boolean has(String key) {
		return map.containsKey(key);
	}

	private String get(String key) {
		return map.getFirst(key);
	}

	private String get(String key, String defaultValue) {
		String value = map.getFirst(key);
		return value == null ? defaultValue : value;
	}

	private List<String> values(String key) {
		List<String> values = map.get(key);
		return values == null ? Collections.<String>emptyList() : values;
	}

	/** Each value of the key split into words. */
	private List<String[]> fields(String key) {
		List<String[]> fields = new ArrayList<String[]>();
		for (String value : values(key)) {
			fields.add(value.trim().split("\\s+"));
		}
		return fields;
	}

	/** All words of all values of the key. */
	@SuppressWarnings("unchecked")
	private Set<String> set(String key) {
		if (parsed.containsKey("set " + key)) {
			return (Set<String>) parsed.get("set " + key);
		}
		Set<String> set = new LinkedHashSet<String>();
		for (String[] words : fields(key)) {
			set.addAll(Arrays.asList(words));
		}
		set.remove("");
		set = Collections.unmodifiableSet(set);
		parsed.put("set " + key, set);
		return set;
	}

	/** "KEY: a b c" lines as a → {b, c}. */
	private Map<String, Set<String>> setMap(String key) {
		Map<String, Set<String>> setMap = new TreeMap<String, Set<String>>();
		for (String[] words : fields(key)) {
			if (!setMap.containsKey(words[0])) {
				setMap.put(words[0], new TreeSet<String>());
			}
			setMap.get(words[0]).addAll(Arrays.asList(words).subList(1, words.length));
		}
		return setMap;
	}

	/** "KEY: a b" lines as a → b. */
	@SuppressWarnings("unchecked")
	private Map<String, String> pairMap(String key) {
		if (parsed.containsKey("pairs " + key)) {
			return new TreeMap<String, String>((Map<String, String>) parsed.get("pairs " + key));
		}
		Map<String, String> pairMap = new TreeMap<String, String>();
		for (String[] words : fields(key)) {
			if (words.length > 1) {
				pairMap.put(words[0], words[1]);
			}
		}
		parsed.put("pairs " + key, new TreeMap<String, String>(pairMap));
		return pairMap;
	}

	private boolean flag(String key) {
		return Boolean.parseBoolean(get(key, "false").trim());
	}

	private Threshold threshold(String key, String defaultValue) {
		String[] bounds = get(key, defaultValue).trim().split("\\s+");
		if (bounds.length > 1) {
			return new Threshold(Double.parseDouble(bounds[0]), Double.parseDouble(bounds[1]));
		}
		return new Threshold(Double.parseDouble(bounds[0]));
	}

	private static List<String> readLines(String fileName) {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = FileAccessor.newReader(fileName);
		if (reader == null) {
			System.err.println("Cannot read " + fileName);
			return lines;
		}
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					lines.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

	// ---- files and folders ----

	public static Charset getFileCharset() {
		return FILE_CHARSET;
	}

	public String getDictFolder() {
		return get("DICT_FOLDER", "");
	}

	public String getTrainFolder() {
		return get("TRAIN_FOLDER", "test/Train/train/");
	}

	public void setTrainFolder(String trainFolder) {
		setTrainFolder(trainFolder, true);
	}

	/**
	 * With load, the clue dictionary and the event types found in the folder replace the
	 * current ones (a missing file leaves none).
	 */
	public void setTrainFolder(String trainFolder, boolean load) {
		put("TRAIN_FOLDER", trainFolder);
		if (!load) {
			return;
		}
		clueMap = null;
		clueStemMap = null;
		eventTypes = null;
		edgeTypes = null;
		if (new File(trainFolder + "goldClues.txt.gz").exists()) {
			clueStemMap = new TreeMap<String, Map<String, Double>>();
			clueMap = readClues(trainFolder + "goldClues.txt.gz", clueStemMap);
		}
		if (new File(trainFolder + "eventTypes.txt.gz").exists()) {
			readEventTypes(trainFolder + "eventTypes.txt.gz");
		}
	}

	/**
	 * Reads "clue TAB type TAB count TAB pmi" lines into clue → type → pmi; stems, when asked
	 * for, gets the stem of each clue's base with the best pmi per type.
	 */
	private Map<String, Map<String, Double>> readClues(String fileName, Map<String, Map<String, Double>> stems) {
		Map<String, Map<String, Double>> clues = new TreeMap<String, Map<String, Double>>();
		for (String line : readLines(fileName)) {
			String[] fields = line.split("\t");
			double pmi = Double.parseDouble(fields[fields.length - 1]);
			if (!clues.containsKey(fields[0])) {
				clues.put(fields[0], new TreeMap<String, Double>());
			}
			clues.get(fields[0]).put(fields[1], pmi);
			if (stems != null && fields[0].lastIndexOf('/') > 0) {
				String stem = stem(fields[0].substring(0, fields[0].lastIndexOf('/')));
				if (!stems.containsKey(stem)) {
					stems.put(stem, new TreeMap<String, Double>());
				}
				Double best = stems.get(stem).get(fields[1]);
				stems.get(stem).put(fields[1], best == null ? pmi : Math.max(best, pmi));
			}
		}
		return clues;
	}

	/**
	 * Reads the edge types ("Trigger:Edge:Argument TAB count"), a blank line, then the event
	 * types ("Trigger:Role#Type:Role#Type TAB count").
	 */
	private void readEventTypes(String fileName) {
		edgeTypes = new TreeMap<String, Map<String, Set<String>>>();
		eventTypes = new TreeMap<String, List<List<Pair<String, String>>>>();
		BufferedReader reader = FileAccessor.newReader(fileName);
		try {
			boolean events = false;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.isEmpty()) {
					events = true;
					continue;
				}
				String[] parts = line.split("\t")[0].split(":");
				if (!events) {
					if (parts.length < 3) {
						continue;
					}
					if (!edgeTypes.containsKey(parts[0])) {
						edgeTypes.put(parts[0], new TreeMap<String, Set<String>>());
					}
					if (!edgeTypes.get(parts[0]).containsKey(parts[2])) {
						edgeTypes.get(parts[0]).put(parts[2], new TreeSet<String>());
					}
					edgeTypes.get(parts[0]).get(parts[2]).add(parts[1]);
				} else {
					List<Pair<String, String>> slots = new ArrayList<Pair<String, String>>();
					for (int i = 1; i < parts.length; i++) {
						String[] slot = parts[i].split("#", 2);
						slots.add(new Pair<String, String>(slot[0], slot.length > 1 ? slot[1] : ""));
					}
					if (!eventTypes.containsKey(parts[0])) {
						eventTypes.put(parts[0], new ArrayList<List<Pair<String, String>>>());
					}
					eventTypes.get(parts[0]).add(slots);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The path of each file of the folder that ends with the text suffix, without that suffix, sorted. */
	public List<String> getFileBaseList(String folder) {
		List<String> bases = new ArrayList<String>();
		String[] names = new File(folder).list();
		if (names == null) {
			System.err.println("Cannot list " + folder);
			return bases;
		}
		Arrays.sort(names);
		for (String name : names) {
			if (name.endsWith(getTxtFile())) {
				bases.add(folder + name.substring(0, name.length() - getTxtFile().length()));
			}
		}
		return bases;
	}

	public String getTxtFile() { return get("TXT_FILE", ".txt"); }
	public void setTxtFile(String file) { put("TXT_FILE", file); }
	public String getEntityFile() { return get("ENTITY_FILE", ".split.ne.so"); }
	public void setEntityFile(String file) { put("ENTITY_FILE", file); }
	public String getPredEntityFile() { return get("PRED_ENTITY_FILE", getEntityFile()); }
	public void setPredEntityFile(String file) { put("PRED_ENTITY_FILE", file); }
	public String getNerFile() { return get("NER_FILE", ".split.ner.so"); }
	public void setNerFile(String file) { put("NER_FILE", file); }
	public String getPairFile() { return get("PAIR_FILE", ".split.pair.so"); }
	public void setPairFile(String file) { put("PAIR_FILE", file); }
	public String getPredPairFile() { return get("PRED_PAIR_FILE", getPairFile()); }
	public void setPredPairFile(String file) { put("PRED_PAIR_FILE", file); }
	public String getEventFile() { return get("EVENT_FILE", ".split.event.so"); }
	public void setEventFile(String file) { put("EVENT_FILE", file); }
	public String getPredEventFile() { return get("PRED_EVENT_FILE", getEventFile()); }
	public void setPredEventFile(String file) { put("PRED_EVENT_FILE", file); }
	public String getCorefNeFile() { return get("COREF_NE_FILE", ".split.coref.ne.so"); }

	public boolean hasDocumentName() {
		return has("DOCUMENT_NAME") && !get("DOCUMENT_NAME").isEmpty();
	}

	public String getDocumentName() {
		return get("DOCUMENT_NAME");
	}

	/** Without a document name, a whole text file is one document. */
	public void setHasDocumentName(boolean hasDocumentName) {
		if (!hasDocumentName) {
			put("DOCUMENT_NAME", "");
		}
	}

	public List<String> getReferences() {
		return new ArrayList<String>(set("REFERENCE"));
	}

	public List<Pair<String, String>> getStackedFolders() {
		List<Pair<String, String>> folders = new ArrayList<Pair<String, String>>();
		for (String[] words : fields("STACKED_FOLDER")) {
			folders.add(new Pair<String, String>(words[0], words[1]));
		}
		return folders;
	}

	public List<String> getZones() {
		return new ArrayList<String>(set("ZONE"));
	}

	/** A file is an abstract unless its upper-case name contains one of the full-text marks. */
	public boolean isAbstract(String fileName) {
		for (String mark : set("FULL_TEXT")) {
			if (fileName.contains(mark.toUpperCase())) {
				return false;
			}
		}
		return true;
	}

	/** The corpus whose mark the upper-case file name contains ("CORPUS: name mark"), else "". */
	public String getCorpusName(String fileName) {
		for (String[] words : fields("CORPUS")) {
			if (words.length > 1 && fileName.contains(words[1].toUpperCase())) {
				return words[0];
			}
		}
		return "";
	}

	/** Entity types annotated in a corpus ("CORPUS_ENTITY: corpus type ..."). */
	public Set<String> getCorpusEntity(String corpus) {
		Set<String> types = setMap("CORPUS_ENTITY").get(corpus);
		return types == null ? new TreeSet<String>() : types;
	}

	/** Whether one of the types is annotated in the corpus. */
	public boolean includes(Set<String> types, String corpus) {
		Set<String> corpusTypes = getCorpusEntity(corpus);
		for (String type : types) {
			if (corpusTypes.contains(type.replaceFirst("gold", ""))) {
				return true;
			}
		}
		return false;
	}

	// ---- parsers ----

	public Set<String> getParserIds() {
		return parsers.keySet();
	}

	public ParserConfig getParserConfig(String parserId) {
		return parsers.get(parserId);
	}

	/** An attribute name of the parser known by that id or by that name. */
	private String parserName(String parserId, String key) {
		if (parserId == null) {
			return null;
		}
		for (Map.Entry<String, ParserConfig> parser : parsers.entrySet()) {
			if (parser.getKey().equals(parserId) || parser.getValue().getParserName().equals(parserId)) {
				return parser.getValue().get(key);
			}
		}
		return null;
	}

	public String getTokId(String parserId) { return parserName(parserId, "tokid"); }
	public String getWordName(String parserId) { return parserName(parserId, "word"); }
	public String getBaseName(String parserId) { return parserName(parserId, "base"); }
	public String getPosName(String parserId) { return parserName(parserId, "pos"); }
	public String getLexEntryName(String parserId) { return parserName(parserId, "lexentry"); }
	public String getPredName(String parserId) { return parserName(parserId, "pred"); }
	public String getHeadName(String parserId) { return parserName(parserId, "head"); }

	/** The parser's head attributes ("heads=a,b"), or its single head attribute. */
	public Set<String> getHeadNames(String parserId) {
		Set<String> names = new TreeSet<String>();
		String heads = parserName(parserId, "heads");
		if (heads != null) {
			names.addAll(Arrays.asList(heads.split(",")));
		} else if (getHeadName(parserId) != null) {
			names.add(getHeadName(parserId));
		}
		return names;
	}

	/** Dependencies the parser lists as "ignore=a,b" are not stored. */
	public boolean isIgnoreDep(String parserId, String dep) {
		String ignore = parserName(parserId, "ignore");
		return ignore != null && Arrays.asList(ignore.split(",")).contains(dep);
	}

	/** Dependencies the parser lists as "shortcut=a,b" also link the head words directly. */
	public boolean isShortCutDep(String parserId, String dep) {
		String shortcut = parserName(parserId, "shortcut");
		return shortcut != null && Arrays.asList(shortcut.split(",")).contains(dep);
	}

	/** Stand-off layers whose attribute names carry "_n" suffixes ("STANFORD_DEPENDENCY: id"). */
	public boolean isStanfordDependency(String standOffId) {
		return standOffId != null && set("STANFORD_DEPENDENCY").contains(standOffId);
	}

	public Set<String> getWordRepresentationParsers() {
		return new LinkedHashSet<String>(set("WORD_REPRESENTATION_PARSER"));
	}

	// ---- types ----

	public Collection<String> getGoldEntities() {
		return new LinkedHashSet<String>(set("GOLD_ENTITY"));
	}

	public boolean isGoldEntity(String type) {
		return set("GOLD_ENTITY").contains(type);
	}

	public boolean isEvent(String type) {
		return set("EVENT").contains(type) || isComplexEvent(type);
	}

	public boolean isComplexEvent(String type) {
		return set("COMPLEX_EVENT").contains(type) || isRegulatoryEvent(type);
	}

	public boolean isRegulatoryEvent(String type) {
		return set("REGULATORY_EVENT").contains(type);
	}

	public boolean isEdge(String name) {
		return set("EDGE").contains(name) || set("EDGE").contains(getGeneralEdge(name));
	}

	/** Trigger types predicted by the trigger classifier: the events and the PRED_ENTITY types. */
	public boolean isPredEntity(String type) {
		return isEvent(type) || set("PRED_ENTITY").contains(type);
	}

	public Set<String> getPredNamedEntities() {
		return new LinkedHashSet<String>(set("PRED_NAMED_ENTITY"));
	}

	public boolean isPredNamedEntity(String type) {
		return set("PRED_NAMED_ENTITY").contains(type);
	}

	public boolean isPredictNamedEntity(String type) {
		return isPredNamedEntity(type);
	}

	/** Types that are meta-knowledge cues rather than triggers. */
	public boolean isMetaType(String type) {
		return set("META_TYPE").contains(type.replaceFirst("gold", ""));
	}

	/** The types a sentence must hold for an event type ("REQUIRED_ENTITY: event type ..."); a fresh set. */
	public Set<String> getRequiredEntities(String type) {
		Set<String> types = setMap("REQUIRED_ENTITY").get(type.replaceFirst("gold", ""));
		return types == null ? new TreeSet<String>(getGoldEntities()) : new TreeSet<String>(types);
	}

	public boolean isRequiredEntity(String type) {
		return isGoldEntity(type);
	}

	/** Numbered roles fall back to their base role: Theme2 → Theme. */
	public String getGeneralEdge(String edge) {
		return edge.replaceFirst("[0-9]+$", "");
	}

	public String getGeneralTrigger(String type) {
		String general = pairMap("GENERAL_TRIGGER").get(type);
		return general == null ? type : general;
	}

	public String getGeneralArgument(String type) {
		String general = pairMap("GENERAL_ARGUMENT").get(type);
		return general == null ? type : general;
	}

	/** Element names whose real name is in an attribute ("GENERAL_ENTITY: name attribute ..."). */
	public Map<String, List<String>> getGeneralEntities() {
		Map<String, List<String>> entities = new TreeMap<String, List<String>>();
		for (Map.Entry<String, Set<String>> entry : setMap("GENERAL_ENTITY").entrySet()) {
			entities.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
		}
		return entities;
	}

	/** Named-entity tool types renamed to this config's types ("GIVEN_ENTITY: from to"). */
	public Map<String, String> getGivenEntityMap() {
		return pairMap("GIVEN_ENTITY");
	}

	/** Trigger types read in the reverse direction ("REVERSE_EVENT: type reverseType"). */
	public Map<String, String> getReverseEventMap() {
		return pairMap("REVERSE_EVENT");
	}

	public Map<String, String> getForwardEventMap() {
		Map<String, String> forward = new TreeMap<String, String>();
		for (Map.Entry<String, String> entry : getReverseEventMap().entrySet()) {
			forward.put(entry.getValue(), entry.getKey());
		}
		return forward;
	}

	/** Parent types ("PARENT_TYPE: type parent ..."). */
	public Set<String> getParentTypes(String type) {
		Set<String> parents = setMap("PARENT_TYPE").get(type);
		return parents == null ? new TreeSet<String>() : parents;
	}

	public Set<String> getTrigExpansion(String type) {
		return setMap("TRIGGER_EXPANSION").get(type);
	}

	public Set<String> getArgExpansion(String type) {
		return setMap("ARGUMENT_EXPANSION").get(type);
	}

	public Map<String, List<List<Pair<String, String>>>> getEventTypes() {
		return eventTypes;
	}

	public Map<String, Map<String, Set<String>>> getEdgeTypes() {
		return edgeTypes;
	}

	/** Role groups whose numbered members are sorted together ("EDGE_SORT: group role ..."). */
	public Map<String, Set<String>> getEdgeSortMap() {
		return setMap("EDGE_SORT");
	}

	/** Negative pairs of these trigger types are left out of training ("IGNORE_NEGATIVE: type ..."). */
	public boolean ignoreNegative(Node trigger) {
		return set("IGNORE_NEGATIVE").contains(trigger.getTypeName());
	}

	/** The hedge type of a meta-knowledge category "Value@Category", that is its value. */
	public String getHedgeType(String category) {
		return category.split("@")[0];
	}

	public String getMetaCategory(String category) {
		String[] parts = category.split("@");
		return parts[parts.length - 1];
	}

	// ---- dictionaries and resources ----

	public Map<String, Map<String, Double>> getClueMap() {
		return clueMap;
	}

	public Map<String, Map<String, Double>> getClueStemMap() {
		return clueStemMap;
	}

	public Map<String, Map<String, Double>> getPredTriggerMap() {
		return predTriggerMap;
	}

	/** Regular expressions that mark trigger types in a sentence ("CLUE_PATTERN: regex type ..."); a fresh copy. */
	public Map<String, Set<String>> getCluePatterns() {
		return setMap("CLUE_PATTERN");
	}

	public Map<String, Set<String>> getDictionaries() {
		return dictionaries;
	}

	public Map<String, Map<String, Map<String, Integer>>> getHedgeDictionaries() {
		return hedgeDictionaries;
	}

	public boolean hasHedgeDictionary() {
		return hedgeDictionaries != null;
	}

	/** The forms a "base/POS" word key is looked up under: itself and its lower case. */
	public Set<String> expand(String wordKey) {
		Set<String> forms = new TreeSet<String>();
		forms.add(wordKey);
		forms.add(wordKey.toLowerCase());
		return forms;
	}

	/** A light suffix-stripping stemmer over the lower-cased word. */
	public String stem(String word) {
		String stem = word.toLowerCase();
		for (String suffix : new String[] { "ations", "ation", "ings", "ing", "ions", "ion", "ed", "es", "s" }) {
			if (stem.endsWith(suffix) && stem.length() - suffix.length() >= 3) {
				return stem.substring(0, stem.length() - suffix.length());
			}
		}
		return stem;
	}

	/**
	 * Word-cluster database (CLUSTER_DB: the name ClusterDBCreator or GClusterDBCreator was given),
	 * null when none is configured.
	 */
	public Map<String, byte[]> getClusterDB() {
		return database("CLUSTER_DB");
	}

	/** Phrase-cluster database (PHRASE_CLUSTER_DB), null when none is configured. */
	public Map<String, byte[]> getPhraseClusterDB() {
		return database("PHRASE_CLUSTER_DB");
	}

	/** Word-representation database (WORD_REP_DB: the name SoyerhWordRepDBCreator was given). */
	public Map<String, byte[]> getWordRepDB() {
		return database("WORD_REP_DB");
	}

	public Map<Integer, Float> getClusters(String word) {
		Map<Integer, Float> clusters = lookUp(getClusterDB(), word);
		return clusters == null ? new TreeMap<Integer, Float>() : clusters;
	}

	public Map<Integer, Float> getPhraseClusters(String phrase) {
		Map<Integer, Float> clusters = lookUp(getPhraseClusterDB(), phrase);
		return clusters == null ? new TreeMap<Integer, Float>() : clusters;
	}

	public List<Float> getWordRep(String word) {
		List<Float> wordRep = lookUp(getWordRepDB(), word);
		return wordRep == null ? new ArrayList<Float>() : wordRep;
	}

	/** The "DB" map of the jdbm database named by the key, opened once. */
	@SuppressWarnings("unchecked")
	private Map<String, byte[]> database(String key) {
		if (!has(key)) {
			return null;
		}
		if (!databases.containsKey(key)) {
			try {
				databases.put(key, RecordManagerFactory.createRecordManager(get(key).trim()).<String, byte[]>treeMap("DB"));
			} catch (IOException e) {
				throw new IllegalStateException("Cannot open database " + get(key), e);
			}
		}
		return databases.get(key);
	}

	/** The deserialized value stored for the key, null when there is none. */
	@SuppressWarnings("unchecked")
	private static <T> T lookUp(Map<String, byte[]> database, String key) {
		if (database == null || database.get(key) == null) {
			return null;
		}
		try {
			return (T) Serializer.deserialize(database.get(key));
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot read the value of " + key, e);
		}
	}

	public Map<String, Map<Integer, Double>> getDocLDATopic() {
		return new TreeMap<String, Map<Integer, Double>>();
	}

	public Map<String, Map<String, Map<Integer, Double>>> getWordLDATopic() {
		return new TreeMap<String, Map<String, Map<Integer, Double>>>();
	}

	public List<String> getPPICorpora() {
		return new ArrayList<String>(set("PPI_CORPUS"));
	}

	public Set<String> getSelfTriggerPredictors() { return new LinkedHashSet<String>(set("SELF_TRIGGER_PREDICTOR")); }
	public Set<String> getSelfEventPredictors() { return new LinkedHashSet<String>(set("SELF_EVENT_PREDICTOR")); }
	public Set<String> getSelfAttrPredictors() { return new LinkedHashSet<String>(set("SELF_ATTR_PREDICTOR")); }
	public Set<String> getSelfEdgePredictors() { return new LinkedHashSet<String>(set("SELF_EDGE_PREDICTOR")); }

	// ---- thresholds and run control ----

	public Threshold getThreshold() { return threshold("THRESHOLD", "0.5"); }
	public Threshold getComplexThreshold() { return threshold("COMPLEX_THRESHOLD", "0.5"); }
	public Threshold getProtThreshold() { return threshold("PROT_THRESHOLD", "0.5"); }
	public Threshold getSentenceThreshold() { return threshold("SENTENCE_THRESHOLD", "0.5"); }

	/** The confidence region of self-training examples ("SELF_TRAIN_THRESHOLD: lower upper"), or null. */
	public Threshold getSelfTrainThreshold() {
		return has("SELF_TRAIN_THRESHOLD") ? threshold("SELF_TRAIN_THRESHOLD", "0") : null;
	}

	/** Two confidences of one decision, combined as their mean. */
	public double mergeConfidence(double first, double second) {
		return (first + second) / 2.0;
	}

	public int getVerbose() {
		return Integer.parseInt(get("VERBOSE", "0").trim());
	}

	public void setVerbose(int verbose) {
		put("VERBOSE", Integer.toString(verbose));
	}

	// ---- flags ----

	public boolean doNER() {
		return flag("DO_NER");
	}

	public boolean entityRequired() {
		return flag("ENTITY_REQUIRED");
	}

	public boolean expandByCoref() {
		return flag("EXPAND_BY_COREF");
	}

	public boolean expandClue() {
		return flag("EXPAND_CLUE");
	}

	public boolean filterSentence() {
		return flag("FILTER_SENTENCE");
	}

	public boolean filterTrigger() {
		return flag("FILTER_TRIGGER");
	}

	public boolean filterTriggerType() {
		return flag("FILTER_TRIGGER_TYPE");
	}

	public boolean filterTypeByCorpus() {
		return flag("FILTER_TYPE_BY_CORPUS");
	}

	public boolean forceRelation() {
		return flag("FORCE_RELATION");
	}

	public boolean outputDetail() {
		return flag("OUTPUT_DETAIL");
	}

	public boolean outputRelAnnotation() {
		return flag("OUTPUT_REL_ANNOTATION");
	}

	public boolean stackEdge() {
		return flag("STACK_EDGE");
	}

	public boolean stackEvent() {
		return flag("STACK_EVENT");
	}

	public boolean stackTrigger() {
		return flag("STACK_TRIGGER");
	}

	public boolean useAceEvaluation() {
		return flag("USE_ACE_EVALUATION");
	}

	public boolean useByteOffset() {
		return flag("USE_BYTE_OFFSET");
	}

	public boolean useCooccMention() {
		return flag("USE_COOCC_MENTION");
	}

	public boolean useCoref() {
		return flag("USE_COREF");
	}

	public boolean useCorefFE() {
		return flag("USE_COREF_FE");
	}

	public boolean useCorefPR() {
		return flag("USE_COREF_PR");
	}

	public boolean useDependency() {
		return flag("USE_DEPENDENCY");
	}

	public boolean useDependencyType() {
		return flag("USE_DEPENDENCY_TYPE");
	}

	public boolean useEasyDA() {
		return flag("USE_EASY_DA");
	}

	public boolean useEnjuDependencyType() {
		return flag("USE_ENJU_DEPENDENCY_TYPE");
	}

	public boolean useEntityAttributes() {
		return flag("USE_ENTITY_ATTRIBUTES");
	}

	public boolean useEntitySurface() {
		return flag("USE_ENTITY_SURFACE");
	}

	public boolean useEvent() {
		return flag("USE_EVENT");
	}

	public boolean useGivenEntity() {
		return flag("USE_GIVEN_ENTITY");
	}

	public boolean useGoldCoref() {
		return flag("USE_GOLD_COREF");
	}

	public boolean useGoldEntity() {
		return flag("USE_GOLD_ENTITY");
	}

	public boolean useHash() {
		return flag("USE_HASH");
	}

	public boolean useIntersent() {
		return flag("USE_INTERSENT");
	}

	public boolean useLDA() {
		return flag("USE_LDA");
	}

	public boolean useLDASplit() {
		return flag("USE_LDA_SPLIT");
	}

	public boolean useLexicalFeature() {
		return flag("USE_LEXICAL_FEATURE");
	}

	public boolean useMaximalCombination() {
		return flag("USE_MAXIMAL_COMBINATION");
	}

	public boolean useMinumumLabel() {
		return flag("USE_MINUMUM_LABEL");
	}

	public boolean usePPI() {
		return flag("USE_PPI");
	}

	public boolean useSRL() {
		return flag("USE_SRL");
	}

	public boolean useSelfAttrPredictor() {
		return flag("USE_SELF_ATTR_PREDICTOR");
	}

	public boolean useSelfEdgePredictor() {
		return flag("USE_SELF_EDGE_PREDICTOR");
	}

	public boolean useSelfEventPredictor() {
		return flag("USE_SELF_EVENT_PREDICTOR");
	}

	public boolean useSelfRelation() {
		return flag("USE_SELF_RELATION");
	}

	public boolean useSelfTriggerPredictor() {
		return flag("USE_SELF_TRIGGER_PREDICTOR");
	}

	public boolean useSurfaceString() {
		return flag("USE_SURFACE_STRING");
	}

	public boolean useWordRepFeature() {
		return flag("USE_WORD_REP_FEATURE");
	}

	public boolean outputTestVector() {
		return flag("OUTPUT_TEST_VECTOR");
	}

	public void outputTestVector(boolean value) {
		put("OUTPUT_TEST_VECTOR", Boolean.toString(value));
	}

	public boolean skipEnjuCoord() {
		return flag("SKIP_ENJU_COORD");
	}

	public void skipEnjuCoord(boolean value) {
		put("SKIP_ENJU_COORD", Boolean.toString(value));
	}

	public boolean uniqEnjuCoord() {
		return flag("UNIQ_ENJU_COORD");
	}

	public void uniqEnjuCoord(boolean value) {
		put("UNIQ_ENJU_COORD", Boolean.toString(value));
	}

	public boolean useReferenceClueModel() {
		return flag("USE_REFERENCE_CLUE_MODEL");
	}

	public void useReferenceClueModel(boolean value) {
		put("USE_REFERENCE_CLUE_MODEL", Boolean.toString(value));
	}

	public boolean useReferenceEdgeModel() {
		return flag("USE_REFERENCE_EDGE_MODEL");
	}

	public void useReferenceEdgeModel(boolean value) {
		put("USE_REFERENCE_EDGE_MODEL", Boolean.toString(value));
	}

	public boolean useReferenceHedgeModel() {
		return flag("USE_REFERENCE_HEDGE_MODEL");
	}

	public void useReferenceHedgeModel(boolean value) {
		put("USE_REFERENCE_HEDGE_MODEL", Boolean.toString(value));
	}

	public boolean useSelfReferenceModel() {
		return flag("USE_SELF_REFERENCE_MODEL");
	}

	public void useSelfReferenceModel(boolean value) {
		put("USE_SELF_REFERENCE_MODEL", Boolean.toString(value));
	}

}
