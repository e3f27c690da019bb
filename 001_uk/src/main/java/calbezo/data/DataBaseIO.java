package calbezo.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stores results in a directory database. Each set of identified objects (a rule set and the
 * evaluation made with it, say) gets one directory under the database root, named after their
 * classes and identification properties; the root is the system property calbezo.database,
 * "database" in the working directory by default.
 */
public class DataBaseIO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final File rootDir = new File(System.getProperty("calbezo.database", "database"));

	/**
	 * The directory for a set of identified objects: the same classes with the same properties
	 * always give the same directory.
	 */
	File getDirectory(PropertiesIdentification[] identifications) {
		StringBuilder key = new StringBuilder();
		StringBuilder name = new StringBuilder();
		for (PropertiesIdentification identification : identifications) {
			key.append(identification.getClass().getName());
			Properties properties = identification.getIdentificationProperties();
			if (properties != null) {
				key.append(new TreeMap<Object, Object>(properties));
			}
			if (name.length() > 0) name.append('-');
			name.append(identification.getClass().getSimpleName());
		}
		return new File(rootDir, name + "-" + Integer.toHexString(key.toString().hashCode()));
	}

	/**
	 * Saves every object into the directory of the set, each beside its properties.
	 */
	public void saveObject(PropertiesIdentification[] identifications) {
		File dir = getDirectory(identifications);
		for (PropertiesIdentification identification : identifications) {
			saveObject(identification, dir);
			Properties properties = identification.getIdentificationProperties();
			if (properties != null) {
				try {
					OutputStream out = new FileOutputStream(new File(dir,
							identification.getClass().getSimpleName() + ".properties"));
					properties.store(out, identification.getClass().getName());
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Saves one object into dir as ClassName.srl.
	 */
	public void saveObject(Object object, File dir) {
		CrawlScheduler.saveObject(new File(dir, object.getClass().getSimpleName() + ".srl"), object,
				false);
		System.out.println("saved " + object.getClass().getSimpleName() + " in " + dir.getPath());
	}
}
