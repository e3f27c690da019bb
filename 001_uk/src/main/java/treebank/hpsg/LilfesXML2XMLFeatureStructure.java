/*
 * Turns LiLFeS realize XML output, one feature structure per line, into HPSG feature structures
 * and serializes them to files. Run with -xml2hpsg, main builds an instance and calls
 * searchHPSGTree. That method reads derivations one at a time, wraps each in an
 * HPSGDerivationTree, and finds the Penn treebank tree with the same words. Matches are saved per
 * section. Otherwise main parses every line and writes numbered zip files of treesPerFile
 * structures each, which loadXMLFeatureStructure and loadXHTMLFeatureStructure read back by
 * tree-number range. changePennSectionTo sets pennBuffer, trees and hpsgSectionDir together, and
 * it must run before findTreeNumber(int, ...) or saveHPSGTree.
 */
package treebank.hpsg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import calbezo.data.CrawlScheduler;

import treebank.DerivationNode;
import treebank.DerivationTree;
import treebank.LCRuleSet;
import treebank.PennTreeBuffer;

/**
 * LilfesXMLはLiLFeS realizeコマンドの出力の'--xml'オプションの結果である。<br>
 * 本クラスはLiLFeS realizeコマンドすなわち<br>
 * realize +sin --xml input.eng | tee a.xml<br>
 * の結果をもとに特徴構造を生成し、直列化するものである。
 * 各行は一つ1行が一つのデータに対応する。
 */
public class LilfesXML2XMLFeatureStructure {

	
	/**
	 * Section ranges; toString gives the text used as both the directory name and the file-name
	 * prefix, as in baseDir/02-21/02-21-01.
	 */
	public enum SectionGroup {
		Section2_21("02-21"),
		Section22("22"),
		Section23("23");

		private final String text;

		private SectionGroup(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
		
	}
	
	/**
	 * Structures per serialized file; main groups lines by it and the load methods divide tree
	 * numbers by it, so with 1, tree n lives in file n+1.
	 */
	private static int treesPerFile = 1;
	
	private File hpsgBaseDir;
	
	/**
	 * Output directory for the current section, hpsgBaseDir/<section>; replaced only by
	 * changePennSectionTo.
	 */
	private File hpsgSectionDir;
	
	/**
	 * Always replaced together with trees so that tree indexes refer to the section whose number
	 * names the saved files.
	 */
	private PennTreeBuffer pennBuffer;
	private ArrayList<DerivationTree> trees;
	
	private static final String escapedDoubleQuotation = "&quot;";
	
	/**
	 * The name takes its section from pennBuffer, so section 3 and tree 17 give
	 * hpsgBaseDir/3/3-17.HPSGDerivationTree; an existing file is kept unless overwrite is true.
	 */
	public void saveHPSGTree(int treeNumber, HPSGDerivationTree hpsgTree, boolean overwrite) {
		File hpsgTreeFile = new File(hpsgSectionDir, pennBuffer.getStartSection() + "-" + treeNumber + ".HPSGDerivationTree");
		if (!hpsgTreeFile.exists() || overwrite) {
			CrawlScheduler.saveObject(hpsgTreeFile, hpsgTree, true);	
		}
	}
	
	/**
	 * The derivations file read by searchHPSGTree (argument of -xml2hpsg).
	 */
	private String pennXMLPath = "/home/users/researcher/pennderiv/02-21.new.xml";

