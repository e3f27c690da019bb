/*
 * Drives the annotation viewers end to end through Swing and checks what they show. A class-wide
 * setup writes one XMI file from a stand-off reader run plus a hand-built feature trace. Each
 * window test opens a viewer or a session tab on such a file, acts on it through the event thread,
 * and checks painted pixels, components or model values. The pool tests build CASes in memory and
 * open no window. The helpers at the end walk component trees, find frames by title, run callables
 * on the event thread and poll until a value appears. Session tests share the static main window
 * and close their own tab when done.
 */
package org.ixnomex.comparable.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.XmiCasSerializer;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.collection.CollectionReaderDescription;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Assume;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.resource.metadata.Capability;
import org.apache.uima.resource.metadata.ConfigurationParameterSettings;
import org.apache.uima.resource.metadata.Import;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator;
import calbezo.gui.NavigationMenuPanel;

import static jp.ac.symefen.s.is.www_tsujii.Descriptors.parse;
import org.apache.uima.jcas.cas.DoubleArray;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.NonEmptyFSList;
import org.apache.uima.jcas.cas.TOP;
import org.ixnomex.comparable.utils.FSListIterator;
import org.apache.uima.jcas.cas.StringArray;
import org.ixnomex.shared.FeatureTrace;
import org.ixnomex.shared.FeatureWeights;
import org.apache.uima.util.impl.ProcessTrace_impl;
import org.ixnomex.workflowui.CpmFrame;
import org.ixnomex.workflowui.gui.CloseButtonTabbedPane;
import org.ixnomex.workflowui.session.CasStatistics;
import org.ixnomex.workflowui.session.PerformanceReportPanel;
import org.ixnomex.workflowui.session.SessionResultFrame;
import org.ixnomex.workflowui.session.SessionXmiFilesTable;

import calbezo.Int;
import calbezo.data.CrawlScheduler;
import jp.ac.symefen.s.is.www_tsujii.corpus.aimed.AimedProtein;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.syntactic.POSToken;
import org.ixnomex.shared.syntactic.Sentence;

import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import static jp.ac.symefen.s.is.www_tsujii.Descriptors.engine;
import static jp.ac.symefen.s.is.www_tsujii.Descriptors.program;
import static jp.ac.symefen.s.is.www_tsujii.Descriptors.reader;

/**
 * Window tests of the annotation viewers (run under Xvfb), each on an XMI file written from a run
 * of StandoffCR: two sentences with two proteins each, the first protein with a feature trace.
 */
public class AnnotationViewersWindowTest {

	/**
	 * The folder is created before the class setup runs and deleted after the last test, so the
	 * XMI file and every run folder last for the whole class. Since newFolder refuses a name it
	 * has already made, each folder name here is used once.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Set only by the class setup. The first and third tests read it, and the third also uses its
	 * parent folder as a session folder.
	 */
	static File xmi;

