/*
 * Reads the configuration file in args[0], keeps the relation settings named Equiv, loads each
 * .txt document and its annotations from the folder in args[1], and prints every document's name,
 * mentions and pairs in that order.
 */
package uk.ac.calvidor.cs.batistar.annotation.coref.so;

import java.util.ArrayList;

import uk.ac.calvidor.cs.batistar.annotation.coref.AnaphoricPair;
import uk.ac.calvidor.cs.batistar.annotation.coref.Document;
import uk.ac.calvidor.cs.batistar.annotation.coref.Mention;

public class BRASANIXCorefReader {
	public static final String RELATION_EQUIVALENCE = "Equiv";

	/*
	 * @parameter length: 2
	 *            0. configuration file 
	 *            1. folder containing the annotation files 
	 */
	public static void main(String[] args) {
		ConfigurationFileReader configReader = new ConfigurationFileReader(args[0]);
		configReader.loadRelationConfigurations();
		// An empty list here means no relation line can match, so every document is printed with
		// its mentions but no pairs.
		ArrayList<RelationConfiguration> configs = configReader.getRelationConfiguration(RELATION_EQUIVALENCE);
		
		CorefAnnotationReader reader = new CorefAnnotationReader(args[1], configs);
		ArrayList<Document> documents = reader.loadCorpus();

		for(Document document: documents){
			System.out.println(document.getDocumentName());
			for(Mention mention: document.getMentions()){
				System.out.println(mention);
			}
			for(AnaphoricPair pair: document.getPairs()){
				System.out.println(pair);
			}
		}
	}
}
