/*
 * Accumulates per-label counts for scoring predicted trigger–argument edges against gold edges,
 * and prints precision, recall and F1 per label and in total. The public add is called once per
 * batch and only grows four counters, each keyed by a label made of trigger type, general edge and
 * argument type joined by colons. print reads those counters and can be called at any point. A
 * predicted label is kept when its score passes the threshold computed from the pair's best score,
 * and a gold edge counts as found when a correct prediction links back to it.
 */
package utils;

import config.Config;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import liblinear.Linear;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.EventNodePair;

import standoff.node.Node;

public class EventPairResults {
	private Config config;
	private Map<String, Integer> correctPrediction;
	private Map<String, Integer> prediction;
	private Map<String, Integer> correctGold;
	private Map<String, Integer> gold;
	private Threshold threshold;
	
	public EventPairResults(Config config, Threshold threshold){
		this.config = config;
		this.correctPrediction = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		this.prediction = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		this.correctGold = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		this.gold = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		this.threshold = threshold;
	}
	/**
	 * Increments the count for a label, starting it at 1 when absent.
	 */
	private void add(Map<String, Integer> counter, String type){
		if(counter.containsKey(type)){
			counter.put(type, counter.get(type) + 1);
		}
		else{
			counter.put(type, 1);
		}		
	}