	/**
	 * Walks the derivation file and the Penn sections 2 to 21 in step, each derivation being
	 * searched from the index of the previous match. On a miss the same derivation is retried from
	 * tree 0 of the next section.
	 */
	public void searchHPSGTree(boolean overwrite) {
		
		
		int startSection = 2;
		
		File xmlFile = new File(pennXMLPath);
		
		changePennSectionTo(startSection);
		BufferedReader bin = null;
		try {
			bin = new BufferedReader(new FileReader(xmlFile));
			System.out.println("reading " + xmlFile.getAbsolutePath() + " ...");
			
			HPSGFeatureStructure xmlfs = null;
			xmlfs = createSingleXMLFeatureStructure(bin);
			HPSGDerivationTree hpsgTree = new HPSGDerivationTree(xmlfs);
			
			
			int treeNum = 0;
			do {
				// Starting at the last matched index assumes derivations appear in treebank order;
				// earlier trees of the section are never tried again.
				treeNum = findTreeNumber(treeNum, hpsgTree);
				if (treeNum != -1) {
					saveHPSGTree(
							treeNum, 
							hpsgTree, 
							overwrite
					);
					xmlfs = createSingleXMLFeatureStructure(bin);
					if (xmlfs == null) {
						return;
					}
					hpsgTree = new HPSGDerivationTree(xmlfs);
				}
				else {
					// Section 21 is the last one, so a derivation not found there ends the run.
					if (pennBuffer.getStartSection() == 21) {
						return;
					}
					changePennSectionTo(pennBuffer.getStartSection() + 1);
					treeNum = 0;
				}
			} while (xmlfs != null);
			
		} catch (FileNotFoundException e) {e.printStackTrace();}
		catch (IOException ioe) { ioe.printStackTrace(); }
		catch (Exception e) { e.printStackTrace(); }
		finally {
			// Runs for the early returns as well as for exceptions, so the reader is closed
			// however the loop ends.
			if (bin != null) { try { bin.close(); } catch (IOException ioe) { ioe.printStackTrace(); } }
		}
		
	}
	
	/**
	 * Passing section as both bounds loads exactly one section; trees and the output directory are
	 * switched at the same time to keep saved names consistent.
	 */
	private void changePennSectionTo(int section) {
		pennBuffer = new PennTreeBuffer(PennTreeBuffer.COMBINED, section, section, true, new LCRuleSet());
		trees = pennBuffer.getAllTrees();
		
		hpsgSectionDir = new File(hpsgBaseDir, Integer.toString(section));
		System.out.println("section changed to: " + section);
	}
	
	/**
	 * Only picks the output root by platform; no Penn section is loaded until searchHPSGTree calls
	 * changePennSectionTo.
	 */
	public LilfesXML2XMLFeatureStructure() {
		
		int section = 2;
		
		boolean windows = System.getProperty("os.name").contains("Windows");
		
		if (windows) {
			new File("\\\\fileserver.example\\home\\researcher\\pennderiv\\new\\");
		}
		
		if (windows) {
			hpsgBaseDir = new File("\\\\fileserver.example\\home\\researcher\\pennderiv\\hpsg\\");
		}
		else {
			hpsgBaseDir = new File("/works/storage/researcher/hpsg/");
		}
		
		// mkdir creates only the last path element and returns false if a parent is absent.
		if (!hpsgBaseDir.exists()) { hpsgBaseDir.mkdir(); }
		
		System.out.println("initialized. ");
		
		System.out.println("hpsg tree made.");
		
	}
	
	
	/**
	 * Loads every serialized feature structure in the input directory, searches the current
	 * section from tree 0 and moves to later sections until the tree matches or section 21 is
	 * reached; matches are saved without overwriting.
	 */
	@Deprecated
	public LilfesXML2XMLFeatureStructure(boolean deprecated) {
		
		int section = 2;
		PennTreeBuffer pennBuffer = new PennTreeBuffer(PennTreeBuffer.COMBINED, section, section, true, new LCRuleSet());
		ArrayList<DerivationTree> trees = pennBuffer.getAllTrees();
		
		boolean windows = System.getProperty("os.name").contains("Windows");
		
		File xmlBaseDir;
		if (windows) {
			xmlBaseDir = new File("\\\\fileserver.example\\home\\researcher\\pennderiv\\new\\");
		}
		else {
			xmlBaseDir = new File("/home/users/researcher/pennderiv/new/02-21/");	
		}
		

		if (!xmlBaseDir.exists()) { xmlBaseDir.mkdir(); }
		
		File xmlSectionDir = new File(xmlBaseDir, "02-21");
		
		File hpsgBaseDir;
		if (windows) {
			hpsgBaseDir = new File("\\\\fileserver.example\\home\\researcher\\pennderiv\\hpsg\\");
		}
		else {
			hpsgBaseDir = new File("/home/users/researcher/pennderiv/hpsg/");
		}
		
		if (!hpsgBaseDir.exists()) { hpsgBaseDir.mkdir(); }
		
		File hpsgSectionDir = new File(hpsgBaseDir, Integer.toString(section));
		
		File[] files = xmlBaseDir.listFiles();
		
		for (int i = 0; i < files.length; i++) {
			
			File file = files[i];
			Object fs = CrawlScheduler.loadObject(file, true, false);
			
			// A file may hold a single structure or a list; for a list only the first element is
			// used.
			HPSGDerivationTree hpsgTree = new HPSGDerivationTree(fs instanceof HPSGFeatureStructure ? (HPSGFeatureStructure)fs : ((ArrayList<HPSGFeatureStructure>)fs).get(0));
			
			int treeNumber;
			do {
				treeNumber = findTreeNumber(trees, 0, hpsgTree);
				if (treeNumber == -1) {
					if (section >= 21) {
						break;
					}
					section++;
					System.out.println("section changed to: " + section);
					pennBuffer = new PennTreeBuffer(PennTreeBuffer.COMBINED, section, section, true, new LCRuleSet());
					trees = pennBuffer.getAllTrees();
					
					hpsgSectionDir = new File(hpsgBaseDir, Integer.toString(section));
				}
				else {
					CrawlScheduler.saveObject(
							new File(hpsgSectionDir, section + "-" + treeNumber + ".HPSGDerivationTree"), 
							hpsgTree, 
							false
					);
				}
			} while (treeNumber == -1);
			
			System.out.println("tree not found in penn treebank: #" + i);
		}
		
		System.out.println("feature structures loaded.");
		
		System.out.println("hpsg tree made.");
		
	}
	
