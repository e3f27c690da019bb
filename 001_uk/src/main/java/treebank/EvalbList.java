package treebank;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import calbezo.BraceOrderIterator;
import calbezo.data.DataBaseIO;
import calbezo.data.PropertiesIdentification;
import calbezo.data.RuntimeCachedList;
import calbezo.gui.TestFrame;

import treeviewer.PairedTreeController;

/**
 * A list which contains all evalb results for an entire set of sentences.  The results of the EvalbKs in this list
 * are tallied up, then a cumulative precision and recall is calculated.
 * EvalbList is also able to easily calculate precision and recall after pruning sentences with more than a threshold number
 * of words.
 *
 */
public class EvalbList extends RuntimeCachedList<EvalbK> implements Serializable, PropertiesIdentification{
	
	private static final long serialVersionUID = -264625585585167475L;

	@Override
	public Properties getIdentificationProperties() {
		return identificationProperties;
	}

	/**
	 * Transient, so it is not part of the serialized form and has no value after deserialization.
	 */
	private transient Properties identificationProperties;
	
	/**
	 * The number of sentences in this set.
	 */
	int sentences;
	
	/**
	 * The number of labeled brackets in the gold trees of the set.
	 */
	int goldBrackets;
	
	/**
	 * The number of labeled brackets in the test trees of the set.
	 */
	int testBrackets;

	/**
	 * The number of matched brackets (labeled) of the set.
	 */
	int matchedBrackets;

	/**
	 * The number of matched brackets (unlabeled) of the set.
	 */
	int matchedBracketsUnlabeled;

	/**
	 * The number of sentences which had all matched brackets (unlabeled).
	 */
	int completelyMatchedSentencesUnlabeled;

	/**
	 * The number of sentences which had all matched brackets (labeled).
	 */
	int completelyMatchedSentences;

	/**
	 * the number of words in the set of sentences
	 */
	int words;
	
	/**
	 * the number of crossing brackets in the set.
	 */
	int crossings;
	
	/**
	 * the number of sentences with no crossing brackets.
	 */
	int noCrossingSentences;
	
	/**
	 * number of sentences with two or fewer crossing brackets. 
	 */
	int twoOrLessCrossingSentences;

	/**
	 * number of correctly tagged words
	 */
	int correctTags;

	/**
	 * Labeled recall of the set.
	 */
	float labeledRecall;

	/**
	 * Labeled precision of the set.
	 */
	float labeledPrecision;

	/**
	 * Unlabeled recall of the set.
	 */
	float unlabeledRecall;

	/**
	 * Unlabeled precision of the set.
	 */
	float unlabeledPrecision;

	/**
	 * Percentage of completely matched sentences in the set
	 */
	float completeMatch;

	/**
	 * crossing brackets per sentence for the set, times 100.
	 */
	float averageCrossing;

	/**
	 * percentage of no crossing sentences.
	 */
	float averageNoCrossing;

	/**
	 * percentage of sentences with two or fewer crossing brackets.
	 */
	float averageTwoOrLessCrossing;
	/**
	 * Tagging accuracy for the set
	 */
	float taggingAccuracy;
	
	/**
	 * number of gold tree nodes deleted when grammaticality of test sentence is poor.
	 */
	int deletedGoldNodes;
	
	/**
	 * number of gold tree part of speech nodes deleted when grammaticality of test sentence is poor.
	 */
	int deletedGoldPosNodes;
	
	/**
	 * number of gold tree leaves that have no parent deleted when grammaticality of test sentence is poor.
	 */
	int deletedGoldLeaves;
	
	/**
	 * number of test tree nodes deleted when grammaticality of test sentence is poor.
	 */
	int deletedTestNodes;
	
	/**
	 * number of test tree part of speech nodes deleted when grammaticality of test sentence is poor.
	 */
	int deletedTestPosNodes;
	
	/**
	 * number of test tree leaves that have no parent deleted when grammaticality of test sentence is poor.
	 */
	int deletedTestLeaves;
	
