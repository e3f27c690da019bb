/*
 * Runs the pair predictor over a test folder one sentence at a time. The constructor opens a
 * sentence reader for the "enju" parse, plus a stand-off reader for each other configured parser,
 * for the "NER" file and for the "NE" file. run builds each document by letting every stand-off
 * reader attach its elements, then hands it with the pair output writer to the inherited
 * processDocument, and closes every stream at the end. Documents have to be requested in file
 * order, because every reader only moves forward.
 */
package medie;

import config.Config;

import cui.BinaryEventPredictor;

import io.FileAccessor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import medie.io.SentenceReader;
import medie.io.StandOffReader;

import standoff.node.Document;

public class PairDetector extends BinaryEventPredictor {
	private SentenceReader enjuReader;
	private Map<String, StandOffReader> readers;

	public PairDetector(Config config) {
		super(config, null);
	}
	
	public PairDetector(Config config, String testFolder) {
		super(config, testFolder);

		Config.ParserConfig enjuConfig = config.getParserConfig("enju");
		this.enjuReader = new SentenceReader(
				config,
				testBase + config.getTxtFile(),
				testBase + enjuConfig.getFileName(),
				enjuConfig.getParserName());
		
		// A TreeMap keyed by parser name, so readers attach their elements in sorted key order. A
		// configured parser named "NER" or "NE" would have its entry replaced by the puts below.
		readers = new TreeMap<>();
		for(String parserId : config.getParserIds()) {
			if(parserId.equals("enju")) continue;
			
			Config.ParserConfig conf = config.getParserConfig(parserId);
			readers.put(
					conf.getParserName(),
					new StandOffReader(
							config,
							testBase + conf.getFileName(),
							conf.getParserName()));
		}
		readers.put(
				"NER",
				new StandOffReader(
						config,
						testBase + config.getNerFile(),
						"NER"));
		readers.put(
				"NE",
				new StandOffReader(
						config,
						testBase + config.getEntityFile(),
						"NE"));
	}
	
	private Document getNextDocument() {
		if(enjuReader.hasNextDocument()) {
			Document doc = enjuReader.getNextDocument();
			if(doc == null) return null;
			
			for(StandOffReader reader : readers.values()) {
				reader.addElement(doc);
			}
			// Runs only after every stand-off reader has added its nodes to the document.
			doc.organizeChildren();
			
			return doc;
		}
		
		return null;
	}
	
	@Override
	protected void run() {
		BufferedWriter pairResultWriter =
				FileAccessor.newWriter(
						testBase +
						config.getPairFile());
		
		Document doc;
		while((doc = getNextDocument()) != null) {
			this.processDocument(doc, pairResultWriter);
			// Stops once the "NE" file is exhausted, so sentences after the last entity element
			// are never processed, even if the enju file has more.
			if(!readers.get("NE").hasNextElement()) break;
		}
		
		try {
			pairResultWriter.flush();
			pairResultWriter.close();
			
			enjuReader.close();
			for(StandOffReader reader : readers.values()) {
				reader.close();
			}
			
			if(config.outputTestVector()) {
				try {
					for(BufferedWriter testVectorWriter :
						this.testVectorWriters.values()) {
						testVectorWriter.close();
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		
		MedieUtils.setMedieConfig(config);
		
		if(args.length < 2) {
			System.err.println(
					"Usage: java " +
					PairDetector.class.getCanonicalName() +
					" [model folder] [target base]");
			System.exit(-1);
		}
		
		// args[0] names the folder holding the trained model; args[1] is passed to the constructor
		// as the test folder.
		config.setTrainFolder(args[0]);
		PairDetector pd = new PairDetector(config, args[1]);
		pd.run();
	}
}
