/*
 * Reads a directory of corpus files in a Kyoto-style line format and turns each document into one
 * CAS holding its text, sentences, morphemes, bunsetsu-like segments, segment dependencies and
 * predicate-argument, event-noun, equality and anaphora links. A file is split into documents only
 * when getNext reaches document index 0, grouping lines by the document part of each "# S-ID:"
 * line; every later getNext consumes one document from that list. The document text is the
 * concatenation of all morpheme surface forms, and every annotation offset is counted over that
 * same text, so the setter methods must share one notion of what a morpheme line is. The file
 * cursor, document cursor, per-file document list and URI queue persist between calls, and
 * initialize must run before hasNext or getNext.
 */
package org.ixnomex.collection_reader.japanese;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.BooleanArray;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.japanese.semantic.Anaphor;
import org.ixnomex.shared.japanese.semantic.Equal;
import org.ixnomex.shared.japanese.semantic.EventNoun;
import org.ixnomex.shared.japanese.semantic.Predicate;
import org.ixnomex.shared.japanese.syntactic.JapaneseSentence;
import org.ixnomex.shared.japanese.syntactic.Segment;
import org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme;
import org.ixnomex.shared.label.UnknownDependencyLabel;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.syntactic.Dependency;

/**
 * One instance walks its file list once; the cursor fields below persist between getNext calls,
 * while every per-document map is local to the methods that build it.
 */
public class NAISTTextCorpusKyotoFormatReader extends CollectionReader_ImplBase {

	/**
	 * Every entry that listFiles returns for the configured directory, in that method's order; its
	 * length is also the total reported by getProgress.
	 */
	private File[] inputFileList;

	/**
	 * Position in inputFileList; hasNext turns false once it reaches the list length.
	 */
	private int currentFileIndex = 0;
	/**
	 * Index into docLines for the next document; the value 0 is what triggers reading the file at
	 * currentFileIndex.
	 */
	private int currentDocIndex = 0;
	/**
	 * Starts at Integer.MAX_VALUE so hasNext is true before a file has been read;
	 * readDocumentsFromFile sets it to the document count, and getNext resets it to MAX_VALUE when
	 * moving to the next file.
	 */
	private int currentFileMaxDocNum = Integer.MAX_VALUE;

	/**
	 * URIs are appended in the same order as documents are added to docLines and removed from the
	 * front in getNext, so the first entry always belongs to the document being built.
	 */
	private ArrayList<String> uriArrayList = new ArrayList<String>();
	/**
	 * Lines of each document of the current file, including its "# S-ID:" lines; replaced with a
	 * new list on every file read.
	 */
	private ArrayList<ArrayList<String>> docLines = new ArrayList<ArrayList<String>>();

	// Character encoding
	private String inputEncode;

	/**
	 * Name of the configuration parameter holding the charset name passed to InputStreamReader.
	 */
	public static final String PARAM_INPUTENCODE = "Encode";

	// Directory that stores the corpus files
	private String inputDirectory;

	/**
	 * Name of the configuration parameter holding the directory whose entries are read.
	 */
	public static final String PARAM_INPUTDIRECTORY = "Directory";

	/**
	 * Splits a morpheme line on each single whitespace character, so the column positions read in
	 * setNewMorpheme assume exactly one separator between columns.
	 */
	private static final String ENTRY_SEPARATOR = "\\s";
	/**
	 * Separates both the readings within column 1 and the key="value" pieces of the tag column.
	 */
	private static final String TAG_SEPARATOR = "/";

