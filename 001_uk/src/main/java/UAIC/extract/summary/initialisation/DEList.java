/*
 * Keeps a static list of DE entries and finds the id list of the entry that contains a given id.
 */
package uaic.extract.summary.initialisation;

import java.io.Serializable;
import java.util.ArrayList;

public class DEList implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static ArrayList<DE> deList = new ArrayList<DE>();
	
	public static void addDE(DE de) {
		deList.add(de);
	}
	
	/**
	 * When several DEs contain id, the last one in the list wins; when none does, an empty list is
	 * returned.
	 */
	public ArrayList<String> getCorefChain (String id, ArrayList<DE> deList) {
		ArrayList<String> ret=new ArrayList<String>();
		for (DE de:deList) {
			if (de.getReListArr().contains(id))
				ret=de.getReListArr();
		}
		return ret;
	}
	
	public static ArrayList<String> getCorefChain (String id) {
		ArrayList<String> ret=new ArrayList<String>();
		for (DE de:deList) {
			if (de.getReListArr().contains(id))
				ret=de.getReListArr();
		}
		return ret;
	}
}
