/*
 * Reads one ACE news document from a pair of files and builds an AceDocument from them. The raw
 * text file is escaped and parsed as XML to get the document id, source type, date and full text.
 * The optional annotation file then supplies entity, value, timex2, relation and event elements,
 * which become group and mention objects attached to that document. parse must run the content
 * step first, because every annotation span is cut from aceDocument.getText() by inclusive START
 * and END offsets. Relation and event arguments are built carrying only their REFID, and
 * mapArguments is called once at the very end.
 */
package uk.ac.fenbelia.uima.acecorpus.core.parser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import uk.ac.fenbelia.uima.acecorpus.core.CharSeq;
import uk.ac.fenbelia.uima.acecorpus.core.EntityGroup;
import uk.ac.fenbelia.uima.acecorpus.core.EntityMention;
import uk.ac.fenbelia.uima.acecorpus.core.EventGroup;
import uk.ac.fenbelia.uima.acecorpus.core.EventMention;
import uk.ac.fenbelia.uima.acecorpus.core.Group;
import uk.ac.fenbelia.uima.acecorpus.core.GroupArgument;
import uk.ac.fenbelia.uima.acecorpus.core.Mention;
import uk.ac.fenbelia.uima.acecorpus.core.MentionArgument;
import uk.ac.fenbelia.uima.acecorpus.core.RelationGroup;
import uk.ac.fenbelia.uima.acecorpus.core.RelationMention;
import uk.ac.fenbelia.uima.acecorpus.core.Timex2;
import uk.ac.fenbelia.uima.acecorpus.core.Timex2Mention;
import uk.ac.fenbelia.uima.acecorpus.core.Value;
import uk.ac.fenbelia.uima.acecorpus.core.ValueMention;

/**
 * Parser of ACE annotated documents. It converts the original LDCXML files into {@link AceDocument} objects.
 */
public class AceDocumentParser {

	/**
	 * Built once in the constructor and reused for both the content file and the annotation file,
	 * so both parses share the reader features set there.
	 */
	private final Builder builder;
	
	/**
	 * extractDate tries these patterns in the order A, B, C, D and keeps the first that parses.
	 * They are static, so every parser instance shares the same four formatter objects.
	 */
	private final static SimpleDateFormat DATE_FORMAT_A = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private final static SimpleDateFormat DATE_FORMAT_B = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final static SimpleDateFormat DATE_FORMAT_C = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
	private final static SimpleDateFormat DATE_FORMAT_D = new SimpleDateFormat("yyyyMMdd");
	
	
	/*
	 * it uses a SAX parser to read the xml files
	 */
	public AceDocumentParser() throws SAXException {
		// Returns the default SAX driver of the runtime. A driver that does not recognise one of
		// the features set below makes setFeature throw, and that SAXException leaves the
		// constructor.
		XMLReader xmlReader = XMLReaderFactory.createXMLReader();
		// A non-validating parse would otherwise still fetch an external DTD named in a DOCTYPE.
		// With this off, a DOCTYPE that points at an unreachable DTD file does not stop the parse.
		xmlReader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		// external entities are never resolved
		xmlReader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		xmlReader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		// XOM builds its tree from the events of this configured reader, so the feature settings
		// above apply to every build call.
		builder = new Builder(xmlReader);
	}



	/**
	 * Parses the content and annotations files. The annotation file can be null. In this case 
	 * no annotations are added to the Document object.
	 * @return the {@link AceDocument} object
	 */
	public AceDocument parse(File rawTextFile, File annotationFile) throws ValidityException, ParsingException, IOException, ParseException {
		// The content file is parsed first because the annotation step slices spans out of this
		// document's text.
		AceDocument aceDocument = parseContentsFile(rawTextFile);
		// With a null annotation file, the document keeps only its header fields and raw text, and
		// mapArguments is never called.
		if (annotationFile != null)
			parseAnnotationFile(annotationFile, aceDocument);
		return aceDocument;
	}

