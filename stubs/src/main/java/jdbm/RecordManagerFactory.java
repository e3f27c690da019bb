package jdbm;

import java.io.IOException;

/**
 * Stand-in for the JDBM2 record manager factory (the JDBM2 library is not served): opens a file-backed
 * {@link RecordManager}.
 */
public class RecordManagerFactory {
	/**
	 * @param name the database name; its data is kept in the file name + ".db"
	 */
	public static RecordManager createRecordManager(String name) throws IOException {
		return new RecordManager(name);
	}
}
