/*
 * Exercises the treebank code on small hand-made trees under src/test/resources/treebank. The
 * tests cover PCFG parsing round-trips, evalb scoring of single trees and of lists, undoing the
 * left-corner transform, and counting center embeddings and transitions. Before any test runs, the
 * treebank.dir property is set to the wsj test folder. Each test gets its own temporary folder,
 * which serves as a rule-set path or as the output folder for results.
 */
package treebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import treebank.parser.PCFGParser;
import treebank.projects.SelfEmbeddingSearcher;
import treebank.projects.TransitionSearch;

/**
 * The treebank jobs on the hand-made trees of src/test/resources/treebank: parsing with the
 * rule set of "sections 2-21", evalb scoring, embedding and transition counts.
 */
public class TreebankJobsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Relative to the working directory of the test JVM.
	 */
	private static final File RESOURCES = new File("src/test/resources/treebank");

	@BeforeClass
	public static void pointAtTestTreebank() {
		System.setProperty("treebank.dir", new File(RESOURCES, "wsj").getPath());
	}

	@Test
	public void pcfgParserParsesTreebankSentencesBackToGold() throws Exception {
		// Appending .new gives a path that does not yet exist in the fresh temporary folder.
		System.setProperty("treebank.ruleset", temp.newFile("rules.zip").getPath() + ".new");
		PCFGRuleSet ruleSet = PCFGRuleSet.loadFrom(PCFGRuleSet.getWSJ2_21_bic());
		// Installs the rule set through a static setter, so it is shared by anything that reads it
		// later.
		SyntacticSymbol.setRuleSet(ruleSet);
		PCFGParser parser = new PCFGParser(ruleSet, 0.0001f, 500);
		ArrayList<DerivationTree> golds = new PennTreeBuffer(PennTreeBuffer.COMBINED, 2, 2, true, ruleSet).getAllTrees();
		// The test section holds five gold trees.
		assertEquals(5, golds.size());
		for (DerivationTree gold : golds) {
			gold.deleteEmptyNodes();
			// Each gold tree's own tags and words are parsed, after its empty nodes have been
			// removed.
			DerivationTree parsed = parser.parseSentence(gold.getPreterminalSymbols(), gold.getTerminalSymbols(), false);
			assertNotNull(gold.toRawText(), parsed);
			// Undoes the transforms on the parse in order: insert the left-corner nodes, undo the
			// left-corner transform, then debinarize. The evalb text must then match the gold tree
			// exactly.
			parsed.insertLeftCorner1Nodes();
			parsed.deLeftCornerTransform2(true);
			parsed.deBinarize();
			assertEquals(gold.toEvalbFormat(), parsed.toEvalbFormat());
			EvalbK evalb = new EvalbK(gold, parsed, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
			// Every gold bracket being matched means full recall for that sentence.
			assertEquals(evalb.getGoldBrackets(), evalb.getMatchedBrackets());
		}
	}

	@Test
	public void evalbListScoresSampleFiles() throws Exception {
		DerivationTree gold = DerivationTree.makeDerivationTrees(PennTreeBuffer.COMBINED,
				new File(RESOURCES, "evalb/sample.gld"), false, new LCRuleSet())[0];
		DerivationTree test = DerivationTree.makeDerivationTrees(PennTreeBuffer.COMBINED,
				new File(RESOURCES, "evalb/sample.gld2"), false, new LCRuleSet())[0];
		EvalbK evalb = new EvalbK(gold, test, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
		EvalbList list = new EvalbList(temp.newFolder("results"));
		list.add(evalb);
		list.calcResult();
		assertEquals(6, list.getGoldBrackets());
		assertEquals(7, list.getTestBrackets());
		// Six of the seven test brackets match, so precision is 6/7, which is 600/7 percent, and
		// recall is 6/6, or 100. Tagging accuracy is 8 of 9 tags correct.
		assertEquals(600f / 7, list.getLabeledPrecision(), 0.001);
		assertEquals(100f, list.getLabeledRecall(), 0.001);
		assertEquals(800f / 9, list.getTaggingAccuracy(), 0.001);
		assertEquals(1, evalb.getBracketDifferences().getSize());
		assertEquals(0, list.getCrossings());
		// calcResult writes exactly one file into the results folder.
		assertEquals(1, new File(temp.getRoot(), "results").list().length);
	}

	@Test
	public void evalbCountsCrossingBracketsAndDeletedLabels() {
		RuleSet rules = new RuleSet();
		// The gold tree has brackets S, NP over a b, and VP over c d. The test tree's X over b c
		// overlaps both NP and VP, which gives one crossing.
		DerivationTree gold = DerivationTree.readTrees("(S (NP (DT a) (NN b)) (VP (VB c) (NN d)) (. .))", false, rules).get(0);
		DerivationTree test = DerivationTree.readTrees("(S (DT a) (X (NN b) (VB c)) (NN d) (. .))", false, rules).get(0);
		ArrayList<String> deleteForLength = new ArrayList<String>();
		deleteForLength.add(".");
		ArrayList<String> deleteLabels = new ArrayList<String>();
		deleteLabels.add("X");
		EvalbK crossing = new EvalbK(gold, test, new ArrayList<String>(), deleteForLength, new ArrayList<String>());
		assertEquals(1, crossing.getCrossings());
		// The period is in the delete-for-length list, so five leaves count as 4 words, with 1
		// gold leaf deleted.
		assertEquals(4, crossing.getWords());
		assertEquals(1, crossing.getDeletedGoldLeaves());
		// With X in the deleted labels, the crossing disappears, one test node is deleted, and
		// only S matches.
		EvalbK deleted = new EvalbK(gold, test, deleteLabels, deleteForLength, new ArrayList<String>());
		assertEquals(0, deleted.getCrossings());
		assertEquals(1, deleted.getDeletedTestNodes());
		assertEquals(1, deleted.getMatchedBrackets());
	}

	@Test
	public void evalbListRatesCoverOnlySentencesWithinCutoff() throws Exception {
		RuleSet rules = new RuleSet();
		DerivationTree gold = DerivationTree.readTrees("(S (NP (DT a) (NN b)) (VP (VB c) (NN d)) (. .))", false, rules).get(0);
		DerivationTree test = DerivationTree.readTrees("(S (DT a) (X (NN b) (VB c)) (NN d) (. .))", false, rules).get(0);
		DerivationTree longer = DerivationTree.readTrees("(S (NP (DT a) (NN b)) (VP (VB c) (NN d) (NN e)) (. .))", false, rules).get(0);
		ArrayList<String> deleteForLength = new ArrayList<String>();
		deleteForLength.add(".");
		EvalbList list = new EvalbList(temp.newFolder("results"));
		list.add(new EvalbK(gold, test, new ArrayList<String>(), deleteForLength, new ArrayList<String>()));
		list.add(new EvalbK(longer, longer, new ArrayList<String>(), deleteForLength, new ArrayList<String>()));
		// With a cutoff of 4, the five-word tree is left out of the rates, so one sentence
		// remains. Its single crossing makes the average 100.
		list.calcResult(4);
		assertEquals(1, list.getSentences());
		assertEquals(100f, list.getAverageCrossing(), 0.001);
	}

	@Test
	public void leftCornerTransformIsUndoneOnLeftRecursivePhrase() {
		// The object NP is left-recursive, as an NP containing an NP and a PP, so the left-corner
		// transform has something to rewrite.
		DerivationTree tree = DerivationTree.readTrees(
				"((S (NP (DT the) (NN dog)) (VP (VBD saw) (NP (NP (DT a) (NN cat)) (PP (IN in) (NP (DT the) (NN park))))) (. .)))", true, new RuleSet()).get(0);
		String gold = tree.toEvalbFormat();
		tree.leftcornerizeTree(true, new PCFGRuleSet());
		tree.insertLeftCorner1Nodes();
		tree.deLeftCornerTransform2(true);
		assertEquals(gold, tree.toEvalbFormat());
	}

	@Test
	public void embeddingAndTransitionCounts() {
		RuleSet rules = new RuleSet();
		DerivationTree tree = DerivationTree.readTrees(
				"((S (NP (DT the) (NN dog)) (VP (VBD saw) (NP (DT a) (JJ big) (NN cat))) (. .)))", true, rules).get(0);
		SelfEmbeddingSearcher searcher = new SelfEmbeddingSearcher();
		// VP is a middle child of S, JJ a middle child of NP
		assertEquals(2, searcher.countCenterEmbedding(tree));
		// The array is indexed by the embedding count, and slot 2 holds 1.0 for this one tree.
		assertEquals(1.0, searcher.getCenterEmbeddings()[2], 0);
		PCFGRuleSet ruleSet = new PCFGRuleSet();
		tree.binarizeTree(false, ruleSet);
		tree.leftcornerizeTree(false, ruleSet);
		TransitionSearch search = new TransitionSearch();
		int transitions = search.countTransitions(tree);
		// Transitions are counted on the binarized, left-cornered tree, and the array slot for
		// that count holds 1.0.
		assertEquals(1.0, search.getTransitions()[transitions], 0);
		assertEquals(2, transitions);
	}
}
