/*
 * Turns each GDA-tagged Japanese XML file into one UIMA CAS document per getNext call. The
 * document text is the file's markup-stripped, reference-decoded content, and every annotation
 * points into it. The DOM is walked to build a tree of tag feature structures whose leaf elements
 * become content tags holding text. Later passes give leaves offsets by matching them against the
 * text, record uncovered characters, cut sentences at terminators, span inner tags over their
 * leaves, and add id-based relationships, syn-based dependencies and mph-based morphemes. All
 * per-file state sits in static fields cleared at the start of getNext, and the passes must run in
 * the order getNext calls them.
 */
package org.ixnomex.collection_reader.japanese;

import d.D;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.analysis_engine.japanese.JapanesePOSandConjugateMapper;
import org.ixnomex.shared.japanese.gda.GdaContentTag;
import org.ixnomex.shared.japanese.gda.GdaDependency;
import org.ixnomex.shared.japanese.gda.GdaRelationship;
import org.ixnomex.shared.japanese.gda.GdaTag;
import org.ixnomex.shared.japanese.gda.GdaUnTaggedString;
import org.ixnomex.shared.japanese.syntactic.JapaneseSentence;
import org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme;
import org.ixnomex.workflowui.Resources;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Because the working lists and maps are static, two instances used at once would share and clear
 * each other's state.
 */
public class GdaReader extends CollectionReader_ImplBase {

	// -----------------------------------------------------------------------
	// Class Variables.
	// -----------------------------------------------------------------------

	private static int currentFileIndex = 0;
	/**
	 * Set by initialize; getProgress reports its length as the total and hasNext compares
	 * currentFileIndex against it.
	 */
	private static File[] inputFileList;

	/**
	 * Each whitespace character here has been replaced one for one by an ideographic space, and
	 * every begin and end offset set by this class indexes into this string.
	 */
	private static String documentText = "";
	private static JCas jCas;

	/**
	 * Holds inner (non-leaf) elements in pre-order DOM order, starting with the root; leaf
	 * placeholders are never added.
	 */
	private static ArrayList<GdaTag> allGdaTags = new ArrayList<GdaTag>();
	/**
	 * Holds leaf elements in document order, which scanGdaDocumentText relies on to match them
	 * left to right against documentText.
	 */
	private static ArrayList<GdaContentTag> allGdaContentTags = new ArrayList<GdaContentTag>();
	/**
	 * Holds one-character annotations for text that no leaf covers, in text order, which
	 * setJapaneseSentence scans for terminators.
	 */
	private static ArrayList<GdaUnTaggedString> allGdaUnTaggedStrings = new ArrayList<GdaUnTaggedString>();

	/**
	 * A later tag with the same id value replaces an earlier one; content tags are stored after
	 * inner tags, so they win a duplicate.
	 */
	private static HashMap<String, GdaTag> idHashMap = new HashMap<String, GdaTag>();
	/**
	 * A leaf gets two objects, the childless placeholder in its parent's children array and a
	 * separate content tag with text and offsets; this map leads from the first to the second.
	 */
	private static HashMap<GdaTag, GdaContentTag> gdaTagSearchHm = new HashMap<GdaTag, GdaContentTag>();

	// -----------------------------------------------------------------------
	// Parameter Settings Variables.
	// -----------------------------------------------------------------------

	private String inputDirectory;

	/**
	 * Input directory containing XML files.
	 */
	public static final String PARAM_INPUTDIRECTORY = "InputDirectory";

	// -----------------------------------------------------------------------
	// Control Flags.
	// -----------------------------------------------------------------------

	private boolean useSampleData;
	/**
	 * Classpath resource parsed in place of directory files when no usable input directory is
	 * configured.
	 */
	static final String sampleFilePath = "/org/ixnomex/collection_reader/japanese/gda/00105.dict.xml";

	// -----------------------------------------------------------------------
	// Methods.
	// -----------------------------------------------------------------------

	/**
	 * Closes the collection reader.
	 */
	public void close() throws IOException {
	}

