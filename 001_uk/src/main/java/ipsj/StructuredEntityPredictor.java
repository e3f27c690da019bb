package ipsj;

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
import java.util.Map.Entry;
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

public class StructuredEntityPredictor{
	/**
	 * Ordering uses the offset alone, so two clue words on the same span compare equal and a
	 * sorted set keeps only one of them.
	 */
	public class ClueWord implements Comparable<ClueWord> {
		public Offset offset;
		public String base;
		public String type;
		public double confidence;
		public ClueWord(Offset offset, String base, String type, double confidence){
			this.offset=offset;
			this.base=base;
			this.type=type;
			this.confidence=confidence;
		}
		public int compareTo(ClueWord rt){
			return offset.compareTo(rt.offset);
		}
	}
	
    private Config config = null;

	private List<String> fileBaseList;
	private StructuredEntityFeatureGenerator featureGenerator;
	private LabelManager labelManager;
	private LabelManager trainFileLabelManager;
	private Threshold threshold;
	private Results results;
	protected String modelFolder;
	protected String modelBase;
	protected String testBase;
	protected Map<Integer,Model> models;
	protected Map<Integer,BufferedWriter> testVectorWriters;
	
	/**
	 * The one-argument form reads test documents from the default folder given here.
	 */
	public StructuredEntityPredictor(Config config1){
		this(config1, "test/Train/dev/");
    }
    
    public StructuredEntityPredictor(Config config1, String testFolder){
    	super();
		config=config1;
		modelFolder=config1.getTrainFolder();
		// Every model-side file (features, labels, train labels, per-label models and test
		// vectors) shares this prefix.
		modelBase=modelFolder+"ner.";
		testBase=testFolder;
		models = new TreeMap<Integer,Model>();
		testVectorWriters = new TreeMap<Integer,BufferedWriter>();
		init();
    }
    
