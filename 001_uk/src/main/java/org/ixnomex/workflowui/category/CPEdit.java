/*
 * Modal dialog for editing the custom classpath held by a MyClassLoader and for searching chosen
 * entries for component descriptors to add to a category. The checkbox list shows the loader's
 * custom URLs newest first, without the classpath root, followed by disabled boot and system
 * classpath entries. The add buttons put new entries at index 0 and check them, the delete button
 * removes checked entries, and each of these sets classPathEdited, which the close handler passes
 * on when it writes the settings file. The search runs on a worker thread over a snapshot of the
 * list, then opens a result dialog whose chosen descriptors replace same-named ones in the
 * category of the given tree node and are saved through the tree's save button.
 */
package org.ixnomex.workflowui.category;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.ixnomex.workflowui.CheckBoxCellRenderer;
import org.ixnomex.workflowui.CheckBoxListModel;
import org.ixnomex.workflowui.ComponentDescription;
import org.ixnomex.workflowui.CpmFrame;
import org.ixnomex.workflowui.ListChecker;
import org.ixnomex.workflowui.MyClassLoader;
import org.ixnomex.workflowui.PropertiesManager;
import org.ixnomex.workflowui.Resources;
import org.ixnomex.workflowui.gui.CheckBoxComponentDescriptorPanel;

public class CPEdit extends JDialog{
	private static final long serialVersionUID = -8255906127405220761L;
	protected JList list;
	protected CheckBoxListModel model;
	protected final JPanel panel;
	
