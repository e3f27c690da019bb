/*
 * Holds the workflow UI's shared constants and helpers: resource paths, tab and label texts,
 * icons, borders, and utilities for resources, descriptor names and files. Class initialization
 * runs in declaration order. The default UIMA ResourceManager is built first, then the system
 * class loader may get the classpath root, and only then are the icon fields loaded through
 * getImageIcon, which looks images up via that manager's extension class loader. getURL,
 * getResourceAsStream and getURLs each strip a leading slash and go through that same loader,
 * whose parent is this class's own loader. The remaining methods are stateless helpers for
 * classifying descriptors, converting names and locations, and handling files.
 */
package org.ixnomex.workflowui;

import d.D;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.analysis_engine.TypeOrFeature;
import org.apache.uima.internal.util.UIMAClassLoader;
import org.apache.uima.resource.ResourceManager;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.resource.impl.ResourceManager_impl;
import org.apache.uima.resource.metadata.Capability;
import org.apache.uima.resource.metadata.Import;
import org.ixnomex.shared.comparable.ComparisonSet;
import org.ixnomex.workflowui.gui.RoundedBorder;
import org.ixnomex.workflowui.workflow.CpmPanel;

public class Resources {
	
	/**
	 * Check whether the component is a evaluation engine
	 * 
	 * @param desc component descriptor
	 * @return <code>true</code> if the component is found to be an evaluator
	 */
	public static boolean isEvaluator(ComponentDescription desc) {
		// Only analysis engine descriptors are inspected; any other specifier kind yields false.
		ResourceSpecifier specifier = desc.getSpecifier();
		if (specifier instanceof AnalysisEngineDescription) {
			AnalysisEngineDescription analysisEngineDescription = (AnalysisEngineDescription)specifier;
			Capability[] capabilities = analysisEngineDescription.getAnalysisEngineMetaData()
					.getCapabilities();
			for (int i=0; i<capabilities.length; i++) {
				Capability capability = capabilities[i];
				TypeOrFeature[] outputs = capability.getOutputs();
				for (int j=0; j<outputs.length; j++) {
					TypeOrFeature typeOrFeature = outputs[j];
					// An engine counts as an evaluator as soon as one capability declares, as an
					// output type (not a feature), the fully qualified name of ComparisonSet; the
					// search stops at the first match.
					if (typeOrFeature.isType()
							&& typeOrFeature.getName().equals(ComparisonSet.class.getName())) {
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	// Import-name prefixes of components treated as visualizers
	public static final String[] visualizerImplementationNames = {
														"descriptors.analysisEngine.advanced.system.AnnotationViewer",
														"descriptors.analysisEngine.client.atomic.viewer.MoriV"};
	
	/**
	 * Classifies a component by its import name alone: true when the name starts with any entry of
	 * visualizerImplementationNames. Because matching is by prefix,
	 * "descriptors.analysisEngine.client.atomic.viewer.MoriVX" would also match the second entry.
	 */
	public static boolean isVisualizerComponent(ComponentDescription desc) {
		String importName = desc.getImport().getName();
		if (D.d) System.out.println("importName = " + importName + " " + Thread.currentThread().getStackTrace()[1]);
		for (int i=0; i<visualizerImplementationNames.length; i++) {
			if (importName.startsWith(visualizerImplementationNames[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * File name for the serialized session comparison statistics.
	 */
	public static final String SESSION_COMPARISON_STATISTICS_FILENAME = "statistics.srl";
	
	// -----------------------------------------------------------------------------------------------------
	// Icon Paths
	// -----------------------------------------------------------------------------------------------------

	
	public static final String aggregateIconString ="/org/ixnomex/resources/aggregate.png";
	public static final String trashIconString = "/org/ixnomex/resources/trashcan_empty.png";
	public static final String documentPropertiesIconPath = "/org/ixnomex/resources/document_properties.png";
	public static final String webServiceIconString = "/org/ixnomex/resources/network_workgroup-16.png";
	public static final String webServiceLargeIconPath = "/org/ixnomex/resources/network_workgroup-32.png";
	public static final String collectionReaderIconString = "/org/ixnomex/resources/fileopen-16.png";
	public static final String collectionReaderLargeIconPath = "/org/ixnomex/resources/fileopen-32.png";
	public static final String editAddIconPath = "/org/ixnomex/resources/list_add-16.png";
	
	public static final String ucompareLogoOneString = "/org/ixnomex/resources/nactemsUCompareWP_metanet.png";

	public static final String primitiveSmallIconString = "/org/ixnomex/resources/primitive_s.png";
	public static final String aggregateSmallIconString = "/org/ixnomex/resources/aggregate_s.png";
	public static final String casConsumerIconPath = "/org/ixnomex/resources/go_jump-16.png";
	public static final String casConsumerLargeIconPath = "/org/ixnomex/resources/go_jump-32.png";
	
	/**
	 * Tab name of visualised results
	 */
	public static final String performanceReportTabName = "Performance Statistics";
	public static final String xmiFilesTabName = "Annotation Statistics";
	public static final String arrowIconString = "/org/ixnomex/resources/1downarrow-32.png";
	
	public static final String xIconString = "/org/ixnomex/resources/application_exit-22.png";
	public static final String applicationExit16IconPath = "/org/ixnomex/resources/application_exit-16.png";
	public static final String applicationExit16GrayoutIconPath = "/org/ixnomex/resources/application_exit-16-grayout.png";
	public static final String dummy16x16IconPath = "/org/ixnomex/resources/dummy16x16.png";

	public static final String playIconPath = "/org/ixnomex/resources/player_play.png";
	public static final String pauseIconPath = "/org/ixnomex/resources/player_pause.png";
	public static final String stopIconPath = "/org/ixnomex/resources/player_stop.png";
	public static final String playSelectedIconPath = "/org/ixnomex/resources/player_play_selected.png";
	public static final String pauseSelectedIconPath = "/org/ixnomex/resources/player_pause_selected.png";
	public static final String stopSelectedIconPath = "/org/ixnomex/resources/player_stop_selected.png";
	
	// -----------------------------------------------------------------------------------------------------
	// User Workspace
	// -----------------------------------------------------------------------------------------------------
	public static final String userWorkspaceRootDirectoryNameOld = "U-Compare";
	/**
	 * Workspace root directory name; the constant above is the same name without the leading dot.
	 */
	public static final String userWorkspaceRootDirectoryName = ".U-Compare";
	public static final String userWorkspaceClasspathRootDirectoryName = "classpath-root";
	
	/**
	 * Built with a forward slash, so it names a classpath-root directory nested inside a taverna
	 * directory.
	 */
	public static final String userWorkspaceTavernaClasspathRootDirectoryName = "taverna" + "/" + "classpath-root";
	
	public static final String userWorkspacePropertiesFileName = "properties.xml";
	public static final String userWorkspaceVariationsDirectoryName = "variations";
	public static final String userWorkspaceOutputDirectoryName = "outputs";
	public static final String customCategoryName = "Custom Components";
	/**
	 * Classpath resource listing predefined workflows; getPredefinedWorkflowPathToNameMap reads it
	 * through getURL.
	 */
	public static final String predefinedWorkspaceFileString = "/descriptors/cpes.xml";
	public static final String comparableTemplateFileString = "/descriptors/analysisEngine/advanced/system/ComparableTemplate.xml";
	
	/**
	 * Dotted descriptor names like this one relate to slash paths like those above through
	 * convertNameToLocation and convertLocationToName.
	 */
	public static final String sessionResultCollectionReaderNameString = "descriptors.collectionReader.system.SessionXmiCollectionReader";
	
	public static final String annotationGrouperFileString = "/descriptors/analysisEngine/advanced/system/AnnotationGrouper.xml";
	public static final String annotationGrouperImplementationName = "org.ixnomex.comparable.analysis_engine.AnnotationGrouper";
	public static final String evaluationIteratorFileString = "/descriptors/analysisEngine/advanced/system/EvaluationIterator.xml";
	
	
	public static final String ucompareXmiWriterCasConsumerFileString = "/descriptors/casConsumer/UCompareXmiWriterCasConsumer.xml";
	public static final String ucompareXmiWriterCasConsumerImplementationName = "jp.ac.symefen.s.is.www_tsujii.cas_consumer.XmiWriterCasConsumer";
	public static final String descriptorsPath = "descriptors/";
	public static final String emptyAETemplateFileString = "/descriptors/analysisEngine/advanced/system/emptyAnalysisEngineDescriptor.xml";
	public static final String inputTextCollectionReaderFileString = "/descriptors/collectionReader/InputTextCollectionReader.xml";
	public static final String inputTextCollectionReaderName = "descriptors.collectionReader.InputTextCollectionReader";
	public static final String inputTextCollectionReaderImplementationName = "descriptors.collectionReader.InputTextCollectionReader";
	public static final String predefinedCategoryXmlString = "/descriptors/categories.xml";
	
	
	/*
	 * Paths
	 */
	/**
	 * "descriptors"
	 */
	public static final String descriptorsString = "descriptors";
	/**
	 * "collectionProcessingEngine"
	 */
	public static final String collectionProcessingEngineString = "collectionProcessingEngine";
	/**
	 * "analysisEngine"
	 */
	public static final String analysisEngineString = "analysisEngine";
	/**
	 * "collectionReader"
	 */
	public static final String collectionReaderString = "collectionReader";

	/**
	 * "org.ixnomex.shared.comparable.AnnotationGroup"
	 */
	public static final String annotationGroupString = "org.ixnomex.shared.comparable.AnnotationGroup";
	/**
	 * Dotted descriptor name; convertNameToLocation maps it to
	 * "descriptors/analysisEngine/advanced/system/ComparableAnalysisEngineAdapter.xml".
	 */
	public static final String comparableAnalysisEngineAdapterString
			= "descriptors.analysisEngine.advanced.system.ComparableAnalysisEngineAdapter";
	public static final String comparableAnalysisEngineAdapterImplementationName
			= "org.ixnomex.comparable.analysis_engine.ComparableAnalysisEngineAdapter";
	public static final String comparableAnalysisEngineAdapterKey = "ComparableAnalysisEngineAdapter";

	/*
	 * ResourceManager
	 */
	private static ResourceManager defaultResourceManager = newDefaultResourceManager();
	
	static {
		// Adds the classpath root to the system class loader when it is a CustomURLClassLoader
		ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
		// The classpath root is added only when the JVM's system class loader is a
		// CustomURLClassLoader; otherwise the block does nothing. A malformed URL is printed and
		// class initialization continues.
		if (systemClassLoader instanceof CustomURLClassLoader) {
			CustomURLClassLoader customURLClassLoader = (CustomURLClassLoader) systemClassLoader;
			PropertiesManager propertiesManager = new PropertiesManager();
			File classpathRootDirectory = propertiesManager.getClasspathRootDirectory();
			try {
				customURLClassLoader.addURL(classpathRootDirectory.toURL());
				if (D.d) System.out.println("customURLClassLoader.getURLs() = "
						+ Arrays.deepToString(customURLClassLoader.getURLs())
						+ " " + Thread.currentThread().getStackTrace()[1]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	// -----------------------------------------------------------------------------------------------------
	// Icons (Images)
	// -----------------------------------------------------------------------------------------------------
	public static final ImageIcon unavailableSmallIcon = getImageIcon("/org/ixnomex/resources/file_broken-16.png");
	/**
	 * These icon fields come after defaultResourceManager because getImageIcon resolves paths
	 * through its extension class loader; placed above that field, getURL would run while the
	 * manager is still null.
	 */
	public static final ImageIcon warningSmallIcon = getImageIcon("/org/ixnomex/resources/help_hint-16.png");
	public static final ImageIcon xmiFilesIcon = getImageIcon("/org/ixnomex/resources/fileview_column-16.png");
	public static final ImageIcon performanceReportIcon = getImageIcon("/org/ixnomex/resources/chronometer-16.png");
	public static final ImageIcon statisticsIcon = getImageIcon("/org/ixnomex/resources/view_statistics-16.png");
	public static final ImageIcon arrowSmallIcon = getImageIcon(arrowIconString);
	public static final ImageIcon xIcon = getImageIcon(xIconString);

	public static final ImageIcon removeButtonIcon = getImageIcon("/org/ixnomex/resources/remove.gif");
	public static final ImageIcon editButtonIcon = getImageIcon("/org/ixnomex/resources/edit.gif");
	public static final ImageIcon removeSelectedButtonIcon = getImageIcon("/org/ixnomex/resources/remove_selected.gif");
	public static final ImageIcon editSelectedButtonIcon = getImageIcon("/org/ixnomex/resources/edit_selected.gif");
	public static final ImageIcon splitLeftRightIcon = getImageIcon("/org/ixnomex/resources/view_split_left_right-32.png");
	public static final ImageIcon splitTopButtomIcon = getImageIcon("/org/ixnomex/resources/view_split_top_bottom-32.png");
	
	public static final ImageIcon webServiceLargeIcon = getImageIcon("/org/ixnomex/resources/Web-medium.png");
	public static final ImageIcon webServiceIcon = getImageIcon("/org/ixnomex/resources/Web-small.png");
	public static final ImageIcon noWebMediumIcon = getImageIcon("/org/ixnomex/resources/NoWeb-medium.gif");
	public static final ImageIcon noWebSmallIcon = getImageIcon("/org/ixnomex/resources/NoWeb-small.gif");
	public static final ImageIcon webCheckingMediumIcon = getImageIcon("/org/ixnomex/resources/WebChecking-medium.gif");
	public static final ImageIcon webCheckingSmallIcon = getImageIcon("/org/ixnomex/resources/WebChecking-small.gif");
	
	public static final ImageIcon localMediumIcon = getImageIcon("/org/ixnomex/resources/Local-medium.png");
	public static final ImageIcon localSmallIcon = getImageIcon("/org/ixnomex/resources/Local-small.png");
	
	public static final ImageIcon favoritesSmallIcon = getImageIcon("/org/ixnomex/resources/favorites-16.png");
	public static final ImageIcon okCheckSmallIcon = getImageIcon("/org/ixnomex/resources/dialog_ok_apply-16.png");
	public static final ImageIcon editAddSmallIcon = getImageIcon(editAddIconPath);
	protected static final ImageIcon dummy16x16Icon = getImageIcon(dummy16x16IconPath);
	
	/*
	 * Border
	 */
	public static final RoundedBorder roundedBorder = new RoundedBorder(Color.BLACK);
	/**
	 * Red counterpart of the black roundedBorder above.
	 */
	public static final RoundedBorder roundedSelectedBorder
			= new RoundedBorder(Color.RED);
	
	/*
	 * Capability
	 */
	public static final String COMPONENT_CONFIGURATION_PARAMETERS
			= "Configuration Parameters";
	public static final String COMPONENT_CAPABILITY_INPUT
			= "Inputs";
	public static final String COMPONENT_CAPABILITY_OUTPUT
			= "Outputs";
	public static final String COMPONENT_CAPABILITY_OUTPUT_COMPARE
			= "Outputs to Compare";
	public static final String COMPONENT_CAPABILITY_TYPES_TO_EVALUATE = "Types to Evaluate";
	public static final String COMPONENT_CAPABILITY_TYPES_NOT_TO_EVALUATE = "Types NOT to Evaluate";
	 
	 
	/**
	 * Parallel Aggregate
	 */
	public static final String PARALLEL_AGGREGATE_LABEL
			= "<html><center>U-Compare<br>Parallel<br>Aggregate</center></html>";
	public static final String PARALLEL_AGGERAGATE_TOOLTIP = "Parallel Aggeragate: Runs Multiple components in Parellel on the same Input data, allowing results to be compared by U-Compare Xmi Writer Cas Consumer Component";
	public static final ImageIcon aggregateUcompareSmallIcon = getImageIcon("/org/ixnomex/resources/AggeragateUcompare-small.gif");
	public static final ImageIcon aggregateUcompareMediumIcon = getImageIcon("/org/ixnomex/resources/AggeragateUcompare-medium.gif");

	/**
	 * Aggregate
	 */
	public static final String SEQUENTIAL_AGGREGATE_LABEL
			= "Aggregate";
	public static final String SEQUENTIAL_AGGREGATE_TOOLTIP = "Aggregate Analysis Engine: a container to hold child components.";

	public static final ImageIcon aggregateSmallIcon = getImageIcon("/org/ixnomex/resources/Aggregate-small.gif");
	public static final ImageIcon aggregateMediumIcon = getImageIcon("/org/ixnomex/resources/Aggregate-medium.gif");

	/**
	  * Collection Reader
	  */
	 public static final String COLLECTION_READER_LABEL = "Collection Reader";
	 public static final String COLLECTION_READER_TOOLTIP = "Collection Reader: reads collection and generates outputs (CAS).";
	 public static final ImageIcon collectionReaderLargeIcon = getImageIcon("/org/ixnomex/resources/Reader-medium.gif");
	 public static final ImageIcon collectionReaderSmallIcon = getImageIcon("/org/ixnomex/resources/Reader-small.gif");
	 
	/**
	 * Primitive Analysis Engine
	 */
	public static final String PRIMITIVE_AE_LABEL
			= "Primitive";
	public static final String PRIMITIVE_AE_TOOLTIP = "Primitive Analysis Engine: processes Inputs to produce Outputs.";
	public static final ImageIcon primitiveSmallIcon = getImageIcon("/org/ixnomex/resources/Processor-small.gif");
	public static final ImageIcon primitiveMediumIcon = getImageIcon("/org/ixnomex/resources/Processor-medium.gif");
	
	/**
	 * Evaluator
	 */
	public static final String EVALUATOR_LABEL
			= "Evaluator";
	public static final String EVALUATOR_TOOLTIP = "Evaluation Component: creates evaluations and comparisons for annotations of specified types.";
	public static final ImageIcon visualizerSmallIcon = getImageIcon("/org/ixnomex/resources/Visualizer-small.gif");
	public static final ImageIcon visualizerMediumIcon = getImageIcon("/org/ixnomex/resources/Visualizer-medium.gif");
	
	/**
	 * CAS consumer
	 */
	public static final String CAS_CONSUMER_LABEL
			= "Consumer";
	public static final String CAS_CONSUMER_TOOLTIP = "Cas Consumer: processes Inputs (CAS), but does not generate Outputs.";
	public static final ImageIcon casConsumerLargeIcon = getImageIcon("/org/ixnomex/resources/Consumer-medium.gif");
	public static final ImageIcon casConsumerIcon = getImageIcon("/org/ixnomex/resources/Consumer-small.gif");
	
	public static final String COMPONENT_CAPABILITY_TYPESYSTEM
			= "Type Systems";

	public static final String RMI_SERVER_READY
			= "RMI server ready.";
	
	/**
	 * Returns the manager built during class initialization. newDefaultResourceManager also
	 * overwrites this shared field each time it is called, so a later call changes what this
	 * returns.
	 */
	public static ResourceManager getDefaultResourceManager() {
		return defaultResourceManager;
	}
	
	public static MyClassLoader getCustomClassLoader() {
		// The cast holds because newDefaultResourceManager sets the extension class path with
		// myClassLoader as the parent loader, so the extension loader's parent is that
		// MyClassLoader.
		return (MyClassLoader) getDefaultResourceManager().getExtensionClassLoader().getParent();
	}
	
	public static ResourceManager newDefaultResourceManager() {
		// Builds a fresh MyClassLoader over this class's loader and wires load progress into the
		// UI. That loader then becomes the parent of a new UIMA ResourceManager whose extension
		// class path is the classpath root directory.
		PropertiesManager propertiesManager = new PropertiesManager();
		File classpathRootDirectory = propertiesManager.getClasspathRootDirectory();
		File tavernaClasspathRootDirectory =
				propertiesManager.getTavernaClasspathRootDirectory();
		try {
			MyClassLoader myClassLoader
					= new MyClassLoader(Resources.class.getClassLoader(), propertiesManager);
			// The callbacks may fire before any frame or panel exists, so each UI target is
			// null-checked and loading during startup only touches what is already shown.
			myClassLoader.addResourceLoadListener(new ResourceLoadListener() {
				@Override
				public void resourceLoading(String resourceString) {
					if (CpmFrame.splashProgressBar != null) {
						// Shows only the last path segment: "descriptors/ae/Foo.xml" becomes
						// "Loading Foo.xml ...". With no slash, lastIndexOf gives -1 and the whole
						// string is used.
						CpmFrame.splashProgressBar.setString("Loading "
								+ resourceString.substring(resourceString.lastIndexOf('/') + 1)
								+ " ...");
					}
					CpmFrame cpmFrame = CpmFrame.getCpmFrame(false);
					if (cpmFrame != null) {
						CpmPanel cpmPanel = cpmFrame.getCpmPanel();
						if (cpmPanel != null) {
							cpmPanel.setStatusLabelText("Loading " + resourceString);
						}
					}
				}
				@Override
				public void resourceLoaded(String resourceString) {
					CpmFrame cpmFrame = CpmFrame.getCpmFrame(false);
					if (cpmFrame != null) {
						CpmPanel cpmPanel = cpmFrame.getCpmPanel();
						if (cpmPanel != null) {
							cpmPanel.setStatusLabelText("Loaded " + resourceString);
						}
					}
				}
			});
			// The shared field is assigned before the URL additions. If a later step throws
			// MalformedURLException, the catch prints it and the already created manager is still
			// returned.
			defaultResourceManager = new ResourceManager_impl(myClassLoader);
			defaultResourceManager.setExtensionClassPath(myClassLoader,
					classpathRootDirectory.getAbsolutePath(), true);
			// Both root directories are also added to myClassLoader itself, on top of the
			// extension class path set just above.
			myClassLoader.addURL(classpathRootDirectory.toURL());
			myClassLoader.addURL(tavernaClasspathRootDirectory.toURL());
			
			((UIMAClassLoader)defaultResourceManager.getExtensionClassLoader()).getURLs();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return defaultResourceManager;
	}
	
	/**
	 * Wraps getURL. Because the lookup uses the default manager, this must not run before
	 * defaultResourceManager is set.
	 */
	public static ImageIcon getImageIcon(String fileName) {
		String path = fileName;
		return new ImageIcon(getURL(path));
	}
	
	public static URL getURL(String fileName) {
		if (fileName == null) return null;
		if (fileName.startsWith("/")) {
			fileName = fileName.substring(1);
		}
		// ClassLoader.getResource takes names without a leading slash, unlike Class.getResource.
		// So "/org/ixnomex/resources/x.png" is looked up as "org/ixnomex/resources/x.png".
		// Returns null for a null name or a missing resource.
		return defaultResourceManager.getExtensionClassLoader().getResource(fileName);
	}
	
	/**
	 * Same leading-slash handling as getURL, but returns an open stream that the caller must
	 * close; a missing resource gives null.
	 */
	public static InputStream getResourceAsStream(String path) {
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return defaultResourceManager.getExtensionClassLoader().getResourceAsStream(path);
	}
	
	/**
	 * Returns every matching resource across the loader and its parents, e.g. the same descriptor
	 * both in a bundled jar and in the classpath root. On an I/O error the trace is printed and
	 * null is returned rather than an empty enumeration.
	 */
	public static Enumeration<URL> getURLs(String fileName) {
		if (fileName.startsWith("/")) {
			fileName = fileName.substring(1);
		}
		try {
			return defaultResourceManager.getExtensionClassLoader().getResources(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Turns an import by location into one by name, only when the name is null or empty; an import
	 * that already has a name is left as is. Example: location "/descriptors/cpes.xml" becomes
	 * name "descriptors.cpes", and the location is cleared.
	 */
	public static void changeLocationToName(Import imports) {
		if (imports.getName() == null
				|| imports.getName().equals("")) {
			String location = imports.getLocation();
			location = convertLocationToName(location);
			imports.setName(location);
			imports.setLocation(null);
		}
	}
	
	/**
	 * Turns every dot into a slash and appends ".xml", so "a.b.C" gives "a/b/C.xml"; no leading
	 * slash is added.
	 */
	public static String convertNameToLocation(String name) {
		String location = name;
		location = location.replace('.', '/');
		location = location + ".xml";
		return location;
	}
	/**
	 * Reverses convertNameToLocation: it drops a trailing ".xml" and one leading slash, then turns
	 * "/" and the platform separator into dots. Dots inside file names do not survive a round
	 * trip: "a/b.c.xml" gives "a.b.c", which maps back to "a/b/c.xml".
	 */
	public static String convertLocationToName(String location) {
		if (location.endsWith(".xml")) {
			location = location.substring(0, location.length()-4);
		}
		if (location.startsWith("/")) {
			location = location.substring(1);
		}
		location = location.replace("/", ".");
		location = location.replace(File.separator, ".");
		return location;
	}
	/**
	 * Checks only the protocol prefix, so "file:" URLs pass and "jar:" or "http:" URLs do not.
	 */
	public static boolean isFile(URL resourceOnClasspath) {
		if (resourceOnClasspath == null) return true;
		return resourceOnClasspath.getProtocol().startsWith("file");
	}
	/**
	 * Builds the File from the raw URL path without decoding, so escapes such as "%20" stay in the
	 * path. Returns null for a null or non-file URL.
	 */
	public static File toFile(URL resourceOnClasspath) {
		if (resourceOnClasspath != null && isFile(resourceOnClasspath)) {
			if (D.d) System.out.println("resourceOnClasspath.getPath() = " + resourceOnClasspath.getPath() + " " + Thread.currentThread().getStackTrace()[1]);
			return new File(resourceOnClasspath.getPath());
		} else {
			return null;
		}
	}
	/**
	 * Prefers toURI, which decodes escapes. Falls back to the raw path when the URL is not a valid
	 * URI, or when the File constructor rejects the URI with IllegalArgumentException.
	 */
	public static File urlToFile(URL url) {
		File file;
		try {
			file = new File(url.toURI());
		} catch (URISyntaxException urise) {
			file = new File(url.getPath());
		} catch (IllegalArgumentException iae) {
			file = new File(url.getPath());
		}
		return file;
	}
	/**
	 * Recursively sums file lengths; directories add nothing themselves. A directory holding 100-
	 * and 250-byte files plus an empty subdirectory gives 350. listFiles returns null on an I/O
	 * error, and that directory then counts as 0.
	 */
	public static long totalSize(File root) {
		long size = 0;
		if (root.isDirectory()) {
			File[] files = root.listFiles();
			for (int i=0; files != null && i<files.length; i++) {
				File file = files[i];
				size += totalSize(file);
			}
		} else {
			size += root.length();
		}
		return size;
	}
	/**
	 * Requires file to lie under descriptorsPath, since the prefix is cut by length without a
	 * check. For root "/w/descriptors" and file "/w/descriptors/ae/X.xml", the rest "/ae/X.xml"
	 * becomes "ae/X.xml".
	 */
	public static String createPathLocation(File descriptorsPath, File file) {
		String path = file.getAbsolutePath().substring(
				descriptorsPath.getAbsolutePath().length());
		// Normalising the separator makes the result match the slash-separated locations that
		// convertLocationToName accepts.
		path = path.replace(File.separatorChar, '/');
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}
	/**
	 * Rewrites a file in place. It decodes the whole content, applies pattern.replaceAll with dist
	 * (so "$1" refers to a group), then encodes and writes back. I/O errors are printed, not
	 * thrown.
	 */
	public static void replaceStrings(File file, Pattern pattern, String dist,
			CharsetEncoder charsetEncoder, CharsetDecoder charsetDecoder) {
		FileChannel fc = null;
		try {
			fc = new FileInputStream(file).getChannel();
			// The buffer is sized from the channel, so the file's length must fit in an int.
			ByteBuffer bb = ByteBuffer.allocate((int) fc.size());
			fc.read(bb);
			// clear resets the position to zero and the limit to capacity, so decode sees every
			// byte just read.
			bb.clear();
			CharBuffer charBuffer = charsetDecoder.decode(bb);
			charBuffer.rewind();
			Matcher matcher = pattern.matcher(charBuffer);
			String replaceAll = matcher.replaceAll(dist);
			CharBuffer charBuffer2 = CharBuffer.wrap(replaceAll);
			ByteBuffer bb2 = charsetEncoder.encode(charBuffer2);
			bb2.rewind();
			// The input channel is closed before the file is deleted and recreated; the new
			// content then goes through a fresh output channel.
			fc.close();
			file.delete();
			file.createNewFile();
			fc = new FileOutputStream(file).getChannel();
			fc.write(bb2);
			fc.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Also runs after the normal path has already closed fc; closing a closed channel
				// has no effect.
				if (fc != null) fc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Probes the name by creating the file in dir and deleting it again if it was created. An
	 * existing file also yields true; only an IOException, such as a missing dir, gives false.
	 */
	public static boolean isPossibleAsFileName(String text, File dir) {
		boolean possibleAsFileName;
		try {
			File file = new File(dir, text);
			if (file.createNewFile()) {
				file.delete();
			}
			possibleAsFileName = true;
		} catch (IOException ioe) {
			possibleAsFileName = false;
		}
		return possibleAsFileName;
	}
	/**
	 * Maps each value attribute to its name attribute, taken from parameter elements in the
	 * predefined workflow descriptor in document order. A later duplicate value replaces the name
	 * but keeps the first entry's position. On a read or parse error, the entries collected so far
	 * are returned.
	 */
	public static LinkedHashMap<String,String> getPredefinedWorkflowPathToNameMap() {
		LinkedHashMap<String, String> linkedHashMap
		= new LinkedHashMap<String, String>();
		BufferedInputStream in = null;
		try {
			XMLInputFactory newInstance = XMLInputFactory.newInstance();
			// Turns off external entity resolution for the parser.
			newInstance.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			in = new BufferedInputStream(getURL(predefinedWorkspaceFileString).openStream());
			XMLStreamReader xmlStreamReader = newInstance.createXMLStreamReader(in);

			while (xmlStreamReader.hasNext()) {
				// The current event is examined before next(), so the first event is seen too. The
				// loop stops once hasNext is false, which leaves the final END_DOCUMENT
				// unexamined; no parameter can appear there.
				int eventType = xmlStreamReader.getEventType();
				if (eventType == XMLStreamConstants.START_ELEMENT) {
					String name = xmlStreamReader.getLocalName();
					if (name.equals("parameter")) {
						String parameterName = null;
						String valueName = null;
						parameterName = xmlStreamReader.getAttributeValue(null, "name");
						valueName = xmlStreamReader.getAttributeValue(null, "value");
						// Parameters lacking either attribute are skipped.
						if (valueName != null && parameterName != null) {
							linkedHashMap.put(valueName, parameterName);
						}
					}
				}
				xmlStreamReader.next();
			}
			xmlStreamReader.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (XMLStreamException xmlse) {
			xmlse.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return linkedHashMap;
	}
	
	
}