    private Document constructDocument (String fileBase){
		DocumentReader docReader=new DocumentReader(config, fileBase+config.getTxtFile(), fileBase+".split.gold.so");
		Document doc=docReader.getNextDocument();
		docReader.close();
		for(String parserId:config.getParserIds()){
			Config.ParserConfig conf=config.getParserConfig(parserId);
			ParseResultReader parseResultReader=new ParseResultReader(config, fileBase+conf.getFileName(), conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}
		
		if(config.useSRL()){
			ResultReader srlReader=new ResultReader(config, fileBase+".split.srl.so", "SRL");
			srlReader.addResult(doc);
			srlReader.close();
		}
		if(config.useGivenEntity()){
			ProteinResultReader protReader=new ProteinResultReader(config, fileBase+config.getNerFile(), "NER");
			protReader.addResult(doc);
			protReader.close();
		}
		
		if(config.expandByCoref()){
			ResultReader ReferReader=new ResultReader(config, fileBase+config.getCorefNeFile(), null);
			ReferReader.addResult(doc);
			ReferReader.close();
		}
		
		if(config.useGoldCoref()){
			CorefA2FileReader corefA2Reader=new CorefA2FileReader(config, fileBase+".split.coref.a2");
			corefA2Reader.addResult(doc);
			corefA2Reader.close();
		}
		// Runs after every reader has attached its annotations.
		doc.organizeChildren();
		return doc;
		}
    
    private boolean isLegal(String prevType, String currentType, boolean isFirstWord){
    	if(isFirstWord){
    		return !currentType.startsWith("I");
    	} else {
    		if(!currentType.startsWith("I"))return true;
    		if(!prevType.startsWith("O"))return currentType.substring(2).equals(prevType.substring(2));
    	}
    	return false;
    }

	/**
	 * Decodes each sentence left to right. prevTypeOffsets maps each tag kept at the previous word
	 * to the open spans ending there, with the product of their per-word probabilities. "O" maps
	 * to null, as does the start marker "S". A span is closed when its tag is followed by O, by a
	 * B tag or by the sentence end. It is then scored by the geometric mean of its word
	 * probabilities.
	 */
	public void processDocument(Document doc, BufferedWriter entityResultWriter){
		double threshConfidence=config.getProtThreshold().getThreshold();
		// Shared across all sentences of the document. It counts, per word string, the tags kept
		// so far, and feeds those counts into features for later words.
		Map<String,Map<String,Integer>> predHistory=new TreeMap<String,Map<String,Integer>>();
		for(Sentence sentence:doc.getSentences()){
			Map<Offset,Map<String,Double>> resultEntities=new TreeMap<Offset,Map<String,Double>>();
	    	
			// Only the model trained under the "gold" train-file label is used for decoding.
			int fileLabel=trainFileLabelManager.get("gold");
			Model model=models.get(fileLabel);
	    	int[] modelLabels=model.getLabels();
			Map<String,Map<Offset,Double>> prevTypeOffsets=new TreeMap<String,Map<Offset,Double>>();
			prevTypeOffsets.put("S", null);
			// Stores the number of words in each span, the divisor for the geometric mean.
			Map<Offset,Integer> wordCount=new TreeMap<Offset,Integer>();//形態素数を記憶
			List<Word> words=sentence.getWordList("gdep");
	    	// Empty sentences produce no spans and no output lines.
	    	if(words.size()==0)continue;
	    	Word firstWord=words.get(0);
	    	for(Word word:words){
	        	// Overwritten by each prediction call below, so it is safe to reuse across
	        	// previous tags.
	        	double[] dec_values=new double[model.getNrClass()]; 
	        	Map<String,Map<Offset,Double>> currentTypeOffsets=new TreeMap<String,Map<Offset,Double>>();
	        	for(String prevType:prevTypeOffsets.keySet()){
	        		Map<Integer,Float> fv=featureGenerator.getFeatureVector(
	        				word.getNodeCollection(),prevType,predHistory);
	        		String bestType="O";
	        		double bestScore=-1;
	        		assert(fv!=null);
	            	FeatureNode[] x=FeatureGenerator.getFeatureNode(fv,model);
	            	Linear.predictEachProbability(model,x,dec_values);
	        		Map<String,Double> currentTypes=new TreeMap<String,Double>();
	            	for(int i=0;i<model.getNrClass();i++){
	            		String type=labelManager.getIndexLabel(modelLabels[i]);
	            		// Illegal transitions are never candidates. If none is legal, bestType
	            		// stays "O" with score -1.
	            		if(isLegal(prevType,type,word==firstWord)){
	            			if(dec_values[i]>=threshConfidence){
	            				currentTypes.put(type,dec_values[i]);
	            			}
	            			if(dec_values[i]>bestScore){
	            				bestScore=dec_values[i];
	            				bestType=type;
	            			}
	            		}
	            	}
	            	if(currentTypes.size()==0)currentTypes.put(bestType,bestScore);

	            	if(config.outputTestVector()){
			    		BufferedWriter testVectorWriter=testVectorWriters.get(fileLabel);
			    		if(config.getSelfTrainThreshold()!=null){
							double[] norm_dec_values=new double[model.getNrClass()];
							// Probabilities are rescaled to sum to 1 before the self-training
							// region test. If the sum is 0 they all stay 0.
							double dec_value_sum=0;
					    	for(double dec_value:dec_values){
					    		dec_value_sum+=dec_value;
					    	}
					    	if(dec_value_sum!=0){
					            for(int i=0;i<model.getNrClass();i++){
					            	norm_dec_values[i]=dec_values[i]/dec_value_sum;
					            }
					    	}
							List<Integer> predLabels=new Vector<Integer>();
							for(int i=0;i<model.getNrClass();i++){
								if(config.getSelfTrainThreshold().isInRegion(norm_dec_values[i])){
									predLabels.add(modelLabels[i]);
								}
							}
							if(fv!=null&&predLabels.size()>0){
								FeatureGenerator.write(testVectorWriter,predLabels,fv,doc.getCorpus());
							}
			    		}else{
			    			// Without a self-training threshold every vector is written under the
			    			// single label 0.
			    			List<Integer> goldLabels=new Vector<Integer>();
			    			goldLabels.add(0);
			    			FeatureGenerator.write(testVectorWriter,goldLabels,fv,doc.getCorpus());
			    		}
	            	}
	            	

	            	for(Entry<String,Double> typeValue:currentTypes.entrySet()){
	        			String type=typeValue.getKey();
	        			double value=typeValue.getValue();
		            	if(type.equals("O")){
		        			// Closes the spans still open under prevType. A null map, after "S" or
		        			// "O", has nothing to close.
		        			if(prevTypeOffsets.get(prevType)!=null){
		        				String targetEntity=prevType.substring(2);
		        				for(Entry<Offset,Double> offsetVal:prevTypeOffsets.get(prevType).entrySet()){
		        					Offset newOffset=offsetVal.getKey();
		        					// Geometric mean, so longer spans are not penalised just for
		        					// having more factors. For example, words at 0.9 and 0.4 give
		        					// a product of 0.36 and a score of 0.6.
		        					double score=Math.pow(offsetVal.getValue(),1.0/wordCount.get(offsetVal.getKey()));
			        				if(!resultEntities.containsKey(newOffset)){
			        					resultEntities.put(newOffset, new TreeMap<String,Double>());
			        				}
			        				// When the same span and type arrive by several paths, the
			        				// highest score is kept.
			        				if(resultEntities.get(newOffset).containsKey(targetEntity)){
			        					if(resultEntities.get(newOffset).get(targetEntity)<score){
			        						resultEntities.get(newOffset).put(targetEntity,score);
			        					}
			        				}else{
			        					resultEntities.get(newOffset).put(targetEntity,score);
			        				}
		        				}
		            		}
			        		currentTypeOffsets.put(type,null);
		            	}else if(type.startsWith("I")){
		        			if(!currentTypeOffsets.containsKey(type)){
		        				currentTypeOffsets.put(type, new TreeMap<Offset,Double>());
		        			}
		        			for(Entry<Offset,Double> offsetVal:prevTypeOffsets.get(prevType).entrySet()){
		        				// Extends each open span to end at the current word.
		        				Offset newOffset=new Offset(offsetVal.getKey().getStartOffset(),word.getOffset().getEndOffset());
		        				// The count depends only on the span, so the first value stored
		        				// holds for every path.
		        				if(!wordCount.containsKey(newOffset)){
		        					wordCount.put(newOffset, wordCount.get(offsetVal.getKey())+1);
		        				}
		        				// Span score multiplies in this word's probability.
		        				double newScore=offsetVal.getValue()*value;
		        				if(currentTypeOffsets.get(type).containsKey(newOffset)){
		        					if(currentTypeOffsets.get(type).get(newOffset)<newScore){
		        						currentTypeOffsets.get(type).put(newOffset, newScore);
		        					}
		        				}else{
		        					currentTypeOffsets.get(type).put(newOffset, newScore);
		        				}
		        			}
		            	}else if(type.startsWith("B")){
		        			if(prevTypeOffsets.get(prevType)!=null){
		        				String targetEntity=prevType.substring(2);
		        				for(Entry<Offset,Double> offsetVal:prevTypeOffsets.get(prevType).entrySet()){
		        					Offset newOffset=offsetVal.getKey();
		        					double score=Math.pow(offsetVal.getValue(),1.0/wordCount.get(offsetVal.getKey()));
			        				if(!resultEntities.containsKey(newOffset)){
			        					resultEntities.put(newOffset, new TreeMap<String,Double>());
			        				}
			        				if(resultEntities.get(newOffset).containsKey(targetEntity)){
			        					if(resultEntities.get(newOffset).get(targetEntity)<score){
			        						resultEntities.get(newOffset).put(targetEntity,score);
			        					}
			        				}else{
			        					resultEntities.get(newOffset).put(targetEntity,score);
			        				}
		        				}
		        			}
		        			if(!currentTypeOffsets.containsKey(type)){
		        				currentTypeOffsets.put(type, new TreeMap<Offset,Double>());
		        			}
		        			currentTypeOffsets.get(type).put(word.getOffset(), value);
		        			wordCount.put(word.getOffset(),1);
		            	}
	            	}
	        	}
				// 予測履歴の更新
	        	if(predHistory.containsKey(word.getString())){
	        		Map<String,Integer> predTypes=predHistory.get(word.getString());
	        		for(String type:currentTypeOffsets.keySet()){
	        			if(predTypes.containsKey(type)){
	        				predTypes.put(type,1+predTypes.get(type));
	        			}else{
	        				predTypes.put(type, 1);
	        			}
	        		}
	        		predHistory.put(word.getString(),predTypes);
	        	}else{
	        		Map<String,Integer> predTypes=new TreeMap<String,Integer>();
	        		for(String type:currentTypeOffsets.keySet()){
        				predTypes.put(type, 1);
	        		}
	        		predHistory.put(word.getString(),predTypes);
	        	}
	        	// The tags kept at this word become the previous tags for the next word.
	        	prevTypeOffsets=currentTypeOffsets;
	    	}
	    	// Flushes spans still open at the end of the sentence.
	    	for(String prevType:prevTypeOffsets.keySet()){
	    		if(prevTypeOffsets.get(prevType)!=null){
    				String targetEntity=prevType.substring(2);
    				for(Entry<Offset,Double> offsetVal:prevTypeOffsets.get(prevType).entrySet()){
    					Offset newOffset=offsetVal.getKey();
    					double score=Math.pow(offsetVal.getValue(),1.0/wordCount.get(offsetVal.getKey()));
        				if(!resultEntities.containsKey(newOffset)){
        					resultEntities.put(newOffset, new TreeMap<String,Double>());
        				}
        				if(resultEntities.get(newOffset).containsKey(targetEntity)){
        					if(resultEntities.get(newOffset).get(targetEntity)<score){
        						resultEntities.get(newOffset).put(targetEntity,score);
        					}
        				}else{
        					resultEntities.get(newOffset).put(targetEntity,score);
        				}
    				}
        		}
	    	}
	    	
			// 結果の更新
			if(!(results==null)){
				Set<String> predTypes=new TreeSet<String>();
				predTypes.add("");
				Map<String,Double> predValues=new TreeMap<String,Double>();
				predValues.put("",1.0);
				Map<Offset,Set<String>> goldTypeMap=new TreeMap<Offset, Set<String>>();
				for(SentenceNamedEntity entity:sentence.getNamedEntities()){
					// A gold span runs from the smallest start to the largest end of its inner
					// words. With no inner words it falls back to the first best word.
					int start = Integer.MAX_VALUE;
					int end = 0;
					for (Word word : entity.getInnerWords("gdep").values()) {
						if (word.getStartOffset() < start) {
							start = word.getStartOffset();
						}
						if (word.getEndOffset() > end) {
							end = word.getEndOffset();
						}
					}
					if (start==Integer.MAX_VALUE) {
						Word word=entity.getBestWords("gdep").iterator().next();
						start = word.getStartOffset();
						end = word.getEndOffset();
					}
					Set<String> goldTypes=new TreeSet<String>();
					// Only gold names whose type the config marks as predicted count. A non-gold
					// entity contributes an empty gold set.
					if(entity.isGold()){
						for(Node node:entity.getGoldEntities().values()){
							if(!config.isPredNamedEntity(node.getTypeName()))continue;
							goldTypes.add(node.getName());
						}
						for(Node node:entity.getGoldClueNodes().values()){
							if(!config.isPredNamedEntity(node.getTypeName()))continue;
							goldTypes.add(node.getName());
						}
					}
					goldTypeMap.put(new Offset(start,end), goldTypes);
				}
	        	for(Entry<Offset,Set<String>> goldTypes: goldTypeMap.entrySet()){
					// Matching needs the exact offset. An unmatched gold span is scored as
					// predicted "" with value 1.0.
					if(resultEntities.containsKey(goldTypes.getKey())){
						Map<String,Double> ppredValues=new TreeMap<String,Double>();
			        	for(Entry<String,Double> typeVal:resultEntities.get(goldTypes.getKey()).entrySet()){
			        		ppredValues.put(typeVal.getKey(), typeVal.getValue());
			        	}
			        	results.add(resultEntities.get(goldTypes.getKey()).keySet(), goldTypes.getValue(), ppredValues);
					}else{
						results.add(predTypes, goldTypes.getValue(), predValues);
					}
	        	}
				for(Entry<Offset,Map<String,Double>> resultEntity:resultEntities.entrySet()){
					// Predicted spans with no gold span at that offset are scored against the gold
					// set {""}.
					if(!goldTypeMap.containsKey(resultEntity.getKey())){
						Map<String,Double> ppredValues=new TreeMap<String,Double>();
			        	for(Entry<String,Double> typeVal:resultEntity.getValue().entrySet()){
			        		ppredValues.put(typeVal.getKey(), typeVal.getValue());
			        	}
			        	results.add(resultEntity.getValue().keySet(), predTypes, ppredValues);
					}
				}
			}
			
			for(Entry<Offset,Map<String,Double>> resultEntity:resultEntities.entrySet()){
				Offset offset=resultEntity.getKey();
				for(Entry<String,Double> typeVal:resultEntity.getValue().entrySet()){
		        	try{
		        		// One line per span and type, written as start, end, type and confidence,
		        		// separated by tabs.
		        		entityResultWriter.write(offset.getStartOffset()+"\t"+offset.getEndOffset()+"\t"+typeVal.getKey()+"\tconfidence=\""+typeVal.getValue()+"\"");
		        		entityResultWriter.newLine();
		        	}catch(IOException e){
		        		e.printStackTrace();
		        	}
				}
			}
		}
	}
    
    protected void processDocument(String fileBase){
		if(config.getVerbose()>0){
			System.out.println("processing ... "+fileBase);
		}

		// Output is written next to the input, under the same file base.
		BufferedWriter entityResultWriter=FileAccessor.newWriter(fileBase+".event.prot.so.gz");
		
		Document doc=constructDocument(fileBase);
		
		if(config.filterSentence()){
			for(Sentence sentence:doc.getSentences()){
				// All sentence confidences are reset to 0 before the sentence reader applies its
				// own.
				sentence.setConfidence(0.0);
			}
			EventSentenceResultReader sentReader=new EventSentenceResultReader(config, fileBase+".event.sent.so.gz");
			sentReader.setEventSentence(doc);
			sentReader.close();
		}
		
		processDocument(doc, entityResultWriter);
		
		try{
			entityResultWriter.flush();
			entityResultWriter.close();
		}catch(IOException e){
			e.printStackTrace();
			System.err.println("cannot write to result file "+fileBase+".event.prot.so.gz");
			// A failed close ends the whole process rather than leaving a partial result file.
			System.exit(-1);
    	}
		if(config.getVerbose()>0){
			System.out.println("process finished!!!");
		}
    }
    
    protected void init(){
		// A null test folder (stdin mode) leaves the file list unset, so run must not be used
		// then.
		if(testBase!=null){
	    	fileBaseList=config.getFileBaseList(testBase);
		}
		featureGenerator=new StructuredEntityFeatureGenerator(config, modelBase+"features.txt.gz", true);
		labelManager=new LabelManager(config, modelBase+"labels.txt.gz");
		trainFileLabelManager=new LabelManager(config, modelBase+"trainlabels.txt.gz");
		threshold=config.getThreshold();
		results=new Results(threshold);
		
		try{
    		// One model and one test-vector writer per train-file label index, with files named
    		// prefix + index + suffix.
    		for(Integer index:trainFileLabelManager.getLabelIndexMap().values()){
	    		BufferedReader modelBr=FileAccessor.newReader(modelBase+index+"model.gz");
    			Model model=Linear.loadModel(modelBr);
    			modelBr.close();
    			models.put(index,model);
    			if(config.outputTestVector())testVectorWriters.put(index,FileAccessor.newWriter(modelBase+index+"test.txt.gz"));
    		}
        }catch(IOException e){
            e.printStackTrace();
            System.err.println("cannot read model "+modelBase+"model.gz");
            // Any model that fails to load aborts the process.
            System.exit(-1);
        }
    }

    private void run(){
		for(String fileBase:fileBaseList){
			processDocument(fileBase);
		}
		
		if(config.outputTestVector()){
			try{
				for(BufferedWriter writer:testVectorWriters.values()){
					writer.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}

		if(config.getVerbose()>1){
			results.print();
		}
    }

    public void waitAndRun(){
    	BufferedReader reader=new BufferedReader(new InputStreamReader(System.in));
    	while(true){
    		String line=null;
    		try{
    			line=reader.readLine();
    		}catch(java.lang.Exception ex){
    			if(config.getVerbose()>0){
    				System.err.println("cannot read line");
    			}
    			line=null;
    		}
    		// Blank lines are skipped, and each other line is taken as a file base.
    		if(line == null) // end of input
    			break;
    		if(line==null||line.equals("")){
    			continue;
    		}
    		String fileBase=line.trim();
    		processDocument(fileBase);
    		if(config.getVerbose()>1){
    			results.print();
    		}
    		// Results are reset after every document, so printed scores cover one document at a
    		// time.
    		results=new Results(threshold);
    	}
    }
    
	public static void main(String[] args){
    	Config config=new Config("config/Config.txt");
    	StructuredEntityPredictor nep;
    	// One argument means the model folder, with documents named on stdin and test vectors
    	// turned off.
    	if(args.length==1){
    		//標準入力を(1行を1文書)処理
    		config.outputTestVector(false);
			config.setTrainFolder(args[0]);
			nep=new StructuredEntityPredictor(config, null);
    		nep.waitAndRun();
    	}else{
    		//テストディレクトリのファイルを処理
			if(args.length>0){
				config.setTrainFolder(args[0]);
		    	nep=new StructuredEntityPredictor(config, args[1]);
			}else{
				config.setTrainFolder("test/Train/train/");
		    	nep=new StructuredEntityPredictor(config);
			}
        	nep.run();
    	}
    }
}