	/**
	 * The number of word length of the longest sentence included in the calculation.
	 */
	int cutoff;

	/**
	 * Does not set identificationProperties, so getIdentificationProperties returns null for lists
	 * built this way.
	 */
	public EvalbList(File baseDir){
		super(baseDir);
	}

	
	/**
	 * Constructs an empty EvalBList
	 * @param identifications Information about this EvalbList's parent tests
	 *
	 */
	public EvalbList(PropertiesIdentification... identifications) {
		this(new DataBaseIO(), identifications);
	}
	
	/**
	 * Constructs an empty EvalBList
	 * @param dataBaseIO A class that shows how to load and save the list.
	 * @param identifications Information about this EvalbList's parent tests
	 *
	 */
	public EvalbList(DataBaseIO dataBaseIO, PropertiesIdentification... identifications) {
		super();
		// The creation date is recorded, keyed by the Date class name, before this list is handed
		// to setBaseDirectory among the identifications.
		Date date = new Date();
		identificationProperties = new Properties();
		identificationProperties.setProperty(Date.class.getCanonicalName(), date.toString());
		// A null varargs array counts as no identifications. The copy has one extra slot for this
		// list, placed last: two identifications give an array of three with this at index 2.
		int length = 0;
		if ( identifications != null ) length = identifications.length;
		PropertiesIdentification[] idents = new PropertiesIdentification[length+1];
		for (int i = 0; i < length; i++) {
			idents[i] = identifications[i];
		}
		idents[length] = this;
		
		super.setBaseDirectory( dataBaseIO, idents );
		
	}
	
	/**
	 * Tallies up the results of the EvalbKs in this list, with no cutoff.  See
	 * {@link EvalbList#calcResult(int)} for calculating the results with a cutoff.
	 * 
	 * This method assumes that all sentences will be included in the calculation.
	 *
	 */
	public void calcResult(){
		// Integer.MAX_VALUE lets every sentence pass the words <= cutoff test, so none is
		// excluded.
		calcResult(Integer.MAX_VALUE);
	}
	

