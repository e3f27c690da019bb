/*
 * Reads a result file line by line and turns each line of the form "* Equiv T1 T2 ..." into a
 * sorted set of identifiers, which is added to a Document as an equivalence set. The reader is
 * opened once in the constructor, so the first addResult call uses up the whole file; call close
 * afterwards.
 */
package io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import standoff.node.Document;

public class A2FileReader {
	BufferedReader reader;
	
	/**
	 * A missing file leaves reader null, so addResult returns false and close does nothing.
	 */
	public A2FileReader(String resultFile) {
		File file = new File(resultFile);
		if (file.exists()) {
			reader = FileAccessor.newReader(resultFile);
		}
		else {
			reader = null;
		}
	}
	
	public void close() {
		if (reader == null) {
			return;
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean addResult(Document doc) {
		if (reader == null) {
			return false;
		}
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.equals("")) {
					continue;
				}
			    // Splitting on single whitespace characters gives empty tokens where spaces
			    // repeat; they are skipped below, so "* Equiv  T1" still gives {T1}.
			    String[] elements = line.split("\\s");
			    if (elements.length < 2) {
			    	continue;
			    }
				if (!elements[0].equals("*") || !elements[1].equals("Equiv")) {
					continue;
				}
				// TreeSet keeps members sorted and drops repeats, so "* Equiv T3 T1 T3" gives {T1,
				// T3}.
				Set<String> equivSet = new TreeSet<String>();
				for (int i = 2; i < elements.length; i++) {
					if (!elements[i].equals("")) {
						assert elements[i].matches("T.*");
						equivSet.add(elements[i]);
					}					
				}
				doc.addEquivSet(equivSet);				
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
}
