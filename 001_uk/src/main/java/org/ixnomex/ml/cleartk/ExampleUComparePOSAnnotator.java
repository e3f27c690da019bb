/*
 * Tags parts of speech with a sequential classifier. For each Sentence it makes sure RichTokens
 * cover the sentence's Tokens, builds one Instance per RichToken from per-token and window
 * features, and then either writes the sentence as one training sequence or classifies it and sets
 * each token's POS. When tracing is on, each classified token also gets a FeatureTrace: for every
 * outcome the MaxEnt tracer returns, it lists the weights and values of the model-known features
 * and the annotations they came from. initialize builds the extractor lists that process reads, so
 * it must run first. After a training run, collectionProcessComplete trains the model, and main
 * runs a collection processing engine from a descriptor.
 */
package org.ixnomex.ml.cleartk;

import d.D;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.jar.JarFile;

import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.UIMAFramework;
import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.collection.CollectionProcessingEngine;
import org.apache.uima.collection.EntityProcessStatus;
import org.apache.uima.collection.StatusCallbackListener;
import org.apache.uima.collection.metadata.CpeConfiguration;
import org.apache.uima.collection.metadata.CpeDescription;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.DoubleArray;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceManager;
import org.apache.uima.util.XMLInputSource;
import org.cleartk.CleartkComponents;
import org.cleartk.CleartkException;
import org.cleartk.classifier.Feature;
import org.cleartk.classifier.Instance;
import org.cleartk.classifier.feature.extractor.simple.SimpleFeatureExtractor;
import org.cleartk.classifier.feature.extractor.simple.SpannedTextExtractor;
import org.cleartk.classifier.feature.proliferate.CapitalTypeProliferator;
import org.cleartk.classifier.feature.proliferate.CharacterNGramProliferator;
import org.cleartk.classifier.feature.proliferate.LowerCaseProliferator;
import org.cleartk.classifier.feature.proliferate.NumericTypeProliferator;
import org.cleartk.classifier.feature.proliferate.ProliferatingExtractor;
import org.cleartk.classifier.jar.Train;
import org.cleartk.classifier.opennlp.DefaultMaxentDataWriterFactory;
import org.cleartk.classifier.opennlp.MaxentFeatureTracer;
import org.cleartk.util.AnnotationRetrieval;
import org.ixnomex.ml.cleartk.classifier.feature.extractor.WindowExtractor;
import org.ixnomex.ml.cleartk.classifier.feature.extractor.WindowTraceExtractor;
import org.ixnomex.ml.cleartk.classifier.feature.extractor.simple.SimpleFeatureTraceExtractor;
import org.ixnomex.ml.cleartk.classifier.feature.extractor.simple.TypePathExtractor;
import org.ixnomex.shared.FeatureTrace;
import org.ixnomex.shared.FeatureWeights;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;
import org.ixnomex.workflowui.Resources;

public class ExampleUComparePOSAnnotator extends FeatureTracableSequentialAnnotator {

  // Folder of the model: the feature trace reads delegated-model/model.jar from it.
  public static final String PARAM_MODEL_DIRECTORY = "ModelDirectory";
  /**
   * Used when the ModelDirectory parameter is not set.
   */
  public static final String DEFAULT_MODEL_DIRECTORY = "c:/cleartk/example/pos/model";
  private String modelDirectory;
  
  /**
   * Extractors applied to a RichToken alone. Those that are also SimpleFeatureTraceExtractors
   * report the annotation behind each feature as well.
   */
  private List<SimpleFeatureExtractor> tokenFeatureExtractors;

  /**
   * Extractors that see the token together with its sentence, for context features taken from
   * neighbouring tokens.
   */
  private List<WindowExtractor> tokenSentenceFeatureExtractors;

  /**
   * Built on the first traced token and reused after that, so the model jar is opened only once
   * per annotator instance.
   */
  private MaxentFeatureTracer maxentFeatureTracer;

