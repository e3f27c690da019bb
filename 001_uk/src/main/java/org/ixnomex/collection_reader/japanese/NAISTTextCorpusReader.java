/*
 * Turns each document of a line-oriented annotated corpus into one UIMA CAS, acting as a
 * collection reader. The first getNext call for a file reads the whole file and splits it into
 * documents by the prefix of its '# S-ID:' lines, queuing one URI per document; later calls take
 * the next document from docLines. For each document the text is the concatenation of the morpheme
 * surface forms, and sentences, morphemes, segments and dependencies are added in that order,
 * because segments look up morphemes and dependencies look up segments through maps keyed by
 * sentence id. Named-entity BIO tags and the tag column's predicate-argument, event noun,
 * coreference and anaphora attributes become further annotations that point at morphemes.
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
import org.ixnomex.shared.japanese.semantic.NAISTNamedEntity;
import org.ixnomex.shared.japanese.semantic.Predicate;
import org.ixnomex.shared.japanese.syntactic.CabochaSegment;
import org.ixnomex.shared.japanese.syntactic.JapaneseSentence;
import org.ixnomex.shared.japanese.syntactic.Segment;
import org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme;
import org.ixnomex.shared.label.UnknownDependencyLabel;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.syntactic.Dependency;

/**
 * NAIST Text Corpusを読み込むクラス
 */
public class NAISTTextCorpusReader extends CollectionReader_ImplBase {

  // 入力ファイルの一覧
  private File[] inputFileList;
  // 処理中のファイル番号，文章番号
  private int currentFileIndex = 0;
  /**
   * Index into docLines of the document the next getNext call emits; 0 means the current file has
   * not been read yet, which is what triggers readDocumentsFromFile.
   */
  private int currentDocIndex = 0;
  /**
   * Number of documents in the current file; held at Integer.MAX_VALUE until the file is read, so
   * before that hasNext depends only on whether files remain.
   */
  private int currentFileMaxDocNum = Integer.MAX_VALUE;
  /**
   * URIs queued by readDocumentsFromFile, one per document in file order; getNext removes the
   * head, so this order must stay aligned with docLines.
   */
  private ArrayList<String> uriArrayList = new ArrayList<String>();
  /**
   * Raw lines of each document of the current file, S-ID, segment and EOS lines included; the
   * outer list is replaced each time a file is read.
   */
  private ArrayList<ArrayList<String>> docLines = new ArrayList<ArrayList<String>>();

  private NAISTNamedEntity lastNamedEntity = null;
  
  //入力テキストのエンコード
  public static final String PARAM_INPUTENCODE = "Encode";
  private String inputEncode;

  //入力ファイル
  public static final String PARAM_INPUTDIRECTORY = "Directory";
  /**
   * Every entry File.listFiles returns for this path is treated as an input file.
   */
  private String inputDirectory;

  /**
   * Morpheme lines have tab-separated columns: surface, readings, base form, POS, conjugation
   * type, conjugation form, named-entity tag, then the tag string.
   */
  private static final String ENTRY_SEPARATOR = "\t";
  /**
   * Splits a tag string into attribute tokens such as ga="3" on single whitespace characters.
   */
  private static final String TAG_SEPARATOR = "\\s";
  /**
   * Group 1 is the sentence id, e.g. '12-3' for '# S-ID:12-3 ...'; group 2, the part before the
   * first hyphen ('12'), is the document id that groups sentences into documents.
   */
  private static final String SENTENCE_START_PATTERN = "^# S-ID:((\\d+)-\\d+).*$";
  /**
   * Segment header: group 1 segment number, group 2 target segment (-1 for none), group 3 a
   * one-character label, groups 4 and 5 the head and function morpheme indexes within the segment;
   * '* 0 2D 0/1' gives 0, 2, D, 0 and 1.
   */
  private static final String SEGMENT_PATTERN = "^\\* (\\d+) (-?\\d+)(\\w) (\\d+)\\/(\\d+).*$";
  /**
   * Any line not starting with '#', '*' or 'EOS' counts as a morpheme line, blank lines included.
   */
  private static final String NOT_MORPHEME_PATTERN = "^([#\\*]|EOS).*$";

  /**
   * Keeps the POS column up to its first hyphen, so 'A-B' gives 'A'.
   */
  private static final String POS_TYPE_PATTERN = "^([^\\-]+).*$";
  /**
   * Group 1 is the entity type after the B- or I- prefix.
   */
  private static final String NAMED_ENTITY_PATTERN = "^[BI]-(.+)$";
  private static final String B_NAMED_ENTITY_PATTERN = "^B-(.+)$";
  private static final String I_NAMED_ENTITY_PATTERN = "^I-(.+)$";

  // Equal (=)
  private static final String EQUAL_PATTERN = "^.*eq=\"(\\d+)\".*$";

  // Event Noun
  private static final String EVENT_NOUN_PATTERN = "^.*type=\"noun\".*$";

  // Predicate
  private static final String PREDICATE_PATTERN = "^.*type=\"pred\".*$";

  // Anaphor
  private static final String ANT_ID_PATTERN = "^.*ant_id=\"(\\d+)\".*$";
  /**
   * Matches a whole tag string containing any of ana_id, ana_type or refexp_type; such morphemes
   * become Anaphor annotations.
   */
  private static final String ANAPHOR_PATTERN =
      "^.*(?:ana_id|ana_type|refexp_type)=\"(.+)\".*$";

  // base
  private static final String ID_PATTERN = "^(?:.*\\s)?id=\"(\\d+)\".*$";

  // Event Noun / Predicate
  private static final String GA_PATTERN = "^ga=\"(.+)\"$";
  /**
   * Case patterns match one whole token, so the captured value is the quoted text of that token
   * alone.
   */
  private static final String O_PATTERN = "^o=\"(.+)\"$";
  private static final String NI_PATTERN = "^ni=\"(.+)\"$";

  // Predicate
  private static final String GA_TYPE_PATTERN = "^ga_type=\"(.+)\"$";
  /**
   * The *_type values are only compared with 'zero' in getZeroBoolean.
   */
  private static final String O_TYPE_PATTERN = "^o_type=\"(.+)\"$";
  private static final String NI_TYPE_PATTERN = "^ni_type=\"(.+)\"$";
  /**
   * A case value starting with 'exo' is kept as a string instead of being resolved to a morpheme
   * id; it is tested before any id is parsed.
   */
  private static final String EXO_CASE_PATTERN = "^(?:ga|o|ni)=\"(exo.+)\"$";
  private static final String ALT_PATTERN = "^alt=\"(.+)\"$";

  // Event Noun
  private static final String NOUN_TYPE_PATTERN = "^noun_type=\"(.+)\"$";

  // Anaphor
  private static final String ANA_ID_PATTERN = "^ana_id=\"(.+)\"$";
  private static final String ANA_TYPE_PATTERN = "^ana_type=\"(.+)\"$";
  private static final String REFEXP_TYPE_PATTERN = "^refexp_type=\"(.+)\"$";

