package org.ixnomex.workflowui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import nu.xom.Builder;
import nu.xom.Element;
import nu.xom.Elements;

import org.ixnomex.workflowui.category.CategorizedDescriptor;
import org.ixnomex.workflowui.category.Category;
import org.ixnomex.workflowui.category.CategoryTree;
import org.ixnomex.workflowui.category.DummyCategorizedDescriptor;
import org.ixnomex.workflowui.gui.CpeComboBox;
import org.ixnomex.workflowui.session.PerformanceReportPanel;
import org.ixnomex.workflowui.session.SessionResultFrame;
import org.ixnomex.workflowui.workflow.AEDescriptionController;
import org.ixnomex.workflowui.workflow.CpmPanel;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job W1: the program's start opens the main window with its menus, the component library and an
 * empty workflow (run under Xvfb).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CpmFrameWindowTest {

	private static String userHome;

	@BeforeClass
	public static void startWindow() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("settings").toString());
		CpmFrame.main(new String[] { "-debug", "900", "700" });
		for (int i = 0; i < 600 && (CpmFrame.getCpmFrame(false) == null || !CpmFrame.getCpmFrame(false).isShowing()); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@AfterClass
	public static void closeWindow() {
		if (CpmFrame.getCpmFrame(false) != null) {
			CpmFrame.getCpmFrame(false).dispose();
		}
		if (userHome != null) {
			System.setProperty("user.home", userHome);
		}
		d.D.d = false;
	}

	@Test
	public void mainWindowShowsMenusLibraryAndEmptyWorkflow() throws Exception {
		CpmFrame frame = CpmFrame.getCpmFrame(false);
		assertNotNull("the main window was not built", frame);
		assertTrue(frame.isShowing());
		assertEquals(900, frame.getWidth());
		assertTrue("-debug sets the debug flag", d.D.d);
		assertTrue(frame.getTitle().startsWith(CpmFrame.MAIN_FRAME_TITLE_BASE));

		JMenuBar menuBar = frame.getJMenuBar();
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			menus.add(menuBar.getMenu(i).getText());
		}
		assertEquals(java.util.Arrays.asList("Workflow", "Library", "Tools", "Look&Feel", "Help"), menus);

		CpmPanel panel = frame.getCpmPanel();
		assertTrue(panel.isTopAE());
		assertFalse(panel.hasCollectionReader());
		assertEquals(0, panel.getPseudoRootController().getAggregates().size());
		assertTrue(new File(System.getProperty("user.home"), ".U-Compare/component-categories.xml").exists());

		// Every category of categories.xml is in the library, with each listed component whose
		// descriptor is on the class path loaded (not a placeholder for a failed load).
		CategoryTree tree = panel.getPredefinedCategoryTree();
		InputStream in = getClass().getResourceAsStream("/descriptors/categories.xml");
		Elements categories = new Builder().build(in).getRootElement().getChildElements("category");
		for (int i = 0; i < categories.size(); i++) {
			Element eCategory = categories.get(i);
			Category category = find(tree, eCategory.getAttributeValue("name"));
			assertNotNull(eCategory.getAttributeValue("name"), category);
			Elements components = eCategory.getChildElements("component");
			for (int j = 0; j < components.size(); j++) {
				String path = components.get(j).getAttributeValue("path");
				CategorizedDescriptor descriptor = findDescriptor(category, Resources.convertLocationToName(path));
				assertNotNull(path, descriptor);
				assertFalse(path + " did not load", descriptor instanceof DummyCategorizedDescriptor);
			}
		}
		assertNotNull(find(tree, Resources.customCategoryName));
	}

	/**
	 * Jobs W3, W4: the predefined workflow opens from the workflow chooser and the Workflow menu;
	 * Start runs it, the run folder gets an XMI file with its statistics per document, and the
	 * Session Manager shows the run's annotation statistics.
	 */
	@Test
	public void predefinedWorkflowOpensRunsAndShowsSessionStatistics() throws Exception {
		final CpmFrame frame = CpmFrame.getCpmFrame(false);
		final CpmPanel panel = frame.getCpmPanel();
		new Robot().mouseMove(0, 0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				find(frame, CpeComboBox.class).setSelectedItem("AIMed sentences");
			}
		});
		assertEquals("descriptors.collectionProcessingEngine.AimedSentences", panel.getWorkflowImportName());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				panel.clearAll();
				JMenu category = (JMenu) item(frame.getJMenuBar().getMenu(0), "Syntactic Analysis");
				item((JMenu) item(category, "English"), "AIMed sentences").doClick();
			}
		});
		assertTrue(panel.hasCollectionReader());
		assertEquals("reader and sentence detector", 2, panel.getPseudoRootController().getAggregates().size());

		final SessionResultFrame sessions = CpmFrame.getSessionResultFrame(panel);
		final int runs = sessions.getOuterTabbedPane().getTabCount();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				panel.getStartButton().doClick();
			}
		});
		for (int i = 0; i < 1200 && sessions.getOuterTabbedPane().getTabCount() == runs; i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals("the run reached the Session Manager", runs + 1, sessions.getOuterTabbedPane().getTabCount());
		JTabbedPane session = (JTabbedPane) sessions.getOuterTabbedPane().getComponentAt(runs);
		File dir = ((PerformanceReportPanel) session.getComponentAt(session.indexOfTab("Performance Statistics"))).getSessionOutputDirectory();
		assertTrue(new File(dir, "session.srl").exists());
		File[] xmis = dir.listFiles((d, name) -> name.endsWith(".xmi"));
		assertTrue(xmis.length > 0);
		for (File xmi : xmis) {
			assertTrue(xmi + ".srl", new File(dir, xmi.getName() + ".srl").exists());
		}
		JTable table = (JTable) ((JScrollPane) session.getComponentAt(session.indexOfTab("Annotation Statistics"))).getViewport().getView();
		assertEquals(xmis.length, table.getRowCount());
		int sentences = table.getColumnModel().getColumnIndex("org.ixnomex.shared.syntactic.Sentence");
		assertTrue(((Integer) table.getValueAt(0, sentences)) > 0);
	}

	/**
	 * Jobs W2, W3: a workflow composed from the library (reader, two annotators, reordered, one
	 * removed) is saved from the Workflow menu with a name and a category, listed as a user
	 * workflow, opened again from the menu and deleted.
	 */
	@Test
	public void workflowComposedSavedReopenedAndDeleted() throws Exception {
		final CpmFrame frame = CpmFrame.getCpmFrame(false);
		final CpmPanel panel = frame.getCpmPanel();
		final String detector = "descriptors.analysisEngine.SentenceDetectorUimaWrpUcom";
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					panel.clearAll();
					org.ixnomex.workflowui.category.CategorizedCRDescriptor reader = (org.ixnomex.workflowui.category.CategorizedCRDescriptor) findDescriptor(find(panel.getPredefinedCategoryTree(), "Corpus Readers"),
							"descriptors.collectionReader.AimedCollectionReader");
					CpmPanel.ResetableMetaDataPanel readerPanel = new CpmPanel.ResetableMetaDataPanel(2, panel);
					readerPanel.populate(reader.getSpecifier().getMetaData(), null);
					panel.setCollectionReaderDescription(new AEDescriptionController(panel, reader.getUrl(),
							(org.apache.uima.resource.metadata.Import) reader.getImport().clone(), readerPanel,
							reader.getSpecifier(), Resources.getDefaultResourceManager()), false);
					panel.addAE(detector, 0);
					panel.addAE(detector, 1);
					panel.moveAE(1, 0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals("SentenceDetectorUimaWrpUcom_2", panel.getCpeCasProcessor(0).getName());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				panel.removeChildAESpecifier(panel.getPseudoRootController().getAggregates().get(2));
			}
		});
		assertEquals(1, panel.getCurrentCpeDesc().getCpeCasProcessors().getAllCpeCasProcessors().length);
		assertEquals("SentenceDetectorUimaWrpUcom_2", panel.getCpeCasProcessor(0).getName());

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item(frame.getJMenuBar().getMenu(0), "Save Workflow").doClick();
			}
		});
		answer("Save As", "My AIMed");
		answer("Categories/Languages", "Mine", "English");
		for (int i = 0; i < 100 && !PropertiesManager.getCustomWorkflowPathToNameMap().containsValue("My AIMed"); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertTrue(PropertiesManager.getCustomWorkflowPathToNameMap().containsValue("My AIMed"));
		String path = panel.getPropertiesManager().getCpePath("My AIMed");
		assertEquals("My AIMed", panel.getPropertiesManager().getCpeName(path));
		assertTrue(new String(Files.readAllBytes(new File(System.getProperty("user.home"), ".U-Compare/user-workflows.xml").toPath()), "UTF-8").contains("My AIMed"));

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				panel.clearAll();
				JMenu category = (JMenu) item(frame.getJMenuBar().getMenu(0), "Mine");
				item((JMenu) item(category, "English"), "My AIMed").doClick();
			}
		});
		assertTrue(panel.hasCollectionReader());
		assertEquals(2, panel.getPseudoRootController().getAggregates().size());
		assertEquals(Resources.convertLocationToName(path), panel.getWorkflowImportName());

		panel.getPropertiesManager().deleteCpeDescriptor("My AIMed");
		assertFalse(PropertiesManager.getCustomWorkflowPathToNameMap().containsValue("My AIMed"));
	}

	/**
	 * Waits for the dialog of this title, types the texts into its fields and presses OK.
	 */
	private static void answer(String title, final String... texts) throws Exception {
		JDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
					dialog = (JDialog) window;
				}
			}
		}
		assertNotNull("no dialog " + title, dialog);
		final JDialog shown = dialog;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				List<JTextComponent> fields = new ArrayList<JTextComponent>();
				collect(shown.getContentPane(), fields);
				for (int i = 0; i < texts.length; i++) {
					fields.get(i).setText(texts[i]);
				}
				assertTrue(clickOk(shown.getContentPane()));
			}
		});
	}

	private static void collect(Container container, List<JTextComponent> fields) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTextComponent) {
				fields.add((JTextComponent) c);
			} else if (c instanceof Container) {
				collect((Container) c, fields);
			}
		}
	}

	private static boolean clickOk(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())) {
				((AbstractButton) c).doClick();
				return true;
			}
			if (c instanceof Container && clickOk((Container) c)) {
				return true;
			}
		}
		return false;
	}

	private static JMenuItem item(JMenu menu, String text) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + text + " in " + menu.getText());
	}

	private static <T> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container && find((Container) c, type) != null) {
				return find((Container) c, type);
			}
		}
		return null;
	}

	private static Category find(CategoryTree tree, String name) {
		for (Category category : tree.getCategories()) {
			if (category.getName().equals(name)) {
				return category;
			}
		}
		return null;
	}

	private static CategorizedDescriptor findDescriptor(Category category, String importName) {
		for (CategorizedDescriptor descriptor : category.getDescriptors()) {
			if (importName.equals(descriptor.getImport().getName())) {
				return descriptor;
			}
		}
		return null;
	}
}