  @Override
  public void initialize(UimaContext context) throws ResourceInitializationException {
    super.initialize(context);
    modelDirectory = (String) context.getConfigParameterValue(PARAM_MODEL_DIRECTORY);
    // Makes sure modelDirectory is never null, which the trace code relies on when it builds the
    // jar path.
    if (modelDirectory == null) modelDirectory = DEFAULT_MODEL_DIRECTORY;

    this.tokenFeatureExtractors = new ArrayList<SimpleFeatureExtractor>();
    this.tokenSentenceFeatureExtractors = new ArrayList<WindowExtractor>();

    // features of the word itself and of its stem
	  SimpleFeatureExtractor wordExtractor;
	  // Yields the covered text of the token, which is proliferated below.
	  wordExtractor = new SpannedTextExtractor();
    SimpleFeatureExtractor stemExtractor;
    // Reads the "base" feature of a RichToken. It serves as the stem feature and is reused by both
    // window extractors.
    stemExtractor = new TypePathExtractor(RichToken.class, "base");
    // The word is expanded into lower-case, capital-type and numeric-type variants and into
    // character n-gram variants from the two n-gram proliferators, all added to one instance.
    this.tokenFeatureExtractors.add(new ProliferatingExtractor(wordExtractor, 
      new LowerCaseProliferator(),
      new CapitalTypeProliferator(),
      new NumericTypeProliferator(),
      new CharacterNGramProliferator(0, 0, 2),
      new CharacterNGramProliferator(0, 0, 3)));
    this.tokenFeatureExtractors.add(stemExtractor);

    // The same stem extractor gives context on the left ("L") and on the right ("R") of the token.
    this.tokenSentenceFeatureExtractors.add(new WindowExtractor(RichToken.class,
       stemExtractor, "L", 0, 2));
    this.tokenSentenceFeatureExtractors.add(new WindowExtractor(RichToken.class,
       stemExtractor, "R", 0, 2));
  }

