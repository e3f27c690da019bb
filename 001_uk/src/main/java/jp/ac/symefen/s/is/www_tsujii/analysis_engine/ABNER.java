/*
 * Finds biomedical named entities with a model-driven tagger and records them as typed annotations
 * in the UIMA document. initialize reads the modelFile parameter, and loadModel builds the tagger
 * from it. process then walks each Sentence annotation and passes its text and begin offset to
 * getEntitiesFromText. That method places each entity string the tagger returns back into the text
 * by regex search, starting each search where the last match ended, and adds one annotation per
 * recognised type.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import edu.uchsc.ccp.util.nlp.GenericTextUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.abner.Tagger;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.semantic.bio.CellLine;
import org.ixnomex.shared.semantic.bio.CellType;
import org.ixnomex.shared.semantic.bio.DNA;
import org.ixnomex.shared.semantic.bio.Gene;
import org.ixnomex.shared.semantic.bio.Protein;
import org.ixnomex.shared.semantic.bio.RNA;
import org.ixnomex.shared.syntactic.Sentence;

public class ABNER extends JCasAnnotator_ImplBase {
	
	public static final String PARAM_MODEL_FILE = "modelFile";
  public Tagger abnerTagger;

  /**
   * Search position within the current text, reset to 0 on each getEntitiesFromText call and moved
   * to each match's end, so a repeated entity string maps to its next occurrence rather than the
   * first one.
   */
  private int startLookingForMatchesAt;
	
  /**
   * process method
   * 
   * @param jcas
   */
  @Override
  public void process(JCas jcas) throws AnalysisEngineProcessException {
    Iterator sentIter = jcas.getJFSIndexRepository().getAnnotationIndex(
        Sentence.type).iterator();
    
    //Iterate through sentences
    while (sentIter.hasNext()) {
    	Sentence sentence=(Sentence)sentIter.next();
      String sentenceText = sentence.getCoveredText();
      // Each newline becomes exactly one space, so the length is unchanged and positions in the
      // flattened text still equal positions in the covered text.
      sentenceText = sentenceText.replaceAll("\\n", " ");
      int spanOffset = sentence.getBegin();
      
      getEntitiesFromText(sentenceText, spanOffset, jcas);
    }
  }
  
  /**
   * Add NamedEntity annotations for the entities found in the text
   * @param text The text to find the entities in
   * @param offset The offset to use for the annotations. Use 0 if the text begins at the beginning of the document. Use the offset of the begin of the sentence if the text is a sentence.
   * @param jcas The JCAS document the annotation will go into
   */
  public void getEntitiesFromText(String text, int offset, JCas jcas) {
    new ArrayList<NamedEntity>();
    // Row 0 holds the entity strings and row 1 holds the type label at the same index; the loop
    // relies on both rows having matching lengths.
    String[][] nes = abnerTagger.getEntities(text);
    int annotationCount=0;
    startLookingForMatchesAt=0;
    
    for (int i = 0; i < nes[0].length; i++) {
      String entity = nes[0][i];
      // Two characters are replaced by two, keeping match positions aligned with the original
      // text.
      String processedWholeStr=text.replaceAll("''", "\" ");
      String subStr=GenericTextUtils.escapeCharacterForRegEx(entity);
      String[] toks=subStr.split(" ");
      String regex="";
      // Joins the tokens with \s* so spacing differences still match; for example, "NF kappa B"
      // becomes NF\s*kappa\s*B, which matches both "NF kappa B" and "NFkappaB".
      for (int j=0; j<toks.length; j++) {
        regex+=toks[j];
        if (j<toks.length-1) {
          regex+="\\s*";
        }
        else {
          regex+="";
        }
      }
      
      Pattern subStrPattern=Pattern.compile(regex);
      Matcher subStrMatcher=subStrPattern.matcher(processedWholeStr);
      // An entity with no match after the search position is skipped, and the position stays where
      // it was.
      if (subStrMatcher.find(startLookingForMatchesAt)) {
        int start=subStrMatcher.start();
        int end=subStrMatcher.end();
        // An empty or inverted match ends the whole method, so the remaining entities of this text
        // get no annotations.
        if (start<0 || end <0 || start>=end) {
          return;
        }
        
        NamedEntity namedEntity = null;
        // Labels are compared without regard to case; an unknown label only prints a warning, but
        // the search position still advances past its match.
        String type = nes[1][i];
        if(type.equalsIgnoreCase("protein")){
          namedEntity = new Protein(jcas);
        }
        else if(type.equalsIgnoreCase("dna")){
          namedEntity = new DNA(jcas);
        }
        else if(type.equalsIgnoreCase("rna")){
          namedEntity = new RNA(jcas);
        }
        else if(type.equalsIgnoreCase("cell_line")){
          namedEntity = new CellLine(jcas);
        }
        else if(type.equalsIgnoreCase("cell_type")){
          namedEntity = new CellType(jcas);
        }
        else if(type.equalsIgnoreCase("gene")){
          namedEntity = new Gene(jcas);
        }
        else {
          System.err.println("***********   Unrecognized entity type: " + type + "  ***********************");
        }
        if (namedEntity != null) {
          // Converts sentence-relative positions to document positions; a sentence beginning at
          // 100 with a match at 5..9 gives an annotation of 105..109.
          namedEntity.setBegin(start+offset);
          namedEntity.setEnd(end+offset);
          namedEntity.addToIndexes();
        }
        
        annotationCount++;
        startLookingForMatchesAt=end;
      }
    } 
  }
  
  private void loadModel(String modelUriString) {
    URI modelUri;
    try {
      modelUri = new URI(modelUriString);
      if (modelUri.getPath() != null) {
        File modelFile = new File(modelUri.getPath());
        // A hierarchical URI such as file: has a path and is read as a file. An opaque jar: URI
        // has a null path, so the part after "!" is loaded from the classpath, for example
        // "jar:file:/a.jar!/m/model" gives "/m/model".
        abnerTagger = new Tagger(modelFile);
      }
      else if (modelUri.toString().startsWith("jar:")) {
        System.err.println("Loading ABNER model from classpath...");
        String resourceStr = modelUri.toString().substring(modelUri.toString().indexOf("!") + 1);
        System.err.println("ABNER model resource: " + resourceStr);
        
        InputStream is = ABNER.class.getResourceAsStream(resourceStr);
        abnerTagger = new Tagger(is);
      }
      else {
        System.err.println("Not sure what this URI points to, cannot load ABNER: URI=" + modelUri.toString());
      }
      
      this.abnerTagger.setTokenization(true);
      
    } catch (URISyntaxException e) {
      System.err.println("Unable to initialize the ABNER tagger using URI: " + modelUriString);
      e.printStackTrace();
    }
  }

	@Override
	public void initialize(UimaContext context)	throws ResourceInitializationException {

    try {
      // The parameter is a filesystem path; it is turned into a file: URI only so that loadModel
      // can handle it.
      String modelFilePath = (String) context.getConfigParameterValue(PARAM_MODEL_FILE);
      File modelFile = new File(modelFilePath);
			// File.toURI always yields a hierarchical file: URI, so loadModel takes its getPath
			// branch here. Any exception is rethrown as a ResourceInitializationException.
			this.loadModel(modelFile.toURI().toString());
			super.initialize(context);
		} catch (Exception e) {
			throw new ResourceInitializationException(e);
		}
	}

} // ABNER
