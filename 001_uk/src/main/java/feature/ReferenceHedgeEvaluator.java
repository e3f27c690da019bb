/*
 * Loads two reference models, "hedge." and "meta.", from a reference directory and turns their
 * per-class probabilities for an event candidate into named features. The constructor must run
 * first: it builds a reference config and, for each prefix, a feature generator, a label manager
 * and, when the file can be read, a liblinear model. `evaluate` runs each loaded model on the
 * features its own generator produces.
 */
package feature;

import config.Config;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

import liblinear.FeatureNode;
import liblinear.Linear;
import liblinear.Model;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.EventCandidate;

public class ReferenceHedgeEvaluator {

	/**
	 * Reference config read from the reference directory, merged with the caller's config, with
	 * all reference models turned off.
	 */
	private Config refConfig;
	private MetaKnowledgeFeatureGenerator refHedgeFg;
	private MetaKnowledgeFeatureGenerator refMetaFg;
	private Model refHedgeModel;
	private Model refMetaModel;
	private LabelManager refHedgeLabelManager;
	private LabelManager refMetaLabelManager;
	
	/**
	 * `reference` is joined to file names by plain concatenation, so it must end with a path
	 * separator. If a model file cannot be opened or read, the `IOException` is swallowed and that
	 * model stays null.
	 */
	public ReferenceHedgeEvaluator(Config config, String reference, boolean test) {
		refConfig=null;
		refHedgeFg=null;
		refMetaFg=null;
		refHedgeModel=null;
		refMetaModel=null;
		refHedgeLabelManager=null;
		refMetaLabelManager=null;
		

		refConfig=new Config(reference + "config/Config.txt");
		refConfig.add(config);
		// With these flags off, the nested generators skip their own reference-hedge group.
		refConfig.useReferenceClueModel(false);
		refConfig.useReferenceEdgeModel(false);
		refConfig.useReferenceHedgeModel(false);
		refConfig.useSelfReferenceModel(false);

		String referenceBase=reference + "train/" + "hedge.";
		refHedgeFg=new MetaKnowledgeFeatureGenerator(refConfig, referenceBase+"features.txt.gz", test, null);
		refHedgeLabelManager = new LabelManager(refConfig, referenceBase + "labels.txt.gz");

		refHedgeModel=null;
		{
			try {
				BufferedReader modelBr = FileAccessor.newReader(referenceBase + "model.gz");
				if (modelBr != null) {
					refHedgeModel = Linear.loadModel(modelBr);							
					modelBr.close();
				}
			} catch (IOException e) {}
		}
		
		referenceBase=reference + "train/" + "meta.";
		refMetaFg=new MetaKnowledgeFeatureGenerator(refConfig, referenceBase+"features.txt.gz", test, null);
		refMetaLabelManager = new LabelManager(refConfig, referenceBase + "labels.txt.gz");

		refMetaModel=null;
		{
			try {
				BufferedReader modelBr = FileAccessor.newReader(referenceBase + "model.gz");
				if (modelBr != null) {
					refMetaModel = Linear.loadModel(modelBr);							
					modelBr.close();
				}
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Returns the features from both reference models in one trie. A model that failed to load
	 * adds nothing.
	 */
	public Map<String, Float> evaluate(EventCandidate eventCandidate, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		if(refHedgeModel!=null) {
			Map<Integer,Float> refFv=refHedgeFg.getFeatureVector(eventCandidate);
			int[] modelLabels=refHedgeModel.getLabels();
			double[] decValues=new double[refHedgeModel.getNrClass()];
			// A null feature vector puts probability 1.0 on the class whose model label is 0 and
			// 0.0 on every other class.
			if(refFv==null) {
				for(int i=0; i<refHedgeModel.getNrClass(); i++) {
					if(modelLabels[i]==0) 
						decValues[i]=1.0;
					else 
						decValues[i]=0.0;
				}
			}
			else {
				// `getFeatureNode` converts the index map into liblinear's input form, and
				// `predictEachProbability` writes one value per class into `decValues`, in
				// `getLabels` order.
				FeatureNode[] x=FeatureGenerator.getFeatureNode(refFv, refHedgeModel);
				Linear.predictEachProbability(refHedgeModel, x, decValues);
			}
			for(int i=0; i<refHedgeModel.getNrClass(); i++) {
				// Each feature is named by `prefix`, "REFCLUE" and the readable label that the
				// label manager gives for the model's numeric label.
				fv.put(prefix + "REFCLUE" + refHedgeLabelManager.getIndexLabel(modelLabels[i]), (float) decValues[i]);
			}			
		}
		if(refMetaModel!=null) {
			Map<Integer,Float> refFv=refMetaFg.getFeatureVector(eventCandidate);
			int[] modelLabels=refMetaModel.getLabels();
			double[] decValues=new double[refMetaModel.getNrClass()];
			if(refFv==null) {
				for(int i=0; i<refMetaModel.getNrClass(); i++) {
					if(modelLabels[i]==0) 
						decValues[i]=1.0;
					else 
						decValues[i]=0.0;
				}
			}
			else {
				FeatureNode[] x=FeatureGenerator.getFeatureNode(refFv, refMetaModel);
				Linear.predictEachProbability(refMetaModel, x, decValues);
			}
			for(int i=0; i<refMetaModel.getNrClass(); i++) {
				// Meta-model features are named the same way, with "REFMETA".
				fv.put(prefix + "REFMETA" + refMetaLabelManager.getIndexLabel(modelLabels[i]), (float) decValues[i]);
			}
			return fv;
		}
		return fv;
	}
	
}