  // base pattern
  private static final String BASE_TAG_PATTERN = "^.+=\"(.+)\"$";

  /**
   * initialize
   */
  @Override
  public void initialize() throws ResourceInitializationException {
    super.initialize();
    UimaContext aContext = super.getUimaContext();
    
    //設定に記述されたパラメータを読み込む
    inputEncode = (String) aContext.getConfigParameterValue(PARAM_INPUTENCODE);
    inputDirectory = (String) aContext.getConfigParameterValue(PARAM_INPUTDIRECTORY);
    

    File file = new File(inputDirectory);
    // Files are processed in the order listFiles returns them, which the JDK does not guarantee to
    // be sorted.
    inputFileList = file.listFiles();


    if (inputFileList.length > 0) {
      currentFileIndex = 0;
    }
  }

  @Override
  public boolean hasNext() throws IOException, CollectionException {
    // The document condition holds after every getNext, because getNext moves to the next file
    // instead of letting currentDocIndex reach currentFileMaxDocNum; in effect the file index
    // decides.
    if (currentDocIndex < currentFileMaxDocNum && currentFileIndex < inputFileList.length) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * getNext
   * NAIST Text Corpusの1文章を読み込みCAS Objectに格納する
   *
   * @param cas
   * @throws IOException
   */
  @Override
  public void getNext(CAS cas) throws IOException, CollectionException {
    try {
      // JCas object
      JCas jCas = cas.getJCas();

      // Per-document maps keyed by sentence id: setMorphemes fills morphemeHashMap for
      // setCabochaSegments, which fills cSegmentHashMap for setDependencies, fixing the call order
      // below.
      HashMap<String, ArrayList<CabochaSegment>> cSegmentHashMap =
          new HashMap<String, ArrayList<CabochaSegment>>();
      HashMap<String, ArrayList<ArrayList<Morpheme>>> morphemeHashMap = 
          new HashMap<String, ArrayList<ArrayList<Morpheme>>>();

      // Index 0 means a new file: the whole file is read and split before its first document is
      // returned.
      if (currentDocIndex == 0) {
        readDocumentsFromFile();
      }

      ArrayList<String> currentLines = docLines.get(currentDocIndex);

      SourceDocumentInformation sourceDocumentInfo =
          new SourceDocumentInformation(jCas);
      // URIs were queued in document order while reading the file, so removing the head pairs this
      // CAS with the document at currentDocIndex.
      sourceDocumentInfo.setUri(uriArrayList.remove(0));
      sourceDocumentInfo.addToIndexes();

      // JCasにテキストを格納する
      String jCasText = getJCasDocumentText(currentLines);
      // All annotation offsets below are computed from the same surface-form concatenation, so
      // they index into this text.
      jCas.setDocumentText(jCasText);

      setJapaneseSentences(currentLines, jCas);
      setMorphemes(currentLines, morphemeHashMap, jCas);
      setCabochaSegments(currentLines, cSegmentHashMap, morphemeHashMap, jCas);
      setDependencies(currentLines, cSegmentHashMap, jCas);

      // Example with three documents: calls at indexes 0 and 1 step to 1 and 2; the call at 2
      // moves to the next file and resets the index to 0 so the next call reads it, restoring
      // Integer.MAX_VALUE until then.
      if (currentDocIndex < currentFileMaxDocNum - 1) {
        currentDocIndex++;
      } else {
        currentFileIndex++;
        currentDocIndex = 0;
        currentFileMaxDocNum = Integer.MAX_VALUE;
      }
    } catch (CASException e) {
      // The exception is passed on to the caller. If getJCas fails, neither the indices nor the URI
      // list have moved yet.
      throw new CollectionException(e);
    }
  }


  @Override
  public void close() throws IOException {
  }

  @Override
  public Progress[] getProgress() {
    // Progress counts whole files, finished files out of all listed, so it advances only after a
    // file's last document.
    return new Progress[] { new ProgressImpl(this.currentFileIndex, this.inputFileList.length,
        Progress.ENTITIES) };
  }

  /**
   * readDocumentsFromFile
   * ファイルから文章を読み込む
   *
   * @throws IOException
   */
  private void readDocumentsFromFile() throws IOException {
    // Reads the whole file at currentFileIndex; getNext calls this only when currentDocIndex is 0.
    FileInputStream inStream = new FileInputStream(inputFileList[currentFileIndex].toString());
    try {
      InputStreamReader inFile = new InputStreamReader(inStream, inputEncode);
      BufferedReader inBuffer = new BufferedReader(inFile);

      String currentDocumentId = "";
      ArrayList<String> curDocLines = new ArrayList<String>();
      // Replaces the previous file's documents, while uriArrayList is only appended to and relies
      // on getNext having consumed its earlier entries.
      docLines = new ArrayList<ArrayList<String>>();

      // 1行ずつコーパスを読み込む
      String inputCurrentLine;
      while ((inputCurrentLine = inBuffer.readLine()) != null) {
        if (isSentenceStartLine(inputCurrentLine)) {
          // 文章IDと現在扱っている文章IDが異なる場合⇒文章の開始
          String nextDocumentId = getDocumentIdFromStartLine(inputCurrentLine);
          // A new document starts whenever the S-ID prefix changes; lines before the first S-ID
          // line stay in curDocLines and join the first document, since nothing is stored while
          // currentDocumentId is empty.
          if (!currentDocumentId.equals(nextDocumentId)) {
            if (!curDocLines.isEmpty() && !currentDocumentId.isEmpty()) {
              docLines.add(curDocLines);
              curDocLines = new ArrayList<String>();
            }
            currentDocumentId = nextDocumentId;
            // URI is the file name up to its first dot, a hyphen and the document id, e.g. 'a.txt'
            // with id '12' gives 'a-12'.
            uriArrayList.add(inputFileList[currentFileIndex].getName().split("\\.")[0] + "-" + currentDocumentId);
          }
        }

        // Every line is kept, including the S-ID line that opened the document, because later
        // passes need S-ID, segment and EOS lines.
        curDocLines.add(inputCurrentLine);
      }
      // A file with no S-ID line still yields one document, whose URI ends in a bare hyphen, so
      // URIs and documents stay one to one.
      if (currentDocumentId.isEmpty()) {
        uriArrayList.add(inputFileList[currentFileIndex].getName().split("\\.")[0] + "-");
      }
      // The last document is added unconditionally, so an empty file yields one empty document.
      docLines.add(curDocLines);

      inBuffer.close();
    } finally {
      inStream.close();
    }

    // getNext moves to the next file after emitting this many documents.
    currentFileMaxDocNum = docLines.size();
  }

  /**
   * getJCasDocumentText
   * jCasにセットする文章を作成する
   *
   * @param currentLines - docLinesの中の1文章の行
   * @return
   */
  private String getJCasDocumentText(ArrayList<String> currentLines) {
    // Concatenates the first column of every morpheme line with no separators, so no spaces or
    // line breaks sit between morphemes or sentences; every begin and end offset in this class is
    // built on the same concatenation.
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
   * Adds one JapaneseSentence per EOS line, spanning the surface forms since the previous EOS,
   * with offsets running on; sentences of 3 and 2 characters give [0,3) and [3,5). An EOS with no
   * morphemes before it gives an empty span, and morphemes after the last EOS get no sentence.
   */
  private void setJapaneseSentences(ArrayList<String> currentLines, JCas jCas) {
    int beginOfSentence = 0;
    int endOfSentence = 0;

    String sentenceText = "";
    for (int i = 0; i < currentLines.size(); i++) {
      String line = currentLines.get(i);
      if (isMorphemeLine(line)) {
        sentenceText += line.split(ENTRY_SEPARATOR)[0];
      } else if (isEOSLine(line)) {
        endOfSentence += sentenceText.length();
        JapaneseSentence jSentence = new JapaneseSentence(jCas, beginOfSentence, endOfSentence);
        jSentence.addToIndexes();
        beginOfSentence = endOfSentence;
        sentenceText = "";
      }
    }
  }

  /**
   * Creates Morpheme annotations in a first pass and resolves their tags in a second, so case and
   * coreference tags can refer to morphemes later in the document; the first pass also groups
   * morphemes by segment and sentence into morphemeHashMap.
   */
  private void setMorphemes(ArrayList<String> currentLines,
      HashMap<String, ArrayList<ArrayList<Morpheme>>> morphemeHashMap, JCas jCas) {
    int position = 0;
    String currentSId = "";

    // caseMorphemeHashMap maps an id value to a morpheme, anaphorHashMap an ant_id value to a
    // morpheme, and equalMorphemeHashMap an eq value to every morpheme carrying it, in document
    // order.
    HashMap<Integer, Morpheme> caseMorphemeHashMap = new HashMap<Integer, Morpheme>();
    HashMap<Integer, Morpheme> anaphorHashMap = new HashMap<Integer, Morpheme>();
    HashMap<Integer, ArrayList<Morpheme>> equalMorphemeHashMap =
        new HashMap<Integer, ArrayList<Morpheme>>();

    ArrayList<Morpheme> morphemeArrayListOfCurrentSegment = new ArrayList<Morpheme>();
    ArrayList<ArrayList<Morpheme>> morphemeArrayListOfCurrentSentence =
        new ArrayList<ArrayList<Morpheme>>();
    ArrayList<String> tagArrayList = new ArrayList<String>();
    ArrayList<Morpheme> morphemeArrayListOfCurrentDocument = new ArrayList<Morpheme>();

    for (int i = 0; i < currentLines.size(); i++) {
      String line = currentLines.get(i);
      if (isSentenceStartLine(line)) {
        // 文の開始
        currentSId = getSIdFromStartLine(line);
      } else if (isMorphemeLine(line)) {
        // 形態素エントリの場合
        Morpheme newMorpheme = setNewMorpheme(position, line, tagArrayList, jCas);
        // Offsets continue across segments and sentences, matching getJCasDocumentText.
        position = newMorpheme.getEnd();
        morphemeArrayListOfCurrentSegment.add(newMorpheme);
        morphemeArrayListOfCurrentDocument.add(newMorpheme);
        if (isIdTag(line)) {
          int hashKey = getIdFromIdTag(line);
          // The first pass keeps the earliest morpheme carrying each id, which is what forward
          // references resolve to.
          if (!caseMorphemeHashMap.containsKey(hashKey)) {
            caseMorphemeHashMap.put(hashKey, newMorpheme);
          }
        }

        if (isAntIdTag(line)) {
          int hashKey = getAntId(line);
          // A repeated ant_id is overwritten, so setAnaphor resolves it to the last morpheme
          // carrying it anywhere in the document.
          anaphorHashMap.put(hashKey, newMorpheme);
        }
      } else if (isSegmentLine(line) || isEOSLine(line)) {

        // セグメントか文末（セグメントの終了）
        if (!morphemeArrayListOfCurrentSegment.isEmpty()) {
          // A segment header or EOS closes the pending segment; morphemes before a sentence's
          // first header form a segment of their own, and empty segments are not stored.
          morphemeArrayListOfCurrentSentence.add(morphemeArrayListOfCurrentSegment);
          morphemeArrayListOfCurrentSegment = new ArrayList<Morpheme>();
        }
        if (isEOSLine(line) && !morphemeArrayListOfCurrentSentence.isEmpty()) {
          // Each sentence's segment lists are stored under its S-ID; a sentence without morphemes
          // is not stored.
          morphemeHashMap.put(currentSId, morphemeArrayListOfCurrentSentence);
          morphemeArrayListOfCurrentSentence = new ArrayList<ArrayList<Morpheme>>();
        }
      }
    }

    // tagArrayList holds one entry per morpheme in the same order, because setNewMorpheme appends
    // to it once per morpheme it creates, so index i pairs each morpheme with its tag string.
    for (int i = 0; i < morphemeArrayListOfCurrentDocument.size(); i++) {
      String tagString = tagArrayList.get(i);
      Morpheme sourceMorpheme = morphemeArrayListOfCurrentDocument.get(i);

      if (isIdTag(tagString)) {
        int hashKey = getIdFromIdTag(tagString);
        // During this pass an id resolves to the latest morpheme carrying it up to this point, or
        // to the first-pass entry if none has been reached. Example: id 5 on morphemes 2 and 7; a
        // reference at morpheme 4 gets 2, at 9 gets 7, at 0 gets 2.
        caseMorphemeHashMap.put(hashKey, sourceMorpheme);
      }

      if (isEventNounTag(tagString)) {
        setEventNoun(tagString, sourceMorpheme, caseMorphemeHashMap, jCas);
      }

      if (isPredicateTag(tagString)) {
        setPredicate(tagString, sourceMorpheme, caseMorphemeHashMap, jCas);
      }

      if (isEqualTag(tagString)) {
        int hashKey = getIdFromEqualTag(tagString);
        ArrayList<Morpheme> equalArrayList;
        if (equalMorphemeHashMap.containsKey(hashKey)) {
          equalArrayList = equalMorphemeHashMap.get(hashKey);
        } else {
          equalArrayList = new ArrayList<Morpheme>();
        }
        equalArrayList.add(sourceMorpheme);
        equalMorphemeHashMap.put(hashKey, equalArrayList);
      }

      if (isAnaphorTag(tagString)) {
        setAnaphor(tagString, sourceMorpheme, anaphorHashMap, jCas);
      }
    }

    // Equal annotations are made only after every group is complete, because each member links to
    // all the others.
    setEqual(equalMorphemeHashMap, jCas);
  }

  /**
   * new Morpheme
   * 新しく読み込んだ形態素を作成し，JCas objectに追加する．
   *
   * @param morphemeStart - 形態素の開始位置
   * @param line - 入力ファイルの行
   * @param tagArrayList - tagStringを格納するArrayList
   * @param jCas
   * @return 作成した形態素
   */
  private Morpheme setNewMorpheme(int morphemeStart, String line,
      ArrayList<String> tagArrayList, JCas jCas) {
    // Requires at least eight tab-separated columns, otherwise indexing throws
    // ArrayIndexOutOfBoundsException; the readings column is split on '/', so 'a/b' gives two
    // readings.
    String[] splitedStr = line.split(ENTRY_SEPARATOR);
    String surfaceForm = splitedStr[0].trim();
    String[] allReadings = splitedStr[1].trim().split("/");
    String baseForm = splitedStr[2].trim();
    // POS is the part before the first hyphen; detailed POS keeps the full column.
    String posType = getPosType(splitedStr[3].trim());
    String posDetails = splitedStr[3].trim();
    // '_' in either conjugation column becomes null.
    String conjugateType = setNullToBlank(splitedStr[4].trim());
    String conjugateForm = setNullToBlank(splitedStr[5].trim());
    String namedEntityString = splitedStr[6].trim();
    String tagString = splitedStr[7].trim();

    // End is start plus surface length; setMorphemes continues from this end for the next
    // morpheme.
    int morphemeEnd = morphemeStart + surfaceForm.length();

    Morpheme newMorpheme = new Morpheme(jCas, morphemeStart, morphemeEnd);
    newMorpheme.setPos(posType);
    newMorpheme.setDetailedPos(posDetails);
    newMorpheme.setSurfaceForm(surfaceForm);
    newMorpheme.setReadings(this.createStringArray(jCas, allReadings));
    newMorpheme.setBaseForm(baseForm);
    newMorpheme.setConjugateType(conjugateType);
    newMorpheme.setConjugateForm(conjugateForm);
    newMorpheme.addToIndexes();

    // Named-entity spans use this morpheme's offsets, so this runs after they are set.
    setNamedEntity(namedEntityString, newMorpheme, jCas);

    tagArrayList.add(tagString);

    return newMorpheme;
  }

  /**
   * createStringArray
   * Java String array を UIMA用のString配列に変換する
   *
   * @param jCas
   * @param strArray - Javaの配列
   * @return　UIMA用の配列
   */
  private StringArray createStringArray(JCas jCas, String[] strArray) {
    // Copies all elements into a new CAS StringArray of the same length.
    StringArray strArrayUCompare = new StringArray(jCas, strArray.length);
    strArrayUCompare.copyFromArray(strArray, 0, 0, strArray.length);
    return strArrayUCompare;
  }

  /**
   * getPosType
   * POSデータとして，「品詞の種類」のみを読み込む
   *
   * @param posTypeString
   */
  private String getPosType(String posTypeString) {
    // Falls back to the whole string when nothing matches, i.e. when it is empty or starts with a
    // hyphen.
    String posType = posTypeString;

    Pattern posTypePattern = Pattern.compile(POS_TYPE_PATTERN);
    Matcher posTypeMatcher = posTypePattern.matcher(posTypeString);

    if (posTypeMatcher.find()) {
      posType = posTypeMatcher.group(1);
    }

    return posType;
  }

  /**
   * setCabochaSegments
   *
   * @param currentLines
   * @param cSegmentHashMap
   * @param morphemeHashMap
   * @param jCas
   */
  private void setCabochaSegments(ArrayList<String> currentLines,
      HashMap<String, ArrayList<CabochaSegment>> cSegmentHashMap,
      HashMap<String, ArrayList<ArrayList<Morpheme>>> morphemeHashMap, JCas jCas) {
    // Rebuilds segment spans from the same lines: each header or EOS closes a segment spanning the
    // text gathered since the previous one, attaching the head and function morphemes read from
    // the header that opened it.
    ArrayList<CabochaSegment> cSegmentArrayList = new ArrayList<CabochaSegment>();

    int beginOfSegment = 0;
    int endOfSegment = 0;
    String currentSId = "";
    String segmentText = "";

    Morpheme headMorpheme = null;
    Morpheme functionMorpheme = null;

    for (int i = 0; i < currentLines.size(); i++) {
      String line = currentLines.get(i);
      if (isSentenceStartLine(line)) {
        // 文の開始
        currentSId = getSIdFromStartLine(line);
      } else if (isMorphemeLine(line)) {
        String morphemeText = line.split("\\s+")[0];
        segmentText += morphemeText;
      } else if (isSegmentLine(line) || isEOSLine(line)) {
        // セグメントか文末（セグメントの終了）
        if (segmentText.length() > 0) {
          endOfSegment += segmentText.length();
          CabochaSegment cSegment = new CabochaSegment(jCas, beginOfSegment, endOfSegment);
          // headMorpheme and functionMorpheme still hold the opening header's values, because a
          // header line first closes the previous segment and only then reads its own indexes.
          cSegment.setHead(headMorpheme);
          cSegment.setFunction(functionMorpheme);
          cSegment.addToIndexes();
          beginOfSegment = endOfSegment;
          cSegmentArrayList.add(cSegment);
          segmentText = "";
        }

        if (isSegmentLine(line)) {
          // Looks up the opened segment's morphemes by its header number in morphemeHashMap; this
          // requires the sentence to be stored there and list positions to match header numbers,
          // or the lookups throw.
          int headIndex = getHeadIndex(line);
          int functionIndex = getFunctionIndex(line);
          int currentSegmentIndex = getSegmentIndex(line);

          headMorpheme = morphemeHashMap.get(currentSId).get(currentSegmentIndex).get(headIndex);
          functionMorpheme =
              morphemeHashMap.get(currentSId).get(currentSegmentIndex).get(functionIndex);
        }

        // Segments are stored per sentence id for setDependencies, in header order.
        if (isEOSLine(line) && !cSegmentArrayList.isEmpty()) {
          cSegmentHashMap.put(currentSId, cSegmentArrayList);
          cSegmentArrayList = new ArrayList<CabochaSegment>();
        }
      }
    }
  }

  /**
   * setDependencies
   *
   * @param currentLines
   * @param cSegmentHashMap
   * @param jCas
   */
  private void setDependencies(ArrayList<String> currentLines,
      HashMap<String, ArrayList<CabochaSegment>> cSegmentHashMap, JCas jCas) {
    // Compiles the header pattern once and reuses it for every line.
    Pattern pattern = Pattern.compile(SEGMENT_PATTERN);
    String currentSId = "";

    int beginOfSegment;
    int endOfSegment;

    for (int i = 0; i < currentLines.size(); i++) {
      String line = currentLines.get(i);
      if (isSentenceStartLine(line)) {
        // 文の開始
        currentSId = getSIdFromStartLine(line);
      } else {
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
          int source = Integer.parseInt(matcher.group(1));
          int target = Integer.parseInt(matcher.group(2));

          // A target of -1 marks a segment with no head segment; no Dependency is made for it.
          if (target != -1) {
            // Source and target are positions in this sentence's segment list from
            // setCabochaSegments, so header numbers must match those positions.
            Segment sourceSegment = cSegmentHashMap.get(currentSId).get(source);
            Segment targetSegment = cSegmentHashMap.get(currentSId).get(target);

            beginOfSegment = sourceSegment.getBegin();
            endOfSegment = sourceSegment.getEnd();
            
            // The Dependency spans its source segment; its label is the character after the target
            // number, e.g. 'D' in '* 0 2D 0/1'.
            Dependency dependency = new Dependency(jCas, beginOfSegment, endOfSegment);
            UnknownDependencyLabel label = new UnknownDependencyLabel(jCas);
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
   * setNamedEntity
   *
   * @param namedEntityString
   * @param currentMorpheme
   * @param jCas
   */
  private void setNamedEntity(String namedEntityString, Morpheme currentMorpheme, JCas jCas) {
    // B-X starts a new entity over this morpheme, I-X extends the open entity to this morpheme's
    // end, O closes it, and any other value leaves the state as is; B-PER, I-PER, O yields one
    // entity over the first two morphemes.
    if (isBNamedEntity(namedEntityString)) {
      int beginOfNamedEntity = currentMorpheme.getBegin();
      int endOfNamedEntity = currentMorpheme.getEnd();
      String namedEntityType = getNamedEntityType(namedEntityString);
      lastNamedEntity = new NAISTNamedEntity(jCas, beginOfNamedEntity, endOfNamedEntity);
      lastNamedEntity.setNamedEntityType(namedEntityType);
      lastNamedEntity.addToIndexes();
    } else if (isINamedEntity(namedEntityString)) {
      int endOfNamedEntity = currentMorpheme.getEnd();
      if (lastNamedEntity == null) {
        int baginOfNamedEntity = currentMorpheme.getBegin();
        String namedEntityType = getNamedEntityType(namedEntityString);
        lastNamedEntity = new NAISTNamedEntity(jCas, baginOfNamedEntity, endOfNamedEntity);
        lastNamedEntity.setNamedEntityType(namedEntityType);
        lastNamedEntity.addToIndexes();
      } else {
        lastNamedEntity.setEnd(endOfNamedEntity);
      }
    } else if (isONamedEntity(namedEntityString)) {
      lastNamedEntity = null;
    }
  }

  /**
   * setEventNoun
   * Event Nounのsetter.
   *
   * @param tagString
   * @param sourceMorpheme
   * @param caseMorphemeHashMap
   * @param jCas
   */
  private void setEventNoun(String tagString, Morpheme sourceMorpheme,
      HashMap<Integer, Morpheme> caseMorphemeHashMap, JCas jCas) {
    // Builds an EventNoun over the morpheme with three case slots, 0 ga, 1 o, 2 ni: an exo value
    // goes into exoStrings, an id into linkedAnnotationSets as a LinkedAnnotationSet holding the
    // resolved morpheme. Unset slots stay null and a repeated case overwrites its slot.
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
        } else {
          // A non-exo value that isn't an integer makes parseInt throw NumberFormatException; an
          // id missing from the map yields null, which is stored as the linked annotation.
          int hashKey = getIdFromCaseTag(currentTag);
          Morpheme gaTargetMorpheme = caseMorphemeHashMap.get(hashKey);
          LinkedAnnotationSet gaLinkedAnnotationSet = new LinkedAnnotationSet(jCas);
          ExternalReference gaExternalReference = new ExternalReference(jCas);
          gaExternalReference.setID("ガ格");
          gaExternalReference.setNamespace("EventNoun");
          FSArray linkedAnnotations = new FSArray(jCas, 1);
          linkedAnnotations.set(0, gaTargetMorpheme);
          linkedAnnotations.addToIndexes();
          gaLinkedAnnotationSet.addToIndexes();
          gaLinkedAnnotationSet.setLinkingRelation(gaExternalReference);
          gaLinkedAnnotationSet.setLinkedAnnotations(linkedAnnotations);
          linkedAnnotationFSArray.set(0, gaLinkedAnnotationSet);
        }
      } else if (isOTag(currentTag)) {
        if (isExoCaseTag(currentTag)) {
          String exoTargetString = getExoTargetString(currentTag);
          exoStringArray.set(1, exoTargetString);
        } else {

          int hashKey = getIdFromCaseTag(currentTag);
          Morpheme oTargetMorpheme = caseMorphemeHashMap.get(hashKey);
          LinkedAnnotationSet oLinkedAnnotationSet = new LinkedAnnotationSet(jCas);
          ExternalReference oExternalReference = new ExternalReference(jCas);
          oExternalReference.setID("ヲ格");
          oExternalReference.setNamespace("EventNoun");
          FSArray linkedAnnotations = new FSArray(jCas, 1);
          linkedAnnotations.set(0, oTargetMorpheme);
          linkedAnnotations.addToIndexes();
          oLinkedAnnotationSet.addToIndexes();
          oLinkedAnnotationSet.setLinkingRelation(oExternalReference);
          oLinkedAnnotationSet.setLinkedAnnotations(linkedAnnotations);
          linkedAnnotationFSArray.set(1, oLinkedAnnotationSet);
        }
      } else if (isNiTag(currentTag)) {
        if (isExoCaseTag(currentTag)) {
          String exoTargetString = getExoTargetString(currentTag);
          exoStringArray.set(2, exoTargetString);
        } else {
          int hashKey = getIdFromCaseTag(currentTag);
          Morpheme niTargetMorpheme = caseMorphemeHashMap.get(hashKey);
          LinkedAnnotationSet niLinkedAnnotationSet = new LinkedAnnotationSet(jCas);
          ExternalReference niExternalReference = new ExternalReference(jCas);
          niExternalReference.setID("ニ格");
          niExternalReference.setNamespace("EventNoun");
          FSArray linkedAnnotations = new FSArray(jCas, 1);
          linkedAnnotations.set(0, niTargetMorpheme);
          linkedAnnotations.addToIndexes();
          niLinkedAnnotationSet.addToIndexes();
          niLinkedAnnotationSet.setLinkingRelation(niExternalReference);
          niLinkedAnnotationSet.setLinkedAnnotations(linkedAnnotations);
          linkedAnnotationFSArray.set(2, niLinkedAnnotationSet);
        }
      } else if (isNounTypeTag(currentTag)) {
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
   * setPredicate
   * Predicateのsetter.
   *
   * @param tagString
   * @param sourceMorpheme
   * @param caseMorphemeHashMap
   * @param jCas
   */
  private void setPredicate(String tagString, Morpheme sourceMorpheme,
      HashMap<Integer, Morpheme> caseMorphemeHashMap, JCas jCas) {
    // Builds a Predicate like setEventNoun, with the same slot order and linking, plus a zero flag
    // per case and the alt value.
    int begin = sourceMorpheme.getBegin();
    int end = sourceMorpheme.getEnd();

    String[] splitedTags = tagString.split(TAG_SEPARATOR);

    Predicate predicate = new Predicate(jCas, begin, end);
    predicate.setSourceMorpheme(sourceMorpheme);

    // A flag is set true only when the matching *_type value is exactly 'zero'; cases with no
    // *_type token keep the array's initial value.
    BooleanArray zeroBooleanArray = new BooleanArray(jCas, 3);
    StringArray exoStringArray = new StringArray(jCas, 3);
    FSArray linkedAnnotationFSArray = new FSArray(jCas, 3);

    for (int i = 0; i < splitedTags.length; i++) {
      String currentTag = splitedTags[i];
      if (isGaTag(currentTag)) {
        if (isExoCaseTag(currentTag)) {
          String exoTargetString = getExoTargetString(currentTag);
          exoStringArray.set(0, exoTargetString);
        } else {
          int hashKey = getIdFromCaseTag(currentTag);
          Morpheme gaTargetMorpheme = caseMorphemeHashMap.get(hashKey);
          LinkedAnnotationSet gaLinkedAnnotationSet = new LinkedAnnotationSet(jCas);
          ExternalReference gaExternalReference = new ExternalReference(jCas);
          gaExternalReference.setID("ガ格");
          gaExternalReference.setNamespace("EventNoun");
          FSArray linkedAnnotations = new FSArray(jCas, 1);
          linkedAnnotations.set(0, gaTargetMorpheme);
          linkedAnnotations.addToIndexes();
          gaLinkedAnnotationSet.addToIndexes();
          gaLinkedAnnotationSet.setLinkingRelation(gaExternalReference);
          gaLinkedAnnotationSet.setLinkedAnnotations(linkedAnnotations);
          linkedAnnotationFSArray.set(0, gaLinkedAnnotationSet);
        }
      } else if (isOTag(currentTag)) {
        if (isExoCaseTag(currentTag)) {
          String exoTargetString = getExoTargetString(currentTag);
          exoStringArray.set(1, exoTargetString);
        } else {

          int hashKey = getIdFromCaseTag(currentTag);
          Morpheme oTargetMorpheme = caseMorphemeHashMap.get(hashKey);
          LinkedAnnotationSet oLinkedAnnotationSet = new LinkedAnnotationSet(jCas);
          ExternalReference oExternalReference = new ExternalReference(jCas);
          oExternalReference.setID("ヲ格");
          oExternalReference.setNamespace("EventNoun");
          FSArray linkedAnnotations = new FSArray(jCas, 1);
          linkedAnnotations.set(0, oTargetMorpheme);
          linkedAnnotations.addToIndexes();
          oLinkedAnnotationSet.addToIndexes();
          oLinkedAnnotationSet.setLinkingRelation(oExternalReference);
          oLinkedAnnotationSet.setLinkedAnnotations(linkedAnnotations);
          linkedAnnotationFSArray.set(1, oLinkedAnnotationSet);
        }
      } else if (isNiTag(currentTag)) {
        if (isExoCaseTag(currentTag)) {
          String exoTargetString = getExoTargetString(currentTag);
          exoStringArray.set(2, exoTargetString);
        } else {
          int hashKey = getIdFromCaseTag(currentTag);
          Morpheme niTargetMorpheme = caseMorphemeHashMap.get(hashKey);
          LinkedAnnotationSet niLinkedAnnotationSet = new LinkedAnnotationSet(jCas);
          ExternalReference niExternalReference = new ExternalReference(jCas);
          niExternalReference.setID("ニ格");
          niExternalReference.setNamespace("EventNoun");
          FSArray linkedAnnotations = new FSArray(jCas, 1);
          linkedAnnotations.set(0, niTargetMorpheme);
          linkedAnnotations.addToIndexes();
          niLinkedAnnotationSet.addToIndexes();
          niLinkedAnnotationSet.setLinkingRelation(niExternalReference);
          niLinkedAnnotationSet.setLinkedAnnotations(linkedAnnotations);
          linkedAnnotationFSArray.set(2, niLinkedAnnotationSet);
        }
      } else if (isGaTypeTag(currentTag)) {
        zeroBooleanArray.set(0, getZeroBoolean(currentTag));
      } else if (isOTypeTag(currentTag)) {
        zeroBooleanArray.set(1, getZeroBoolean(currentTag));
      } else if (isNiTypeTag(currentTag)) {
        zeroBooleanArray.set(2, getZeroBoolean(currentTag));
      } else if (isAltTag(currentTag)) {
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
   * setEqual
   *
   * @param equalMorphemeHashMap
   * @param jCas
   */
  private void setEqual(HashMap<Integer, ArrayList<Morpheme>> equalMorphemeHashMap, JCas jCas) {
    // Each group holds the morphemes sharing one eq value, visited in HashMap order; every member
    // gets its own Equal whose single LinkedAnnotationSet lists the other members in document
    // order. For [a, b, c] and i = 1, j = 0 fills slot 0 with a and j = 2 fills slot 1 with c.
    for (ArrayList<Morpheme> equalMorphemeArrayList : equalMorphemeHashMap.values()) {
      for (int i = 0; i < equalMorphemeArrayList.size(); i++) {
        Morpheme sourceMorpheme = equalMorphemeArrayList.get(i);

        int begin = sourceMorpheme.getBegin();
        int end = sourceMorpheme.getEnd();

        Equal equal = new Equal(jCas, begin, end);

        FSArray linkedAnnotationFSArray = new FSArray(jCas, 1);
        LinkedAnnotationSet equalLinkedAnnotationSet = new LinkedAnnotationSet(jCas);
        ExternalReference equalExternalReference = new ExternalReference(jCas);

        // Sized to the group minus the current member; a one-member group gives an empty list.
        FSArray linkedAnnotations = new FSArray(jCas, equalMorphemeArrayList.size() - 1);
        for (int j = 0; j < equalMorphemeArrayList.size(); j++) {
          if (j < i) {
            Morpheme targetMorpheme = equalMorphemeArrayList.get(j);
            linkedAnnotations.set(j, targetMorpheme);
          } else if (j > i) {
            Morpheme targetMorpheme = equalMorphemeArrayList.get(j);
            linkedAnnotations.set(j - 1, targetMorpheme);
          }
        }
        linkedAnnotations.addToIndexes();

        equalExternalReference.setID("=");
        equalExternalReference.setNamespace("Equal");

        equalLinkedAnnotationSet.setLinkingRelation(equalExternalReference);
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
   * setAnaphor
   * Anaphor のsetter.
   *
   * @param tagString - 入力ファイルのtput.betag
   * @param sourceMorpheme
   * @param anaphorHashMap - Anaphor target ID に対応するMorphemeを持つHash Map
   * @param jCas
   */
  private void setAnaphor(String tagString, Morpheme sourceMorpheme,
      HashMap<Integer, Morpheme> anaphorHashMap, JCas jCas) {
    // Creates an Anaphor over the morpheme: ana_id is resolved through the ant_id map built in the
    // first pass, while ana_type and refexp_type are copied as strings. An ana_id with no matching
    // ant_id leaves the target null; one that isn't an integer throws NumberFormatException.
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
      } else if (isAnaTypeTag(currentTag)) {
        String anaType = getAnaType(currentTag);
        anaphor.setAnaType(anaType);
      } else if (isRefexpTypeTag(currentTag)) {
        String refexpType = getRefexpType(currentTag);
        anaphor.setRefexpType(refexpType);
      }
    }

    anaphor.addToIndexes();
  }

  /**
   * isSentenceStartLine
   *
   * @param line
   * @return
   */
  private boolean isSentenceStartLine(String line) {
    return Pattern.matches(SENTENCE_START_PATTERN, line);
  }

  /**
   * getSIdFromStartLine
   * 
   * @param line
   * @return - 文ID
   */
  private String getSIdFromStartLine(String line) {
    // Returns group 1, the sentence id, or '' when the line is not a start line.
    String sId = "";

    Pattern docInfoPattern = Pattern.compile(SENTENCE_START_PATTERN);
    Matcher docInfoMatcher = docInfoPattern.matcher(line);

    if (docInfoMatcher.find()) {
      sId = docInfoMatcher.group(1);
    }

    return sId;
  }

  /**
   * getDocumentIdFromStartLine
   *
   * @param line
   * @return 文章のイテム番号.
   */
  private String getDocumentIdFromStartLine(String line) {
    // Returns group 2, the document id, or '' when the line is not a start line.
    String sId = "";

    Pattern docInfoPattern = Pattern.compile(SENTENCE_START_PATTERN);
    Matcher docInfoMatcher = docInfoPattern.matcher(line);

    if (docInfoMatcher.find()) {
      sId = docInfoMatcher.group(2);
    }

    return sId;
  }

  /**
   * isEOSLine
   *
   * @param line
   * @return
   */
  private boolean isEOSLine(String line) {
    return line.equals("EOS");
  }

  /**
   * isSegmentLine
   *
   * @param line
   * @return
   */
  private boolean isSegmentLine(String line) {
    return Pattern.matches(SEGMENT_PATTERN, line);
  }

  /**
   * Like getHeadIndex and getFunctionIndex, returns 0 when the line is not a header; callers only
   * pass lines for which isSegmentLine holds.
   */
  private int getSegmentIndex(String line) {
    int segmentIndex = 0;

    Pattern segmentPattern = Pattern.compile(SEGMENT_PATTERN);
    Matcher segmentMatcher = segmentPattern.matcher(line);

    if (segmentMatcher.find()) {
      segmentIndex = Integer.parseInt(segmentMatcher.group(1));
    }

    return segmentIndex;
  }

  private int getHeadIndex(String line) {
    int headIndex = 0;

    Pattern segmentPattern = Pattern.compile(SEGMENT_PATTERN);
    Matcher segmentMatcher = segmentPattern.matcher(line);

    if (segmentMatcher.find()) {
      headIndex = Integer.parseInt(segmentMatcher.group(4));
    }

    return headIndex;
  }

  private int getFunctionIndex(String line) {
    int functionIndex = 0;

    Pattern segmentPattern = Pattern.compile(SEGMENT_PATTERN);
    Matcher segmentMatcher = segmentPattern.matcher(line);

    if (segmentMatcher.find()) {
      functionIndex = Integer.parseInt(segmentMatcher.group(5));
    }

    return functionIndex;
  }

  /**
   * isMorphemeLine
   *
   * @param line
   * @return
   */
  private boolean isMorphemeLine(String line) {
    return !Pattern.matches(NOT_MORPHEME_PATTERN, line);
  }

  /**
   * isBNamedEntity
   *
   * @param line
   * @return
   */
  private boolean isBNamedEntity(String line) {
    return Pattern.matches(B_NAMED_ENTITY_PATTERN, line);
  }

  /**
   * isINamedEntity
   *
   * @param line
   * @return
   */
  private boolean isINamedEntity(String line) {
    return Pattern.matches(I_NAMED_ENTITY_PATTERN, line);
  }

  /**
   * isONamedEntity
   *
   * @param line
   * @return
   */
  private boolean isONamedEntity(String line) {
    // The outside tag must be exactly 'O'.
    return line.equals("O");
  }

  /**
   * getNamedEntityType
   *
   * @param line
   * @return
   */
  private String getNamedEntityType(String line) {
    // Returns '' for a value without a B- or I- prefix.
    String namedEntityType = "";

    Pattern namedEntityPattern = Pattern.compile(NAMED_ENTITY_PATTERN);
    Matcher namedEntityMatcher = namedEntityPattern.matcher(line);

    if (namedEntityMatcher.find()) {
      namedEntityType = namedEntityMatcher.group(1);
    }

    return namedEntityType;
  }

  /**
   * baseMethodOfGetValue
   *
   * @param tagString - tput.betag
   * @return "="以降の部分で""で括られた中の文字
   */
  private String baseMethodOfGetValue(String tagString) {
    // The greedy first group makes the value the text between the last '="' and the final quote of
    // a single token, so 'ga="5"' gives '5'; '' when the token does not match.
    String returnString = "";
    Pattern basePattern = Pattern.compile(BASE_TAG_PATTERN);
    Matcher baseMatcher = basePattern.matcher(tagString);

    if (baseMatcher.find()) {
      returnString = baseMatcher.group(1);
    }

    return returnString;
  }

  /**
   * isEventNounTag
   *
   * @param tagString - tput.betag
   * @return
   */
  private boolean isEventNounTag(String tagString) {
    // Matches type="noun" anywhere in the whole tag string, not in a single token.
    return Pattern.matches(EVENT_NOUN_PATTERN, tagString);
  }

  /**
   * isPredicateTag
   *
   * @param tagString - tput.betag
   * @return
   */
  private boolean isPredicateTag(String tagString) {
    return Pattern.matches(PREDICATE_PATTERN, tagString);
  }

  /**
   * isAnaphorTag
   *
   * @param tagString - tput.betag
   * @return
   */
  private boolean isAnaphorTag(String tagString) {
    return Pattern.matches(ANAPHOR_PATTERN, tagString);
  }

  /**
   * isIdTag Morpheme tags id="..." となっている
   * 
   * @param tagString - tput.betag
   * @return 型の判別
   */
  private boolean isIdTag(String tagString) {
    // id= must start the string or follow whitespace, so ana_id and ant_id attributes are not
    // taken as ids.
    return Pattern.matches(ID_PATTERN, tagString);
  }

  /**
   * getIdFromIdTag
   * 
   * @param tagString - tput.betag
   * @return id="(...)"の中身
   */
  private int getIdFromIdTag(String tagString) {
    // Returns 0 when nothing matches; callers test isIdTag first.
    int id = 0;

    Pattern idPattern = Pattern.compile(ID_PATTERN);
    Matcher idMatcher = idPattern.matcher(tagString);

    if (idMatcher.find()) {
      id = Integer.parseInt(idMatcher.group(1));
    }

    return id;
  }

  /**
   * isEqualTag Morpheme tags eq="..." となっている
   * 
   * @param tagString - tput.betag
   * @return 型の判別
   */
  private boolean isEqualTag(String tagString) {
    // Unlike the id pattern, eq= may follow any character.
    return Pattern.matches(EQUAL_PATTERN, tagString);
  }

  /**
   * getIdFromEqualTag
   * 
   * @param tagString - tput.betag
   * @return eq="(...)"の中身
   */
  private int getIdFromEqualTag(String tagString) {
    int equal = 0;

    Pattern equalPattern = Pattern.compile(EQUAL_PATTERN);
    Matcher equalMatcher = equalPattern.matcher(tagString);

    if (equalMatcher.find()) {
      equal = Integer.parseInt(equalMatcher.group(1));
    }

    return equal;
  }

  /**
   * isGaTag
   * ガ格のtag
   * 
   * @param tagString - tput.betag
   * @return 型の判別
   */
  private boolean isGaTag(String tagString) {
    return Pattern.matches(GA_PATTERN, tagString);
  }

  /**
   * isOTag
   * ヲ格のtag
   * 
   * @param tagString - tput.betag
   * @return 型の判別
   */
  private boolean isOTag(String tagString) {
    return Pattern.matches(O_PATTERN, tagString);
  }

  /**
   * isNiTag
   * ニ格のtag
   * 
   * @param tagString - tput.betag
   * @return 型の判別
   */
  private boolean isNiTag(String tagString) {
    return Pattern.matches(NI_PATTERN, tagString);
  }

  /**
   * getIdFromCaseTag
   * 
   * @param tagString - tput.betag
   * @return ga="(...)"等の中身
   */
  private int getIdFromCaseTag(String tagString) {
    // Throws NumberFormatException for a value that isn't an integer; callers test isExoCaseTag
    // first so exo values never reach here.
    return Integer.parseInt(baseMethodOfGetValue(tagString));
  }

  /**
   * isExoCaseTag
   * ExoであるかのTag
   * 
   * @param tagString - tput.betag
   * @return 型の判別
   */
  private boolean isExoCaseTag(String tagString) {
    // Only ga, o and ni values starting with 'exo' match.
    return Pattern.matches(EXO_CASE_PATTERN, tagString);
  }

  /**
   * getExoTargetString
   *
   * @param tagString - tput.betag
   * @return ga="(...)"等の中身
   */
  private String getExoTargetString(String tagString) {
    return baseMethodOfGetValue(tagString);
  }

  /**
   * isGaTypeTag
   * Zeroのゼロ格判別tag
   *
   * @param tagString - tput.betag
   * @return 型の判別
   */
  private boolean isGaTypeTag(String tagString) {
    return Pattern.matches(GA_TYPE_PATTERN, tagString);
  }

  /**
   * isOTypeTag
   * Zeroのゼロ格判別tag
   *
   * @param tagString - tput.betag
   * @return 型の判別
   */
  private boolean isOTypeTag(String tagString) {
    return Pattern.matches(O_TYPE_PATTERN, tagString);
  }

  /**
   * isNiTypeTag
   * Zeroのゼロ格判別tag
   *
   * @param tagString - tput.betag
   * @return 型の判別
   */
  private boolean isNiTypeTag(String tagString) {
    return Pattern.matches(NI_TYPE_PATTERN, tagString);
  }

  /**
   * getZeroBoolean
   * Zeroのゼロ格判別boolean
   *
   * @param tagString
   * @return boolean
   */
  private boolean getZeroBoolean(String tagString) {
    String typeString = baseMethodOfGetValue(tagString);
    // Exact, case-sensitive comparison with 'zero'.
    return typeString.equals("zero");
  }

  /**
   * isAltTag
   * altのtag
   *
   * @param tagString - tput.betag
   * @return 型の判別
   */
  private boolean isAltTag(String tagString) {
    return Pattern.matches(ALT_PATTERN, tagString);
  }

  /**
   * getAlt
   * 
   * @param tagString - tput.betag
   * @return alt="(...)"の中身
   */
  private String getAlt(String tagString) {
    return baseMethodOfGetValue(tagString);
  }

  /**
   * isNounTypeTag
   * Event Nounの型判別
   *
   * @param tagString - tput.betag
   * @return 型の判別
   */
  private boolean isNounTypeTag(String tagString) {
    return Pattern.matches(NOUN_TYPE_PATTERN, tagString);
  }

  /**
   * getNounType
   * Event Nounの型を返す
   * 
   * @param tagString - tput.betag
   * @return noun_type="(...)"の中身
   */
  private String getNounType(String tagString) {
    return baseMethodOfGetValue(tagString);
  }

  /**
   * isAnaIdTag
   * Anaphorのana_id判別
   *
   * @param tagString - tput.betag
   * @return
   */
  private boolean isAnaIdTag(String tagString) {
    return Pattern.matches(ANA_ID_PATTERN, tagString);
  }

  /**
   * getAnaId
   * Anaphorのana_idを返す
   * 
   * @param tagString - tput.betag
   * @return ana_id="(...)"の中身
   */
  private int getAnaId(String tagString) {
    // Throws NumberFormatException when the ana_id value isn't an integer.
    return Integer.parseInt(baseMethodOfGetValue(tagString));
  }

  /**
   * isAntIdTag
   * AnaphorのAntecedent関係判別
   * 
   * @param tagString - tput.betag
   * @return
   */
  private boolean isAntIdTag(String tagString) {
    // ant_id may appear anywhere in the tag string.
    return Pattern.matches(ANT_ID_PATTERN, tagString);
  }

  /**
   * getAntId
   * AnaphorのAntecedent ID
   * 
   * @param tagString tput.betag - 文字列
   * @return ant_id="(...)"の中身
   */
  private int getAntId(String tagString) {
    int antId = 0;

    Pattern antIdPattern = Pattern.compile(ANT_ID_PATTERN);
    Matcher antIdMatcher = antIdPattern.matcher(tagString);
    // Returns 0 when nothing matches; setMorphemes tests isAntIdTag first.
    if (antIdMatcher.find()) {
      antId = Integer.parseInt(antIdMatcher.group(1));
    }

    return antId;
  }

  /**
   * isAnaTypeTag Anaphorの照応関係種類判別
   * 
   * @param tagString - tput.betag 文字列
   * @return
   */
  private boolean isAnaTypeTag(String tagString) {
    return Pattern.matches(ANA_TYPE_PATTERN, tagString);
  }

  /**
   * getAnaType Anaphorの照応関係種類
   * 
   * @param tagString - tput.betag 文字列
   * @return ana_type="(...)"の中身
   */
  private String getAnaType(String tagString) {
    return baseMethodOfGetValue(tagString);
  }

  /**
   * isRefexpTypeTag Anaphorの照応種類判別
   * 
   * @param tagString - tput.betag 文字列 
   * @return
   */
  private boolean isRefexpTypeTag(String tagString) {
    return Pattern.matches(REFEXP_TYPE_PATTERN, tagString);
  }

  /**
   * getRefexpType
   * Anaphorの照応種類.
   *
   * @param tagString - tput.betag 文字列
   * @return refexp_type="(...)"の中身
   */
  private String getRefexpType(String tagString) {
    return baseMethodOfGetValue(tagString);
  }

  /**
   * setNullToBlank
   * 「_」をnullへ変更する.
   *
   * @param inputString - 文字列
   * @return 「_」の場合はnull，それ以外は入力文字列
   */
  private String setNullToBlank(String inputString) {
    // Maps '_' to null; any other value, an empty string included, is returned unchanged.
    if (inputString.equals("_")) {
      return null;
    }
    return inputString;
  }

}
