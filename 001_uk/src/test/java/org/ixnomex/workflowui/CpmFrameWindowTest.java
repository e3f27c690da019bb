package org.ixnomex.workflowui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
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

import org.apache.uima.tools.cpm.ConfigField;
import org.ixnomex.workflowui.category.CategorizedDescriptor;
import org.ixnomex.workflowui.category.Category;
import org.ixnomex.workflowui.category.CategoryTree;
import org.ixnomex.workflowui.category.DummyCategorizedDescriptor;
import org.ixnomex.workflowui.gui.CpeComboBox;
import org.ixnomex.workflowui.session.PerformanceReportPanel;
import org.ixnomex.workflowui.session.SessionResultFrame;
import org.ixnomex.workflowui.workflow.AEDescriptionController;
import org.ixnomex.workflowui.workflow.CpmPanel;
import static org.junit.Assert.assertArrayEquals;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTree;
import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.workflowui.gui.TypeSystemBrowser;
import com.sun.net.httpserver.HttpServer;
import stubs.services.LocalServices;
import uk.ac.fenbelia.RemoteNetworkFunctionalities.HTTPFunctionalities;
import uk.ac.fenbelia.WorkflowToWebSerivce.CreateWebServiceForm;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The program's start opens the main window with its menus, the component library and an
 * empty workflow (run under Xvfb); export and import, external components, the type system
 * viewer and web-service export through the same window below.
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
	 * The predefined workflow opens from the workflow chooser and the Workflow menu;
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

		// The run is saved under a name, then listed in the session history.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item(sessions.getJMenuBar().getMenu(0), "Save Current Session").doClick();
			}
		});
		// A name that cannot be a file name is asked for again.
		answer("Session Name", "no/such/folder");
		answer("Input another name");
		answer("Session Name", "first run");
		answer("Session Renamed");
		assertTrue(new File(dir.getParentFile(), "first run/session.srl").exists());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals("the tab follows its directory", runs, sessions.getOuterTabIndexOf(new File(dir.getParentFile(), "first run")));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item(sessions.getJMenuBar().getMenu(0), "Session History...").doClick();
			}
		});
		JTable history = find(dialog("Session History").getContentPane(), JTable.class);
		// Renaming it onto a file fails, and the history keeps the session.
		assertTrue(new File(dir.getParentFile(), "taken").createNewFile());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item(sessions.getJMenuBar().getMenu(0), "Rename Current Session ...").doClick();
			}
		});
		answer("Session Name", "no/such/folder");
		answer("Input another name");
		answer("Session Name", "taken");
		answer("Session Rename Failed");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < history.getRowCount(); i++) {
			names.add(((File) history.getModel().getValueAt(i, 0)).getName());
		}
		assertTrue(names.toString(), names.contains("first run") && !names.contains("taken"));
	}

	/**
	 * A workflow composed from the library (reader, two annotators, reordered, one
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

		// Drill into the annotator and confirm back; set a reader parameter.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				AEDescriptionController annotator = panel.getPseudoRootController().getAggregates().get(1);
				annotator.getEditButton().doClick();
				assertFalse(panel.isTopAE());
				assertTrue(panel.getCurrentAEController() == annotator);
				panel.getEditButtonsPanel().getEditOKButton().doClick();
				assertTrue(panel.isTopAE());
				field(panel.getPseudoRootController().getAggregates().get(0), "GeneratePpiAnnotations").setFieldValue(Boolean.FALSE);
			}
		});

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
		assertEquals("false", String.valueOf(field(panel.getPseudoRootController().getAggregates().get(0), "GeneratePpiAnnotations").getFieldValue()));

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item(frame.getJMenuBar().getMenu(0), "Show Workflow Path").doClick();
			}
		});
		final JDialog pathDialog = dialog("Workflow Path");
		assertEquals(panel.getWorkflowImportName(), find(pathDialog.getContentPane(), JTextComponent.class).getText());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				pathDialog.dispose();
				item(frame.getJMenuBar().getMenu(0), "Manage Workflows").doClick();
			}
		});
		final JDialog manager = dialog("Manage Workflows");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				javax.swing.JList list = find(manager.getContentPane(), javax.swing.JList.class);
				assertEquals("My AIMed", list.getModel().getElementAt(0).toString());
				list.setSelectedIndex(0);
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				click(manager.getContentPane(), "Delete");
			}
		});
		final JDialog confirm = dialog("Delete");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				assertTrue(click(confirm.getContentPane(), "Yes"));
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				manager.dispose();
			}
		});
		assertFalse(PropertiesManager.getCustomWorkflowPathToNameMap().containsValue("My AIMed"));
	}

	/** Three sentence detectors as the workflow, for the removal cases below. */
	private static CpmPanel threeComponents() throws Exception {
		final CpmPanel panel = CpmFrame.getCpmFrame(false).getCpmPanel();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					panel.clearAll();
					for (int i = 0; i < 3; i++) {
						panel.addAE("descriptors.analysisEngine.SentenceDetectorUimaWrpUcom", i);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return panel;
	}

	/** A card's remove button, pressed while a row of the workflow is selected. */
	@Test
	public void removeComponentWhileARowIsSelected() throws Exception {
		final CpmPanel panel = threeComponents();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((javax.swing.JList) panel.getAEListForUIUpdate()).setSelectedIndex(1);
				panel.getPseudoRootController().getAggregates().get(1).getRemoveButton().doClick();
			}
		});
		assertEquals(2, panel.getCurrentCpeDesc().getCpeCasProcessors().getAllCpeCasProcessors().length);
		clearWorkflow();
	}

	/** A component dragged with the mouse onto the Trash leaves the workflow. */
	@Test
	public void componentDraggedOntoTheTrashIsRemoved() throws Exception {
		final CpmPanel panel = threeComponents();
		final java.awt.Point[] points = new java.awt.Point[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				javax.swing.JList list = (javax.swing.JList) panel.getAEListForUIUpdate();
				java.awt.Rectangle row = list.getCellBounds(0, 0);
				points[0] = list.getLocationOnScreen();
				points[0].translate(row.x + 20, row.y + 10);
				for (javax.swing.JLabel label : labels(panel)) {
					if ("Trash".equals(label.getText())) {
						points[1] = label.getLocationOnScreen();
						points[1].translate(label.getWidth() / 2, label.getHeight() / 2);
					}
				}
			}
		});
		Robot robot = new Robot();
		robot.setAutoDelay(30);
		robot.mouseMove(points[0].x, points[0].y);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++) {
			robot.mouseMove(points[0].x + (points[1].x - points[0].x) * i / 20, points[0].y + (points[1].y - points[0].y) * i / 20);
		}
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 0; i < 50 && panel.getCurrentCpeDesc().getCpeCasProcessors().getAllCpeCasProcessors().length == 3; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, panel.getCurrentCpeDesc().getCpeCasProcessors().getAllCpeCasProcessors().length);
		clearWorkflow();
	}

	private static List<javax.swing.JLabel> labels(Container container) {
		List<javax.swing.JLabel> labels = new ArrayList<javax.swing.JLabel>();
		for (Component c : container.getComponents()) {
			if (c instanceof javax.swing.JLabel) {
				labels.add((javax.swing.JLabel) c);
			} else if (c instanceof Container) {
				labels.addAll(labels((Container) c));
			}
		}
		return labels;
	}

	/**
	 * Add Output Type on the new comparison aggregate (its capability array is empty) takes
	 * the type chosen in the Type System Browser into its outputs list, as a type.
	 */
	@Test
	public void outputTypeChosenInTheBrowserIsAddedAsAType() throws Exception {
		final CpmPanel panel = CpmFrame.getCpmFrame(false).getCpmPanel();
		final AEDescriptionController[] parallel = new AEDescriptionController[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					panel.clearAll();
					org.apache.uima.resource.metadata.Import imports = UIMAFramework.getResourceSpecifierFactory().createImport();
					panel.createTemplateCopy(Resources.convertLocationToName(Resources.comparableTemplateFileString), imports, "New Parallel Aggregate");
					panel.addAE(imports.getName(), 0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				parallel[0] = panel.getPseudoRootController().getAggregates().get(0);
				parallel[0].getEditButton().doClick();
			}
		});
		clickLater(DialogCloser.find(parallel[0].getMainPanel(), AbstractButton.class, "Add Output Type"));
		TypeSystemBrowser browser = shownTypeSystemBrowser();
		JTree tree = DialogCloser.find(browser, JTree.class, null);
		final JTree types = tree;
		final TypeSystemBrowser shown = browser;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (java.util.Enumeration<?> e = ((DefaultMutableTreeNode) types.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
					if (node.toString().equals(Sentence.class.getName())) {
						types.setSelectionPath(new javax.swing.tree.TreePath(node.getPath()));
					}
				}
				DialogCloser.find(shown, AbstractButton.class, "Select").doClick();
				shown.dispose();
			}
		});
		org.apache.uima.analysis_engine.TypeOrFeature[] outputs = parallel[0].getCapabilities()[0].getOutputs();
		assertEquals(1, outputs.length);
		assertTrue(outputs[0].isType());
		assertEquals(Sentence.class.getName(), outputs[0].getName());
		clearWorkflow();
	}

	/**
	 * Confirming an edit that cannot be saved (a description pasted with a word processor's
	 * line break, which XML cannot hold) shows the error, and the output type removed while
	 * editing comes back instead of being taken as saved.
	 */
	@Test
	public void editThatCannotBeSavedShowsTheErrorAndKeepsTheOutputs() throws Exception {
		DialogCloser closer = new DialogCloser();
		try {
			final CpmPanel panel = CpmFrame.getCpmFrame(false).getCpmPanel();
			final AEDescriptionController[] detector = new AEDescriptionController[1];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						panel.clearAll();
						panel.addAE("descriptors.analysisEngine.SentenceDetectorUimaWrpUcom", 0);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					detector[0] = panel.getPseudoRootController().getAggregates().get(0);
					detector[0].getEditButton().doClick();
					Container outputPanel = DialogCloser.find(detector[0].getMainPanel(), AbstractButton.class, "Add Output Type").getParent().getParent();
					find(outputPanel, javax.swing.JList.class).setSelectedIndex(0);
					DialogCloser.find(outputPanel, AbstractButton.class, "Remove Selected Type").doClick();
					detector[0].getDescriptionField().setText("Splits sentences.\u000bPasted.");
				}
			});
			assertEquals(0, detector[0].getCapabilities()[0].getOutputs().length);
			clickLater(panel.getEditButtonsPanel().getEditOKButton());
			for (int i = 0; i < 100 && closer.messages.isEmpty(); i++) {
				Thread.sleep(100);
			}
			assertFalse("the failure is shown", closer.messages.isEmpty());
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			assertTrue(panel.isTopAE());
			assertEquals(1, detector[0].getCapabilities()[0].getOutputs().length);
		} finally {
			closer.finish();
			CpmFrame.getCpmFrame(false).getCpmPanel().getPropertiesManager().deleteAllModificationMarkedDescriptors();
			clearWorkflow();
		}
	}

	/**
	 * Waits for the dialog of this title, types the texts into its fields and presses OK.
	 */
	private static void answer(String title, final String... texts) throws Exception {
		final JDialog shown = dialog(title);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				List<JTextComponent> fields = new ArrayList<JTextComponent>();
				collect(shown.getContentPane(), fields);
				for (int i = 0; i < texts.length; i++) {
					fields.get(i).setText(texts[i]);
				}
				assertTrue(click(shown.getContentPane(), "OK"));
			}
		});
	}

	private static JDialog dialog(String title) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
					return (JDialog) window;
				}
			}
		}
		throw new AssertionError("no dialog " + title);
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

	private static boolean click(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				((AbstractButton) c).doClick();
				return true;
			}
			if (c instanceof Container && click((Container) c, text)) {
				return true;
			}
		}
		return false;
	}

	private static ConfigField field(AEDescriptionController controller, String name) {
		for (Object field : controller.getConfigPanel().getValues()) {
			if (((ConfigField) field).getParameterName().equals(name)) {
				return (ConfigField) field;
			}
		}
		throw new AssertionError("no parameter " + name);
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

	private static void clickLater(final AbstractButton button) {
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
		DialogCloser closer = new DialogCloser();
		try {
			final CpmPanel panel = CpmFrame.getCpmFrame(false).getCpmPanel();
			// A user's workflow in a folder on the custom class path (an import of a workflow with the
			// same path leaves its file in place).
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
			clickLater(menuItem("Workflow", "Export Workflow/Components"));
			JDialog export = DialogCloser.waitForDialog("Export current workflow with its components");
			clickLater(DialogCloser.find(export, AbstractButton.class, "Export Workflow and/or Components"));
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
			clickLater(menuItem("Workflow", "Import Workflow/Components"));
			JDialog importDialog = DialogCloser.waitForDialog("Import Selected Archive");
			clickLater(DialogCloser.find(importDialog, AbstractButton.class, "Import Workflow"));
			JDialog categories = DialogCloser.waitForDialog("Categories/Languages");
			clickLater(DialogCloser.find(categories, AbstractButton.class, "OK"));
			for (int i = 0; i < 100 && importDialog.isShowing(); i++) {
				Thread.sleep(100);
			}
			assertTrue(new File(panel.getPropertiesManager().getImportDirectory(), "export/cpedesc").isDirectory());
			List<Workflow> userWorkflows = WorkflowsConfiguration.getInstance().getUserWorkflows();
			assertEquals(workflows + 1, userWorkflows.size());
			Workflow imported = userWorkflows.get(userWorkflows.size() - 1);
			assertEquals("imported-export", imported.getName());
			assertNotNull(imported.getPath(), Resources.getURL(imported.getPath()));
			assertTrue("the installed workflow stays", workflowFile.exists());
			// The other tests expect only their own user workflows.
			WorkflowsConfiguration.getInstance().removeWorkflow(imported);
			org.ixnomex.workflowui.gui.WorkflowMenu.getInstance().removeWorkflowMenuItem(imported);

			// An extraction location on another file system than the settings (tmpfs) gets the
			// files too; one that cannot be made is reported and ends the import.
			File blocker = File.createTempFile("blocker", "");
			for (File location : new File[] { new File("/dev/shm", "import-" + System.nanoTime()), new File(blocker, "import") }) {
				closer.choose = archive;
				clickLater(menuItem("Workflow", "Import Workflow/Components"));
				importDialog = DialogCloser.waitForDialog("Import Selected Archive");
				closer.choose = location;
				clickLater(DialogCloser.find(importDialog, AbstractButton.class, "Browse..."));
				List<JTextComponent> fields = new ArrayList<JTextComponent>();
				for (int i = 0; i < 100 && fields.stream().noneMatch(f -> f.getText().equals(location.getAbsolutePath())); i++) {
					Thread.sleep(100);
					fields.clear();
					textFields(importDialog.getContentPane(), fields);
				}
				int shown = closer.messages.size();
				clickLater(DialogCloser.find(importDialog, AbstractButton.class, "Import Workflow"));
				clickLater(DialogCloser.find(DialogCloser.waitForDialog("Categories/Languages"), AbstractButton.class, "OK"));
				for (int i = 0; i < 100 && importDialog.isShowing(); i++) {
					Thread.sleep(100);
				}
				assertFalse(location.getPath(), importDialog.isShowing());
				if (location.getParentFile().equals(blocker)) {
					assertTrue("the failure is shown", closer.messages.size() > shown);
				} else {
					assertTrue(new File(location, "cpedesc").isDirectory());
					userWorkflows = WorkflowsConfiguration.getInstance().getUserWorkflows();
					imported = userWorkflows.get(userWorkflows.size() - 1);
					WorkflowsConfiguration.getInstance().removeWorkflow(imported);
					org.ixnomex.workflowui.gui.WorkflowMenu.getInstance().removeWorkflowMenuItem(imported);
					PropertiesManager.deleteFileRecursively(location);
				}
			}
		} finally {
			closer.finish();
			clearWorkflow();
		}
	}

	/** An import that renames a descriptor rewrites the references to it, and nothing else. */
	@Test
	public void importRenameRewritesReferencesToExactlyTheNewText() throws Exception {
		File descriptor = File.createTempFile("aggregate", ".xml");
		Files.write(descriptor.toPath(), "<import name=\"descriptors.analysisEngine.Tagger\"/>".getBytes(StandardCharsets.UTF_8));
		Resources.replaceStrings(descriptor, java.util.regex.Pattern.compile("\\Qdescriptors.analysisEngine.Tagger\\E"),
				"descriptors.analysisEngine.Tagger_1234", StandardCharsets.UTF_8.newEncoder(), StandardCharsets.UTF_8.newDecoder());
		assertEquals("<import name=\"descriptors.analysisEngine.Tagger_1234\"/>",
				new String(Files.readAllBytes(descriptor.toPath()), StandardCharsets.UTF_8));
		descriptor.delete();
	}

	private static void openWorkflow(final CpmPanel panel, final String path) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					assertTrue(panel.openCpeDescriptor(path));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Leaves the window with an empty workflow, as the other tests expect it. */
	private static void clearWorkflow() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				CpmFrame.getCpmFrame(false).getCpmPanel().clearAll();
			}
		});
	}

	private static void textFields(java.awt.Container container, List<JTextComponent> fields) {
		for (java.awt.Component component : container.getComponents()) {
			if (component instanceof JTextComponent) {
				fields.add((JTextComponent) component);
			} else if (component instanceof java.awt.Container) {
				textFields((java.awt.Container) component, fields);
			}
		}
	}

	@Test
	public void exportWorkflowAsWebService() throws Exception {
		DialogCloser closer = new DialogCloser();
		try {
			File store = Files.createTempDirectory("webservice-host").toFile();
			System.setProperty("webservice.store", store.getPath());
			HttpServer server = LocalServices.start(0);
			try {
				System.setProperty(CreateWebServiceForm.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/webservices");
				File dir = Files.createTempDirectory("pear").toFile();
				File pear = new File(dir, "Sentences.pear");
				byte[] pearBytes = { 'P', 'K', 3, 4, 0, (byte) 0xff, 13, 10, 1 };
				Files.write(pear.toPath(), pearBytes);
				File documentation = new File(dir, "readme.txt");
				Files.write(documentation.toPath(), "Splits sentences.".getBytes(StandardCharsets.UTF_8));
				openWorkflow(CpmFrame.getCpmFrame(false).getCpmPanel(), "descriptors/collectionProcessingEngine/SentenceWorkflowTest.xml");

				clickLater(menuItem("Workflow", "Export workflow as a web service"));
				JFrame form = null;
				for (int i = 0; i < 300 && form == null; i++) {
					Thread.sleep(100);
					for (java.awt.Window window : java.awt.Window.getWindows()) {
						if (window instanceof JFrame && window.isShowing() && "Create Web Service".equals(((JFrame) window).getTitle())) {
							form = (JFrame) window;
						}
					}
				}
				assertNotNull("no web service form", form);
				final List<JTextComponent> fields = new ArrayList<JTextComponent>();
				textFields(form.getContentPane(), fields);
				// host, name, PEAR, documentation, then the description (the annotators' names)
				assertEquals("Sentence Detector", fields.get(4).getText());
				final AbstractButton create = DialogCloser.find(form, AbstractButton.class, "Create Web Service");
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						fields.get(1).setText("Sentences");
						fields.get(2).setText(pear.getPath());
						fields.get(3).setText(documentation.getPath());
					}
				});
				clickLater(create);
				for (int i = 0; i < 300 && form.isShowing(); i++) {
					Thread.sleep(100);
				}
				assertArrayEquals(pearBytes, Files.readAllBytes(new File(store, "Sentences/Sentences.pear").toPath()));
				assertEquals("Splits sentences.", new String(Files.readAllBytes(new File(store, "Sentences/readme.txt").toPath()), StandardCharsets.UTF_8));
				assertEquals("Sentence Detector", new String(Files.readAllBytes(new File(store, "Sentences/description.txt").toPath()), StandardCharsets.UTF_8));
				String host = System.getProperty(CreateWebServiceForm.HOST_PROPERTY);
				assertTrue(HTTPFunctionalities.checkIfWebServiceIsUploaded(host, "Sentences"));
				assertFalse("the name is taken", new HTTPFunctionalities().postWebService(host, pear.getPath(), documentation.getPath(), "again", "Sentences"));
				String shown = closer.messages.get(closer.messages.size() - 1);
				assertTrue(shown, shown.contains("A web service already exists") && shown.contains("\"" + host + "/Sentences\""));
			} finally {
				server.stop(0);
				System.clearProperty("webservice.store");
				System.clearProperty(CreateWebServiceForm.HOST_PROPERTY);
			}
		} finally {
			closer.finish();
			clearWorkflow();
		}
	}

	@Test
	public void externalTypeSystemViewerShowsTheTypes() throws Exception {
		DialogCloser closer = new DialogCloser();
		try {
			File typeSystem = File.createTempFile("typeSystem", ".xml");
			Files.write(typeSystem.toPath(), ("<typeSystemDescription xmlns=\"http://uima.apache.org/resourceSpecifier\"><types>"
					+ "<typeDescription><name>test.Token</name><supertypeName>uima.tcas.Annotation</supertypeName></typeDescription>"
					+ "<typeDescription><name>test.Word</name><supertypeName>test.Token</supertypeName></typeDescription>"
					+ "</types></typeSystemDescription>").getBytes(StandardCharsets.UTF_8));
			closer.choose = typeSystem;
			clickLater(menuItem("Tools", "External Type System Viewer"));
			TypeSystemBrowser browser = shownTypeSystemBrowser();
			JTree tree = browser == null ? null : DialogCloser.find(browser, JTree.class, null);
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
		} finally {
			closer.finish();
		}
	}

	@Test
	public void registerExternalComponentFolder() throws Exception {
		DialogCloser closer = new DialogCloser();
		try {
			CpmPanel panel = CpmFrame.getCpmFrame(false).getCpmPanel();
			File folder = Files.createTempDirectory("external").toFile();
			File descriptor = new File(folder, "descriptors/external/ExternalSentenceDetector.xml");
			descriptor.getParentFile().mkdirs();
			try (InputStream in = getClass().getResourceAsStream("/descriptors/analysisEngine/SentenceDetectorUimaWrpUcom.xml")) {
				String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("<name>Sentence Detector</name>", "<name>External Sentence Detector</name>");
				Files.write(descriptor.toPath(), xml.getBytes(StandardCharsets.UTF_8));
			}

			clickLater(menuItem("Library", "Register External Components (Edit Classpath)"));
			JDialog cpEdit = DialogCloser.waitForDialog("Register External Components");
			closer.choose = folder;
			clickLater(DialogCloser.find(cpEdit, AbstractButton.class, "Add Directory to Classpath"));
			for (int i = 0; i < 100 && Resources.getURL("descriptors/external/ExternalSentenceDetector.xml") == null; i++) {
				Thread.sleep(100);
			}
			clickLater(DialogCloser.find(cpEdit, AbstractButton.class, "Search for Component Descriptors"));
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
		} finally {
			closer.finish();
		}
	}

	/** The user's components in a category named like a predefined one are saved again, and only they. */
	@Test
	public void userComponentsInAPredefinedCategoryAreSaved() throws Exception {
		final PropertiesManager properties = CpmFrame.getCpmFrame(false).getCpmPanel().getPropertiesManager();
		File settings = properties.getCustomCategorySettingFile();
		byte[] old = Files.readAllBytes(settings.toPath());
		try {
			Files.write(settings.toPath(), ("<categories><category name=\"Analysis Engines\">"
					+ "<component path=\"descriptors/analysisEngine/CCPTypesConverter.xml\"/></category></categories>").getBytes(StandardCharsets.UTF_8));
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						new CategoryTree(properties).save();
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			});
			String saved = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
			assertTrue(saved, saved.contains("CCPTypesConverter") && !saved.contains("ABNER"));
		} finally {
			Files.write(settings.toPath(), old);
		}
	}

	/** In the classpath list, a click on the empty space below the last entry checks nothing. */
	@Test
	public void registerExternalComponentsClickBelowTheLastEntryChecksNothing() throws Exception {
		final CheckBoxListModel model = new CheckBoxListModel();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				model.addElement("file:/external/");
				javax.swing.JList list = new javax.swing.JList(model);
				CheckBoxCellRenderer renderer = new CheckBoxCellRenderer();
				list.setCellRenderer(renderer);
				list.setSize(300, 200);
				java.awt.Rectangle last = list.getCellBounds(0, 0);
				new ListChecker(list, renderer).mouseClicked(new java.awt.event.MouseEvent(list, java.awt.event.MouseEvent.MOUSE_CLICKED,
						0, 0, last.x + 5, last.y + last.height + 20, 1, false));
			}
		});
		assertFalse(model.isSelectedAt(0));
	}

	/** The type system browser once it shows its tree (null after 30 s). */
	static TypeSystemBrowser shownTypeSystemBrowser() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			Thread.sleep(100);
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				if (window instanceof TypeSystemBrowser && window.isShowing() && DialogCloser.find(window, JTree.class, null) != null) {
					return (TypeSystemBrowser) window;
				}
			}
		}
		return null;
	}
}
