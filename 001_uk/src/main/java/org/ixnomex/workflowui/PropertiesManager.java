/*
 * Keeps a per-user settings tree in a hidden directory under the home directory, plus two XML
 * property files that track saved configurations ("variations") of UIMA component descriptors.
 * variations.xml maps a descriptor path to its variation name, and variationFamily.xml maps a
 * variation path to the path of the default descriptor it derives from. The constructor must run
 * first: it creates the directories and sets the static root and file fields that every other
 * method reads. Each lookup reloads the files from disk rather than caching them.
 * storeToPropertiesFiles is the only method here that writes either variation file, and
 * getVariationFile resolves or creates a variation file and serialises the controller's descriptor
 * into it.
 */
package org.ixnomex.workflowui;

import d.D;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComboBox;

import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.collection.CasConsumerDescription;
import org.apache.uima.collection.CollectionReaderDescription;
import org.apache.uima.collection.metadata.CpeDescription;
import org.apache.uima.resource.metadata.Import;
import org.ixnomex.workflowui.workflow.AEDescriptionController;
import org.ixnomex.workflowui.workflow.ComponentEditButtonsPanel;
import org.ixnomex.workflowui.workflow.CpmPanel;

public class PropertiesManager {

	public static final String setAsDefaultVariationName =  "Set as Default";
	public static final String addToLibraryName          =  "Add to Library";
	public static final String saveAsVariationName       =  "Save Config as ...";
	/**
	 * "default" is the one name that storeToPropertiesFiles never writes into variations.xml, and
	 * that getVariationPath maps straight to the default descriptor path.
	 */
	public static final String defaultVariationName      =  "default";
	/**
	 * Differs from defaultVariationName only by its trailing space, so the equals checks against
	 * "default" do not match it; it is stored and looked up like any user name (see
	 * overrideByUsersDefault).
	 */
	public static final String usersDefaultVariationName =  "default ";
	
	/**
	 * Shown by initComboBox in place of "default" when ComponentEditButtonsPanel.canDelete rejects
	 * the default descriptor's URL; isPredefinedDefaultVariationName treats both names alike.
	 */
	public static final String archivedDefaultVariationName =  "archived";

	/**
	 * Used as a prefix: createModifiedVariationName appends "-N", and
	 * collectAllModificationMarkedDescriptors and isModifiedVariationName match by startsWith, so
	 * "* modified-3" counts as modified too.
	 */
	public static final String modifiedVariationName     =  "* modified";
	public static final String cpeUnsavedWorkflowName    =  "Unsaved Workflow";
	public static final String sessionReportFileName = "session.srl";
	public static final String usersDescriptorDirectoryName = "users";		
	public static final String usersComponentDescriptorDirectoryName = "components";		
	public static final String usersCpeDescriptorDirectoryName = "cpes";		
	
	public static final String SESSION_DIR_CLASSPATH_ROOT = "classpath-root"; // directory name for storing user's component descriptors
	public static final String SESSION_CPEDESC_FILENAME   = "cpedesc.xml"; // CPE descriptor file name generated in user's session reports
	
	public static final String autowrapPrefix            =  "Autowrapped ";
	/**
	 * Prepended to the base name for nested modified descriptors in
	 * registerModificationMarkedDescriptors; getVariationPath skips entries carrying it, and
	 * deleteVariation removes them along with the base name.
	 */
	public static final String autosavePrefix            =  "autosave-";
	public static final String importPrefix            =  "imported-";

	public static final String LANGUAGE_FONTFAMILY_PREFIX    = "LanguageFontFamilyPrefix";
	public static final String LANGUAGE_FONTSIZE_PREFIX      = "LanguageFontSizePrefix";
	public static final String LANGUAGE_FONTSTYLE_PREFIX     = "LanguageFontStylePrefix";

	public static final String INPUTTEXTREADER_LANGUAGE = "InputTextReaderLanguage";
                      
	/**
	 * These three statics are assigned by each constructor call and stay null until one instance
	 * exists, so getRootDirectory and the variation loaders need a PropertiesManager built first.
	 */
	private static File rootDirectory;
	private static File variationFamilyFile;
	private static File variationFile;
	
	private File classpathRootDirectory;
	private File variationsDirectory;
	private File outputDirectory;
	private File tavernaClasspathRootDirectory;
	
	Workflow userWorkflows;

	/**
	 * Deletes depth first and keeps going after a failed delete; the &= chain makes the result
	 * true only when every file, every subdirectory and the root itself were removed. If root is a
	 * plain file, listFiles returns null and only root.delete() runs.
	 */
	public static boolean deleteFileRecursively(File root) {
        boolean deleted = true;
		File[] files = root.listFiles();

        if (files != null) {
		    for (int i = 0; i < files.length; i++) {
			    File file = files[i];
                if (file.isDirectory()) {
                    deleted &= deleteFileRecursively(file);
                } else {
				    deleted &= file.delete();
                }
		    }
		}
		deleted &= root.delete();
		return deleted;
	}


	public static File getRootDirectory() {
		return rootDirectory;
	}

	/**
	 * Created on first use; the File is returned whether or not mkdirs succeeded.
	 */
	public File getImportDirectory() {
		File tempDir = new File(getRootDirectory(), "imports");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		return tempDir;
	}	

	
	public File getTempDirectory() {
		File tempDir = new File(getRootDirectory(), "temp");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		return tempDir;
	}	



	/**
	 * An empty file is created when missing; an IOException is printed and the same File is
	 * returned anyway.
	 */
	public File getCustomCategorySettingFile() {
		File file = new File(rootDirectory, "component-categories.xml");
		if (!file.exists()) {
		    try {
			    file.createNewFile();
		    } catch (IOException e) {
			    e.printStackTrace();
		    }
		}
		return file;
	}

	public File getOutputDirectory() {
		return outputDirectory;
	}