	@BeforeClass
	public static void writeXmiOfARun() throws Exception {
		// An assumption that fails in a class setup marks every test of the class as skipped
		// rather than failed.
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		File text = temp.newFolder("txt");
		File standOff = temp.newFolder("so");
		// Offsets are begin-inclusive, end-exclusive. In the 32-character text, 0–4 is "Grb2",
		// 11–14 "Sos", 16–19 "Ras" and 26–31 "Raf-1". The sentences 0–15 and 16–32 each end after
		// their full stop.
		Files.write(new File(text, "a.txt").toPath(), "Grb2 binds Sos. Ras binds Raf-1.".getBytes("UTF-8"));
		Files.write(new File(standOff, "a.so").toPath(),
				"0 15 sentence\n0 4 prot\n11 14 prot\n16 32 sentence\n16 19 prot\n26 31 prot\n".getBytes("UTF-8"));
		// The descriptor comes from the classpath. Its parameters are changed on the description
		// before the reader is produced, so the reader is built with the temporary directories.
		CollectionReaderDescription description = UIMAFramework.getXMLParser().parseCollectionReaderDescription(
				new XMLInputSource(AnnotationViewersWindowTest.class.getResource("/descriptors/collectionReader/StandoffCR.xml")));
		description.getCollectionReaderMetaData().getConfigurationParameterSettings().setParameterValue("RawTextDirectory", text.getPath());
		description.getCollectionReaderMetaData().getConfigurationParameterSettings().setParameterValue("StandOffDirectory", standOff.getPath());
		CollectionReader reader = UIMAFramework.produceCollectionReader(description);
		// The CAS takes the reader's type system. The FeatureWeights and FeatureTrace built below
		// can only be created if their types are in it.
		CAS cas = CasCreationUtils.createCas(reader.getProcessingResourceMetaData());
		// Reads the single document a.txt together with its stand-off annotations.
		reader.getNext(cas);
		// the feature-weight trace a traced annotator leaves for its first protein
		JCas jcas = cas.getJCas();
		// Two features, with weights 1.5 and 0.5 and values 1 and 2. The third test expects row 1
		// ("suffix=b2") to show 1.0 in column 4, which equals 0.5 × 2.
		FeatureWeights weights = new FeatureWeights(jcas);
		weights.setOutcomeString("Protein");
		weights.setLabels(new StringArray(jcas, 2));
		weights.setLabels(0, "word=Grb2");
		weights.setLabels(1, "suffix=b2");
		weights.setWeights(new DoubleArray(jcas, 2));
		weights.setWeights(0, 1.5);
		weights.setWeights(1, 0.5);
		weights.setValues(new DoubleArray(jcas, 2));
		weights.setValues(0, 1);
		weights.setValues(1, 2);
		// The trace's nbests holds one n-best list, and that list holds this single weights entry.
		FSArray nbest = new FSArray(jcas, 1);
		nbest.set(0, weights);
		FeatureTrace trace = new FeatureTrace(jcas);
		// The annotation index sorts by begin, so the first protein is Grb2 at 0–4. That makes it
		// the traced protein.
		trace.setOutcome(jcas.getAnnotationIndex(AimedProtein.type).iterator().next());
		trace.setNbests(new FSArray(jcas, 1));
		trace.setNbests(0, nbest);
		// Only the trace is indexed. Its arrays and weights reach the XMI because they can be
		// reached from the trace.
		trace.addToIndexes();
		// The "run" folder later serves as a session folder, with a statistics file written beside
		// this XMI.
		xmi = new File(temp.newFolder("run"), "a.xmi");
		try (OutputStream out = new FileOutputStream(xmi)) {
			XmiCasSerializer.serialize(cas, out);
		}
	}

	/** AnnotationViewer.main runs the viewer CPE; the type check boxes hide and show. */
	@Test
	public void annotationViewerMainShowsTheFileWithTypeCheckBoxes() throws Exception {
		AnnotationViewer.main(new String[] { xmi.getPath() });
		// The viewer opens asynchronously, so the frame is polled for rather than looked up once.
		final Frame frame = waitFor(() -> frame("U-Compare Annotation Viewer"));
		// The pane can exist before the document has been added, so the wait also requires at
		// least one tab.
		final JTabbedPane tabs = waitFor(() -> {
			JTabbedPane pane = find(frame, JTabbedPane.class, null);
			return pane != null && pane.getTabCount() > 0 ? pane : null;
		});
		assertEquals("a.txt", tabs.getTitleAt(0));
		final AnnotationViewer viewer = find(frame, AnnotationViewer.class, null);
		// Type buttons are matched by their text, which is the short type name.
		final TypeGroupedAnnotationsControlPanel.TypeButton protein = find(frame, TypeGroupedAnnotationsControlPanel.TypeButton.class, "AimedProtein");
		assertNotNull(find(frame, TypeGroupedAnnotationsControlPanel.TypeButton.class, "AimedSentence"));
		// Painting happens on the event thread. Protein underlines are drawn, vanish after one
		// click on the type button, and return after a second click.
		assertTrue(onEdt(() -> countPixels(viewer, protein.getUnderlineColor())) > 0);
		onEdt(() -> { protein.doClick(); return null; });
		assertEquals(0, (int) onEdt(() -> countPixels(viewer, protein.getUnderlineColor())));
		onEdt(() -> { protein.doClick(); return null; });
		assertTrue(onEdt(() -> countPixels(viewer, protein.getUnderlineColor())) > 0);
		// Disposed frames stop showing, so later frame lookups by title skip this one.
		onEdt(() -> { frame.dispose(); return null; });
	}

