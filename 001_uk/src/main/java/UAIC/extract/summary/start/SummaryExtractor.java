/*
 * Builds the in-memory text model from annotated XML through SAX callbacks. Each P, S, CLAUSE, NP
 * and W start tag creates an object, and the matching end tag attaches it to its parent, so a
 * paragraph reaches ParagraphList only once it closes. DE elements go straight to DEList, and the
 * ROOT element's VEIN ids are appended to ExtractSummary.vein. In parallel, most elements are
 * echoed with escaped attribute values and word text into the static xml buffer. Element names
 * match ignoring case, and attributes are looked up in upper case, then lower case.
 */
package uaic.extract.summary.start;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uaic.extract.summary.initialisation.Clause;
import uaic.extract.summary.initialisation.DE;
import uaic.extract.summary.initialisation.DEList;
import uaic.extract.summary.initialisation.NP;
import uaic.extract.summary.initialisation.Paragraph;
import uaic.extract.summary.initialisation.ParagraphList;
import uaic.extract.summary.initialisation.Sentence;
import uaic.extract.summary.initialisation.Word;

public class SummaryExtractor extends DefaultHandler
{
	/**
	 * The currently open objects; each end callback attaches one to the object above it, so the
	 * elements must be properly nested.
	 */
	private Paragraph paragraph;
	private Sentence sentence;
	private Clause clause;
	/**
	 * Stack of NPs open in the current clause, innermost last, renewed at each CLAUSE start.
	 */
	private ArrayList<NP> npList;
	private Word word;
	private DE de;
	
	/**
	 * Number of open NPs, kept equal to npList's size so that endElement can pop the innermost NP
	 * by index.
	 */
	private int bNp;	
	private boolean bW;
	private StringBuilder text;
	/**
	 * Position of the next NP in the current clause, counting from 0 in start-tag order.
	 */
	private int poz;

