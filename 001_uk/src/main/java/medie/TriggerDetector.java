/*
 * Runs the named-entity predictor over a test folder and writes its predictions to the
 * predicted-entity file. A sentence reader for the "enju" parse yields one document per sentence.
 * Stand-off readers for each other configured parser and for the "NER" file attach their elements
 * to it before it goes to the inherited processDocument. All streams are closed after the last
 * document, and every reader only moves forward, so documents are taken strictly in file order.
 */
package medie;

import config.Config;

import cui.NamedEntityPredictor;

import io.FileAccessor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import medie.io.SentenceReader;
import medie.io.StandOffReader;

import standoff.node.Document;

public class TriggerDetector extends NamedEntityPredictor {
	private SentenceReader enjuReader;
	private Map<String, StandOffReader> readers;

	public TriggerDetector(Config config) {
		super(config, null);
	}
	
	public TriggerDetector(Config config, String testFolder) {
		super(config, testFolder);

		Config.ParserConfig enjuConfig = config.getParserConfig("enju");
		this.enjuReader = new SentenceReader(
				config,
				testBase + config.getTxtFile(),
				testBase + enjuConfig.getFileName(),
				enjuConfig.getParserName());
		
		// A TreeMap keyed by parser name, so readers attach elements in sorted key order. A parser
		// configured under the name "NER" would be replaced by the put below.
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
	}
	
	private Document getNextDocument() {
		if(enjuReader.hasNextDocument()) {
			Document doc = enjuReader.getNextDocument();
			if(doc == null) return null;
			
			for(StandOffReader reader : readers.values()) {
				reader.addElement(doc);
			}
			doc.organizeChildren();
			
			return doc;
		}
		
		return null;
	}
	
	@Override
	protected void run() {
		BufferedWriter triggerResultWriter =
				FileAccessor.newWriter(
						testBase +
						config.getPredEntityFile());
		
		Document doc;
		// There is no "NE" reader here, so the loop ends only when the sentence reader runs out of
		// sentences.
		while((doc = getNextDocument()) != null) {
			this.processDocument(doc, triggerResultWriter);
		}
		
		try {
			triggerResultWriter.flush();
			triggerResultWriter.close();
			
			enjuReader.close();
			for(StandOffReader reader : readers.values()) {
				reader.close();
			}
			
			if(config.outputTestVector()) {
				try {
					this.testVectorWriter.close();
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
		// The configuration is loaded from a fixed relative path before the arguments are checked,
		// so that file must exist even for a usage error.
		Config config = new Config("config/Config.txt");
		
		MedieUtils.setMedieConfig(config);
		
		if(args.length < 2) {
			System.err.println(
					"Usage: java " +
					TriggerDetector.class.getCanonicalName() +
					" [model folder] [target base]");
			System.exit(-1);
		}
		
		config.setTrainFolder(args[0]);
		TriggerDetector td = new TriggerDetector(config, args[1]);
		td.run();
	}
}
