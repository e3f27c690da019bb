/*
 * Builds a modal dialog that packs the current workflow's descriptor files and chosen classpath
 * resources into a .ucz zip archive, and provides a static routine that finds classpath entries,
 * descriptors and workflows whose files no longer exist and offers to remove them. The constructor
 * gathers every descendant descriptor of the panel's pseudo root and shows those whose file exists
 * in a check box panel. It also lists the class loader's URLs in a second check box list. The
 * export button's listener reads both selections and writes entries through nested writeFile
 * overloads, all ending in one that copies a single file into the zip stream, then adds two
 * generated entries. cleanupDeletedResources shows up to three prompts in sequence, the first two
 * answering Ignore by themselves after thirty seconds.
 */
package org.ixnomex.workflowui.workflow;

import d.D;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.collection.metadata.CpeCasProcessor;
import org.apache.uima.collection.metadata.CpeCollectionReader;
import org.apache.uima.collection.metadata.CpeDescription;
import org.apache.uima.collection.metadata.CpeDescriptorException;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.util.InvalidXMLException;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.workflowui.CheckBoxCellRenderer;
import org.ixnomex.workflowui.CheckBoxListModel;
import org.ixnomex.workflowui.ComponentDescription;
import org.ixnomex.workflowui.ListChecker;
import org.ixnomex.workflowui.MyClassLoader;
import org.ixnomex.workflowui.Resources;
import org.ixnomex.workflowui.Workflow;
import org.ixnomex.workflowui.WorkflowsConfiguration;
import org.ixnomex.workflowui.gui.CheckBoxComponentDescriptorPanel;
import org.ixnomex.workflowui.gui.CheckBoxListDialog;
import org.ixnomex.workflowui.gui.WorkflowMenu;

/** 
 * Export Dialog
 */