  @Override
  public void process(JCas jCas) throws AnalysisEngineProcessException {
    try {
      // Each sentence is handled on its own and becomes one sequence, both for writing and for
      // classifying.
      for (Sentence sentence : AnnotationRetrieval.getAnnotations(jCas, Sentence.class)) {
    	  // create a RichToken over each Token of the sentence
    	  java.util.List<Token> normalTokens = AnnotationRetrieval.getAnnotations(jCas, sentence, Token.class);
    	  // A RichToken is created for every Token in the sentence, with the Token's begin and end
    	  // copied, unless the sentence has RichTokens already (e.g. tagged ones to train on).
    	  if (AnnotationRetrieval.getAnnotations(jCas, sentence, RichToken.class).isEmpty())
    	  for(Token t: normalTokens)
    	  {
    		  RichToken richToken = new RichToken(jCas);
	    	  richToken.setBegin(t.getBegin());
	    	  richToken.setEnd(t.getEnd());
    		  // Indexing is needed so that the RichToken lookup below finds the new tokens.
    		  richToken.addToIndexes();
    	  }

        List<Instance<String>> instances = new ArrayList<Instance<String>>();
        List<RichToken> tokens = AnnotationRetrieval.getAnnotations(jCas, sentence, RichToken.class);
        // Runs in step with instances: the entry at index j holds the feature-to-annotation map
        // for the instance at index j. The classification loop relies on this pairing.
        List<LinkedHashMap<Feature, TOP>> spansList=new ArrayList<LinkedHashMap<Feature,TOP>>();
        for (RichToken token : tokens) {
          Instance<String> instance = new Instance<String>();
          // Filled only by trace extractors. A LinkedHashMap keeps the features in the order they
          // were extracted.
          LinkedHashMap<Feature, TOP> spans=new LinkedHashMap<Feature, TOP>();
          for (SimpleFeatureExtractor extractor : this.tokenFeatureExtractors) {
        	  // A trace extractor supplies both the features and their annotations. A plain
        	  // extractor supplies only features, so its features have no entry in spans, and
        	  // spans.get later returns null for them.
        	  if (extractor instanceof SimpleFeatureTraceExtractor) {
            	  SimpleFeatureTraceExtractor traceExtractor=(SimpleFeatureTraceExtractor)extractor;
                  LinkedHashMap<Feature, TOP> trace = traceExtractor.extractTrace(jCas, token);
            	  if (D.d) System.out.println("traceExtractor.getClass() = "+traceExtractor.getClass()+" "+Thread.currentThread().getStackTrace()[1]);
            	  if (D.d) System.out.println("trace = "+trace+" "+Thread.currentThread().getStackTrace()[1]);
            	  // Each traced feature is added to the instance and also recorded with the
            	  // annotation it came from.
            	  for (Feature feature : trace.keySet()) {
            		  instance.add(feature);
                      spans.put(feature, trace.get(feature));
                      if (D.d) System.out.println("feature = "+feature+" "+Thread.currentThread().getStackTrace()[1]);
        		  }
              }
        	  else {
        		  List<Feature> features = extractor.extract(jCas, token);
        		  instance.addAll(features);
        	  }            
          }
          
          
          // Window features follow the same split as the per-token ones, but the extractor also
          // gets the sentence.
          for (WindowExtractor extractor : this.tokenSentenceFeatureExtractors) {
            if (extractor instanceof WindowTraceExtractor) {
            	WindowTraceExtractor traceExtractor=(WindowTraceExtractor)extractor;
                LinkedHashMap<Feature, TOP> trace = traceExtractor.extractTrace(jCas, token,sentence);
            	if (D.d) System.out.println("trace = "+trace+" "+Thread.currentThread().getStackTrace()[1]);
            	for (Feature feature : trace.keySet()) {
            		instance.add(feature);
                    spans.put(feature, trace.get(feature));
        		}
              }
        	  else {
	        	  List<Feature> features = extractor.extract(jCas, token, sentence);
	        	  instance.addAll(features);
        	  }
          }

          // The outcome is the token's current POS as text. When training, this is the label the
          // sequence is written with.
          instance.setOutcome(AnnotatorUtil.getPosString(token.getPos()));

          instances.add(instance);
          spansList.add(spans);
        }

        if (this.isTraining()) {
          // The whole sentence is written as a single sequence of instances, in token order.
          this.sequentialDataWriter.writeSequence(instances);
        } else {
        	// The iterator moves in step with the classified labels. If there were more labels
        	// than tokens, next() would throw.
        	Iterator<RichToken> tokensIter = tokens.iterator();
        	List<String> classifiedSequence = this.classifySequence(instances);
        	for (int j = 0; j < classifiedSequence.size(); j++) {
        		String label = classifiedSequence.get(j);
	            RichToken token = tokensIter.next();
	            // The predicted label is turned back into a POS annotation on the same token.
	            token.setPos(AnnotatorUtil.getPosInstance(jCas, label.toString()));
	            
	            // The same index j selects the matching instance and span map.
	            Instance<String> instance = instances.get(j);
	            LinkedHashMap<Feature, TOP> spans = spansList.get(j);
	            
	            if (this.traceFeature()) {
	            	try {
	            		// One FeatureTrace is made per classified token, and its outcome points at
	            		// that token.
	            		FeatureTrace featureTrace=new FeatureTrace(jCas);
	            		featureTrace.addToIndexes();
	            		featureTrace.setOutcome(token);
	    				// The model jar is opened from the model folder once, on the first traced token.
	    				if (maxentFeatureTracer == null)
	    					maxentFeatureTracer = new MaxentFeatureTracer(new JarFile(new File(modelDirectory, "delegated-model/model.jar")));
	    				if (D.d) System.out.println("reading maxent model... "+Thread.currentThread().getStackTrace()[1]);
	    				System.out.println("instance = "+instance.getFeatures()+" "+Thread.currentThread().getStackTrace()[1]);
	    				// The key maps each outcome name to an array of weights, and the value
	    				// holds feature values. The loop below reads both arrays by a position
	    				// that counts only features the model encodes.
	    				AbstractMap.SimpleEntry<LinkedHashMap<String, double[]>, float[]> weights = maxentFeatureTracer.weights(instance.getFeatures(),100);
	    				LinkedHashMap<String, double[]> weightMap = weights.getKey();
	    				float[] featureValues = weights.getValue();
	    				// This outer array has a single slot, which holds one FeatureWeights per
	    				// outcome.
	    				FSArray nbests = new FSArray(jCas, 1);
	    				featureTrace.setNbests(nbests);
	    				
	    				FSArray nbest = new FSArray(jCas, weightMap.size());
	    				nbests.set(0, nbest);
	    				// m is the slot of the current outcome in nbest.
	    				int m=0;
	    				for(String outcome: weightMap.keySet())
	    				{
	    					double[] weightArray = weightMap.get(outcome);
	    					System.out.println(" weight = "+outcome+" : "
	    						+Arrays.toString(weightArray)+" "+Thread.currentThread().getStackTrace()[1]);
	    					// keep only the features known to the MaxEnt model, paired with their weight and value
	    					TreeMap<FeatureTracableInterface.WeightedFeature, TOP> nonzeroFeatureSet=new TreeMap<FeatureTracableInterface.WeightedFeature, TOP>();
	    					// i moves forward only for features the model knows, so unknown
	    					// features use no array position. Example: for features [a, b, c]
	    					// where b is unknown, a reads index 0 and c reads index 1.
	    					int i = 0;
	    					for(Feature feature: instance.getFeatures())
	    					{
	    						// A null encoding marks a feature that the model does not know. It
	    						// is skipped before i moves on.
	    						if (maxentFeatureTracer.encode(feature)==null) continue;
	    						
	    						// This is null for features that came from a non-trace extractor.
	    						TOP featureSpan=spans.get(feature);
	    						// The TreeMap orders entries by the WeightedFeature ordering. A
	    						// key that compares equal to an existing one replaces it, so the
	    						// arrays below are sized to the map and not to the feature count.
	    						nonzeroFeatureSet.put(
	    							new FeatureTracableInterface.WeightedFeature(weightArray[i], featureValues[i], feature), 
	    							featureSpan);
	    						++i;
	    					}
	    					// All four arrays share the map's size, so a single index k fills
	    					// matching positions in each of them.
	    					StringArray featureNameArray = new StringArray(jCas, nonzeroFeatureSet.size());
	    	        		DoubleArray weightsArray = new DoubleArray(jCas, nonzeroFeatureSet.size());
	    	        		DoubleArray valuesArray = new DoubleArray(jCas, nonzeroFeatureSet.size());
	    	        		FSArray spansArray = new FSArray(jCas, nonzeroFeatureSet.size());
	    	        		featureNameArray.addToIndexes();
	    	        		weightsArray.addToIndexes();
	    	        		valuesArray.addToIndexes();
	    					FeatureWeights featureWeights = 
	    							new FeatureWeights(jCas);
	    					featureWeights.addToIndexes();
	    					// This outcome's FeatureWeights goes into slot m of the nbest array.
	    					nbest.set(m, featureWeights);
	    					
	    					featureWeights.setLabels(featureNameArray);
	    					featureWeights.setWeights(weightsArray);
	    					featureWeights.setValues(valuesArray);
	    	        		featureWeights.setOutcomeString(outcome);

	    					featureWeights.setSpans(spansArray);
	    					
	    					int k=0;
	    					// Iterating in TreeMap order puts the names, weights, values and spans
	    					// in the same sorted order.
	    					for (FeatureTracableInterface.WeightedFeature feature : nonzeroFeatureSet.keySet()) {
	    						if (D.d) System.out.println("k = "+feature+" "+Thread.currentThread().getStackTrace()[1]);
	    						valuesArray.set(k, feature.getValue());
	    						weightsArray.set(k, feature.getWeight());
	    						featureNameArray.set(k, feature.getFeature().getName());
	    						Object featureSpan = nonzeroFeatureSet.get(feature);
	    						// A feature without a traced annotation gets a null span here.
	    						spansArray.set(k, (TOP) featureSpan);
	    						++k;
	    					}
	    					++m;
	    					
						}
	    				
					System.out.println("featureValues = "+Arrays.toString(featureValues)+" "+Thread.currentThread().getStackTrace()[1]);
	            	} catch (IOException e) {
	            		e.printStackTrace();
	            	}
	            }	    	
        	}

        }
      }
    } catch (CleartkException e) {
      // CleartkException and the reflection exceptions below are rethrown.
      throw new AnalysisEngineProcessException(e);
    } catch (InstantiationException e) {
		throw new AnalysisEngineProcessException(e);
	} catch (IllegalAccessException e) {
		throw new AnalysisEngineProcessException(e);
	} catch (InvocationTargetException e) {
		throw new AnalysisEngineProcessException(e);
	} catch (NoSuchMethodException e) {
		throw new AnalysisEngineProcessException(e);
	}
  }

