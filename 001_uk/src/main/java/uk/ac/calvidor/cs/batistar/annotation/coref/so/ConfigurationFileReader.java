/*
 * Scans a configuration file for its first "[relations]" section and turns each entry line into a
 * RelationConfiguration holding a relation name and two argument names. loadRelationConfigurations
 * must run before getRelationConfiguration, which filters the stored list by name.
 */
package uk.ac.calvidor.cs.batistar.annotation.coref.so;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Reader for the relations section of a configuration file. 
 *
 */
public class ConfigurationFileReader {
	public final static String IN_RELATIONS_HEADER = "[relations]";
	public final static String OUT_RELATIONS_HEADER = "[";
	public final static String COMMENT = "#";
	private String configFile;
	private ArrayList<RelationConfiguration> relationConfigurations;
	
	public ConfigurationFileReader(String configFile){
		this.configFile = configFile;
		relationConfigurations = new ArrayList<RelationConfiguration>();
	}
	
	public void loadRelationConfigurations(){
		Scanner scanner = null;
		try {
			scanner = new Scanner(new FileInputStream(new File(configFile)), "UTF-8");
			String currentLine;
			boolean inRelations = false;
			while (scanner.hasNextLine()){
				currentLine = scanner.nextLine();
				// The header must match the whole line exactly, with no surrounding spaces.
				if(currentLine.equals(IN_RELATIONS_HEADER)){
					inRelations = true;
					continue;
				}
				if(inRelations && !currentLine.startsWith(COMMENT) && !currentLine.trim().equals("")){
					// Any later line starting with "[" ends the section and stops reading the
					// file, so a second "[relations]" section is ignored.
					if(currentLine.startsWith(OUT_RELATIONS_HEADER)){
						inRelations = false;
						break;
					}
					String[] configTokens = currentLine.split("[\\s]+");
					RelationConfiguration config = new RelationConfiguration();
					config.setRelationName(configTokens[0]);
					
					// Example: "Equiv Arg1:Protein, Arg2:Protein" gives name "Equiv", and the rest
					// split on commas gives "Arg1" and "Arg2" once the text from each colon on is
					// dropped; a line with no comma makes argumentTokens[1] out of range.
					String[] argumentTokens = currentLine.substring(configTokens[0].length()).split(",");
					config.setArgument1Name(argumentTokens[0].split(":")[0].trim());
					config.setArgument2Name(argumentTokens[1].split(":")[0].trim());
					
					relationConfigurations.add(config);
				}
			}
		} catch (IOException e) {e.printStackTrace();	}
		finally {
			if(scanner != null){
				scanner.close();
			}
		}
	}
	
	/**
	 * Returns a fresh list of the settings whose name equals relationName exactly; it is empty if
	 * none match or nothing was loaded.
	 */
	public ArrayList<RelationConfiguration> getRelationConfiguration(String relationName){
		ArrayList<RelationConfiguration> configs = new ArrayList<RelationConfiguration>();
		for(RelationConfiguration config: relationConfigurations){
			if(config.getRelationName().equals(relationName)){
				configs.add(config);
			}
		}
		return configs;
	}
	
}
