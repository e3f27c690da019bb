/*
 * Builds the training file for an anaphora resolution ranker. For each document base in the
 * training folder, it assembles a Document from the text, gold sentence split, Enju parse and gold
 * coreference. It then maps each anaphor candidate and its gold antecedent onto parsed mentions.
 * For every ordered pair of mention candidates it writes one labelled feature vector. Feature and
 * label index maps are saved once, after all documents.
 */
package brasanix;

import config.Config;

import coref.io.CorefA2FileReader;

import feature.FeatureGenerator;
import feature.BrasanixAnaphoraResolutionFeatureGenerator;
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

public class AnaphoraResolutionLearner
{
	private String TRAINBASE;
	private Config config = null;
	
	public AnaphoraResolutionLearner(Config config)
	{
		this.config = config;
		// Prefix of every output file: folder "test/Train/train/" yields
		// "test/Train/train/coref.train.txt.gz". The folder must end with a separator, since it is
		// joined directly.
		TRAINBASE = config.getTrainFolder() + "coref.";
	}
	
	private Document constructDocument(String fileBase)
	{
		DocumentReader docReader = new DocumentReader(config, fileBase + config.getTxtFile(), fileBase + ".split.gold.so");
		Document doc = docReader.getNextDocument();
		docReader.close();
		
		for(String parserId : config.getParserIds())
		{
			// Only the enju parser's output is attached, which the head matching in run depends
			// on; other parser ids are only reported.
			if(parserId.equals("enju"))
			{
				Config.ParserConfig conf = config.getParserConfig(parserId);
				ParseResultReader parseResultReader = new ParseResultReader(config, fileBase + conf.getFileName(), conf.getParserName());
				parseResultReader.addResult(doc);
				parseResultReader.close();
			}
			else
			{
				System.err.println("ignore " + parserId);
			}
		}
		
		CorefA2FileReader a2Reader = new CorefA2FileReader(config, fileBase + ".split.coref.a2");
		a2Reader.addResult(doc);
		a2Reader.close();
		
		doc.organizeChildren();
		return doc;
	}
	
	private void run()
	{
		List<String> fileBaseList = config.getFileBaseList(config.getTrainFolder());
		
		LabelManager labelManager = new LabelManager(config, TRAINBASE + "labels.txt.gz");		
		BufferedWriter anaphorWriter = FileAccessor.newWriter(TRAINBASE + "train.txt.gz");	
		
		BrasanixAnaphoraResolutionFeatureGenerator fg = new BrasanixAnaphoraResolutionFeatureGenerator(config, TRAINBASE + "features.txt.gz");
		
		// 文線集単位での処理
		for(String fileBase : fileBaseList)
		{
			if(config.getVerbose() > 0)
			{
				System.out.println("processing ... " + fileBase);
			}
			
			Document doc = constructDocument(fileBase);
			
			Set<Node> mentions = CorefUtils.getMentions(doc);
			Set<Node> anaphorCandidates = CorefUtils.getAnaphorCandidates(doc);
			Map<Node, Node> goldCorefs = doc.getGoldCorefMap();
			
			// 各照応詞について
			for(Node anaphor : anaphorCandidates)
			{	
				// Looks for a gold anaphor whose span contains or lies inside the candidate and
				// has an enju best node sharing the candidate's head. The first match ends both
				// loops; if nothing matches, it stays null.
				Node goldAnaphor = null;
				for(Node node : goldCorefs.keySet())
				{
					if(anaphor.isInsideOf(node) || node.isInsideOf(anaphor))
					{
						for(Node bestNode : node.getNodeCollection().getBestNodes("enju"))
						{
							if(anaphor.getHead() == bestNode.getHead())
							{
								goldAnaphor = node;
								break;
							}
						}
						
						if(goldAnaphor != null) break;
					}
				}
				
				// Stays null when there is no gold anaphor, or when no mention matches the gold
				// antecedent the same way; every pair below is then labelled -1.
				Node antecedent = null;
				
				if(goldAnaphor != null)
				{
					Node goldAntecedent = goldCorefs.get(goldAnaphor);
					
					for(Node np : mentions)
					{
						if(goldAntecedent.isInsideOf(np) || np.isInsideOf(goldAntecedent))
						{
							for(Node bestNode : goldAntecedent.getNodeCollection().getBestNodes("enju"))
							{
								if(np.getHead() == bestNode.getHead())
								{
									antecedent = np;
									break;
								}
							}
							
							if(antecedent != null) break;
						}
					}
				}
				
				Set<Node> mentionCandidates = CorefUtils.getMentionCandidates(doc, mentions, anaphor);
				
				// Writes all ordered pairs, so n candidates give n*(n-1) vectors. With {A,B,C} and
				// antecedent A, (A,B) and (A,C) get +1 and the other four pairs get -1.
				for(Node np1 : mentionCandidates)
				{
					if(np1 == antecedent)
					{
						for(Node np2 : mentionCandidates)
						{
							if(np1 == np2) continue;
							
							Map<Integer, Float> fv = fg.getFeatureVector(np1, np2, anaphor);
							int label = labelManager.get("+1");
							FeatureGenerator.write(anaphorWriter, label, fv, doc.getCorpus());
						}
					}
					else
					{
						for(Node np2 : mentionCandidates)
						{
							if(np1 == np2) continue;
							
							Map<Integer, Float> fv = fg.getFeatureVector(np1, np2, anaphor);
							int label = labelManager.get("-1");
							FeatureGenerator.write(anaphorWriter, label, fv, doc.getCorpus());
						}
					}
				}
			}
		}

		// Saved once, after vectors from every document have been written.
		fg.saveFeatureIndexMap();
		labelManager.saveLabelIndexMap();
		
		// A failure while flushing or closing is only printed, and the method still returns
		// normally.
		try {
			anaphorWriter.flush();
			anaphorWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args)
	{
		Config config = new Config("config/Config.txt");
		
		AnaphoraResolutionLearner arl;
		
		// An optional first argument replaces the training folder; otherwise a fixed test folder
		// is used.
		if(args.length > 0)
		{
			config.setTrainFolder(args[0]);
			arl = new AnaphoraResolutionLearner(config);
		}
		else
		{
			config.setTrainFolder("test/Train/train/");
			arl = new AnaphoraResolutionLearner(config);
		}
		
		arl.run();
	}
}