public class ExportDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Limited to the .ucz filter with the accept-all filter turned off; its selected file, not the
	 * text field, is what the export button reads.
	 */
	private JFileChooser fileChooser = new JFileChooser();
	/**
	 * Read-only mirror of the chooser's selected path, updated only after Browse is approved.
	 */
	private JTextField fileLocationTextField;
	private javax.swing.JButton exportButton;
	/**
	 * Set only when no descriptor passes the panel's existence check; the constructor then returns
	 * before building any controls, so the dialog has no content.
	 */
	private boolean componentListEmpty = false;
	
	public boolean isComponentListEmpty() {
		return componentListEmpty;
	}

	/**
	 * Names of the two generated entries at the archive root: a properties XML mapping each
	 * exported descriptor location to its default descriptor path, and a plain list of locations,
	 * one per line.
	 */
	public static final String ZIPENTRY_DEFAULT_COMPONENTS_MAP_XML = "defaultComponentsMap.xml";
	public static final String ZIPENTRY_USER_VISIBLE_COMPONENTS_XML = "userVisibleComponents.xml";
	/**
	 * Top-level folders inside the archive: classes for directory classpath entries, lib for jar
	 * or zip files, desc for component descriptors and cpedesc for the workflow descriptor.
	 */
	public static final String ZIPENTRY_TOPFOLDER_CLASSES = "classes";
	public static final String ZIPENTRY_TOPFOLDER_LIB = "lib";
	public static final String ZIPENTRY_TOPFOLDER_DESC = "desc";
	public static final String ZIPENTRY_TOPFOLDER_CPEDESC = "cpedesc";

	/**
     * 
     * Creates new form ExportDialog
     */
    public ExportDialog(final CpmPanel aCpmPanel) {
        // The top-level ancestor is cast to Frame, so the panel must sit inside a Frame window;
        // the final true makes the dialog modal.
        super((Frame) aCpmPanel.getTopLevelAncestor(), "Export current workflow with its components", true);
        final CpmPanel cpmPanel = aCpmPanel;
		fileChooser.setFileFilter(new FileNameExtensionFilter("U-Compare Exported Zip Archive (*.ucz)", "ucz"));
		fileChooser.setAcceptAllFileFilterUsed(false); 
		fileChooser.setDialogTitle("Select Export File Location");
		// The default target is export.ucz in the home directory, or in the working directory when
		// user.home is missing.
		String userHome = System.getProperty("user.home");
		if (userHome == null) {
			userHome = ".";
		}
		fileChooser.setSelectedFile(new File(userHome + File.separator + "export.ucz"));
		
		AEDescriptionController pseudoRootController = cpmPanel.getPseudoRootController();
		HashMap<String, AEDescriptionController> pathToDescs = new HashMap<String, AEDescriptionController>();
		// Fills pathToDescs with every descendant descriptor keyed by path; their values become
		// the rows of the descriptor panel.
		cpmPanel.getPropertiesManager().collectDescendentDescriptors(pseudoRootController, pathToDescs);
		ArrayList<ComponentDescription> componentList = new ArrayList<ComponentDescription>();
		componentList.addAll(pathToDescs.values());
		// The root is renamed for display, then removed and re-added at index 0 so exactly one
		// copy sits at the head; the export listener treats row 0 as the workflow descriptor.
		pseudoRootController.setPsuedoName("(Workflow Descriptor)");
		componentList.remove(pseudoRootController);
		componentList.add(0, pseudoRootController);

		JLabel iconLabelSub = new JLabel(Resources.favoritesSmallIcon);
		iconLabelSub.setToolTipText("Select Descriptors Visible as Add to Library Options");
		JLabel iconLabel = new JLabel(Resources.okCheckSmallIcon);
		iconLabel.setToolTipText("Select Descriptors to Include in the Exported Archive");

		// The anonymous subclass decides which rows are shown: a descriptor appears only when its
		// import name resolves to a URL that is a file, and each such hit sets descriptorExist as
		// a side effect that the check below relies on.
		final CheckBoxComponentDescriptorPanel checkBoxComponentDescriptorPanel = new CheckBoxComponentDescriptorPanel(componentList, null /*toSelectList*/,
				iconLabelSub, iconLabel, new JLabel("Descriptor Name"), new JLabel("Descriptor Path")) {
			/**
			 * serialVersionUID
			 */
			private static final long serialVersionUID = 1L;
			public boolean isDisplayableComponent(ComponentDescription componentDescription) {
				String location = Resources.convertNameToLocation(componentDescription.getImport().getName());
				URL componentUrl = Resources.getURL(location);
				if (Resources.isFile(componentUrl)) {
					descriptorExist = true;
					return true;
				}
				return false;
			}
		};
		// Every checkbox starts ticked, so by default all listed descriptors are exported.
		checkBoxComponentDescriptorPanel.setAllCheckboxes(true);

		// No displayable descriptor means nothing to export; isComponentListEmpty then reports
		// true and the rest of the UI is never built.
		if (!descriptorExist) {
			componentListEmpty = true;
			return;
		}
		
		// URL of the classpath root directory, excluded from the resource list below; if
		// conversion fails it stays null and no URL is excluded.
		URL url = null;
		try {
			url = cpmPanel.getPropertiesManager().getClasspathRootDirectory().toURL();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		
		final CheckBoxListModel checkBoxListModel = new CheckBoxListModel();
		// The extension class loader's parent must be a MyClassLoader for this cast; its URLs are
		// added in reverse, so the last classpath entry is listed first.
		MyClassLoader classLoader = (MyClassLoader) Resources.getDefaultResourceManager().getExtensionClassLoader().getParent();
		URL[] urls = classLoader.getURLs();
		for (int i = urls.length - 1; i >= 0; i--) {
			if (!urls[i].equals(url)) {
				checkBoxListModel.addElement( urls[i]);
			}
		}
		
		// Clicks toggle check boxes through ListChecker; checkBoxListModel.isSelectedAt later
		// reports which URLs to export.
		JList list = new JList(checkBoxListModel);
		
		CheckBoxCellRenderer renderer = new CheckBoxCellRenderer();
		list.setCellRenderer(renderer);
		list.addMouseListener(new ListChecker(list, renderer));
		JScrollPane sp = new JScrollPane();
		sp.setBorder(BorderFactory.createTitledBorder("Select Resources to Export with the Workflow (Necessary when using imported components)"));
		sp.getViewport().setView(list);
		sp.setPreferredSize(new Dimension(500,300));
		sp.setEnabled(true);
        

        JPanel buttonsPanel = new JPanel();
        JPanel fileSelectionPanel = new JPanel();
        JLabel exportLocationLabel = new JLabel("Export Location");
        fileSelectionPanel.add(exportLocationLabel);
		fileLocationTextField = new JTextField(10);
		if (fileChooser.getSelectedFile() != null) {
			File selectedFile = fileChooser.getSelectedFile();
			fileLocationTextField.setText(selectedFile.getAbsolutePath());
		}
		fileLocationTextField.setEditable(false);
		JButton fileBrowseButton = new JButton("Browse...");
		// Only an approved save dialog updates the chooser's selection and the field; pack resizes
		// the dialog to fit the new path.
		fileBrowseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (fileChooser.showSaveDialog(ExportDialog.this) == JFileChooser.APPROVE_OPTION) {
					File selectedFile = fileChooser.getSelectedFile();
					fileLocationTextField.setText(selectedFile.getAbsolutePath());
					pack();
				}	
			}
		});
        exportButton = new javax.swing.JButton("Export Workflow and/or Components");
        // Writes the archive in a fixed order: selected descriptors, the two generated root
        // entries, then selected classpath resources. hasEntry records whether anything was
        // chosen; if not, the partial file is deleted and the dialog stays open.
        exportButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		ZipOutputStream zipOut = null;
        		File selectedFile = null;
        		try {
        			boolean hasEntry = false;
         			selectedFile = fileChooser.getSelectedFile();
            		// Adds the extension when missing, e.g. a selection of /home/u/out becomes
            		// /home/u/out.ucz; a name already ending in .ucz is kept as is.
            		if (!selectedFile.getName().endsWith(".ucz")) {
            			selectedFile = new File(selectedFile.getParentFile(), selectedFile.getName() + ".ucz");
            		}
            		if (selectedFile.exists()) {
						// Only an explicit OK overwrites. Cancel or closing the confirmation window
						// aborts.
						if (JOptionPane.showConfirmDialog(ExportDialog.this, "Specified file already exists. Would you like to overwrite?", "Overwriting an existing file", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
	            			return;
	            		}
            			// The old file is removed only after the user confirms, and before the new
            			// stream is opened.
            			selectedFile.delete();
            		}
        			zipOut = new ZipOutputStream(
        		            new FileOutputStream(selectedFile));
        			// The channel wraps the zip stream so writeFile can copy file bytes with
        			// FileChannel.transferTo.
        			WritableByteChannel zipOutChannel = Channels.newChannel(zipOut);
        			Properties variationToDefaultDescProperties = new Properties();
        			ArrayList<ComponentDescription> componentList = checkBoxComponentDescriptorPanel.getSelectedDescriptors();
        			if (D.d) System.out.println("componentList = " + componentList + " " + Thread.currentThread().getStackTrace()[1]);
        			if (!componentList.isEmpty()) {
        				// Row 0 of the panel is the workflow descriptor; when it is ticked,
        				// element 0 of the selected list is taken as that descriptor and written
        				// under cpedesc, and the loop below starts at 1.
        				boolean hasCpedesc = checkBoxComponentDescriptorPanel.isSelected(0);
        				int startIndex = 0;
        				if (hasCpedesc) {
        					writeFile(zipOut, zipOutChannel, componentList.get(0), ZIPENTRY_TOPFOLDER_CPEDESC);
							String cpeDescLocation = Resources.convertNameToLocation(componentList.get(0).getImport().getName());
							variationToDefaultDescProperties.setProperty(cpeDescLocation, cpmPanel.getPropertiesManager().getDefaultDescriptorPath(cpeDescLocation));
							startIndex = 1;
        				}
        				// Each remaining descriptor goes to desc/<location>, and its location is
        				// mapped to the default descriptor path the properties manager reports for
        				// it.
        				for (int i = startIndex; i < componentList.size(); i++) {
        					ComponentDescription componentDescription = componentList.get(i);
        					writeFile(zipOut, zipOutChannel, componentDescription, ZIPENTRY_TOPFOLDER_DESC);
        					String descLocation = Resources.convertNameToLocation(componentDescription.getImport().getName());
							variationToDefaultDescProperties.setProperty(descLocation, cpmPanel.getPropertiesManager().getDefaultDescriptorPath(descLocation));
						}
        				// Set once any descriptor is selected, even if all their files were empty
        				// and so skipped by writeFile.
        				hasEntry = true;
        				ZipEntry zipEntry = new ZipEntry(ZIPENTRY_DEFAULT_COMPONENTS_MAP_XML);
        				// the entry size is taken from a temporary copy of the content
	 	        		File tempFile = File.createTempFile("componentmap", ".xml");
	 	        		BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
	 					variationToDefaultDescProperties.storeToXML(outputStream, "");
	 					outputStream.close();
	 					// The XML is written a second time straight into the zip so the declared
	 					// size matches the written bytes; an empty temporary copy means the entry
	 					// is omitted.
	 					if (tempFile.length() != 0) {
	 						zipEntry.setSize(tempFile.length());
	 						zipOut.putNextEntry(zipEntry);
	 						variationToDefaultDescProperties.storeToXML(zipOut, "");
	 					}
	 					tempFile.delete();
        				
        				// Second generated entry: the locations of descriptors ticked in the sub
        				// column, one per line, sized the same two-pass way; with none ticked the
        				// temporary file is empty and no entry is written.
        				ZipEntry zipEntryComponents = new ZipEntry(ZIPENTRY_USER_VISIBLE_COMPONENTS_XML);
	 					tempFile = File.createTempFile("visiblecomponents", ".xml");
	 	        		outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
	 					PrintStream printWriter = new PrintStream(outputStream);
	 					ArrayList<ComponentDescription> selectedSubDescriptors = checkBoxComponentDescriptorPanel.getSelectedSubDescriptors();
	 					for (int i = 0; i < selectedSubDescriptors.size(); i++) {
	 						ComponentDescription description = selectedSubDescriptors.get(i);
	 						String descLocation = Resources.convertNameToLocation(description.getImport().getName());
	 						printWriter.println(descLocation);
	 					}
	 					outputStream.close();
	 					if (tempFile.length() != 0) {
	 						zipEntryComponents.setSize(tempFile.length());
	 						zipOut.putNextEntry(zipEntryComponents);
	 						printWriter = new PrintStream(zipOut);
	 						for (int i = 0; i < selectedSubDescriptors.size(); i++) {
		 						ComponentDescription description = selectedSubDescriptors.get(i);
		 						String descLocation = Resources.convertNameToLocation(description.getImport().getName());
		 						printWriter.println(descLocation);
		 					}
	 					}
	 					tempFile.delete();
        			}
        			// Each ticked classpath URL is copied in: a URL ending in .jar or .zip becomes
        			// one file under lib by its bare name, e.g. lib/tool.jar; any other URL that
        			// Resources.isFile accepts is walked recursively under classes.
        			for (int i = 0; i < checkBoxListModel.size(); i++) {
        				if (checkBoxListModel.isSelectedAt(i)) {
        					URL classPathUrl = (URL) checkBoxListModel.getElementAt(i);
        					File file = Resources.toFile(classPathUrl);
	        				if (classPathUrl.toExternalForm().endsWith(".jar") || classPathUrl.toExternalForm().endsWith(".zip")) {
	        					hasEntry = true;
	        					writeFile(zipOut, zipOutChannel, ZIPENTRY_TOPFOLDER_LIB + "/" + file.getName(), file);
	        				} else {
	        					if (Resources.isFile(classPathUrl)) {
		        					hasEntry = true;
		        					writeFilesRecursively(zipOut, zipOutChannel, file, file, ZIPENTRY_TOPFOLDER_CLASSES, null);
	        					}
		        			}
        				}
        			}
        			// With nothing selected the stream is closed and the incomplete file deleted;
        			// the dialog is kept open for another try.
        			if (!hasEntry) {
        				JOptionPane.showConfirmDialog(cpmPanel.getTopLevelAncestor(), "No component nor classpath selected.", "No Entry Selected", JOptionPane.DEFAULT_OPTION);
        				zipOut.close();
        				selectedFile.delete();
        				return;
        			}
        			// finish writes the zip central directory before close; the dialog is disposed
        			// and success reported only after a complete archive.
        			zipOut.finish();
        		    zipOut.close();
        		    dispose();
        		    JOptionPane.showConfirmDialog(cpmPanel.getTopLevelAncestor(), "<html>Successfully Exported." +
        		    		"</html>", 
        		    		"Successfully Exported", JOptionPane.DEFAULT_OPTION);
        		} catch (IOException e1) {
        			// Any write error, including ZipOutputStream rejecting a duplicate entry name,
        			// ends here: once the stream was opened it is closed and the partial file
        			// removed, and the dialog stays open behind the error message.
        			e1.printStackTrace();
        			if (zipOut != null) {
        				try {
        					zipOut.close();
        				} catch (IOException e2) {
        					e2.printStackTrace();
        				}
        				selectedFile.delete();
        			}
        			JOptionPane.showMessageDialog(ExportDialog.this, "Export failed: " + e1.getMessage(), "Export Failed", JOptionPane.ERROR_MESSAGE);
        		}
			}
			// Walks parentDir depth first: a directory recurses into each child passing fileFilter
			// (all children when it is null), and a file becomes an entry named entryNamePrefix
			// plus its path relative to rootDir with backslashes turned to slashes. Example: root
			// C:\x\bin and file C:\x\bin\a\B.class give \a\B.class, then /a/B.class, then
			// classes/a/B.class. A directory that cannot be listed yields null and is skipped.
			private void writeFilesRecursively(ZipOutputStream zipOut, WritableByteChannel zipOutChannel, File rootDir,
					File parentDir, String entryNamePrefix, FileFilter fileFilter) throws IOException, FileNotFoundException {
				if (parentDir.isDirectory()) {
					File[] files = parentDir.listFiles(fileFilter);
					for (int i = 0; files != null && i < files.length; i++) {
						writeFilesRecursively(zipOut, zipOutChannel, rootDir, files[i], entryNamePrefix, fileFilter);
					}
				} else {
					String path = parentDir.getAbsolutePath().substring(rootDir.getAbsolutePath().length()).replace('\\', '/');
					if (D.d) System.out.println("path = " + path + " " + Thread.currentThread().getStackTrace()[1]);
					writeFile(zipOut, zipOutChannel, entryNamePrefix + path, parentDir);
				}
			}
			// Maps a descriptor's import name to its classpath location and stores the file under
			// prefix/location, e.g. desc/<location>.
			private void writeFile(ZipOutputStream zipOut, WritableByteChannel zipOutChannel,
					ComponentDescription cpeDescription, String entryNamePrefix) throws IOException, FileNotFoundException {
				String location = Resources.convertNameToLocation(cpeDescription.getImport().getName());
				writeFile(zipOut, zipOutChannel, location, entryNamePrefix + "/" + location);
			}
			// Resolves the classpath-relative path to a URL and then to a local File before
			// handing it to the copying overload.
			private void writeFile(ZipOutputStream zipOut,
					WritableByteChannel zipOutChannel,
					String classPathBasedPath, String entryName) throws IOException, FileNotFoundException {
				URL url = Resources.getURL(classPathBasedPath);
				if (D.d) System.out.println("url = " + url + " " + Thread.currentThread().getStackTrace()[1]);
				File file = Resources.toFile(url);
				writeFile(zipOut, zipOutChannel, entryName, file);
			}
			// Copies one file as a single entry. Zero-length files are skipped entirely and leave
			// no entry. The size is declared up front, the bytes move by transferTo from the
			// file's channel, and the entry is closed so the next putNextEntry starts cleanly.
			private void writeFile(ZipOutputStream zipOut,
					WritableByteChannel zipOutChannel, String entryName, File file)
					throws IOException, FileNotFoundException {
				if (file.length() == 0) {
					return;
				}
				if (D.d) System.out.println("writing " + file.length() + " bytes of " + file.getAbsolutePath() + " as " + entryName + " " + Thread.currentThread().getStackTrace()[1]);
				ZipEntry zipEntry = new ZipEntry(entryName);
				zipEntry.setSize(file.length());
				zipOut.putNextEntry(zipEntry);
				FileChannel fileChannel = new FileInputStream(file)
						.getChannel();
				try {
					fileChannel.transferTo(0, fileChannel.size(), zipOutChannel);
				} finally {
					fileChannel.close();
				}
				zipOut.closeEntry();
			}
        	
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
        fileSelectionPanel.add(fileLocationTextField);
        fileSelectionPanel.add(fileBrowseButton);
        buttonsPanel.add(fileSelectionPanel);
        buttonsPanel.add(exportButton);
        buttonsPanel.add(cancelButton);
        JPanel panel = new JPanel(new BorderLayout());
        
        getContentPane().add(panel);
        
        JScrollPane componentListScrollPane = new JScrollPane(checkBoxComponentDescriptorPanel);
        componentListScrollPane.setBorder(BorderFactory.createTitledBorder("Select Component Descriptors to Export"));
        // The resource list is shown only when the class loader contributed URLs; otherwise the
        // descriptor list takes the center.
        if (!checkBoxListModel.isEmpty()) {
	        panel.add(componentListScrollPane, BorderLayout.NORTH);
	        panel.add(sp, BorderLayout.CENTER);
        } else {
        	panel.add(componentListScrollPane, BorderLayout.CENTER);
        }
        panel.add(buttonsPanel, BorderLayout.SOUTH);
    }

	/**
	 * Flipped by the panel's isDisplayableComponent override when a descriptor file exists; the
	 * constructor reads it right after building the panel.
	 */
	private boolean descriptorExist = false;
    
    
    /**
     * checks the descriptors listed in sourceDescs are dependent to those in dependingDescs
     * Dependency series will be grouped at this function
     * @param dependingDescs
     * @param dependingCpeDescs
     * @param sourceDescs
     * @return true if found. 
     */
    private static boolean checkDependencies(Set<String> dependingDescs, Set<String> dependingCpeDescs, ArrayList<String> sourceDescs) {
    	boolean found = false;
    	for (int i = 0; i < sourceDescs.size(); i++) {
    		String sourceDescPath = sourceDescs.get(i);
			URL url = Resources.getURL(sourceDescPath);
			XMLInputSource aeInputSource = null;
			try {
				aeInputSource = new XMLInputSource(url);
				ResourceSpecifier specifier = UIMAFramework.getXMLParser().parseResourceSpecifier(aeInputSource);
				// Only aggregate analysis engine descriptors have delegates to check; a delegate
				// whose location resolves to no URL marks both it and the aggregate as missing and
				// drops both from the remaining list.
				if (specifier instanceof AnalysisEngineDescription) {
					AnalysisEngineDescription analysisEngineDescription = (AnalysisEngineDescription) specifier;
					if (!analysisEngineDescription.isPrimitive()) {
						Map map = analysisEngineDescription.getDelegateAnalysisEngineSpecifiersWithImports();
						Collection values = map.values();
						for (Object object : values) {
							Import imports = (Import) object;
							String location = Resources.convertNameToLocation(imports.getName());
							if (Resources.getURL(location) == null) {
								dependingDescs.add(location);
								dependingDescs.add(sourceDescPath);
								sourceDescs.remove(location);
								sourceDescs.remove(sourceDescPath);
								found = true;
							}
						}
					}
				}
			} catch (InvalidXMLException e) {
				// A file that does not parse as a resource specifier is retried as a CPE
				// description; each collection reader and CAS processor import that resolves to no
				// URL marks that component as missing and records both it and the CPE in
				// dependingCpeDescs. Files that parse as neither are left in the list.
				try {
					CpeDescription cpeDescription = UIMAFramework.getXMLParser().parseCpeDescription(new XMLInputSource(url));
					CpeCollectionReader[] collectionReaders = cpeDescription.getAllCollectionCollectionReaders();
					for (int j = 0; j < collectionReaders.length; j++) {
						CpeCollectionReader cpeCollectionReader = collectionReaders[j];
						String location = Resources.convertNameToLocation(cpeCollectionReader.getDescriptor().getImport().getName());
						if (Resources.getURL(location) == null) {
							dependingDescs.add(location);
							dependingCpeDescs.add(sourceDescPath);
							dependingCpeDescs.add(location);
							sourceDescs.remove(location);
							sourceDescs.remove(sourceDescPath);
							found = true;
						}
					}
					CpeCasProcessor[] cpeCasProcessors = cpeDescription.getCpeCasProcessors().getAllCpeCasProcessors();
					for (int j = 0; j < cpeCasProcessors.length; j++) {
						CpeCasProcessor cpeCasProcessor = cpeCasProcessors[j];
						String location = Resources.convertNameToLocation(cpeCasProcessor.getCpeComponentDescriptor().getImport().getName());
						if (Resources.getURL(location) == null) {
							dependingDescs.add(location);
							dependingCpeDescs.add(sourceDescPath);
							dependingCpeDescs.add(location);
							sourceDescs.remove(location);
							sourceDescs.remove(sourceDescPath);
							found = true;
						}
					}
				} catch (InvalidXMLException e1) {
				} catch (CpeDescriptorException e1) {
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	// True when this pass marked anything; the caller keeps calling until a pass returns
    	// false.
    	return found;
    }
    
	/**
	 * Runs three checks in sequence, each showing a dialog only when it found something: classpath
	 * URLs whose file is gone, other than one classpath root directory the properties manager
	 * reports; descriptor paths that resolve to no URL or whose imports do; and user workflows
	 * with no resolvable variation.
	 */
	public static void cleanupDeletedResources(final CpmPanel aCpmPanel) {
    	final CpmPanel cpmPanel = aCpmPanel;
    	final MyClassLoader customClassLoader = Resources.getCustomClassLoader();
    	URL[] urls = customClassLoader.getURLs();
    	File tavernaClasspathRootDirectory = cpmPanel.getPropertiesManager().getTavernaClasspathRootDirectory();
		StringBuilder message = new StringBuilder();
    	ArrayList<URL> nonexistingFiles = new ArrayList<URL>();
		for (int i = 0; i < urls.length; i++) {
			URL url = urls[i];
			File file = Resources.toFile(url);
			if (!file.exists() && !file.equals(tavernaClasspathRootDirectory)) {
				nonexistingFiles.add(url);
			}
		}
		// The classpath and descriptor dialogs each schedule a daemon timer that calls ignore
		// after 30 × 1000 = 30000 ms; the timer is cancelled once setVisible returns.
		int closeCountSeconds = 30;
		if (!nonexistingFiles.isEmpty()) {
			CheckBoxListDialog<URL> checkBoxListDialog = new CheckBoxListDialog<URL>((java.awt.Frame) cpmPanel.getTopLevelAncestor(), nonexistingFiles, true, new JLabel("<html>The following <b>classpath entries</b> do not exist in your file system. Do you want to remove these entries?<br>This dialog closes in " + closeCountSeconds + " seconds with the Ignore option." + "</html>"), "Remove Selected", "Ignore", "Nonexistent Classpath Entries Detected");
			checkBoxListDialog.addListSelectionListener(new CheckBoxListDialog.ListSelectionListener<URL>() {
				public void listSelected(List<URL> data) {
					for (int i = 0; i < data.size(); i++) {
						// The chosen URLs are removed from the loader first, and the custom
						// classpath setting file is rewritten once after all removals.
						customClassLoader.removeURL(data.get(i));
					}
					customClassLoader.overwriteCustomClasspathSettingFile(cpmPanel.getPropertiesManager(), false, cpmPanel.getTopLevelAncestor());
					}
			});
			java.util.Timer timer = new java.util.Timer(true);
			timer.schedule(new java.util.TimerTask() {
				public void run() {
					checkBoxListDialog.ignore();
				}
			}, closeCountSeconds * 1000);
			checkBoxListDialog.setAlwaysOnTop(true);
			checkBoxListDialog.setVisible(true);
			checkBoxListDialog.toFront();
			timer.cancel();
		}
		
		// Missing descriptors start as the paths that resolve to no URL; the rest go into
		// allDescsRemained for the dependency passes.
		TreeSet<String> nonexistingDescPaths = new TreeSet<String>();
		TreeSet<String> nonexistingCpeDescPaths = new TreeSet<String>();
		Set collectAllDescriptorPaths = cpmPanel.getPropertiesManager().collectAllDescriptorPaths();
		for (Object object : collectAllDescriptorPaths) {
			URL url = Resources.getURL((String) object);
			if (url == null) {
				nonexistingDescPaths.add(object.toString());
			}
		}
		ArrayList<String> allDescsRemained = new ArrayList<String>(collectAllDescriptorPaths);
		allDescsRemained.removeAll(nonexistingDescPaths);
		while (checkDependencies(nonexistingDescPaths, nonexistingCpeDescPaths, allDescsRemained));
		if (!nonexistingDescPaths.isEmpty()) {
			CheckBoxListDialog<String> descriptorDialog = new CheckBoxListDialog<String>((java.awt.Frame) cpmPanel.getTopLevelAncestor(), nonexistingDescPaths, true, new JLabel("<html>The following <b>descriptors</b> do not exist, or depending to nonexistant descriptors, in your file system. <br>Do you want to remove these descriptor information?<br>If you ignore, you may get errors when loading them.<br>This dialog closes in " + closeCountSeconds + " seconds with the Ignore option." + "</html>"), "Remove Selected", "Ignore", "Nonexistent Descriptors Detected");
			descriptorDialog.addListSelectionListener(new CheckBoxListDialog.ListSelectionListener<String>() {
				public void listSelected(List<String> data) {
					for (int i = 0; i < data.size(); i++) {
						if (D.d) System.out.println("data.get(i) = " + data.get(i) + " " + Thread.currentThread().getStackTrace()[1]);
						cpmPanel.getPropertiesManager().storeToPropertiesFiles(null, null, data.get(i));
					}
				}
			});
			java.util.Timer timer = new java.util.Timer(true);
			timer.schedule(new java.util.TimerTask() {
				public void run() {
					descriptorDialog.ignore();
				}
			}, closeCountSeconds * 1000);
			descriptorDialog.setAlwaysOnTop(true);
			descriptorDialog.setVisible(true);
			descriptorDialog.toFront();
			timer.cancel();
		}
		
		List<Workflow> nonexistantWorkflows = new ArrayList<Workflow>();
		List<Workflow> workflows = WorkflowsConfiguration.getInstance().getUserWorkflows();
		for (Workflow workflow : workflows) {
			String cpePath = workflow.getPath();
			List<String> list = cpmPanel.getPropertiesManager().collectAllVariationsOf(cpePath);
			// A workflow counts as missing only when none of its variations resolve: for
			// variations [a, b] with a missing and b present, the loop breaks at b; with both
			// missing it is added at i = 1. A workflow with no variations is never added.
			for (int i = 0; i < list.size(); i++) {
				String variationPath= list.get(i);
				if (Resources.getURL(variationPath) != null) {
					break;
				} else if (i == list.size() - 1) {
					nonexistantWorkflows.add(workflow);
				}
			}
		}
		if (!nonexistantWorkflows.isEmpty()) {
			// Unlike the two earlier dialogs, this one has no auto-ignore timer.
			CheckBoxListDialog<Workflow> workflowDialog = new CheckBoxListDialog<Workflow>((java.awt.Frame) cpmPanel.getTopLevelAncestor(), nonexistantWorkflows, true, new JLabel("<html>The following <b>workflow</b> sets do not exist, or depending to nonexistant descriptors, in your file system. <br>Do you want to remove these workflows?<br>If you ignore, you may get errors when loading them.</html>"), "Remove Selected", "Ignore", "Nonexistent Descriptors Detected");
			workflowDialog.addListSelectionListener(new CheckBoxListDialog.ListSelectionListener<Workflow>() {
				public void listSelected(List<Workflow> data) {
					try {
						// Workflows are removed from the configuration first; an IOException there
						// is printed and the menu items are still removed.
						WorkflowsConfiguration.getInstance().removeWorkflows(data);
					} catch (IOException e) {
						e.printStackTrace();
					}
					WorkflowMenu.getInstance().removeWorkflowMenuItems(data);
				}
			});
			workflowDialog.setVisible(true);
		}
	}

}