	/**
	 * Strips one "&quot;" from each end, so "&quot;dog&quot;" gives "dog". Returns null unless
	 * both ends carry it.
	 */
	public static String trimDoubleQuotations(String str) {
		
		// Both ends are tested separately, so "&quot;&quot;" yields the empty string.
		if (str.startsWith(escapedDoubleQuotation) && str.endsWith(escapedDoubleQuotation)) {
			return str.substring(escapedDoubleQuotation.length(), str.length() - escapedDoubleQuotation.length());
		}
		return null;
	}
	
	private int findTreeNumber(int startTreeNum, HPSGDerivationTree tree) {
		// Searches the trees of the section most recently set by changePennSectionTo.
		return findTreeNumber(trees, startTreeNum, tree);
	}
	
	/**
	 * Collects the INPUT value of each HPSG leaf in order, then returns the first Penn tree index
	 * from startTreeNum whose leaves match, or -1.
	 */
	private int findTreeNumber(ArrayList<DerivationTree> trees, int startTreeNum, HPSGDerivationTree hpsgTree) {
		
		ArrayList<String> inputs = new ArrayList<String>();
		List<DerivationNode> leveas = hpsgTree.getRoot().getLeafNodes();
		System.out.print("input: ");
		for (int i = 0; i < leveas.size(); i++) {
			DerivationNode leaf = leveas.get(i);
			HPSGFeatureStructure xmlfs = (HPSGFeatureStructure)leaf.getUserObject();
			Feature inputFeature = xmlfs.searchFeature("INPUT");
			System.out.print(" " + inputFeature.getNonReferringValue());
			String valueStr = inputFeature.getNonReferringValue().toString();	
			inputs.add(valueStr);
		} System.out.println("");
		int failed = 0;
		for (int i = startTreeNum; i < trees.size(); i++) {
			DerivationTree tree = trees.get(i);
			// These deletions modify the trees held in the list, so a tree is already normalized
			// when a later search reaches it again; they remove punctuation and empty nodes that
			// have no HPSG input.
			tree.deleteEpsilonBranches();
			tree.deleteEmptyNodes();
			tree.deleteAllExclamationsAndQuestions();
			tree.deleteLastPeriodKinds();
			tree.deletePeriodKindsBeforeQuotation();
			
			List<DerivationNode> terminals = tree.getRoot().getLeafNodes();
			// Only the first ten compared trees are printed to keep the log short.
			if (failed < 10) {
				System.out.println("terminals: " + terminals);
			}
			if (listStringEquals(terminals, inputs)) {
				return i;
			}
			failed++;
		}
		return -1;
	}
	
