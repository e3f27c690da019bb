package jdbm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.TreeMap;

/**
 * Stand-in for the JDBM2 record manager (the JDBM2 library is not served): named tree maps kept in one
 * file (name + ".db") by Java serialization. The file is read when the manager is opened, and the maps
 * are written by commit and by close.
 */
public class RecordManager {
	private final File file;
	private TreeMap<String, PrimaryTreeMap<?, ?>> maps = new TreeMap<String, PrimaryTreeMap<?, ?>>();

	@SuppressWarnings("unchecked")
	RecordManager(String name) throws IOException {
		file = new File(name + ".db");
		if (file.exists()) {
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			try {
				maps = (TreeMap<String, PrimaryTreeMap<?, ?>>) in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException("Cannot read " + file, e);
			} finally {
				in.close();
			}
		}
	}

	/** The tree map stored under the given name, created empty when there is none. */
	@SuppressWarnings("unchecked")
	public <K, V> PrimaryTreeMap<K, V> treeMap(String name) {
		if (!maps.containsKey(name)) {
			maps.put(name, new PrimaryTreeMap<K, V>());
		}
		return (PrimaryTreeMap<K, V>) maps.get(name);
	}

	/** Writes every map to the file (through a temporary file, so a failed write leaves the old data). */
	public void commit() throws IOException {
		File temp = new File(file.getPath() + ".tmp");
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
		try {
			out.writeObject(maps);
		} finally {
			out.close();
		}
		Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Writes what is not yet committed and releases the maps. */
	public void close() throws IOException {
		commit();
		maps = new TreeMap<String, PrimaryTreeMap<?, ?>>();
	}
}