	/**
	 * Gets the current progress of the collection reader.
	 */
	public Progress[] getProgress() {
		// Completed count is currentFileIndex and total is the listing length, so in sample mode
		// the total is zero.
		return new Progress[] { new ProgressImpl(currentFileIndex, inputFileList.length, "entities") };
	}

	/**
	 * Initializes the collection reader. This method is called after all
	 * initial configuration parameters have been passed in, but before any text
	 * is loaded. In this case, it lists all files in the input directory
	 * (specified by the configuration parameter PARAM_INPUTDIRECTORY), or falls
	 * back to the bundled sample file if the directory is missing.
	 */
	public void initialize() throws ResourceInitializationException {
		super.initialize();
		UimaContext aContext = super.getUimaContext();
		// Get config. parameter values
		inputDirectory = (String) aContext.getConfigParameterValue(PARAM_INPUTDIRECTORY);

		// A missing parameter switches to the bundled sample file.
		if (inputDirectory == null) { // No input directory
			useSampleData = true;
		} else { // Looking for the files
			File file = new File(inputDirectory);
			// A path that does not exist or is a plain file also falls back to the sample.
			useSampleData = !file.exists() || !file.isDirectory();
			if (!useSampleData) {
				// Every entry is kept, with no filtering by name or type, and the order is
				// whatever listFiles returns; each entry is parsed in turn by getNext.
				inputFileList = file.listFiles();
				if (inputFileList.length > 0)
					currentFileIndex = 0;
			}
		}

		if (useSampleData) {
			// An empty array keeps getProgress and hasNext working on a non-null list while the
			// sample is used.
			inputFileList = new File[0];
			currentFileIndex = 0;
		}
	}

	/**
	 * Returns true if there are more files to be processed.
	 */
	public boolean hasNext() throws IOException, CollectionException {
		if (useSampleData) {
			// True only until the first getNext clears useSampleData; after that currentFileIndex
			// is 1 against an empty list, so exactly one sample document is produced.
			return true; // Need at least one to build sample annotations.
		}
		if (currentFileIndex < inputFileList.length) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads the current GDA file into the given CAS and annotates it, then
	 * advances to the next file.
	 */
	public void getNext(CAS aCas) throws IOException, CollectionException {

		try {
			// Stored statically so the static helper methods create their feature structures in
			// this CAS.
			jCas = aCas.getJCas();

			// Cleared first so tags and ids from the previous file cannot leak into this document.
			allGdaTags.clear();
			allGdaContentTags.clear();
			allGdaUnTaggedStrings.clear();

			idHashMap.clear();
			gdaTagSearchHm.clear();

			if (D.d)
				System.err.println("#####################################");
			if (D.d)
				System.err.println("OUTPUTING No." + currentFileIndex + " xml file.");

			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// External general and parameter entities are switched off, so the parser does not
				// load entity content from outside the file.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				// load xml file into JCas
				InputStream inputStream;

				// The file is opened twice: here for the DOM, and again in getGdaString, where it
				// is read as Shift-JIS text.
				if (useSampleData)
					inputStream = Resources.getResourceAsStream(sampleFilePath);
				else {
					File file = inputFileList[currentFileIndex];
					inputStream = new BufferedInputStream(new FileInputStream(file));
				}

				Document document = db.parse(inputStream);

				documentText = getCasDocumentText();
				documentText = documentText.replaceAll("\\s", "　");
				jCas.setDocumentText(documentText);

				if (D.d)
					System.err.println(documentText);

				// Tag parse
				Node rootElement = document.getDocumentElement();
				// The root's holder is created here; every other tag's holder is created by its
				// parent's setGdaTag.
				GdaTag rootGt = new GdaContentTag(jCas);
				getAllGdaTags(rootElement, rootGt, null);

				// Leaf offsets must be set here before setTreeGdaTagsIndexes reads them, and the
				// untagged strings made here are what setJapaneseSentence scans.
				scanGdaDocumentText();
				setJapaneseSentence();

				setTreeGdaTagsIndexes();

				// The id map must be filled before setIdRef, which iterates over its keys.
				getAllIdHm();

				setIdRef();
				setDependency();

				getAllMorphemes();

			} catch (Exception e) {
				// Any failure in parsing or annotation is printed and the remaining passes for
				// this file are skipped, while the index below still advances.
				e.printStackTrace();
			}

			currentFileIndex++;

		} catch (CASException e) {
		}

		// After the first document, hasNext falls back to comparing the index with the empty list,
		// which ends the collection.
		if (useSampleData) {
			useSampleData = false;
		}
	}

