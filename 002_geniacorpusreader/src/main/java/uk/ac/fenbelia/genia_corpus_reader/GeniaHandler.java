/*
 * Turns one GENIA XML article, streamed through SAX, into sentence, part-of-speech token and
 * named-entity annotations over a rebuilt plain text. startElement and endElement open and close
 * annotations at the offset held in counter, while characters appends text found inside sentences
 * and advances that offset. Each sentence text is followed by a newline in abstractText, and
 * endDocument makes that string the CAS text, so every begin and end recorded during the parse
 * indexes into it. Offsets start at zero only in the constructor, so an instance serves one
 * document.
 */
package uk.ac.fenbelia.genia_corpus_reader;

import java.util.Stack;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.semantic.bio.CellLine;
import org.ixnomex.shared.semantic.bio.CellType;
import org.ixnomex.shared.semantic.bio.DNA;
import org.ixnomex.shared.semantic.bio.DNARegion;
import org.ixnomex.shared.semantic.bio.Protein;
import org.ixnomex.shared.semantic.bio.ProteinRegion;
import org.ixnomex.shared.semantic.bio.RNA;
import org.ixnomex.shared.syntactic.POSToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.xml.sax.helpers.DefaultHandler;

public class GeniaHandler extends DefaultHandler {
  
  //inside sentence?
  boolean inSent;
  //inside word?
  boolean inWord;
  //inside the body?
  boolean inBody;
  //value of POS tag
  String pos;
  //annotation features
  int consStart, consEnd;
  /**
   * counter is the length of the text built so far, which is where the next character lands.
   * interWordChars counts characters outside w elements since the last word began.
   */
  int wordStart, wordEnd, interWordChars, counter;
  int sentenceStart, sentenceEnd, interSentChars;
  int multiConsCounter;
  boolean multiCons, singleCons;
  //current word string
  String wordText;
  //current sentence string
  String sentenceText;
  //carries the xml text minus XML tags
  String abstractText;
  /**
   * Becomes the SourceDocumentInformation URI.
   */
  String docName;
  //jcas
  JCas thejCas;
  //sentence annotation
  Sentence sentAnn;
  //word token annotation
  POSToken wordAnn;
  //ne annotation
  NamedEntity consAnn;
  //ne stack
  Stack neStack;
  //cas
  CAS cas;
  //Type of POS annotation
  Type posType;
  //linked annotations 
  LinkedAnnotationSet linkedAnnotationSet;
  FSArray fsArray;

  public  GeniaHandler(CAS aCas, JCas jcas, String dName){
	thejCas = jcas;
	sentenceStart = 0;
	// Set to -1 so the first sentence begins at sentenceEnd+1 = 0.
	sentenceEnd = -1;
	wordStart = 0;
	wordEnd = 0;
	inBody = false;
	inWord = false;
	inSent = false;
	multiCons = false;
	abstractText = "";
	cas = aCas;
	docName = dName;
	interWordChars = 0;
	interSentChars = 0;
	multiConsCounter = 0;
	counter = 0;
	// Looked up by name so posString can be set through the generic feature API.
	posType = cas.getTypeSystem().getType("org.ixnomex.shared.syntactic.POSToken");
	neStack = new Stack();
  }
  
