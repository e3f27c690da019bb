/*
 * Collects the text and selected annotation elements of one XML document as a SAX handler driven
 * by a parser through startElement, characters and endElement. Each element whose name is in the
 * constructor's list becomes an XMLElement that is pushed on a stack and registered with the open
 * sentence. Text outside PMID goes to both the document buffer and the sentence buffer. The
 * document buffer's length at each event supplies the offsets.
 */
package uk.ac.calvidor.cs.batistar.annotation.coref.xml;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.calvidor.cs.batistar.annotation.coref.Sentence;

public class AnnotationReader extends DefaultHandler {

	/**
	 * Holds the tracked elements still open, innermost on top, so nested text counts toward every
	 * enclosing element.
	 */
	private Stack<XMLElement> elementStack = new Stack<XMLElement>();
	private boolean isElement = false;
	private boolean isSentence = false;
	private boolean isPMID;
	private StringBuilder sentenceText;
	private StringBuilder documentText;
	private ArrayList<String> elementNames;
	protected ArrayList sentences = new ArrayList();
	/**
	 * Replaced at every sentence start; a tracked element seen before any sentence is registered
	 * with this initial object, which is never added to the sentences list.
	 */
	private Sentence currentSentence = new Sentence();
	private XMLElement currentElement;

	public AnnotationReader(ArrayList<String> elementNames) {
		super();
		documentText = new StringBuilder();
		sentenceText = new StringBuilder();
		this.elementNames=elementNames;
	}

	public void startDocument() {
		elementStack.empty();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (elementNames.contains(qName)) {
			isElement = true;
			currentElement = new XMLElement();
			currentElement.setId(attributes.getValue("id"));
			currentElement.setName(qName);
			currentElement.setAttributes(attributes);
			// The text offset is the buffer length before the element's content. For example, an
			// 8-character first sentence plus its newline gives 9.
			currentElement.setBeginTxtOffset(documentText.length());
			
			currentSentence.addElement(qName, currentElement);
			elementStack.push(currentElement);

		} else if (qName.equals("sentence")) {
				isSentence = true;
				currentSentence = new Sentence();
				currentSentence.setSentenceID(attributes.getValue("id"));
				sentenceText=new StringBuilder();
		} else if (qName.equals("PMID")) {
			isPMID=true;
		}

	}

	public void characters(char ch[], int offset, int length) {
		String text = new String(ch, offset, length);
		// Text inside tracked elements is added to every element still open, so a run that SAX
		// splits across several characters() calls is joined into one string.
		if (isElement) {
			for (XMLElement element : elementStack) {
				if (element.getText() == null) {
					// Only the first text run sets the document begin offset, so an element
					// without text keeps -1.
					element.setBeginDocumentOffset(documentText.length());
					element.setText(text);
				} else {
					element.setText(element.getText() + text);
				}
				element.setEndDocumentOffset(documentText.length() + length);
			}
		}
		// PMID text is kept out of both buffers, so it shifts no offsets, though an open tracked
		// element still receives it.
		if (!isPMID){
			documentText.append(text);
			sentenceText.append(text);			
		}
	}

	public void endElement(String uri, String localName, String qName) {

		if (elementNames.contains(qName)) {

			if (!(elementStack.isEmpty())) {
				currentElement = elementStack.pop();
				currentElement.setEndTxtOffset(documentText.length());
			}

			// Stays true while an enclosing tracked element is still open.
			isElement = !elementStack.isEmpty();

		}
		if(qName.equals("sentence")){
			currentSentence.setText(sentenceText.toString());
			// The newline goes only to the document buffer, not to the sentence text, and it
			// counts toward later offsets.
			documentText.append("\n");
			sentences.add(currentSentence);	
			isSentence = false;

		}
		if (qName.equals("PMID")) {
			isPMID=false;
		}
	}

	public void endDocument() {
	}

	public String getDocumentText() {
		return documentText.toString();
	}

	public ArrayList<Sentence> getSentences() {
		return sentences;
	}

	public void setSentences(ArrayList<Sentence> sentences) {
		this.sentences = sentences;
	}

	public void setDocumentText(StringBuilder documentText) {
		this.documentText = documentText;
	}



}
