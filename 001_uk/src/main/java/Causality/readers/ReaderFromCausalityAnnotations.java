package Causality.readers;

import Causality.types.CausalityElement;
import Causality.types.CausalityEvent;
import Causality.types.CausalityTerm;
import Causality.types.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

public class ReaderFromCausalityAnnotations {

	public static void main(String[] args) throws FileNotFoundException {
		// args[0]: the folder of the .ann files
		ReaderFromCausalityAnnotations.readAnnotationDirectory(args.length > 0 ? args[0] : "D:\\Workspace\\PhD\\Annotations");
	}
	
	public static Map<String, ArrayList<CausalityEvent>> readAnnotationDirectory(String dir) throws FileNotFoundException{
		System.out.print("Reading annotations...");	
		// Keyed by annotation file name, in sorted order.
		Map<String, ArrayList<CausalityEvent>> causalityList = new TreeMap<String, ArrayList<CausalityEvent>>();
		File directory = new File(dir);
		FilenameFilter filter = new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				// Only files ending in ".ann" are read.
				return name.endsWith(".ann");
			}
		};
		
		for (File annFile : directory.listFiles(filter)) {
			Map<String, CausalityElement> list = ReaderFromCausalityAnnotations.readAnnotationFile(annFile);
			// The map was already linked by readAnnotationFile, so only collect its events here.
			ArrayList<CausalityEvent> trees = new ArrayList<CausalityEvent>();
			for (CausalityElement el : list.values()) {
				if (el instanceof CausalityEvent)
					trees.add((CausalityEvent) el);
			}
			// Files that contain no event are left out of the result.
			if(trees.size()>0){
				causalityList.put(annFile.getName(), trees);
			}
		}
		
		System.out.println(" Done!");		
		return causalityList;		
	}

	public static String readRawTextFile(File file) throws FileNotFoundException {
		StringBuffer text = new StringBuffer();
		Scanner scanner = new Scanner(new FileInputStream(file), "UTF-8");
		// hasNext stops at the last non-whitespace token, so trailing blank lines are dropped.
		// Every kept line gets a "\n".
		while (scanner.hasNext()) {
			String line = scanner.nextLine();
			text.append(line).append("\n");
		}
		scanner.close();
		return text.toString();
	}

	public static Map<String, CausalityElement> readAnnotationFile(File file) throws FileNotFoundException {

		// Keyed by id in string order, so "E10" sorts before "E2". A repeated id replaces the
		// earlier entry.
		Map<String, CausalityElement> list = new TreeMap<String, CausalityElement>();

		Scanner scanner = new Scanner(new FileInputStream(file), "UTF-8");
		while (scanner.hasNext()) {
			String line = scanner.nextLine().trim();
			if (line.equals(""))
				continue;
			// Lines are tab-separated: id, then a space-separated annotation, then optionally the
			// covered text, e.g. "T3\tCause 10 25\tsmoke".
			String[] tabs = line.split("\t");
			//// catch the causalities
			if (tabs[1].startsWith("Causality")) {

				// If the object is an Event
				if (tabs[0].startsWith("E")) {

					String id = tabs[0];
					// Each argument is "Role:Id", so "E1\tCausality:T1 Cause:T2 Effect:T3" gives
					// trigger T1, A1 T2 and A2 T3.
					String[] args = tabs[1].split(" ");

					CausalityEvent event = new CausalityEvent();
					event.setId(id);
					event.setDocumentID(file.getName());

					for (int i = 0; i < args.length; i++) {
						String relA = args[i].split(":")[0];
						String idA = args[i].split(":")[1];
						event.setRelA(relA);
						// decide whether it's a "cause" or an "effect" and assign it the relative causality
						if (relA.equals("Cause") || relA.equals("Evidence"))
							event.addIdA1(idA);
						else if (relA.equals("Effect"))
							event.addIdA2(idA);
						else if (relA.equals("Causality"))
							event.addTriggerID(idA);

					}
					list.put(id, event);
				}

				// If the object is a term
				if (tabs[0].startsWith("T")) {
					String id = tabs[0];
					String[] args = tabs[1].split(" ");

					String type = args[0];
					// For "Cause 10 25", the type is "Cause", start is 10 and finish is 25.
					int start = Integer.parseInt(args[1]);
					int finish = Integer.parseInt(args[2]);
					String text = "";
					// A term with no third field keeps empty text.
					if (tabs.length == 3)
						text = tabs[2];
					// create an instance of the class "term" and add it to the list
					CausalityTerm term = new CausalityTerm();
					term.setId(id);
					term.setStart(start);
					term.setFinish(finish);
					term.setType(type);
					term.setText(text);
					list.put(id, term);
				}
			}
			else if(tabs[1].contains("Fact") || tabs[1].contains("Span")){
				if (tabs[0].startsWith("T")) {
					String id = tabs[0];
					String[] args = tabs[1].split(" ");

					String type = args[0];
					int start = Integer.parseInt(args[1]);
					int finish = Integer.parseInt(args[2]);
					String text = "";
					if (tabs.length == 3)
						text = tabs[2];
					// create an instance of the class "term" and add it to the list
					CausalityTerm term = new CausalityTerm();
					term.setId(id);
					term.setStart(start);
					term.setFinish(finish);
					term.setType(type);
					term.setText(text);
					list.put(id, term);
				}
			}
		}

		scanner.close();

		constructTrees(list);

		return list;
	}

	/**
	 * Replaces each event's ids with the term objects from the same map and links every term back
	 * to its events. Every referenced id must be a term in the map.
	 */
	public static ArrayList<CausalityEvent> constructTrees(Map<String, CausalityElement> list) {
		ArrayList<CausalityEvent> trees = new ArrayList<CausalityEvent>();
		for (String key : list.keySet()) {
			Element e = list.get(key);
			if (e instanceof CausalityEvent) {
				CausalityEvent event = (CausalityEvent) e;
				// for each term
				if (event.getTriggerID() != null)
				for (String t : event.getTriggerID()) {
					// add the full term (to be found in the 'list' of terms)
					event.addTrigger(((CausalityTerm) list.get(t)));
					// add events' double reference
					((CausalityTerm) list.get(t)).addParentEvents(event);

				}
				if (event.getIdA1() != null)
				for (String a1 : event.getIdA1()) {
					// add the full A1
					event.addA1((CausalityTerm) list.get(a1));
					// add events' double reference
					((CausalityTerm) list.get(a1)).addParentEvents(event);

				}
				if (event.getIdA2() != null)
				for (String a2 : event.getIdA2()) {
					// add the full A2
					event.addA2((CausalityTerm) list.get(a2));
					// add events' double reference
					((CausalityTerm) list.get(a2)).addParentEvents(event);
				}
				trees.add(event);
			}
		}

		return trees;
	}

}