	/** MoriV, run on what the XMI file reader gives of an enju run, shows its parse tree. */
	@Test
	public void moriVShowsTheParseTreeOfAnEnjuRun() throws Exception {
		AnalysisEngine enju = engine("StdioEnjuWrapper.xml", "CommandNameWithOptions", new String[] { program("enju"), "-so", "-nt" });
		JCas jcas = enju.newJCas();
		jcas.setDocumentText("Grb2 binds Sos");
		new Sentence(jcas, 0, 14).addToIndexes();
		String[] tags = { "NN", "VBZ", "NN" };
		// Each token ends at the next space, or at 14 when none is left. This yields 0–4 "Grb2"
		// (NN), 5–10 "binds" (VBZ) and 11–14 "Sos" (NN). The next begin is always end + 1.
		for (int i = 0, begin = 0; i < 3; i++) {
			POSToken token = new POSToken(jcas, begin, jcas.getDocumentText().indexOf(' ', begin) < 0 ? 14 : jcas.getDocumentText().indexOf(' ', begin));
			token.setPos(AnnotatorUtil.getPosInstance(jcas, tags[i]));
			token.addToIndexes();
			begin = token.getEnd() + 1;
		}
		// The parser engine runs over the sentence and tokens. Its output is what the serialized
		// file carries.
		enju.process(jcas);
		File enjuXmi = new File(temp.newFolder("enju"), "enju.xmi");
		try (OutputStream out = new FileOutputStream(enjuXmi)) {
			XmiCasSerializer.serialize(jcas.getCas(), out);
		}
		// The file is read back into a CAS made by the MoriV engine, so the CAS has that engine's
		// type system. The hasNext check shows the reader holds exactly one document.
		CollectionReader reader = reader("system/XmiFileCollectionReader.xml", "InputFile", enjuXmi.getPath());
		AnalysisEngine moriV = engine("client/atomic/viewer/MoriV.xml");
		CAS cas = moriV.newCAS();
		reader.getNext(cas);
		assertFalse(reader.hasNext());
		moriV.process(cas);
		final Frame frame = waitFor(() -> frame("MoriV for UIMA"));
		JTabbedPane tabs = onEdt(() -> find(frame, JTabbedPane.class, null));
		// one tab per root: the sentence's constituent, and each POS token (they have no parent)
		assertEquals(4, tabs.getTabCount());
		Container sentence = null;
		// If several tabs match, the last one wins. If none matches, sentence stays null, find
		// then returns null, and the next assertion fails.
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (find(tabs.getComponentAt(i), javax.swing.JLabel.class, "Input text: Grb2 binds Sos") != null) {
				sentence = (Container) tabs.getComponentAt(i);
			}
		}
		assertNotNull(find(sentence, calbezo.gui.NavigationMenuPanel.class, null));
		javax.swing.tree.TreeNode root = (javax.swing.tree.TreeNode) find(sentence, treeviewer.hpsg.HPSGTreeViewer.class, null)
				.getTreeModel().getRoot();
		// S over the noun phrase, the verb and the noun phrase; each phrase over its token and word
		assertEquals(3, root.getChildCount());
		// Path from the root: the first noun phrase, then its token node, then the word node.
		assertEquals("Grb2", ((javax.swing.tree.DefaultMutableTreeNode) root.getChildAt(0).getChildAt(0).getChildAt(0)).getUserObject());
		onEdt(() -> { frame.dispose(); return null; });
	}

	/**
	 * In the main window's results of a run, the "Show" cell of a document opens it in the
	 * document viewer; closing the viewer's tab ends the CPE thread that showed it.
	 */
	@Test
	public void showCellOfARunOpensTheDocumentViewerUntilItsTabCloses() throws Exception {
		File run = xmi.getParentFile();
		// Statistics for the run folder's XMI are saved beside it as "a.xmi.srl". The count 4
		// matches the four proteins in the stand-off file.
		HashMap<String, Int> counts = new HashMap<String, Int>();
		counts.put(AimedProtein.class.getName(), new Int(4));
		CrawlScheduler.saveObject(new File(run, "a.xmi.srl"), new CasStatistics(counts, 32, 6), false);
		final JTabbedPane sessions = clickShowOfFirstFile(run);
		final AnnotatedCasViewPanel document = waitFor(() -> find(sessions.getSelectedComponent(), AnnotatedCasViewPanel.class, null));
		assertNotNull(find(document, AnnotationViewer.class, null));
		// with -debug (d.D.d), an edit of the proteins' table is written back into the CAS
		final AnnotationTable proteins = find(sessions.getSelectedComponent(), AnnotationTable.class, null);
		// One row for each of the four proteins.
		assertEquals(4, proteins.getRowCount());
		// Column lookup and editing run on the event thread. An assertion failing in here escapes
		// as an error through invokeAndWait and fails the test. If no column name ends in ":end",
		// getColumnName throws when the index passes the last column.
		onEdt(() -> {
			int end = 0;
			while (!proteins.getColumnName(end).endsWith(":end")) {
				end++;
			}
			// Row 0 is Grb2, whose end is 4. The flag is switched on only around editCellAt and is
			// back off before the spinner value is set.
			assertEquals(4, proteins.getValueAt(0, end));
			d.D.d = true;
			assertTrue(proteins.editCellAt(0, end));
			d.D.d = false;
			((javax.swing.JSpinner) proteins.getEditorComponent()).setValue(5L);
			return proteins.getCellEditor().stopCellEditing();
		});
		// The edit moved Grb2's end from 4 to 5 in the viewer's CAS. It still begins at 0, so it
		// stays first in the index.
		assertEquals(5, document.getCasView().getAnnotationIndex(AimedProtein.type).iterator().next().getEnd());

		// The trace cell of the traced protein opens its feature-weight tables
		onEdt(() -> {
			// The trace column is found by its column class. The row is the first one whose trace
			// cell is not null, which here is the traced Grb2.
			int trace = 0;
			while (proteins.getColumnClass(trace) != FeatureTrace.class) {
				trace++;
			}
			int row = 0;
			while (proteins.getValueAt(row, trace) == null) {
				row++;
			}
			java.awt.Rectangle cell = proteins.getCellRect(row, trace, true);
			// A single release event, two pixels inside the cell, is all that is sent. The frame
			// awaited next must open on that release alone.
			proteins.dispatchEvent(new MouseEvent(proteins, MouseEvent.MOUSE_RELEASED, 0, 0, cell.x + 2, cell.y + 2, 1, false));
			return null;
		});
		Frame weightsFrame = waitFor(() -> frame("Feature Weights"));
		FeatureWeightTabbedPane outcomes = find(weightsFrame, FeatureWeightTabbedPane.class, null);
		assertEquals("Protein", outcomes.getTitleAt(0));
		FeatureWeightTable features = find(weightsFrame, FeatureWeightTable.class, null);
		assertEquals(2, features.getRowCount());
		// The labels keep the order set in the class setup, so row 1 is the second label.
		assertEquals("suffix=b2", features.getModel().getValueAt(1, 1));
		assertEquals(1.0, features.getModel().getValueAt(1, 4));
		weightsFrame.dispose();
		assertNotNull(find(sessions.getSelectedComponent(), CasViewAnnotationInfoPanel.class, null));
		// The viewer's thread is taken to be running while any thread has a stack frame of that
		// class.
		assertTrue(viewerThreadRunning(EmbeddedAnnotationViewer.class));
		onEdt(() -> {
			CloseButtonTabbedPane tabs = (CloseButtonTabbedPane) SwingUtilities.getAncestorOfClass(CloseButtonTabbedPane.class, document);
			tabs.closeTab(tabs.indexOfTab("a.xmi"));
			return null;
		});
		// The callable returns null while the thread runs, so waitFor keeps polling until it ends
		// or the time runs out.
		waitFor(() -> viewerThreadRunning(EmbeddedAnnotationViewer.class) ? null : true);
		closeSession(run);
	}

	/**
	 * In the results of a comparison run (a gold standard and a sentence splitter side by side,
	 * then the evaluation), a document's "Show" cell opens it in the comparison viewer.
	 */
	@Test
	public void showCellOfAComparisonRunOpensTheComparisonViewer() throws Exception {
		File run = temp.newFolder("comparison");
		writeComparisonXmi(run);
		// user.home is pointed into the temporary folder only before the main window is first
		// created. After that, "home" is never made again, which newFolder would refuse.
		if (CpmFrame.getCpmFrame(false) == null) {
			System.setProperty("user.home", temp.newFolder("home").getPath());
		}
		onEdt(() -> {
			// Registers the run folder as a session result on the event thread, with an empty
			// process trace.
			CpmFrame.getCpmFrame(true).addSessionResult(new PerformanceReportPanel(new ProcessTrace_impl(), 1, "", run, true), "run", run);
			return null;
		});
		StatisticalAnnotationComparator.makeStatisticsAndLaunchViewer(run, true);
		final JTabbedPane sessions = CpmFrame.getSessionResultFrame(null).getOuterTabbedPane();
		// The comparison table shows up in the selected session tab once the statistics are made.
		// The Show cell is clicked only after that.
		final ComparisonTable results = waitFor(() -> find(sessions.getSelectedComponent(), ComparisonTable.class, null));
		final SessionXmiFilesTable table = onEdt(() -> find(sessions.getSelectedComponent(), SessionXmiFilesTable.class, null));
		onEdt(() -> {
			java.awt.Rectangle cell = table.getCellRect(0, 0, true);
			// A click two pixels inside cell (0, 0), the first file's Show cell.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 1, false));
			return null;
		});
		final AnnotationViewer viewer = waitFor(() -> find(sessions.getSelectedComponent(), AnnotationViewer.class, null));
		// sized as the main window sizes it when shown
		onEdt(() -> {
			// Sizing and validating give the viewer a real width and height. picture needs these,
			// because a BufferedImage cannot have a zero dimension.
			CpmFrame.getSessionResultFrame(null).setSize(1200, 900);
			CpmFrame.getSessionResultFrame(null).validate();
			return null;
		});
		// a box per group beside the text, titled by its component; the tables in their own window
		final Container viewerTab = SwingUtilities.getAncestorOfClass(NavigationMenuPanel.OuterPanel.class, viewer);
		List<String> groups = new ArrayList<String>();
		// Every component under the viewer's tab is checked. Only titled borders add a title, so
		// the assertion message lists all group titles found.
		for (javax.swing.JComponent panel : all(viewerTab, javax.swing.JComponent.class)) {
			if (panel.getBorder() instanceof javax.swing.border.TitledBorder) {
				groups.add(((javax.swing.border.TitledBorder) panel.getBorder()).getTitle());
			}
		}
		assertTrue(groups.toString(), groups.containsAll(java.util.Arrays.asList("Gold Standard", "MalteseSentenceSplitter")));
		// If no frame titled "test" is showing, find gets null and returns null, and the assertion
		// fails.
		assertNotNull(find(frame("test"), AnnotationTableTabbedPane.class, null));
		// a group's box hides and shows its underlines
		final AnnotationComparator.DerivationIDCheckBox box = find(viewerTab, AnnotationComparator.DerivationIDCheckBox.class, null);
		// The painted pixels are compared as text. One click on the box changes the picture, and a
		// second click must restore it exactly.
		String shown = onEdt(() -> picture(viewer));
		onEdt(() -> { box.doClick(); return null; });
		assertFalse(shown.equals(onEdt(() -> picture(viewer))));
		onEdt(() -> { box.doClick(); return null; });
		assertEquals(shown, onEdt(() -> picture(viewer)));
		assertTrue(viewerThreadRunning(AnnotationComparator.class));
		onEdt(() -> {
			CloseButtonTabbedPane tabs = (CloseButtonTabbedPane) SwingUtilities.getAncestorOfClass(CloseButtonTabbedPane.class, viewerTab);
			tabs.closeTab(tabs.indexOfTab("doc.xmi"));
			// Closing the document's tab must also remove the separate tables window. The check
			// runs on the event thread right after the close.
			assertNull(frame("test"));
			return null;
		});
		waitFor(() -> viewerThreadRunning(AnnotationComparator.class) ? null : true);
		closeSession(run);
	}

	/** The document viewer shows a comparison run's file, with the type arrays of its groups. */
	@Test
	public void showCellOfARunOpensAComparisonFileInTheDocumentViewer() throws Exception {
		File run = temp.newFolder("comparisonDocument");
		writeComparisonXmi(run);
		final JTabbedPane sessions = clickShowOfFirstFile(run);
		final AnnotatedCasViewPanel document = waitFor(() -> find(sessions.getSelectedComponent(), AnnotatedCasViewPanel.class, null));
		List<Object> cells = new ArrayList<Object>();
		// The tables are collected on the event thread. Row 0 of every table is then read for each
		// column about the first group type.
		for (AnnotationTable groups : onEdt(() -> all(sessions.getSelectedComponent(), AnnotationTable.class))) {
			for (int column = 0; column < groups.getColumnCount(); column++) {
				if (groups.getColumnName(column).endsWith("derivingAnnotationGroupTypes[0][0]")) {
					cells.add(groups.getValueAt(0, column));
				}
			}
		}
		assertTrue(cells.toString(), cells.contains(Sentence.class.getName()));
		onEdt(() -> {
			CloseButtonTabbedPane tabs = (CloseButtonTabbedPane) SwingUtilities.getAncestorOfClass(CloseButtonTabbedPane.class, document);
			tabs.closeTab(tabs.indexOfTab("doc.xmi"));
			return null;
		});
		closeSession(run);
	}

	/** An indexed list of sentences puts its elements in one cluster of the pool. */
	@Test
	public void poolClustersTheElementsOfAList() throws Exception {
		JCas jcas = CasCreationUtils.createCas((AnalysisEngineDescription) parse("analysisEngine/advanced/system/ComparableTemplate.xml")).getJCas();
		jcas.setDocumentText("A b. C d. E f.");
		Sentence first = new Sentence(jcas, 0, 4);
		Sentence second = new Sentence(jcas, 5, 9);
		first.addToIndexes();
		second.addToIndexes();
		// Only the sentences and the list are indexed. Because the pool is given every indexed
		// structure (TOP), it sees the list as well.
		NonEmptyFSList list = FSListIterator.setHeadAndGetNextTail(jcas, null, first, true);
		FSListIterator.setHeadAndGetNextTail(jcas, list, second, false);
		list.addToIndexes();
		AnnotationPool<Object> pool = new AnnotationPool<Object>();
		pool.addAnnotations(jcas.getIndexRepository().getAllIndexedFS(jcas.getCasType(TOP.type)), "run", jcas);
		assertTrue(pool.getAnnotationCluster(pool.getAnnotationFeatureStructure(first)).contains(pool.getAnnotationFeatureStructure(second)));
	}

	/** Two lists sharing a sentence put the sentences of both in one cluster of the pool. */
	@Test
	public void poolMergesTheClustersOfListsSharingASentence() throws Exception {
		JCas jcas = CasCreationUtils.createCas((AnalysisEngineDescription) parse("analysisEngine/advanced/system/ComparableTemplate.xml")).getJCas();
		jcas.setDocumentText("A b. C d. E f. G h.");
		Sentence[] sentences = { new Sentence(jcas, 0, 4), new Sentence(jcas, 5, 9), new Sentence(jcas, 10, 14), new Sentence(jcas, 15, 19) };
		for (Sentence sentence : sentences) {
			sentence.addToIndexes();
		}
		NonEmptyFSList firstThree = FSListIterator.setHeadAndGetNextTail(jcas, null, sentences[0], true);
		// The first list holds sentences 0, 1 and 2, and the second holds 3 and 0. Sentences 1 and
		// 2 reach sentence 3 only through the shared sentence 0.
		FSListIterator.setHeadAndGetNextTail(jcas, FSListIterator.setHeadAndGetNextTail(jcas, firstThree, sentences[1], true), sentences[2], false);
		firstThree.addToIndexes();
		NonEmptyFSList lastAndFirst = FSListIterator.setHeadAndGetNextTail(jcas, null, sentences[3], true);
		FSListIterator.setHeadAndGetNextTail(jcas, lastAndFirst, sentences[0], false);
		lastAndFirst.addToIndexes();
		AnnotationPool<Object> pool = new AnnotationPool<Object>();
		pool.addAnnotations(jcas.getIndexRepository().getAllIndexedFS(jcas.getCasType(TOP.type)), "run", jcas);
		for (Sentence sentence : sentences) {
			// Every sentence, including sentences[3] itself, must share a cluster with
			// sentences[3].
			assertTrue(pool.getAnnotationCluster(pool.getAnnotationFeatureStructure(sentence)).contains(pool.getAnnotationFeatureStructure(sentences[3])));
		}
	}

	/** A feature trace whose outcome is not among the pooled annotations leaves the others pooled. */
	@Test
	public void poolSkipsTheWeightsOfAnOutcomeItDoesNotHold() throws Exception {
		JCas jcas = CasCreationUtils.createCas((AnalysisEngineDescription) parse("analysisEngine/advanced/system/ComparableTemplate.xml")).getJCas();
		jcas.setDocumentText("A b.");
		Sentence sentence = new Sentence(jcas, 0, 4);
		sentence.addToIndexes();
		FeatureWeights weights = new FeatureWeights(jcas);
		weights.setLabels(new StringArray(jcas, 1));
		weights.setLabels(0, "word=A");
		weights.setWeights(new DoubleArray(jcas, 1));
		weights.setValues(new DoubleArray(jcas, 1));
		FSArray nbest = new FSArray(jcas, 1);
		nbest.set(0, weights);
		FeatureTrace trace = new FeatureTrace(jcas);
		// The outcome, 0–1, is never indexed and differs from the pooled sentence at 0–4. The
		// weight and value arrays keep their default zeros.
		trace.setOutcome(new Sentence(jcas, 0, 1));
		trace.setNbests(new FSArray(jcas, 1));
		trace.setNbests(0, nbest);
		trace.addToIndexes();
		AnnotationPool<Object> pool = new AnnotationPool<Object>();
		// Only indexed Sentence structures are handed to the pool.
		pool.addAnnotations(jcas.getIndexRepository().getAllIndexedFS(jcas.getCasType(Sentence.type)), "run", jcas);
		assertNotNull(pool.getAnnotationFeatureStructure(sentence));
	}

	/** Adds the run's tab to the session results, as the main window does when a run ends, and clicks its first Show cell. */
	private JTabbedPane clickShowOfFirstFile(File run) throws Exception {
		// Same guard as in the comparison test: user.home is set only while no main window exists
		// yet.
		if (CpmFrame.getCpmFrame(false) == null) {
			System.setProperty("user.home", temp.newFolder("home").getPath());
		}
		// The session tab is added and read in one event-thread call, so the selected tab returned
		// is the one just added.
		final Container session = onEdt(() -> {
			CpmFrame.getCpmFrame(true).addSessionResult(new PerformanceReportPanel(new ProcessTrace_impl(), 1, "", run, true), "run", run);
			JTabbedPane sessions = CpmFrame.getSessionResultFrame(null).getOuterTabbedPane();
			return (Container) sessions.getComponentAt(sessions.getSelectedIndex());
		});
		final SessionXmiFilesTable table = find(session, SessionXmiFilesTable.class, null);
		onEdt(() -> {
			java.awt.Rectangle cell = table.getCellRect(0, 0, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 1, false));
			return null;
		});
		// The outer pane is looked up again after the click and returned for the caller's waits.
		return CpmFrame.getSessionResultFrame(null).getOuterTabbedPane();
	}

	/** A comparison run's file: a gold standard and a sentence splitter side by side, then the evaluation. */
	static void writeComparisonXmi(File run) throws Exception {
		AnalysisEngineDescription description = (AnalysisEngineDescription) parse("analysisEngine/advanced/system/ComparableTemplate.xml");
		// Adds both engines as delegates of the template by import name. The grouper is set up
		// below, and the sentence splitter runs beside it.
		for (String delegate : new String[] { "AnnotationGrouper", "MalteseSentenceSplitter" }) {
			Import imports = UIMAFramework.getResourceSpecifierFactory().createImport();
			imports.setName(delegate.equals("AnnotationGrouper") ? "descriptors.analysisEngine.advanced.system.AnnotationGrouper"
					: "descriptors.analysisEngine.maltese.MalteseSentenceSplitter");
			description.getDelegateAnalysisEngineSpecifiersWithImports().put(delegate, imports);
		}
		// Reading the delegate specifiers resolves the imports just added, so the grouper's own
		// parameter settings can be changed before the engine is produced.
		ConfigurationParameterSettings grouper = ((AnalysisEngineDescription) description.getDelegateAnalysisEngineSpecifiers()
				.get("AnnotationGrouper")).getAnalysisEngineMetaData().getConfigurationParameterSettings();
		grouper.setParameterValue("CascadedTypes", new String[] { Sentence.class.getName() });
		grouper.setParameterValue("CascadedSuperTypes", new String[] { Sentence.class.getName() });
		Capability capability = UIMAFramework.getResourceSpecifierFactory().createCapability();
		// Declares Sentence as the aggregate's output type, with all of its features.
		capability.addOutputType(Sentence.class.getName(), true);
		description.getAnalysisEngineMetaData().setCapabilities(new Capability[] { capability });
		AnalysisEngine parallel = UIMAFramework.produceAnalysisEngine(description);
		JCas jcas = parallel.newJCas();
		jcas.setDocumentText("Il-kelb jiekol. Dr. Smith came home.");
		// Gold sentences are "Il-kelb jiekol." at 0–15 and "Dr. Smith came home." at 16–36. Both
		// are indexed before the aggregate and the evaluation run on the same CAS.
		new Sentence(jcas, 0, 15).addToIndexes();
		new Sentence(jcas, 16, 36).addToIndexes();
		parallel.process(jcas);
		engine("advanced/system/EvaluationIterator.xml").process(jcas);
		try (OutputStream out = new FileOutputStream(new File(run, "doc.xmi"))) {
			XmiCasSerializer.serialize(jcas.getCas(), out);
		}
		// Statistics are saved beside the XMI with an empty count map.
		CrawlScheduler.saveObject(new File(run, "doc.xmi.srl"), new CasStatistics(new HashMap<String, Int>(), 36, 5), false);
	}

	/** Removes the run's tab from the session results, so later tests find only their own. */
	static void closeSession(File run) throws Exception {
		onEdt(() -> {
			SessionResultFrame results = CpmFrame.getSessionResultFrame(null);
			// The tab is found by its run folder, the same folder that was passed to
			// addSessionResult.
			results.closeOuterTab(results.getOuterTabIndexOf(run));
			return null;
		});
	}

	/** The component painted, as text. */
	static String picture(Component component) {
		// The RGB image has no alpha channel, and the component must have a nonzero size. Equal
		// strings mean every pixel is equal.
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics graphics = image.getGraphics();
		graphics.setClip(0, 0, image.getWidth(), image.getHeight());
		component.paint(graphics);
		return java.util.Arrays.toString(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()));
	}

	/**
	 * Returns every component of the type in depth-first pre-order, the starting component
	 * included. Unlike find, it keeps going after a match.
	 */
	static <T> List<T> all(Component component, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	/**
	 * Matching is by class-name prefix across every live thread's stack. Nested classes such as
	 * Viewer$Inner therefore count as the viewer.
	 */
	static boolean viewerThreadRunning(Class<?> viewer) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(viewer.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	static int countPixels(Component component, Color color) {
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics graphics = image.getGraphics();
		graphics.setClip(0, 0, image.getWidth(), image.getHeight());
		component.paint(graphics);
		int count = 0;
		// the underline colours are translucent: compare with their blend over white
		float alpha = color.getAlpha() / 255f;
		int[] blend = { color.getRed(), color.getGreen(), color.getBlue() };
		for (int i = 0; i < 3; i++) {
			blend[i] = Math.round(blend[i] * alpha + 255 * (1 - alpha));
		}
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				Color pixel = new Color(image.getRGB(x, y));
				if (Math.abs(pixel.getRed() - blend[0]) + Math.abs(pixel.getGreen() - blend[1]) + Math.abs(pixel.getBlue() - blend[2]) < 30) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Returns the first showing frame with exactly this title, in Window.getWindows order.
	 * Disposed or hidden frames never match.
	 */
	static Frame frame(String title) {
		for (Window window : Window.getWindows()) {
			if (window instanceof Frame && window.isShowing() && title.equals(((Frame) window).getTitle())) {
				return (Frame) window;
			}
		}
		return null;
	}

	/** The first component of the class (with the given button or label text, if any) under the component. */
	static <T> T find(Component component, Class<T> type, String text) {
		// Only buttons and labels have text to match. With a non-null text, components of any
		// other type never match. A null component yields null.
		String own = component instanceof javax.swing.AbstractButton ? ((javax.swing.AbstractButton) component).getText()
				: component instanceof javax.swing.JLabel ? ((javax.swing.JLabel) component).getText() : null;
		if (type.isInstance(component) && (text == null || text.equals(own))) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The result goes into a list because the lambda cannot assign a local variable, and a
	 * callable returning null yields null. Checked and runtime exceptions are rethrown on the
	 * caller's thread. Assertion errors, which are not Exceptions, come out of invokeAndWait
	 * wrapped, and the test fails either way.
	 */
	static <T> T onEdt(final Callable<T> callable) throws Exception {
		final List<T> result = new ArrayList<T>();
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(callable.call());
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		return result.get(0);
	}

	/** Polls the callable on the event thread for up to 60 s until it gives a value. */
	static <T> T waitFor(Callable<T> callable) throws Exception {
		// 600 polls with a 100 ms pause each. The time of the calls themselves adds to the 60 s.
		for (int i = 0; i < 600; i++) {
			T value = onEdt(callable);
			if (value != null) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