  /**
   * Builds a description that runs this annotator as a classifier with the given model file.
   */
  public static AnalysisEngineDescription getClassifierDescription(String modelFileName) throws ResourceInitializationException {
    return CleartkComponents.createCleartkSequentialAnnotator(
      ExampleUComparePOSAnnotator.class, modelFileName);
  }

  /**
   * Builds a description that runs this annotator through the Viterbi annotator, writing
   * compressed MaxEnt training data into outputDirectory.
   */
  public static AnalysisEngineDescription getWriterDescription(String outputDirectory) throws ResourceInitializationException {
	return CleartkComponents.createViterbiAnnotator(
    	  ExampleUComparePOSAnnotator.class,
        DefaultMaxentDataWriterFactory.class, outputDirectory,
        DefaultMaxentDataWriterFactory.PARAM_COMPRESS, true);
  }
  
  @Override
	public void collectionProcessComplete() throws AnalysisEngineProcessException {
    super.collectionProcessComplete();
    
    // Only a training run produces data to train on. A classifying run ends without further work.
    if (super.isTraining()) {
      // train a new model based on the data we've
      // collected
      try {
		// Training uses the folder the training data was written to (OutputDirectory). Any
		// failure is rethrown.
		Train.main((String) getContext().getConfigParameterValue(PARAM_OUTPUT_DIRECTORY));
	  } catch (Exception e) {
        throw new AnalysisEngineProcessException(e);
      }
    }
  }
  