	/*
	 * parses the contents file
	 */
	private AceDocument parseContentsFile(File rawTextFile) throws ParsingException, ValidityException, IOException, ParseException {
		// Unlike the annotation file, the content file goes through the ampersand-escaping reader
		// before XOM sees it.
		Document rawTextDoc = builder.build(getConvertedSgmlReader(rawTextFile));

		Element doc = rawTextDoc.getRootElement();
		// getFirstChildElement returns null when the root has no such direct child.
		Element docId = getFirstChildElement(doc, "DOCID");
		String docIdText = getTextualValue(docId);
		Element docType = getFirstChildElement(doc, "DOCTYPE");
		String docTypeSource = getAttributeValue(docType, "SOURCE");
		String docTypeText = getTextualValue(docType);
		Element dateTime = getFirstChildElement(doc, "DATETIME");
		String dateTimeText = getTextualValue(dateTime);  
		Date date = extractDate(dateTimeText);
		// getValue joins the text of every descendant of the root, so the DOCID, DOCTYPE and
		// DATETIME text is part of rawText. All annotation offsets count from the start of this
		// joined string.
		String rawText = getTextualValue(doc);

		return new AceDocument(docIdText, rawText, docTypeSource, docTypeText, date);
		
	}

	/*
	 * parses the annotation file
	 */
	private void parseAnnotationFile(File annotationFile, AceDocument aceDocument) throws ParsingException, ValidityException, IOException {
		// Built straight from the file with no ampersand escaping, so it must already be
		// well-formed XML.
		Document annotationsDoc = builder.build(annotationFile);

		Element source_file = annotationsDoc.getRootElement();
		// Every annotation section below is read from the children of this document element under
		// the root.
		Element document = getFirstChildElement(source_file, "document");

		// ENTITIES

		Elements entities = document.getChildElements("entity");
		// Each entity element becomes one EntityGroup whose mentions are the entity_mention
		// children, kept in file order.
		for (int entityIndex=0; entityIndex<entities.size(); entityIndex++) {
			Element currentEntity = entities.get(entityIndex);
			EntityGroup entityGroup = new EntityGroup(getAttributeValue(currentEntity, "ID"));

			entityGroup.setType(getAttributeValue(currentEntity, "TYPE"));
			entityGroup.setSubtype(getAttributeValue(currentEntity, "SUBTYPE"));
			entityGroup.setEntityClass(getAttributeValue(currentEntity, "CLASS"));

			Elements entityMentions = currentEntity.getChildElements("entity_mention");
			for(int entityMentionIndex=0; entityMentionIndex<entityMentions.size(); entityMentionIndex++) {
				Element currentEntityMention = entityMentions.get(entityMentionIndex);
				String entityMentionId = getAttributeValue(currentEntityMention, "ID");
				String entityMentionType = getAttributeValue(currentEntityMention, "TYPE");
				String entityMentionLDCtype = getAttributeValue(currentEntityMention, "LDCTYPE");
				String entityMentionRole = getAttributeValue(currentEntityMention, "ROLE");
				// True only when the attribute exists and equals true in any letter case. A
				// missing attribute or any other value gives false.
				boolean entityMentionIsLdcAtr = (getAttributeValue(currentEntityMention, "LDCATR") != null && getAttributeValue(currentEntityMention, "LDCATR").equalsIgnoreCase("true"));
				boolean entityMentionIsMetonymy = (getAttributeValue(currentEntityMention, "METONYMY_MENTION") != null && getAttributeValue(currentEntityMention, "METONYMY_MENTION").equalsIgnoreCase("true"));
				// Each entity_mention needs an extent and a head, each with a charseq child;
				// otherwise getFirstChildElement returns null and the chained call fails.
				Element extentElement = currentEntityMention.getFirstChildElement("extent").getFirstChildElement("charseq"); 
				// A missing START reaches parseInt as null, and a non-numeric one is rejected too;
				// both throw NumberFormatException.
				int startOffset = Integer.parseInt(getAttributeValue(extentElement, "START"));
				int endOffset = Integer.parseInt(getAttributeValue(extentElement, "END"));
				Element headElement = currentEntityMention.getFirstChildElement("head").getFirstChildElement("charseq");
				int headStartOffset = Integer.parseInt(getAttributeValue(headElement, "START"));
				int headEndOffset = Integer.parseInt(getAttributeValue(headElement, "END"));

				// END is inclusive, so the stored end is END+1. For example START=10 and END=14
				// give CharSeq(10, 15) holding text.substring(10, 15), five characters. An END+1
				// past the text length makes substring throw.
				EntityMention entityMention = new EntityMention(new CharSeq(startOffset, endOffset+1, aceDocument.getText().substring(startOffset, endOffset+1)), entityMentionRole);
				entityMention.setId(entityMentionId);
				entityMention.setType(entityMentionType);
				entityMention.setRole(entityMentionRole);
				entityMention.setLdcType(entityMentionLDCtype);
				entityMention.setLdcAtr(entityMentionIsLdcAtr);
				entityMention.setMetonymy(entityMentionIsMetonymy);
				entityMention.setHead(new CharSeq(headStartOffset, headEndOffset+1, aceDocument.getText().substring(headStartOffset, headEndOffset+1)));
				entityGroup.add(entityMention);
			}

			// entity_attributes is optional; when it is absent the group gets no name.
			Element entityAttributes = currentEntity.getFirstChildElement("entity_attributes");
			if (entityAttributes != null) {
				Elements names = entityAttributes.getChildElements("name");
				// setName is called once for each name element, in document order.
				for (int nameIndex=0; nameIndex<names.size(); nameIndex++) {
					Element nameElement = names.get(nameIndex).getFirstChildElement("charseq"); 
					int nameStartOffset = Integer.parseInt(getAttributeValue(nameElement, "START"));
					int nameEndOffset = Integer.parseInt(getAttributeValue(nameElement, "END"));
					entityGroup.setName(new CharSeq(nameStartOffset, nameEndOffset+1, aceDocument.getText().substring(nameStartOffset, nameEndOffset+1)));
				}
			}

			aceDocument.addEntityGroup(entityGroup);
		}

		// VALUES

		Elements values = document.getChildElements("value");
		// Each value element becomes a Value whose mentions carry only an extent span; there is no
		// head here.
		for (int valuesIndex=0; valuesIndex<values.size(); valuesIndex++) {
			Element currentValue = values.get(valuesIndex);
			String valueId = getAttributeValue(currentValue, "ID");
			String valueType = getAttributeValue(currentValue, "TYPE");
			String valueSubType = getAttributeValue(currentValue, "SUBTYPE");
			Value value = new Value(valueId);
			value.setType(valueType);
			value.setSubtype(valueSubType);

			Elements valueMentions = currentValue.getChildElements("value_mention");
			for(int valueMentionIndex=0; valueMentionIndex<valueMentions.size(); valueMentionIndex++) {
				Element currentValueMention = valueMentions.get(valueMentionIndex);
				String valueMentionId = getAttributeValue(currentValueMention, "ID");
				Element e = currentValueMention.getFirstChildElement("extent").getFirstChildElement("charseq"); 
				int startOffset = Integer.parseInt(getAttributeValue(e, "START"));
				int endOffset = Integer.parseInt(getAttributeValue(e, "END"));
				ValueMention valueMention = new ValueMention(new CharSeq(startOffset, endOffset+1, aceDocument.getText().substring(startOffset, endOffset+1)));
				valueMention.setId(valueMentionId);
				value.add(valueMention);
			}
			aceDocument.addValueElement(value);
		}

		// TIMEX2

		Elements timex2s = document.getChildElements("timex2");
		for (int timex2Index=0; timex2Index<timex2s.size(); timex2Index++) {
			Element currentTimex2 = timex2s.get(timex2Index);
			String timex2Id = getAttributeValue(currentTimex2, "ID");
			String timex2Val = getAttributeValue(currentTimex2, "VAL");
			// Any of these attributes may be absent, in which case null is stored as is.
			String timex2Mod = getAttributeValue(currentTimex2, "MOD");
			String timex2AnchorVal = getAttributeValue(currentTimex2, "ANCHOR_VAL");
			String timex2AnchorDir = getAttributeValue(currentTimex2, "ANCHOR_DIR");
			String timex2Comment = getAttributeValue(currentTimex2, "COMMENT");
			// SET and NON_SPECIFIC count as true whenever the attribute is present, whatever its
			// text. This differs from LDCATR, which must equal true.
			boolean timex2IsSet = (getAttributeValue(currentTimex2, "SET") != null);
			boolean timex2IsNonspecific = (getAttributeValue(currentTimex2, "NON_SPECIFIC") != null);
			Timex2 timex2 = new Timex2(timex2Id);
			timex2.setVal(timex2Val);
			timex2.setMod(timex2Mod);
			timex2.setAnchorVal(timex2AnchorVal);
			timex2.setAnchorDir(timex2AnchorDir);
			timex2.setComment(timex2Comment);
			timex2.setSet(timex2IsSet);
			timex2.setNonspecific(timex2IsNonspecific);

			Elements timex2Mentions = currentTimex2.getChildElements("timex2_mention");
			for(int timex2MentionIndex=0; timex2MentionIndex<timex2Mentions.size(); timex2MentionIndex++) {
				Element currentTimex2Mention = timex2Mentions.get(timex2MentionIndex);
				String timex2MentionId = getAttributeValue(currentTimex2Mention, "ID");
				// As with the other mentions, the END offset is inclusive and one is added below
				// to make an exclusive end.
				Element e = currentTimex2Mention.getFirstChildElement("extent").getFirstChildElement("charseq");
				int startOffset = Integer.parseInt(getAttributeValue(e, "START"));
				int endOffset = Integer.parseInt(getAttributeValue(e, "END"));
				Timex2Mention timex2Mention = new Timex2Mention(new CharSeq(startOffset, endOffset+1, aceDocument.getText().substring(startOffset, endOffset+1)));
				timex2Mention.setId(timex2MentionId);
				timex2.add(timex2Mention);
			}  
			aceDocument.addTimex2Element(timex2);

		}

		// RELATION GROUPS

		Elements relations = document.getChildElements("relation");
		// Each relation element becomes a RelationGroup holding its group-level arguments and its
		// mentions, and each mention holds its own arguments.
		for (int relationIndex=0; relationIndex<relations.size(); relationIndex++) {
			Element currentRelation = relations.get(relationIndex);
			String relationId = getAttributeValue(currentRelation, "ID");
			String relationType = getAttributeValue(currentRelation, "TYPE");
			String relationSubType = getAttributeValue(currentRelation, "SUBTYPE");
			String relationTense = getAttributeValue(currentRelation, "TENSE");
			String relationModality = getAttributeValue(currentRelation, "MODALITY");
			RelationGroup relationGroup = new RelationGroup(relationId);
			relationGroup.setType(relationType);
			relationGroup.setSubtype(relationSubType);
			relationGroup.setTense(relationTense);
			relationGroup.setModality(relationModality);

			Elements relationArguments = currentRelation.getChildElements("relation_argument");
			for(int relationArgumentIndex=0; relationArgumentIndex<relationArguments.size(); relationArgumentIndex++) {
				Element relationArgument = relationArguments.get(relationArgumentIndex);
				String relationArgumentRefId = getAttributeValue(relationArgument, "REFID");
				String relationArgumentRole = getAttributeValue(relationArgument, "ROLE");
				// The argument wraps a new Group built from the REFID alone. No lookup among the
				// groups already parsed happens here, so the REFID may name a group from any
				// section.
				GroupArgument<Group<Mention>> placeholder = new GroupArgument<Group<Mention>>(new Group<Mention>(relationArgumentRefId), relationArgumentRole);
				relationGroup.addArgument(placeholder);
			}

			// Each relation_mention is added to the group before its own arguments are attached;
			// both kinds of argument are read from the same file.
			Elements relationMentions = currentRelation.getChildElements("relation_mention");
			for(int relationMentionIndex=0; relationMentionIndex<relationMentions.size(); relationMentionIndex++) {
				Element currentRelationMention = relationMentions.get(relationMentionIndex);
				String relationMentionId = getAttributeValue(currentRelationMention, "ID");
				String relationMentionLexCond = getAttributeValue(currentRelationMention, "LEXICALCONDITION");
				Element e = currentRelationMention.getFirstChildElement("extent").getFirstChildElement("charseq"); 
				int extentStartOffset = Integer.parseInt(getAttributeValue(e, "START"));
				int extentEndOffset = Integer.parseInt(getAttributeValue(e, "END"));
				RelationMention relationMention = new RelationMention(new CharSeq(extentStartOffset, extentEndOffset+1, aceDocument.getText().substring(extentStartOffset, extentEndOffset+1)));
				relationMention.setId(relationMentionId);
				relationMention.setLexicalCondition(relationMentionLexCond);
				relationGroup.add(relationMention);
				Elements relationMentionArguments = currentRelationMention.getChildElements("relation_mention_argument");
				for(int relationMentionArgumentIndex=0; relationMentionArgumentIndex<relationMentionArguments.size(); relationMentionArgumentIndex++) {
					Element relationMentionArgument = relationMentionArguments.get(relationMentionArgumentIndex);
					String relationMentionArgumentRefId = getAttributeValue(relationMentionArgument, "REFID");
					String role = getAttributeValue(relationMentionArgument, "ROLE");
					// As at group level, the mention argument wraps a new Mention carrying only
					// the REFID, with the ROLE kept as given.
					MentionArgument<Mention> placeholder = new MentionArgument<Mention>(new Mention(relationMentionArgumentRefId), role);
					relationMention.addArgument(placeholder);
				}
			}
			// The relation group is stored with REFID-only arguments; nothing in this loop checks
			// that the referenced ids exist.
			aceDocument.addRelationGroup(relationGroup);
		}

		// EVENT GROUPS

		Elements events = document.getChildElements("event");
		// Each event element becomes an EventGroup, filled the same way as a relation but with
		// extra modality, polarity, genericity and tense fields.
		for (int eventIndex=0; eventIndex<events.size(); eventIndex++) {
			Element currentEvent = events.get(eventIndex);
			EventGroup eventGroup = new EventGroup(getAttributeValue(currentEvent, "ID"));

			eventGroup.setType(getAttributeValue(currentEvent, "TYPE"));
			eventGroup.setSubtype(getAttributeValue(currentEvent, "SUBTYPE"));
			eventGroup.setModality(getAttributeValue(currentEvent, "MODALITY"));
			eventGroup.setPolarity(getAttributeValue(currentEvent, "POLARITY"));
			eventGroup.setGenericity(getAttributeValue(currentEvent, "GENERICITY"));
			eventGroup.setTense(getAttributeValue(currentEvent, "TENSE"));


			Elements eventArguments = currentEvent.getChildElements("event_argument");
			for(int eventArgumentIndex=0; eventArgumentIndex<eventArguments.size(); eventArgumentIndex++) {
				Element eventArgument = eventArguments.get(eventArgumentIndex);
				String eventArgumentRefId = getAttributeValue(eventArgument, "REFID");
				String eventArgumentRole = getAttributeValue(eventArgument, "ROLE"); 
				// The diamond lets the compiler infer the type parameters. The group is again made
				// from the REFID only, as for relation arguments.
				GroupArgument<?> placeholder = new GroupArgument<>(new Group<>(eventArgumentRefId), eventArgumentRole);
				eventGroup.addArgument(placeholder);
			}

			Elements eventMentions = currentEvent.getChildElements("event_mention");
			for(int eventMentionIndex=0; eventMentionIndex<eventMentions.size(); eventMentionIndex++) {
				Element currentEventMention = eventMentions.get(eventMentionIndex);
				String eventMentionId = getAttributeValue(currentEventMention, "ID");
				Element e = currentEventMention.getFirstChildElement("extent").getFirstChildElement("charseq");
				int extentStartOffset = Integer.parseInt(getAttributeValue(e, "START"));
				int extentEndOffset = Integer.parseInt(getAttributeValue(e, "END"));
				// Every event_mention needs an anchor with a charseq child, besides the extent; a
				// missing one makes the chained call fail.
				Element anchorElement = currentEventMention.getFirstChildElement("anchor").getFirstChildElement("charseq"); 
				int anchorStartOffset = Integer.parseInt(getAttributeValue(anchorElement, "START"));
				int anchorEndOffset = Integer.parseInt(getAttributeValue(anchorElement, "END"));
				EventMention eventMention = new EventMention(new CharSeq(extentStartOffset, extentEndOffset+1, aceDocument.getText().substring(extentStartOffset, extentEndOffset+1)));
				eventMention.setId(eventMentionId);
				eventMention.setAnchor(new CharSeq(anchorStartOffset, anchorEndOffset+1, aceDocument.getText().substring(anchorStartOffset, anchorEndOffset+1)));
				// ldc_scope is optional; when it is not found the mention gets no scope.
				Element ldcScopeElement = currentEventMention.getFirstChildElement("anchor").getFirstChildElement("ldc_scope");
				if (ldcScopeElement != null) {

					int ldcScopeStartOffset = Integer.parseInt(getAttributeValue(ldcScopeElement, "START"));
					int ldcScopeEndOffset = Integer.parseInt(getAttributeValue(ldcScopeElement, "END"));
					// END of ldc_scope is inclusive, so one is added as for every other span.
					eventMention.setLdcScope(new CharSeq(ldcScopeStartOffset, ldcScopeEndOffset+1, aceDocument.getText().substring(ldcScopeStartOffset, ldcScopeEndOffset+1)));
				}
				// The event mention arguments are REFID-only Mention objects, like those of
				// relation mentions.
				Elements eventMentionArguments = currentEventMention.getChildElements("event_mention_argument");
				for(int eventMentionArgumentIndex=0; eventMentionArgumentIndex<eventMentionArguments.size(); eventMentionArgumentIndex++) {
					Element eventMentionArgument = eventMentionArguments.get(eventMentionArgumentIndex);
					String eventMentionArgumentRefId = getAttributeValue(eventMentionArgument, "REFID");
					String role = getAttributeValue(eventMentionArgument, "ROLE");
					MentionArgument<Mention> placeholder = new MentionArgument<Mention>(new Mention(eventMentionArgumentRefId), role);
					eventMention.addArgument(placeholder);
				}
				// The mention joins the group only after its anchor, scope and arguments are set.
				eventGroup.add(eventMention);
			}
			aceDocument.addEventGroup(eventGroup);
		}
		
		// Called once, after every entity, value, timex2, relation and event group has been added.
		// At that point the document holds every group and mention that a REFID in any section may
		// name.
		aceDocument.mapArguments();
	}

