package cui;

import config.Config;

import coref.io.CorefA2FileReader;

import feature.FeatureGenerator;
import feature.LabelManager;
import feature.NodePairFeatureGenerator;

import io.A2FileReader;
import io.DocumentReader;
import io.FileAccessor;
import io.NamedEntityResultReader;
import io.ParseResultReader;
import io.ProteinResultReader;
import io.ResultReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import relation.EventNodePair;

import standoff.node.Document;

import utils.Pair;

/**
 * A binary event learner that writes training features and labels
 * for event node pairs.
 */
public class BinaryEventLearner {
	/**
	 * folder to save temp data in training phase
	 */
	protected String TRAINBASE;
	/**
	 * configuration data structure
	 */
	private Config config = null;
	
	/**
	 * A constructor
	 * 
	 * @param config		Configuration
	 */
	public BinaryEventLearner(Config config) {
		// This is a file-name prefix, not a folder. With a train folder "test/Train/train/",
		// features go to "test/Train/train/binary.features.txt.gz".
		this.TRAINBASE = config.getTrainFolder() + "binary.";
		this.config = config;
	}
	
	/**
	 * construct a document from a file base name
	 * 		get text and gold info from fileBase + txt file (defined in Config) and fileBase + ".split.gold.so"
	 * 		get parsing results from files fileBase + parser file names (defined in Config)
	 * 		get named entity, protein, coreference and .a2 results depending on Config
	 * @param fileBase		file base
	 * @return				constructed Document
	 */
	protected Document constructDocument(String fileBase) {
		DocumentReader docReader = new DocumentReader(config,
				fileBase + config.getTxtFile(),
				fileBase + ".split.gold.so");
		Document doc = docReader.getNextDocument();

		for (String parserId : config.getParserIds()) {
			Config.ParserConfig conf = config.getParserConfig(parserId);
			ParseResultReader parseResultReader = new ParseResultReader(config,
					fileBase + conf.getFileName(),
					conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}
		
		if (config.useSRL()) {
			ResultReader srlReader = new ResultReader(config,
					fileBase + ".split.srl.so",
					"SRL");
			srlReader.addResult(doc);
			srlReader.close();
		}
		
		NamedEntityResultReader neReader = new NamedEntityResultReader(config,
				fileBase + config.getEntityFile(),
				"NE");
		neReader.addResult(doc);
		neReader.close();
		
		if (config.stackTrigger()) {
			for (Pair<String, String> stackedFolder : config.getStackedFolders()) {
				// Stacked results are read from a parallel path, made by replacing the first
				// folder string with the second inside fileBase.
				NamedEntityResultReader stackedNeReader = new NamedEntityResultReader(config,
						fileBase.replace(stackedFolder.getFirst(), stackedFolder.getSecond()) + config.getEntityFile(),
						"NE");
				stackedNeReader.addResult(doc);
				stackedNeReader.close();
			}
		}
		
		if (config.useGivenEntity()) {
			ProteinResultReader protReader = new ProteinResultReader(this.config,
					fileBase + config.getNerFile(),
					"NER");
			protReader.addResult(doc);
			protReader.close();
		}
		
		if (config.doNER()) {
			NamedEntityResultReader nerReader = new NamedEntityResultReader(this.config,
					fileBase + ".event.prot.so.gz",
					"NER");
			nerReader.addResult(doc);
			nerReader.close();
		}
		
		A2FileReader a2Reader = new A2FileReader(fileBase + ".a2");
		a2Reader.addResult(doc);
		a2Reader.close();
		
		if (config.expandByCoref()) {
			ResultReader corefReader = new ResultReader(config, 
					fileBase + config.getCorefNeFile(),
					null);
			corefReader.addResult(doc);
			corefReader.close();
		}
		
		// A missing gold coreference file adds nothing, because that reader opens no stream.
		if (config.useGoldCoref()) {
			CorefA2FileReader corefA2Reader = new CorefA2FileReader(config, fileBase + ".split.coref.a2");
			corefA2Reader.addResult(doc);
			corefA2Reader.close();
		}

		// reorganize the document into hierarchy structure
		doc.organizeChildren();
		
		// close document reader
		docReader.close();
		
		return doc;
	}
	
	/**
	 * Pair class for a training sample
	 * 
	 */
	protected class NodePair {
		/**
		 * a BufferedWriter to save output
		 */
		private BufferedWriter featureWriter;
		/**
		 * an EventNodePair object
		 */
		private EventNodePair pair;
		
		/**
		 * a constructor
		 * 
		 * @param featureWriter			a BufferedWriter to save output
		 * @param pair					an EventNodePair object
		 */
		public NodePair(BufferedWriter featureWriter, EventNodePair pair) {
			this.featureWriter = featureWriter;
			this.pair = pair;
		}
		
		/**
		 * get BufferedWriter to save output
		 * 
		 * @return				BufferedWriter
		 */
		public BufferedWriter getFeatureWriter() {
			return this.featureWriter;
		}
		
		/**
		 * get EventNodePair object to save output
		 * 
		 * @return				A EventNodePair object
		 */
		public EventNodePair getPair() {
			return this.pair;
		}
		
		/**
		 * Get unique Label of this training sample
		 * 
		 * @return		name with offset of trigger:name with offset of argument
		 */
		public String getUniqLabel() {
			// Pairs whose trigger and argument agree in name and offset share this key, so their
			// labels are merged.
			return this.pair.getTrigger().getName() + pair.getTrigger().getOffset() + ":" +
					this.pair.getArgument().getName() + pair.getArgument().getOffset();
		}
	}
	
	/**
	 * Main method to process
	 * Get the list of files from which to collection gold training data from Config
	 * foreach file,
	 * 		construct a Document object from file base name
	 * 		create EventNodePair temp instances from the document
	 * 		foreach temp instance,
	 * 			convert to actual NodePair, collect features and labels
	 * 		foreach collected NodePair,
	 * 			compute feature vector
	 * 			write to feature file
	 * follow up the process, save the list of features, labels
	 * 		and close temp files
	 */
	private void run() {
		List<String> fileBaseList = this.config.getFileBaseList(this.config.getTrainFolder());
		
		NodePairFeatureGenerator fg = new NodePairFeatureGenerator(this.config, this.TRAINBASE + "features.txt.gz");
		LabelManager labelManager = new LabelManager(this.config, this.TRAINBASE + "labels.txt.gz");
		LabelManager trainFileLabelManager = new LabelManager(this.config, this.TRAINBASE + "trainlabels.txt.gz");
		Map<Integer, BufferedWriter> writerMap = new TreeMap<Integer, BufferedWriter>();
		
		// collect data and construct the samples
		for (String fileBase : fileBaseList) {
			if (config.getVerbose() > 0) {
				System.out.println("processing ... " + fileBase);
			}
			Document doc = constructDocument(fileBase);

			int nodePairs = doc.createEventNodePairs();
			if (this.config.getVerbose() > 1) {
				System.out.println("Number of EventNodePairs is " + nodePairs);
			}

			Map<String, List<EventNodePair>> eventNodePairs = doc.getEventNodePairs();
			
			// These maps are rebuilt for each document, so pairs are only merged within one
			// document.
			Map<String, NodePair> eventPairs = new TreeMap<String, NodePair>();
			Map<String, List<Integer>> eventPairTypes = new TreeMap<String, List<Integer>>();
			
			Set<String> entities = null;
			if (config.filterTypeByCorpus()) {
				entities = config.getCorpusEntity(doc.getCorpus());
			}
			
			for (Map.Entry<String, List<EventNodePair>> typeNodePairs : eventNodePairs.entrySet()) {
				// for each labeled event in a document, create training entries
				for (EventNodePair eventNodePair : typeNodePairs.getValue()) {
					// The filter applies only when filterTypeByCorpus is set. "&&" binds tighter
					// than "||", so a pair is skipped if the trigger type or argument type is
					// outside the corpus set. It is also skipped if the trigger is ignored as
					// negative and the label contains "::".
					if (entities != null) {
						if ((!entities.contains(eventNodePair.getTrigger().getTypeName())) ||
								(!entities.contains(eventNodePair.getArgument().getTypeName())) ||
								config.ignoreNegative(eventNodePair.getTrigger()) && eventNodePair.getLabel().contains("::")) // if one is not in the corpus, ignore it
						{
							continue;
						}
					}
					// Each file label gets its own training file, opened on first use and kept
					// until the run ends. For example, index 3 writes to TRAINBASE +
					// "3train.txt.gz".
					int fileLabel = trainFileLabelManager.get(eventNodePair.getFileLabel());
					if (!writerMap.containsKey(fileLabel)) {
						writerMap.put(fileLabel, 
								FileAccessor.newWriter(this.TRAINBASE + fileLabel + "train.txt.gz"));
					}
					BufferedWriter featureWriter = writerMap.get(fileLabel);
					NodePair pair = new NodePair(featureWriter, eventNodePair);
					
					// collect unique pairs and all their labels
					String uniqLabel = pair.getUniqLabel();
					// The first NodePair stored for a unique label is kept. Its writer receives
					// the line even if later pairs with the same trigger and argument carry a
					// different file label.
					if (!eventPairs.containsKey(uniqLabel)) {
						eventPairs.put(uniqLabel, pair);
					}
					if (!eventPairTypes.containsKey(uniqLabel)) {
						eventPairTypes.put(uniqLabel, new Vector<Integer>());
					}
					int label = labelManager.get(eventNodePair.getLabel());
					eventPairTypes.get(uniqLabel).add(label);
				}
			}

			// Each unique trigger-argument pair is written once, with every label collected for
			// it. Its features are computed once.
			for (Map.Entry<String, List<Integer>> eventPair : eventPairTypes.entrySet()) {
				EventNodePair pair = eventPairs.get(eventPair.getKey()).getPair();
				Map<Integer, Float> fv = fg.getFeatureVector(pair);
				FeatureGenerator.write(eventPairs.get(eventPair.getKey()).getFeatureWriter(), eventPair.getValue(), fv, doc.getCorpus());
			}
			
		}
		
		// Index maps are saved only after every document, so they cover all features and labels
		// seen in the run.
		fg.saveFeatureIndexMap();
		labelManager.saveLabelIndexMap();
		trainFileLabelManager.saveLabelIndexMap();
		
		try {
			// Every writer opened in the loop is flushed and closed here. Any failure ends the
			// process.
			for (BufferedWriter featureWriter : writerMap.values()) {
				featureWriter.flush();
				featureWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * main method of this class
	 * 
	 * @param args		args[0]-training folder
	 */
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		
		BinaryEventLearner bel;
		// Without an argument the default training folder is used.
		if (args.length > 0) {
			config.setTrainFolder(args[0]);
			bel = new BinaryEventLearner(config);
		} else {
			config.setTrainFolder("test/Train/train/");
			bel = new BinaryEventLearner(config);
		}
		bel.run();
	}
}
