/*
 * Reads a directory of annotated Japanese corpus files and emits one CAS per document, where a
 * document is the run of lines whose "# S-ID:" lines share a document id. On the first document of
 * a file, getNext loads the whole file into docLines and uriArrayList, then consumes one document
 * per call. Each call builds the document text from morpheme surface forms and makes several
 * passes over the same lines: sentences, morphemes, bunsetsu segments ('*' lines) and basic
 * phrases ('+' lines). The passes that fill the per-sentence hash maps must run before the
 * dependency and relation passes that read them. Every pass derives offsets by summing
 * surface-form lengths from 0, so all annotations line up with the separator-free text.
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
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.shared.japanese.syntactic.JapaneseSentence;
import org.ixnomex.shared.japanese.syntactic.KyotoDependency;
import org.ixnomex.shared.japanese.syntactic.KyotoRelation;
import org.ixnomex.shared.japanese.syntactic.KyotoRelationMemo;
import org.ixnomex.shared.japanese.syntactic.KyotoRelationMode;
import org.ixnomex.shared.japanese.syntactic.KyotoSegment;
import org.ixnomex.shared.japanese.syntactic.Segment;
import org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme;
import org.ixnomex.shared.label.UnknownDependencyLabel;
import org.ixnomex.shared.syntactic.Dependency;

/**
 * this collection reader is for Kyoto corpus, an annotated corpus of
 * Japanese.
 * 
 */
public class KyotoCorpusReader extends CollectionReader_ImplBase {

	/**
	 * input file list of the directory which contains input document files
	 */
	private File[] inputFileList;

	/**
	 * index of the file currently processed
	 */
	private int currentFileIndex = 0;

	/**
	 * index of current document in the current file
	 */
	private int currentDocIndex = 0;

	/**
	 * the number of documents in the current file
	 */
	private int currentFileMaxDocNum = Integer.MAX_VALUE;

	/**
	 * document URI List
	 */
	private ArrayList<String> uriArrayList = new ArrayList<String>();

	/**
	 * 現在読み込まれているファイルの各文章の文字列リスト
	 */
	private ArrayList<ArrayList<String>> docLines = new ArrayList<ArrayList<String>>();

	/**
	 * input encode
	 */
	private String inputEncode;

	/**
	 * input encode parameter
	 */
	public static final String PARAM_INPUTENCODE = "Encode";

	/**
	 * input directory
	 */
	private String inputDirectory;

	/**
	 * input directory parameter
	 */
	public static final String PARAM_INPUTDIRECTORY = "Directory";

	/**
	 * entries separator
	 */
	private static final String ENTRY_SEPARATOR = "\\s";

	/**
	 * tag separator
	 */
	private static final String TAG_SEPARATOR = "><";

	/**
	 * match marks which are skipped when choosing the source morpheme of a
	 * relation.
	 */
	private static final String MARK_PATTERN = "^[　「」（）｛｝、。].*$";

	/**
	 * pattern of a sentence start line (# S-ID:documentId-index)
	 */
	private static final String SENTENCE_START_PATTERN = "^# S-ID:((\\d+)-\\d+).*$";

	/**
	 * This pattern is a standard segment.
	 */
	private static final String SEGMENT_PATTERN = "^[\\*\\+] (\\d+) (-?\\d+)(\\w).*$";

	/**
	 * pattern of a Japanese segment
	 */
	private static final String JAPANESE_SEGMENT_PATTERN = "^\\* (\\d+) (-?\\d+)\\w.*$";

	/**
	 * pattern of Kyoto segment
	 */
	private static final String KYOTO_SEGMENT_PATTERN = "^\\+ (\\d+) (-?\\d+)\\w.*$";

	/**
	 * pattern of KyotoRelation(<rel)
	 */
	private static final String RELATION_PATTERN = "^.*rel type=.+$";

	/**
	 * match a relaiton line which has detailed information about target string
	 * of itself.
	 */
	private static final String SPECIFIED_RELATION_PATTERN = "^.*rel type=\"(.+)\" target=\"(.+)\" sid=\"(.+)\" tag=\"(.+)\".*$";

	/**
	 * match a relation line which has only the relation type and the target
	 * string.
	 */
	private static final String UNSPECIFIED_RELATION_PATTERN = "^.*rel type=\"(.+)\" target=\"(.+)\".*$";

	/**
	 * pattern of relation mode (<mode>)
	 */
	private static final String RELATION_MODE_PATTERN = "^.*mode rel=\"(.+)\">(.+)</mode.*$";

	/**
	 * pattern of KyotoRelation memo (<memo>)
	 */
	private static final String MEMO_PATTERN = "^.*memo>(.+)</memo.*$";

	/**
	 * 形態素行ではない行のパターン
	 */
	private static final String NOT_MORPHEME_PATTERN = "^([#\\+\\*]|EOS).*$";

