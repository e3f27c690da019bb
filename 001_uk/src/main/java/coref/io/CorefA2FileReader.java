package coref.io;

import config.Config;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import standoff.Offset;
import standoff.StandOffElement;
import standoff.node.Document;
import standoff.node.Node;

/**
 * read result file of coreference .a2 file. in train phase.
 * 
 */
public class CorefA2FileReader {
	/**
	 * a buffered reader
	 */
	BufferedReader reader;
	/**
	 * config data structure
	 */
	private Config config = null;

	/**
	 * generate a reader given a file name
	 * 
	 * @param config		config data structure
	 * @param resultFile	coreference .a2 file; no reader is opened if it does not exist
	 */
	public CorefA2FileReader(Config config, String resultFile) {
		// The reader stays null when the file is missing; close and addResult both check for that.
		this.config = config; 
		
		File file = new File(resultFile);
		if (file.exists()) {
			this.reader = FileAccessor.newReader(resultFile);
		} else {
			this.reader = null;
		}
	}
	
	/**
	 * close the buffered reader
	 */
	public void close() {
		if (this.reader == null) {
			return;
		}
		try {
			this.reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * add process result to a given document
	 * 
	 * @param doc		a Document object to that the parsing result to be added
	 * @return			false if there is no reader or reading failed
	 */
	public boolean addResult(Document doc) {
		if (this.reader == null) {
			return false;
		}

		try {
			Map<String, Node> goldMentions = new TreeMap<String, Node>();
			Map<String, String> corefPairs = new TreeMap<String, String>();
			String line = "";
			// Relations are only collected here and linked after the whole file is read, so an "R"
			// line may name a mention whose "T" line comes later.
			while ((line = this.reader.readLine()) != null) {
				if (line.equals("")) continue;
				// Mention lines start with "T" and hold a tab-separated id and region. Only the
				// second and third space-separated fields of the region are read, as start and end
				// offsets.
				if (line.startsWith("T")) {
					String[] entry = line.trim().split("\t");
					Map<String, List<String>> attributes = new TreeMap<String, List<String>>();
					attributes.put("id", new Vector<String>());
					attributes.get("id").add(entry[0]);
					
					Offset offset = null;
					String[] region = entry[1].split(" ");
					offset = new Offset(Integer.parseInt(region[1]), 
							Integer.parseInt(region[2]));
					
					StandOffElement element = new StandOffElement(this.config, offset, "Mention", 
							attributes);
					List<Node> nodes = Node.createNode(this.config, doc, element);
					assert(nodes.size() == 1);
					
					assert(!goldMentions.containsKey(entry[0]));
					goldMentions.put(entry[0], nodes.get(0));
					doc.addNode(nodes.get(0));
				} else if (line.startsWith("R")) {
					String[] entry = line.trim().split("\t");
					String anaphora = null;
					String antecedent = null;
					for (String att : entry[1].split(" ")) {
						String[] attr = att.split(":");
						// Tokens without a colon, such as the relation type, are skipped.
						if (attr.length >= 2) {
							if (attr[0].equals("Anaphora")) {
								anaphora = attr[1];
							} else if (attr[0].equals("Antecedent")) {
								antecedent = attr[1];
							}
						}
					}
					assert(anaphora != null && antecedent != null);
					
					assert(!corefPairs.containsKey(anaphora));
					// Each anaphora keeps a single antecedent; a repeated anaphora replaces the
					// earlier one.
					corefPairs.put(anaphora, antecedent);
				}
			}
			
			for (Map.Entry<String, String> corefPair : corefPairs.entrySet()) {
				Node anaphora = goldMentions.get(corefPair.getKey());
				Node antecedent = goldMentions.get(corefPair.getValue());
				assert(anaphora != null && antecedent != null);
				doc.addGoldCorefPair(anaphora, antecedent);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

}