	private String getCasDocumentText() {
		String gdaString = getGdaString();
		// The reluctant pattern removes each run from "<" to the nearest ">", and decoding then
		// makes the text match DOM values; for example "<w>A&amp;B</w>" becomes "A&amp;B" and then
		// "A&B".
		return decodeReferences(gdaString.replaceAll("<.*?>", ""));
	}

	private static String decodeReferences(String str) {
		// Group 1 captures a hex or decimal character reference or one of the five predefined
		// entity names; any other "&...;" run is left as is.
		Matcher matcher = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String ref = matcher.group(1);
			String ch;
			// For "&#x41;" the group is "#x41", the hex digits 41 parse to 65, and the result is
			// "A".
			if (ref.startsWith("#x"))
				ch = new String(Character.toChars(Integer.parseInt(ref.substring(2), 16)));
			else if (ref.startsWith("#"))
				ch = new String(Character.toChars(Integer.parseInt(ref.substring(1))));
			else if (ref.equals("amp"))
				ch = "&";
			else if (ref.equals("lt"))
				ch = "<";
			else if (ref.equals("gt"))
				ch = ">";
			else if (ref.equals("quot"))
				ch = "\"";
			else
				ch = "'";
			// quoteReplacement stops "$" or "\" in the decoded character from being read as group
			// references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(ch));
		}
		// Copies the text after the last reference, or the whole string when none matched.
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Read GDA file as Shift-JIS
	 * 
	 * @return GDA file content
	 */
	private String getGdaString() {
		// On any failure the text read so far is returned, possibly "", and the error is printed.
		String rtStr = "";
		try {
			InputStream inputStream;

			if (useSampleData)
				inputStream = Resources.getResourceAsStream(sampleFilePath);
			else
				inputStream = new FileInputStream(inputFileList[currentFileIndex].toString());

			// The text is always decoded as Shift-JIS, whatever encoding the XML declaration
			// names.
			InputStreamReader inFile = new InputStreamReader(inputStream, "Shift-JIS");
			BufferedReader inBuffer = new BufferedReader(inFile);
			String inputCurrentLine = "";

			// readLine drops line terminators, so lines are joined with no separator;
			// scanGdaDocumentText strips CR and LF from leaf text to match.
			while ((inputCurrentLine = inBuffer.readLine()) != null) {
				rtStr += inputCurrentLine;
			}
			inBuffer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtStr;
	}

	/**
	 * Recursive: currentGt is the holder already created for this element by the parent's
	 * setGdaTag, and parentGt is null for the root.
	 */
	private static void getAllGdaTags(Node element, GdaTag currentGt, GdaTag parentGt) {

		NodeList elements = element.getChildNodes();

		// An element is a leaf only if it has exactly one child, that child is a text node, and
		// its value is non-empty; an empty element takes the first branch as a childless inner
		// tag.
		if (!(elements.getLength() == 1 && element.getFirstChild().getNodeType() == Node.TEXT_NODE && !element
				.getFirstChild().getNodeValue().equals(""))) {

			// Returns the holders for the non-text children, keyed by position among those
			// children only.
			HashMap<Integer, GdaTag> childArr = setGdaTag(currentGt, parentGt, element, elements);

			allGdaTags.add(currentGt);

			// Only non-text nodes advance the key, so for children [text, a, text, b], a gets
			// holder 0 and b gets holder 1.
			int currentChildIndex = 0;
			for (int i = 0; i < elements.getLength(); i++) {
				Node elem = elements.item(i);
				if (elem.getNodeType() != Node.TEXT_NODE) {
					GdaTag gt = childArr.get(currentChildIndex);
					currentChildIndex++;
					getAllGdaTags(elem, gt, currentGt);
				}
			}
		} else {
			// The leaf's text goes into a new content tag, while currentGt, the parent's
			// placeholder, is filled with name and attributes; the map links the two.
			GdaContentTag gct = new GdaContentTag(jCas);
			gct = setGdaContentTag(gct, parentGt, element, elements);
			allGdaContentTags.add(gct);
			setGdaTag(currentGt, parentGt, element, elements);
			gdaTagSearchHm.put(currentGt, gct);
			if (D.d)
				System.err.println(currentGt.getTagName() + "," + gct.getTagName() + "," + gct.getTagContent());
		}
	}

	/**
	 * Sets name, a tag level that is always 0, attributes, parent and child holders on gt, and
	 * returns the holders so getAllGdaTags can recurse into them.
	 */
	private static HashMap<Integer, GdaTag> setGdaTag(GdaTag gt, GdaTag parentGt, Node element, NodeList elements) {

		HashMap<Integer, GdaTag> rtArr = new HashMap<Integer, GdaTag>();

		String tagName = element.getNodeName();
		gt.setTagName(tagName);

		int tagLevelIndex = 0;
		gt.setTagLevelIndex(tagLevelIndex);

		NamedNodeMap attributes = element.getAttributes();

		// Names and values are parallel arrays, each wrapped in a one-slot FSArray; readers take
		// slot 0 and use a name's index to find its value.
		StringArray nSA = new StringArray(jCas, attributes.getLength());
		StringArray vSA = new StringArray(jCas, attributes.getLength());

		FSArray attributesNameArray = new FSArray(jCas, 1);
		FSArray attributesValueArray = new FSArray(jCas, 1);
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			nSA.set(i, attribute.getNodeName());
			vSA.set(i, attribute.getNodeValue());
		}
		attributesNameArray.set(0, nSA);
		attributesValueArray.set(0, vSA);
		gt.setAttributes(attributesNameArray);
		gt.setElements(attributesValueArray);
		gt.setParent(parentGt);

		// For a leaf this count is zero, which gives the placeholder an empty children array where
		// getTreeFirstGdaTag and getTreeLastGdaTag stop.
		int tagElementsCnt = 0;
		for (int i = 0; i < elements.getLength(); i++) {
			if (elements.item(i).getNodeType() != Node.TEXT_NODE) {
				tagElementsCnt++;
			}
		}

		FSArray childrenTags = new FSArray(jCas, tagElementsCnt);
		for (int i = 0; i < tagElementsCnt; i++) {
			// Every holder is created as a GdaContentTag, even for elements that turn out to be
			// inner tags.
			GdaTag childGt = new GdaContentTag(jCas);
			childrenTags.set(i, childGt);
			rtArr.put(i, childGt);
		}
		gt.setChildren(childrenTags);
		return rtArr;
	}