	/**
	 * move to the next document
	 */
	@Override
	public void getNext(CAS aCAS) throws IOException, CollectionException {

		//read one document from reading files
		try {
			JCas jcas = aCAS.getJCas();
			
			//Japanese Synactical Information
			//文節情報を、後にDependencyのbegin,endとして使用するのに必要となる。
			HashMap<String, ArrayList<Segment>> jSegmentHashMap = new HashMap<String, ArrayList<Segment>>();
			// These maps live for one getNext call and are keyed by sentence id such as
			// "950118080-021". A list's position stands for the segment or basic-phrase number
			// that later lines refer to.
			HashMap<String, ArrayList<KyotoSegment>> kSegmentHashMap = new HashMap<String, ArrayList<KyotoSegment>>();
			//form: <key,value> = <sentence Id,<segmentId,<tokens>>>
			HashMap<String, ArrayList<ArrayList<Morpheme>>> morphemeHashMap = new HashMap<String, ArrayList<ArrayList<Morpheme>>>();
			
			// ファイルの先頭ではファイル内の全ドキュメントを読み込む。
			if (currentDocIndex == 0) {
				// The index is 0 only for the first document of a file. That call reads every
				// document of the file and sets currentFileMaxDocNum to their count.
				this.readDocumentsFromFile();
			}

			// StringListの中に現在のドキュメントのすべての文字列（行）がある。
			ArrayList<String> currentLines = this.docLines
					.get(currentDocIndex);
			// document metadata
			SourceDocumentInformation sourceDocInfo = new SourceDocumentInformation(
					jcas);
			// URIs are appended in the same order as documents and removed from the head, so the
			// URI stays in step with currentDocIndex. For example, file "950118.KNP" with document
			// id "950118080" yields "950118-950118080".
			sourceDocInfo.setUri(uriArrayList.remove(0));
			sourceDocInfo.addToIndexes();

			// setDocumentText
			String jCasText = this.getJCasDocumentText(currentLines);
			// Morpheme surface forms are concatenated with nothing between morphemes or sentences,
			// so an offset is simply the sum of the preceding surface lengths.
			jcas.setDocumentText(jCasText);

			//setJapaneseSentence
			this.setJapaneseSentences(currentLines, jcas);
			
			//setMorphmeses
			this.setMorphemes(currentLines, morphemeHashMap, jcas);
			//KyotoRelationのtargetにトークンごとに格納する都合上、setKyotoRelationsの前にsetMorphemesが来る。

			//setJapaneseSegments
			this.setJapaneseSegments(currentLines, jSegmentHashMap, jcas);
			// Both segment maps must be complete before the dependency passes below, which look
			// segments up by sentence id and list position.
			this.setKyotoSegments(currentLines, kSegmentHashMap, jcas);
			
			//setJapaneseDependencies
			this.setDependencies(currentLines, jSegmentHashMap, jcas);
			this.setKyotoDependencies(currentLines, kSegmentHashMap, jcas);
			
			//setKyotoRelations
			this.setKyotoRelations(currentLines, morphemeHashMap, jcas);

			//move pointer to the next document in docList
			if ((currentDocIndex < (this.currentFileMaxDocNum - 1))) {
				// With three documents in a file, the index goes 0 → 1 → 2. At 2 (max − 1) the
				// else branch moves on to the next file instead.
				++currentDocIndex;
			} else {
				//move pointer to next file
				++currentFileIndex;
				
				//update currentDocIndex and currentFileMaxDocNum
				currentDocIndex = 0;
				// Restoring the sentinel makes hasNext depend on the file index alone until the
				// next file is read.
				currentFileMaxDocNum = Integer.MAX_VALUE;
			}

		} catch (CASException e) {
			// Only getJCas throws CASException here. When it does, nothing is added and the read
			// position is left as it was.
			e.printStackTrace();
		}

	}
	
	/** initialize the KyotoCorpusReader
	 * 
	 */
	@Override
	public void initialize() throws ResourceInitializationException {

		super.initialize();

		// Both parameters are read as strings. The encoding is later passed to InputStreamReader
		// when each file is opened.
		UimaContext aContext = super.getUimaContext();

		//get and save input parameters from aContext (UimaContext)
		this.inputEncode = (String) aContext
				.getConfigParameterValue(PARAM_INPUTENCODE);
		this.inputDirectory = (String) aContext
				.getConfigParameterValue(PARAM_INPUTDIRECTORY);

		File file = new File(inputDirectory);

		//find all files in the input directory
		inputFileList = file.listFiles();
		// Files are taken in the order listFiles returns, which Java does not guarantee to be
		// sorted. The index already starts at 0 from its field initializer.
		if (inputFileList.length > 0) {
			//start from the first file
			this.currentFileIndex = 0;
		}
	}

	/** close the reader
	 * 
	 */
	@Override
	public void close() throws IOException {}
	
	/** get the progress of the KyotoCorpusReader
	 * 
	 */
	@Override
	public Progress[] getProgress() {

		// Progress counts finished files, not documents, out of all entries listed in the
		// directory.
		return new Progress[] { new ProgressImpl(this.currentFileIndex,
				this.inputFileList.length, Progress.ENTITIES) };
	}
	
