package jp.ac.symefen.s.is.www_tsujii.utils;

import d.D;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Aimed, Bio1, BioIE, Genia, Texas, YapexRef, YapexTest

public class DatasetManager {

	/**
	 * Prints which datasets (the directories given as arguments, else the fixed ones) share file
	 * ids. Every listed directory must exist: for a missing one,
	 * File.list() returns null and the loop below fails.
	 */
	public static void main(String[] args){
		String[] dirs = {
				"c:/acl2009/Aimed",
				"c:/acl2009/Bio1",
				"c:/acl2009/BioIE",
				"c:/acl2009/Genia",
				"c:/acl2009/Texas",
				"c:/acl2009/YapexRef",
				"c:/acl2009/YapexTest"
				};
		// Directories given as arguments replace the fixed ones.
		if (args.length > 0) {
			dirs = args;
		}
		
		// Only the first run of digits in a file name is used as its id. For example,
		// "abstract123_v2.txt" gives "123".
		Pattern pattern = Pattern.compile("\\d+");
		HashMap<String, HashSet<String>> setnameToIdsetMap = new HashMap<String, HashSet<String>>();
		for (int i = 0 ; i < dirs.length ; i++){
			String string = dirs[i];
			File dir = new File(string);
			HashSet<String> ids = new HashSet<String>();
			// Keyed by the last path element, for example "Aimed".
			setnameToIdsetMap.put(dir.getName(), ids);
			String[] list = dir.list();
			for (int j = 0 ; j < list.length ; j++){
				String filename = list[j];
				Matcher matcher = pattern.matcher(filename);
				if (matcher.find()){
					String matched = matcher.group();
					ids.add(matched);
				}
			}
			
			
		}
		
		HashMap<String, HashSet<String>> allMap = new HashMap<String, HashSet<String>>();
		for (String setname : setnameToIdsetMap.keySet()){
			HashSet<String> hashSet = setnameToIdsetMap.get(setname);
			// Each set is cloned so that the intersections below work on separate copies.
			allMap.put(setname, (HashSet<String>) hashSet.clone());
		}
		HashMap<String, HashSet<String>> tempMap = new HashMap<String, HashSet<String>>();
		
		for (String setname : setnameToIdsetMap.keySet()){
			HashSet<String> hashSet = setnameToIdsetMap.get(setname);
			for (String anotherSetname : allMap.keySet()){
				if (setname.equals(anotherSetname)){
					continue;
				}else{
					// Cloned again because retainAll changes the set it is called on. Without the
					// copy, allMap's set would shrink and later pairs would intersect against
					// leftovers.
					HashSet<String> set = (HashSet<String>) allMap.get(anotherSetname).clone();
					set.retainAll(hashSet);
					// Each unordered pair is stored twice, as "A & B" and "B & A", with equal
					// contents.
					tempMap.put(setname + " & " + anotherSetname, set);
				}
			}
		}
		
		if (D.d) System.out.println("tempMap = " + tempMap + " " + Thread.currentThread().getStackTrace()[1]);
		
		// Only pairs that overlap are printed.
		for (String setname : tempMap.keySet()){
			HashSet<String> hashSet = tempMap.get(setname);
			if (hashSet.isEmpty()){
				continue;
			}
			System.out.println(setname + " " + hashSet);
		}
		
	}

}
