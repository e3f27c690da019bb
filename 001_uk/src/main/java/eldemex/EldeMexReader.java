/*
 * Pairs each raw text file with the annotation file of the same name and turns every
 * pipe-separated annotation line into a Relation, then prints the list. Arguments and connectives
 * carry character offsets into the raw text, along with the text cut from it. Entity ids restart
 * at T1 for each file, while relation ids come from a counter shared across all files.
 */
package eldemex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class EldeMexReader {
	public static void main(String[] args) throws Exception {
		// args[0]: the folder of the raw files, args[1]: the folder of their annotation files
		readDirectory(new File (args.length > 1 ? args[0] : "D:\\BioDRB\\BioDRB\\GeniaRaw\\Genia\\"), new File (args.length > 1 ? args[1] : "D:\\BioDRB\\BioDRB\\GeniaAnn\\Genia\\"));
	}

	/**
	 * @param rawDir is location where raw files are in
	 * @param annDir is location where annotation files are in
	 */

	private static void readDirectory(File rawDir, File annDir) throws Exception {
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".txt");
			}
		};
		for (File rawFile: rawDir.listFiles(filter)) {
			System.out.println(EldeMexReader.readFile(rawFile, new File (annDir, rawFile.getName())));
		}
	}

	public static List<Relation> readFile (File rawFile, File annFile) throws Exception {
		String line;
		String rawFileString = "";
		int entityId = 1;
		List<Relation> relations = new ArrayList<Relation>();

		Reader rawBR = new InputStreamReader(new FileInputStream(rawFile),"UTF8");
		long i = rawBR.read();
		while (i != -1) {
			rawFileString += (char)i;
			i = rawBR.read();
		}
		rawBR.close();
		BufferedReader annBR = new BufferedReader(new FileReader(annFile));
		try {

		line = annBR.readLine();	
		while (line != null) {
			SortedSet<Argument> argument1List = new TreeSet<Argument>();
			SortedSet<Argument> argument2List = new TreeSet<Argument>();
			SortedSet<Connective> connectiveList = new TreeSet<Connective>();
			Relation relation = new Relation();
			// Fields are separated by '|'. Split drops trailing empty fields, so a line needs at
			// least 21 fields, with field 20 non-empty, for the argument fields to be indexed.
			String[] attributes = line.split("\\|");
			String relationType = attributes[0].toLowerCase();
			relation.setType(relationType);
			String arg1 = attributes[14];
			String arg2 = attributes[20];
			// Spans are separated by ';' and written as start..finish, so 12..40;55..60 yields two
			// arguments. Substring treats finish as exclusive.
			String[] arg1Spans = arg1.split(";");
			String[] arg2Spans = arg2.split(";");
			for (String span: arg1Spans) {
				int start = Integer.parseInt((span.split("\\.\\.")[0]));
				int finish = Integer.parseInt((span.split("\\.\\.")[1]));
				// Ids are numbered in the order arg1, arg2, then connectives, all from one counter
				// for the file.
				Argument arg = new Argument(start, finish, "T"+entityId++);

				arg.setText(rawFileString.substring(start, finish));

				argument1List.add(arg);
				relation.addArg1(arg);
			}
			for (String span: arg2Spans) {
				int start = Integer.parseInt((span.split("\\.\\.")[0]));
				int	finish = Integer.parseInt((span.split("\\.\\.")[1]));
				Argument arg = new Argument(start, finish, "T"+entityId++);

				arg.setText(rawFileString.substring(start,finish));

				argument2List.add(arg);
				relation.addArg2(arg);
			}

			// Fields 8 and 9 are joined and split on spaces, so each word becomes a class. An
			// empty field 9 adds nothing, because split drops trailing empty pieces.
			String[] classes = (attributes[8]+" "+attributes[9]).split(" ");
			for (String cla: classes) {
				relation.addRelationClass(cla);
			}

			if (relationType.equals("explicit") || relationType.equals("altlex")) {
				String connective = attributes[1];
				String[] connectiveSpans = connective.split(";");
				for (String conn: connectiveSpans) {
					int start = Integer.parseInt((conn.split("\\.\\.")[0]));
					int finish = Integer.parseInt((conn.split("\\.\\.")[1]));
					Connective connect = new Connective(start, finish, "T"+entityId++);

					connect.setText(rawFileString.substring(start,finish).replace("\n", " "));
					connectiveList.add(connect);
					relation.addConn(connect);
				}
			} else if (relationType.equals("implicit")) {		
				String connective = attributes[7];
				// An implicit connective has no span in the text, so it gets a zero-width span at
				// the start of the earliest arg2 span, with its text taken from field 7.
				Connective connect = new Connective(argument2List.first().getStartIndex(),
						argument2List.first().getStartIndex() ,connective, "T"+entityId++);
				relation.addConn(connect);
				connectiveList.add(connect);
			} else {
				System.out.println("Unknown relation type: " + relationType);
				// The skipped line has still used up a relation id and its entity ids.
				line = annBR.readLine();
				continue;
			}
			relations.add(relation);
			line = annBR.readLine();
		}
		} finally {
			annBR.close();
		}
		return relations;
	}
}