  public static void main(String []args) {
    // Up to ten runs of the same CPE. An exception in one run is printed and the next run
    // starts.
    for (int i = 0; i < 10; i++) {
    	System.err.println(String.valueOf(i)+"  ################");
		try {
			//from the shared descriptors folder
			URL url;
			// The CPE descriptor is found through the shared Resources lookup and not through a
			// file path.
			url = Resources.getURL("descriptors/collectionProcessingEngine-system" +
								"/StatisticalAnnotationComparator.xml");
			CpeDescription cpeDesc = UIMAFramework.getXMLParser().parseCpeDescription(
					new XMLInputSource(url));
			// The CPE Configuration allows us to configure the CPE to run locally in the JVM
			// or interact with a TCAS remotely.
			CpeConfiguration cpeConfiguration = cpeDesc.getCpeConfiguration();
			// The interactive deployment runs the CPE within this JVM.
			cpeConfiguration.setDeployment("interactive");
	        ResourceManager defaultResourceManager = Resources.getDefaultResourceManager();
	        CollectionProcessingEngine mCPE = UIMAFramework.produceCollectionProcessingEngine(
	        		cpeDesc, defaultResourceManager, null);
	        // The latch is released by the completion callback or the abort callback, so await()
	        // below blocks until the run ends.
	        final CountDownLatch done = new CountDownLatch(1);
		        StatusCallbackListener listener = new StatusCallbackListener(){
		        	public void entityProcessComplete(CAS aCas, EntityProcessStatus aStatus) {
		        		if (D.d) System.err.println("CPE entity process completed. "+Thread.currentThread().getStackTrace()[1]);
		        	}
			         public void collectionProcessComplete()        
			         {                
			        		if (D.d) System.err.println("CPE collection process completed. "+Thread.currentThread().getStackTrace()[1]);
			        	// The JVM exits with status 0 after a normal finish, which also ends
			        	// any remaining loop iterations.
			        	done.countDown();
			        	System.exit(0);
			         }
			         public void initializationComplete()        
			         {                
			        	 System.err.println("workflow initialization completed.");
			         }
			         public void batchProcessComplete()                
			         {                
			        		if (D.d) System.err.println("CPE batch process completed. "+Thread.currentThread().getStackTrace()[1]);
			         }
			         public void paused() {};
			         public void resumed() {};
			         
			         // An aborted run ends the JVM with status 1. This also stops any remaining
			         // loop iterations.
			         public void aborted() {
			      		if (D.d) System.err.println("CPE aborted. "+Thread.currentThread().getStackTrace()[1]);
			      		done.countDown();
			      		System.exit(1);
			         }
		        	 
			      };
		      mCPE.addStatusCallbackListener(listener);
		      // start the CPE
		      mCPE.process();
		      // Both releasing callbacks exit the JVM right after counting down, so the loop
		      // reaches its next run only when an exception is thrown before or during process().
		      done.await();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
  }
  
}
