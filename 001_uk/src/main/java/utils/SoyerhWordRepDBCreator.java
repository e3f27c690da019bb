/*
 * Loads a text file of word vectors into a jdbm tree map named "DB", stored in args[1] with ".jdb"
 * appended. Each line's first token is the key, and the next dim tokens are parsed as floats and
 * serialized as the value.
 */
package utils;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import jdbm.PrimaryTreeMap;
import jdbm.RecordManager;
import jdbm.RecordManagerFactory;

public class SoyerhWordRepDBCreator{
	@SuppressWarnings("unchecked")
	public static void main(String args[]){		
		if(args.length<3){
			System.err.println("usage: "+SoyerhWordRepDBCreator.class.getName() + " [input] [compliled_db] [dim]");
			System.exit(-1);
		}
		int dim = Integer.parseInt(args[2]);
		RecordManager recMan = null;
		try {
			recMan = RecordManagerFactory.createRecordManager(args[1] + ".jdb");
		} catch (IOException ex) {
			System.err.println("cannot open" + args[1]);
			System.exit(-1);
		}
		PrimaryTreeMap<String, byte[]> clusterMap = recMan.treeMap("DB");
		BufferedReader reader = FileAccessor.newReader(args[0]);
		String line;
		try {
			int counter = 0;
			for (line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] norm = line.trim().split(" ");

				// Lines with fewer than two space-separated tokens, such as blank lines, are
				// skipped.
				if (norm.length < 2)
					continue;
				
				assert (clusterMap.get(norm[0]) == null);
				List<Float> ids = new Vector<Float>();
				// With dim 2, the line "the 0.1 -0.3 0.5" stores [0.1, -0.3]; without -ea, a dim
				// too large for the line throws ArrayIndexOutOfBoundsException.
				assert (dim > 0 && dim < norm.length):dim+":"+norm.length;
				for(int idx=0;idx<dim;idx++){
					ids.add(Float.parseFloat(norm[idx + 1]));
				}
				byte[] bytes = Serializer.serialize(ids);
				assert bytes != null;
				clusterMap.put(norm[0], bytes);
				// The test uses the value before the increment, so the first commit follows the
				// 100,002nd put, and each later one comes the same number of puts after it; each
				// commit prints a dot.
				if (counter++ > 100000) {
					recMan.commit();
					System.err.print(".");
					counter = 0;
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(clusterMap.size() + " were recoreded");
		try {
			reader.close();
			// This final commit stores the records added since the last periodic commit.
			recMan.commit();
			recMan.close();
		} catch (Exception ex) {
			System.err.println("close error");
			System.exit(-1);
		}
	}
}