	/**
	 * Uses File.createTempFile only to reserve a unique name, then replaces that file with a
	 * directory of the same name, e.g. prefix "run" gives outputs/run123456. Returns null on
	 * IOException. A prefix shorter than three characters makes createTempFile throw
	 * IllegalArgumentException, which this catch does not handle.
	 */
	public File createNewSessionDirectory(String prefix) {
	    try {
			File outputDirectory = getOutputDirectory();
			if (!outputDirectory.exists()) {
				outputDirectory.mkdirs();
			}
		    File dir = File.createTempFile(prefix, "", getOutputDirectory());
		    dir.delete();
		    dir.mkdirs();
		    return dir;
		} catch (IOException e) {
		    e.printStackTrace();
		}
		return null;
	}

	public File getClasspathRootDirectory() {
		return classpathRootDirectory;
	}

	public File getTavernaClasspathRootDirectory() {
		return tavernaClasspathRootDirectory;
	}

	public File getCustomClasspathSettingsFile() {
		return new File(getRootDirectory(), "customClasspath.txt");
	}

	/**
	 * Every construction re-runs the directory setup and overwrites the shared static fields.
	 */
	public PropertiesManager() {
		readRootDirectorySettings();
	}

	/**
	 * Static and independent of the constructor, so it can be called before any instance exists.
	 */
	public static File getSettingsDirectory() {
		String userHomeProperty = System.getProperty("user.home");
		return new File(userHomeProperty, ".U-Compare");
	}

	private void readRootDirectorySettings()  { 
		String userHomeProperty = System.getProperty("user.home");

		rootDirectory = getSettingsDirectory();

		// The older directory, without the leading dot, is renamed only when the new one is
		// absent, so existing settings in the new location are never replaced; this must run
		// before the mkdir below.
		File oldRootDirectory = new File(userHomeProperty, "U-Compare");
		if (oldRootDirectory.exists() && !rootDirectory.exists()) {
			System.err.println("renaming " + oldRootDirectory + " to " + rootDirectory);
			oldRootDirectory.renameTo(rootDirectory);
		}
		
		if (!rootDirectory.exists()) {
			rootDirectory.mkdir();
		}

		// Plain mkdir suffices for single-level children because rootDirectory was created just
		// above.
		classpathRootDirectory = new File(rootDirectory, SESSION_DIR_CLASSPATH_ROOT);
		if (!classpathRootDirectory.exists()) {
			classpathRootDirectory.mkdir();
		}

		// Two levels below the root, so mkdirs is needed here.
		tavernaClasspathRootDirectory = new File(rootDirectory, "taverna/" + SESSION_DIR_CLASSPATH_ROOT);
		if (!tavernaClasspathRootDirectory.exists()) {
			tavernaClasspathRootDirectory.mkdirs();
		}
		
		variationsDirectory = new File(rootDirectory, "variations");
		if (!variationsDirectory.exists()) {
			variationsDirectory.mkdir();
		}


		// These files are only located, not created: the loaders return empty Properties while
		// they are missing, and storeToPropertiesFiles creates them on the first write.
		variationFile = new File(variationsDirectory, "variations.xml");
		variationFamilyFile = new File(variationsDirectory, "variationFamily.xml");

		outputDirectory = new File(rootDirectory, "outputs");
		if (!outputDirectory.exists()) {
			outputDirectory.mkdir();
		}
		
		// The returned Properties is discarded; getProperty and setProperty reload the file on
		// every call.
		loadProperties();
	}
	