	/**
	 * Group 1 is the whole sentence id, such as "12-3", and group 2 is its document part, "12";
	 * lines of sentences sharing group 2 form one document.
	 */
	private static final String SENTENCE_START_PATTERN = "^# S-ID:((\\d+)-\\d+).*$";
	/**
	 * For "* 5 -1D" group 1 is 5 (segment number), group 2 is -1 (head segment, -1 meaning none)
	 * and group 3 is the single word character "D" used as the dependency label.
	 */
	private static final String SEGMENT_PATTERN = "^\\* (\\d+) (-?\\d+)(\\w).*$";
	/**
	 * Any line beginning with "#", "*" or "EOS" is excluded; every other line is treated as a
	 * morpheme line.
	 */
	private static final String NOT_MORPHEME_PATTERN = "^([#\\*]|EOS).*$";
	/**
	 * This and the patterns up to ANAPHOR_PATTERN test the whole tag column, so their leading ".*"
	 * is greedy and a capture takes the last occurrence of its key.
	 */
	private static final String EQUAL_PATTERN = "^.*eq=\"(\\d+)\".*$";
	private static final String EVENT_NOUN_PATTERN = "^.*type=\"noun\".*$";
	private static final String PREDICATE_PATTERN = "^.*type=\"pred\".*$";
	private static final String ANT_ID_PATTERN = "^.*ant_id=\"(\\d+)\".*$";
	private static final String ANAPHOR_PATTERN = "^.*(?:ana_id|ana_type|refexp_type)=\"(.+)\".*$";
	private static final String ID_PATTERN = "^(?:.*/)?id=\"(\\d+)\".*$";
	/**
	 * This and the patterns below are anchored on both ends and test one piece of the tag column
	 * after splitting on "/"; "ga_type=..." does not match GA_PATTERN because "=" must follow the
	 * key directly.
	 */
	private static final String GA_PATTERN = "^ga=\"(.+)\"$";
	private static final String O_PATTERN = "^o=\"(.+)\"$";
	private static final String NI_PATTERN = "^ni=\"(.+)\"$";
	private static final String GA_TYPE_PATTERN = "^ga_type=\"(.+)\"$";
	private static final String O_TYPE_PATTERN = "^o_type=\"(.+)\"$";
	private static final String NI_TYPE_PATTERN = "^ni_type=\"(.+)\"$";
	/**
	 * Matches a ga, o or ni piece whose value starts with "exo"; the setters test this before
	 * parsing the value as a number.
	 */
	private static final String EXO_CASE_PATTERN = "^(?:ga|o|ni)=\"(exo.+)\"$";
	private static final String ALT_PATTERN = "^alt=\"(.+)\"$";
	private static final String NOUN_TYPE_PATTERN = "^noun_type=\"(.+)\"$";
	private static final String ANA_ID_PATTERN = "^ana_id=\"(.+)\"$";
	private static final String ANA_TYPE_PATTERN = "^ana_type=\"(.+)\"$";
	private static final String REFEXP_TYPE_PATTERN = "^refexp_type=\"(.+)\"$";
	/**
	 * Captures the quoted value of a single piece, for example "12" from ga="12";
	 * baseMethodOfGetValue relies on it.
	 */
	private static final String BASE_TAG_PATTERN = "^.+=\"(.+)\"$";

	
	/**
	 * Builds one document per call: reads the next file first when the document index is 0, then
	 * fills the CAS in a fixed order, setSegments before setDependencies because the latter looks
	 * segments up in segmentHashMap by sentence id. For a file holding three documents the index
	 * goes 0, 1, 2; after index 2, since 2 < 3 - 1 is false, the file cursor advances and the
	 * document index returns to 0. A CASException is printed and not rethrown.
	 */
	@Override
	public void getNext(CAS cas) throws IOException, CollectionException {
		try {
			JCas jCas = cas.getJCas();

			// Fresh for every document: maps a sentence id such as "3-1" to that sentence's
			// segments in order, written by setSegments and read by setDependencies.
			HashMap<String, ArrayList<Segment>> segmentHashMap = new HashMap<String, ArrayList<Segment>>();

			if (currentDocIndex == 0) {
				readDocumentsFromFile();
			}

			ArrayList<String> currentLines = docLines.get(currentDocIndex);

			SourceDocumentInformation sourceDocumentInformation = new SourceDocumentInformation(
					jCas);
			// One URI was queued per document in readDocumentsFromFile, in document order, so
			// removing the head pairs it with docLines.get(currentDocIndex).
			sourceDocumentInformation.setUri(uriArrayList.remove(0));
            sourceDocumentInformation.addToIndexes();

			// The text is set before any annotation is added; all begin and end offsets below
			// index into this string.
			String jCasText = getJCasDocumentText(currentLines);
			jCas.setDocumentText(jCasText);

			setJapaneseSentences(currentLines, jCas);

			setMorphemes(currentLines, jCas);

			setSegments(currentLines, segmentHashMap, jCas);

			setDependencies(currentLines, segmentHashMap, jCas);

			if (currentDocIndex < currentFileMaxDocNum - 1) {
				currentDocIndex++;
			}
			else {
				currentFileIndex++;
				currentDocIndex = 0;
				// Restoring MAX_VALUE keeps hasNext from rejecting the next file before its
				// document count is known.
				currentFileMaxDocNum = Integer.MAX_VALUE;
			}

		} catch (CASException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads both configuration parameters and lists the directory; no file is opened here, the
	 * first read happens in the first getNext.
	 */
	@Override
	public void initialize() throws ResourceInitializationException {
		super.initialize();

		UimaContext aContext = super.getUimaContext();
		inputEncode = (String) aContext.getConfigParameterValue(PARAM_INPUTENCODE);
		inputDirectory = (String) aContext.getConfigParameterValue(PARAM_INPUTDIRECTORY);

		// Prepare files to be read
		File file = new File(inputDirectory);
		inputFileList = file.listFiles();

		if (inputFileList.length > 0) {
			currentFileIndex = 0;
		}
	}

	@Override
	public void close() throws IOException {
		// Nothing to do
	}

	/**
	 * Reports progress in whole files: the number of files already moved past out of the total
	 * listed.
	 */
	@Override
	public Progress[] getProgress() {
		return new Progress[] { new ProgressImpl(currentFileIndex,
				inputFileList.length, "entities") };
	}

	/**
	 * After each getNext the document index stays below the current count or is reset with the
	 * count restored to MAX_VALUE, so the file cursor decides the result in practice.
	 */
	@Override
	public boolean hasNext() throws IOException, CollectionException {
		if (currentDocIndex < currentFileMaxDocNum && currentFileIndex < inputFileList.length) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Splits the current file into documents and refreshes currentFileMaxDocNum. A document ends
	 * where a sentence-start line carries a different document id; that start line then opens the
	 * next document, because it is added after the previous one is closed. For a file "abc.txt"
	 * with sentences 3-1, 3-2 and 4-1, this yields two documents with URIs "abc-3" and "abc-4".
	 * Lines before the first sentence-start line join the first document, and a file with no such
	 * line becomes one document named by the bare file stem.
	 */
	private void readDocumentsFromFile() throws IOException {

		// The stream is closed in the finally block, even when reading or decoding fails; an
		// unknown charset name surfaces as an IOException from InputStreamReader.
		FileInputStream inStream = new FileInputStream(inputFileList[currentFileIndex]
				.toString());
		try {
		InputStreamReader inFile = new InputStreamReader(inStream,
				inputEncode);
		BufferedReader inBuffer = new BufferedReader(inFile);

		String inputCurrentLine;
		String currentDocumentId = "";
		String nextDocumentId;
		ArrayList<String> curDocLines = new ArrayList<String>();
		docLines = new ArrayList<ArrayList<String>>();

		while ((inputCurrentLine = inBuffer.readLine()) != null) {
			if (isSentenceStartLine(inputCurrentLine)) {
				nextDocumentId = getDocumentIdFromStartLine(inputCurrentLine);

				if (!currentDocumentId.equals(nextDocumentId)) {
					// The empty-id check skips the flush on the first sentence-start line, so
					// header lines are kept with the first real document.
					if (!curDocLines.isEmpty() && !currentDocumentId.isEmpty()) {
						docLines.add(curDocLines);
						curDocLines = new ArrayList<String>();
					}
					currentDocumentId = nextDocumentId;
					// The file name is cut at its first dot, so "a.b.txt" contributes "a".
					uriArrayList.add(inputFileList[currentFileIndex].getName().split("\\.")[0]
							+ "-" + currentDocumentId);
				}
			}
			curDocLines.add(inputCurrentLine);
		}
		if (currentDocumentId.isEmpty()) {
			uriArrayList.add(inputFileList[currentFileIndex].getName().split("\\.")[0]);
		}
		// The last document is never flushed inside the loop, so it is added here unconditionally;
		// an empty file still yields one empty document.
		docLines.add(curDocLines);
		inBuffer.close();
		} finally {
			inStream.close();
		}
		currentFileMaxDocNum = docLines.size();
	}

	/**
	 * Joins the first column of every morpheme line with no separator, so offsets count characters
	 * of surface forms only; for morphemes "今日" and "は" the text is "今日は", 3 characters long.
	 */
	private String getJCasDocumentText(ArrayList<String> currentLines) {
		String jCasText = "";
		String curDocLine = "";

		for (int i = 0; i < currentLines.size(); i++) {
			curDocLine = currentLines.get(i);

			if (isMorphemeLine(curDocLine)) {
				jCasText += curDocLine.split(ENTRY_SEPARATOR)[0];
			}
		}

		return jCasText;
	}

	/**
	 * Closes a sentence at each EOS line, ending it at the previous end plus the characters
	 * gathered since, so sentences tile the document text without gaps; for a first sentence of 5
	 * characters and a second of 4, the spans are 0-5 and 5-9. Morphemes after the last EOS get no
	 * sentence.
	 */
	private void setJapaneseSentences(ArrayList<String> currentLines, JCas jCas) {
		int beginOfSentence = 0;
		int endOfSentence = 0;
		String sentenceText = "";

		for (int i = 0; i < currentLines.size(); i++) {
			String line = currentLines.get(i);
			if (isMorphemeLine(line)) {
				sentenceText += line.split(ENTRY_SEPARATOR)[0];
			}
			else if (isEOSLine(line)) {
				endOfSentence += sentenceText.length();

				JapaneseSentence jSentence = new JapaneseSentence(jCas,
						beginOfSentence, endOfSentence);
				jSentence.addToIndexes();

				beginOfSentence = endOfSentence;
				sentenceText = "";
			}
		}
	}

	/**
	 * Runs in two passes because tags refer to morphemes that can come later in the document. The
	 * first pass creates every Morpheme with consecutive offsets, fills tagArrayList index-aligned
	 * with the morpheme list, records the first morpheme bearing each id and the morpheme bearing
	 * each ant_id. The second pass resolves links in document order; equality links are built only
	 * afterwards, once every member of each eq group is known.
	 */
	private void setMorphemes(ArrayList<String> currentLines, JCas jCas) {
		int position = 0;

		HashMap<Integer, Morpheme> caseMorphemeHashMap = new HashMap<Integer, Morpheme>();
		HashMap<Integer, Morpheme> anaphorHashMap = new HashMap<Integer, Morpheme>();
		HashMap<Integer, ArrayList<Morpheme>> equalMorphemeHashMap = new HashMap<Integer, ArrayList<Morpheme>>();

		ArrayList<String> tagArrayList = new ArrayList<String>();
		ArrayList<Morpheme> morphemeArrayListOfCurrentDocument = new ArrayList<Morpheme>();

		// Set all morphemes with only their surface forms and their positions
		for (int i = 0; i < currentLines.size(); i++) {
			String line = currentLines.get(i);

			if (isMorphemeLine(line)) {
				// setNewMorpheme appends this line's tag column to tagArrayList, which keeps tag i
				// paired with morpheme i for the second pass.
				Morpheme newMorpheme = setNewMorpheme(position, line,
						tagArrayList, jCas);
				position = newMorpheme.getEnd();
				morphemeArrayListOfCurrentDocument.add(newMorpheme);

				String newTagString = tagArrayList.get(tagArrayList.size() - 1);
				if (isIdTag(newTagString)) {
					int hashKey = getIdFromIdTag(newTagString);

					// Only the first morpheme with a given id is kept here, so a reference to an
					// id that appears later resolves to its first occurrence.
					if (!caseMorphemeHashMap.containsKey(hashKey)) {
						caseMorphemeHashMap.put(hashKey, newMorpheme);
					}
				}

				// Tested on the whole line rather than the tag column; with the greedy pattern the
				// last ant_id in the line wins, and a later morpheme with the same ant_id replaces
				// an earlier one.
				if (isAntIdTag(line)) {
					int hashKey = getAntId(line);
					anaphorHashMap.put(hashKey, newMorpheme);
				}
			}
		}

		// Set all the rest of the linking information to morphemes
		for (int i = 0; i < morphemeArrayListOfCurrentDocument.size(); i++) {
			String tagString = tagArrayList.get(i);
			Morpheme sourceMorpheme = morphemeArrayListOfCurrentDocument
					.get(i);

			// Overwriting as the pass advances means a reference to an already seen id resolves to
			// its most recent occurrence: with id 5 on morphemes 2 and 7, a link from morpheme 4
			// reaches morpheme 2 and one from morpheme 9 reaches morpheme 7.
			if (isIdTag(tagString)) {
				int hashKey = getIdFromIdTag(tagString);
				caseMorphemeHashMap.put(hashKey, sourceMorpheme);
			}

			if (isEventNounTag(tagString)) {
				setEventNoun(tagString, sourceMorpheme,
						caseMorphemeHashMap, jCas);
			}

			if (isPredicateTag(tagString)) {
				setPredicate(tagString, sourceMorpheme,
						caseMorphemeHashMap, jCas);
			}

			// Morphemes sharing an eq value are gathered into one group; setEqual later makes each
			// member point at all the others.
			if (isEqualTag(tagString)) {
				int hashKey = getIdFromEqualTag(tagString);
				ArrayList<Morpheme> equalArrayList;

				if (equalMorphemeHashMap.containsKey(hashKey)) {
					equalArrayList = equalMorphemeHashMap.get(hashKey);
				}
				else {
					equalArrayList = new ArrayList<Morpheme>();
				}
				equalArrayList.add(sourceMorpheme);
				equalMorphemeHashMap.put(hashKey, equalArrayList);
			}

			if (isAnaphorTag(tagString)) {
				setAnaphor(tagString, sourceMorpheme, anaphorHashMap,
						jCas);
			}
		}

		// Special treatment for equal since this may be aggregated at one
		// morpheme
		setEqual(equalMorphemeHashMap, jCas);
	}

	/**
	 * Reads eight whitespace-separated columns: surface, readings joined by "/", base form, POS,
	 * detailed POS, conjugation type, conjugation form and the tag column. A line with fewer than
	 * eight columns throws ArrayIndexOutOfBoundsException, and extra columns are ignored. The
	 * morpheme spans from morphemeStart by its surface length, so callers chain the returned end
	 * into the next start.
	 */
	private Morpheme setNewMorpheme(int morphemeStart, String line,
			ArrayList<String> tagArrayList, JCas jCas) {
		String[] splitedStr = line.split(ENTRY_SEPARATOR);
		String surfaceForm = splitedStr[0].trim();
		String[] allReadings = splitedStr[1].trim().split(TAG_SEPARATOR);
		// The "*" placeholder becomes null for base form, detailed POS and both conjugation
		// fields; POS and readings keep the raw text.
		String baseForm = setNullToBlank(splitedStr[2].trim());
		String posType = splitedStr[3].trim();
		String posDetails = setNullToBlank(splitedStr[4].trim());
		String conjugateType = setNullToBlank(splitedStr[5].trim());
		String conjugateForm = setNullToBlank(splitedStr[6].trim());
		String tagString = splitedStr[7].trim();
		int morphemeEnd = morphemeStart + surfaceForm.length();

		Morpheme newMorpheme = new Morpheme(jCas, morphemeStart, morphemeEnd);
		newMorpheme.setPos(posType);
		newMorpheme.setDetailedPos(posDetails);
		newMorpheme.setSurfaceForm(surfaceForm);
		newMorpheme.setReadings(createStringArray(jCas, allReadings));
		newMorpheme.setBaseForm(baseForm);
		newMorpheme.setConjugateType(conjugateType);
		newMorpheme.setConjugateForm(conjugateForm);
		newMorpheme.addToIndexes();
		// Side effect on the caller's list: exactly one tag is added per morpheme created.
		tagArrayList.add(tagString);

		return newMorpheme;
	}

	/**
	 * Copies every element into a new CAS StringArray of the same length; an empty input gives a
	 * zero-length array.
	 */
	private StringArray createStringArray(JCas jCas, String[] strArray) {
		StringArray strArrayUCompare = new StringArray(jCas, strArray.length);
		strArrayUCompare.copyFromArray(strArray, 0, 0, strArray.length);

		return strArrayUCompare;
	}

	/**
	 * Cuts segments at each "*" line and at EOS from the surface text gathered since the last cut,
	 * so the "*" line opening a sentence creates nothing. With "* 0 1D", "今日", "は", "* 1 -1D", the
	 * second "*" line closes segment 0-3. At EOS the sentence's segments are stored under its
	 * S-ID; a sentence without morphemes or without an EOS line gets no entry.
	 */
	private void setSegments(ArrayList<String> currentLines,
			HashMap<String, ArrayList<Segment>> segmentHashMap, JCas jCas) {

		ArrayList<Segment> segmentArrayList = new ArrayList<Segment>();
		int beginOfSegment = 0;
		int endOfSegment = 0;
		String currentSId = "";
		String segmentText = "";

		for (int i = 0; i < currentLines.size(); i++) {
			String line = currentLines.get(i);

			if (isSentenceStartLine(line)) {
				currentSId = getSIdFromStartLine(line);
			}
			else if (isMorphemeLine(line)) {
				String morphemeText = line.split("\\s+")[0];
				segmentText += morphemeText;
			}
			else if (isSegmentLine(line) || isEOSLine(line)) {
				// Skipping empty text keeps list positions equal to the segment numbers on "*"
				// lines, which setDependencies uses as list indexes.
				if (segmentText.length() > 0) {
					endOfSegment += segmentText.length();

					Segment segment = new Segment(jCas, beginOfSegment,
							endOfSegment);
					segment.addToIndexes();

					beginOfSegment = endOfSegment;
					segmentArrayList.add(segment);
					segmentText = "";
				}

				if (isEOSLine(line)) {
					if (!segmentArrayList.isEmpty()) {
						segmentHashMap.put(currentSId, segmentArrayList);
						segmentArrayList = new ArrayList<Segment>();
					}
				}
			}
		}
	}

	/**
	 * Re-reads every "*" line and links its segment to the head segment named in the second
	 * number, looking both up by position in the list stored for the current S-ID. A head of -1
	 * produces no Dependency. The Dependency spans the source segment and takes the one-character
	 * suffix, such as "D", as its label.
	 */
	private void setDependencies(ArrayList<String> currentLines,
			HashMap<String, ArrayList<Segment>> segmentHashMap, JCas jCas) {
		Pattern pattern = Pattern
				.compile(SEGMENT_PATTERN);
		String currentSId = "";

		for (int i = 0; i < currentLines.size(); i++) {
			String line = currentLines.get(i);

			if (isSentenceStartLine(line)) {
				currentSId = getSIdFromStartLine(line);
			}
			else {
				Matcher matcher = pattern.matcher(line);
				if (matcher.find()) {
					int sourceId = Integer.parseInt(matcher.group(1));
					int targetId = Integer.parseInt(matcher.group(2));

					if (targetId != -1) {
						Segment sourceSegment = segmentHashMap.get(currentSId)
								.get(sourceId);
						Segment targetSegment = segmentHashMap.get(currentSId)
								.get(targetId);
						int beginOfSegment = sourceSegment.getBegin();
						int endOfSegment = sourceSegment.getEnd();

						Dependency dependency = new Dependency(jCas,
								beginOfSegment, endOfSegment);

						UnknownDependencyLabel label = new UnknownDependencyLabel(
								jCas);
						label.setLabel(matcher.group(3));
						dependency.setLabel(label);
						dependency.setSource(sourceSegment);
						dependency.setTarget(targetSegment);
						dependency.addToIndexes();
					}
				}
			}
		}
	}

	/**
	 * Builds one EventNoun over the source morpheme from the "/"-separated pieces of its tag
	 * column. Slots 0, 1 and 2 of both arrays stand for the ga, o and ni cases: an exo value is
	 * stored as a string, otherwise the numeric id is looked up in caseMorphemeHashMap and wrapped
	 * in a one-element LinkedAnnotationSet. A case piece appearing twice keeps the later value,
	 * and a case left unfilled keeps its slot empty.
	 */
	private void setEventNoun(String tagString, Morpheme sourceMorpheme,
			HashMap<Integer, Morpheme> caseMorphemeHashMap, JCas jCas) {

		int begin = sourceMorpheme.getBegin();
		int end = sourceMorpheme.getEnd();
		String[] splitedTags = tagString.split(TAG_SEPARATOR);

		EventNoun eventNoun = new EventNoun(jCas, begin, end);
		eventNoun.setSourceMorpheme(sourceMorpheme);

		StringArray exoStringArray = new StringArray(jCas, 3);
		FSArray linkedAnnotationFSArray = new FSArray(jCas, 3);

		for (int i = 0; i < splitedTags.length; i++) {
			String currentTag = splitedTags[i];

			if (isGaTag(currentTag)) {

				if (isExoCaseTag(currentTag)) {
					String exoTargetString = getExoTargetString(currentTag);
					exoStringArray.set(0, exoTargetString);
				}
				else {
					// A value that is neither "exo..." nor a number makes Integer.parseInt throw
					// NumberFormatException; an id not found in the map stores null as the target.
					int hashKey = getIdFromCaseTag(currentTag);
					Morpheme gaTargetMorpheme = caseMorphemeHashMap
							.get(hashKey);

					LinkedAnnotationSet gaLinkedAnnotationSet = new LinkedAnnotationSet(
							jCas);
					ExternalReference gaExternalReference = new ExternalReference(
							jCas);

					// The ID names the case and the namespace names the annotation kind; the o and
					// ni branches differ only in these strings and the slot index.
					gaExternalReference.setID("ガ格");
					gaExternalReference.setNamespace("EventNoun");

					FSArray linkedAnnotations = new FSArray(jCas, 1);
					linkedAnnotations.set(0, gaTargetMorpheme);
					linkedAnnotations.addToIndexes();
					gaLinkedAnnotationSet.addToIndexes();

					gaLinkedAnnotationSet
							.setLinkingRelation(gaExternalReference);
					gaLinkedAnnotationSet.setLinkedAnnotations(linkedAnnotations);
					linkedAnnotationFSArray.set(0, gaLinkedAnnotationSet);
				}
			}
			else if (isOTag(currentTag)) {

				if (isExoCaseTag(currentTag)) {
					String exoTargetString = getExoTargetString(currentTag);
					exoStringArray.set(1, exoTargetString);
				}
				else {
					int hashKey = getIdFromCaseTag(currentTag);
					Morpheme oTargetMorpheme = caseMorphemeHashMap
							.get(hashKey);

					LinkedAnnotationSet oLinkedAnnotationSet = new LinkedAnnotationSet(
							jCas);
					ExternalReference oExternalReference = new ExternalReference(
							jCas);

					oExternalReference.setID("ヲ格");
					oExternalReference.setNamespace("EventNoun");

					FSArray linkedAnnotations = new FSArray(jCas, 1);
					linkedAnnotations.set(0, oTargetMorpheme);
					linkedAnnotations.addToIndexes();
					oLinkedAnnotationSet.addToIndexes();

					oLinkedAnnotationSet
							.setLinkingRelation(oExternalReference);
					oLinkedAnnotationSet.setLinkedAnnotations(linkedAnnotations);
					linkedAnnotationFSArray.set(1, oLinkedAnnotationSet);
				}
			}
			else if (isNiTag(currentTag)) {

				if (isExoCaseTag(currentTag)) {
					String exoTargetString = getExoTargetString(currentTag);
					exoStringArray.set(2, exoTargetString);
				}
				else {
					int hashKey = getIdFromCaseTag(currentTag);
					Morpheme niTargetMorpheme = caseMorphemeHashMap
							.get(hashKey);

					LinkedAnnotationSet niLinkedAnnotationSet = new LinkedAnnotationSet(
							jCas);
					ExternalReference niExternalReference = new ExternalReference(
							jCas);

					niExternalReference.setID("ニ格");
					niExternalReference.setNamespace("EventNoun");

					FSArray linkedAnnotations = new FSArray(jCas, 1);
					linkedAnnotations.set(0, niTargetMorpheme);
					linkedAnnotations.addToIndexes();
					niLinkedAnnotationSet.addToIndexes();

					niLinkedAnnotationSet
							.setLinkingRelation(niExternalReference);
					niLinkedAnnotationSet
							.setLinkedAnnotations(linkedAnnotations);
					linkedAnnotationFSArray.set(2, niLinkedAnnotationSet);
				}
			}
			else if (isNounTypeTag(currentTag)) {
				String nounType = getNounType(currentTag);
				eventNoun.setNounType(nounType);
			}
		}

		exoStringArray.addToIndexes();
		linkedAnnotationFSArray.addToIndexes();
		eventNoun.setExoStrings(exoStringArray);
		eventNoun.setLinkedAnnotationSets(linkedAnnotationFSArray);
		eventNoun.addToIndexes();
	}

	/**
	 * Built like setEventNoun, with the same case slots, lookups and relation strings, plus a zero
	 * flag per case taken from ga_type, o_type and ni_type and an optional alt value. Slots of the
	 * boolean array that no type piece sets keep the array's initial value.
	 */
	private void setPredicate(String tagString, Morpheme sourceMorpheme,
			HashMap<Integer, Morpheme> caseMorphemeHashMap, JCas jCas) {

		int begin = sourceMorpheme.getBegin();
		int end = sourceMorpheme.getEnd();
		String[] splitedTags = tagString.split(TAG_SEPARATOR);

		Predicate predicate = new Predicate(jCas, begin, end);
		predicate.setSourceMorpheme(sourceMorpheme);

		BooleanArray zeroBooleanArray = new BooleanArray(jCas, 3);
		StringArray exoStringArray = new StringArray(jCas, 3);
		FSArray linkedAnnotationFSArray = new FSArray(jCas, 3);

		for (int i = 0; i < splitedTags.length; i++) {
			String currentTag = splitedTags[i];

			if (isGaTag(currentTag)) {

				if (isExoCaseTag(currentTag)) {
					String exoTargetString = getExoTargetString(currentTag);
					exoStringArray.set(0, exoTargetString);
				}
				else {
					int hashKey = getIdFromCaseTag(currentTag);
					Morpheme gaTargetMorpheme = caseMorphemeHashMap
							.get(hashKey);

					LinkedAnnotationSet gaLinkedAnnotationSet = new LinkedAnnotationSet(
							jCas);
					ExternalReference gaExternalReference = new ExternalReference(
							jCas);

					gaExternalReference.setID("ガ格");
					gaExternalReference.setNamespace("EventNoun");

					FSArray linkedAnnotations = new FSArray(jCas, 1);
					linkedAnnotations.set(0, gaTargetMorpheme);
					linkedAnnotations.addToIndexes();
					gaLinkedAnnotationSet.addToIndexes();

					gaLinkedAnnotationSet
							.setLinkingRelation(gaExternalReference);
					gaLinkedAnnotationSet.setLinkedAnnotations(linkedAnnotations);
					linkedAnnotationFSArray.set(0, gaLinkedAnnotationSet);
				}
			}
			else if (isOTag(currentTag)) {

				if (isExoCaseTag(currentTag)) {
					String exoTargetString = getExoTargetString(currentTag);
					exoStringArray.set(1, exoTargetString);
				}
				else {
					int hashKey = getIdFromCaseTag(currentTag);
					Morpheme oTargetMorpheme = caseMorphemeHashMap
							.get(hashKey);

					LinkedAnnotationSet oLinkedAnnotationSet = new LinkedAnnotationSet(
							jCas);
					ExternalReference oExternalReference = new ExternalReference(
							jCas);

					oExternalReference.setID("ヲ格");
					oExternalReference.setNamespace("EventNoun");

					FSArray linkedAnnotations = new FSArray(jCas, 1);
					linkedAnnotations.set(0, oTargetMorpheme);
					linkedAnnotations.addToIndexes();
					oLinkedAnnotationSet.addToIndexes();

					oLinkedAnnotationSet
							.setLinkingRelation(oExternalReference);
					oLinkedAnnotationSet.setLinkedAnnotations(linkedAnnotations);
					linkedAnnotationFSArray.set(1, oLinkedAnnotationSet);
				}
			}
			else if (isNiTag(currentTag)) {

				if (isExoCaseTag(currentTag)) {
					String exoTargetString = getExoTargetString(currentTag);
					exoStringArray.set(2, exoTargetString);
				}
				else {
					int hashKey = getIdFromCaseTag(currentTag);
					Morpheme niTargetMorpheme = caseMorphemeHashMap
							.get(hashKey);

					LinkedAnnotationSet niLinkedAnnotationSet = new LinkedAnnotationSet(
							jCas);
					ExternalReference niExternalReference = new ExternalReference(
							jCas);

					niExternalReference.setID("ニ格");
					niExternalReference.setNamespace("EventNoun");

					FSArray linkedAnnotations = new FSArray(jCas, 1);
					linkedAnnotations.set(0, niTargetMorpheme);
					linkedAnnotations.addToIndexes();
					niLinkedAnnotationSet.addToIndexes();

					niLinkedAnnotationSet
							.setLinkingRelation(niExternalReference);
					niLinkedAnnotationSet.setLinkedAnnotations(linkedAnnotations);
					linkedAnnotationFSArray.set(2, niLinkedAnnotationSet);
				}
			}
			// A "zero" type value marks a zero pronoun for that case
			else if (isGaTypeTag(currentTag)) {
				// Only the exact lowercase value "zero" gives true; any other type value stores
				// false.
				zeroBooleanArray.set(0, getZeroBoolean(currentTag));
			}
			else if (isOTypeTag(currentTag)) {
				zeroBooleanArray.set(1, getZeroBoolean(currentTag));
			}
			else if (isNiTypeTag(currentTag)) {
				zeroBooleanArray.set(2, getZeroBoolean(currentTag));
			}
			else if (isAltTag(currentTag)) {
				String alt = getAlt(currentTag);
				predicate.setAlt(alt);
			}
		}

		linkedAnnotationFSArray.addToIndexes();
		exoStringArray.addToIndexes();
		zeroBooleanArray.addToIndexes();
		predicate.setZero(zeroBooleanArray);
		predicate.setExoStrings(exoStringArray);
		predicate.setLinkedAnnotationSets(linkedAnnotationFSArray);
		predicate.addToIndexes();
	}

	/**
	 * For a group of n morphemes sharing an eq value, each member gets its own Equal over its span
	 * whose single LinkedAnnotationSet lists the other n - 1 members in document order. A group of
	 * one yields an Equal with an empty link array.
	 */
	private void setEqual(
			HashMap<Integer, ArrayList<Morpheme>> equalMorphemeHashMap, JCas jCas) {

		for (ArrayList<Morpheme> equalMorphemeArrayList : equalMorphemeHashMap
				.values()) {

			for (int i = 0; i < equalMorphemeArrayList.size(); i++) {
				Morpheme sourceMorpheme = equalMorphemeArrayList.get(i);
				int begin = sourceMorpheme.getBegin();
				int end = sourceMorpheme.getEnd();
				Equal equal = new Equal(jCas, begin, end);

				FSArray linkedAnnotationFSArray = new FSArray(jCas, 1);
				LinkedAnnotationSet equalLinkedAnnotationSet = new LinkedAnnotationSet(
						jCas);
				ExternalReference equalExternalReference = new ExternalReference(
						jCas);
				FSArray linkedAnnotations = new FSArray(jCas,
						equalMorphemeArrayList.size() - 1);

				// Link to every other morpheme of the same group
				for (int j = 0; j < equalMorphemeArrayList.size(); j++) {

					// Indexes above i shift down by one to fill the n - 1 slots: in group [A, B,
					// C] with i = 1, A goes to slot 0 and C to slot 1.
					if (j < i) {
						Morpheme targetMorpheme = equalMorphemeArrayList
								.get(j);
						linkedAnnotations.set(j, targetMorpheme);
					}
					else if (j > i) {
						Morpheme targetMorpheme = equalMorphemeArrayList
								.get(j);
						linkedAnnotations.set(j - 1, targetMorpheme);
					}
				}

				linkedAnnotations.addToIndexes();

				equalExternalReference.setID("=");
				equalExternalReference.setNamespace("Equal");

				equalLinkedAnnotationSet
						.setLinkingRelation(equalExternalReference);

				equalLinkedAnnotationSet.setLinkedAnnotations(linkedAnnotations);
				equalLinkedAnnotationSet.addToIndexes();

				linkedAnnotationFSArray.set(0, equalLinkedAnnotationSet);
				linkedAnnotationFSArray.addToIndexes();

				equal.setLinkedAnnotationSets(linkedAnnotationFSArray);
				equal.addToIndexes();
			}
		}
	}

	/**
	 * Creates one Anaphor over the morpheme and fills whichever of the ana_id, ana_type and
	 * refexp_type pieces are present. ana_id is resolved against the ant_id map built in the first
	 * pass of setMorphemes; because ANT_ID_PATTERN accepts only digits, no key -1 is ever stored
	 * and ana_id="-1" leaves the target null.
	 */
	private void setAnaphor(String tagString, Morpheme sourceMorpheme,
			HashMap<Integer, Morpheme> anaphorHashMap, JCas jCas) {

		int begin = sourceMorpheme.getBegin();
		int end = sourceMorpheme.getEnd();

		String[] splitedTags = tagString.split(TAG_SEPARATOR);
		Anaphor anaphor = new Anaphor(jCas, begin, end);

		for (int i = 0; i < splitedTags.length; i++) {
			String currentTag = splitedTags[i];

			if (isAnaIdTag(currentTag)) {
				int hashKey = getAnaId(currentTag);
				Morpheme targetMorpheme = anaphorHashMap.get(hashKey);
				anaphor.setTarget(targetMorpheme);
			}
			else if (isAnaTypeTag(currentTag)) {
				String anaType = getAnaType(currentTag);
				anaphor.setAnaType(anaType);
			}
			else if (isRefexpTypeTag(currentTag)) {
				String refexpType = getRefexpType(currentTag);
				anaphor.setRefexpType(refexpType);
			}
		}

		anaphor.addToIndexes();
	}

	// Line is like "# S-ID:1-1"
	private boolean isSentenceStartLine(String line) {
		// Pattern.matches needs the whole line to match, and the pattern requires digits, a dash
		// and digits right after "# S-ID:".
		return Pattern.matches(SENTENCE_START_PATTERN, line);
	}

	// $1 is the sentence Id, ex. 1-1
	private String getSIdFromStartLine(String line) {
		// Returns "" when the line does not match; callers only pass lines already checked with
		// isSentenceStartLine.
		String sId = "";
		Pattern docInfoPattern = Pattern
				.compile(SENTENCE_START_PATTERN);

		Matcher docInfoMatcher = docInfoPattern.matcher(line);

		if (docInfoMatcher.find()) {
			sId = docInfoMatcher.group(1);
		}
		return sId;
	}

	// $2 is the document Id, ex. 1
	private String getDocumentIdFromStartLine(String line) {
		// Same parse as getSIdFromStartLine but returns group 2; readDocumentsFromFile compares
		// this value between sentence-start lines to find document boundaries.
		String sId = "";
		Pattern docInfoPattern = Pattern
				.compile(SENTENCE_START_PATTERN);

		Matcher docInfoMatcher = docInfoPattern.matcher(line);

		if (docInfoMatcher.find()) {
			sId = docInfoMatcher.group(2);
		}
		return sId;
	}

	// Line is EOS
	private boolean isEOSLine(String line) {
		// Exact comparison: a line such as "EOS " starts with EOS, so it is not a morpheme line
		// either, and it closes no sentence or segment.
		return line.equals("EOS");
	}

	// Line is like * 5 -1D
	private boolean isSegmentLine(String line) {
		return Pattern.matches(SEGMENT_PATTERN, line);
	}

	// Line is not sentence start, EOS, or segment
	private boolean isMorphemeLine(String line) {
		// "#" comment lines of any kind are excluded as well, and every line that is not excluded
		// is treated as a morpheme line with eight columns.
		return !Pattern.matches(NOT_MORPHEME_PATTERN, line);
	}

	/**
	 * Returns the quoted value of a single key="value" piece, or "" when the piece has no quoted
	 * value; callers that parse the result as an int then throw NumberFormatException.
	 */
	private String baseMethodOfGetValue(String tagString) {
		String returnString = "";

		Pattern basePattern = Pattern.compile(BASE_TAG_PATTERN);
		Matcher baseMatcher = basePattern.matcher(tagString);

		if (baseMatcher.find()) {
			returnString = baseMatcher.group(1);
		}
		return returnString;
	}

	// Format: type="noun"
	private boolean isEventNounTag(String tagString) {
		return Pattern.matches(EVENT_NOUN_PATTERN, tagString);
	}

	// Format: type="pred"
	private boolean isPredicateTag(String tagString) {
		return Pattern.matches(PREDICATE_PATTERN, tagString);
	}

	// Format: ana_id, ana_type, refexp_type
	private boolean isAnaphorTag(String tagString) {
		// True when any of the three keys occurs in the tag column, so an Anaphor is created even
		// without an ana_id.
		return Pattern.matches(ANAPHOR_PATTERN, tagString);
	}

	// Format: id="n", in which n is a number, or /id="n", where which id only
	// has a number
	private boolean isIdTag(String tagString) {
		return Pattern.matches(ID_PATTERN, tagString);
	}

	// Format: 5
	private int getIdFromIdTag(String tagString) {
		// 0 is returned only when the pattern fails, which callers rule out by testing isIdTag
		// first; the greedy prefix picks the last "/id=" in the column.
		int id = 0;
		Pattern idPattern = Pattern.compile(ID_PATTERN);
		Matcher idMatcher = idPattern.matcher(tagString);

		if (idMatcher.find()) {
			id = Integer.parseInt(idMatcher.group(1));
		}

		return id;
	}

	// Format: eq="n" in which n is a number
	private boolean isEqualTag(String tagString) {
		return Pattern.matches(EQUAL_PATTERN, tagString);
	}

	// Format: 456
	private int getIdFromEqualTag(String tagString) {
		// Reads the whole tag column; if eq appears twice, the greedy prefix takes the last value.
		int equal = 0;
		Pattern equalPattern = Pattern.compile(EQUAL_PATTERN);
		Matcher equalMatcher = equalPattern.matcher(tagString);

		if (equalMatcher.find()) {
			equal = Integer.parseInt(equalMatcher.group(1));
		}

		return equal;
	}

	// Format: ga="-1" or ga="n" with n larger than 0
	private boolean isGaTag(String tagString) {
		return Pattern.matches(GA_PATTERN, tagString);
	}

	// Format: o="-1" or o="n" with n larger than 0
	private boolean isOTag(String tagString) {
		return Pattern.matches(O_PATTERN, tagString);
	}

	// Format: ni="-1" or ni="n" with n larger than 0
	private boolean isNiTag(String tagString) {
		return Pattern.matches(NI_PATTERN, tagString);
	}

	private int getIdFromCaseTag(String tagString) {
		// Called only after isExoCaseTag has been ruled out, so the value is expected to be a
		// plain integer.
		return Integer.parseInt(baseMethodOfGetValue(tagString));
	}

	// ga="exo1" or o="exo2" or ni="exo3"
	private boolean isExoCaseTag(String tagString) {
		return Pattern.matches(EXO_CASE_PATTERN, tagString);
	}

	// exo1, exo2, ...
	private String getExoTargetString(String tagString) {
		return baseMethodOfGetValue(tagString);
	}

	// ga_type="zero" or ga_type="..."
	private boolean isGaTypeTag(String tagString) {
		return Pattern.matches(GA_TYPE_PATTERN, tagString);
	}

	// o_type="zero" or o_type="..."
	private boolean isOTypeTag(String tagString) {
		return Pattern.matches(O_TYPE_PATTERN, tagString);
	}

	// ni_type="zero" or ni_type="..."
	private boolean isNiTypeTag(String tagString) {
		return Pattern.matches(NI_TYPE_PATTERN, tagString);
	}

	// zero or ...
	private boolean getZeroBoolean(String tagString) {
		// Case-sensitive: "Zero" gives false.
		String typeString = baseMethodOfGetValue(tagString);
		return typeString.equals("zero");
	}

	// alt="some string"
	private boolean isAltTag(String tagString) {
		return Pattern.matches(ALT_PATTERN, tagString);
	}

	// some string
	private String getAlt(String tagString) {
		return baseMethodOfGetValue(tagString);
	}

	// noun_type="A string here"
	private boolean isNounTypeTag(String tagString) {
		return Pattern.matches(NOUN_TYPE_PATTERN, tagString);
	}

	// A string here
	private String getNounType(String tagString) {
		return baseMethodOfGetValue(tagString);
	}

	// ana_id="-1" or ana_id="n"
	private boolean isAnaIdTag(String tagString) {
		return Pattern.matches(ANA_ID_PATTERN, tagString);
	}

	// -1 or n
	private int getAnaId(String tagString) {
		// Accepts a leading minus sign, so "-1" parses to -1.
		return Integer.parseInt(baseMethodOfGetValue(tagString));
	}

	// ant_id="n" with n a number
	private boolean isAntIdTag(String tagString) {
		return Pattern.matches(ANT_ID_PATTERN, tagString);
	}

	// n
	private int getAntId(String tagString) {
		// 0 is returned only when the line has no ant_id, which callers rule out with isAntIdTag.
		int antId = 0;
		Pattern antIdPattern = Pattern.compile(ANT_ID_PATTERN);
		Matcher antIdMatcher = antIdPattern.matcher(tagString);

		if (antIdMatcher.find()) {
			antId = Integer.parseInt(antIdMatcher.group(1));
		}

		return antId;
	}

	// ana_type="DPN"
	private boolean isAnaTypeTag(String tagString) {
		return Pattern.matches(ANA_TYPE_PATTERN, tagString);
	}

	// DPN
	private String getAnaType(String tagString) {
		return baseMethodOfGetValue(tagString);
	}

	// refexp_type="DPN"
	private boolean isRefexpTypeTag(String tagString) {
		return Pattern.matches(REFEXP_TYPE_PATTERN, tagString);
	}

	// DPN
	private String getRefexpType(String tagString) {
		return baseMethodOfGetValue(tagString);
	}

	// Maps the "*" placeholder to null
	private String setNullToBlank(String inputString) {
		// Only an exact "*" is mapped; any other placeholder text is kept as it is.
		if (inputString.equals("*")) {
			return null;
		}
		return inputString;
	}

}
