package org.ixnomex.workflowui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.SwingUtilities;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.workflowui.category.CategorizedDescriptor;
import org.ixnomex.workflowui.category.Category;
import org.ixnomex.workflowui.gui.TypeSystemBrowser;
import org.ixnomex.workflowui.workflow.CpmPanel;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs of the main window's Library and Workflow menus, through the real frame (under Xvfb):
 * W6 exporting a workflow with its components to a .ucz archive and importing it back, W7
 * registering an external component folder, W8 viewing an external type system.
 */
public class LibraryWindowTest {

	private static DialogCloser closer;

	@BeforeClass
	public static void startWindow() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("user.home", Files.createTempDirectory("settings").toString());
		CpmFrame.main(new String[] { "900", "700" });
		for (int i = 0; i < 600 && (CpmFrame.getCpmFrame(false) == null || !CpmFrame.getCpmFrame(false).isShowing()); i++) {
			Thread.sleep(100);
		}
		closer = new DialogCloser();
	}

	@AfterClass
	public static void closeWindow() {
		if (closer != null) {
			closer.finish();
		}
		if (CpmFrame.getCpmFrame(false) != null) {
			CpmFrame.getCpmFrame(false).dispose();
		}
	}

	private static void click(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	private static AbstractButton menuItem(String menu, String item) {
		JMenuBar menuBar = CpmFrame.getCpmFrame(false).getJMenuBar();
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			JMenu m = menuBar.getMenu(i);
			if (m.getText().equals(menu)) {
				for (int j = 0; j < m.getItemCount(); j++) {
					if (m.getItem(j) != null && item.equals(m.getItem(j).getText())) {
						return m.getItem(j);
					}
				}
			}
		}
		throw new AssertionError(menu + " > " + item);
	}

	@Test
	public void exportThenImportWorkflow() throws Exception {
		final CpmPanel panel = CpmFrame.getCpmFrame(false).getCpmPanel();
		// A user's workflow in a folder on the custom class path (an import renames the workflow
		// file it replaces).
		File folder = Files.createTempDirectory("workflows").toFile();
		Resources.getCustomClassLoader().addURL(folder.toURI().toURL());
		File workflowFile = new File(folder, "descriptors/collectionProcessingEngine/ExchangeWorkflow.xml");
		workflowFile.getParentFile().mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/descriptors/collectionProcessingEngine/SentenceWorkflowTest.xml")) {
			Files.copy(in, workflowFile.toPath());
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					assertTrue(panel.openCpeDescriptor("descriptors/collectionProcessingEngine/ExchangeWorkflow.xml"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		File archive = new File(System.getProperty("user.home"), "export.ucz");
		click(menuItem("Workflow", "Export Workflow/Components"));
		JDialog export = DialogCloser.waitForDialog("Export current workflow with its components");
		click(DialogCloser.find(export, AbstractButton.class, "Export Workflow and/or Components"));
		for (int i = 0; i < 100 && export.isShowing(); i++) {
			Thread.sleep(100);
		}
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(archive)) {
			for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
				entries.add(entry.getName());
			}
		}
		assertTrue(entries.toString(), entries.contains("cpedesc/descriptors/collectionProcessingEngine/ExchangeWorkflow.xml"));
		assertTrue(entries.toString(), entries.contains("desc/descriptors/analysisEngine/SentenceDetectorUimaWrpUcom.xml"));
		assertTrue(entries.toString(), entries.contains("defaultComponentsMap.xml"));

		int workflows = WorkflowsConfiguration.getInstance().getUserWorkflows().size();
		closer.choose = archive;
		click(menuItem("Workflow", "Import Workflow/Components"));
		JDialog importDialog = DialogCloser.waitForDialog("Import Selected Archive");
		click(DialogCloser.find(importDialog, AbstractButton.class, "Import Workflow"));
		JDialog categories = DialogCloser.waitForDialog("Categories/Languages");
		click(DialogCloser.find(categories, AbstractButton.class, "OK"));
		for (int i = 0; i < 100 && importDialog.isShowing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(new File(panel.getPropertiesManager().getImportDirectory(), "export/cpedesc").isDirectory());
		List<Workflow> userWorkflows = WorkflowsConfiguration.getInstance().getUserWorkflows();
		assertEquals(workflows + 1, userWorkflows.size());
		Workflow imported = userWorkflows.get(userWorkflows.size() - 1);
		assertEquals("imported-export", imported.getName());
		assertNotNull(imported.getPath(), Resources.getURL(imported.getPath()));
	}

	@Test
	public void externalTypeSystemViewerShowsTheTypes() throws Exception {
		File typeSystem = File.createTempFile("typeSystem", ".xml");
		Files.write(typeSystem.toPath(), ("<typeSystemDescription xmlns=\"http://uima.apache.org/resourceSpecifier\"><types>"
				+ "<typeDescription><name>test.Token</name><supertypeName>uima.tcas.Annotation</supertypeName></typeDescription>"
				+ "<typeDescription><name>test.Word</name><supertypeName>test.Token</supertypeName></typeDescription>"
				+ "</types></typeSystemDescription>").getBytes(StandardCharsets.UTF_8));
		closer.choose = typeSystem;
		click(menuItem("Tools", "External Type System Viewer"));
		TypeSystemBrowser browser = null;
		JTree tree = null;
		for (int i = 0; i < 300 && tree == null; i++) {
			Thread.sleep(100);
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				if (window instanceof TypeSystemBrowser && window.isShowing()) {
					browser = (TypeSystemBrowser) window;
					tree = DialogCloser.find(browser, JTree.class, null);
				}
			}
		}
		assertNotNull("no type system browser", tree);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		assertEquals("uima.cas.TOP", root.toString());
		DefaultMutableTreeNode word = null;
		for (java.util.Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (node.toString().equals("test.Word")) {
				word = node;
			}
		}
		assertNotNull(word);
		assertEquals("test.Token", word.getParent().toString());
		assertEquals("uima.tcas.Annotation", word.getParent().getParent().toString());
		browser.dispose();
	}

	@Test
	public void registerExternalComponentFolder() throws Exception {
		CpmPanel panel = CpmFrame.getCpmFrame(false).getCpmPanel();
		File folder = Files.createTempDirectory("external").toFile();
		File descriptor = new File(folder, "descriptors/external/ExternalSentenceDetector.xml");
		descriptor.getParentFile().mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/descriptors/analysisEngine/SentenceDetectorUimaWrpUcom.xml")) {
			String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("<name>Sentence Detector</name>", "<name>External Sentence Detector</name>");
			Files.write(descriptor.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		}

		click(menuItem("Library", "Register External Components (Edit Classpath)"));
		JDialog cpEdit = DialogCloser.waitForDialog("Register External Components");
		closer.choose = folder;
		click(DialogCloser.find(cpEdit, AbstractButton.class, "Add Directory to Classpath"));
		for (int i = 0; i < 100 && Resources.getURL("descriptors/external/ExternalSentenceDetector.xml") == null; i++) {
			Thread.sleep(100);
		}
		click(DialogCloser.find(cpEdit, AbstractButton.class, "Search for Component Descriptors"));
		final JDialog results = DialogCloser.waitForDialog("Component Descriptor Search Results");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DialogCloser.find(results, JCheckBox.class, null).setSelected(true);
				DialogCloser.find(results, AbstractButton.class, "Add Selected Components").doClick();
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				cpEdit.dispatchEvent(new WindowEvent(cpEdit, WindowEvent.WINDOW_CLOSING));
			}
		});

		String importName = "descriptors.external.ExternalSentenceDetector";
		CategorizedDescriptor found = null;
		for (Category category : panel.getPredefinedCategoryTree().getCategories()) {
			if (category.getName().equals(Resources.customCategoryName)) {
				for (CategorizedDescriptor d : category.getDescriptors()) {
					if (importName.equals(d.getImport().getName())) {
						found = d;
					}
				}
			}
		}
		assertNotNull("the component is in the library", found);
		assertEquals("External Sentence Detector", found.getName());
		String classpath = new String(Files.readAllBytes(panel.getPropertiesManager().getCustomClasspathSettingsFile().toPath()), StandardCharsets.UTF_8);
		assertTrue(classpath, classpath.contains(folder.toURI().toURL().toString()));
		assertTrue(new String(Files.readAllBytes(new File(panel.getPropertiesManager().getRootDirectory(), "component-categories.xml").toPath()), StandardCharsets.UTF_8).contains("ExternalSentenceDetector"));

		// It runs, found by name through the program's class loader.
		ResourceSpecifier specifier = UIMAFramework.getXMLParser().parseResourceSpecifier(new XMLInputSource(Resources.getURL("descriptors/external/ExternalSentenceDetector.xml")));
		AnalysisEngine engine = UIMAFramework.produceAnalysisEngine(specifier, Resources.newDefaultResourceManager(), null);
		JCas jcas = engine.newJCas();
		jcas.setDocumentText("One sentence. Another one.");
		engine.process(jcas);
		assertEquals(2, jcas.getAnnotationIndex(Sentence.type).size());
	}
}
