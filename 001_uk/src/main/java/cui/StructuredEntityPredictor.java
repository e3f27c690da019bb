/*
 * Runs BIO-tagged named-entity prediction over documents, using one liblinear model per target
 * entity type, and writes each predicted span with a confidence to a standoff file for that
 * document. constructDocument builds a document from its text, its sentence split, its parser
 * outputs and optional SRL, entity and coreference layers. processDocument then decodes each
 * sentence word by word, keeping several candidate tag paths, and scores each finished span by the
 * geometric mean of its word probabilities. Predictions are also compared with gold entity spans
 * through the shared Results object. init must run before any document is processed, because it
 * loads the feature map, the label maps and the models; run handles a fixed list of file bases,
 * while waitAndRun reads file bases from standard input until the input ends.
 */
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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import liblinear.FeatureNode;
import liblinear.Linear;
import liblinear.Model;

import standoff.Offset;
import standoff.node.Document;
import standoff.node.Node;
import standoff.node.Word;
import standoff.nodecollection.Sentence;
import standoff.nodecollection.SentenceNamedEntity;

import utils.Results;
import utils.Threshold;

public class StructuredEntityPredictor {
    protected String modelFolder;
    /**
     * Common prefix for every model artifact: the training folder followed by "ner.". For example,
     * a folder "m/" gives "m/ner.features.txt.gz" and "m/ner.3model.gz".
     */
    protected String modelBase;
    
    /**
     * Folder whose file bases init lists. It is null in the standard-input mode, where file bases
     * arrive line by line instead.
     */
    protected String testBase;
    /**
     * Models keyed by the index that a training-file label has in trainFileLabelManager;
     * processDocument finds the model for target T through the label "gold" + T.
     */
    protected Map<Integer, Model> models;
    
    /**
     * Per-model writers for feature vectors, filled only when test-vector output is on and keyed
     * the same way as models; run closes them.
     */
    protected Map<Integer, BufferedWriter> testVectorWriters;
    
    /**
     * Pairs a span offset with a base string, a type and a confidence. Instances order by offset
     * alone, so two clue words with equal offsets compare as equal.
     */
    public class ClueWord implements Comparable<ClueWord> {
        public Offset offset;
        public String base;
        public String type;
        public double confidence;
        
        public ClueWord(Offset offset, String base, String type, double confidence) {
            this.offset = offset;
            this.base = base;
            this.type = type;
            this.confidence = confidence;
        }
        
        public int compareTo(ClueWord rt) {
            return this.offset.compareTo(rt.offset);
        }
    }
    
    private Config config = null;
    
    /**
     * File bases handled by run; set only when a test folder is given.
     */
    private List<String> fileBaseList;

    private StructuredEntityFeatureGenerator featureGenerator;
    private LabelManager labelManager;
    /**
     * Maps "gold" + target names to model indexes. labelManager, by contrast, maps model class
     * labels to the tag strings that processDocument tests as "O", "B..." and "I...".
     */
    private LabelManager trainFileLabelManager;
    
	public StructuredEntityPredictor(Config config) {
		// Defaults the test folder to the development split.
		this(config, "test/Train/dev/");
	}

	public StructuredEntityPredictor(Config conf, String testFolder) {
	    config = conf;
		modelFolder = conf.getTrainFolder();
		modelBase = modelFolder + "ner.";
		
		testBase = testFolder;
		models = new TreeMap<Integer, Model>();
		
		testVectorWriters = new TreeMap<Integer, BufferedWriter>();

		// init fills models and testVectorWriters, so both maps must exist before this call.
		init();
		
	}
	
