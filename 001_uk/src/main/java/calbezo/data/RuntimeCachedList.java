package calbezo.data;

import java.io.File;
import java.util.ArrayList;

/**
 * A list kept in memory while the program runs, that knows the database directory where it is
 * saved.
 */
public class RuntimeCachedList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	private DataBaseIO dataBaseIO;
	private File baseDir;

	public RuntimeCachedList() {
		super();
	}

	public RuntimeCachedList(File baseDir) {
		super();
		this.dataBaseIO = new DataBaseIO();
		this.baseDir = baseDir;
	}

	/**
	 * Takes the directory of the given set of identified objects in the database.
	 */
	public void setBaseDirectory(DataBaseIO dataBaseIO, PropertiesIdentification[] identifications) {
		this.dataBaseIO = dataBaseIO;
		this.baseDir = dataBaseIO.getDirectory(identifications);
	}

	public DataBaseIO getDataBaseIO() {
		return dataBaseIO;
	}

	public File getBaseDir() {
		return baseDir;
	}
}
