/*
 * Runs event trigger and edge prediction over a test set. Documents come from the enju sentence
 * reader, and each other configured parser plus the NER and NE readers attach their standoff
 * elements to them. Predicted pairs for each document come from the pair file, and the document
 * and its pairs go to the inherited processDocument along with the predicted-event writer. All
 * readers advance one document per loop, so their files must list the same documents in the same
 * order.
 */
package medie;

import config.Config;

import cui.ComplexEventPredictor;

import io.FileAccessor;
import io.PairResultReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import medie.io.SentenceReader;
import medie.io.StandOffReader;

import relation.EventNodePair;

import standoff.node.Document;

/**
 * Run the trained event trigger and event edge model.
 *
 */
public class EventDetector extends ComplexEventPredictor {
	private SentenceReader enjuReader;
	private PairResultReader pairReader;
	private Map<String, StandOffReader> readers;
	
	public EventDetector(Config config) {
		// This form passes a null test folder and opens no readers, so run and getNextDocument
		// need the two-argument constructor.
		super(config, null);
	}
	
	public EventDetector(Config config, String testFolder) {
		super(config, testFolder);
		Config.ParserConfig enjuConfig = config.getParserConfig("enju");
		enjuReader = new SentenceReader(config, 
				this.testBase + config.getTxtFile(), 
				this.testBase + enjuConfig.getFileName(),
				enjuConfig.getParserName());
		readers = new TreeMap<String, StandOffReader>();
		
		for (String parserId:config.getParserIds()) {
			// enju is skipped because enjuReader already reads its file and builds the documents.
			if (parserId.equals("enju")) continue;
			Config.ParserConfig conf = config.getParserConfig(parserId);
			readers.put(conf.getParserName(), new StandOffReader(config, this.testBase + conf.getFileName(), conf.getParserName()));
		}
		readers.put("NER",new StandOffReader(config, this.testBase + config.getNerFile(), "NER"));
		readers.put("NE",new StandOffReader(config, this.testBase + config.getEntityFile(), "NE"));	
		pairReader = new PairResultReader(config, this.testBase + config.getPairFile());
	}

	/**
	 * Read the next document
	 * @return next document
	 */
	private Document getNextDocument() {
		if (enjuReader.hasNextDocument()) {
			Document doc = enjuReader.getNextDocument();
			if (doc == null)
				return null;
			for (StandOffReader reader:readers.values()) {
				// Every reader attaches its elements before organizeChildren is called once on the
				// whole document.
				reader.addElement(doc);
			}
			doc.organizeChildren();
			return doc;
		} else {
			return null;
		}
	}
	
	protected void run() {
		BufferedWriter eventResultWriter = FileAccessor.newWriter(this.testBase + config.getPredEventFile());
	
		Document doc;
		while((doc = getNextDocument())!=null) {
			List<EventNodePair> predPairs = pairReader.getPredPairs(doc);
			processDocument(doc, predPairs, eventResultWriter);
			// The loop also ends when the NE reader runs out, even if enju still has documents.
			if (!readers.get("NE").hasNextElement())
				break;
		}
		try {
			eventResultWriter.flush();
			eventResultWriter.close();
			enjuReader.close();
			pairReader.close();
			for (StandOffReader reader:readers.values()) {
				reader.close();
			}
			if (config.outputTestVector() && config.outputTestVector()) {
				try {
					for (BufferedWriter testVectorWriter : testVectorWriters.values()) {
						testVectorWriter.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Medie event trigger/edge detection modules
	 * @param args [model folder] [target base]
	 */
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		MedieUtils.setMedieConfig(config);
		if (args.length<2) {
			System.err.println("Usage: java " + EventDetector.class.getCanonicalName() + " [model folder] [target base]");
			System.exit(-1);
		}
		// The model folder is stored as the train folder, and the target base is passed as the
		// test folder.
		config.setTrainFolder(args[0]);
		EventDetector ed = new EventDetector(config, args[1]);
		ed.run();
	}
}