	/**
	 * Compares token strings pairwise; when they differ and the l1 token is ".", that token is
	 * skipped and the next one compared. It returns true once either list runs out, so inputs [a,
	 * b] against terminals [a, ., b, c] match.
	 */
	private static boolean listStringEquals(List<DerivationNode> l1, List l2) {
		
		String l1str, l2str; int i = 0, j = 0;
		while (i < l2.size() && j < l1.size()) {
			if (i != 0) {
				System.out.print(i + "/" + l2.get(i) + "==" + l1.get(i) + " ");	
			}
			
			l2str = l2.get(i).toString();
			l1str = l1.get(j).getUserObject().toString();
			if (!l2str.equals(l1str)) {
				// l1側に余分な"."がある場合は読み飛ばして比較する
				if (!l1str.equals(".")) { return false; }
				j++;
				if (j >= l1.size()) { break; }
				l1str = l1.get(j).getUserObject().toString();
				if (!l2str.equals(l1str)) { return false; }					
			}
			i++; j++;
		}
		System.out.println("match found! ");
		return true;
	}
	
	
	/**
	 * 特徴構造の集合を作成する
	 * @param reader
	 * @param maxTreeCount
	 * @return
	 */
	public static ArrayList<XHTMLFeatureStructure> createXHTMLFeatureStructure(BufferedReader reader, int maxTreeCount) {
		
		ArrayList<XHTMLFeatureStructure> structures = new ArrayList<XHTMLFeatureStructure>();
		String line = null;
		int count = 0;
		
		try {
			while (count < maxTreeCount && (line = reader.readLine()) != null) {
				structures.add(XHTMLFeatureStructure.makeXMLFeatureStructure(line));
				count++;
			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return structures;
	}
	
	
	/**
	 * 特徴構造の集合を作成する
	 * @param reader
	 * @param maxTreeCount
	 * @return
	 */
	public static ArrayList<HPSGFeatureStructure> createXMLFeatureStructure(BufferedReader reader, int maxTreeCount) {
		
		ArrayList<HPSGFeatureStructure> structures = new ArrayList<HPSGFeatureStructure>();
		String line = null;
		int count = 0;
		
		try {
			while (count < maxTreeCount && (line = reader.readLine()) != null) {
				structures.add(new HPSGFeatureStructure(line));
				count++;
			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return structures;
	}
	

	/**
	 * Returns null both at end of input and after an IOException, which callers treat as end of
	 * input.
	 */
	public static HPSGFeatureStructure createSingleXMLFeatureStructure(BufferedReader reader) {
		
		String line = null;
		try {
			if ((line = reader.readLine()) == null) { return null; }
			System.out.println("LilfesXML2XMLFeatureStructure.createSingleXMLFeatureStructure called.");
			StringBuilder sb = new StringBuilder(line);
			// Whitespace followed by "/>" becomes "></fs>", so <fs a="x" /> turns into <fs
			// a="x"></fs> before parsing.
			line = line.replaceAll("\\s/>", "></fs>");
			return HPSGFeatureStructure.makeHPSGFeatureStructure(line, true);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * 指定したディレクトリ構造から特徴構造を読み込む（XHTML形式）
	 * @param baseDir
	 * @param sectionGroup
	 * @param startTreeNum
	 * @param endTreeNum
	 * @return
	 */
	public static ArrayList<XHTMLFeatureStructure> loadXHTMLFeatureStructure(File baseDir, SectionGroup sectionGroup, int startTreeNum, int endTreeNum) {
				
		ArrayList<XHTMLFeatureStructure> structures = new ArrayList<XHTMLFeatureStructure>();
		
		if (!baseDir.isDirectory()) { 
			return null; 
		}
		
		// ドキュメント番号(startTreeNum)から、対応するディレクトリ・ファイルをみつけてstructuresにロードする
		for (int i = (startTreeNum / treesPerFile) + 1; i <= (endTreeNum / treesPerFile) + 1; i++) {
			File file = new File(baseDir.getAbsolutePath() + File.separator + sectionGroup.toString() + File.separator + makeFileName(sectionGroup.toString(), i));
			System.out.println("file: " + file.getAbsolutePath());
			ArrayList<XHTMLFeatureStructure> fs = (ArrayList<XHTMLFeatureStructure>)CrawlScheduler.loadObject(file, true);
			if (fs != null) { structures.addAll(fs); }
		}
		
		return structures;
	}
	
	/**
	 * 指定したディレクトリ構造から特徴構造を読み込む（Lilfes形式）
	 * @param baseDir
	 * @param sectionGroup
	 * @param startTreeNum
	 * @param endTreeNum
	 * @return
	 */
	public static ArrayList<HPSGFeatureStructure> loadXMLFeatureStructure(File baseDir, SectionGroup sectionGroup, int startTreeNum, int endTreeNum) {
				
		ArrayList<HPSGFeatureStructure> structures = new ArrayList<HPSGFeatureStructure>();
		
		if (!baseDir.isDirectory()) { 
			System.err.println("baseDir is not directory: " + baseDir.getAbsolutePath());
			return null; 
		}
		
		// ドキュメント番号(startTreeNum)から、対応するディレクトリ・ファイルをみつけてstructuresにロードする
		for (int i = (startTreeNum / treesPerFile) + 1; i <= (endTreeNum / treesPerFile) + 1; i++) {
			File file = new File(baseDir.getAbsolutePath() + File.separator + sectionGroup.toString() + File.separator + makeFileName(sectionGroup.toString(), i));
			System.out.println("file: " + file.getAbsolutePath());
			Object loaded = CrawlScheduler.loadObject(file, true);
			// Accepts a bare structure as well as a list, since main saves a bare object when
			// treesPerFile is 1.
			if (loaded instanceof HPSGFeatureStructure) { structures.add((HPSGFeatureStructure)loaded); }
			else if (loaded != null) { structures.addAll((ArrayList<HPSGFeatureStructure>)loaded); }
		}
		
		return structures;
	}
	
	
	// ディレクトリ・ファイル名の生成
	private static String makeFileName(String sectionGroupStr, int n) {
		// Pads to at least two digits: 7 gives "22-07", 123 gives "22-123".
		return sectionGroupStr + "-" + String.format("%02d", n);
	}
	
	
	/**
	 * usage: java treebank.hpsg.LilfesXML2XMLFeatureStructure [penn-xml-file] [feature-file]
	 * @param args
	 */
	public static void main(String[] args) {
		
		// -xml2hpsg [derivationsXmlFile [hpsgBaseDir]]
		if (args.length >= 1 && args[0].equals("-xml2hpsg")) {
			
			LilfesXML2XMLFeatureStructure l = new LilfesXML2XMLFeatureStructure();
			// The overrides take effect after the constructor has already created its default
			// output root.
			if (args.length > 1) l.pennXMLPath = args[1];
			if (args.length > 2) l.hpsgBaseDir = new File(args[2]);
			l.searchHPSGTree(true);
			
			return;
		}
		if (args.length != 2) {
			System.err.println("usage: java treebank.hpsg.LilfesXML2XMLFeatureStructure xmlFilePath serializedFilePath");
			System.err.println("example: java treebank.hpsg.LilfesXML2XMLFeatureStructure h:/pennderiv/22.xml h:/pennderiv/22/22");
			return;
		}
		
		File xmlFile = new File(args[0]);
		try {
			
			BufferedReader bin = new BufferedReader(new FileReader(xmlFile));
			System.out.println("reading " + xmlFile.getAbsolutePath() + " ...");
			
			// Numbering starts at 1 to match the +1 in the load methods.
			int count = 1;
			ArrayList<HPSGFeatureStructure> structures;
			do {
				
				structures = createXMLFeatureStructure(bin, treesPerFile);
				if (treesPerFile == 1) {
					// An empty batch means the input is used up, so nothing is written for it.
					if (!structures.isEmpty()) {
						CrawlScheduler.saveObject(
							new File(makeFileName(args[1], count) + ".zip"), 
							structures.get(0), 
							true
						);
					}
				}
				else {
					// Larger batches are saved as a list, which loadXMLFeatureStructure adds
					// element by element.
					CrawlScheduler.saveObject(
						new File(makeFileName(args[1], count) + ".zip"),
						structures, 
						true
					);					
				}
				count++;
			} while (structures.size() == treesPerFile);
			
			bin.close();
		}
		catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		}
		catch (IOException ioe) { 
			ioe.printStackTrace(); 
		}
		
	}
	
	
}
