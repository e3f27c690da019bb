/*
 * Builds a UIMA CAS from a SAX parse of an XML event corpus. Sentence text is joined into the
 * document text, with a newline after each sentence, while term, cue and event elements become
 * annotations whose offsets point into that text. startElement creates annotations and records
 * their begin offsets, characters advances the shared running counters (counter, cluePosition,
 * clueLength), and endElement closes annotations using those counters. Terms and events are stored
 * by their id attribute so later theme and cause references can be resolved, and each event
 * gathers its arguments and cues into a fixed twelve-slot array when its end tag arrives.
 * endDocument must come last, as it installs the accumulated text and the document-wide
 * annotations.
 */
package uk.ac.fenbelia.genia_event_corpus_reader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.DocumentAnnotation;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.semantic.MetaKnowledgeEvent;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.semantic.bio.DNA;
import org.ixnomex.shared.semantic.bio.Protein;
import org.ixnomex.shared.semantic.bio.RNA;
import org.ixnomex.shared.semantic.chemical.Chemical;
import org.ixnomex.shared.syntactic.POSToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.fenbelia.DiscourseCue;
import uk.ac.fenbelia.genia.AminoAcidCompound;
import uk.ac.fenbelia.genia.Anatomy;
import uk.ac.fenbelia.genia.Cell;
import uk.ac.fenbelia.genia.Compound;
import uk.ac.fenbelia.genia.OrganicCompound;
import uk.ac.fenbelia.genia.Organism;

/**
 * SAX callback handler whose parse state lives in the fields below and builds up across callbacks
 * without ever being reset, so an instance is bound to the CAS and document name it was built
 * with.
 */
public class GeniaEventHandler extends DefaultHandler{

	// OFFSET TOTALS
	int sentenceStart, sentenceEnd, wordStart, wordEnd, counter, interWordChars,
		interSentChars, termStart, termEnd, cluePosition, clueLength, multiConsCounter;
	
	// ANNOTATION INFO
	String sentenceText, wordText, abstractText, docName, pos, kt, cl, polarity,
	 	manner, source, id, idref;
	
	// MISCELLANEOUS
	boolean inBody, inWord, inSent, inClue, inCluePhrase, inKTClue, inCLClue,
		inPolarityClue, inMannerClue, inSourceClue, multiCons, singleCons;
	
	// ANNOTATIONS
	JCas thejCas;
	/**
	 * Current sentence; its begin is set on the start tag and its end on the end tag.
	 */
	Sentence sentAnn;
	POSToken wordAnn;
	/**
	 * Most recently opened term; once terms nest, only neStack knows which term an end tag closes.
	 */
	NamedEntity termAnn;
	/**
	 * Event currently being built. Its attributes, clueType offsets, type reference and linked
	 * sets are all written to this one object until the next event start tag replaces it.
	 */
	MetaKnowledgeEvent event;
	/**
	 * One cue per kind for the current event. The event start tag resets them all to null so cues
	 * are not carried over to the next event, and each one still set at the event end tag is
	 * linked into the slot for its kind.
	 */
	DiscourseCue ktClue, clClue, polarityClue, mannerClue, sourceClue, timeClue,
		locClue, experimentClue, linkTheme, linkCause;
	
	// STACK
	Stack neStack;
	
	// CONTAINERS
	CAS cas;
	Type posType, eventType;
	LinkedAnnotationSet linkedAnnotationSet1, linkedAnnotationSet2;
	/**
	 * array is the twelve-slot FSArray of the current event, filled at its end tag.
	 */
	FSArray array, fsArray1, fsArray2;
	/**
	 * Map corpus id strings to term and event annotations for the whole document, so a theme or
	 * cause may refer to any term or event whose start tag came earlier.
	 */
	Hashtable termTable, eventTable;