  public void startElement(java.lang.String uri,                                                                        java.lang.String localName,java.lang.String qName,org.xml.sax.Attributes attributes)
    throws org.xml.sax.SAXException
  {
      if (qName.equalsIgnoreCase("Sentence")){
    	// The previous sentence ended at sentenceEnd and its newline occupies that index, so e.g.
    	// an end of 42 gives a begin of 43.
    	sentenceStart = sentenceEnd+1;
    	sentenceText = "";
    	sentAnn = new Sentence(thejCas);
    	sentAnn.addToIndexes();
    	sentAnn.setBegin(sentenceStart);
      }
      if (qName.equalsIgnoreCase("Cons")){
    	consAnn = null;
        String val = "";
	    for (int i = 0; i < attributes.getLength(); i++){
	      String name = attributes.getQName(i);
	      // val is cleared for each attribute, so only sem can choose a type. A missing or
	      // unrecognised sem leaves consAnn null.
	      val = "";
		  if (name.equalsIgnoreCase("sem")){
		    val = attributes.getValue(i);
		    // A coordinated value such as (AND G#protein_molecule G#protein_molecule) is reduced
		    // to its second space-separated token, the first listed category.
		    if ( val.startsWith("(AND") ) {
		      System.out.println("Val: "+val);
		      String[] valParts = val.split(" ");
		      val = valParts[1];
		    }    
		  } 

		  if (   (val.equals("G#protein_family_or_group"))
		      || (val.equals("G#protein_substructure"))
		      || (val.equals("G#protein_subunit"))
              || (val.equals("G#protein_complex"))
              || (val.equals("G#protein_N/A"))
              || (val.equals("G#protein_molecule"))
             )
		  {
			  consAnn = new Protein(thejCas);
		  }
		  else if ( 
		              (val.equals("G#protein_domain_or_region"))
		          )
		  {
			  consAnn = new ProteinRegion(thejCas);
		  }

		  // This test covers every value checked just above, plus G#protein, so it settles the
		  // final Protein or ProteinRegion for all of them.
		  if (   (val.equals("G#protein_family_or_group"))
		      || (val.equals("G#protein_domain_or_region"))
		      || (val.equals("G#protein_substructure"))
		      || (val.equals("G#protein_subunit"))
              || (val.equals("G#protein_complex"))
              || (val.equals("G#protein_N/A"))
              || (val.equals("G#protein_molecule"))
              || (val.equals("G#protein"))  
             )
		  {
			  consAnn = val.equals("G#protein_domain_or_region") ? new ProteinRegion(thejCas) : new Protein(thejCas);
		  }
          else if ( 
        	          (val.equals("G#DNA"))
        	       || (val.equals("G#DNA_molecule"))
        	       || (val.equals("G#DNA_family_or_group"))
        	       || (val.equals("G#DNA_substructure"))
        	       || (val.equals("G#DNA_N/A"))
        	   )
          {
            consAnn = new DNA(thejCas);
          }
          else if ( 
        	          (val.equals("G#DNA_domain_or_region"))
        	      )
          {
            consAnn = new DNARegion(thejCas);
          }
          else if ( 
        	          (val.equals("G#RNA"))
        	       || (val.equals("G#RNA_molecule"))
        	       || (val.equals("G#RNA_family_or_group"))
        	       || (val.equals("G#RNA_domain_or_region"))
        	       || (val.equals("G#RNA_substructure"))    
        	       || (val.equals("G#RNA_N/A"))
        	   
        	  )
          {
            consAnn = new RNA(thejCas);
          }
          else if ( 
        	          (val.equals("G#cell_type"))
        	      )
          {
            consAnn = new CellType(thejCas);
          }  
          else if ( 
        	          (val.equals("G#cell_line"))
        	      )
          {
            consAnn = new CellLine(thejCas);
          }            
      }
	  
	  // Null is pushed too, so each closing Cons pops its own element's entry and nested Cons
	  // elements stay paired.
	  neStack.push(consAnn);
	    
   	  
      if (consAnn != null){
	    // Starts at the current text offset. The object is kept on the stack, so an enclosing
	    // entity keeps its begin while inner ones are processed.
	    consStart = counter;
    	consAnn.addToIndexes();
    	consAnn.setBegin(consStart);
      }
    }
    if (qName.equalsIgnoreCase("w")){
      wordText = "";
      // interWordChars is the total length of text seen outside a word since the last one. A word ending at
      // 5 followed by one space gives a start of 6.
      wordStart = wordEnd + interWordChars;
      // Reset so the next gap is measured from this word on.
      interWordChars = 0;
      wordAnn = new POSToken(thejCas);
      wordAnn.addToIndexes();
      wordAnn.setBegin(wordStart);
      
      for (int i = 0; i < attributes.getLength(); i++) {
       String name = attributes.getQName(i);
       if (name.equalsIgnoreCase("c")){
         pos = attributes.getValue(i);
         // The c attribute holds the part-of-speech tag.
         wordAnn.setStringValue(posType.getFeatureByBaseName("posString"), pos);
       }
       inWord = true;
      }
    }

    // Matches the same elements as the Sentence test, ignoring case. Characters are counted only
    // inside sentences, so text between them is left out of the document.
    if (qName.equalsIgnoreCase("sentence")) {
      inBody = true;
    }
  }

  public void endElement(java.lang.String uri,
                         java.lang.String localName,
                         java.lang.String qName)
    throws org.xml.sax.SAXException
  {
    if (qName.equalsIgnoreCase("Sentence")){
      // Here counter is the exclusive end of the sentence text and also the index the trailing
      // newline takes.
      sentenceEnd = counter;
      sentAnn.setEnd(sentenceEnd);
      abstractText=abstractText+sentenceText+"\n";
      // Both move past the newline just added. Without wordEnd++, the first word of the next
      // sentence would begin one character early.
      counter++;
      wordEnd++;
    }   
	if (qName.equalsIgnoreCase("Cons")){
	  consEnd = counter;
	  // Closes the innermost open Cons; a null entry means that element got no annotation.
	  Object ob = neStack.pop();
	  if (ob != null){
        consAnn = (NamedEntity)ob;
        consAnn.setEnd(consEnd);	  
	  }
	}
    if (qName.equalsIgnoreCase("w")){
      // Exclusive end, since counter already includes the word's last character.
      wordEnd = counter;
      wordAnn.setEnd(wordEnd);
      inWord = false;
    }
    if (qName.equalsIgnoreCase("sentence")) {
      inBody = false;
    }
  }
  
  public void characters(char[] ch,int start,int length) 
    throws org.xml.sax.SAXException
  {
    // SAX may split one text run over several calls, and each chunk is appended and counted, so
    // offsets do not depend on how the parser splits text.
    String nextChars = new String(ch, start, length);

    if (inBody){
      sentenceText+=nextChars;
      wordText+=nextChars;
      // Counts chars, the same units as the String offsets the CAS uses.
      counter+=length;
      
      if (!inWord){
        // Added up, so every chunk outside a word counts.
        interWordChars += length;
      }
    }
  }

  public void endDocument(){
    // Runs after every sentence has been appended, so all offsets recorded during parsing fall
    // inside this text.
    cas.setDocumentText(abstractText);
    SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(thejCas);                  
    srcDocInfo.setUri(docName); 
    srcDocInfo.setOffsetInSource(0);
    // The source information covers the whole text, from offset 0 to its length, and is marked as
    // the last segment.
    srcDocInfo.setEnd(abstractText.length());
    srcDocInfo.setDocumentSize(abstractText.length());
    srcDocInfo.setLastSegment(true);
    srcDocInfo.addToIndexes();
  }
 
}
