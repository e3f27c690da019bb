/*
 * Builds a training file for anaphora resolution from a folder of annotated documents. For each
 * document, constructDocument loads the text, gold sentence split, enju parse results and gold
 * coreference. run then matches every anaphor candidate to a gold anaphor and its antecedent to a
 * mention, and writes one labelled feature vector per ordered pair of distinct mention candidates.
 * Feature and label index maps are saved after all files, and the writer is closed last.
 */
package coref;

import config.Config;

import coref.io.CorefA2FileReader;

import feature.AnaphoraResolutionFeatureGenerator;
import feature.FeatureGenerator;
import feature.LabelManager;

import io.DocumentReader;
import io.FileAccessor;
import io.ParseResultReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standoff.node.Document;
import standoff.node.Node;

public class AnaphoraResolutionLearner {
	private String TRAINBASE;
	private Config config = null;

	public AnaphoraResolutionLearner(Config config){
		// The train folder must end with a separator, since file names are appended directly; the
		// default "test/Train/train/" yields "test/Train/train/coref.train.txt.gz".
		this.TRAINBASE = config.getTrainFolder()+"coref.";
		this.config = config;
	}
	private Document constructDocument(String fileBase) {
		DocumentReader docReader;
		docReader = new DocumentReader( config, fileBase+config.getTxtFile(), fileBase+".split.gold.so");
		Document doc = docReader.getNextDocument();
		docReader.close();

		for (String parserId:config.getParserIds()){
			// Only parser id "enju" is loaded, matching the "enju" best nodes that run uses to
			// align gold nodes.
			if (!parserId.equals("enju")){
				System.err.println("ignore "+parserId);
				continue;
			}
			Config.ParserConfig conf;
			conf = config.getParserConfig(parserId);

			ParseResultReader parseResultReader
			= new ParseResultReader(config, fileBase+conf.getFileName(), conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}

		CorefA2FileReader a2Reader = new CorefA2FileReader( config, fileBase+".split.coref.a2");
		a2Reader.addResult(doc);
		a2Reader.close();

		doc.organizeChildren();

		return doc;
	}
	private void run(){
		List<String> fileBaseList = config.getFileBaseList(config.getTrainFolder());
		LabelManager labelManager = new LabelManager(config, TRAINBASE+"labels.txt.gz");
		BufferedWriter anaphorWriter = FileAccessor.newWriter(TRAINBASE+"train.txt.gz");
		AnaphoraResolutionFeatureGenerator fg = new AnaphoraResolutionFeatureGenerator(config, TRAINBASE+"features.txt.gz");
		for (String fileBase:fileBaseList){
			if (config.getVerbose()>0){
				System.out.println("processing ... "+fileBase);
			}
			Document doc = constructDocument(fileBase);
			Set<Node> mentions = doc.getMentions();
			Set<Node> anaphorCandidates = CorefUtils.getAnaphorCandidates(doc);
			Map<Node, Node> goldCorefs = doc.getGoldCorefMap();
			for (Node anaphor:anaphorCandidates){
				
				Node goldAnaphor = null;
				// A gold anaphor matches when either node lies inside the other and one of its
				// enju best nodes has the same head node as the candidate; the first match wins.
				for (Node node:goldCorefs.keySet()){
					if (anaphor.isInsideOf(node) || node.isInsideOf(anaphor)){
						for (Node bestNode: node.getNodeCollection().getBestNodes("enju")){
							if (anaphor.getHead() == bestNode.getHead()){
								goldAnaphor = node;
								break;
							}
						}
						if (goldAnaphor != null){
							break;
						}
					}
				}

				Node antecedent = null;
				// With no gold anaphor, antecedent stays null and every pair below is labelled
				// "-1".
				if (goldAnaphor != null){
					Node goldAntecedent = goldCorefs.get(goldAnaphor);
					for (Node np:mentions){
						if (goldAntecedent.isInsideOf(np) || np.isInsideOf(goldAntecedent)){
							for (Node bestNode: goldAntecedent.getNodeCollection().getBestNodes("enju")){
								if (np.getHead() == bestNode.getHead()){
									antecedent = np;
									break;
								}
							}
							if (antecedent != null){
								break;
							}
						}
					}

				}
				Set<Node> mentionCandidates = CorefUtils.getMentionCandidates(doc, mentions, anaphor);
				for (Node np1:mentionCandidates){
					Map<Integer, Float> fv;
					int label;
					// Pairs are ordered, so n candidates give n*(n-1) lines. With 3 candidates
					// that is 6 lines, of which 2 are "+1" when one candidate is the antecedent.
					if (np1 == antecedent){
						for (Node np2:mentionCandidates){
							if (np1 != np2){
								fv = fg.getFeatureVector(np1, np2, anaphor);
								label = labelManager.get("+1");
								FeatureGenerator.write(anaphorWriter, label, fv, doc.getCorpus());
							}
						}
					}
					else{
						for (Node np2:mentionCandidates){
							if (np1 != np2){
								fv = fg.getFeatureVector(np1, np2, anaphor);
								label = labelManager.get("-1");
								FeatureGenerator.write(anaphorWriter, label, fv, doc.getCorpus());
							}
						}
					}
				}
			}
		}
		// Index maps are saved only after every file, so they cover all features and labels seen.
		fg.saveFeatureIndexMap();
		labelManager.saveLabelIndexMap();
		try {
			anaphorWriter.flush();
			anaphorWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		AnaphoraResolutionLearner arl;
		if (args.length > 0){
			config.setTrainFolder(args[0]);
			arl = new AnaphoraResolutionLearner(config);
		}
		else{
			config.setTrainFolder("test/Train/train/");
			arl = new AnaphoraResolutionLearner(config);
		}
		arl.run();
	}
}
