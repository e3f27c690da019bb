package org.ixnomex.comparable.analysis_engine;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.cas.StringArray;

/**
 * The CAS multiplier at the heart of the parallel ("ucompare") aggregate. This part holds the
 * static helpers that the comparison results read annotation groups with.
 */
public class ComparableAnalysisEngineAdapter {

	/**
	 * The types named in the array, in its order, leaving out the excluded name; names the type
	 * system lacks give null entries. A null array gives an empty list.
	 */
	public static List<Type> createTypesFromStrings(TypeSystem typeSystem, StringArray names, String excludedName) {
		List<Type> types = new ArrayList<Type>();
		for (String name : stringArrayToList(names)) {
			if (!name.equals(excludedName)) {
				types.add(typeSystem.getType(name));
			}
		}
		return types;
	}

	/**
	 * A copy of the array as a list; null gives an empty list.
	 */
	public static ArrayList<String> stringArrayToList(StringArray array) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.size(); i++) {
			list.add(array.get(i));
		}
		return list;
	}
}