	/**
	 * Arguments gathered from the theme and cause elements of the current event: each is a
	 * NamedEntity, a MetaKnowledgeEvent, or null when the idref was not registered.
	 */
	List themes, causes;
	
	
	/**
	 * Binds the handler to the CAS, used through both its CAS and JCas interfaces, and to the
	 * source name that endDocument reports.
	 */
	public GeniaEventHandler(CAS aCas, JCas jcas, String dName){
		
		// INITIALISE STUFF
		
		thejCas = jcas;
		sentenceStart = 0;
		// Starting at -1 makes the first sentence begin at offset 0, because each sentence begins
		// at sentenceEnd + 1.
		sentenceEnd = -1;
		wordStart = 0;
		wordEnd = 0;
		inBody = false;
		inWord = false;
		inSent = false;
		inClue = false;
		inCluePhrase = false;
		multiCons = false;
		abstractText = "";
		cas = aCas;
		docName = dName;
		interWordChars = 0;
		interSentChars = 0;
		multiConsCounter = 0;
		counter = 0;
		cluePosition = 0;
		
		// Types are resolved once here from the CAS type system by fully qualified name; eventType
		// is later used to find event features by base name.
		posType = cas.getTypeSystem().getType("org.ixnomex.shared.syntactic.POSToken");
		eventType = cas.getTypeSystem().getType("org.ixnomex.shared.semantic.MetaKnowledgeEvent");
		// Holds one entry per open term element, null for a term without a sem attribute, so each
		// term end tag pops the entry pushed by its own start tag even when terms nest.
		neStack = new Stack();

		termTable = new Hashtable();
		eventTable = new Hashtable();
		
	}

	
	/**
	 * Dispatches on the element name, compared ignoring case. Several tests can match one tag (the
	 * Sentence and sentence tests both fire), and each branch only records a begin offset or
	 * registers data, leaving the ends to endElement.
	 */
	public void startElement(String uri,
            String localName,
            String qName,
            Attributes attributes)
     throws SAXException{

    // Each sentence begins one character after the previous sentence end, which skips the newline
    // that endElement appends. For example, a first sentence of 10 characters ends at 10, the
    // newline sits at 10, and the next sentence begins at 11.
    if(qName.equalsIgnoreCase("Sentence")){
    	sentenceStart = sentenceEnd+1;
		sentenceText = "";
		sentAnn = new Sentence(thejCas);
		sentAnn.addToIndexes();
		sentAnn.setBegin(sentenceStart);
	}

    // A term element becomes an annotation whose subtype comes from its sem attribute; without a
    // sem attribute termAnn stays null and no annotation is made.
    if(qName.equalsIgnoreCase("term")){
    	termAnn = null;
    	for(int i = 0; i < attributes.getLength(); i++)
    	{
    		String name = attributes.getQName(i);
    		String val = "";
    		// choose type
    		if (name.equalsIgnoreCase("sem"))
    		{
    			val = attributes.getValue(i);
    			// Several sem values fold into one type; for example, every Protein value listed
    			// here yields a Protein.
    			if (val.equals("Protein") ||
    					val.equals("Protein_substructure") ||
    					val.equals("Protein_complex") ||
    					val.equals("Protein_family_or_group") ||
    					val.equals("Protein_molecule") ||
    					val.equals("Protein_domain_or_region"))
    			{
    				termAnn = new Protein(thejCas);
    			}
    			else if (val.equals("DNA") ||
    					val.equals("DNA_molecule") ||
    					val.equals("DNA_family_or_group") ||
    					val.equals("DNA_substructure") ||
    					val.equals("DNA_domain_or_region"))
    			{
    				termAnn = new DNA(thejCas);
    			}
    			else if (val.equals("RNA") ||
    					val.equals("RNA_molecule") ||
    					val.equals("RNA_family_or_group") ||
    					val.equals("RNA_domain_or_region") ||
    					val.equals("RNA_substructure"))
    			{
    				termAnn = new RNA(thejCas);
    			}
    			else if (val.equals("RNA") ||
    					val.equals("RNA_molecule") ||
    					val.equals("RNA_family_or_group") ||
    					val.equals("RNA_domain_or_region") ||
    					val.equals("RNA_substructure"))
    			{
    				termAnn = new RNA(thejCas);
    			}
    			else if (val.equals("Compound") || val.equals("Inorganic_compound"))
    			{
    				termAnn = new Compound(thejCas);
    			}
    			else if (val.equals("Amino_acid_monomer") || val.equals("Amino_acid_compound") || val.equals("Peptide"))
    			{
    				termAnn = new AminoAcidCompound(thejCas);
    			}
    			else if (val.equals("Organic_compound") || val.equals("Carbohydrate") || val.equals("Lipid") || val.equals("Organic_compound_other"))
    			{
    				termAnn = new OrganicCompound(thejCas);
    			}
    			else if (val.equals("Chemical") || val.equals("Element"))
    			{
    				termAnn = new Chemical(thejCas);
    			}
    			else if (val.equals("Anatomy") || val.equals("Body_region") || val.equals("Cell_component"))
    			{
    				termAnn = new Anatomy(thejCas);
    			}
    			else if (val.equals("Cell") || val.equals("Cell_cultured") || val.equals("Cell_natural"))
    			{
    				termAnn = new Cell(thejCas);
    			}
    			else if (val.equals("Tissue") || val.equals("Tissue_cultured") || val.equals("Tissue_natural"))
    			{
    				// Tissue values are stored as Cell annotations.
    				termAnn = new Cell(thejCas);
    			}
    			else if (val.equals("Organism") || val.equals("Unicellular_organism") || val.equals("Virus"))
    			{
    				termAnn = new Organism(thejCas);
    			}
    			else if (val.equals("Multicellular_organism") || val.equals("Multicellular_organism_genitically_modified") || val.equals("Multicellular_organism_natural"))
    			{
    				termAnn = new Organism(thejCas);
    			}
    			else
    			{
    				// Any sem value not matched above still gets a plain NamedEntity.
    				termAnn = new NamedEntity(thejCas);
    			}
    		}
    	}
		// Pushed even when null so that pushes and pops stay paired one-to-one with term start and
		// end tags.
		neStack.push(termAnn);
		
    	// Set beginning offset
		if (termAnn != null)
		{
			// counter is the offset where the next text character will land, so the term begins at
			// its first character.
			termStart = counter;
			termAnn.addToIndexes();
			termAnn.setBegin(termStart);
		}
	
    	// Second pass for the id, done once the type is known so that only a created annotation is
    	// registered.
    	for(int i = 0; i < attributes.getLength(); i++)
    	{
    		String name = attributes.getQName(i);
    		if(name.equalsIgnoreCase("id"))
    		{
    			id = attributes.getValue(i);
    			// add term to index for cross reference with event
    			if (termAnn != null)
    			{
    				termTable.put(id, termAnn);
    			}
    		}
    	}
	}

    // Text is counted only between sentence start and end tags, so characters outside them, such
    // as whitespace between elements, stay out of both the text and the offsets.
    if (qName.equalsIgnoreCase("sentence"))
    {
    	// start of body
    	inBody = true;
    }
    
    // cluePosition restarts at the sentence start and then advances with each text chunk inside
    // the clue element, so cue phrases inside it are placed by counting the clue text seen before
    // them.
    if(qName.equalsIgnoreCase("clue")){
    	inClue = true;
    	cluePosition = sentenceStart;
    }
    
    // A cue phrase begins where the clue text has reached so far, and clueLength then counts the
    // phrase text up to its end tag. For example, with sentenceStart 20 and clue text "We show "
    // before the phrase, the cue begins at 28.
    if(qName.equalsIgnoreCase("clueKT")){
    	ktClue = new DiscourseCue(thejCas);
    	ktClue.addToIndexes();
    	ktClue.setBegin(cluePosition);
    	ktClue.setCueType("ktClue");
    	
    	inCluePhrase = true;
    	clueLength = 0;
    }
    
    if(qName.equalsIgnoreCase("clueCL")){
    	clClue = new DiscourseCue(thejCas);
    	clClue.addToIndexes();
    	clClue.setBegin(cluePosition);
    	clClue.setCueType("clClue");
    	
    	inCluePhrase = true;
    	clueLength = 0;
    }
    
    if(qName.equalsIgnoreCase("cluePolarity")){
    	polarityClue = new DiscourseCue(thejCas);
    	polarityClue.addToIndexes();
    	polarityClue.setBegin(cluePosition);
    	polarityClue.setCueType("polarityClue");
    	
    	inCluePhrase = true;
    	clueLength = 0;
    }
    
    if(qName.equalsIgnoreCase("clueManner")){
    	mannerClue = new DiscourseCue(thejCas);
    	mannerClue.addToIndexes();
    	mannerClue.setBegin(cluePosition);
    	mannerClue.setCueType("mannerClue");
    	
    	inCluePhrase = true;
    	clueLength = 0;
    }
    
    if(qName.equalsIgnoreCase("clueSource")){
    	sourceClue = new DiscourseCue(thejCas);
    	sourceClue.addToIndexes();
    	sourceClue.setBegin(cluePosition);
    	sourceClue.setCueType("sourceClue");
    	
    	inCluePhrase = true;
    	clueLength = 0;
    }
    
    if(qName.equalsIgnoreCase("clueTime")){
    	timeClue = new DiscourseCue(thejCas);
    	timeClue.addToIndexes();
    	timeClue.setBegin(cluePosition);
    	timeClue.setCueType("timeClue");
    	
    	inCluePhrase = true;
    	clueLength = 0;
    }
    
    if(qName.equalsIgnoreCase("clueLoc")){
    	locClue = new DiscourseCue(thejCas);
    	locClue.addToIndexes();
    	locClue.setBegin(cluePosition);
    	locClue.setCueType("locClue");
    	
    	inCluePhrase = true;
    	clueLength = 0;
    }
    
    if(qName.equalsIgnoreCase("clueExperiment")){
    	experimentClue = new DiscourseCue(thejCas);
    	experimentClue.addToIndexes();
    	experimentClue.setBegin(cluePosition);
    	experimentClue.setCueType("experimentClue");
    	
    	inCluePhrase = true;
    	clueLength = 0;
    }
    
    // linkTheme and linkCause are created as DiscourseCue annotations in the same way as the cue
    // kinds above, told apart only by their cue type string.
    if(qName.equalsIgnoreCase("linkTheme")){
    	linkTheme = new DiscourseCue(thejCas);
    	linkTheme.addToIndexes();
    	linkTheme.setBegin(cluePosition);
    	linkTheme.setCueType("linkTheme");
    	
    	inCluePhrase = true;
    	clueLength = 0;
    }
    
    if(qName.equalsIgnoreCase("linkCause")){
    	linkCause = new DiscourseCue(thejCas);
    	linkCause.addToIndexes();
    	linkCause.setBegin(cluePosition);
    	linkCause.setCueType("linkCause");
    	
    	inCluePhrase = true;
    	clueLength = 0;
    }

    // Starting an event clears the argument lists and all ten cue fields, so the event's cue and
    // argument elements must come after this tag to be linked to it.
    if(qName.equalsIgnoreCase("event")){
    	themes = new ArrayList();
    	causes = new ArrayList();
    	
    	ktClue = null;
    	clClue = null;
    	polarityClue = null;
    	mannerClue = null;
    	sourceClue = null;
    	locClue = null;
    	timeClue = null;
    	experimentClue = null;
    	linkTheme = null;
    	linkCause = null;

    	// Indexed straight away; its begin and end are set later from a clueType element, if one
    	// occurs.
    	event = new MetaKnowledgeEvent(thejCas);
    	event.addToIndexes();
    	
    	// add attributes
    	for(int i = 0; i < attributes.getLength(); i++)
    	{
    		// Each recognised attribute is copied into the event feature with the matching base
    		// name, and the value is also kept in its own field.
    		String name = attributes.getQName(i);
    		if(name.equalsIgnoreCase("KT"))
    		{
    			kt = attributes.getValue(i);
    	    	event.setStringValue(eventType.getFeatureByBaseName("knowledgeType"), kt);
    		}
    		else if(name.equalsIgnoreCase("CL"))
    		{
    	    	cl = attributes.getValue(i);
    	    	event.setStringValue(eventType.getFeatureByBaseName("certaintyLevel"), cl);
    		}
    		else if(name.equalsIgnoreCase("Polarity"))
    		{
    			polarity = attributes.getValue(i);
    			event.setStringValue(eventType.getFeatureByBaseName("polarity"), polarity);
    		}
    		else if(name.equalsIgnoreCase("Manner"))
    		{
    			manner = attributes.getValue(i);
    			event.setStringValue(eventType.getFeatureByBaseName("manner"), manner);
    		}
    		else if(name.equalsIgnoreCase("Source"))
    		{
    			source = attributes.getValue(i);
    			event.setStringValue(eventType.getFeatureByBaseName("source"), source);
    		}
    	}
    	
    	// add array of annotation sets
    	array = new FSArray(thejCas, 12);
    	// Twelve slots: 0 holds themes and 1 causes, then the eight cue kinds, linkTheme and
    	// linkCause follow in the order endElement writes them; slots with nothing to link stay
    	// unset.
    	array.addToIndexes();
    	event.setLinkedAnnotationSets(array);
    	
    	// Registered by id so that theme or cause elements read later can refer to this event.
    	for(int i = 0; i < attributes.getLength(); i++)
    	{
    		String name = attributes.getQName(i);
    		if(name.equalsIgnoreCase("id"))
    		{
    			id = attributes.getValue(i);
    			// add event to index for cross reference with themes/causes
    			eventTable.put(id, event);
    		}
    	}
    }
    
    // clueType gives the event its own span: it begins at the current clue position and ends at
    // the clueType end tag after clueLength characters. It needs an event start tag before it.
    if(qName.equalsIgnoreCase("clueType")){
    	inCluePhrase = true;
    	clueLength = 0;
    	event.setBegin(cluePosition);
    }
    
    // An idref starting with E is looked up among events and any other among terms. The lookup
    // happens now, so the target's start tag must already have been read, otherwise null is added.
    if (qName.equalsIgnoreCase("theme"))
    {
    	for(int i = 0; i < attributes.getLength(); i++)
    	{
    		String name = attributes.getQName(i);
    		if (name.equalsIgnoreCase("idref"))
    		{
    			idref = attributes.getValue(i);
    			if (idref.startsWith("E"))
    			{
	    			MetaKnowledgeEvent theEvent = (MetaKnowledgeEvent) eventTable.get(idref);
	    			themes.add(theEvent);
    			}
    			else
    			{
	    			NamedEntity theNE = (NamedEntity) termTable.get(idref);
	    			themes.add(theNE);
    			}
    		}
    	}
    }
    
    // The class attribute is attached to the current event as a GENIA-namespace external
    // reference, so a type element must come after an event start tag.
    if (qName.equalsIgnoreCase("type"))
    {
    	for(int i = 0; i < attributes.getLength(); i++)
    	{
    		String name = attributes.getQName(i);
    		if (name.equalsIgnoreCase("class"))
    		{
    			ExternalReference externalReference = new ExternalReference(thejCas);
    			externalReference.addToIndexes();
    			externalReference.setNamespace("GENIA");
    			externalReference.setID(attributes.getValue(i));
    			event.setExternalReference(externalReference);
    		}
    	}
    }
    
    // Same lookup as for themes, filling the causes list.
    if (qName.equalsIgnoreCase("cause"))
    {
    	for(int i = 0; i < attributes.getLength(); i++)
    	{
    		String name = attributes.getQName(i);
    		if (name.equalsIgnoreCase("idref"))
    		{
    			idref = attributes.getValue(i);
    			if (idref.startsWith("E"))
    			{
	    			MetaKnowledgeEvent theEvent = (MetaKnowledgeEvent) eventTable.get(idref);
	    			causes.add(theEvent);
    			}
    			else
    			{
	    			NamedEntity theNE = (NamedEntity) termTable.get(idref);
	    			causes.add(theNE);
    			}
    		}
    	}
    }
    

}

