/*
 * Builds a jdbm store named argv[1] plus ".jdb" that maps the first field of each tab-separated
 * line in every ".gz" file under argv[0] to a serialized sorted map of integer ids to float
 * weights; all puts are committed once, after every file is read.
 */
package utils;

import io.FileAccessor;
import io.FileLister;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import jdbm.PrimaryTreeMap;
import jdbm.RecordManager;
import jdbm.RecordManagerFactory;

public class GClusterDBCreator {
	public static void main(String[] argv) {
		if(argv.length < 2){
			System.err.println("usage: " + GClusterDBCreator.class.getName() +  " [gz_dir] [compliled_db]");
			System.exit(-1);
		}

		RecordManager recMan = null;
		try {
			recMan = RecordManagerFactory.createRecordManager(argv[1] + ".jdb");
		} catch (IOException ex) {
			System.err.println("cannot open" + argv[1]);
			System.exit(-1);
		}
		PrimaryTreeMap<String, byte[]> clusterMap = recMan.treeMap("DB");

		for(File splitGzFile: FileLister.getFiles(new File(argv[0]), ".gz")){
			BufferedReader reader = FileAccessor.newReader(splitGzFile.toString());
			try {
				String line = reader.readLine();
				while(line != null){
					String [] norm = line.trim().split("\t");
					if(norm.length >= 2){
						assert(clusterMap.get(norm[0]) == null);

						Map<Integer, Float> ids = new TreeMap<Integer, Float>();
						// Tokens after the key are read as id, weight pairs; an odd trailing token
						// is ignored and a pair that fails to parse is reported and skipped, e.g.
						// "w\t7\t0.5\t3\tx\t9" stores only {7=0.5}.
						for(int index = 1; index + 1 < norm.length; index += 2){
							try{
								ids.put(Integer.parseInt(norm[index]), Float.parseFloat(norm[index + 1]));
							}
							catch(NumberFormatException ex){
								ex.printStackTrace();
							}
						}
						byte [] bytes = Serializer.serialize(ids);
						// A repeated key replaces the earlier entry when assertions are disabled.
						clusterMap.put(norm[0], bytes);
					}
					line = reader.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
		System.err.println(clusterMap.size() + " loaded!!!");
		try {
			recMan.commit();
			recMan.close();
		} catch (Exception ex) {
			System.err.println("close error");
			System.exit(-1);
		}
	}
}