	/**
	 * Each attempt trims the text first. For example, 20030410 fails A, B and C and is read by D.
	 * Only a failure of D leaves the method, as a ParseException thrown to the caller of parse.
	 */
	private Date extractDate(String dateTimeText) throws ParseException {
		Date date;
		try {
			// parse does not need to consume the whole text, so trailing characters after a full
			// match of pattern A are ignored.
			date = DATE_FORMAT_A.parse(dateTimeText.trim()); 
		} catch (Exception e1) {
			try {
				date = DATE_FORMAT_B.parse(dateTimeText.trim());
			} catch (Exception e2) {
				try {
					date = DATE_FORMAT_C.parse(dateTimeText.trim());
				} catch (Exception e3) {
					date = DATE_FORMAT_D.parse(dateTimeText.trim());
				}
			}
		}
		return date;
	}





	/**
	 * Returns the XPath string value: the text of all descendants joined in document order, with
	 * no separators added.
	 */
	private static String getTextualValue(Element element) {
		return element.getValue();
	}

	/**
	 * Returns null when there is no child of that name, and callers pass that result on without
	 * checking it.
	 */
	private static Element getFirstChildElement(Element element, String label) {
		return element.getFirstChildElement(label);
	}

	/**
	 * Returns null, not an empty string, for an absent attribute, so callers can test for null to
	 * tell a missing flag from a present one.
	 */
	private static String getAttributeValue(Element currentElement, String attributeName) {
		Attribute attribute = currentElement.getAttribute(attributeName);
		if(attribute == null) {
			return null;
		} else {
			return attribute.getValue();
		}
	}

	/*
	 * Escapes the & characters
	 */
	private Reader getConvertedSgmlReader(File file) throws IOException {
		// FileReader decodes with the platform default charset, so the characters that the
		// annotation offsets count depend on that setting.
		FileReader fileReader = new FileReader(file);
		StringBuffer sb = new StringBuffer();
		char[] buffer = new char[4096];
		int lengthRead;
		// The whole file is read into memory in 4096-character chunks; read returns -1 at end of
		// file, which ends the loop.
		while((lengthRead = fileReader.read(buffer)) > 0) {
			sb.append(buffer, 0, lengthRead);
		}
		fileReader.close();
		// Every ampersand in the file becomes &amp;, so a bare & in the news text no longer breaks
		// the XML parse and reads back as a single & character. Any entity reference already in
		// the file is read back as its literal characters, for example &lt; stays four characters
		// instead of one. The annotation offsets count characters of this text.
		String convertedString = sb.toString().replaceAll("&", "&amp;");
		// The StringReader hands the escaped text to the builder in place of the file.
		return new StringReader(convertedString);
	}

}
