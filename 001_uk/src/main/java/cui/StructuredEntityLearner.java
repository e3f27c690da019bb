package cui;

import config.Config;

import coref.io.CorefA2FileReader;

import feature.FeatureGenerator;
import feature.LabelManager;
import feature.StructuredEntityFeatureGenerator;

import io.DocumentReader;
import io.EventSentenceResultReader;
import io.FileAccessor;
import io.ParseResultReader;
import io.ProteinResultReader;
import io.ResultReader;

import java.io.BufferedWriter;
import java.io.IOException;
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
import standoff.nodecollection.Sentence;
import standoff.nodecollection.SentenceNamedEntity;

public class StructuredEntityLearner {
	/**
	 * Prefix for every output file: the training folder followed by "ner.".
	 */
	private String TRAINBASE;
	private Config config = null;
	
	public StructuredEntityLearner(Config config){
		this.config = config;
		this.TRAINBASE = config.getTrainFolder() + "ner.";
	}
	/**
	 * Loads the text and gold split standoff, then layers on parse results for each configured
	 * parser, followed by the optional SRL, given-entity, coref-expanded and gold coref
	 * annotations.
	 */
	private Document constructDocument(String fileBase){
		
		DocumentReader docReader = new DocumentReader(config, fileBase + config.getTxtFile(), 
				fileBase + ".split.gold.so");
		Document doc = docReader.getNextDocument();
		docReader.close();

		// read parse data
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
		
		if(config.useGivenEntity()){
			ProteinResultReader protReader = new ProteinResultReader(config, fileBase + config.getNerFile(), "NER");
			protReader.addResult(doc);
			protReader.close();
		}
		if(config.expandByCoref()){
			ResultReader corefReader = new ResultReader(config, fileBase + config.getCorefNeFile(), null);
			corefReader.addResult(doc);
			corefReader.close();
		}
		
		if(config.useGoldCoref()){
			CorefA2FileReader corefA2Reader = new CorefA2FileReader(config, fileBase + ".split.coref.a2");
			corefA2Reader.addResult(doc);
			corefA2Reader.close();
		}		
		// Runs only after every layer has been added, so the reorganisation covers all of them.
		doc.organizeChildren();
		return doc;
	}
	
	private boolean isLegal(String prevType, String currentType, boolean isFirstWord){
		if(isFirstWord)
			return! currentType.equals("I");
		else{
			if(prevType.equals("O") && currentType.equals("I"))
				return false;
			else
				return true;
		}
	}
	