	/**
	 * Reads properties.xml afresh each time; a missing file or any read or parse exception yields
	 * an empty (or partly filled) Properties rather than an error.
	 */
	private Properties loadProperties() {
		Properties properties = new Properties();
		try {
			File propertiesFile = new File(rootDirectory, "properties.xml");
			if (propertiesFile.exists()) {
				properties.loadFromXML(new BufferedInputStream(new FileInputStream(propertiesFile)));
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}
	
	/**
	 * Rewrites the whole properties.xml from the given set, so callers must pass the complete,
	 * freshly loaded set (as setProperty does).
	 */
	private Properties saveProperties(Properties properties) {
		try {
			File propertiesFile = new File(rootDirectory, "properties.xml");
			if (!propertiesFile.exists()) {
				propertiesFile.createNewFile();
			}
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(propertiesFile));
			try {
				properties.storeToXML(out, (String) null);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return properties;
	}
	
	public String getProperty(String key) {
		Properties properties = loadProperties();
		return properties.getProperty(key);
	}
	
	/**
	 * Read-modify-write of the full file: loads every property, changes one key and saves them all
	 * back.
	 */
	public Properties setProperty(String key, String value) {
		Properties properties = loadProperties();
		properties.setProperty(key, value);		
		saveProperties(properties);
		return properties;
	}
	
	
	private URL getFileOnClasspath(String filePathOnClasspath, String suffix) {
		return getResourceOnClasspath(filePathOnClasspath, suffix);
	}

	/**
	 * Creates a uniquely named empty file under classpath-root/users/components and derives a
	 * dotted name by cutting the 4-character ".xml", e.g. aggregateDescriptor123.xml gives
	 * "users.components.aggregateDescriptor123". Returns null on IOException.
	 */
	public Map.Entry<String, File> createUsersDescriptorNameToFile() {
	    try {
		    File file = File.createTempFile("aggregateDescriptor", ".xml", getUsersComponentDescriptorDirectory());
		    String name = "users.components." + file.getName().substring(0, file.getName().length() - 4);
		    AbstractMap.SimpleEntry<String, File> entry = new AbstractMap.SimpleEntry<String, File>(name, file);
		    if (D.d) System.out.println("entry = " + entry + " " + Thread.currentThread().getStackTrace()[1]);
		    return entry;

		} catch (IOException e) {
		    e.printStackTrace();
		}
		return null;
	}


	/**
	 * Same scheme as the component variant, under classpath-root/users/cpes, e.g.
	 * cpeDescriptor77.xml gives "users.cpes.cpeDescriptor77".
	 */
	public Map.Entry<String, File> createUsersCpeDescriptorNameToFile() {
	    try {
		    File file = File.createTempFile("cpeDescriptor", ".xml", getUsersCpeDescriptorDirectory());
		    String name = "users.cpes." + file.getName().substring(0, file.getName().length() - 4);
		    AbstractMap.SimpleEntry<String, File> entry = new AbstractMap.SimpleEntry<String, File>(name, file);
		    if (D.d) System.out.println("entry = " + entry + " " + Thread.currentThread().getStackTrace()[1]);
		    return entry;

		} catch (IOException e) {
		    e.printStackTrace();
		}
		return null;
	}

	public File getUsersComponentDescriptorDirectory() {
		File dir = new File(getUsersDescriptorDirectory(), usersComponentDescriptorDirectoryName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public File getUsersCpeDescriptorDirectory() {
		File dir = new File(getUsersDescriptorDirectory(), usersCpeDescriptorDirectoryName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	/**
	 * Resolves to classpath-root/users, created on demand; the two methods above build their
	 * directories beneath it.
	 */
	public File getUsersDescriptorDirectory() {
		File dir = new File(getClasspathRootDirectory(), usersDescriptorDirectoryName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
		
	public URL getXmlResourceOnClasspath(String filePathOnClasspath) {
		return getResourceOnClasspath(filePathOnClasspath, ".xml");
	}


	/**
	 * Path and suffix are joined as given, so callers whose path already carries its extension
	 * pass "" as the suffix.
	 */
	public URL getResourceOnClasspath(String filePathOnClasspath, String suffix) {
	    URL resource = Resources.getURL(filePathOnClasspath + suffix);
	    
	    if (D.d) System.out.println("filePathOnClasspath = " + filePathOnClasspath + " " + 
                Thread.currentThread().getStackTrace()[1]);
	    if (D.d) System.out.println("resource = " + resource + " " + 
                Thread.currentThread().getStackTrace()[1]);
	    return resource;
	}
	
	/**
	 * Maps a variation path to its default path through variationFamily.xml, e.g.
	 * "org/x/Tagger/variation5.xml" to "org/x/Tagger.xml" when that entry exists; any path without
	 * an entry, including a default path itself, comes back unchanged.
	 */
	public String getDefaultDescriptorPath(String variationDescriptorPath) {
		Properties variationFamilyProperties = loadVariationFamilyProperties();
		if (variationFamilyProperties.isEmpty()) {
			return variationDescriptorPath;
		}
		return variationFamilyProperties.getProperty(variationDescriptorPath, variationDescriptorPath);
	}
	
	/**
	 * Returns an empty set when variationFamily.xml does not exist; a read or parse exception is
	 * printed and whatever was loaded is returned.
	 */
	private Properties loadVariationFamilyProperties() {
		Properties variationFamilyProperties = new Properties();
		if (!variationFamilyFile.exists()) {
			return variationFamilyProperties;
		}
		try {
			variationFamilyProperties.loadFromXML(new BufferedInputStream(new FileInputStream(variationFamilyFile)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return variationFamilyProperties;
	}

	/**
	 * Loads variations.xml (path to variation name) with the same empty-on-missing rule as the
	 * family loader.
	 */
	private Properties loadVariationProperties() {
		Properties variationFamilyProperties = new Properties();
		if (!variationFile.exists()) {
			return variationFamilyProperties;
		}
		try {
			variationFamilyProperties.loadFromXML(new BufferedInputStream(new FileInputStream(variationFile)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return variationFamilyProperties;
	}

	/**
	 * Rebuilds the configuration combo box for the controller's descriptor. It finds the
	 * descriptor's family through its default path, lists the variation name of each family
	 * member, selects the member matching the current descriptor, and adds a fresh "* modified"
	 * entry when unsaved edits sit on a predefined default.
	 */
	public void initComboBox(ComponentEditButtonsPanel.ConfigNameComboBox configNameComboBox, AEDescriptionController controller, CpmPanel cpmPanel) {
		configNameComboBox.removeAllItems();
		
		Import imports = controller.getImports();
		
		String descPath = Resources.convertNameToLocation(imports.getName());
		String defaultDescriptorPath = this.getDefaultDescriptorPath(descPath);
		
		if (D.d) System.out.println("descPath = " + descPath + " " + Thread.currentThread().getStackTrace()[1]);
		
		if (D.d) System.out.println("defaultDescriptorPath = " + defaultDescriptorPath + " " + Thread.currentThread().getStackTrace()[1]);

		URL variationURL = Resources.getURL(defaultDescriptorPath);
		
		if (D.d) System.out.println("variationURL = " + variationURL + " " + Thread.currentThread().getStackTrace()[1]);
		
		String defaultPredefinedVariationName = defaultVariationName;
		// When canDelete rejects the default descriptor's URL, the default is labelled "archived"
		// instead of "default" throughout this method.
		if (!ComponentEditButtonsPanel.canDelete(variationURL)) {
			defaultPredefinedVariationName = archivedDefaultVariationName;
		}
		
		configNameComboBox.clearAndSetDefaultConfigComboBox();

		String currentVariationName = null;
		
		Properties variationFamilyProperties = loadVariationFamilyProperties();
		Properties variationProperties = loadVariationProperties();
		
		// Every path whose family entry points at this default path; the default path itself is
		// included only if it has its own family entry.
		List<String> familyDescriptorPaths = getKeysOfValue(variationFamilyProperties, defaultDescriptorPath);

	    for (int i = 0; i < familyDescriptorPaths.size(); i++) {
			String familyDescPath = familyDescriptorPaths.get(i);
			String variationName = variationProperties.getProperty(familyDescPath);


			if (D.d) System.out.println("variationName = " + variationName + " " + Thread.currentThread().getStackTrace()[1]);
			// A family entry without a variation name falls back to the predefined default.
			if (variationName == null) {
				// a family entry without a variation name falls back to the predefined default
				 variationName = defaultPredefinedVariationName;
			}
			
			
			// Both sides are slash-separated locations, so the family member equal to the open
			// descriptor supplies the selected name.
			if (descPath.equals(familyDescPath)) {
				currentVariationName = variationName;
			}

			if (D.d) System.out.println("variationName = " + variationName + " " + Thread.currentThread().getStackTrace()[1]);
			if (D.d) System.out.println("familyDescPath = " + familyDescPath + " " + Thread.currentThread().getStackTrace()[1]);
			if (D.d) System.out.println("descPathWithXmlExtension = " + descPath + " " + Thread.currentThread().getStackTrace()[1]);
			// Members named "default" or "archived" are not added as separate items.
			if (!isPredefinedDefaultVariationName(variationName)) {
				configNameComboBox.addItemWithoutEvents(variationName);
			}


	    }

		if (D.d) System.out.println("currentVariationName = " + currentVariationName + " " + Thread.currentThread().getStackTrace()[1]);
		// Happens when the open descriptor is not a family member, e.g. when it is the default
		// descriptor itself.
		if (currentVariationName == null) {
			currentVariationName = defaultPredefinedVariationName;
		}

	    configNameComboBox.setSelectedItemWithoutEvents(currentVariationName);
	    
	    
	    // Edits on a predefined default are shown under a new "* modified" name, so the default
	    // entry never appears edited.
	    if (controller.isModified() && isPredefinedDefaultVariationName(currentVariationName)) {
	    	String variationName = createModifiedVariationName(configNameComboBox);
	    	configNameComboBox.addItemWithoutEvents(variationName);
	    	configNameComboBox.setSelectedItemWithoutEvents(variationName);
	    }

	}


	/**
	 * Picks the next free modified name from the items already in the box. Example: no modified
	 * items gives "* modified"; a bare "* modified" adds 0 and 1 to the set, giving "*
	 * modified-2"; items "* modified" and "* modified-3" give {0,1,3} and "* modified-4". A suffix
	 * that is not a number makes Integer.parseInt throw NumberFormatException, which propagates.
	 */
	public static String createModifiedVariationName(JComboBox configNameComboBox) {
		TreeSet<Integer> treeSet = new TreeSet<Integer>();
		for (int i = 0; i < configNameComboBox.getItemCount(); i++) {
			String item = configNameComboBox.getItemAt(i).toString();
			if (isModifiedVariationName(item)) {
				int suffix = 0; 
				String[] split = item.split("\\-");
				// Only a single hyphen yields a suffix; a name with more than one hyphen counts as
				// 0.
				if (split.length == 2) {
					suffix = Integer.parseInt(split[1]);
				}
				treeSet.add(suffix);
				if (suffix == 0) {
					treeSet.add(1);
				}
			}
		}

		if (treeSet.isEmpty()) {
			return modifiedVariationName;
		} else {
			return modifiedVariationName + "-" + (treeSet.last() + 1);
		}
		
	}


	/**
	 * Removes every descriptor recorded under this name and under its autosave-prefixed name,
	 * together with its records and files. The snapshot loaded here is used only to find the keys,
	 * because each removal reloads the files from disk.
	 */
	public void deleteVariation(String variationName, AEDescriptionController controller) {
		Properties variationProperties = loadVariationProperties();
		deleteVariationsOf(variationName, variationProperties);

		// Delete the autosave variations as well
		deleteVariationsOf(autosavePrefix + variationName, variationProperties);

	}

	/**
	 * For each path carrying this name, clears its records first (this also drops family entries
	 * that point at it as their default) and then deletes its file when the URL resolves to a
	 * local file.
	 */
	private void deleteVariationsOf(String variationName,
			Properties variationProperties) {
		List<String> variationFamily = getKeysOfValue(variationProperties, variationName);
		for (int i = 0; i < variationFamily.size(); i++) {
			String variationPath = variationFamily.get(i);
			storeToPropertiesFiles(null, null, variationPath);
			URL fileOnClasspath = getFileOnClasspath(variationPath, "");

			if (Resources.isFile(fileOnClasspath)) {
				Resources.toFile(fileOnClasspath).delete();
			}
			if (D.d) System.out.println("Deleted variation file: " + fileOnClasspath);
		}
	}


	public List<String> collectAllVariationsOf(String defaultDescriptorPath) {
		Properties variationFamilyProperties = loadVariationFamilyProperties();
		return getKeysOfValue(variationFamilyProperties, defaultDescriptorPath);
	}

	
	/**
	 * Turns a default descriptor path into the directory that holds its variations, e.g.
	 * "org/x/Tagger.xml" becomes "org/x/Tagger/"; a path without ".xml" just gets a trailing
	 * slash.
	 */
	private String createVariationDirectoryPath(String defaultDescriptorPath) {
		if (defaultDescriptorPath.endsWith(".xml")) {
			defaultDescriptorPath = defaultDescriptorPath.substring(0, defaultDescriptorPath.length() - 4);
		}
		defaultDescriptorPath = defaultDescriptorPath + "/";
		return defaultDescriptorPath;
	}
	
	public String getVariationImportPath(String variationName, AEDescriptionController controller) {
		Import imports = controller.getImports();
		return getVariationImportPath(variationName, imports);
	}
	
	/**
	 * Returns the path of an existing, non-autosave variation with this name in the descriptor's
	 * family, the default path for "default", or null when none exists. Nothing is created here.
	 */
	public String getVariationImportPath(String variationName, Import imports) {
		String variationDescriptorPath = createVariationDescriptorPath(imports);
		String defaultDescriptorPath = getDefaultDescriptorPath(variationDescriptorPath);
		if (D.d) System.out.println("defaultDescriptorPath = " + defaultDescriptorPath + " " + Thread.currentThread().getStackTrace()[1]);
		
		return getVariationPath(variationName, defaultDescriptorPath);
	}
	
	/**
	 * Public entry that only reorders the arguments of the private getVariationFile.
	 */
	public URL getVariationFile(String variationName, AEDescriptionController controller, CpmPanel cpmPanel, boolean save) {
		return getVariationFile(variationName, controller, save, cpmPanel);
	}
	


	public boolean hasModificationMarkedDescriptors(AEDescriptionController rootController) {
		HashMap<String, AEDescriptionController> list = new HashMap<String, AEDescriptionController>();
		collectModificationMarkedDescriptors(rootController, list);
		return !list.isEmpty();
	}
	
	public void registerModificationMarkedDescriptors(AEDescriptionController rootController, String variationBaseName) {
		registerModificationMarkedDescriptors(rootController, variationBaseName, false);
	}

	public void registerModificationMarkedDescriptorsWithTopAsDefault(AEDescriptionController rootController, String variationBaseName) {
		registerModificationMarkedDescriptors(rootController, variationBaseName, true);
	}


	/**
	 * Re-records every modification-marked descriptor in the controller tree. Nested, non-CPE
	 * controllers are stored under "autosave-" plus the base name, e.g. "autosave-Run1". The root
	 * or a pseudo-CPE controller gets the base name, or "default" when topAsDefault is set; for
	 * "default", storeToPropertiesFiles writes no name, so the descriptor stops being marked
	 * modified.
	 */
	private void registerModificationMarkedDescriptors(AEDescriptionController rootController, String variationBaseName, boolean topAsDefault) {
		String variationName = autosavePrefix + variationBaseName;
		
		HashMap<String, AEDescriptionController> list = new HashMap<String, AEDescriptionController>();
		collectModificationMarkedDescriptors(rootController, list);
		for (Iterator<String> iterator = list.keySet().iterator(); iterator.hasNext();) {
			String path = iterator.next();
			AEDescriptionController controller = list.get(path);
			// Must come before the clearing call below, because clearing removes the very family
			// entry this lookup reads.
			String defaultDescriptorPath = getDefaultDescriptorPath(path);
			storeToPropertiesFiles(null, null, path); // delete
			if (!controller.isPseudoCpeDesc() && !controller.equals(rootController)) {
				storeToPropertiesFiles(variationName, defaultDescriptorPath, path);
			} else {
				if (topAsDefault) {
					storeToPropertiesFiles(defaultVariationName, defaultDescriptorPath, path);
				} else {
					storeToPropertiesFiles(variationBaseName, defaultDescriptorPath, path);		
				}
			}
		}
	}	
	
	
	/**
	 * Clears the records of every descriptor whose variation name starts with "* modified",
	 * deletes its file, and removes the containing directory once it is empty.
	 */
	public void deleteAllModificationMarkedDescriptors() {
		List<String> modificationMarkedDescriptors = collectAllModificationMarkedDescriptors();
		for (int i = 0; i < modificationMarkedDescriptors.size(); i++) {
			String path = modificationMarkedDescriptors.get(i);
			storeToPropertiesFiles(null, null, path);
			URL url = Resources.getURL(path);
			File file = Resources.urlToFile(url);
			File parentDir = file.getParentFile();
			boolean delete = file.delete();
			if (parentDir.listFiles().length == 0) {
				parentDir.delete();
			}
			if (D.d) System.out.println(delete + " deleteing modified file = " + file + " " + Thread.currentThread().getStackTrace()[1]);
		}
	}
	


	/**
	 * Unlike deleteAllModificationMarkedDescriptors, works only on the given tree: each controller
	 * is restored from backup and its panel reset before its records and file are removed, and
	 * parent directories are left in place.
	 */
	public void deleteModificationMarkedDescriptors(AEDescriptionController rootController) {
		HashMap<String, AEDescriptionController> list = new HashMap<String, AEDescriptionController>();
		collectModificationMarkedDescriptors(rootController, list);
		for (Iterator<String> iterator = list.keySet().iterator(); iterator.hasNext();) {
			String path = iterator.next();
			AEDescriptionController controller = list.get(path);
			controller.restoreFromBackup();
			controller.resetChildPanel(false);
			storeToPropertiesFiles(null, null, path);
			URL url = Resources.getURL(path);
			File file = Resources.urlToFile(url);
			boolean delete = file.delete();

			if (D.d) System.out.println(delete + " deleteing modified file = " + file + " " + Thread.currentThread().getStackTrace()[1]);
			if (D.d) System.out.println(Arrays.deepToString(Thread.currentThread().getStackTrace()));			 
		}
	}	

	/**
	 * Distinct variation names, in the iteration order of the loaded Properties (a hash order, so
	 * not sorted or stable across loads).
	 */
	public List<String> collectVariationNames() {
		ArrayList<String> list = new ArrayList<String>();
		Properties variationProperties = loadVariationProperties();
		for (Iterator<Object> iterator = variationProperties.values().iterator(); iterator.hasNext();) {
			String name = (String) iterator.next();
			if (!list.contains(name)) {
				list.add(name);
			}
		}
		return list;
	}
	
	
	/**
	 * Sorted union of every path in both files; family values are included, so default descriptor
	 * paths appear even when they have no entry of their own.
	 */
	public Set collectAllDescriptorPaths() {
		TreeSet treeSet = new TreeSet ();
		Properties variationProperties = loadVariationProperties();
		treeSet.addAll(variationProperties.keySet());
		Properties loadVariationFamilyProperties = loadVariationFamilyProperties();
		treeSet.addAll(loadVariationFamilyProperties.keySet());
		treeSet.addAll(loadVariationFamilyProperties.values());
		return treeSet;
	}
	
	public List<String> collectAllModificationMarkedDescriptors() {
		Properties variationProperties = loadVariationProperties();
		return getKeysOfValuePrefix(variationProperties, modifiedVariationName);
	}

	/**
	 * Walks the aggregate tree depth first and reloads variations.xml at each node. The path comes
	 * from createVariationDescriptorPath (dots to slashes plus ".xml"), and a descriptor reached
	 * twice keeps the last controller under the same key.
	 */
	private void collectModificationMarkedDescriptors(AEDescriptionController parent, HashMap<String, AEDescriptionController> modifiedControllers) {
			Properties variationProperties = loadVariationProperties();
			String variationDescriptorPath = createVariationDescriptorPath(parent.getImports());
			String family = variationProperties.getProperty(variationDescriptorPath);
			if (isModifiedVariationName(family)) {
				modifiedControllers.put(variationDescriptorPath, parent);
			}

			
			if (parent.isAggregate()) {
				Vector<AEDescriptionController> aggregates = parent.getAggregates();
				for (int i = 0; i < aggregates.size(); i++) {
					AEDescriptionController child = aggregates.get(i);
					collectModificationMarkedDescriptors(child, modifiedControllers);
				}
			}
		}



	public void collectDescendentDescriptors(AEDescriptionController parent, HashMap<String, AEDescriptionController> pathToControllers) {
		collectDescendentDescriptors(parent, pathToControllers, true);
	}

	/**
	 * The recursive call uses the two-argument overload, so includeRoot=false leaves out only the
	 * top controller; every descendant is always added. Keys come from
	 * Resources.convertNameToLocation.
	 */
	public void collectDescendentDescriptors(AEDescriptionController parent, HashMap<String, AEDescriptionController> pathToControllers, boolean includeRoot) {
		String location = Resources.convertNameToLocation(parent.getImport().getName());
		if (includeRoot) {
			pathToControllers.put(location, parent);
		}
		
		if (parent.isAggregate()) {

			Vector<AEDescriptionController> aggregates = parent.getAggregates();
			for (int i = 0; i < aggregates.size(); i++) {
				AEDescriptionController child = aggregates.get(i);
				collectDescendentDescriptors(child, pathToControllers);
			}
		}
	}


	

	public void saveVariation(String variationName, AEDescriptionController controller, CpmPanel cpmPanel) {
		getVariationFile(variationName, controller, true, cpmPanel);
	}
	


	/**
	 * "default" maps straight to the default path. Otherwise the first path with this name whose
	 * family default matches is returned, in Properties iteration order. Because
	 * isAutomaticallyGenerated reads the same name back, a name starting with "autosave-" is
	 * always skipped and yields null.
	 */
	private String getVariationPath(String variationFamilyName, String defaultDescriptorPath) {
		if (variationFamilyName.equals(PropertiesManager.defaultVariationName)) {
			return defaultDescriptorPath;
		}
		Properties variationProperties = loadVariationProperties();
		List<String> variations = getKeysOfValue(variationProperties, variationFamilyName);
		
		if (D.d) System.out.println("variationFamilyName = " + variationFamilyName + " " + Thread.currentThread().getStackTrace()[1]);
		if (D.d) System.out.println("variationProperties = " + variationProperties + " " + Thread.currentThread().getStackTrace()[1]);
		if (D.d) System.out.println("variations = " + variations + " " + Thread.currentThread().getStackTrace()[1]);


		Properties variationFamilyProperties = loadVariationFamilyProperties();
	    for (int i = 0; i < variations.size(); i++) {
	    	String variation = variations.get(i);
			if (D.d) System.out.println("variation = " + variation + " " + Thread.currentThread().getStackTrace()[1]);
			String defaultVariationPath = variationFamilyProperties.getProperty(variation);

			if (defaultDescriptorPath.equals(defaultVariationPath)) {
				if (isAutomaticallyGenerated(variation)) {
					continue;
				} else {
					return variation;
				}
			}
	    }
		
		return null;
	}


	private boolean isAutomaticallyGenerated(String descriptorPath) {
		Properties variationProperties = loadVariationProperties();
		String variationName = variationProperties.getProperty(descriptorPath);
		if (variationName != null && (variationName.startsWith(autosavePrefix))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keys whose value, as a string, starts with the prefix, in the Properties' hash iteration
	 * order.
	 */
	private static List<String> getKeysOfValuePrefix(Properties properties, String valuePrefix) {
	    ArrayList<String> list = new ArrayList<String>();
		Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();
		for (Iterator<Map.Entry<Object, Object>> iterator = entrySet.iterator(); iterator.hasNext();) {
			Map.Entry<Object, Object> entry = iterator.next();
			if (entry.getValue().toString().startsWith(valuePrefix)) {
				list.add(entry.getKey().toString());
			}
		}
		return list;
    }

	/**
	 * Keys whose value equals the given string exactly; a null value matches nothing.
	 */
	private static List<String> getKeysOfValue(Properties properties, String value) {
	    ArrayList<String> list = new ArrayList<String>();
		Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();
		for (Iterator<Map.Entry<Object, Object>> iterator = entrySet.iterator(); iterator.hasNext();) {
			Map.Entry<Object, Object> entry = iterator.next();
			if (entry.getValue().toString().equals(value)) {
				list.add(entry.getKey().toString());
			}
		}
		return list;
    }	

	/**
	 * Resolves the variation of this name in the controller's family. When none exists, it creates
	 * a new, uniquely named file in the default's variation directory, e.g.
	 * "org/x/Tagger/variation123.xml", and records it only when save is set. When saving, it
	 * repoints the controller's import at the variation and writes the descriptor there. The URL
	 * is returned either way; null only if file creation fails.
	 */
	private URL getVariationFile(String variationName, AEDescriptionController controller, boolean save, CpmPanel cpmPanel) {
		Import imports = controller.getImports();
		
		String variationDescriptorPath = createVariationDescriptorPath(imports);
		
		String defaultDescriptorPath = getDefaultDescriptorPath(variationDescriptorPath);

		String variationPath = getVariationPath(variationName, defaultDescriptorPath);
		// Null never occurs for "default", so the default descriptor is never copied into a new
		// variation file.
		if (variationPath == null) {
			// create a new variation file
			String variationDirPath = createVariationDirectoryPath(defaultDescriptorPath);
			
			File variationDir = new File(classpathRootDirectory, variationDirPath);

			if (!variationDir.exists()) {
				variationDir.mkdirs();
			}
			try {

				File variationFile = File.createTempFile("variation", ".xml", variationDir);
				if (D.d) System.out.println(Arrays.deepToString(Thread.currentThread().getStackTrace()));
				if (D.d) System.out.println("variationName: " + variationName + ", created variationFile = " + variationFile + " " + Thread.currentThread().getStackTrace()[1]);
				
				String variationFileName = variationFile.getName();
				variationPath = variationDirPath + variationFileName;
				
				if (save) {

					storeToPropertiesFiles(variationName, defaultDescriptorPath, variationPath);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		// For "default", the variation path equals the default path, so this records a family
		// entry mapping the default to itself and leaves variations.xml untouched.
		if (save && variationName.equals(PropertiesManager.defaultVariationName)) {
			storeToPropertiesFiles(variationName, defaultDescriptorPath, variationPath);
		}
		
		// ".xml" is appended only when it is absent, so getFileOnClasspath gets a complete file
		// name with an empty suffix.
		if (!variationPath.endsWith(".xml")) {
			variationPath = variationPath + ".xml";
		}
		
		URL url = getFileOnClasspath(variationPath, "");
		File fileOnClasspath = Resources.toFile(url);
		if (D.d) System.out.println(Arrays.deepToString(Thread.currentThread().getStackTrace()));
		if (D.d) System.out.println("variationName = " + variationName + " " + Thread.currentThread().getStackTrace()[1]);
		if (D.d) System.out.println("variationPath = " + variationPath + " " + Thread.currentThread().getStackTrace()[1]);
		if (D.d) System.out.println("save: " + save + " fileOnClasspath = " + fileOnClasspath + " " + Thread.currentThread().getStackTrace()[1]);
		if (save && Resources.isFile(url)) {
			BufferedOutputStream out = null;
			try {
				String name = Resources.convertLocationToName(variationPath);
				if (D.d) System.out.println("name = " + name + " " + Thread.currentThread().getStackTrace()[1]);
				
				// The import is renamed before writing, so the in-memory descriptor already refers
				// to the variation being saved.
				imports.setName(name);
				// URL-escaped spaces ("%20") in the resolved path are turned back into real spaces
				// before the file is opened.
				fileOnClasspath = replaceEscapes(fileOnClasspath);
				fileOnClasspath.setWritable(true);
				
				AnalysisEngineDescription analysisEngineDescription = controller.getSpecifier();
                // Checked in this order: pseudo-CPE, then a non-null analysis engine spec, then
                // CAS consumer, then collection reader. If none applies, nothing is written and
                // out stays null.
                if (controller.isPseudoCpeDesc()) {
					
					CpeDescription cpeDesc = cpmPanel.getCurrentCpeDesc();
					// The stream is assigned to out inside the call so the finally block can close
					// it whichever branch ran.
					cpeDesc.toXML(out = new BufferedOutputStream(new FileOutputStream(fileOnClasspath)));
				} else if (analysisEngineDescription != null) {
					if (D.d) System.out.println("analysisEngineDescription = " + analysisEngineDescription + " " + Thread.currentThread().getStackTrace()[1]);
					analysisEngineDescription.toXML(out = new BufferedOutputStream(new FileOutputStream(fileOnClasspath)), true);
				} else if (controller.isCasConsumer()) {
					CasConsumerDescription casConsumerSpecifier = controller.getCasConsumerSpecifier();
					casConsumerSpecifier.toXML(out = new BufferedOutputStream(new FileOutputStream(fileOnClasspath)));
					
				} else if (controller.isCollectionReader()) {
					CollectionReaderDescription collectionReaderDescription = controller.getCollectionReaderDescription();
					collectionReaderDescription.toXML(out = new BufferedOutputStream(new FileOutputStream(fileOnClasspath)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return url;
	}


	/**
	 * delete descriptors under the classpath root if they appear neither in the variation properties nor in the workflow configuration.
	 */
	public void deleteAllNotReferredDescriptors() {
		// Only keys count as references here: variation paths, family variation paths and user
		// workflow paths, all in slash-separated form relative to the classpath root.
		Set<Object> variationPaths = loadVariationProperties().keySet();
		Set<Object> variationFamilyPaths = loadVariationFamilyProperties().keySet();


		List<Workflow> workflows = WorkflowsConfiguration.getInstance().getUserWorkflows();
		List<String> workflowPaths = new ArrayList<String>();
	    for (Workflow workflow: workflows) {
	    	workflowPaths.add(workflow.getPath());
	    }
		

		HashSet<Object> paths = new HashSet<Object>();
		paths.addAll(variationFamilyPaths);
		paths.addAll(variationPaths);
		paths.addAll(workflowPaths);
		ArrayList<String> list = new ArrayList<String>();

		// Each deleted file's relative path is collected, and its records are cleared afterwards
		// so neither property file keeps pointing at a removed file.
		deleteIfNotReferred(getClasspathRootDirectory(), paths, getClasspathRootDirectory().getAbsolutePath(), list);
		for (int i = 0; i < list.size(); i++) {
			String path = list.get(i);
			storeToPropertiesFiles(null, null, path);
		}
	}






	/**
	 * Recursively deletes files under parentDir whose root-relative path is not in references, and
	 * removes directories left empty. Example: root "/h/.s/classpath-root" and file
	 * "/h/.s/classpath-root/users/cpes/a.xml" give "/users/cpes/a.xml", then "users/cpes/a.xml"
	 * once the leading slash is stripped.
	 */
	private void deleteIfNotReferred(File parentDir, Set<Object> references,
			String rootAbsolutePath, ArrayList<String> deletedFiles) {
		if (parentDir.isDirectory()) {
			File[] files = parentDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					deleteIfNotReferred(file, references, rootAbsolutePath, deletedFiles);

					// Checked after the recursion, so a directory emptied by it goes as well, and
					// so does one that was already empty.
					if (file.listFiles().length == 0) {
						// the directory has become empty
						file.delete();
					}
				} else {
					String absolutePath = file.getAbsolutePath();
					String path = absolutePath.substring(rootAbsolutePath.length());
					path = path.replace(File.separator, "/");

					if (path.startsWith("/")) { // this happens if rootAbsolutePath does not end with File.separator
						path = path.substring(1, path.length());
					}
							
					if (!references.contains(path)) {
						deletedFiles.add(path);
						file.delete();
					}
				}

			}
		} 
	}



	/**
	 * Updates variationFamily.xml and then variations.xml for one path. A null default removes the
	 * path's family entry and also every entry whose default is this path. A null name removes the
	 * path's name; "default" leaves any existing name untouched; any other name is stored. A
	 * missing file is created first, and an exception stops processing at that point, so the
	 * second file may stay unchanged.
	 */
	public void storeToPropertiesFiles(String variationName, String defaultDescriptorPath, String variationPath) {
		try {

			Properties properties = new Properties();
			if (!variationFamilyFile.exists()) {
				variationFamilyFile.createNewFile();
			} else {
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(variationFamilyFile));
				try {
					properties.loadFromXML(in);
				} finally {
					in.close();
				}
			}
			if (defaultDescriptorPath == null) {
				properties.remove(variationPath);
				
				// Variations that used this path as their default lose their family link, but
				// their name records in variations.xml stay.
				List<String> keysOfValue = getKeysOfValue(properties, variationPath);
				for (int i = 0; i < keysOfValue.size(); i++) {
					properties.remove(keysOfValue.get(i));
				}
			} else {
				properties.setProperty(variationPath, defaultDescriptorPath);
			}
			BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(variationFamilyFile));
			try {
				properties.storeToXML(outputStream, null);
			
			} finally {
				outputStream.close();
			}


			Properties properties2 = new Properties();
			if (!variationFile.exists()) {
				variationFile.createNewFile();
			} else {
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(variationFile));
				try {
					properties2.loadFromXML(in);
				} finally {
					in.close();
				}
			}

			if (variationName == null) {
				properties2.remove(variationPath);
			} else {
				// "default" is never written as a value, so only non-default names appear in
				// variations.xml.
				if (!variationName.equals(PropertiesManager.defaultVariationName)) {
					properties2.setProperty(variationPath, variationName);
				}
			}
			BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(variationFile));
			try {
				properties2.storeToXML(os, null);
			} finally {
				os.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Only "%20" is decoded; any other percent escape stays in the path as is.
	 */
	private File replaceEscapes(File fileOnClasspath) {
		String absolutePath = fileOnClasspath.getAbsolutePath().replace("%20", " ");
		fileOnClasspath = new File(absolutePath);
		return fileOnClasspath;
	}




	/**
	 * Turns a dotted import name into a slash path plus ".xml", e.g. "org.x.Tagger" becomes
	 * "org/x/Tagger.xml". Every dot is replaced, so a name already ending in "xml" would become
	 * ".../xml.xml".
	 */
	private static String createVariationDescriptorPath(Import imports) {
		String variationDescriptorPath = imports.getName().replaceAll("\\.", "\\/");
		return variationDescriptorPath + ".xml";
	}


	/**
	 * Null gives false, because equals is called on the constants.
	 */
	public static boolean isPredefinedDefaultVariationName(String name) {
		if (PropertiesManager.defaultVariationName.equals(name) 
				|| archivedDefaultVariationName.equals(name)
				) {
			return true;
		}
		return false;
	}


	public static boolean isModifiedVariationName(String variationName) {
		if (variationName == null) {
			return false;
		}
		return variationName.startsWith(PropertiesManager.modifiedVariationName);
	}

	/**
	 * Looks for a variation named "default " (trailing space) in the import's family and, if one
	 * exists, renames the import to that variation; otherwise the import is left unchanged.
	 */
	public void overrideByUsersDefault(Import imports) {
		String variationImportPath = getVariationImportPath(usersDefaultVariationName, imports);
		if (D.d) System.out.println("variationImportPath = " + variationImportPath + " " + Thread.currentThread().getStackTrace()[1]); 
		if (variationImportPath != null) {
			imports.setName(Resources.convertLocationToName(variationImportPath));
		}
	}
	


	/**
	 * The body only builds a sample File and inspects os.name; no settings are read or written.
	 */
	public static void main(String[] args) {

		if (D.d) System.out.println("System.getProperty(autosavePrefix) = " + System.getProperty("os.name") + " " + Thread.currentThread().getStackTrace()[1]);
		
		File file = new File("c:", "apache-uima/bin");

		if (D.d) System.out.println("file = " + file + " " + Thread.currentThread().getStackTrace()[1]);
		
	    String OS = System.getProperty("os.name").toLowerCase();
		
	    if (OS.indexOf("windows 9") > -1) {
			
		} else if (OS.indexOf("nt") > -1 || OS.indexOf("windows") > -1) {
			if (D.d) System.out.println("OS = " + OS + " " + Thread.currentThread().getStackTrace()[1]);
		} else {
		}
	}

	/**
	 * Path to name of each user workflow, in their order.
	 */
	public static java.util.LinkedHashMap<String, String> getCustomWorkflowPathToNameMap() {
		// Insertion order follows getUserWorkflows; a repeated path keeps its first position but
		// takes the later workflow's name.
		java.util.LinkedHashMap<String, String> map = new java.util.LinkedHashMap<String, String>();
		for (Workflow workflow : WorkflowsConfiguration.getInstance().getUserWorkflows()) {
			map.put(workflow.getPath(), workflow.getName());
		}
		return map;
	}

	/**
	 * The path of the user workflow of this name, or null.
	 */
	public String getCpePath(String name) {
		// Names are compared exactly, and the first match wins.
		for (Workflow workflow : WorkflowsConfiguration.getInstance().getUserWorkflows()) {
			if (workflow.getName().equals(name)) {
				return workflow.getPath();
			}
		}
		return null;
	}

	/**
	 * The name of the workflow (user's or predefined) at this path, or null.
	 */
	public String getCpeName(String path) {
		Workflow workflow = WorkflowsConfiguration.getInstance().getWorkflow(path);
		return workflow == null ? null : workflow.getName();
	}

	/**
	 * Deletes the user workflow of this name or path: its entry, its file and its variation
	 * records.
	 */
	public void deleteCpeDescriptor(String nameOrPath) {
		// Iterating a copy keeps the loop independent of removeWorkflow changing the list that
		// getUserWorkflows returns. Every workflow matching by name or by path is removed, so more
		// than one can go.
		for (Workflow workflow : new ArrayList<Workflow>(WorkflowsConfiguration.getInstance().getUserWorkflows())) {
			if (workflow.getName().equals(nameOrPath) || workflow.getPath().equals(nameOrPath)) {
				try {
					WorkflowsConfiguration.getInstance().removeWorkflow(workflow);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs even when removeWorkflow threw, so the variation records are cleared
				// regardless.
				storeToPropertiesFiles(null, null, workflow.getPath());
			}
		}
	}
}