	public void add(Map<String, List<EventNodePair>> goldEventNodePairs, Map<String, List<EventNodePair>> plainEventNodePairs){
		Set<EventNodePair> plainPairs = new TreeSet<EventNodePair>();
		Set<EventNodePair> goldPairs = new TreeSet<EventNodePair>();
		for(Map.Entry<String, List<EventNodePair>> plainEventNodePair: plainEventNodePairs.entrySet()) {
			for(EventNodePair pair: plainEventNodePair.getValue()){
				// Highest score among this pair's predicted labels; with no scores it stays at
				// -Double.MAX_VALUE and is passed to the threshold as is.
				double bestScore = -Double.MAX_VALUE;
				for(Map.Entry<String, Double> predValue:pair.getPredValues().entrySet()){
					if(bestScore < predValue.getValue()){
						bestScore = predValue.getValue();
					}					
				}
				// Gives the pair's own label an entry with the lowest possible score so the map
				// always holds it; it is then filtered like any other label.
				if(! pair.getPredValues().containsKey(pair.getLabel())){
					pair.getPredValues().put(pair.getLabel(), -Double.MAX_VALUE);
				}
				assert(pair.getPair() != null);
				// Only the first pair with a given underlying pair value is scored, across all
				// lists; later ones with an equal value under TreeSet ordering are skipped.
				if(! plainPairs.contains(pair.getPair())){
					plainPairs.add(pair.getPair());
					Set<String> predLabels = new TreeSet<String>();
					for(Map.Entry<String, Double> predValue:pair.getPredValues().entrySet()){
						// Skips the empty label and any label scoring below the threshold derived
						// from bestScore.
						if(predValue.getKey().equals("") || predValue.getValue() < threshold.getThreshold(bestScore, "")){
							continue;
						}
						// Labels are expected as three colon-separated parts, e.g. "T:E:A" gives
						// trigger "T", edge "E", argument "A".
						String [] type = predValue.getKey().split(":");
						assert(type.length == 3);
						String triggerType = type[0];
						String predType = type[1];
						String argumentType = type[2];
						Node trigger = pair.getTrigger();
						Node argument = pair.getArgument();
						// Unless the minimum-label option is on, a predicted label must agree with
						// the pair's trigger and argument types.
						if(! config.useMinumumLabel()){
							if(!triggerType.equals(pair.getTriggerType()) || !argumentType.equals(pair.getArgumentType())){
								continue;
							}
						}
						// The counted label is rebuilt from the node types and the general form of
						// the edge, so several raw labels can fold into one; predLabels lets each
						// folded label count once per pair.
						String label = trigger.getTypeName() + ":" + config.getGeneralEdge(predType) + ":" + argument.getTypeName();
						if(! predLabels.contains(label)){
							add(this.prediction, label);
							predLabels.add(label);
						}else{
							continue;
						}
						// A prediction is correct when its folded label equals the pair's general
						// edge label; every linked gold pair with that label goes into a set, so a
						// gold pair reached from several predictions is counted once.
						if(pair.getGeneralEdgeLabel().equals(label)){
							add(correctPrediction, pair.getGeneralEdgeLabel());
							for(EventNodePair gold: pair.getGoldEventNodePairs()){
								if(gold.getGeneralEdgeLabel().equals(pair.getGeneralEdgeLabel())){
									goldPairs.add(gold);
								}
							}
						}
					}
				}
			}
		}
		
		for(EventNodePair pair:goldPairs){
			add(correctGold, pair.getGeneralEdgeLabel());
		}
		// Gold totals come from every gold pair in the input, whether it was predicted or not.
		for(Map.Entry<String, List<EventNodePair>> goldEventNodePair: goldEventNodePairs.entrySet()) {
			for(EventNodePair pair:goldEventNodePair.getValue()){
				add(gold, pair.getGeneralEdgeLabel());
			}
		}
	}
	/**
	 * Precision is correctPrediction/prediction and recall correctGold/gold, each 0 when its
	 * denominator is 0; e.g. 3/4=0.75 and 3/6=0.5 give F1 2*0.75*0.5/1.25=0.6, printed as one
	 * tab-separated row.
	 */
	private void printResults(int correctPrediction, int prediction, int correctGold, int gold, String type){
		double precision = 0, recall = 0, f1 = 0;
		if(prediction != 0){
			precision = correctPrediction / (double)prediction;
		}
		if(gold != 0){
			recall = correctGold / (double)gold;
		}
		if(precision + recall != 0){
			f1 = 2 * precision * recall / (precision + recall);
		}
		System.out.print(type);
		System.out.printf("\t%d\t%d\t", prediction, correctPrediction);
		System.out.printf("%d\t%d\t", gold, correctGold);
		System.out.printf("PRE:%f, REC:%f, F1:%f" + Linear.NL, precision, recall, f1);		
	}
	public void print(){
		// Rows come in sorted order for labels seen in gold or among correct predictions; a label
		// that was only predicted wrongly gets no row but still counts toward ALL.
		Set<String> keys = new TreeSet<String>(gold.keySet());
		keys.addAll(correctPrediction.keySet());
		for(String key:keys){
			int kCorrectPrediction = 0;
			int kPrediction = 0;
			int kCorrectGold = 0;
			int kGold = 0;
			if(correctPrediction.containsKey(key)){
				kCorrectPrediction += correctPrediction.get(key);
			}
			if(prediction.containsKey(key)){
				kPrediction += prediction.get(key);
			}
			if(correctGold.containsKey(key)){
				kCorrectGold += correctGold.get(key);
			}
			if(gold.containsKey(key)){
				kGold += gold.get(key);
			}
			printResults(kCorrectPrediction, kPrediction, kCorrectGold, kGold, key);
		}
		// ALL sums each counter over its labels, skipping the empty label and any label containing
		// "::", that is one whose middle edge part is empty.
		int nCorrectPrediction = 0;
		int nPrediction = 0;
		int nCorrectGold = 0;
		int nGold = 0;
		for(String key:correctPrediction.keySet()){
			if(key.equals("") || key.contains("::")){
				continue;
			}
			nCorrectPrediction += correctPrediction.get(key);
		}
		for(String key:prediction.keySet()){
			if(key.equals("") || key.contains("::")){
				continue;
			}
			nPrediction += prediction.get(key);
		}
		for(String key:correctGold.keySet()){
			if(key.equals("") || key.contains("::")){
				continue;
			}
			nCorrectGold += correctGold.get(key);
		}
		for(String key:gold.keySet()){
			if(key.equals("") || key.contains("::")){
				continue;
			}
			nGold += gold.get(key);
		}
		printResults(nCorrectPrediction, nPrediction, nCorrectGold, nGold, "ALL");
	}
}
