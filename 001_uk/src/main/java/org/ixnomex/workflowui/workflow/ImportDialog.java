/*
 * Imports a ZIP archive of workflow components through a modal dialog. The constructor extracts
 * the archive into a fresh temporary directory and reads its component map and visible-component
 * list straight from the ZIP. From these it builds a checkbox list of descriptors, then lays out
 * the form. The import button asks for categories and languages and checks the name and
 * destination. It then moves or re-extracts the tree to the destination and registers descriptors,
 * CPE descriptors, a new workflow and class-path entries. Cancel and window close delete the
 * temporary directory.
 */
package org.ixnomex.workflowui.workflow;

import d.D;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import calbezo.RegexFileSearcher;

import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.InvalidXMLException;
import org.ixnomex.workflowui.ComponentDescription;
import org.ixnomex.workflowui.MyClassLoader;
import org.ixnomex.workflowui.PropertiesManager;
import org.ixnomex.workflowui.Resources;
import org.ixnomex.workflowui.Workflow;
import org.ixnomex.workflowui.WorkflowCategoryPanel;
import org.ixnomex.workflowui.WorkflowsConfiguration;
import org.ixnomex.workflowui.category.CategorizedDescriptor;
import org.ixnomex.workflowui.category.Category;
import org.ixnomex.workflowui.category.CategoryTree;
import org.ixnomex.workflowui.gui.CheckBoxComponentDescriptorPanel;
import org.ixnomex.workflowui.gui.WorkflowMenu;

/**
 * The fields are shared between the constructor and its listeners: the import listener reads
 * fileChooser and checkBoxComponentDescriptorPanel when clicked, not when it is created.
 */