	/**
	 * Fills a content tag the same way as setGdaTag, but with no children and with the leaf's text
	 * as content.
	 */
	private static GdaContentTag setGdaContentTag(GdaContentTag gct, GdaTag parentGt, Node element, NodeList elements) {

		String tagName = element.getNodeName();
		gct.setTagName(tagName);

		int tagLevelIndex = 0;
		gct.setTagLevelIndex(tagLevelIndex);

		NamedNodeMap attributes = element.getAttributes();

		StringArray nSA = new StringArray(jCas, attributes.getLength());
		StringArray vSA = new StringArray(jCas, attributes.getLength());

		FSArray attributesNameArray = new FSArray(jCas, 1);
		FSArray attributesValueArray = new FSArray(jCas, 1);
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			nSA.set(i, attribute.getNodeName());
			vSA.set(i, attribute.getNodeValue());
		}
		attributesNameArray.set(0, nSA);
		attributesValueArray.set(0, vSA);
		gct.setAttributes(attributesNameArray);
		gct.setElements(attributesValueArray);
		gct.setParent(parentGt);

		// The leaf test in getAllGdaTags guarantees that this first child is a non-empty text
		// node.
		String tagContent = element.getFirstChild().getNodeValue();
		gct.setTagContent(tagContent);

		return gct;
	}

	/**
	 * Returns the argument itself when it is one of the listed punctuation marks or the
	 * ideographic space, and "unknown" otherwise.
	 */
	private String getSkipStr(String str) {
		String rtStr = "unknown";

		if (str.equals("。"))
			rtStr = "。";
		else if (str.equals("!"))
			rtStr = "!";
		else if (str.equals("?"))
			rtStr = "?";
		else if (str.equals("！"))
			rtStr = "！";
		else if (str.equals("？"))
			rtStr = "？";
		else if (str.equals("　"))
			rtStr = "　";
		else if (str.equals("（"))
			rtStr = "（";
		else if (str.equals("）"))
			rtStr = "）";
		else if (str.equals("、"))
			rtStr = "、";
		else if (str.equals("\u2014"))
			rtStr = "\u2014";
		return rtStr;
	}

	/**
	 * Uses a single running index into documentText: each leaf is matched at the index, and each
	 * character that does not match becomes an untagged string.
	 */
	private void scanGdaDocumentText() {
		int globleIndex = 0;

		for (int i = 0; i < allGdaContentTags.size(); i++) {
			GdaContentTag cGdaContentTag = allGdaContentTags.get(i);
			// Normalizing the leaf text the same way as documentText lets the two compare equal,
			// character for character.
			String cTagContent = cGdaContentTag.getTagContent().replaceAll("[\\r\\n]", "").replaceAll("\\s", "　");

			// If the leaf would run past the end of documentText, substring throws, and getNext
			// catches it.
			String assessmentStr = documentText.substring(globleIndex, globleIndex + cTagContent.length());

			// With text "(AB)C" and leaves "AB" and "C": "(A" does not match, so "(" is untagged;
			// "AB" gets 1 to 3; ")" is untagged; "C" gets 4 to 5.
			if (assessmentStr.equals(cTagContent)) {
				cGdaContentTag.setBegin(globleIndex);
				cGdaContentTag.setEnd(globleIndex + cTagContent.length());
				cGdaContentTag.addToIndexes();
				globleIndex += cTagContent.length();
			} else {
				// Character not covered by any content tag: record it and retry the same tag
				String skipStr = documentText.substring(globleIndex, globleIndex + 1);
				GdaUnTaggedString guts = new GdaUnTaggedString(jCas);
				guts.setContentString(skipStr);
				guts.setBegin(globleIndex);
				guts.setEnd(globleIndex + skipStr.length());

				guts.addToIndexes();

				allGdaUnTaggedStrings.add(guts);

				globleIndex += skipStr.length();
				// Steps back so the same leaf is tried again one character further on.
				i--;
			}
		}
		// The text after the last content tag, such as the final full stop, is untagged as well.
		while (globleIndex < documentText.length()) {
			GdaUnTaggedString guts = new GdaUnTaggedString(jCas);
			guts.setContentString(documentText.substring(globleIndex, globleIndex + 1));
			guts.setBegin(globleIndex);
			guts.setEnd(++globleIndex);
			guts.addToIndexes();
			allGdaUnTaggedStrings.add(guts);
		}
	}

	/**
	 * Only untagged strings can end a sentence. A sentence runs from the end of the previous one to
	 * the end of its terminator, and text after the last terminator gets no sentence.
	 */
	private static void setJapaneseSentence() {
		int globlePointer = 0;
		for (int i = 0; i < allGdaUnTaggedStrings.size(); i++) {
			GdaUnTaggedString g = allGdaUnTaggedStrings.get(i);
			if (isSentenceFinished(g.getContentString())) {
				JapaneseSentence js = new JapaneseSentence(jCas);
				js.setBegin(globlePointer);
				// For text "AB。CD？E" this gives sentences 0 to 3 and 3 to 6, while "E" gets none.
				js.setEnd(g.getEnd());
				js.addToIndexes();
				globlePointer = js.getEnd();
			}
		}
	}

	/**
	 * Only the ideographic full stop and the half- and full-width "?" and "!" end a sentence;
	 * commas, brackets, spaces and dashes do not.
	 */
	private static boolean isSentenceFinished(String skipStr) {
		if (skipStr.equals("。") || skipStr.equals("？") || skipStr.equals("！") || skipStr.equals("!")
				|| skipStr.equals("?"))
			return true;
		else
			return false;
	}

	private static void setTreeGdaTagsIndexes() {

		for (int i = 0; i < allGdaTags.size(); i++) {
			GdaTag gt = allGdaTags.get(i);
			// The root is in allGdaTags too, so it spans from its first leaf to its last leaf.
			GdaTag firstGt = getTreeFirstGdaTag(gt);
			GdaTag lastGt = getTreeLastGdaTag(gt);
			// A tag's span runs from the begin of its first leaf to the end of its last leaf. A
			// tag whose first or last leaf is an empty element has no content tag and is neither
			// given offsets nor indexed.
			GdaContentTag firstGct = gdaTagSearchHm.get(firstGt);
			GdaContentTag lastGct = gdaTagSearchHm.get(lastGt);

			if (firstGct != null && lastGct != null) {
				gt.setBegin(firstGct.getBegin());
				gt.setEnd(lastGct.getEnd());
				gt.addToIndexes();
			}
		}
	}

	/**
	 * Inner tags are stored first and content tags second; leaf placeholders are in neither list,
	 * so an id on a leaf resolves to its content tag.
	 */
	private static void getAllIdHm() {
		for (int i = 0; i < allGdaTags.size(); i++) {
			GdaTag gt = allGdaTags.get(i);
			StringArray attributesNameArray = (StringArray) gt.getAttributes().get(0);

			// Stays -1 when there is no id attribute; if several attributes were named "id", the
			// first one would be used.
			int idIndex = -1;
			for (int j = 0; j < attributesNameArray.size(); j++) {
				String attributeName = attributesNameArray.get(j);
				if (attributeName.equals("id")) {
					idIndex = j;
					break;
				}
			}

			if (idIndex != -1) {
				StringArray attributesValueArray = (StringArray) gt.getElements().get(0);
				String idVal = attributesValueArray.get(idIndex);
				idHashMap.put(idVal, gt);
			}
		}

		for (int i = 0; i < allGdaContentTags.size(); i++) {

			GdaContentTag gt = allGdaContentTags.get(i);
			StringArray attributesNameArray = (StringArray) gt.getAttributes().get(0);

			int idIndex = -1;
			for (int j = 0; j < attributesNameArray.size(); j++) {
				String attributeName = attributesNameArray.get(j);
				if (attributeName.equals("id")) {
					idIndex = j;
					break;
				}
			}

			if (idIndex != -1) {
				StringArray attributesValueArray = (StringArray) gt.getElements().get(0);
				String idVal = attributesValueArray.get(idIndex);
				idHashMap.put(idVal, gt);
			}
		}
	}

	/**
	 * Follows the first child down the tree until it reaches a childless placeholder, the key
	 * under which gdaTagSearchHm holds the leaf's offsets.
	 */
	private static GdaTag getTreeFirstGdaTag(GdaTag gt) {
		FSArray children = gt.getChildren();
		if (children.size() == 0)
			return gt;
		else {
			GdaTag nextGt = (GdaTag) children.get(0);
			return getTreeFirstGdaTag(nextGt);
		}
	}

	/**
	 * Mirrors getTreeFirstGdaTag, following the last child instead.
	 */
	private static GdaTag getTreeLastGdaTag(GdaTag gt) {
		FSArray children = gt.getChildren();
		if (children.size() == 0)
			return gt;
		else {
			GdaTag nextGt = (GdaTag) children.get(children.size() - 1);
			return getTreeLastGdaTag(nextGt);
		}
	}

	/**
	 * Makes one relationship per id; the origin tag is always among its own linked tags, because
	 * its id attribute value equals the key.
	 */
	private static void setIdRef() {
		Set<String> keySet = idHashMap.keySet();
		// HashMap key order is unspecified, so the relationships are added in no fixed order.
		Iterator<String> i = keySet.iterator();
		while (i.hasNext()) {
			String idVal = i.next();

			if (D.d)
				System.err.println(idVal);

			GdaTag originGdaTag = idHashMap.get(idVal);

			// Collect every tag having an attribute value equal to this id
			ArrayList<GdaTag> tmpArr = new ArrayList<GdaTag>();

			for (int j = 0; j < allGdaTags.size(); j++) {
				GdaTag gt = allGdaTags.get(j);
				StringArray attributesValueArray = (StringArray) gt.getElements().get(0);

				// The break adds a tag at most once per id, even when several of its attributes
				// hold that value.
				for (int k = 0; k < attributesValueArray.size(); k++) {
					String attributeValue = attributesValueArray.get(k);
					if (attributeValue.equals(idVal)) {
						tmpArr.add(gt);
						break;
					}
				}
			}

			for (int j = 0; j < allGdaContentTags.size(); j++) {

				GdaContentTag gt = allGdaContentTags.get(j);
				StringArray attributesValueArray = (StringArray) gt.getElements().get(0);

				for (int k = 0; k < attributesValueArray.size(); k++) {
					String attributeValue = attributesValueArray.get(k);
					if (attributeValue.equals(idVal)) {

						tmpArr.add(gt);
						break;
					}
				}
			}

			FSArray linkedAnnotations = new FSArray(jCas, tmpArr.size());
			for (int j = 0; j < tmpArr.size(); j++)
				linkedAnnotations.set(j, tmpArr.get(j));

			GdaRelationship gr = new GdaRelationship(jCas);
			gr.setOriginGdaTag(originGdaTag);
			gr.setLinkedAnnotationSets(linkedAnnotations);
			gr.addToIndexes();
		}
	}

	/**
	 * Only inner tags are checked, and their child placeholders become source and target, so a
	 * leaf child is linked by its placeholder rather than its content tag.
	 */
	private static void setDependency() {
		for (int i = 0; i < allGdaTags.size(); i++) {
			GdaTag gt = allGdaTags.get(i);
			StringArray attributesNameArray = (StringArray) gt.getAttributes().get(0);
			StringArray attributesValueArray = (StringArray) gt.getElements().get(0);

			int synIdIndex = -1;
			for (int j = 0; j < attributesNameArray.size(); j++) {
				String attributeName = attributesNameArray.get(j);
				if (attributeName.equals("syn")) {
					synIdIndex = j;
					break;
				}
			}

			if (synIdIndex == -1)
				continue;
			else {
				String attributeValue = attributesValueArray.get(synIdIndex);
				if (attributeValue.equals("f")) {
					FSArray children = gt.getChildren();

					// With "f", children c0, c1, c2 give c0→c1 and c1→c2; fewer than two children
					// give none.
					for (int k = 0; k < children.size() - 1; k++) {
						GdaDependency d = new GdaDependency(jCas);
						d.setGdaSource((GdaTag) children.get(k));
						d.setGdaTarget((GdaTag) children.get(k + 1));
						d.addToIndexes();
					}
				} else if (attributeValue.equals("b")) {
					FSArray children = gt.getChildren();
					// With "b" the chain runs backwards: c2→c1 and c1→c0; any other syn value adds
					// nothing.
					for (int k = children.size() - 1; k > 0; k--) {
						GdaDependency d = new GdaDependency(jCas);
						d.setGdaSource((GdaTag) children.get(k));
						d.setGdaTarget((GdaTag) children.get(k - 1));
						d.addToIndexes();
					}
				}
			}

		}
	}

	private static void getAllMorphemes() {

		for (int i = 0; i < allGdaContentTags.size(); i++) {
			GdaContentTag gct = allGdaContentTags.get(i);

			StringArray attributesNameArray = (StringArray) gct.getAttributes().get(0);
			StringArray attributesValueArray = (StringArray) gct.getElements().get(0);

			int mphIndex = -1;
			for (int j = 0; j < attributesNameArray.size(); j++) {
				String attributeName = attributesNameArray.get(j);
				if (attributeName.equals("mph")) {
					mphIndex = j;
					break;
				}
			}

			if (mphIndex != -1) {

				String mphString = attributesValueArray.get(mphIndex);
				// At least five ";" fields are needed; with fewer, the array access throws and
				// getNext's catch ends this loop for the rest of the file.
				String[] splitedStr = mphString.split(";");

				String surfaceForm = gct.getTagContent();
				String posDetails = splitedStr[1]; // POSはここ！！！！
				String posType = getPosFromPosDetailed(posDetails);

				// Field 4 holds the readings, parsed by parseArray after trimming.
				String[] allReadings = parseArray(splitedStr[4].trim());

				int morphemeStart = gct.getBegin();
				int morphemeEnd = gct.getEnd();

				Morpheme newMorpheme = null;
				try {
					newMorpheme = JapanesePOSandConjugateMapper.getJapaneseMorpheme(jCas, posType, posDetails);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				// When the mapper throws or returns null, the leaf gets no morpheme and the loop
				// moves on.
				if (newMorpheme == null)
					continue;
				newMorpheme.setSurfaceForm(surfaceForm);
				newMorpheme.setReadings(createStringArray(jCas, allReadings));
				// The morpheme takes the content tag's offsets, which were set by
				// scanGdaDocumentText.
				newMorpheme.setBegin(morphemeStart);
				newMorpheme.setEnd(morphemeEnd);
			}
		}
	}

	/**
	 * Keeps the text before the first "+": "A+B+C" gives "A", and a string with no "+" is returned
	 * whole.
	 */
	private static String getPosFromPosDetailed(String posDetails) {
		String rtStr = "";
		String[] splitedStr = posDetails.split("\\+");
		rtStr = splitedStr[0];
		return rtStr;
	}

	/**
	 * Turn the potential array string into a String[].
	 * 
	 * @param array
	 * @return
	 */
	private static String[] parseArray(String array) {

		// "[a/b/c]" gives "a", "b", "c", with the first and last characters dropped; a single
		// entry such as "[a]" keeps its brackets, because stripping only happens with two or more
		// entries.
		String[] entries = array.split("/");
		if (entries.length > 1) {
			entries[0] = entries[0].substring(1);

			String withClosingBracket = entries[entries.length - 1];
			entries[entries.length - 1] = withClosingBracket.substring(0, withClosingBracket.length() - 1);
		}
		for (int i = 0; i < entries.length; i++) {
			entries[i] = entries[i].trim();
		}
		return entries;
	}

	/**
	 * Copies every element into a new StringArray of the same length in the given CAS.
	 */
	private static StringArray createStringArray(JCas jCas, String[] strArray) {
		StringArray strArrayUCompare = new StringArray(jCas, strArray.length);
		strArrayUCompare.copyFromArray(strArray, 0, 0, strArray.length);
		return strArrayUCompare;
	}

	/**
	 * True when the string has at least one "+".
	 */
	private static boolean isPlusInStr(String str) {
		Pattern pattern = Pattern.compile("\\+");
		Matcher matcher = pattern.matcher(str);
		if (matcher.find()) {
			return true;
		}
		return false;
	}

	/**
	 * Walks the DOM with nearly the same leaf test as getAllGdaTags but builds nothing; its only
	 * effect is conditional diagnostic output.
	 */
	private static void xmlScanTestForDom(Node element) {
		NodeList elements = element.getChildNodes();

		if (D.d)
			System.err.println(element.getNodeName());
		if (D.d)
			System.err.println(elements.getLength());

		for (int i = 0; i < elements.getLength(); i++) {
			Node e = elements.item(i);
			if (D.d)
				System.err.println("#" + e.getNodeType() + "," + e.getNodeName() + "," + e.getNodeValue());
		}

		if (element.getFirstChild().getNodeType() == Node.TEXT_NODE && elements.getLength() == 1) {
			if (D.d)
				System.err.println(element.getNodeName() + "," + element.getNodeValue() + ","
						+ element.getFirstChild().getNodeValue());
		} else {
			for (int i = 0; i < elements.getLength(); i++) {
				Node elem = elements.item(i);
				if (elem.getNodeType() != Node.TEXT_NODE) {
					xmlScanTestForDom(elem);
				}
			}
		}
	}
}
