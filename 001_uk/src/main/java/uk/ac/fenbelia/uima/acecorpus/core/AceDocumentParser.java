/*
 * Builds an AceDocument from a raw-text SGML file and, if one is given, an XML annotation file.
 * Both files are read with one XOM Builder made in the constructor. The raw file is parsed first,
 * with every ampersand escaped, for its DOCID, DOCTYPE, DATETIME and full text. The annotation
 * pass then cuts mention and anchor strings out of that text by character offset. Entities, values
 * and timex2 elements are read before events, because each event argument looks up its type in a
 * map that the first three passes fill; entities and events also become CoreferenceChain objects
 * on the document.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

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

import uk.ac.calvidor.cs.batistar.annotation.coref.CoreferenceChain;

public class AceDocumentParser {

	/**
	 * Used by both passes; the constructor sets it up so that no external DTD or entity is loaded.
	 */
	private final Builder builder;
	
	/**
	 * extractDate tries these formats in order A, B, C, D. For example "2003-04-07T08:15:00"
	 * matches A, "2003-04-07 08:15:00" matches B, "20030407-08:15:00" matches C, and "20030407"
	 * matches only D.
	 */
	private static final SimpleDateFormat DATE_FORMAT_A = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private static final SimpleDateFormat DATE_FORMAT_B = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat DATE_FORMAT_C = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
	private static final SimpleDateFormat DATE_FORMAT_D = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * XMLReaderFactory chooses the SAX parser. The three features turn off loading of the external
	 * DTD and of external general and parameter entities, and setFeature throws a SAXException
	 * subclass if the parser does not know a feature.
	 */
	public AceDocumentParser() throws SAXException {
		XMLReader xmlReader = XMLReaderFactory.createXMLReader();
		xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder = new Builder(xmlReader);
	}

	/**
	 * annotationFile may be null, which gives a document with only the raw-text fields. The
	 * contents file must be read first because parseAnnotationFile takes substrings of
	 * aceDocument.getText().
	 */
	public AceDocument parse(File rawTextFile, File annotationFile) throws ValidityException, ParsingException, IOException, ParseException {
		AceDocument aceDocument = parseContentsFile(rawTextFile);
		
		if (annotationFile != null) {
			parseAnnotationFile(annotationFile, aceDocument);
		}
		return aceDocument;
	}

	private AceDocument parseContentsFile(File rawTextFile) throws ParsingException, ValidityException, IOException, ParseException {
		// The builder reads the escaped copy from getConvertedSgmlReader, so a bare '&' in the raw
		// file does not stop parsing.
		Document rawTextDoc = builder.build(getConvertedSgmlReader(rawTextFile));

		Element doc = rawTextDoc.getRootElement();

		// DOCID, DOCTYPE and DATETIME must each be a direct child of the root;
		// getFirstChildElement returns only the first match of each.
		Element docId = getFirstChildElement(doc, "DOCID");
		String docIdText = getTextualValue(docId);

		Element docType = getFirstChildElement(doc, "DOCTYPE");
		String docTypeSource = getAttributeValue(docType, "SOURCE");
		String docTypeText = getTextualValue(docType);

		Element dateTime = getFirstChildElement(doc, "DATETIME");
		String dateTimeText = getTextualValue(dateTime);

		Date date = extractDate(dateTimeText);
		
		// The root's value joins the text of every descendant, the header elements included, so
		// annotation offsets count from the start of this whole string.
		String rawText = getTextualValue(doc);
		return new AceDocument(docIdText, rawText, docTypeSource, docTypeText, date);
	}

	/**
	 * Every charseq START/END pair is treated as inclusive at both ends and cut with
	 * substring(start, end + 1); for example START=10 and END=14 gives the five characters 10 to
	 * 14. The text must therefore have at least END+1 characters.
	 */
	private void parseAnnotationFile(File annotationFile, AceDocument aceDocument) throws ParsingException, ValidityException, IOException {
		// Parsed straight from the file, without the ampersand escaping used for the raw text.
		Document annotationsDoc = builder.build(annotationFile);

		Element source_file = annotationsDoc.getRootElement();

		/**
		 * There is only one 'document' element, so we get it as we are interested in
		 * its children
		 */
		Element document = getFirstChildElement(source_file, "document");

		/* Entities */
		Elements entities = document.getChildElements("entity");

		/* key is entity mention id, value is entity mention type */
		HashMap<String, String> entityMentionsTypes = new HashMap<String, String>();

		// Each entity becomes one chain, and every entity_mention under it becomes both a chain
		// Mention and a NamedEntity.
		for (int entityIndex = 0; entityIndex < entities.size(); entityIndex++) {
			Element currentEntity = entities.get(entityIndex);
			CoreferenceChain entityChain = new CoreferenceChain();
			
			entityChain.setId(getAttributeValue(currentEntity, "ID"));
			// The chain's sem is TYPE, or TYPE_SUBTYPE when SUBTYPE is present; for example TYPE X
			// and SUBTYPE Y give "X_Y". Each mention then copies this sem.
			entityChain.setSem(getAttributeValue(currentEntity, "TYPE")+ (getAttributeValue(currentEntity, "SUBTYPE") != null ? "_"+getAttributeValue(currentEntity, "SUBTYPE"):""));
			
			Elements entityMentions = currentEntity.getChildElements("entity_mention");
			for (int entityMentionIndex = 0; entityMentionIndex < entityMentions.size(); entityMentionIndex++) {
				Element currentEntityMention = entityMentions.get(entityMentionIndex);

				String entityMentionId = getAttributeValue(currentEntityMention, "ID");
				String entityMentionType = getAttributeValue(currentEntityMention, "TYPE");
				String entityMentionRole = getAttributeValue(currentEntityMention, "ROLE");
				// Each mention needs an extent element holding a charseq whose START and END parse
				// as ints.
				Element element = currentEntityMention.getFirstChildElement("extent").getFirstChildElement("charseq");
				int startOffset = Integer.parseInt(getAttributeValue(element, "START"));
				int endOffset = Integer.parseInt(getAttributeValue(element, "END"));
				
				uk.ac.calvidor.cs.batistar.annotation.coref.Mention mention = new uk.ac.calvidor.cs.batistar.annotation.coref.Mention(startOffset, endOffset);
				mention.setId(entityMentionId);
				mention.setType(entityMentionType);
				mention.setSem(entityChain.getSem());
				mention.setText(aceDocument.getText().substring(mention.getStart(), mention.getEnd()+1));
				
				/*Head*/
				Element headElement = currentEntityMention.getFirstChildElement("head").getFirstChildElement("charseq");
				int anchorBegin = Integer.parseInt(getAttributeValue(headElement, "START"));
				int anchorEnd = Integer.parseInt(getAttributeValue(headElement, "END"));

				// The head charseq gives the anchor span, cut from the text with the same
				// inclusive rule as the extent.
				mention.setAnchorStart(anchorBegin);
				mention.setAnchorEnd(anchorEnd);
				mention.setAnchor(aceDocument.getText().substring(mention.getAnchorStart(), mention.getAnchorEnd()+1));
				
				entityChain.addMention(mention);

				// ROLE, when present, replaces TYPE as the label. It is used both for the
				// NamedEntity and for the map entry, so event arguments that refer to this mention
				// ID get the same label.
				String storedEntityMentionType = "";
				if (entityMentionRole != null)
					storedEntityMentionType = entityMentionRole;
				else
					storedEntityMentionType = entityMentionType;
								
				NamedEntity namedEntity = new NamedEntity(startOffset, endOffset, storedEntityMentionType);
				aceDocument.addNamedEntity(namedEntity);
				// A repeated mention ID overwrites the label stored earlier.
				entityMentionsTypes.put(entityMentionId, storedEntityMentionType);
				
			}
			aceDocument.addEntityChain(entityChain);
		}

		/* Values */
		Elements values = document.getChildElements("value");
		// Value mentions are labelled by their value's SUBTYPE when present, otherwise by TYPE.
		// They add NamedEntity objects and map entries but no chain.
		for (int valuesIndex = 0; valuesIndex < values.size(); valuesIndex++) {
			Element currentValue = values.get(valuesIndex);

			String valueType = getAttributeValue(currentValue, "TYPE");
			String valueSubType = getAttributeValue(currentValue, "SUBTYPE");

			Elements valueMentions = currentValue.getChildElements("value_mention");
			for (int valueMentionIndex = 0; valueMentionIndex < valueMentions.size(); valueMentionIndex++) {
				Element currentValueMention = valueMentions.get(valueMentionIndex);

				String valueMentionId = getAttributeValue(currentValueMention, "ID");

				Element element = currentValueMention.getFirstChildElement("extent").getFirstChildElement("charseq");
				int startOffset = Integer.parseInt(getAttributeValue(element, "START"));
				int endOffset = Integer.parseInt(getAttributeValue(element, "END"));

				String storedValueMentionType = "";

				if (valueSubType != null)
					storedValueMentionType = valueSubType;
				else
					storedValueMentionType = valueType;

				NamedEntity namedEntity = new NamedEntity(startOffset, endOffset, storedValueMentionType);
				aceDocument.addNamedEntity(namedEntity);
				entityMentionsTypes.put(valueMentionId, storedValueMentionType);

			}
		}

		/* Timex2 */
		Elements timex2s = document.getChildElements("timex2");
		for (int timex2Index = 0; timex2Index < timex2s.size(); timex2Index++) {
			Element currentTimex2 = timex2s.get(timex2Index);

			String timex2Mod = getAttributeValue(currentTimex2, "MOD");

			Elements timex2Mentions = currentTimex2.getChildElements("timex2_mention");
			for (int timex2MentionIndex = 0; timex2MentionIndex < timex2Mentions.size(); timex2MentionIndex++) {
				Element currentTimex2Mention = timex2Mentions.get(timex2MentionIndex);

				String timex2MentionId = getAttributeValue(currentTimex2Mention, "ID");

				Element element = currentTimex2Mention.getFirstChildElement("extent").getFirstChildElement("charseq");

				int startOffset = Integer.parseInt(getAttributeValue(element, "START"));
				int endOffset = Integer.parseInt(getAttributeValue(element, "END"));

				String storedTimexMentionType = "";

				// A timex2 mention takes its MOD attribute as the label when present, and the
				// fixed label "TIME" otherwise.
				if (timex2Mod != null)
					storedTimexMentionType = timex2Mod;
				else
					storedTimexMentionType = "TIME";

				NamedEntity namedEntity = new NamedEntity(startOffset, endOffset, storedTimexMentionType);
				aceDocument.addNamedEntity(namedEntity);
				entityMentionsTypes.put(timex2MentionId, storedTimexMentionType);
			}
		}

		
		/* Events */
		Elements events = document.getChildElements("event");
		// Each event becomes one chain, and each of its event_mention elements also becomes a
		// separate Event with its own roles; an event with three mentions adds three Event objects
		// and one chain.
		for (int eventIndex = 0; eventIndex < events.size(); eventIndex++) {
			Element currentEvent = events.get(eventIndex);

			String eventType = getAttributeValue(currentEvent, "TYPE");
			
			CoreferenceChain eventChain = new CoreferenceChain();
			eventChain.setId(getAttributeValue(currentEvent, "ID"));
			// Built the same way as the entity sem, so the chain and its mentions carry
			// "TYPE_SUBTYPE", while the Event objects below use TYPE alone.
			eventChain.setSem(getAttributeValue(currentEvent, "TYPE")+ (getAttributeValue(currentEvent, "SUBTYPE") != null ? "_"+getAttributeValue(currentEvent, "SUBTYPE"):""));
			
			Elements eventMentions = currentEvent.getChildElements("event_mention");
			for (int eventMentionIndex = 0; eventMentionIndex < eventMentions.size(); eventMentionIndex++) {
				Element currentEventMention = eventMentions.get(eventMentionIndex);
				String eventMentionId = getAttributeValue(currentEventMention, "ID");
				Element extentElement = currentEventMention.getFirstChildElement("extent").getFirstChildElement("charseq");
				
				// The extent span gives the mention text. The anchor span below gives both the
				// Event offsets and the mention's anchor.
				int extentStartOffset = Integer.parseInt(getAttributeValue(extentElement, "START"));
				int extentEndOffset = Integer.parseInt(getAttributeValue(extentElement, "END"));
				
				uk.ac.calvidor.cs.batistar.annotation.coref.Mention mention = new uk.ac.calvidor.cs.batistar.annotation.coref.Mention(extentStartOffset, extentEndOffset);
				mention.setId(eventMentionId);
				mention.setSem(eventChain.getSem());
				mention.setText(aceDocument.getText().substring(mention.getStart(), mention.getEnd()+1));
				
				Element element = currentEventMention.getFirstChildElement("anchor").getFirstChildElement("charseq");
				int startOffset = Integer.parseInt(getAttributeValue(element, "START"));
				int endOffset = Integer.parseInt(getAttributeValue(element, "END"));

				Event event = new Event(eventType, startOffset, endOffset);
				
				mention.setAnchorStart(startOffset);
				mention.setAnchorEnd(endOffset);
				mention.setAnchor(aceDocument.getText().substring(mention.getAnchorStart(), mention.getAnchorEnd()+1));
				
				eventChain.addMention(mention);

				Elements eventMentionArguments = currentEventMention.getChildElements("event_mention_argument");
				for (int eventMentionArgumentIndex = 0; eventMentionArgumentIndex < eventMentionArguments.size(); eventMentionArgumentIndex++) {
					Element eventMentionArgument = eventMentionArguments.get(eventMentionArgumentIndex);
					String eventMentionArgumentRefId = getAttributeValue(eventMentionArgument, "REFID");
					String type = getAttributeValue(eventMentionArgument, "ROLE");
					
					// element, startOffset and endOffset are reused for each argument. The Event
					// was already built from the anchor values, so overwriting them here does not
					// change it.
					element = eventMentionArgument.getFirstChildElement("extent").getFirstChildElement("charseq");
					
					startOffset = Integer.parseInt(getAttributeValue(element, "START"));
					endOffset = Integer.parseInt(getAttributeValue(element, "END"));
					
					// The type comes from the map filled by the entity, value and timex2 passes; a
					// REFID that is not recorded there gives a null type.
					NamedEntity namedEntity = new NamedEntity(startOffset, endOffset, entityMentionsTypes.get(eventMentionArgumentRefId));
					Role<NamedEntity> role = new Role<NamedEntity>(type, namedEntity);
					event.addRole(role);
				}
				// Added only after all of this mention's roles are attached.
				aceDocument.addEvent(event);
			}
			// Added after all its mentions, so each chain holds every mention of its event.
			aceDocument.addEventChain(eventChain);
		}
	}

	/**
	 * Each format is tried on the trimmed text, and any exception moves on to the next one; only a
	 * failure of the last format, DATE_FORMAT_D, reaches the caller. SimpleDateFormat.parse needs
	 * only a matching prefix, so text after a match is ignored.
	 */
	private Date extractDate(String dateTimeText) throws ParseException {
		Date date;
		try {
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

	private static String getTextualValue(Element element) {
		return element.getValue();
	}

	private static Element getFirstChildElement(Element element, String label) {
		return element.getFirstChildElement(label);
	}

	/**
	 * Returns null rather than throwing when the attribute is absent; the SUBTYPE, ROLE and MOD
	 * checks rely on this.
	 */
	private static String getAttributeValue(Element currentElement, String attributeName) {
		Attribute attribute = currentElement.getAttribute(attributeName);
		if (attribute == null)
			return null;
		return attribute.getValue();
	}

	/**
	 * Reads the whole file into memory with FileReader's default charset. Every '&' is replaced,
	 * so an existing "&amp;" becomes "&amp;amp;" and reads back as the five characters "&amp;".
	 */
	private Reader getConvertedSgmlReader(File file) throws IOException {
		FileReader fileReader = new FileReader(file);
		StringBuffer sb = new StringBuffer();

		char cbuf[] = new char[4096];
		int lengthRead;

		// Copies the file in chunks of up to 4096 characters until read returns -1 at end of file.
		while ((lengthRead = fileReader.read(cbuf)) > 0) {
			sb.append(cbuf, 0, lengthRead);
		}

		fileReader.close();
		/* Escape bare ampersands so the raw text can be parsed as XML */
		String convertedString = sb.toString().replaceAll("&", "&amp;");
		return new StringReader(convertedString);
	}
}