	/**
	 * Splits on the platform path separator and tries each token as a URL, falling back to a file
	 * URL. Tokens that fail both are dropped. For example, "lib/a.jar" has no protocol, so it
	 * becomes a file URL. An empty string gives an empty list.
	 */
	private ArrayList<URL> ParseUrls(String CP){
		ArrayList<URL> r= new ArrayList<URL>();
		StringTokenizer strTknz = new StringTokenizer(CP,File.pathSeparator);
		while(strTknz.hasMoreTokens()){
			String path=strTknz.nextToken();
			try {
				r.add(new URL(path));
			}catch(MalformedURLException MUe){
				File f=new File(path);
				try {
					r.add(f.toURL());
				} catch (MalformedURLException e) {
				}
			}
		}
		return r;
	}

	
	/**
	 * Set by add and delete and passed to overwriteCustomClasspathSettingFile when the window
	 * closes.
	 */
	private boolean classPathEdited=false;
	private JProgressBar bar;
	public CPEdit(String title, final MyClassLoader organizeClasspath, DefaultTreeModel treeModel, CategoryTree tree, final DefaultMutableTreeNode treeNode, final JFrame owner) {
		super(owner,true);
		this.setTitle(title);
		this.setLocationRelativeTo(owner);
		final CpmFrame cpmFrame;
		final PropertiesManager propertiesManager;
		// When the owner is not a CpmFrame, propertiesManager stays null. The root URL is then
		// null too, so every loader URL is listed, and the close handler receives null.
		if(owner instanceof CpmFrame){
			cpmFrame=(CpmFrame) owner;
			propertiesManager=(cpmFrame.getCpmPanel().getPropertiesManager());
		}
		else
		{
			cpmFrame=null;
			propertiesManager=null;
		}
		
		final CategoryTree tree2 = tree;
		final DefaultMutableTreeNode treeNode2 = treeNode;
		final MyClassLoader myclassloader = organizeClasspath;
		
		this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				organizeClasspath.overwriteCustomClasspathSettingFile(propertiesManager,classPathEdited, CPEdit.this);
			}
		});
		
		model = new CheckBoxListModel();
		URL classpathRootUrl=null;
		try {
			if(propertiesManager!=null)classpathRootUrl=propertiesManager.getClasspathRootDirectory().toURL();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Custom entries are listed newest first, without the classpath root itself
		URL[] urls=organizeClasspath.getURLs();
		for(int i=urls.length-1;i>=0;i--){
			if(!urls[i].equals(classpathRootUrl))model.addElement(urls[i]);
		}
		// Boot and system entries are appended after the custom ones and disabled, so custom
		// entries keep the lowest indices, where new ones are inserted.
		ArrayList<URL> system=ParseUrls(System.getProperty("java.class.path"));
		ArrayList<URL> bootstrap=ParseUrls(System.getProperty("sun.boot.class.path", ""));
		for(URL url:bootstrap){
			model.addElement(url);
			model.setEnabledAt(model.getSize()-1,false);
		}
		for(URL url:system){
			model.addElement(url);
			model.setEnabledAt(model.getSize()-1,false);
		}
		
		list = new JList(model);
		CheckBoxCellRenderer renderer = new CheckBoxCellRenderer();
		list.setCellRenderer(renderer);
		list.addMouseListener(new ListChecker(list, renderer));
		JScrollPane sp = new JScrollPane();
		sp.getViewport().setView(list);                                     
		sp.setPreferredSize(new Dimension(500,300));
		sp.setEnabled(true);
		
		panel = new JPanel(new BorderLayout());;
		panel.add(sp, BorderLayout.CENTER);
		JPanel southPanel=new JPanel();
		this.panel.add(southPanel, BorderLayout.SOUTH);
		bar = new JProgressBar(0, 100);
		bar.setValue(0);
		southPanel.add(bar);
		
		JPanel categoryOpPanel=new JPanel();
		// Records the URLs added while this dialog is open.
		final ArrayList<URL> addedClasspathEntries=new ArrayList<URL>();
		JButton button_add=new JButton("Add Jar File(s) to Classpath");
		categoryOpPanel.add(button_add);
		button_add.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				JFileChooser chooser = new JFileChooser();
		        chooser.setFileFilter(new FileNameExtensionFilter("java library archive(*.jar,*.zip)", "jar","zip"));
		        chooser.setMultiSelectionEnabled(true);
		        // setEnabled and toFront act on the dialog itself, which is blocked while the
		        // chooser is open and then brought back in front.
		        setEnabled(false);
		        int returnVal;
		        boolean duplicationExist=false;
		        returnVal = chooser.showOpenDialog(CPEdit.this);
		        setEnabled(true);
		        CPEdit.this.toFront();
		        
		        if(returnVal == JFileChooser.APPROVE_OPTION){
		        	// Each accepted file goes to index 0, so the last chosen file ends up on top.
		        	// Duplicates are skipped and reported once after the loop.
		        	for(File file:chooser.getSelectedFiles())
					try {
						if(model.contains(file.toURL())){
							duplicationExist=true;
						}else{
							myclassloader.addURL(file.toURL());
							model.insertElementAt(file.toURL(), 0);
							model.setSelectedAt(0, true);
							addedClasspathEntries.add(file.toURL());
							classPathEdited=true;
						}
					} catch (MalformedURLException e1) {
					}
		        }
		        if(duplicationExist){
		        	// Option type -1 is JOptionPane.DEFAULT_OPTION, so the notice only needs
		        	// acknowledging.
		        	JOptionPane.showConfirmDialog(CPEdit.this, "Some of the specified path already exists in the current classpath.", "Duplicated Path", -1);
		        }
			}});
		JButton button_adddir=new JButton("Add Directory to Classpath");
		categoryOpPanel.add(button_adddir);
		button_adddir.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
		        JFileChooser chooser = new JFileChooser();
		        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		        setEnabled(false);
		        int returnVal = chooser.showOpenDialog(CPEdit.this);
		        setEnabled(true);
		        CPEdit.this.toFront();
		        if(returnVal == JFileChooser.APPROVE_OPTION) {
		        	File file = chooser.getSelectedFile();
		        	try {
						// The duplicate test compares file URLs with the list contents, so a
						// directory already present is not added twice.
						if(model.contains(file.toURL())){
							JOptionPane.showConfirmDialog(CPEdit.this, "Specified path already exists in the current classpath.", "Duplicated Path", -1);
						}else{
							myclassloader.addURL(file.toURL());
							model.insertElementAt(file.toURL(), 0);
							model.setSelectedAt(0, true);
							addedClasspathEntries.add(file.toURL());
							classPathEdited=true;
						}
					} catch (MalformedURLException e1) {
					}
		        }
		    }
		});
		JButton button_delete=new JButton("Delete Selected");
		categoryOpPanel.add(button_delete);
		button_delete.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				int n=JOptionPane.showConfirmDialog(CPEdit.this,"<html>Are you sure to delete this classpath entry? Deleting this entry may cause errors if any component in the component library depends on this classpath.</html>",
						"Delete Classpath Entry?",
						JOptionPane.YES_NO_OPTION);
		        if (n != JOptionPane.YES_OPTION) {
		        	return;
		        }
		        // After a removal the next entry shifts into index i, so i is stepped back. For
		        // example, with entries 2 and 3 checked, removing 2 moves 3 to index 2, which is
		        // checked next.
		        for(int i=0;i<model.getSize();i++){
		        	if(model.isSelectedAt(i)){
		        		URL elem=(URL) model.remove(i);
		        		myclassloader.removeURL(elem);
		        		i--;
		        		classPathEdited=true;
		        	}
		        }
			}});
		
		HashMap<ComponentDescription, URL> visibleComponentDescriptors=new HashMap<ComponentDescription, URL>();
		JButton searchComponentsButton=new JButton("Search for Component Descriptors");
		searchComponentsButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				bar.setString("Searching for Component Descriptors...");
				bar.setToolTipText("Searching for Component Descriptors...");
				bar.setStringPainted(true);
				bar.setIndeterminate(true);
				bar.setIgnoreRepaint(false);
				bar.validate();
				bar.repaint();
				// The model is copied on the event thread before the worker starts, so the worker
				// never reads the live list.
				final int size=model.getSize();
				final URL[] entries=new URL[size];
				final boolean[] selected=new boolean[size];
				for(int i=0;i<size;i++){
					entries[i]=(URL) model.get(i);
					selected[i]=model.isSelectedAt(i);
				}
				new Thread(){
					public void run(){
						searchComponentsButton.setEnabled(false);
						categoryOpPanel.setEnabled(false);
						boolean anyElementSelected=false;
						ArrayList<ComponentDescription> foundList=new ArrayList<ComponentDescription>();
						for(int i=0;i<entries.length;i++){
				        	if(selected[i]){
				        		anyElementSelected=true;
				        		URL elem=entries[i];
				        		try {
									// A trailing slash marks a directory entry, anything else is read as a jar
									if(elem.toString().matches("^.+/$"))
									for(CategorizedDescriptor name : FileList.searchDirectory(Resources.urlToFile(elem))){
										foundList.add(name);
									}
									else for(CategorizedDescriptor name : FileList.searchJARFile(new URL(String.format("jar:%s!/", elem)))){
										foundList.add(name);
									}
								} catch (IOException e1) {
									e1.printStackTrace();
									JOptionPane.showMessageDialog(CPEdit.this, "Could not read classpath entry: "+elem, "Search Error", JOptionPane.ERROR_MESSAGE);
								}
				        	}
				        }
						
						// Both early exits restore the buttons and the progress bar before
						// returning, because the worker disabled them.
						if(anyElementSelected==false){
							JOptionPane.showConfirmDialog(CPEdit.this, "Please select classpath entries to search for component descriptors", "No Classpath Entries Selected", -1);
							categoryOpPanel.setEnabled(true);
							searchComponentsButton.setEnabled(true);
							bar.setIndeterminate(false);
							bar.setString("");
							return;
						}
						if(foundList.isEmpty()){
							JOptionPane.showConfirmDialog(CPEdit.this, "No component descriptor were found in the selected classpaths.", "No Component Descriptors Found", -1);
							categoryOpPanel.setEnabled(true);
							searchComponentsButton.setEnabled(true);
							bar.setIndeterminate(false);
							bar.setString("");
							return;
						}
						CheckBoxListModel selectDescriptorsListModel = new CheckBoxListModel();
						for(ComponentDescription name:foundList){
							selectDescriptorsListModel.addElement(name);
						}
						
						JButton selectDescriptorsOKButton=new JButton("Add Selected Components");
						JButton selectAllDescriptorsButton=new JButton("Select All");
						JButton unselectAllDescriptorsButton=new JButton("Deselect All");
						JPanel selectDescriptorsButtonsPanel=new JPanel();
						selectDescriptorsButtonsPanel.add(selectDescriptorsOKButton);
						selectDescriptorsButtonsPanel.add(selectAllDescriptorsButton);
						selectDescriptorsButtonsPanel.add(unselectAllDescriptorsButton);
						
						final JPanel selectDescriptorsPanel=new JPanel(new BorderLayout());
						// The tree node's user object must be a Category, or this cast throws and
						// the worker ends without re-enabling the buttons.
						final Category category=(Category)treeNode2.getUserObject();
						final CheckBoxComponentDescriptorPanel checkBoxComponentDescriptorPanel=new CheckBoxComponentDescriptorPanel(foundList, category);
						selectDescriptorsPanel.add(new JScrollPane(checkBoxComponentDescriptorPanel),BorderLayout.CENTER);
						selectDescriptorsPanel.add(selectDescriptorsButtonsPanel,BorderLayout.SOUTH);
						
						bar.setIndeterminate(false);
						bar.setString("");
						
						final JDialog selectDescriptorsDialog=new JDialog(CPEdit.this,true);
						selectDescriptorsDialog.setTitle("Component Descriptor Search Results");
						selectDescriptorsDialog.getContentPane().add(selectDescriptorsPanel);
						
						selectDescriptorsOKButton.addActionListener(new ActionListener(){

							@Override
							public void actionPerformed(ActionEvent e) {
								if(checkBoxComponentDescriptorPanel.isDuplicatedNameExist()){
									int n=JOptionPane.showConfirmDialog(checkBoxComponentDescriptorPanel,"<html>Same name of the selected descriptor(s) already registered in the category tree, they will be overwritten. <br>Are you sure to add selected?</html>",
											"Component Descriptor Addition",
											JOptionPane.YES_NO_OPTION);
							        // Only an explicit No cancels; closing the prompt returns
							        // CLOSED_OPTION and the addition goes ahead.
							        if (n == JOptionPane.NO_OPTION) {
							        	return;
							        }
								}
								selectDescriptorsDialog.setVisible(false);
								ArrayList<ComponentDescription> selectedDescriptors=checkBoxComponentDescriptorPanel.getSelectedDescriptors();
								for(int i=0;i<selectedDescriptors.size();i++){
									ComponentDescription descriptor=selectedDescriptors.get(i);
									// Any descriptor with the same import name is removed before
									// the new one is added, and the tree is saved again after each
									// descriptor. The cast holds because the search results come
									// from FileList as CategorizedDescriptor.
									category.deleteDescriptorByName(descriptor.getImport().getName());
									tree2.addToCustomCategory((CategorizedDescriptor) descriptor);
									tree2.getSaveComponentsButton().doClick();
								}
							}});
						
						selectAllDescriptorsButton.addActionListener(new ActionListener(){

							@Override
							public void actionPerformed(ActionEvent e) {
								checkBoxComponentDescriptorPanel.setAllCheckboxes(true);
							}});
						
						unselectAllDescriptorsButton.addActionListener(new ActionListener(){

							@Override
							public void actionPerformed(ActionEvent e) {
								checkBoxComponentDescriptorPanel.setAllCheckboxes(false);
							}});
						
						selectDescriptorsDialog.pack();
						// The result dialog is modal, so this worker waits here until it closes
						// and only then re-enables the search controls.
						selectDescriptorsDialog.setVisible(true);
						categoryOpPanel.setEnabled(true);
						searchComponentsButton.setEnabled(true);
					}
				}.start();
			}});
		southPanel.add(searchComponentsButton);
		
		this.panel.add(categoryOpPanel,BorderLayout.NORTH);
		this.getContentPane().add(this.panel);
		// The dialog is modal, so setVisible blocks the constructor until the dialog is closed.
		this.pack();
		this.setVisible(true);
		
	}
	
	/**
	 * Walks the tree depth first and adds descendants before their parent, for nodes holding a
	 * Category. For example, category A with child category B gives B, then A.
	 */
	private void createCategoriesComboBoxModelFromTreeNode(DefaultMutableTreeNode parent,DefaultComboBoxModel model){
		if(!parent.isLeaf()){
			for(int i=0;i<parent.getChildCount();i++){
				createCategoriesComboBoxModelFromTreeNode((DefaultMutableTreeNode) parent.getChildAt(i),model);
			}
		}
		if(parent.getUserObject() instanceof Category){
			model.addElement(parent);
		}
	}
}