	/**
	 * Reads the document text and the gold sentence split, then lets each enabled reader add its
	 * layer; organizeChildren runs only after all layers are attached.
	 */
	private Document constructDocument(String fileBase) {
	    DocumentReader docReader = new DocumentReader(config, fileBase + config.getTxtFile(), fileBase + ".split.gold.so");
        Document doc = docReader.getNextDocument();
        docReader.close();
 	    
        // One parse layer per configured parser id, each read from the file base plus that
        // parser's file name.
        for(String parserId: config.getParserIds()) {
            Config.ParserConfig conf = config.getParserConfig(parserId);
            ParseResultReader parseResultReader = new ParseResultReader(config, fileBase + conf.getFileName(), conf.getParserName());
            parseResultReader.addResult(doc);
            parseResultReader.close();
        }
	        
	    if(config.useSRL()) {
	        ResultReader srlReader = new ResultReader(config, fileBase + ".split.srl.so", "SRL");
	        srlReader.addResult(doc);
	        srlReader.close();
	    }
	            
	    if(config.useGivenEntity()) {
	        ProteinResultReader protReader = new ProteinResultReader(config, fileBase + config.getNerFile(), "NER");
	        protReader.addResult(doc);
	        protReader.close();
	    }
	            
	    if(config.expandByCoref()) {
	        ResultReader corefReader = new ResultReader(config, fileBase + config.getCorefNeFile(), null);
	        corefReader.addResult(doc);
	        corefReader.close();
	    }
	            
	    if(config.useGoldCoref()) {
	        CorefA2FileReader corefA2Reader = new CorefA2FileReader(config, fileBase + ".split.coref.a2");
	        corefA2Reader.addResult(doc);
	        corefA2Reader.close();
	    }
	        
	    doc.organizeChildren();
	    
	    return doc;
	}
	
	// BIO constraint: "I" may not start a sentence or follow "O"
	private boolean isLegal(String prevType, String currentType, boolean isFirstWord) {
	    // Any prevType other than "O" allows every tag. The sentence-start marker "S" is never
	    // tested here, because the first-word branch returns first.
	    if(isFirstWord) {
	        return !currentType.equals("I");
	    }
	    
	    if(prevType.equals("O") && currentType.equals("I")) {
	        return false;
	    }
	    
	    return true;
	}
	
