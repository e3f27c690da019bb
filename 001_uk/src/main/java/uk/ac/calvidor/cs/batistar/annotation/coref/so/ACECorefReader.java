/*
 * Runs from the command line: reads relation settings from the configuration file in args[0],
 * keeps only those named COREF, loads every .txt document and its annotation file from the folder
 * in args[1], and prints each document's name, then its mentions, then its antecedent–anaphor
 * pairs.
 */
package uk.ac.calvidor.cs.batistar.annotation.coref.so;

import java.util.ArrayList;

import uk.ac.calvidor.cs.batistar.annotation.coref.AnaphoricPair;
import uk.ac.calvidor.cs.batistar.annotation.coref.Document;
import uk.ac.calvidor.cs.batistar.annotation.coref.Mention;

/**
 * Coreference annotations reader for ACE corpus.
 * 
 */
public class ACECorefReader {
	public static final String RELATION_COREF = "COREF";

	/*
	 * @parameter length: 2
	 *            0. configuration file 
	 *            1. folder containing the annotation files 
	 */
	public static void main(String[] args) {
		ConfigurationFileReader configReader = new ConfigurationFileReader(args[0]);
		configReader.loadRelationConfigurations();
		// Relation lines whose name and argument names match none of these settings are dropped,
		// so they never become pairs.
		ArrayList<RelationConfiguration> configs = configReader.getRelationConfiguration(RELATION_COREF);
		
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