	/**
	 * return whether or not has the next.
	 */
	@Override
	public boolean hasNext() throws IOException, CollectionException {

		// Until a file has been read, currentFileMaxDocNum holds Integer.MAX_VALUE, so only the
		// file index decides. After the last document of the last file, the index equals the file
		// count and this returns false.
		if ((this.currentDocIndex < this.currentFileMaxDocNum)
				&& (this.currentFileIndex < this.inputFileList.length)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 行ごとの文字列のリストであるdocLinesと文章のIdのリストであるuriArrayListに読み込みファイルの各文を展開する。
	 * 
	 * @throws IOException
	 */
	private void readDocumentsFromFile() throws IOException {

		// creat a file stream
		FileInputStream inStream = new FileInputStream(
				this.inputFileList[currentFileIndex].toString());
		// docLines is replaced for each file. uriArrayList is appended to here and shrinks by one
		// entry per getNext call.
		try {
		InputStreamReader inFile = new InputStreamReader(inStream,
				this.inputEncode);
		BufferedReader inBuffer = new BufferedReader(inFile);
		String inputCurrentLine;
		String currentDocumentId = "";
		ArrayList<String> curDocLines = new ArrayList<String>();
		this.docLines = new ArrayList<ArrayList<String>>();

		// document Construct
		while ((inputCurrentLine = inBuffer.readLine()) != null) {
			// new document
			if (this.isSentenceStartLine(inputCurrentLine)) {
				// The document id is capture group 2: "# S-ID:950118080-021" gives "950118080".
				// Consecutive sentences with the same id stay in one document.
				String nextDocumentId = this
						.getDocumentIdFromStartLine(inputCurrentLine);
				if (!currentDocumentId.equals(nextDocumentId)) {
					// A changed id closes the lines gathered so far as one document. While the id
					// is still empty nothing is closed, so any lines before the first S-ID line
					// join the first document.
					if (!curDocLines.isEmpty() && !currentDocumentId.equals("")) {
						// save the previous document strings
						docLines.add(curDocLines);
						curDocLines = new ArrayList<String>();
					}
					currentDocumentId = nextDocumentId;
					// The URI is the file name up to its first dot, a hyphen and the document id.
					this.uriArrayList.add(this.inputFileList[currentFileIndex]
							.getName().split("\\.")[0]
							+ "-"
							+ currentDocumentId);
				}
			}

			// add the line to the current document
			curDocLines.add(inputCurrentLine);
		}
		// save the last document
		if (currentDocumentId.equals("")) {
			// A file with no S-ID line gets a single URI ending in a hyphen, which keeps URIs and
			// documents equal in number. An empty file still yields one empty document.
			this.uriArrayList.add(this.inputFileList[currentFileIndex]
					.getName().split("\\.")[0] + "-");
		}
		// The last document is always added, because no later id change closes it.
		docLines.add(curDocLines);

		// close the document
		inBuffer.close();

		//update the maxDocNum of current file
		this.currentFileMaxDocNum = this.docLines.size();
		} finally {
			inStream.close();
		}
	}


	///////////////////////////////////Shared///////////////////////////////////
	
	/**
	 * 現在の行リストからjcasのdocumentTextとなる文字列を作成する。
	 * 
	 * @param currentLines	対象となる現在の行リスト
	 * @return documentText
	 */
	private String getJCasDocumentText(ArrayList<String> currentLines) {

		// Only the first field before the first whitespace character of each morpheme line is
		// used. Lines starting with '#', '+', '*' or "EOS" add nothing.
		String jCasText = "";

		for (int i = 0; i < currentLines.size(); i++) {
			String line = currentLines.get(i);
			if (this.isMorphemeLine(line)) {
				jCasText += line.split(ENTRY_SEPARATOR)[0];
			}
		}

		return jCasText;
	}
	
	/**
	 * Sentence spans come from lengths alone. Sentences of 5 and 3 characters give [0,5) and
	 * [5,8), matching the document text. Morphemes after the last EOS line produce no sentence.
	 */
	private void setJapaneseSentences(ArrayList<String> currentLines, JCas jcas){
		int beginOfSentence = 0;
		int endOfSentence = 0;
		String sentenceText = "";
			
		for (int i = 0; i < currentLines.size(); i++) {
			String line = currentLines.get(i);
			
			if (this.isMorphemeLine(line)) {
				//一文の文字列を取得。
				sentenceText += line.split(ENTRY_SEPARATOR)[0];
			} else if (this.isEOSLine(line)) {
				//一文の文字列からJapaneseSentenceを構文する。
				endOfSentence += sentenceText.length();
				JapaneseSentence jSentence = new JapaneseSentence(jcas,
						beginOfSentence, endOfSentence);
				jSentence.addToIndexes();
				beginOfSentence = endOfSentence;
				sentenceText = "";
			}
		}
	}
	
	////////////////////////////////////JapaneseSyntaxiacal///////////////////////////////////
	
	private void setMorphemes(ArrayList<String> currentLines,
			HashMap<String, ArrayList<ArrayList<Morpheme>>> morphemeHashMap,
			JCas jcas) {

		// The running offset chains each morpheme's end to the next morpheme's begin. Morphemes
		// are grouped per basic phrase, and a '+' line or EOS closes a group. '*' lines fall
		// through every branch and do not split a group.
		int startPosition = 0;
		String currentSId = "";
		ArrayList<Morpheme> morphemeArrayListOfKyotoSegment = new ArrayList<Morpheme>();//form:<APPLE,GA>
		ArrayList<ArrayList<Morpheme>> morphemeArrayListOfCurrentSentence 
						= new ArrayList<ArrayList<Morpheme>>();//form:<<APPLE,GA>,<IYA>>

		for (int i = 0; i < currentLines.size(); i++) {
			String line = currentLines.get(i);

			if (this.isSentenceStartLine(line)) {
				// Sentence Start
				// Object<ArrayList<ArrayList<Morpheme>>>と対応させるためのSentenceIdを取得しておく。
				currentSId = this.getSIdFromStartLine(line);
				
			} else if (this.isMorphemeLine(line)) {
				// Morphemeの情報の読み込みと入力を行う。
				Morpheme newMorpheme = this.setNewMorpheme(line, jcas,
						startPosition);
				startPosition = newMorpheme.getEnd();
				morphemeArrayListOfKyotoSegment.add(newMorpheme);
				
			} else if (this.isKyotoSegmentLine(line) || this.isEOSLine(line)) {
				// KyotoSegmentの終わりもしくは文の終了
				//KyotoSegmentをまたぐ場合はKyotoRelationを保存する必要があるので、
				//morphemeArrayListに一度蓄えておく。
				
				//形態素を持たないKyotoSegmentは追加しない。
				if(!(morphemeArrayListOfKyotoSegment.isEmpty())){
					//KyotoSegmentの途中で読み込みを終わらないように！
					morphemeArrayListOfCurrentSentence.add(morphemeArrayListOfKyotoSegment);
					// Empty groups are never stored, so a group's position in the sentence list is
					// its position among non-empty basic phrases.
					morphemeArrayListOfKyotoSegment = new ArrayList<Morpheme>();
				}
				
				//文の終わりの処理。
				if((this.isEOSLine(line)) && (!morphemeArrayListOfCurrentSentence.isEmpty())){
					// Stored under the S-ID captured earlier. setKyotoRelations and
					// setKyotoRelationTarget index this list by the number from a '+' line or a
					// tag attribute.
					morphemeHashMap.put(currentSId, morphemeArrayListOfCurrentSentence);
					morphemeArrayListOfCurrentSentence = new ArrayList<ArrayList<Morpheme>>();
				}
			}
		}
	}

	/**
	 * Expects at least seven fields separated by single whitespace characters: surface, readings,
	 * base form, part of speech, detailed part of speech, conjugation type, conjugation form.
	 */
	private Morpheme setNewMorpheme(String line, JCas jcas, int morphemeStart) {

		// splite the string with whitespace
		String[] splitedStr = line.split(ENTRY_SEPARATOR);
		String surfaceForm = splitedStr[0].trim();
		// Readings are split on "/", so "a/b" becomes two entries in the CAS StringArray.
		String[] allReadings = splitedStr[1].trim().split("/");
		// A "*" field becomes null through setNullToBlank. The part of speech and the surface form
		// are kept as given.
		String baseForm = this.setNullToBlank(splitedStr[2].trim());
		String posType = splitedStr[3].trim();
		String posDetails = this.setNullToBlank(splitedStr[4].trim());
		String conjugateType = this.setNullToBlank(splitedStr[5].trim());
		String conjugateForm = this.setNullToBlank(splitedStr[6].trim());

		// set up the morpheme
		int morphemeEnd = morphemeStart + surfaceForm.length();
		// The end is the start plus the surface length: start 4 with a two-character surface gives
		// [4,6).
		Morpheme newMorpheme = new Morpheme(jcas, morphemeStart, morphemeEnd);
		newMorpheme.setPos(posType);
		newMorpheme.setDetailedPos(posDetails);
		newMorpheme.setSurfaceForm(surfaceForm);
		String[] readingsStringArray = allReadings;
		newMorpheme.setReadings(this.createStringArray(jcas,
				readingsStringArray));
		newMorpheme.setBaseForm(baseForm);
		newMorpheme.setConjugateType(conjugateType);
		newMorpheme.setConjugateForm(conjugateForm);

		newMorpheme.addToIndexes();

		return newMorpheme;
	}

	private StringArray createStringArray(JCas jcas, String[] strArray) {
		// copy a string array to StringArray of UCompare

		StringArray strArrayUCompare = new StringArray(jcas, strArray.length);
		// Copies every element into a new CAS StringArray of the same length, starting at index 0
		// on both sides.
		strArrayUCompare.copyFromArray(strArray, 0, 0, strArray.length);

		return strArrayUCompare;
	}
	
	/**
	 * A '*' line or EOS closes the bunsetsu whose morphemes were gathered since the previous '*'
	 * line. At a sentence's first '*' nothing has been gathered, so no empty segment is made. '+'
	 * lines are neither morpheme nor '*' lines and are skipped.
	 */
	private void setJapaneseSegments(
			ArrayList<String> currentLines,
			HashMap<String, ArrayList<Segment>> jSegmentHashMap,
			JCas jcas
			){
		
		ArrayList<Segment> jSegmentArrayList = new ArrayList<Segment>();
		int beginOfSegment  = 0;
		int endOfSegment = 0;
		String currentSId = "";
		
		String segmentText = "";
		
		for (int i = 0; i < currentLines.size(); i++) {
			String line = currentLines.get(i);

			if (this.isSentenceStartLine(line)) {
				// Sentence Start
				// Object<ArrayList<>:jSegmentArrayList>と対応させるためのSentenceIdを取得しておく。
				currentSId = this.getSIdFromStartLine(line);
			} else if (this.isMorphemeLine(line)) {
				String morphemeText = line.split(ENTRY_SEPARATOR)[0];
				//一文節の文字列を取得。
				segmentText += morphemeText;
				
			} else if (this.isJapaneseSegmentLine(line) || isEOSLine(line)){
				
				//==========JapaneseSegment構文==========//
				if(segmentText.length() > 0) {
					endOfSegment += segmentText.length();
					// Begin and end keep accumulating across sentences, in the same way as the
					// document text.
					Segment jSegment = new Segment(jcas,
							beginOfSegment, endOfSegment);
					jSegment.addToIndexes();
					beginOfSegment = endOfSegment;
					
					//文内のJapaneseSegmentを順にリストに保持。(Dependency構文で使うのに必要)
					jSegmentArrayList.add(jSegment);
					// The segment's position in jSegmentArrayList is the number that
					// setDependencies reads from a "* n" line.
					segmentText = "";
				}

				//saving segments of the sentence to HashMap.
				//You must check the current line is end of sentence or not.
				if(isEOSLine(line) && !jSegmentArrayList.isEmpty()){
					//以前のJapaneseSegmentは保存。
					jSegmentHashMap.put(currentSId, jSegmentArrayList);
					//create new arraylist
					jSegmentArrayList = new ArrayList<Segment>();
				}
			}
		}
	}
	
	/**
	 * Works like setJapaneseSegments but splits on '+' lines, producing basic-phrase spans. For
	 * lines that do not start with whitespace, "\\s+" yields the same first field as
	 * ENTRY_SEPARATOR.
	 */
	private void setKyotoSegments(
			ArrayList<String> currentLines,
			HashMap<String, ArrayList<KyotoSegment>> kSegmentHashMap,
			JCas jcas
			){
		
		ArrayList<KyotoSegment> kSegmentArrayList = new ArrayList<KyotoSegment>();
		int beginOfSegment  = 0;
		int endOfSegment = 0;
		String currentSId = "";
		String segmentText = "";
		
		/**
		 * ==========KyotoSegment構文==========
		 */
		for (int i = 0; i < currentLines.size(); i++) {
			String line = currentLines.get(i);
			
			if (this.isSentenceStartLine(line)) {
				// Sentence Start
				// Object<ArrayList<>:kSegmentArrayList>と対応させるためのSentenceIdを取得しておく。
				currentSId = this.getSIdFromStartLine(line);
			} else if (this.isMorphemeLine(line)) {
				String morphemeText = line.split("\\s+")[0];
				//一基本句の文字列を取得。
				segmentText += morphemeText;
				
			} else if (this.isKyotoSegmentLine(line) || isEOSLine(line)){
				//Kyoto的Segment-Start
				
				if(segmentText.length() > 0) {
					//Kyoto的Segmentの終わりに達した場合。(次のKyotoセグメントへと移った時)
					endOfSegment += segmentText.length();
					KyotoSegment kSegment = new KyotoSegment(jcas,
							beginOfSegment, endOfSegment);
					// The offsets carry over into the next sentence without reset.
					kSegment.addToIndexes();
					beginOfSegment = endOfSegment;

					//文内のKyotoSegmentを順にリストに保持。(KyotoDependency構文で使うのに必要)
					kSegmentArrayList.add(kSegment);
					segmentText = "";
				}

				//saving segments of the sentence to HashMap.
				//You must check the current line is end of sentence or not.(文が終わったら、文内のSegment情報を保存する。)
				if(isEOSLine(line) && !kSegmentArrayList.isEmpty()){
					//以前のKyotoSegmentは保存。
					kSegmentHashMap.put(currentSId, kSegmentArrayList);
					//create new arraylist
					kSegmentArrayList = new ArrayList<KyotoSegment>();
				}
				
			}
		}
	}
	
	/**
	 * Makes one Dependency per '*' line that has a head. Source and target are fetched from the
	 * map by list position, so the list must hold the sentence's segments in line order.
	 */
	private void setDependencies(ArrayList<String> currentLines,
				HashMap<String, ArrayList<Segment>> jSegmentHashMap,
				JCas jcas
				){

		String currentSId = "";
		
		// Japanese Syntax
		// 文節単位での係り受けを扱う。
		for (int i = 0; i < currentLines.size(); i++) {
			String line = currentLines.get(i);

			if (this.isSentenceStartLine(line)) {
				currentSId = this.getSIdFromStartLine(line);

				// Japanese Segment
			} else if (this.isJapaneseSegmentLine(line)) {

				// For "* 0 2D" the source is 0, the target 2 and the label "D"; a target of -1
				// means no head.
				int sourceId = this.getSourceId(line);
				int targetId = this.getTargetId(line);

				//if -1, the segment has no target in the sentence.
				if(targetId != -1){
					Segment sourceSegment = jSegmentHashMap
							.get(currentSId).get(sourceId);
					Segment targetSegment = jSegmentHashMap
							.get(currentSId).get(targetId);
					// The annotation span covers only the source segment, not the target.
					int beginOfSegment = sourceSegment.getBegin();
					int endOfSegment = sourceSegment.getEnd();

					//Create Dependency Annotation
					Dependency dependency = new Dependency(jcas,
							beginOfSegment,
							endOfSegment);

					// Create label
					UnknownDependencyLabel label = new UnknownDependencyLabel(
							jcas);
					label.setLabel(getDependencyLabel(line));
					
					//Add label to DependencySyntactic
					dependency.setLabel(label);
					dependency.setSource(sourceSegment);
					dependency.setTarget(targetSegment);
					
					dependency.addToIndexes();
				}
			}
		}
	}
	
	/**
	 * Works like setDependencies, but over '+' lines and the KyotoSegment map.
	 */
	private void setKyotoDependencies(ArrayList<String> currentLines,
			HashMap<String, ArrayList<KyotoSegment>> kSegmentHashMap,
			JCas jcas
			){

		String currentSId = "";
		
		// Kyoto Syntax
		// Kyoto Segment単位での係り受けを扱う。
		for (int i = 0; i < currentLines.size(); i++) {
			String line = currentLines.get(i);

			if (this.isSentenceStartLine(line)) {
				currentSId = this.getSIdFromStartLine(line);
				
				// Kyoto Segment
			} else if (this.isKyotoSegmentLine(line)) {
				//SourceとTargetのtagNumberを取得。
				int sourceId = this.getSourceId(line);
				// Parsed from the same SEGMENT_PATTERN groups as in setDependencies.
				int targetId = this.getTargetId(line);

				//係り先がない場合。(targetId == -1)
				if(targetId != -1){
					KyotoSegment sourceSegment = kSegmentHashMap
							.get(currentSId).get(sourceId);
					KyotoSegment targetSegment = kSegmentHashMap
							.get(currentSId).get(targetId);
					int beginOfSegment = sourceSegment.getBegin();
					// The span runs from the source's begin to the target's end. A source at [0,3)
					// and a target at [5,9) give [0,9).
					int endOfSegment = targetSegment.getEnd();

					//Create Dependency Annotation
					KyotoDependency kDependency = new KyotoDependency(jcas,
							beginOfSegment,
							endOfSegment);

					// Create label
					UnknownDependencyLabel label = new UnknownDependencyLabel(
							jcas);
					label.setLabel(getDependencyLabel(line));
					
					//Add label to DependencySyntactic
					kDependency.setLabel(label);
					kDependency.setSource(sourceSegment);
					kDependency.setTarget(targetSegment);
					
					kDependency.addToIndexes();

				}

			}
		}
	}
	
	/**
	 * Handles lines containing "rel type=", which can carry several tags. The source is the basic
	 * phrase numbered in the line's leading '+ n', looked up in the morpheme groups that
	 * setMorphemes stored.
	 */
	private void setKyotoRelations(ArrayList<String> currentLines,
				HashMap<String, ArrayList<ArrayList<Morpheme>>> morphemeHashMap,
				JCas jcas
				){
		
		String sourceSId = "";
		
		for (int i = 0; i < currentLines.size(); i++) {
			String line = currentLines.get(i);
			
			if (this.isSentenceStartLine(line)) {
				//関係のsourceとなる文のIdを取得しておく。
				sourceSId = this.getSIdFromStartLine(line);
			} else if (this.isRelationLine(line)) {
				// 一つの行に複数のタグがあるかもなので、１行を配列で取得し、さらにfor文で繰り返す。
				String[] relationTags = line.split(TAG_SEPARATOR);
				// Holds the relations already made on this line, so that a later mode tag on the
				// same line can refer to them.
				ArrayList<KyotoRelation> relationsOfCurrentSegment = new ArrayList<KyotoRelation>();
				// 基本句のindex
				int sourceIndex = this.getSourceId(line);
				
				// 記号で始まる形態素はsourceにしないので、最初の記号でない形態素を探す。
				ArrayList<Morpheme> sourceMorphemeArrayList = morphemeHashMap
						.get(sourceSId).get(sourceIndex);
				Morpheme sourceMorpheme = null; 
				// Takes the first morpheme of the basic phrase whose surface does not start with a
				// full-width space, Japanese bracket, parenthesis, brace, comma or full stop.
				for(int j = 0; j < sourceMorphemeArrayList.size(); j++){
					if(!Pattern.matches(MARK_PATTERN, sourceMorphemeArrayList.get(j).getSurfaceForm())){
						sourceMorpheme = morphemeHashMap
								.get(sourceSId).get(sourceIndex).get(j);
						break;				
					}
				}
				
				// Every relation, mode and memo on this line shares the source morpheme's span.
				int beginOfRelation = sourceMorpheme.getBegin();
				int endOfRelation = sourceMorpheme.getEnd();

				// Tags are handled left to right. A mode tag sees only the relations that appear
				// before it on the line.
				for (int j = 0; j < relationTags.length; j++) {
					String currentTag = relationTags[j];
					if (this.isRelationLine(currentTag)) {
						// Relationに関する情報の読み込み
						KyotoRelation kyotoRelation = new KyotoRelation(jcas,
								beginOfRelation, endOfRelation);

						//setSource & setTarget & setTargetString & SetLabel
						kyotoRelation.setSourceMorpheme(sourceMorpheme);
						// The target is filled before indexing, so the relation is indexed with
						// whatever fields setKyotoRelationTarget managed to set.
						this.setKyotoRelationTarget(currentTag, kyotoRelation, morphemeHashMap, jcas);
						
						kyotoRelation.addToIndexes();
						
						//mode情報を必要とする関係を追加
						relationsOfCurrentSegment
								.add(kyotoRelation);
					} else if (this.isRelationMode(currentTag)){
						//mode関係
						this.setRelationMode(currentTag, relationsOfCurrentSegment, beginOfRelation, endOfRelation, jcas);
					} else if (this.isMemo(currentTag)) {
						//memo関係
						this.setMemo(currentTag, beginOfRelation, endOfRelation, jcas);
					}
				}
			}
		}
	}

	private void setKyotoRelationTarget
			(String currentTag, KyotoRelation kyotoRelation,
			HashMap<String, ArrayList<ArrayList<Morpheme>>> morphemeHashMap, JCas jcas){
		
		// The specified pattern is tried first because the unspecified pattern also matches tags
		// that carry sid and tag attributes.
		Pattern specifiedPattern = Pattern.compile(SPECIFIED_RELATION_PATTERN);
		Pattern unspecifiedPattern = Pattern.compile(UNSPECIFIED_RELATION_PATTERN);
		Matcher specifiedMatcher = specifiedPattern.matcher(currentTag);
		Matcher unspecifiedMatcher = unspecifiedPattern.matcher(currentTag);
		String relationType = "";
		String targetString = "";
		if (specifiedMatcher.find()) {
			// specified relation
			// create targetMorphemes list
			relationType = specifiedMatcher.group(1);
			targetString = specifiedMatcher.group(2);
			String targetSId = specifiedMatcher.group(3);
			int targetTagNumber = Integer.parseInt(specifiedMatcher
					.group(4));
			ArrayList<Morpheme> targetMorphemeArrayList = new ArrayList<Morpheme>();
			//target文に存在しないtag番号を指している場合は処理しない。
			if(morphemeHashMap.get(targetSId).size() <= targetTagNumber){
				// A tag number beyond the target sentence's groups returns here, before the
				// relation's type, label and target string are set.
				return;
			}

			ArrayList<Morpheme> morphemeArrayListOfTargetSegment = morphemeHashMap
					.get(targetSId).get(targetTagNumber);
			String surfaceText = "";
			// 関係内のTargetトークンのMorpheme情報を格納
			for (int i = 0; i < morphemeArrayListOfTargetSegment
					.size(); i++) {
				Morpheme targetMorpheme = morphemeArrayListOfTargetSegment
						.get(i);
				surfaceText += targetMorpheme.getSurfaceForm();
				targetMorphemeArrayList.add(targetMorpheme);

				// Morphemes are collected until their joined surfaces equal the target string.
				// With target "りんご" and morphemes "りんご","が", only the first is taken. If the
				// strings never match, the whole group is taken.
				if (targetString.equals(surfaceText)) {
					break;
				}
			}
			// setTarget(Morpheme[])
			FSArray targetMorphemes = new FSArray(jcas,
					targetMorphemeArrayList.size());
			for (int i = 0; i < targetMorphemeArrayList.size(); i++) {
				targetMorphemes.set(i, targetMorphemeArrayList.get(i));
			}
			// The FSArray holds the same Morpheme annotations that setMorphemes indexed.
			kyotoRelation.setTargetMorphemes(targetMorphemes);
			targetMorphemes.addToIndexes();
		} else if (unspecifiedMatcher.find()) {
			// Without sid and tag, only the type and target string are recorded and no target
			// morphemes are set.
			relationType = unspecifiedMatcher.group(1);
			targetString = unspecifiedMatcher.group(2);
		}
		//targetString, relationType, Label
		kyotoRelation.setRelationType(relationType);
		UnknownDependencyLabel label = new UnknownDependencyLabel(jcas);
		label.setLabel(relationType);
		kyotoRelation.setLabel(label);
		kyotoRelation.setTargetString(targetString);
	}
	
	/**
	 * Group 1 names the relation type the mode applies to, and group 2 is the mode value. Every
	 * relation on the current line with that type is gathered into the mode's FSArray.
	 */
	private void setRelationMode(String line,
			ArrayList<KyotoRelation> relationsOfCurrentSegment,
			int begin, int end, JCas jcas){
				Pattern relationModePattern = Pattern
						.compile(RELATION_MODE_PATTERN);
				Matcher relationModeMatcher = relationModePattern.matcher(line);
				// The caller has already matched this tag against RELATION_MODE_PATTERN, so find
				// succeeds and the groups exist.
				relationModeMatcher.find();
				String relationModeType = relationModeMatcher.group(2);
				String targetRelationTypeString = relationModeMatcher.group(1);
				ArrayList<KyotoRelation> relationsArrayList = new ArrayList<KyotoRelation>();
				for (int i = 0; i < relationsOfCurrentSegment.size(); i++) {
					KyotoRelation currentRelation = relationsOfCurrentSegment
							.get(i);
					if (targetRelationTypeString.equals(currentRelation
							.getRelationType())) {
						relationsArrayList.add(currentRelation);
					}
				}
				// The array can be empty if no earlier tag on the line has the named type.
				FSArray relationFSArray = new FSArray(jcas,
						relationsArrayList.size());
				for (int i = 0; i < relationsArrayList.size(); i++) {
					relationFSArray.set(i, relationsArrayList.get(i));
				}
				relationFSArray.addToIndexes();

				KyotoRelationMode relationMode = new KyotoRelationMode(
						jcas, begin, end);
				relationMode.setModeType(relationModeType);
				relationMode.setRelations(relationFSArray);
				relationMode.addToIndexes();
	}
	
	private void setMemo(String line, int begin, int end, JCas jcas){
		Pattern memoPattern = Pattern.compile(MEMO_PATTERN);
		Matcher memoMatcher = memoPattern.matcher(line);
		// The caller has already checked the tag with isMemo, so group 1 holds the text between
		// "memo>" and "</memo".
		memoMatcher.find();
		String memoType = memoMatcher.group(1);
		KyotoRelationMemo relationMemo = new KyotoRelationMemo(jcas,
				begin, end);
		relationMemo.setMemoType(memoType);
		relationMemo.addToIndexes();
	}
	
	/**
	 * check whether this line is the sentenceStartLine
	 * 
	 * @param line
	 * @return boolean;
	 */
	private boolean isSentenceStartLine(String line) {

		// Pattern.matches tests the whole line, so the "# S-ID:" prefix must begin the line.
		return Pattern.matches(SENTENCE_START_PATTERN, line);
	}

	/**
	 * SentenceStartLineのSentenceIdを取得する。
	 * 
	 * @param line
	 *            SentenceStartLineの文字列
	 * @return sentenceId (ex. "950118080-021")
	 */
	private String getSIdFromStartLine(String line) {

		String sId = "";

		// group=1:sentenceId, group=2:documentId。
		Pattern docInfoPattern = Pattern.compile(SENTENCE_START_PATTERN);
		Matcher docInfoMatcher = docInfoPattern.matcher(line);
		if (docInfoMatcher.find()) {
			// Group 1 is the full sentence id, including the part after the hyphen.
			sId = docInfoMatcher.group(1);
		}

		return sId;
	}

	/**
	 * docIdを文字列で取得する。
	 * 
	 * @param line
	 * 		currentLine文字列
	 * @return
	 * 		documentId (ex. "950118080")
	 */
	private String getDocumentIdFromStartLine(String line) {
		
		String sId = "";
		
		// group=1:sentenceId, group=2:documentId。
		Pattern docInfoPattern = Pattern.compile(SENTENCE_START_PATTERN);
		Matcher docInfoMatcher = docInfoPattern.matcher(line);
		if (docInfoMatcher.find()) {
			sId = docInfoMatcher.group(2);
		}
		return sId;
	}
	
	/**
	 * 現在のlineが文の終了を示す行か判定する。
	 * 
	 * @param line
	 *            現在の行文字列
	 * @return boolean;
	 */
	private boolean isEOSLine(String line) {
		// Only the exact string "EOS" counts; surrounding whitespace would prevent a match.
		return (line.equals("EOS"));
	}

	/**
	 * 現在のlineが文節の開始を示す行か判定する。
	 * 
	 * @param line
	 *            現在の行文字列
	 * @return boolean;
	 */
	private boolean isJapaneseSegmentLine(String line) {
		// Requires "* ", a number, a space, a possibly negative number and one word character, so
		// "* 0 -1D" matches.
		return Pattern.matches(JAPANESE_SEGMENT_PATTERN, line);
	}
	
	/**
	 * 現在のlineが基本句(KyotoSegment)の開始を示す行か判定する。
	 * 
	 * @param line
	 *            現在の行文字列
	 * @return boolean;
	 */
	private boolean isKyotoSegmentLine(String line) {
		// Same shape as a bunsetsu line but starting with "+ "; relation lines that begin this way
		// also match.
		return Pattern.matches(KYOTO_SEGMENT_PATTERN, line);
	}
	
	/**
	 * line文字列からSourceIdを取得する。
	 * 
	 * @param line
	 *            currentLine文字列
	 * @return sourceId; 係り始めのid
	 */
	private int getSourceId(String line) {
		// Returns 0 when the line does not fit SEGMENT_PATTERN.
		int sourceId = 0;

		// ^[\\*\\+] (\\d+) (-?\\d+)(\\w).*$
		Pattern segmentPattern = Pattern.compile(SEGMENT_PATTERN);
		Matcher segmentMatcher = segmentPattern.matcher(line);
		if (segmentMatcher.find()) {
			// ^[\\*\\+] (\\d+)をキャプチャ
			sourceId = Integer.parseInt(segmentMatcher.group(1));
		}

		return sourceId;
	}

	/**
	 * line文字列からTargetIdを取得する。
	 * 
	 * @param line
	 *            currentLine文字列
	 * @return targetId: 係り受け先のid
	 */
	private int getTargetId(String line) {
		// Returns 0 on no match; -1 is returned only when the line itself says -1.
		int targetId = 0;

		// ^[\\*\\+] (\\d+) (-?\\d+)(\\w).*$
		Pattern segmentPattern = Pattern.compile(SEGMENT_PATTERN);
		Matcher segmentMatcher = segmentPattern.matcher(line);
		if (segmentMatcher.find()) {
			targetId = Integer.parseInt(segmentMatcher.group(2));
		}
		return targetId;
	}

	/**
	 * dependency labelを取得する
	 * 
	 * @param line
	 * @return labelString: D or P or A or I
	 */
	private String getDependencyLabel(String line) {

		// Group 3 is the single word character right after the target number, such as "D" in "+ 1
		// 3D".
		String labelString = "";
		// ^[\\*\\+] (\\d+) (-?\\d+)(\\w).*$
		Pattern segmentPattern = Pattern.compile(SEGMENT_PATTERN);
		Matcher segmentMatcher = segmentPattern.matcher(line);
		if (segmentMatcher.find()) {
			labelString = segmentMatcher.group(3);
		}
		return labelString;
	}
	////////////////////////////////////Shared///////////////////////////////////
	
	
	////////////////////////////////////Syntactical/KyotoSyntactical///////////////////////////////////
	
	/**
	 * check whether this line is morpheme Line or not. Sentence start lines,
	 * segment lines and EOS lines are not morpheme lines.
	 * 
	 * @param line
	 *            現在の行文字列
	 * @return Boolean
	 */
	private boolean isMorphemeLine(String line) {
		// Any line not starting with '#', '+', '*' or "EOS" counts, including lines that are not
		// morpheme entries at all.
		return !Pattern.matches(NOT_MORPHEME_PATTERN, line);
	}
	
	/**
	 * 現在のlineが関係の行か判定する。
	 * 
	 * @param line
	 *            現在の行文字列
	 * @return boolean;
	 */
	private boolean isRelationLine(String line) {
		// "rel type=" may appear anywhere in the line or tag fragment.
		return Pattern.matches(RELATION_PATTERN, line);
	}
	
	private boolean isRelationMode(String line) {
		// Matches tag fragments of the form mode rel="…">…</mode after splitting on "><".
		return Pattern.matches(RELATION_MODE_PATTERN , line);
	}
	
	private boolean isMemo(String line) {
		// Matches fragments with text between "memo>" and "</memo".
		return Pattern.matches(MEMO_PATTERN , line);
	}
	
	/**
	 * return null when the field is "*" (not specified)
	 * @param inputString
	 * @return
	 */
	private String setNullToBlank(String inputString){
		// Any other value, including an empty string, is returned unchanged.
		if(inputString.equals("*")){
			return null;
		} else {
			return inputString;
		}
	}
}
