/*
 * Records one annotated XML element: its id, name, attributes, text and two pairs of offsets.
 * AnnotationReader fills these in during parsing, and the static toMention converts a finished
 * element into a Mention using either offset pair. Attribute names and values sit in two parallel
 * lists that setAttributes and addAttribute extend together, so index i names and holds the same
 * attribute in both.
 */
package uk.ac.calvidor.cs.batistar.annotation.coref.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import uk.ac.calvidor.cs.batistar.annotation.coref.Mention;

public class XMLElement {

	protected String id;
	/**
	 * Document offsets come from character runs and text offsets from the start and end tags; both
	 * index the reader's document buffer, and -1 means unset.
	 */
	protected int beginDocumentOffset;
	protected int endDocumentOffset;
	protected int beginTxtOffset;
	protected int endTxtOffset;
	protected String text;

	/**
	 * Selectors for toMention: DOC_OFFSET picks document offsets, and any other value picks text
	 * offsets.
	 */
	public static final int DOC_OFFSET=1;
	public static final int TXT_OFFSET=2;

	private String name;

	private String type;
	private ArrayList<String> arrayAttrValues;
	private ArrayList<String> arrayAttrNames;

	/**
	 * Leaves the offsets at 0 rather than -1 and creates no attribute lists.
	 */
	public XMLElement(String id){
		this.id=id;
	}

	public XMLElement(){
		arrayAttrNames = new ArrayList<String>();
		arrayAttrValues = new ArrayList<String>();
		beginDocumentOffset=-1;
		endDocumentOffset=-1;
		beginTxtOffset=-1;
		endTxtOffset=-1;

	}

	public void setId(String id){
		this.id=id;
	}

	public String getId(){
		return id;
	}

	public void setName(String name){
		this.name=name;
	}

	public String getName(){
		return name;

	}

	/**
	 * Stores qualified names, so a prefixed attribute must be looked up with its prefix; values
	 * are copied because SAX Attributes are only valid during startElement.
	 */
	public void setAttributes(Attributes attributes){

		for (int i = 0; i < attributes.getLength(); i++){
			arrayAttrNames.add(attributes.getQName(i));
			arrayAttrValues.add(attributes.getValue(i));
		}

	}

	/**
	 * Prints the document offsets, not the text offsets the readers use for mentions.
	 */
	public String toString(){
		String res = new String();
		res="<"+name+" xmi:id=\""+id+"\"";
		res+=(" begin=\""+beginDocumentOffset+"\"" +" end=\""+endDocumentOffset+"\"");
		res+=('>');

		return res;
	}

	public int getNumOfAttributes(){

		return arrayAttrNames.size();
	}

	public String getAttributeName(int i){

		if (i < arrayAttrNames.size() && i>=0){
			return arrayAttrNames.get(i);
		}
		else{
			return null;
		}
	}

	public String getAttributeValue(int i) {
		if (i < arrayAttrValues.size() && i>=0)
			return arrayAttrValues.get(i);
		else{
			return null;
		}

	}

	/**
	 * Linear scan returning the value of the first attribute with this name, or null when none
	 * matches.
	 */
	public String getAttributeValue(String attributeName) {

		for (int i = 0; i<arrayAttrNames.size(); i++){
			if (attributeName.equals(arrayAttrNames.get(i))){
				return arrayAttrValues.get(i);
			}
		}
		return null;


	}

	public void setText(String text) {
		this.text=text;
	}

	public String getText() {
		return text;
	}


	public void addAttribute(String attributeName, String attributeValue){
		arrayAttrNames.add(attributeName);
		arrayAttrValues.add(attributeValue);

	}

	/**
	 * Equality depends on id alone; name, text, offsets and attributes are ignored.
	 */
	@Override
	public boolean equals(Object o){
		boolean result=false;
		if (o instanceof XMLElement){
			XMLElement element = (XMLElement) o;
			if (element.getId().equals(id))
				result=true;
		}

		return result;

	}

	public static Mention toMention(XMLElement element,int offsetType) {

		int startOffset = offsetType==DOC_OFFSET?element.getBeginDocumentOffset():element.getBeginTxtOffset();
		int endOffset = offsetType==DOC_OFFSET?element.getEndDocumentOffset():element.getEndTxtOffset();
		// An offset still at -1 means the element never got it, and null is returned; text offsets
		// 9 and 14, for example, give Mention(9,14).
		if (startOffset>=0 && endOffset>=0){
			Mention mention = new Mention(startOffset,endOffset);
			mention.setId(element.getId());
			mention.setText(element.getText());
			
			mention.setType(element.getAttributeValue("type"));
			
			// sem is copied only when present, so an absent attribute leaves the Mention's own
			// value in place.
			String sem=element.getAttributeValue("sem");
			if (sem!=null){
				mention.setSem(sem);
			}

			String type=element.getAttributeValue("type");
			if (type!=null){
				mention.setType(type);
			}
			
			
			return mention;
		}

		return null;
	}

	public int getBeginTxtOffset() {
		return beginTxtOffset;
	}

	public void setBeginTxtOffset(int beginTxtOffset) {
		this.beginTxtOffset = beginTxtOffset;
	}

	public int getEndTxtOffset() {
		return endTxtOffset;
	}

	public void setEndTxtOffset(int endTxtOffset) {
		this.endTxtOffset = endTxtOffset;
	}

	public int getBeginDocumentOffset() {
		return beginDocumentOffset;
	}

	public void setBeginDocumentOffset(int beginDocumentOffset) {
		this.beginDocumentOffset = beginDocumentOffset;
	}

	public int getEndDocumentOffset() {
		return endDocumentOffset;
	}

	public void setEndDocumentOffset(int endDocumentOffset) {
		this.endDocumentOffset = endDocumentOffset;
	}








}