	private void run(){
		List<String> fileBaseList = config.getFileBaseList(config.getTrainFolder());
		StructuredEntityFeatureGenerator fg = new StructuredEntityFeatureGenerator(config, TRAINBASE + "features.txt.gz");
		
		LabelManager trainFileLabelManager = new LabelManager(config, TRAINBASE + "trainlabels.txt.gz");
		LabelManager labelManager = new LabelManager(config, TRAINBASE + "labels.txt.gz");
		// Holds one writer per file label, opened the first time that label is met and closed only
		// at the end of run.
		Map<Integer, BufferedWriter> writerMap = new TreeMap<Integer, BufferedWriter>();
		
		for(String fileBase: fileBaseList){
			if(config.getVerbose() > 0)
				System.out.println("processing ... " + fileBase);
			Document doc = constructDocument(fileBase);
			// Every sentence's confidence is reset to 0 before the event sentence reader marks the
			// sentences it lists.
			if(config.filterSentence()){
				for(Sentence sentence: doc.getSentences())
					sentence.setConfidence(0.0);
				EventSentenceResultReader sentReader = new EventSentenceResultReader(config, fileBase + ".event.sent.so.gz");
				sentReader.setEventSentence(doc);
				sentReader.close();
			}
			
			// Records, per word string, how often each tag has been seen in this document; it
			// carries over from one target entity type to the next.
			Map<String, Map<String, Integer>> predHistory = new TreeMap<String, Map<String, Integer>>();

			for(String targetEntity: config.getPredNamedEntities()){
				String goldEntityType = "gold" + targetEntity;
				// The label for "gold" plus the type picks the output file, so each target type
				// gets its own train file.
				int fileLabel = trainFileLabelManager.get(goldEntityType);
				if(! writerMap.containsKey(fileLabel))
					writerMap.put(fileLabel, FileAccessor.newWriter(TRAINBASE + fileLabel + "train.txt.gz"));
				BufferedWriter featureWriter = writerMap.get(fileLabel);

				List<Sentence> sentences = doc.getSentences();
				for(Sentence sentence: sentences){
					List<Word> mapWords = sentence.getWordList("gdep");
					if(mapWords.size() == 0)
						continue;
					Word firstWord = mapWords.get(0);
					// Drops the tags left by the previous target type, because the same Word
					// objects are reused for every type.
					for(Word word: mapWords)
						word.clearStructureTypes();
					for(SentenceNamedEntity SNE: sentence.getNamedEntities()){
						if(SNE.isGold()){
							Map<Offset, Word> mapInnerWords = SNE.getInnerWords("gdep");

							// An entity with one inner word, or none (then its first best word is
							// used), yields only a B tag.
							if(mapInnerWords.size() < 2){
								Word word = null;
								if(mapInnerWords.size() == 0)
									word = SNE.getBestWords("gdep").iterator().next();
								else
									word = mapInnerWords.values().iterator().next();
								for(Node node: SNE.getGoldEntities().values()){
									if(! targetEntity.equals(node.getTypeName()))
										continue;
									word.addStructureType("", "B");
								}
								for(Node node: SNE.getGoldClueNodes().values()){
									if(! targetEntity.equals(node.getTypeName()))
										continue;
									word.addStructureType("", "B");
								}
							}
							else{
								Iterator<Word> iterator = mapInnerWords.values().iterator();
								Word word = iterator.next();
								for(Node node: SNE.getGoldEntities().values()){
									if(! targetEntity.equals(node.getTypeName()))
										continue;
									word.addStructureType("", "B");								}
								for(Node node: SNE.getGoldClueNodes().values()){
									if(! targetEntity.equals(node.getTypeName()))
										continue;
									word.addStructureType("", "B");								}
								
								String prevType = "B";
								while(iterator.hasNext()){
									Word word2 = iterator.next();
										
									for(Node node: SNE.getGoldEntities().values()){
										if(! targetEntity.equals(node.getTypeName()))
											continue;
											
										if(iterator.hasNext())
											word2.addStructureType(prevType, "I");
										else
											word2.addStructureType(prevType, "I");
									}
									
									for(Node node: SNE.getGoldClueNodes().values()){
										if(! targetEntity.equals(node.getTypeName()))
											continue;
											
										if(iterator.hasNext())
											word2.addStructureType(prevType, "I");
										else
											word2.addStructureType(prevType, "I");
									}
									
									prevType = "I";
								}
							}
						}
					}
					
					// Any word not covered by a matching gold entity is tagged O.
					for(Word word: mapWords){
						if(word.getStructureTypes().size() == 0)
							word.addStructureType("", "O");
					}
					
					// "S" stands for the sentence start; since a word can carry several tags, one
					// instance is written per previous tag.
					Set<String> prevTypes = new TreeSet<String>();
					prevTypes.add("S");
					for(Word word: mapWords){
						for(String prevType: prevTypes){
							List<Integer> types = new Vector<Integer>();
							for(String currentType: word.getStructureTypes().keySet()){
								// A tag is kept only if it is legal and was recorded either
								// without a required previous tag ("") or with this exact previous
								// tag.
								if(isLegal(prevType, currentType, word == firstWord)){
									if(word.getStructureTypes().get(currentType).contains("") || word.getStructureTypes().get(currentType).contains(prevType))
										types.add(labelManager.get(currentType));
								}
							}
							
							if(types.size() > 0){
								Map<Integer, Float> fv = fg.getFeatureVector(word.getNodeCollection(), prevType, predHistory);
								// Instances for which the generator returns no vector are skipped.
								if(fv == null)
									continue;
								FeatureGenerator.write(featureWriter, types, fv, doc.getCorpus());
							}
						}
						// The history is updated only after this word's instances are written, so
						// its own tags feed only later words.
						if(! predHistory.containsKey(word.getString()))
							predHistory.put(word.getString(), new TreeMap<String, Integer>());
						Map<String, Integer> predTypes = predHistory.get(word.getString());
						
						for(String type: word.getStructureTypes().keySet()){
							if(predTypes.containsKey(type))
								predTypes.put(type, predTypes.get(type) + 1);
							else
								predTypes.put(type, 1);
						}
						predHistory.put(word.getString(), predTypes);
						// The next word's candidate previous tags are every tag given to this
						// word.
						prevTypes = word.getStructureTypes().keySet();
					}

				}
			}
		}
		fg.saveFeatureIndexMap();
		labelManager.saveLabelIndexMap();
		trainFileLabelManager.saveLabelIndexMap();
		// An IOException while closing the writers ends the program with status -1.
		try{for(BufferedWriter featureWriter: writerMap.values()){
				featureWriter.flush();
				featureWriter.close();
			}
		} catch(IOException e){
			e.printStackTrace();
			System.exit(-1);
		}	
	}
	
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		StructuredEntityLearner nel;
		// The first argument, if present, replaces the default training folder.
		if(args.length > 0){
			config.setTrainFolder(args[0]);
			nel = new StructuredEntityLearner(config);
		}
		else{
			config.setTrainFolder("test/Train/train/");
			nel = new StructuredEntityLearner(config);
		}
		nel.run();
	}
}