	/**
	 * Tallies up the results of the EvalbKs in this list, including only sentences with at most
	 * cutoffLength words, and saves the list.  See
	 * {@link EvalbList#calcResult()} for calculating the results without a cutoff.
	 *
	 */
	public void calcResult(int cutoffLength){
		// Every total is reset first, so calling again with another cutoff recomputes from scratch
		// and does not add to the previous run.
		cutoff = cutoffLength;
		words = 0; 
		matchedBrackets = 0;
		testBrackets = 0;
		goldBrackets = 0;
		correctTags = 0;
		twoOrLessCrossingSentences = 0;
		noCrossingSentences = 0;
		crossings = 0;
		matchedBracketsUnlabeled = 0;
		completelyMatchedSentences = 0;
		completelyMatchedSentencesUnlabeled = 0;
		deletedGoldLeaves = 0;
		deletedGoldNodes = 0;
		deletedGoldPosNodes = 0;
		deletedTestLeaves = 0;
		deletedTestNodes = 0;
		deletedTestPosNodes = 0;
		
		// sentences counts only the entries within the cutoff, the same ones the bracket, word and
		// tag totals cover, so the per-sentence percentages below divide by that count.
		sentences = 0;
		for ( int i = 0; i < this.size(); i++ ){
			EvalbK ebk = this.get(i);
			// The cutoff is inclusive: with cutoff 40, a 40-word sentence is counted and a 41-word
			// one is not.
			if ( ebk.getWords() <= cutoff ){
				sentences++;
				deletedGoldLeaves += ebk.getDeletedGoldLeaves();
				deletedGoldNodes += ebk.getDeletedGoldNodes();
				deletedGoldPosNodes += ebk.getDeletedGoldPosNodes();
				deletedTestLeaves += ebk.getDeletedTestLeaves();
				deletedTestNodes += ebk.getDeletedTestNodes();
				deletedTestPosNodes += ebk.getDeletedTestPosNodes();
				
				words += ebk.getWords();
				// Nodes deleted for poor grammaticality are taken out of the bracket totals, so
				// they count against neither recall nor precision. A sentence with 20 gold
				// brackets and 3 deleted gold nodes adds 17.
				goldBrackets += ebk.getGoldBrackets() - ebk.getDeletedGoldNodes();
				testBrackets += ebk.getTestBrackets() - ebk.getDeletedTestNodes();
				matchedBrackets += ebk.getMatchedBrackets();
				matchedBracketsUnlabeled += ebk.getMatchedBracketsUnlabeled();
				if ( ebk.isCompletelyMatched() ){
					completelyMatchedSentences++;
				}
				if ( ebk.isCompletelyMatchedUnlabeled() ){
					completelyMatchedSentencesUnlabeled++;
				}
				crossings += ebk.getCrossings();
				if ( ebk.isNoCrossing() ){
					noCrossingSentences++;
				}
				if ( ebk.isTwoOrLessCrossing() ){
					twoOrLessCrossingSentences++;
				}
				
				correctTags += ebk.getCorrectTags();
			}
		}
		
		// All rates are percentages: 45 matched of 50 test brackets gives a labeled precision of
		// 90.0. Float division means a zero denominator, as with an empty list, yields NaN or
		// infinity and does not throw.
		labeledPrecision = (float)matchedBrackets / (float)testBrackets * 100.0f;
		labeledRecall = (float)matchedBrackets / (float)goldBrackets * 100.0f;
		unlabeledPrecision = (float)matchedBracketsUnlabeled / (float)testBrackets * 100.0f;
		unlabeledRecall = (float)matchedBracketsUnlabeled / (float)goldBrackets * 100.0f;
		completeMatch = (float)completelyMatchedSentences / (float)sentences * 100.0f;
		// Crossings per sentence times 100: 30 crossings over 20 sentences gives 150.0.
		averageCrossing = (float)crossings / (float) sentences * 100.0f;
		averageNoCrossing = (float)noCrossingSentences / (float) sentences * 100.0f;
		averageTwoOrLessCrossing = (float)twoOrLessCrossingSentences / (float) sentences * 100.0f;
		taggingAccuracy = (float)correctTags / (float)words * 100.0f;
		// Saving after the rates are set means the stored list carries the totals for this cutoff.
		getDataBaseIO().saveObject( this, super.getBaseDir() );
		
		
	}
	
	public float getAverageCrossing() {
		return averageCrossing;
	}
	public float getAverageNoCrossing() {
		return averageNoCrossing;
	}
	public float getAverageTwoOrLessCrossing() {
		return averageTwoOrLessCrossing;
	}
	
	public int getCompletelyMatchedSentences() {
		return completelyMatchedSentences;
	}
	
	public int getCompletelyMatchedSentencesUnlabeled() {
		return completelyMatchedSentencesUnlabeled;
	}
	
	public float getCompleteMatch() {
		return completeMatch;
	}
	
	public int getCorrectTags() {
		return correctTags;
	}
	
	public int getCrossings() {
		return crossings;
	}
	

	/**
	 * returns the number of words for the longest sentence included in the calculations.  Other sentences 
	 * may have been discarded.
	 * @return the word cutoff used in the last calculation.
	 */
	public int getCutoff() {
		return cutoff;
	}
	
	public int getGoldBrackets() {
		return goldBrackets;
	}
	
	public float getLabeledPrecision() {
		return labeledPrecision;
	}
	
	public float getLabeledRecall() {
		return labeledRecall;
	}
	
	public int getMatchedBrackets() {
		return matchedBrackets;
	}
	
	public int getMatchedBracketsUnlabeled() {
		return matchedBracketsUnlabeled;
	}
	
	public int getNoCrossingSentences() {
		return noCrossingSentences;
	}
	
	public int getSentences() {
		return sentences;
	}
	
	public float getTaggingAccuracy() {
		return taggingAccuracy;
	}
	
	public int getTestBrackets() {
		return testBrackets;
	}
	
