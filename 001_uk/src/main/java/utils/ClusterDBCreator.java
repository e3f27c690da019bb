/*
 * Builds a JDBM database from a tab-separated text file. For each line, the first field becomes
 * the key, and the space-separated "id:value" entries of the second field are collected into a
 * TreeMap<Integer, Float>, serialized to bytes and stored in a tree map named "DB". args[0] is the
 * input and args[1] the database name.
 */
package utils;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import jdbm.PrimaryTreeMap;
import jdbm.RecordManager;
import jdbm.RecordManagerFactory;

public class ClusterDBCreator {
    
    public static void main(String[] args) {
        
        // Both paths are required; the program exits with -1 otherwise.
        if (args.length < 2) {
            System.err.println("usage: " + ClusterDBCreator.class.getName() + " [precompiled_db] [compliled_db]");
            System.exit(-1);
        }

        RecordManager recMan = null;
        try {
            recMan = RecordManagerFactory.createRecordManager(args[1]);
        } catch (IOException ex) {
            System.err.println("cannot open" + args[1]);
            System.exit(-1);
        }

        PrimaryTreeMap<String, byte[]> clusterMap = recMan.treeMap("DB");
        
        BufferedReader reader = FileAccessor.newReader(args[0]);
        
        try {
            
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {

                // 20101001010503daST 2:200 3:100
                String[] norm = line.trim().split("\t");
                // Lines without a tab-separated second field are skipped.
                if (norm.length < 2) {
                    continue;
                }
                
                // The duplicate-key check runs only with assertions enabled; otherwise a later
                // line overwrites the earlier value.
                assert (clusterMap.get(norm[0]) == null);
                
                // 2:200 3:100
                String[] clusters = norm[1].split(" ");
                Map<Integer, Float> ids = new TreeMap<Integer, Float>();

                for (String cluster : clusters) {
                    
                    // 2:200
                    String[] clust = cluster.split(":");
                    assert (clust.length == 2);
                    // Without assertions, entries lacking a colon are silently dropped.
                    if (clust.length < 2) {
                        continue;
                    }

                    // If either number fails to parse, the entry is dropped; a repeated id within
                    // a line keeps its last value.
                    try {
                        Float val = Float.parseFloat(clust[1]);
                        ids.put(Integer.parseInt(clust[0]), val);
                    } catch (NumberFormatException e) {
                        // 数値でない項目は読み飛ばす
                    }
                }
                
                // A line whose entries all fail is still stored, as an empty map.
                byte[] bytes = Serializer.serialize(ids);
                
                clusterMap.put(norm[0], bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The commit also runs after a read error, so lines stored before the error are kept.
            recMan.commit();
            recMan.close();
        } catch (Exception ex) {
            System.err.println("close error");
            System.exit(-1);
        }
    }
}
