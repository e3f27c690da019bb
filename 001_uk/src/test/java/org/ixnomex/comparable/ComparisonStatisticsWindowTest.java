package org.ixnomex.comparable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import calbezo.gui.SearchFrame;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.impl.XmiCasSerializer;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator;
import org.ixnomex.comparable.gui.ComparisonListTabbedPane;
import org.ixnomex.comparable.gui.ComparatorTableModel;
import org.ixnomex.comparable.gui.ComparisonTable;
import org.ixnomex.shared.syntactic.Sentence;
import org.apache.uima.util.impl.ProcessTrace_impl;
import org.ixnomex.workflowui.CpmFrame;
import org.ixnomex.workflowui.Resources;
import org.ixnomex.workflowui.session.SessionResultFrame;
import org.ixnomex.workflowui.workflow.CpmPanel;
import org.ixnomex.workflowui.session.PerformanceReportPanel;
import org.junit.Assume;
import org.junit.Test;

/**
 * A comparison composed in the main window, and the statistics of its run: the XMI folder of a run is read by the statistics CPE, which
 * saves statistics.srl and shows precision/recall/F1 in the results window (under Xvfb).
 */
public class ComparisonStatisticsWindowTest {

	static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T> T findShowing(Class<T> type) {
		for (Window window : Window.getWindows()) {
			T found = window.isShowing() ? find(window, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void statisticsOfAComparisonRunAreSavedAndShown() throws Exception {
		inWindow(ComparisonStatisticsWindowTest::showStatistics);
	}

	/**
	 * The predefined workflow with a second sentence splitter, switched to comparison mode
	 * and started from the window, writes one annotation group per annotator into each XMI file.
	 */
	@Test
	public void comparisonModeRunFromTheMainWindow() throws Exception {
		inWindow(() -> {
			CpmPanel panel = CpmFrame.getCpmFrame(false).getCpmPanel();
			SwingUtilities.invokeAndWait(() -> {
				try {
					panel.clearAll();
					panel.openCpeDescriptor("descriptors/collectionProcessingEngine/AimedSentences.xml");
					panel.addAE("descriptors.analysisEngine.maltese.MalteseSentenceSplitter", 1);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				panel.wrapTopLevelProcessorsToBeUcompareAggregate();
			});
			SessionResultFrame sessions = CpmFrame.getSessionResultFrame(panel);
			int runs = sessions.getOuterTabbedPane().getTabCount();
			SwingUtilities.invokeAndWait(() -> panel.getStartButton().doClick());
			for (int i = 0; i < 1200 && sessions.getOuterTabbedPane().getTabCount() == runs; i++) {
				Thread.sleep(100);
			}
			SwingUtilities.invokeAndWait(() -> { });
			File[] outputs = new File(System.getProperty("user.home"), ".U-Compare/outputs").listFiles();
			assertEquals(1, outputs.length);
			File[] xmis = outputs[0].listFiles((dir, name) -> name.endsWith(".xmi"));
			assertTrue(xmis.length > 0);
			for (File xmi : xmis) {
				String text = Files.readString(xmi.toPath());
				assertEquals(xmi.getName(), 2, text.split("<comparable:AnnotationGroup ").length - 1);
				assertTrue(text.contains("componentID=\"MalteseSentenceSplitter\"") && text.contains("componentID=\"Sentence Detector\""));
			}
			return null;
		});
	}

	/** Runs the main window with settings in a home of its own, and closes its windows after. */
	static void inWindow(Callable<Void> test) throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("settings").toString());
		// The components the window writes are found through the settings of the current home, as
		// at the start of each run.
		Resources.newDefaultResourceManager();
		try {
			CpmFrame.main(new String[] { "900", "700" });
			for (int i = 0; i < 600 && (CpmFrame.getCpmFrame(false) == null || !CpmFrame.getCpmFrame(false).isShowing()); i++) {
				Thread.sleep(100);
			}
			test.call();
		} finally {
			System.setProperty("user.home", userHome);
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					window.dispose();
				}
			});
		}
	}

	/** Every document of a run gets its own columns, not only the first one read. */
	@Test
	public void eachDocumentOfARunHasItsOwnColumns() throws Exception {
		inWindow(() -> {
			File run = Files.createTempDirectory("session").toFile();
			String doc2 = new File(run, "doc2.xmi.zip").toURI().toURL().toExternalForm();
			// the second document: 3 gold and 4 test sentences
			assertTrue(cells(statisticsTable(run)).contains("G__BoundaryMatchEvaluation__" + doc2 + "=3 T__BoundaryMatchEvaluation__" + doc2 + "=4 "));
			return null;
		});
	}

	/** Sorting by a score puts the higher one first, also when the two are less than 1 apart. */
	@Test
	public void scoresLessThanOneApartSortHigherFirst() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ComparatorTableModel model = new ComparatorTableModel();
		model.addColumn("F1__BoundaryMatchEvaluation", Double.class);
		model.addRow(new Object[] { 45.3 });
		model.addRow(new Object[] { 45.9 });
		ComparisonTable table = new ComparisonTable(model, null, "t");
		// sorted by the clicked column alone, as with the popup menu's sorter switch
		table.switchTableSorter(false);
		table.getRowSorter().toggleSortOrder(0);
		assertEquals(45.9, model.getValueAt(table.convertRowIndexToModel(0), 0));
	}

	/** Two documents run in comparison mode, and the table of their statistics in the session results. */
	static ComparisonTable statisticsTable(File run) throws Exception {
		// The workflow's two engines put side by side in comparison mode, as the window does.
		CpmPanel panel = CpmFrame.getCpmFrame(false).getCpmPanel();
		SwingUtilities.invokeAndWait(() -> {
			try {
				panel.addAE("descriptors.analysisEngine.advanced.system.AnnotationGrouper", 0);
				panel.addAE("descriptors.analysisEngine.maltese.MalteseSentenceSplitter", 1);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			panel.wrapTopLevelProcessorsToBeUcompareAggregate();
		});
		assertTrue(panel.isUcompareMode());
		AnalysisEngine parallel = ComparisonModeTest.configured(UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(
				Resources.getURL(Resources.convertNameToLocation(panel.getPseudoRootController().getAggregates().get(0).getImports().getName())))));
		AnalysisEngine evaluation = UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(
				ComparisonStatisticsWindowTest.class.getResource("/descriptors/analysisEngine/advanced/system/EvaluationIterator.xml"))));
		JCas jcas = parallel.newJCas();
		for (int document = 1; document <= 2; document++) {
			jcas.reset();
			jcas.setDocumentText(ComparisonModeTest.TEXT);
			SourceDocumentInformation source = new SourceDocumentInformation(jcas);
			source.setUri(new File(run, "doc" + document + ".txt").toURI().toString());
			source.addToIndexes();
			new Sentence(jcas, 0, 15).addToIndexes();
			new Sentence(jcas, 16, 36).addToIndexes();
			if (document == 2) {
				new Sentence(jcas, 37, 47).addToIndexes();
			}
			parallel.process(jcas);
			evaluation.process(jcas);
			if (document == 1) {
				try (OutputStream out = new FileOutputStream(new File(run, "doc1.xmi"))) {
					XmiCasSerializer.serialize(jcas.getCas(), out);
				}
			} else {
				// The XMI writer's zip option writes the XMI as the one entry of a zip file.
				try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(run, "doc2.xmi.zip")))) {
					out.putNextEntry(new ZipEntry("doc2.xmi.zip"));
					XmiCasSerializer.serialize(jcas.getCas(), out);
					out.closeEntry();
				}
			}
		}

		// The run's tab in the session results, as the main window adds it when a run ends.
		SwingUtilities.invokeAndWait(() -> CpmFrame.getCpmFrame(false).addSessionResult(
				new PerformanceReportPanel(new ProcessTrace_impl(), 2, "Processing completed: 2 document(s).", run, true), "run", run));
		StatisticalAnnotationComparator.makeStatisticsAndLaunchViewer(run, true);
		return waitForTable(() -> {
			SessionResultFrame sessions = CpmFrame.getSessionResultFrame(null);
			int tab = sessions.getOuterTabIndexOf(run);
			return tab < 0 ? null : (Container) sessions.getOuterTabbedPane().getComponentAt(tab);
		});
	}

	static Void showStatistics() throws Exception {
		File run = Files.createTempDirectory("session").toFile();
		ComparisonTable table = statisticsTable(run);
		assertTrue(new File(run, "statistics.srl").exists());
		String cells = cells(table);
		// 5 gold and 8 test sentences in all, 3 of them matched: P 3/8, R 3/5.
		assertTrue(cells, cells.contains("F1__BoundaryMatchEvaluation=46.15384615384615 PR__BoundaryMatchEvaluation=37.5 RC__BoundaryMatchEvaluation=60.0 "));

		table.getTopLevelAncestor().setVisible(false);

		// Reopened from the saved statistics, in a window of its own.
		StatisticalAnnotationComparator.makeStatisticsAndLaunchViewer(run, false);
		table = waitForTable(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof SearchFrame && window.isShowing()) {
					return window;
				}
			}
			return null;
		});
		assertEquals(cells, cells(table));

		// Saved as CSV and as a PNG picture from the table's popup menu.
		File csv = new File(run, "table.csv");
		File png = new File(run, "table.png");
		ComparisonListTabbedPane pane = (ComparisonListTabbedPane) SwingUtilities.getAncestorOfClass(ComparisonListTabbedPane.class, table);
		saveThroughMenu(pane, "Save Table Data as CSV File", csv);
		String saved = Files.readString(csv.toPath());
		// The matched count as the table shows it, then F1, precision and recall
		assertTrue(saved, saved.contains(",3,46.15384615384615,37.5,60.0,"));
		saveThroughMenu(pane, "Print Scrollpane Screenshot as PNG Image", png);
		assertTrue(png.length() > 0);
		// A row filter that no row matches.
		assertTrue(table.getRowCount() > 0);
		clickMenu(pane, "Set Table Row Filter");
		JOptionPane question = null;
		for (int i = 0; i < 300 && (question = findShowing(JOptionPane.class)) == null; i++) {
			Thread.sleep(100);
		}
		JOptionPane filterDialog = question;
		SwingUtilities.invokeAndWait(() -> {
			find(filterDialog, JTextField.class).setText("NoSuchComponent");
			find(filterDialog, JButton.class).doClick();
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(0, table.getRowCount());
		return null;
	}

	static void clickMenu(ComparisonListTabbedPane pane, String item) {
		for (Component component : pane.getComponentPopupMenu().getComponents()) {
			if (component instanceof JMenuItem && item.equals(((JMenuItem) component).getText())) {
				SwingUtilities.invokeLater(((JMenuItem) component)::doClick);
			}
		}
	}

	/** Chooses the popup menu item, then the file in the dialog it opens. */
	static void saveThroughMenu(ComparisonListTabbedPane pane, String item, File file) throws Exception {
		clickMenu(pane, item);
		JFileChooser chooser = null;
		for (int i = 0; i < 300 && (chooser = findShowing(JFileChooser.class)) == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull("no file dialog for " + item, chooser);
		JFileChooser dialog = chooser;
		SwingUtilities.invokeAndWait(() -> {
			dialog.setSelectedFile(file);
			dialog.approveSelection();
		});
		for (int i = 0; i < 300 && !file.exists(); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** The table that shows up in the given place (null while there is none). */
	static ComparisonTable waitForTable(Callable<Container> place) throws Exception {
		ComparisonTable table = null;
		for (int i = 0; i < 600 && (place.call() == null || (table = find(place.call(), ComparisonTable.class)) == null); i++) {
			Thread.sleep(100);
		}
		assertNotNull("the results window did not open", table);
		SwingUtilities.invokeAndWait(() -> { });
		return table;
	}

	static String cells(ComparisonTable table) {
		StringBuilder cells = new StringBuilder();
		for (int row = 0; row < table.getRowCount(); row++) {
			for (int column = 0; column < table.getColumnCount(); column++) {
				if (table.getValueAt(row, column) instanceof Number) {
					cells.append(table.getColumnName(column)).append('=').append(table.getValueAt(row, column)).append(' ');
				}
			}
			cells.append('\n');
		}
		return cells.toString();
	}
}