	public int getTwoOrLessCrossingSentences() {
		return twoOrLessCrossingSentences;
	}
	
	public float getUnlabeledPrecision() {
		return unlabeledPrecision;
	}
	
	public float getUnlabeledRecall() {
		return unlabeledRecall;
	}

	/**
	 * @return number of gold tree leaves deleted when grammaticality of test sentence is poor.
	 */
	public int getDeletedGoldLeaves() {
		return deletedGoldLeaves;
	}

	/**
	 * @return number of gold tree nodes deleted when grammaticality of test sentence is poor.
	 */
	public int getDeletedGoldNodes() {
		return deletedGoldNodes;
	}

	/**
	 * @return number of gold tree part of speech nodes deleted when grammaticality of test sentence is poor.
	 */
	public int getDeletedGoldPosNodes() {
		return deletedGoldPosNodes;
	}

	/**
	 * @return number of test tree leaves deleted when grammaticality of test sentence is poor.
	 */
	public int getDeletedTestLeaves() {
		return deletedTestLeaves;
	}

	/**
	 * @return number of test tree nodes deleted when grammaticality of test sentence is poor.
	 */
	public int getDeletedTestNodes() {
		return deletedTestNodes;
	}

	/**
	 * @return number of test tree part of speech nodes deleted when grammaticality of test sentence is poor.
	 */
	public int getDeletedTestPosNodes() {
		return deletedTestPosNodes;
	}

	/**
	 * @return number of words in all the sentences included in the calculation.
	 */
	public int getWords() {
		return words;
	}
	
	
	/**
	 * used for testing only.
	 */
	public static void main( String[] args ){
		
		// usage: EvalbList [goldFile [testFile [resultDir]]]
		DerivationTree goldTree = DerivationTree.makeDerivationTrees(PennTreeBuffer.COMBINED, 
				new File(args.length > 0 ? args[0] : "C:/WorkingFiles/java/tools/evalb/evalb/sample.gld"), false, new LCRuleSet())[0];
		DerivationTree testTree = DerivationTree.makeDerivationTrees(PennTreeBuffer.COMBINED, 
				new File(args.length > 1 ? args[1] : "c:\\WorkingFiles\\java\\tools\\evalb\\evalb\\sample.gld2"), false, new LCRuleSet())[0];
		ArrayList<String> dl = new ArrayList<String>();
		ArrayList<String> dlp = new ArrayList<String>();
		ArrayList<String> dlb = new ArrayList<String>();
		
		// Prints the gold tree's nodes in brace order as a quick view of its structure.
		BraceOrderIterator boit = new BraceOrderIterator(goldTree.getRoot());
		while ( boit.hasNext() ) {
			System.out.print(boit.next().getUserObject() + ", ");
		}
		
		EvalbK ebk = new EvalbK( goldTree, testTree, dl, dlp, dlb );
		EvalbList el = new EvalbList(new File(args.length > 2 ? args[2] : "h:/data/parseResults/"));
		el.add(ebk);
		el.calcResult();
		System.out.println("result: " + el.getLabeledPrecision() );
		System.out.println("accuracy: " + el.getTaggingAccuracy() );
		System.out.println("UnLabeled Recall: " + el.getUnlabeledRecall() );
		System.out.println("Labeled Recall: " + el.getLabeledRecall() );
		System.out.println("Labeled Recall: " + ebk.getMatchedBrackets() + "/" + ebk.getGoldBrackets() );
		System.out.println("bracket diff: " + ebk.getBracketDifferences().getSize() );
		System.out.println("gold: " + goldTree.toEvalbFormat() );
		System.out.println("test: " + testTree.toEvalbFormat() );
		System.out.println("gold: " + goldTree.toRawText() );
		System.out.println("test: " + testTree.toRawText() );
		DifferenceMapSet set = ebk.getLexicalDifferences();
		System.out.println(set.getSize());
		PairedTreeController controller = new PairedTreeController(ebk);
		new TestFrame(controller.getGoldViewer());
		new TestFrame(controller.getTestViewer());
	}
	
	
}