	/**
	 * Shared by every handler instance and never reset here, so each parse's echo is appended
	 * after the earlier ones.
	 */
	static StringBuilder xml = new StringBuilder(new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DOCUMENT>\n"));

	public SummaryExtractor()
	{
		super();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (qName.equalsIgnoreCase("P"))
		{
			String ID = "";
			if (atts.getValue("ID") != null) ID = atts.getValue("ID");
			else ID = atts.getValue("id");

			String add = "";
			for (int i = 0; i < atts.getLength(); i++)
			{
				if (!atts.getQName(i).equalsIgnoreCase("ID"))
				{
					// A paragraph keeps no attributes of its own; they are only written back below.
					add += " " + atts.getQName(i) + "=\"" + escape(atts.getValue(i)) + "\"";
				}
			}

			paragraph = new Paragraph();
			paragraph.setID(ID);
			xml.append("<P ID=\"" + ID + "\"" + add + ">\n");
		}
		else if(qName.equalsIgnoreCase("S"))
		{
			String ID = "";
			if (atts.getValue("ID") != null) ID = atts.getValue("ID");
			else ID = atts.getValue("id");

			sentence = new Sentence();
			sentence.setID(ID);
			xml.append("<S ID=\"" + ID + "\">\n");
		}
		else if(qName.equalsIgnoreCase("CLAUSE"))
		{
			poz = 0;
			npList = new ArrayList<NP>();
			String ID = "";
			String TYPE = "";

			if (atts.getValue("ID") != null) ID = atts.getValue("ID");
			else ID = atts.getValue("id");

			if (atts.getValue("TYPE") != null) TYPE = atts.getValue("TYPE");
			else TYPE = atts.getValue("type");

			clause = new Clause();
			clause.setId(ID);
			clause.setType(TYPE);
			xml.append("<CLAUSE ID=\"" + ID + "\" TYPE=\"" + TYPE + "\">\n");
		}
		else if(qName.equalsIgnoreCase("NP"))
		{	
			NP np = new NP();
			np.setPoz(poz++);
			bNp++;

			String ID = "";
			String HEADID = "";
			String REF = "";

			if (atts.getValue("ID") != null) ID = atts.getValue("ID");
			else ID = atts.getValue("id");

			if (atts.getValue("HEADID") != null) HEADID = atts.getValue("HEADID");
			else HEADID = atts.getValue("headid");

			if (atts.getValue("REF") != null) REF = atts.getValue("REF");
			else REF = atts.getValue("ref");

			np.setID(ID);
			np.setHEADID(HEADID);
			np.setRef(REF);

			String add = "";

			for (int i = 0; i < atts.getLength(); i++)
			{
				if (!atts.getQName(i).equalsIgnoreCase("ID") && !atts.getQName(i).equalsIgnoreCase("HEADID") && !atts.getQName(i).equalsIgnoreCase("REF"))
				{
					np.addAttrs(atts.getQName(i), atts.getValue(i));
					add += " " + atts.getQName(i) + "=\"" + escape(atts.getValue(i)) + "\"";
				}
			}

			npList.add(np);

			xml.append("<NP ID=\"" + ID + "\" HEADID=\"" + HEADID + "\" REF=\"" + REF + "\"" + add + ">\n");	
		}
		else if(qName.equalsIgnoreCase("W"))
		{
			word = new Word();
			bW = true;
			text = new StringBuilder();
			String ID = "";
			String LEMMA = "";
			String POS = "";

			if (atts.getValue("ID") != null) ID = atts.getValue("ID");
			else ID = atts.getValue("id");

			if (atts.getValue("LEMMA") != null) LEMMA = atts.getValue("LEMMA");
			else LEMMA = atts.getValue("lemma");

			// The POS attribute is looked up under Word.TAG as given, then in lower case, then in
			// upper case; with TAG "Pos" that means Pos, pos, POS.
			if(atts.getValue(Word.TAG) != null) POS = atts.getValue(Word.TAG);
			else if(atts.getValue(Word.TAG.toLowerCase()) != null) POS = atts.getValue(Word.TAG.toLowerCase());
			else POS = atts.getValue(Word.TAG.toUpperCase());

			word.setID(ID);
			word.setLEMMA(LEMMA);
			word.setPOS(POS);
			String add = "";
			
			for (int i = 0; i < atts.getLength(); i++)
			{
				if (!atts.getQName(i).equalsIgnoreCase("ID") && !atts.getQName(i).equalsIgnoreCase("LEMMA") && !atts.getQName(i).equalsIgnoreCase(Word.TAG))
				{
					word.addAttrs(atts.getQName(i), atts.getValue(i));
					add += " " + atts.getQName(i) + "=\"" + escape(atts.getValue(i)) + "\"";
				}
			}
			
			// No newline follows the start tag, so the word text appended by characters comes
			// straight after it.
			xml.append("<W ID=\"" + ID + "\" LEMMA=\"" + LEMMA + "\" " + Word.TAG +"=\"" + POS + "\"" + add + ">");
		}
		else if(qName.equalsIgnoreCase("DE"))
		{
			de = new DE();
			String ID = "";
			String RELIST = "";

			if (atts.getValue("ID") != null) ID = atts.getValue("ID");
			else ID = atts.getValue("id");

			if (atts.getValue("RELIST") != null) RELIST = atts.getValue("RELIST");
			else RELIST = atts.getValue("reList");

			de.setID(ID);
			de.setReList(RELIST);
			String add = "";

			for (int i = 0; i < atts.getLength(); i++)
			{
				if (!atts.getQName(i).equalsIgnoreCase("ID"))
				{
					de.addAttrs(atts.getQName(i), atts.getValue(i));
					add += " " + atts.getQName(i) + "=\"" + escape(atts.getValue(i)) + "\"";
				}
			}

			DEList.addDE(de);
			xml.append("<DE ID=\"" + ID + "\"" + add + " />\n");	
		}
		else if (qName.equalsIgnoreCase("ROOT")) // Obtinerea scheletului
		{
			// VEIN is split on commas without trimming, so "c1,c3" adds c1 and c3, but "c1, c3"
			// adds " c3". A ROOT without VEIN makes split throw a NullPointerException, which ends
			// the parse.
			String VEIN = atts.getValue("VEIN");
			String[] parts = VEIN.split(",");
			for (String part: parts)
			{
				ExtractSummary.vein.add(part);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		if (qName.equalsIgnoreCase("S"))
		{
			paragraph.addSentence(sentence);
			xml.append("</S>\n");
		}
		else if (qName.equalsIgnoreCase("CLAUSE"))
		{
			bNp = 0;
			sentence.addClause(clause);
			xml.append("</CLAUSE>\n");
		}
		else if (qName.equalsIgnoreCase("NP"))
		{
			bNp--;
			// Pops the innermost open NP. With NP a holding NP b, bNp goes from 2 to 1 and index 1
			// yields b, then a closes at index 0, so a clause receives nested NPs inner first.
			clause.addNp(npList.get(bNp));
			npList.remove(bNp);
			xml.append("</NP>\n");
		}
		else if (qName.equalsIgnoreCase("W"))
		{
			// A word inside nested NPs is added to every open NP, not just the innermost one, as
			// well as to the clause.
			if (bNp > 0)
			{
				for (NP np: npList)
				{
					np.addWord(word);
				}
			}
			clause.addWord(word);
			bW = false;
			xml.append("</W>\n");
		}
		else if (qName.equalsIgnoreCase("P"))
		{
			ParagraphList.addParagraph(paragraph);
			xml.append("</P>\n");
		}
		else if (qName.equalsIgnoreCase("DOCUMENT"))
		{
		}	
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		// All characters calls while a W is open are joined and stored. Text between other elements is
		// ignored.
		if (bW) 
		{
			text.append(ch, start, length);
			word.setTEXT(text.toString());
			xml.append(escape(new String(ch, start, length)));
		}
	}

	private static String escape(String s)
	{
		if (s == null) return null;
		// The ampersand is replaced first; done later, it would turn the entities made here into
		// forms like &amp;lt;. A null value stays null, and concatenating it above writes the text
		// null.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