	/**
	 * Closes what startElement opened, taking end offsets from counter for sentences and terms,
	 * and from begin plus clueLength for cues and the event span.
	 */
	public void endElement(String uri,
	         String localName,
	         String qName)
	  throws SAXException{
		    	
	    // The end offset is exclusive, since counter already points past the last character.
	    if (qName.equalsIgnoreCase("Sentence"))
	    { 
	    	// end of sentence
			sentenceEnd = counter;
			sentAnn.setEnd(sentenceEnd);
			abstractText = abstractText + sentenceText + "\n";
			// Accounts for the newline appended after the sentence, so offsets keep matching
			// abstractText.
			counter++;
			wordEnd++;
		}
	    
	    // Each cue ends clueLength characters after its begin, that is, after the length of text
	    // seen inside its element.
	    if(qName.equalsIgnoreCase("clueKT")){
	    	inCluePhrase = false;
	    	ktClue.setEnd(ktClue.getBegin()+clueLength);
	    }
	    
	    if(qName.equalsIgnoreCase("clueCL")){
	    	inCluePhrase = false;
	    	clClue.setEnd(clClue.getBegin()+clueLength);
	    }
	    
	    if(qName.equalsIgnoreCase("cluePolarity")){
	    	inCluePhrase = false;
	    	polarityClue.setEnd(polarityClue.getBegin()+clueLength);
	    }
	    
	    if(qName.equalsIgnoreCase("clueManner")){
	    	inCluePhrase = false;
	    	mannerClue.setEnd(mannerClue.getBegin()+clueLength);
	    }
	    
	    if(qName.equalsIgnoreCase("clueSource")){
	    	inCluePhrase = false;
	    	sourceClue.setEnd(sourceClue.getBegin()+clueLength);
	    }
	    
	    if(qName.equalsIgnoreCase("clueTime")){
	    	inCluePhrase = false;
	    	timeClue.setEnd(timeClue.getBegin()+clueLength);
	    }
	    
	    if(qName.equalsIgnoreCase("clueLoc")){
	    	inCluePhrase = false;
	    	locClue.setEnd(locClue.getBegin()+clueLength);
	    }
	    
	    if(qName.equalsIgnoreCase("clueExperiment")){
	    	inCluePhrase = false;
	    	experimentClue.setEnd(experimentClue.getBegin()+clueLength);
	    }
	    
	    if(qName.equalsIgnoreCase("linkTheme")){
	    	inCluePhrase = false;
	    	linkTheme.setEnd(linkTheme.getBegin()+clueLength);
	    }
	    
	    if(qName.equalsIgnoreCase("linkCause")){
	    	inCluePhrase = false;
	    	linkCause.setEnd(linkCause.getBegin()+clueLength);
	    }
	    
	    // Pops the entry pushed by the matching start tag, so nested terms close in the right
	    // order; a null entry from a term without sem is discarded.
	    if(qName.equalsIgnoreCase("term"))
	    {
	    	// set end offset
	    	termEnd = counter;
	    	Object ob = neStack.pop();
	    	if (ob != null)
	    	{
		    	termAnn = (NamedEntity) ob;
		    	termAnn.setEnd(termEnd);
	    	}
	    }

	    if(qName.equalsIgnoreCase("w")){
	    	wordEnd = counter;
	    	if (wordAnn != null)
	    	{
	    		wordAnn.setEnd(wordEnd);
	    	}
	    	inWord = false;
	    }
	    
	    
	    if(qName.equalsIgnoreCase("sentence")){
	    	inBody = false;
		}
	    
	    if(qName.equalsIgnoreCase("clue")){
	    	inClue = false;
		}
	    
	    // Closes the event span opened by clueType.
	    if(qName.equalsIgnoreCase("clueType")){
	    	inCluePhrase = false;
	    	event.setEnd(event.getBegin()+clueLength);
		}
	    
	    // Builds one LinkedAnnotationSet per non-empty relation and stores it at a fixed index in
	    // the event's twelve-slot array. Each set carries a GENIA external reference naming the
	    // relation: Theme, Cause, or the cue element name.
	    if(qName.equalsIgnoreCase("event")){
	    	int index = 0;
	    	
	    	if (themes.size() > 0)
	    	{
	    		LinkedAnnotationSet las = new LinkedAnnotationSet(thejCas);
	    		las.addToIndexes();
	    		FSArray fsArray = new FSArray(thejCas, themes.size());
	    		fsArray.addToIndexes();
	    		las.setLinkedAnnotations(fsArray);
	        	
	        	// linking
	        	ExternalReference externalReference = new ExternalReference(thejCas);
	        	externalReference.addToIndexes();
	        	externalReference.setNamespace("GENIA");
	        	externalReference.setID("Theme");
	        	las.setLinkingRelation(externalReference);
	        	
	        	for(int i = 0; i < themes.size(); i++)
	        	{
	        		// Each argument is cast to TOP to fit the FSArray; the entries come from the
	        		// term and event tables.
	        		fsArray.set(i, (TOP)themes.get(i));
	        	}
	    		array.set(index, las);
	    	}
	    	// index advances whether or not the slot was filled, which keeps each relation at its
	    	// fixed position.
	    	index++;
	    	
	    	if (causes.size() > 0)
	    	{
	    		LinkedAnnotationSet las = new LinkedAnnotationSet(thejCas);
	    		las.addToIndexes();
	    		FSArray fsArray = new FSArray(thejCas, causes.size());
	    		fsArray.addToIndexes();
	    		las.setLinkedAnnotations(fsArray);
	        	
	        	// linking
	        	ExternalReference externalReference = new ExternalReference(thejCas);
	        	externalReference.addToIndexes();
	        	externalReference.setNamespace("GENIA");
	        	externalReference.setID("Cause");
	        	las.setLinkingRelation(externalReference);
	        	
	        	for(int i = 0; i < causes.size(); i++)
	        	{
	        		fsArray.set(i, (TOP)causes.get(i));
	        	}
	    		array.set(index, las);
	    	}
	    	index++;
	    	
	    	// Slots 2 to 11 each hold at most one cue, in a one-element FSArray.
	    	if (ktClue != null)
	    	{
	    		LinkedAnnotationSet las = new LinkedAnnotationSet(thejCas);
	    		las.addToIndexes();
	    		FSArray fsArray = new FSArray(thejCas, 1);
	    		fsArray.addToIndexes();
	    		las.setLinkedAnnotations(fsArray);
	    		fsArray.set(0, ktClue);
	        	
	        	// linking
	        	ExternalReference externalReference = new ExternalReference(thejCas);
	        	externalReference.addToIndexes();
	        	externalReference.setNamespace("GENIA");
	        	externalReference.setID("clueKT");
	        	las.setLinkingRelation(externalReference);
	        	
	    		array.set(index, las);
	    	}
	    	index++;
	    	
	    	if (clClue != null)
	    	{
	    		LinkedAnnotationSet las = new LinkedAnnotationSet(thejCas);
	    		las.addToIndexes();
	    		FSArray fsArray = new FSArray(thejCas, 1);
	    		fsArray.addToIndexes();
	    		las.setLinkedAnnotations(fsArray);
	    		fsArray.set(0, clClue);
	        	
	        	// linking
	        	ExternalReference externalReference = new ExternalReference(thejCas);
	        	externalReference.addToIndexes();
	        	externalReference.setNamespace("GENIA");
	        	externalReference.setID("clueCL");
	        	las.setLinkingRelation(externalReference);
	        	
	    		array.set(index, las);
	    	}
	    	index++;
	    	
	    	if (polarityClue != null)
	    	{
	    		LinkedAnnotationSet las = new LinkedAnnotationSet(thejCas);
	    		las.addToIndexes();
	    		FSArray fsArray = new FSArray(thejCas, 1);
	    		fsArray.addToIndexes();
	    		las.setLinkedAnnotations(fsArray);
	    		fsArray.set(0, polarityClue);
	        	
	        	// linking
	        	ExternalReference externalReference = new ExternalReference(thejCas);
	        	externalReference.addToIndexes();
	        	externalReference.setNamespace("GENIA");
	        	externalReference.setID("cluePolarity");
	        	las.setLinkingRelation(externalReference);
	        	
	    		array.set(index, las);
	    	}
	    	index++;

	    	if (mannerClue != null)
	    	{
	    		LinkedAnnotationSet las = new LinkedAnnotationSet(thejCas);
	    		las.addToIndexes();
	    		FSArray fsArray = new FSArray(thejCas, 1);
	    		fsArray.addToIndexes();
	    		las.setLinkedAnnotations(fsArray);
	    		fsArray.set(0, mannerClue);
	        	
	        	// linking
	        	ExternalReference externalReference = new ExternalReference(thejCas);
	        	externalReference.addToIndexes();
	        	externalReference.setNamespace("GENIA");
	        	externalReference.setID("clueManner");
	        	las.setLinkingRelation(externalReference);
	        	
	    		array.set(index, las);
	    	}
	    	index++;
	    	
	    	if (sourceClue != null)
	    	{
	    		LinkedAnnotationSet las = new LinkedAnnotationSet(thejCas);
	    		las.addToIndexes();
	    		FSArray fsArray = new FSArray(thejCas, 1);
	    		fsArray.addToIndexes();
	    		las.setLinkedAnnotations(fsArray);
	    		fsArray.set(0, sourceClue);
	        	
	        	// linking
	        	ExternalReference externalReference = new ExternalReference(thejCas);
	        	externalReference.addToIndexes();
	        	externalReference.setNamespace("GENIA");
	        	externalReference.setID("clueSource");
	        	las.setLinkingRelation(externalReference);
	        	
	    		array.set(index, las);
	    	}
	    	index++;
	    	
	    	if (timeClue != null)
	    	{
	    		LinkedAnnotationSet las = new LinkedAnnotationSet(thejCas);
	    		las.addToIndexes();
	    		FSArray fsArray = new FSArray(thejCas, 1);
	    		fsArray.addToIndexes();
	    		las.setLinkedAnnotations(fsArray);
	    		fsArray.set(0, timeClue);
	        	
	        	// linking
	        	ExternalReference externalReference = new ExternalReference(thejCas);
	        	externalReference.addToIndexes();
	        	externalReference.setNamespace("GENIA");
	        	externalReference.setID("clueTime");
	        	las.setLinkingRelation(externalReference);
	        	
	    		array.set(index, las);
	    	}
	    	index++;
	    	
	    	if (locClue != null)
	    	{
	    		LinkedAnnotationSet las = new LinkedAnnotationSet(thejCas);
	    		las.addToIndexes();
	    		FSArray fsArray = new FSArray(thejCas, 1);
	    		fsArray.addToIndexes();
	    		las.setLinkedAnnotations(fsArray);
	    		fsArray.set(0, locClue);
	        	
	        	// linking
	        	ExternalReference externalReference = new ExternalReference(thejCas);
	        	externalReference.addToIndexes();
	        	externalReference.setNamespace("GENIA");
	        	externalReference.setID("clueLoc");
	        	las.setLinkingRelation(externalReference);
	        	
	    		array.set(index, las);
	    	}
	    	index++;
	    	
	    	if (experimentClue != null)
	    	{
	    		LinkedAnnotationSet las = new LinkedAnnotationSet(thejCas);
	    		las.addToIndexes();
	    		FSArray fsArray = new FSArray(thejCas, 1);
	    		fsArray.addToIndexes();
	    		las.setLinkedAnnotations(fsArray);
	    		fsArray.set(0, experimentClue);
	        	
	        	// linking
	        	ExternalReference externalReference = new ExternalReference(thejCas);
	        	externalReference.addToIndexes();
	        	externalReference.setNamespace("GENIA");
	        	externalReference.setID("clueExperiment");
	        	las.setLinkingRelation(externalReference);
	        	
	    		array.set(index, las);
	    	}
	    	index++;

	    	if (linkTheme != null)
	    	{
	    		LinkedAnnotationSet las = new LinkedAnnotationSet(thejCas);
	    		las.addToIndexes();
	    		FSArray fsArray = new FSArray(thejCas, 1);
	    		fsArray.addToIndexes();
	    		las.setLinkedAnnotations(fsArray);
	    		fsArray.set(0, linkTheme);
	        	
	        	// linking
	        	ExternalReference externalReference = new ExternalReference(thejCas);
	        	externalReference.addToIndexes();
	        	externalReference.setNamespace("GENIA");
	        	externalReference.setID("linkTheme");
	        	las.setLinkingRelation(externalReference);
	        	
	    		array.set(index, las);
	    	}
	    	index++;
	    	
	    	// linkCause lands in slot 11, the last of the twelve, so index is not advanced
	    	// further.
	    	if (linkCause != null)
	    	{
	    		LinkedAnnotationSet las = new LinkedAnnotationSet(thejCas);
	    		las.addToIndexes();
	    		FSArray fsArray = new FSArray(thejCas, 1);
	    		fsArray.addToIndexes();
	    		las.setLinkedAnnotations(fsArray);
	    		fsArray.set(0, linkCause);
	        	
	        	// linking
	        	ExternalReference externalReference = new ExternalReference(thejCas);
	        	externalReference.addToIndexes();
	        	externalReference.setNamespace("GENIA");
	        	externalReference.setID("linkCause");
	        	las.setLinkingRelation(externalReference);
	        	
	    		array.set(index, las);
	    	}


	    }
	}
	  