public class ImportDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * The chooser's selected file, not the text field, is the destination the import listener
	 * uses.
	 */
	private JFileChooser fileChooser = new JFileChooser();
	/**
	 * This is the location in which extracted data will be located in.
	 */
	private JTextField fileLocationTextField;
	private JButton importButton;
	/**
	 * Assigned after the import listener is attached, but before the dialog can be shown, so the
	 * listener sees it set.
	 */
	private CheckBoxComponentDescriptorPanel checkBoxComponentDescriptorPanel;

	/**
	 * Constructs a dialog box to control importing process of the archive data. Archive is a extended
	 * ZIP-file. 
	 * @param cpmPanel the instance of the panel
	 * @param wfMenu the workflow menu
	 * @param selectedFile the location of the archive file
	 */
	public ImportDialog(final CpmPanel cpmPanel, JMenu wfMenu, final File selectedFile) {
		// Modal, so showing this dialog blocks the caller until it is hidden or disposed.
		super((Frame)cpmPanel.getTopLevelAncestor(), "Import Selected Archive", true);
		try {
			fileChooser.setDialogTitle("Select Extraction Location");
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// The archive name must contain a dot, since the base name is everything before the
			// last one; with no dot, lastIndexOf gives -1 and substring throws.
			String archiveBaseName = selectedFile.getName().substring(0, selectedFile.getName().lastIndexOf("."));
			String archiveName = archiveBaseName;
			int i=1;
			File importDir;
			// Each pass tests the name made on the previous pass, giving base, base-1, base-2 and
			// so on; for "wf.zip" with wf and wf-1 present, the loop stops at wf-2.
			do{
				importDir = new File(cpmPanel.getPropertiesManager().getImportDirectory(),archiveName);
				archiveName = archiveBaseName+"-"+i;
				i++;
			}while(importDir.exists());
			fileChooser.setSelectedFile(importDir);
			JPanel buttonsPanel = new JPanel();
			
			JPanel fileSelectionPanel = new JPanel();
			JLabel exportLocationLabel = new JLabel("Extraction Location");
			fileSelectionPanel.add(exportLocationLabel);
			
			this.fileLocationTextField = new JTextField(10);
			if(fileChooser.getSelectedFile()!=null){
				File selectedLocation = fileChooser.getSelectedFile();
				this.fileLocationTextField.setText(selectedLocation.getAbsolutePath());
			}
			// Read-only, so only the Browse button changes it, keeping it in step with the
			// chooser.
			this.fileLocationTextField.setEditable(false);
			JButton fileBrowseButton = new JButton("Browse...");		
			
			fileBrowseButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// A save dialog lets the user type a directory that does not exist yet, which
					// the import step requires.
					if(fileChooser.showSaveDialog(ImportDialog.this) == JFileChooser.APPROVE_OPTION){
						File selectedFile = fileChooser.getSelectedFile();
						fileLocationTextField.setText(selectedFile.getAbsolutePath());
						ImportDialog.this.pack();
					}
				}
			});
			JPanel configNamePanel = new JPanel();
			
			String importZipFileName = selectedFile.getName();
			configNamePanel.add(new JLabel("Input as: "));
			// Offers the archive's base name as the default variation name.
			final JTextField textField = new JTextField(importZipFileName.substring(0, importZipFileName.lastIndexOf(".")));
			configNamePanel.add(textField);
			
			// createTempFile reserves a unique name; deleting the file and calling mkdirs turns
			// that name into an empty directory.
			final File extractedDir = File.createTempFile("import-","",cpmPanel.getPropertiesManager().getTempDirectory());
			extractedDir.delete();
			extractedDir.mkdirs();
			try {
				// Extraction runs before the user confirms, so the descriptor list below can be
				// read from it. ZIP and missing-file errors are only printed; other IOExceptions
				// reach the constructor's outer catch.
				extractZipFile(selectedFile, extractedDir);
			}
			catch (ZipException e3) {
				e3.printStackTrace();
			}
			catch (FileNotFoundException e3) {
				e3.printStackTrace();
			}
			
			importButton = new JButton("Import Workflow");
			// The steps run in a fixed order: categories, name and destination checks, moving the
			// tree, library update, descriptor registration, workflow creation, then class-path
			// registration.
			importButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					try {
						Frame topFrame = (Frame)SwingUtilities.getWindowAncestor(cpmPanel);		    	
						WorkflowCategoryPanel categoriesDialog = new WorkflowCategoryPanel(topFrame, "Categories/Languages", true);
						categoriesDialog.pack();
						categoriesDialog.setLocationRelativeTo(cpmPanel.getTopLevelAncestor());
						// Blocks here until the category dialog closes; cancelling it stops the
						// import with nothing changed.
						categoriesDialog.setVisible(true);
						
						if(categoriesDialog.wasCancelled()){
							return;
						}
						String variationBaseName = textField.getText();
						// The name is checked before anything on disk is touched, since it becomes
						// part of the variation name.
						boolean fileSystemAllowed = ComponentEditButtonsPanel.isPossibleAsFileName(cpmPanel, variationBaseName);
						if(!fileSystemAllowed){
							JOptionPane.showConfirmDialog(cpmPanel.getTopLevelAncestor(),
									"Specified name contains prohibited letters in your file system, please input another name.", "Input another name",
									JOptionPane.PLAIN_MESSAGE);
							return;
						}
						File selectedDir = fileChooser.getSelectedFile();
						if(selectedDir==null){
							JOptionPane.showConfirmDialog(ImportDialog.this,
									"No directory specified. Please specify a directory to extract the importing archive.","Deleting an Existing Directory",
									JOptionPane.PLAIN_MESSAGE);
							return;
						}
						// An existing directory is refused so that the rename below has a free
						// target; the constructor's default name already avoids existing ones.
						if(selectedDir.exists()){
							JOptionPane.showConfirmDialog(ImportDialog.this,
									"<html>Specified directory, <b>"+selectedDir.getAbsolutePath()+"</b>, already exists. "+
									"<br>Please specify another directory name.</html>","Specified Existing Directory",
									JOptionPane.PLAIN_MESSAGE);
							return;
						}
						File dir = selectedDir;
						String name = selectedFile.getName();
						if(D.d) System.out.println("fileChooser.getSelectedFile() = "+selectedFile+" "+Thread.currentThread().getStackTrace()[1]);
						// This moves the extracted tree to the chosen location, and every later
						// read goes through dir. A rename cannot cross file systems, so there the
						// archive is extracted into dir again.
						boolean isMovedToTempDir = extractedDir.renameTo(dir);
						if(!isMovedToTempDir){
							extractZipFile(selectedFile, dir);
							PropertiesManager.deleteFileRecursively(extractedDir);
						}
						// Finds the root child whose Category is named "Custom"; if none matches,
						// node ends at the last child, and with no children it stays null.
						CategoryTree tree = cpmPanel.getPredefinedCategoryTree();
						DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
						DefaultMutableTreeNode node = null;
						Enumeration<?> children = root.children();
						while(children.hasMoreElements()){
							node = (DefaultMutableTreeNode)children.nextElement();
							Object userObject = node.getUserObject();
							if(userObject instanceof Category){
								Category category = (Category) userObject;
								if(category.getName().equals("Custom")){
									break;
								}
							}
						}
						Category category = (Category)node.getUserObject();						
						ArrayList<ComponentDescription> selectedDescriptors = checkBoxComponentDescriptorPanel.getSelectedDescriptors();
						// Each ticked descriptor first has any same-named one removed from the
						// category, so re-importing replaces rather than duplicates; the save
						// button is clicked once per descriptor.
						for(int i=0;i<selectedDescriptors.size();i++){
							ComponentDescription desc = selectedDescriptors.get(i);
							category.deleteDescriptorByName(desc.getImport().getName());
							tree.addToCustomCategory((CategorizedDescriptor) desc);
							tree.getSaveComponentsButton().doClick();
						}
						// The archive must carry this map of archive locations to default
						// locations; if it is missing, FileInputStream throws and the error is
						// shown by the catch below.
						File defaultComponentsMap = new File(dir,"defaultComponentsMap.xml");
						BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(defaultComponentsMap));
						Properties properties = new Properties();
						properties.loadFromXML(bufferedInputStream);						
						/* Below pieces of code search for exported components', descriptor, cpe desc, etc. from the archive file.
						 * The descriptors has to be registered to workflow manager's descriptor search manager in order to
						 * found by workflow manager's search function.
						 */
						// descriptors
						File descDir = new File(dir,"desc");
						ArrayList<File> files = new ArrayList<File>();
						RegexFileSearcher.listFilesRecursively(descDir, null, files);
						List<String> variationNames = cpmPanel.getPropertiesManager().collectVariationNames();
						int suffix =1;
						String variationName;
						// Tries "imported-" plus the base name, then "-2", "-3"; with
						// "imported-wf" already used, suffix 1 fails, suffix becomes 2, and
						// "imported-wf-2" is taken. No "-1" is ever produced.
						do{
							variationName = "imported-"+variationBaseName;
							if(suffix>1){
								variationName+="-"+suffix;
							}
							suffix++;
						}while(variationNames.contains(variationName));
						// One UTF-8 encoder and decoder are reused by every text replacement
						// below.
						Charset utf8charset = Charset.forName("UTF-8");
						CharsetDecoder decoder = utf8charset.newDecoder();
						CharsetEncoder encoder = utf8charset.newEncoder();
						for(int i=0;i<files.size();i++){
							File descFile = files.get(i);
							if(D.d) System.out.println("registering "+descFile.getAbsolutePath()+" "+Thread.currentThread().getStackTrace()[1]);

							// Builds the location relative to descDir; the map gives its default
							// location, which is null when the map has no entry.
							String location = Resources.createPathLocation(descDir,descFile);
							String defaultLocation = properties.getProperty(location);
							String name2 = Resources.convertLocationToName(location);
							
							// A location that already resolves to a resource would shadow or
							// overwrite it, so the file gets a new unique name.
							if(Resources.getURL(location)!=null){
								/* if the name of the file already exists, rename it to avoid overwrites.
								 */							
								File renamedFile = renameWithRandomSuffix(descFile);
								// The renamed file replaces the old one at the same index, so the
								// loop counter stays valid and the replacement loop below sees the
								// new file.
								int index = files.indexOf(descFile);
								files.remove(descFile);
								files.add(index,renamedFile);
								// Anchored with \z so only the trailing file name changes, as in
								// "pkg/Tok.xml" becoming "pkg/Tok" plus a generated part plus
								// ".xml".
								location = location.replaceFirst(descFile.getName()+"\\z",renamedFile.getName());
	
								String name3 = Resources.convertLocationToName(location);
								if(D.d) System.out.println("replacing duplicated name from "+name2+" to "+name3+" "+Thread.currentThread().getStackTrace()[1]);
								//replace texts in every descriptor files
								for(int j=0;j<files.size();j++){
									File file = files.get(j);
									Resources.replaceStrings(file, Pattern.compile("\\Q"+name2+"\\E") , name3, encoder, decoder);
								}
							}
							
							// Records the mapping under the new variation; defaultLocation may be
							// null here.
							cpmPanel.getPropertiesManager().storeToPropertiesFiles(variationName, defaultLocation, location);
							if(defaultLocation == null && D.d) System.out.println("defaultLocation = "+location+" "+Thread.currentThread().getStackTrace()[1]);
							// The mapping is also stored under "default" only when the default
							// location resolves.
							if(Resources.getURL(defaultLocation)!=null){
								cpmPanel.getPropertiesManager().storeToPropertiesFiles("default", defaultLocation, location); 
							}
						}
						boolean hasCpeDesc=false;
						File cpedescDir = new File(dir, "cpedesc");
						ArrayList<File> cpeDescfiles = new ArrayList<File>();
						RegexFileSearcher.listFilesRecursively(cpedescDir, null, cpeDescfiles);
						String defaultLocation = null;
						Workflow workflow = null;
						// Only the first CPE descriptor found is used to create the workflow.
						if(!cpeDescfiles.isEmpty()){
							File cpeDescFile = cpeDescfiles.get(0);
							String location = Resources.createPathLocation(cpedescDir,cpeDescFile);
							defaultLocation = properties.getProperty(location);
							//copy to a name with random suffix to avoid duplication of names with workflows that has same name
							URL url = Resources.getURL(defaultLocation);
							if(url!=null){							
								File defaultCpeDescFile = Resources.toFile(url);
								// The file name minus its last four characters becomes the prefix,
								// so names are expected to end in ".xml"; the empty temp file, in
								// the same directory, then receives the copy.
								File renamedCpeFile = File.createTempFile(defaultCpeDescFile.getName().substring(0,defaultCpeDescFile.getName().length()-4), ".xml", defaultCpeDescFile.getParentFile());
								// The installed file stays where its own workflow finds it.
								CpmPanel.copyFile(renamedCpeFile, new FileInputStream(defaultCpeDescFile));
								// This points the default location at the copy's file name, so
								// the new workflow does not clash with an existing one of the same
								// name.
								defaultLocation = defaultLocation.replaceFirst(defaultCpeDescFile.getName()+"\\z",renamedCpeFile.getName());
							}
							// If the default location did not resolve, the workflow is created
							// with the unrenamed default location.
							workflow = WorkflowsConfiguration.getInstance().createWorkflow(variationName, defaultLocation);
							// Adds every selected language of every selected category; a category
							// with null languages adds none.
							for(String userDefinedCategory : categoriesDialog.getSelectedCategories()){
								Collection<String> languages = categoriesDialog.getSelectedLanguages(userDefinedCategory);
								if(languages!=null){
									for(String language : languages){
										workflow.addCategoryLanguage(userDefinedCategory, language);
									}
								}
							}
							// An update failure is only printed; the menu item is still added.
							try {
								WorkflowsConfiguration.getInstance().updateWorkflow(workflow);
							} catch (IOException e2) {
								e2.printStackTrace();
							}
							WorkflowMenu.getInstance().addWorkflowMenuItem(workflow);
						}
						
						for(int i=0;i<cpeDescfiles.size();i++){
							File cpeDescFile = cpeDescfiles.get(i);
							String location = Resources.createPathLocation(cpedescDir,cpeDescFile);	
							
							// The URL is looked up before any rename and decides the branch below;
							// on a clash the file is renamed and the location is updated to match.
							URL url = Resources.getURL(location);
							if(Resources.getURL(location)!=null){
								File renamedCpeFile = renameWithRandomSuffix(cpeDescFile);
								location = location.replaceFirst(cpeDescFile.getName()+"\\z",renamedCpeFile.getName());
							}
							if(url!=null){
								if(D.d) System.out.println("storing "+defaultLocation+" -> "+location+", "+variationName+" "+Thread.currentThread().getStackTrace()[1]);
								cpmPanel.getPropertiesManager().storeToPropertiesFiles(variationName, defaultLocation, location);
							}
							else{
								// This assignment persists, so later files and the success message
								// use "default" as the variation name.
								variationName = "default";
								if(D.d) System.out.println("storing "+defaultLocation+" -> "+location+", def "+Thread.currentThread().getStackTrace()[1]);
								cpmPanel.getPropertiesManager().storeToPropertiesFiles("default", defaultLocation, location);
								
							}
							// One message is shown per CPE descriptor file; workflow was created
							// above because this list is non-empty.
							JOptionPane.showConfirmDialog(
									cpmPanel.getTopLevelAncestor(),
									"<html>Successfully imported as a workflow <b>"+workflow.getName()+"</b>,"+
											"configuration name set as <b>"+variationName+"</b></html>",
											"Successfully Imported ",
									JOptionPane.PLAIN_MESSAGE);
							hasCpeDesc = true;
						}
						// register descriptors, cpe descriptors, classes and libs with the custom class loader
						MyClassLoader customClassLoader = Resources.getCustomClassLoader();
						// The desc directory is always added; cpedesc is added only when a CPE
						// descriptor was found, and classes only when it exists.
						customClassLoader.addURL(descDir.toURL());
						if(hasCpeDesc){
							customClassLoader.addURL(cpedescDir.toURL());							
						}
						File classesDir = new File(dir,"classes");
						if(classesDir.exists()){
							customClassLoader.addURL(classesDir.toURL());
						}
						File libDir = new File(dir,"lib");
						// listFiles returns null when lib does not exist, so nothing is added
						// then; each entry directly inside it is added, whether a jar or not.
						File[] libFiles = libDir.listFiles();
						if(libFiles!=null){
							for(int i=0;i<libFiles.length;i++){
								customClassLoader.addURL(libFiles[i].toURL());
							}
						}
						// Saves the updated class-path settings after all URLs are added.
						customClassLoader.overwriteCustomClasspathSettingFile(cpmPanel.getPropertiesManager(), true, cpmPanel.getTopLevelAncestor());
						// Hides rather than disposes, so windowClosed is not fired here; by now
						// the temporary tree has been moved or deleted anyway.
						ImportDialog.this.setVisible(false);
					}
					catch (IOException ioe) {
						cpmPanel.displayError(ioe);
						ImportDialog.this.setVisible(false);
					}

				}
			});
			
			// Reads the map again, straight from the ZIP, because the destination directory does
			// not exist yet at construction.
			Properties properties = new Properties();
			ZipFile zipFile;
			ArrayList<String> visibleDescriptorLocations = new ArrayList<String>(); 
			try {
				zipFile = new ZipFile(selectedFile);
				ZipEntry entry = zipFile.getEntry("defaultComponentsMap.xml");
				InputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
				properties.loadFromXML(inputStream);	
				// The entry is optional and is read as plain text, one location per trimmed line,
				// using the platform default charset.
				entry = zipFile.getEntry("userVisibleComponents.xml");
				if(entry!=null){
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
					String line;
					while((line=bufferedReader.readLine())!=null){
						String trimmed = line.trim();
						visibleDescriptorLocations.add(trimmed);
					}
				}
				zipFile.close();
			} catch (ZipException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			//getting all the component descriptors collected from the archive file.
			ArrayList<ComponentDescription> componentList = new ArrayList<ComponentDescription>();
			// The extracted desc directory is added to this loader only while the visible
			// descriptors are loaded, then removed again.
			MyClassLoader myClassLoader = (MyClassLoader) Resources.getDefaultResourceManager().getExtensionClassLoader().getParent();
			try {
				File descDir = new File(extractedDir,"desc");
				URL url = descDir.toURL();
				myClassLoader.addURL(url);
				Enumeration<Object> keys = properties.keys();
				while(keys.hasMoreElements()){
					String descPath = (String)keys.nextElement();
					if(D.d) System.out.println("descPath = "+descPath+" "+Thread.currentThread().getStackTrace()[1]);
					//checks whether shown in default components list
					if(!visibleDescriptorLocations.contains(descPath)){
						continue;
					}
					// A descriptor that fails to parse is printed and skipped; a null result is
					// skipped too.
					try {
						CategorizedDescriptor categorySpecifier = Category.loadPredefinedCategorySpecifier(descPath);
						if(categorySpecifier != null){
							componentList.add(categorySpecifier);
						}
					}
					catch (InvalidXMLException e1) {
						e1.printStackTrace();
					} catch (ResourceInitializationException e1) {
						e1.printStackTrace();
					}
				}
				myClassLoader.removeURL(url);
			} catch (MalformedURLException e2) {
				e2.printStackTrace();
			}
			
			//pass the component list with selecting function of checkbox
			checkBoxComponentDescriptorPanel = new CheckBoxComponentDescriptorPanel(componentList, null) {
				private static final long serialVersionUID = 1L;

			};
			// Every offered descriptor starts ticked, so by default all of them go into the Custom
			// category.
			checkBoxComponentDescriptorPanel.setAllCheckboxes(true);
			
			JButton cancelButton = new JButton("Cancel");
			// Deletes the extracted copy before disposing, since an import that never runs leaves
			// it unused.
			cancelButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					PropertiesManager.deleteFileRecursively(extractedDir);
					ImportDialog.this.dispose();
				}
			});
			// windowClosed fires on dispose, covering closes that do not go through Cancel.
			addWindowListener(new WindowAdapter(){
				@Override
				public void windowClosed(WindowEvent e) {
					PropertiesManager.deleteFileRecursively(extractedDir);
				}
				
			});
			fileSelectionPanel.add(fileLocationTextField);
			fileSelectionPanel.add(fileBrowseButton);
			buttonsPanel.add(fileSelectionPanel);
			buttonsPanel.add(configNamePanel);
			buttonsPanel.add(importButton);
			buttonsPanel.add(cancelButton);
			JPanel panel = new JPanel(new BorderLayout());
			getContentPane().add(panel);
			JPanel innerPanel = checkBoxComponentDescriptorPanel;
			// With no descriptors a label is shown instead, but the checkbox panel still exists,
			// so the import reads an empty selection.
			if(componentList.isEmpty()){
				innerPanel = new JPanel();
				innerPanel.add(new JLabel("No Component Descriptors to Import"));	
			}
			JScrollPane componentListScrollPane = new JScrollPane(innerPanel);
			componentListScrollPane.setBorder(BorderFactory.createTitledBorder("Select Component Descriptors to Import to the Library"));
			componentListScrollPane.setOpaque(false);
			panel.add(componentListScrollPane,BorderLayout.CENTER);
			panel.add(buttonsPanel,BorderLayout.SOUTH);
			
		}
		catch (IOException e4) {
			e4.printStackTrace();
		}
	}
	/**
	 * Moves the file to a unique name in its own directory and returns that name. The name keeps
	 * the original minus its last four characters and ends in ".xml", so callers pass ".xml"
	 * files. The rename's result is not checked.
	 */
	public static File renameWithRandomSuffix(File cpeDescFile) throws IOException {
		File tempFile = File.createTempFile(cpeDescFile.getName().substring(0,cpeDescFile.getName().length()-4), ".xml", cpeDescFile.getParentFile());
		// this is important to avoid try to overwrite to tempFiles if two files with same name is going to
		// write to same location
		tempFile.delete();
		if(D.d) System.out.println("cpeDescFile.length() = "+cpeDescFile.length()+" "+Thread.currentThread().getStackTrace()[1]);
		// The temp file was deleted just before, so the target name is free for the rename.
		cpeDescFile.renameTo(tempFile);
		if(D.d) System.out.println("tempFile.length() = "+tempFile.length()+" "+Thread.currentThread().getStackTrace()[1]);
		return tempFile;
	}
	/**
	 * Prompts until the name is valid for the file system, returning null if the user cancels or
	 * enters nothing. After an invalid name it shows a message, and the next prompt starts again
	 * from initialName, not from the rejected text.
	 */
	public static String askFilesystemAvailableName(CpmPanel cpmPanel,String initialName, String message, String title) {
		String name=null;
		while (true) {
			name = (String) JOptionPane.showInputDialog(
					cpmPanel.getTopLevelAncestor(),
					message, title,
					JOptionPane.INFORMATION_MESSAGE,
					null,
					null, initialName.toString());
			if (name == null || name.equals("")) {
				return null;
			}
			boolean fileSystemAllowed = ComponentEditButtonsPanel.isPossibleAsFileName(cpmPanel, name);
			if(fileSystemAllowed) break;
			JOptionPane.showConfirmDialog(
					cpmPanel.getTopLevelAncestor(),
					"Specified name contains prohibited letters in your file system, please input another name.", "Input another name",
					JOptionPane.PLAIN_MESSAGE);
		}
		return name;
	}
	/**
	 * Writes every non-directory entry under dir, converting '/' in entry names to the platform
	 * separator. Parent directories are made as needed, since an archive may omit directory
	 * entries. Each file receives up to the entry's recorded size. Directory entries create
	 * nothing themselves.
	 */
	private void extractZipFile(File selectedFile, File dir) throws ZipException, IOException, FileNotFoundException {
		ZipFile zipFile = new ZipFile(selectedFile);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while(entries.hasMoreElements()){
			ZipEntry zipEntry = entries.nextElement();
			InputStream inputStream = zipFile.getInputStream(zipEntry);
			ReadableByteChannel zipInputChannel = Channels.newChannel(inputStream);
			if(!zipEntry.isDirectory()){
				if(D.d) System.out.println("Extracting "+zipEntry.getSize()+" bytes of "+zipEntry.getName());
				File file = new File(dir.getAbsoluteFile()+File.separator+zipEntry.getName().replace('/',File.separatorChar));
				// skip entries that would be written outside the extraction directory
				if(!file.getCanonicalPath().startsWith(dir.getCanonicalPath()+File.separator)){
					inputStream.close();
					continue;
				}
				file.getParentFile().mkdirs();
				file.createNewFile();
				FileChannel fileChannel = new FileOutputStream (file).getChannel();
				fileChannel.transferFrom(zipInputChannel, 0, zipEntry.getSize());
				fileChannel.close();
				inputStream.close();
			}
			
		}
		zipFile.close();
		return;
	}
}
