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

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import nu.xom.Builder;
import nu.xom.Element;
import nu.xom.Elements;

import org.ixnomex.workflowui.category.CategorizedDescriptor;
import org.ixnomex.workflowui.category.Category;
import org.ixnomex.workflowui.category.CategoryTree;
import org.ixnomex.workflowui.category.DummyCategorizedDescriptor;
import org.ixnomex.workflowui.workflow.CpmPanel;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job W1: the program's start opens the main window with its menus, the component library and an
 * empty workflow (run under Xvfb).
 */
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