	/**
	 * Decodes every sentence of doc for each configured target entity, collects spans in
	 * resultEntities, feeds them to results and writes them out.
	 */
	public void processDocument(Document doc, BufferedWriter entityResultWriter) {
	    // Tag probabilities at or above this value are all kept as alternatives, so several paths
	    // can run through one word at once.
	    double threshConfidence = config.getProtThreshold().getThreshold();
	    
	    // Maps a word string to counts of the tags chosen for it. It lives for the whole document,
	    // across sentences and target types, and is passed to the feature generator with each
	    // word.
	    Map<String, Map<String, Integer>> predHistory = new TreeMap<>();
	    
	    for(Sentence sentence: doc.getSentences()) {
	        // Maps span offset to target label to best score. It is shared by every target, so one
	        // span may hold several entity types.
	        Map<Offset, Map<String, Double>> resultEntities = new TreeMap<>();
	        
	        for(String target: config.getPredNamedEntities()) {
	            String targetEntity = "gold" + target;
	        
	    	    int fileLabel = trainFileLabelManager.get(targetEntity);
	    	    Model model = models.get(fileLabel);
	    	    int[] modelLabels = model.getLabels();
	    	    
	    	    // Frontier of the decoding: each previous tag maps to the open spans ending at the
	    	    // last word, with their product of word probabilities. "S" with null marks the
	    	    // sentence start, and "O" likewise carries null.
	    	    Map<String, Map<Offset, Double>> prevTypeOffsets = new TreeMap<>();
	    	    prevTypeOffsets.put("S", null);
                
	    	    // Number of words in each open span, needed to turn a product of probabilities
	    	    // into a geometric mean.
	    	    Map<Offset, Integer> wordCount = new TreeMap<>();
	    	    
	    	    List<Word> words = sentence.getWordList("gdep");
                // A sentence with no gdep words contributes nothing for this target.
                if(words.size() == 0) {
                    continue;
                }
                Word firstWord = words.get(0);
                
                for(Word word: words) {
                    double[] dec_values = new double[model.getNrClass()];
                    Map<String, Map<Offset, Double>> currentTypeOffsets = new TreeMap<>();
        	    	    	
        	    	    // Each surviving previous tag yields its own feature vector, because the
        	    	    // features depend on prevType.
        	    	    for(String prevType: prevTypeOffsets.keySet()) {
                        Map<Integer, Float> fv = featureGenerator.getFeatureVector(word.getNodeCollection(), prevType, predHistory);

                        // Fallback tag used if no class reaches the threshold. bestScore starts
                        // below every probability, so the first legal class replaces it.
                        String bestType = "O";
                        if(!isLegal(prevType, bestType, word == firstWord)) {
                            bestType = "B";
                        }
                        double bestScore = -1;
                        
                        assert(fv != null);
                            
                        FeatureNode[] x = FeatureGenerator.getFeatureNode(fv, model);
                            
                        // Fills dec_values with one probability per model class, in the order of
                        // model.getLabels().
                        liblinear.Linear.predictEachProbability(model, x, dec_values);
                    
                        Map<String, Double> currentTypes = new TreeMap<>();
                            
                        for(int i = 0; i < model.getNrClass(); ++i) {
                            String type = this.labelManager.getIndexLabel(modelLabels[i]);
                            
                            // Transitions barred by isLegal are never kept, so an "I" tag never
                            // follows the null span map of "S" or "O".
                            if(!isLegal(prevType, type, word == firstWord)) {
                                continue;
                            }
                            
                            if(dec_values[i] >= threshConfidence) {
                                currentTypes.put(type, dec_values[i]);
                            }
                            
                            if(dec_values[i] > bestScore) {
                                bestScore = dec_values[i];
                                bestType = type;
                            }
                        }
                        
                        // Guarantees at least one tag per path, so the path does not end at this
                        // word.
                        if(currentTypes.size() == 0) {
                            currentTypes.put(bestType, bestScore);
                        }
                        
                        if(config.outputTestVector()) {
                            BufferedWriter testVectorWriter = testVectorWriters.get(fileLabel);

                            // Self-training mode: probabilities are normalised to sum to one, and
                            // every label whose share falls in the threshold region is written
                            // with the features. For example, raw values 0.3 and 0.1 become 0.75
                            // and 0.25.
                            if(config.getSelfTrainThreshold() != null) {
                                double[] norm_dec_values = new double[model.getNrClass()];
                                double dec_value_sum = 0;
                                for(double dec_value: dec_values) {
                                    dec_value_sum += dec_value;
                                }
                                // An all-zero vector leaves the normalised values at zero rather
                                // than dividing by zero.
                                if(dec_value_sum != 0) {
                                    for(int i = 0; i < model.getNrClass(); ++i) {
                                        norm_dec_values[i] = dec_values[i] / dec_value_sum;
                                    }
                                }
                            
                                List<Integer> predLabels = new Vector<>();
        
                                for(int i = 0; i < model.getNrClass(); ++i) {
                                    if(this.config.getSelfTrainThreshold().isInRegion(norm_dec_values[i])) {
                                        predLabels.add(modelLabels[i]);
                                    }
                                }
                            
                                if(fv != null && predLabels.size() > 0) {
                                    FeatureGenerator.write(testVectorWriter, predLabels, fv, doc.getCorpus());
                                }
                            
                            } else {
                                // Otherwise each vector is written under label 0.
                                List<Integer> goldLabels = new Vector<>();
                                goldLabels.add(0);
                                FeatureGenerator.write(testVectorWriter, goldLabels, fv, doc.getCorpus());
                            }
                        }
                            
                        for(Map.Entry<String, Double> typeValue: currentTypes.entrySet()) {
                            String type = typeValue.getKey();
                            double value = typeValue.getValue();
                            
                            // An "O" closes every span the previous tag left open, scoring each by
                            // its geometric mean and keeping the larger score when another path
                            // closed the same span.
                            if(type.equals("O")) {
                                if(prevTypeOffsets.get(prevType) != null) {
                                    for(Map.Entry<Offset, Double> offsetVal: prevTypeOffsets.get(prevType).entrySet()) {
                                        // For a three-word span with probabilities 0.9, 0.8 and
                                        // 0.5, the product 0.36 and the count 3 give 0.36^(1/3),
                                        // about 0.71, where the raw product would shrink with
                                        // every added word.
                                        Offset newOffset = offsetVal.getKey();
                                        // geometric mean of the per-word scores of the span
                                        double score = Math.pow(offsetVal.getValue(), 1.0 / wordCount.get(offsetVal.getKey()));
                                            
                                        if(!resultEntities.containsKey(newOffset)) {
                                            resultEntities.put(newOffset, new TreeMap<String, Double>());
                                        }
                                            
                                        // Across paths and previous tags, the highest score wins
                                        // for a given span and target.
                                        if(resultEntities.get(newOffset).containsKey(targetEntity)) {
                                            if(resultEntities.get(newOffset).get(targetEntity) < score) {
                                                resultEntities.get(newOffset).put(targetEntity, score);
                                            }
                                        } else {
                                            resultEntities.get(newOffset).put(targetEntity, score);
                                        }
                                    }
                                }
                                 
                                currentTypeOffsets.put(type, null);
                            } else if(type.startsWith("I")) {
                                if(!currentTypeOffsets.containsKey(type)) {
                                    currentTypeOffsets.put(type, new TreeMap<Offset, Double>());
                                }
                                
                                for(Map.Entry<Offset, Double> offsetVal: prevTypeOffsets.get(prevType).entrySet()) {
                                    Offset newOffset = new Offset(offsetVal.getKey().getStartOffset(), word.getOffset().getEndOffset());
                                    
                                    // The count derives from the shorter span, so a two-word span
                                    // becomes three. An existing entry is kept, since a span with
                                    // the same offset covers the same words.
                                    if(!wordCount.containsKey(newOffset)) {
                                        wordCount.put(newOffset, wordCount.get(offsetVal.getKey()) + 1);
                                    }
                                    
                                    double newScore = offsetVal.getValue() * value;
                                        
                                    if(currentTypeOffsets.get(type).containsKey(newOffset)) {
                                        if(currentTypeOffsets.get(type).get(newOffset) < newScore) {
                                            currentTypeOffsets.get(type).put(newOffset, newScore);
                                        }
                                    } else {
                                        currentTypeOffsets.get(type).put(newOffset, newScore);
                                    }
                                }
                            } else if(type.startsWith("B")) {
                                if(prevTypeOffsets.get(prevType) != null) {
                                    for(Map.Entry<Offset, Double> offsetVal: prevTypeOffsets.get(prevType).entrySet()) {
                                        Offset newOffset = offsetVal.getKey();
                                        double score = Math.pow(offsetVal.getValue(), 1.0 / wordCount.get(offsetVal.getKey()));
                                            
                                        if(!resultEntities.containsKey(newOffset)) {
                                            resultEntities.put(newOffset, new TreeMap<String, Double>());
                                        }
                                            
                                        if(resultEntities.get(newOffset).containsKey(targetEntity)) {
                                            if(resultEntities.get(newOffset).get(targetEntity) < score) {
                                                resultEntities.get(newOffset).put(targetEntity, score);
                                            }
                                        } else {
                                            resultEntities.get(newOffset).put(targetEntity, score);
                                        }
                                    }
                                }
                                 
                                if(!currentTypeOffsets.containsKey(type)) {
                                    currentTypeOffsets.put(type, new TreeMap<Offset, Double>());
                                }
                                               
                                currentTypeOffsets.get(type).put(word.getOffset(), value);
                                // The new span starts with count 1, so the geometric mean of a
                                // one-word span is its own probability.
                                wordCount.put(word.getOffset(), 1);
                            }
                        }
            	    }
            	    
            	    // Records each tag that still has a path at this word against the word string,
            	    // so later occurrences of that word see these counts through the feature
            	    // generator.
            	    if(predHistory.containsKey(word.getString())) {
            	        Map<String, Integer> predTypes = predHistory.get(word.getString());
            	        for(String type: currentTypeOffsets.keySet()) {
            	            if(predTypes.containsKey(type)) {
            	                predTypes.put(type, 1 + predTypes.get(type));
            	            } else {
            	                predTypes.put(type, 1);
            	            }
            	        }
            	        predHistory.put(word.getString(), predTypes);
            	    } else {
            	        Map<String, Integer> predTypes = new TreeMap<>();
            	        for(String type: currentTypeOffsets.keySet()) {
            	            predTypes.put(type, 1);
            	        }
            	        predHistory.put(word.getString(), predTypes);
            	    }
            	    
            	    // The tags chosen at this word become the frontier for the next word.
            	    prevTypeOffsets = currentTypeOffsets;
                }
                
                // Spans still open after the last word end at the sentence end and are closed the
                // same way.
                for(String prevType: prevTypeOffsets.keySet()) {
            	    if(prevTypeOffsets.get(prevType) != null) {
                		for(Map.Entry<Offset, Double> offsetVal: prevTypeOffsets.get(prevType).entrySet()) {
                		    Offset newOffset = offsetVal.getKey();
                		    double score = Math.pow(offsetVal.getValue(), 1.0 / wordCount.get(offsetVal.getKey()));
                		    
                		    if(!resultEntities.containsKey(newOffset)) {
                		        resultEntities.put(newOffset, new TreeMap<String, Double>());
                		    }
                		    
                		    if(resultEntities.get(newOffset).containsKey(targetEntity)) {
                                if(resultEntities.get(newOffset).get(targetEntity) < score) {
                                    resultEntities.get(newOffset).put(targetEntity, score);
                                }
                    		} else {
                    		    resultEntities.get(newOffset).put(targetEntity, score);
                    		}
                		}
                	}
                }
	        }
		    
		    // Matches predicted spans to gold spans by exact offset, for the Results tally.
		    if(results != null) {
		        Set<String> predTypes = new TreeSet<>();
		        // The empty label stands for "no prediction" or "no gold", with confidence 1.0, in
		        // unmatched pairs.
		        predTypes.add("");
			    Map<String, Double> predValues = new TreeMap<>();
			    predValues.put("", 1.0);
    			Map<Offset, Set<String>> goldTypeMap = new TreeMap<>();

		        for(SentenceNamedEntity entity: sentence.getNamedEntities()) {
			        // A gold span runs from the earliest start to the latest end of its inner gdep
			        // words; if there are none, the first best word gives the span.
			        int start = Integer.MAX_VALUE;
			        int end = 0;
			        
			        for(Word word: entity.getInnerWords("gdep").values()) {
			            if(word.getStartOffset() < start) {
			                start = word.getStartOffset();
			            }
			            
			            if(word.getEndOffset() > end) {
			                end = word.getEndOffset();
			            }
			        }
			        
			        if(start == Integer.MAX_VALUE) {
		                Word word = entity.getBestWords("gdep").iterator().next();
		                start = word.getStartOffset();
		                end = word.getEndOffset();
		            }
			        
			        Set<String> goldTypes = new TreeSet<>();
			        
			        // Only gold entities and clue nodes of predicted entity types supply gold
			        // labels; a non-gold entity keeps an empty set.
			        if(entity.isGold()) {
			            for(Node node: entity.getGoldEntities().values()) {
			                if(!config.isPredNamedEntity(node.getTypeName())) {
			                    continue;
			                }
			                
			                goldTypes.add(node.getName());
			            }
			            
			            for(Node node: entity.getGoldClueNodes().values()) {
			                if(!config.isPredNamedEntity(node.getTypeName())) {
			                    continue;
			                }
			                
			                goldTypes.add(node.getName());
			            }
			        }
			        goldTypeMap.put(new Offset(start, end), goldTypes);
                }
			    
		        // Each gold span adds one comparison, either against the predicted labels at that
		        // offset or against the empty label when nothing was predicted there.
		        for(Map.Entry<Offset, Set<String>> goldTypes: goldTypeMap.entrySet()) {
			        if(resultEntities.containsKey(goldTypes.getKey())) {
			            Map<String, Double> ppredValues = new TreeMap<>();
			            for(Map.Entry<String, Double> typeVal: resultEntities.get(goldTypes.getKey()).entrySet()) {
				            ppredValues.put(typeVal.getKey(), typeVal.getValue());
				        }
				        results.add(resultEntities.get(goldTypes.getKey()).keySet(), goldTypes.getValue(), ppredValues);
				    } else {
				        results.add(predTypes, goldTypes.getValue(), predValues);
				    }
			    }
			    
			    // Predicted spans with no gold span at their offset are counted against the empty
			    // gold label.
			    for(Map.Entry<Offset, Map<String, Double>> resultEntity: resultEntities.entrySet()) {
			        if(!goldTypeMap.containsKey(resultEntity.getKey())) {
			            Map<String, Double> ppredValues = new TreeMap<>();
			            for(Map.Entry<String, Double> typeVal: resultEntity.getValue().entrySet()) {
				            ppredValues.put(typeVal.getKey(), typeVal.getValue());
				        }
			            results.add(resultEntity.getValue().keySet(), predTypes, ppredValues);
			        }
			    }
			}
			
			// Writes one line per span and target. substring(4) drops the "gold" prefix added to
			// every key, so "goldX" is written as "X".
			for(Map.Entry<Offset, Map<String, Double>> resultEntity: resultEntities.entrySet()) {
			    Offset offset = resultEntity.getKey();
				for(Map.Entry<String, Double> typeVal: resultEntity.getValue().entrySet()) {
					try {
					    entityResultWriter.write(offset.getStartOffset() + "\t" + offset.getEndOffset() + "\t" + typeVal.getKey().substring(4) + "\tconfidence=\"" + typeVal.getValue() + "\"");
					    entityResultWriter.newLine();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Per-file driver: opens the output file, builds the document, optionally marks event
	 * sentences, decodes, then closes the writer.
	 */
	protected void processDocument(String fileBase) {
		if(config.getVerbose() > 0) {
			System.out.println("processing ... " + fileBase);
		}
		
		BufferedWriter entityResultWriter =
			    FileAccessor.newWriter(fileBase + ".event.prot.so.gz");
		
		Document doc = constructDocument(fileBase);

		if(config.filterSentence()) {
			// Every sentence confidence is reset to 0 first, so sentences that the reader does not
			// mark keep 0.
			for(Sentence sentence: doc.getSentences()) {
				sentence.setConfidence(0.0);
			}
			
			EventSentenceResultReader sentReader = new EventSentenceResultReader(config, fileBase + ".event.sent.so.gz");
			sentReader.setEventSentence(doc);
			sentReader.close();
		}

		processDocument(doc, entityResultWriter);
		
		// A failed flush or close ends the program with status -1.
		try {
		    entityResultWriter.flush();
			entityResultWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("cannot write to result file " + fileBase + ".event.prot.so.gz");
			System.exit(-1);
		}
		
		if(config.getVerbose() > 0) {
			System.out.println("process finished!!!");
		}
	}

	/**
	 * Loads everything decoding needs; model file names come from the index values of the
	 * training-file label map.
	 */
	protected void init() {
		if(testBase != null) {
			fileBaseList = config.getFileBaseList(testBase);
		}
		
		featureGenerator = new StructuredEntityFeatureGenerator(this.config, modelBase + "features.txt.gz", true);
		labelManager = new LabelManager(this.config, modelBase + "labels.txt.gz");
		trainFileLabelManager = new LabelManager(this.config, modelBase + "trainlabels.txt.gz");
		
		threshold = config.getThreshold();
		// Shared tally of gold comparisons, printed by run or waitAndRun at higher verbosity.
		results = new Results(threshold);
		
        try {
        	// Loads one model, and optionally opens one test-vector writer, per training-file
        	// label index; for example, index 2 reads the prefix plus "2model.gz".
        	for(Integer index: trainFileLabelManager.getLabelIndexMap().values()) {
    			BufferedReader modelBr = FileAccessor.newReader(modelBase + index + "model.gz");
    			Model model = Linear.loadModel(modelBr);
    			modelBr.close();
    			
    			models.put(index, model);
    			
    			if(config.outputTestVector()) {
    				testVectorWriters.put(index, FileAccessor.newWriter(modelBase + index + "test.txt.gz"));
    			}
    		}
        } catch (IOException e) {
			e.printStackTrace();
			System.err.println("cannot read model " + modelBase + "model.gz");
			System.exit(-1);
        }
	}
	
	/**
	 * Batch mode: processes every listed file base, then closes the test-vector writers and prints
	 * the combined tally.
	 */
	private void run() {
		for(String fileBase: fileBaseList) {
			processDocument(fileBase);
		}
		

		if(config.outputTestVector()) {
			try {
				for(BufferedWriter testVectorWriter: testVectorWriters.values()) {
					testVectorWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(config.getVerbose() > 1) {
		    results.print();
		}
	}
	
	private Threshold threshold;
    private Results results;
	    
    /**
     * Loop over standard input: each non-empty input line, trimmed, is a file base; end of input
     * or a read error stops the loop.
     */
    public void waitAndRun() {
    	BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        
        while(true) {
        	String line = null;
    		try {
    			line = reader.readLine();
    		} catch(Exception ex) {
    			if(config.getVerbose() > 0) System.err.println("cannot read line");
    			line = null;
    		}
    		if (line == null) // end of input
    			break;
    		if(line != null && !line.equals("")) {
    			String fileBase = line.trim();
				processDocument(fileBase);

				if(config.getVerbose() > 1) {
				    results.print();
				}
				// A fresh tally per document, so each printout covers one file.
				results = new Results(threshold);
    		}
        }
    }

	/**
	 * One argument selects the standard-input mode with test-vector output off. Two or more
	 * arguments give the model folder and the test folder, and no arguments use the default
	 * folders.
	 */
	public static void main(String[] args) {
	    Config conf = new Config("config/Config.txt");
	    
	    if(args.length == 1) {
            conf.outputTestVector(false);
            conf.setTrainFolder(args[0]);
            StructuredEntityPredictor nep = new StructuredEntityPredictor(conf, null);
            nep.waitAndRun();
        } else {
    	    if(args.length > 0) {
    		    conf.setTrainFolder(args[0]);
    		    
    	        StructuredEntityPredictor nep = new StructuredEntityPredictor(conf, args[1]);
    	        nep.run();
    	    } else {
    	        conf.setTrainFolder("test/Train/train/");
    		    StructuredEntityPredictor nep = new StructuredEntityPredictor(conf);
    			nep.run();
    	    }
		}
	}
}