	/**
	 * SAX can deliver the text of one element in several chunks, so each counter here grows by
	 * each chunk's length rather than being set once. The flags are tested independently, so one
	 * chunk can advance several counters.
	 */
	public void characters(char[] ch,
	         int start,
	         int length)
	  throws SAXException
	{

		String nextChars = new String(ch, start, length);

		// counter and sentenceText grow together, keeping counter equal to the length of
		// abstractText plus the current sentenceText.
		if(inBody)
		{
			sentenceText = sentenceText + nextChars;
			counter += length;
		}
		
		// Advances over clue text even inside a cue phrase, so a following phrase in the same clue
		// begins after it.
		if(inClue)
		{
			cluePosition += length;
		}
		 
		if(inWord == false)
		{
			interWordChars = length;
		}
		
		// clueLength measures only the open cue phrase or clueType element, and is reset at their
		// start tags.
		if (inCluePhrase)
		{
			clueLength += length;
		}
	  
	}

	/**
	 * Runs after the last end tag, when abstractText holds every sentence followed by a newline;
	 * all offsets recorded earlier index into this string.
	 */
	public void endDocument()
	{

		cas.setDocumentText(abstractText);

	    // Add document information to the CAS
		SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(thejCas);
		// Describes the whole text as a single, last segment starting at offset 0 of the source
		// named by docName.
		srcDocInfo.setUri(docName);
		srcDocInfo.setOffsetInSource(0);
		srcDocInfo.setEnd(abstractText.length());
		srcDocInfo.setDocumentSize(abstractText.length());
		srcDocInfo.setLastSegment(true);
		srcDocInfo.addToIndexes();
		
		// Adds a DocumentAnnotation spanning the full text, from 0 to its length.
		DocumentAnnotation documentAnnotation = new DocumentAnnotation(thejCas);
		documentAnnotation.setBegin(0);
		documentAnnotation.setEnd(abstractText.length());
		documentAnnotation.addToIndexes();

	}
	

}
