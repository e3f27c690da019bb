/*
 * Loads a directory of XML coreference files into Document objects. loadCorpus calls
 * parseAnnotations for each .xml file, and parseAnnotations calls loadFile to parse it with an
 * AnnotationReader and set the document text. All tracked elements become Mentions first, then a
 * single ref attribute on each element links two mentions into an AnaphoricPair. The element names
 * given at construction decide which XML elements become mentions.
 */
package uk.ac.calvidor.cs.batistar.annotation.coref.xml;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import uk.ac.calvidor.cs.batistar.annotation.coref.AnaphoricPair;
import uk.ac.calvidor.cs.batistar.annotation.coref.Document;
import uk.ac.calvidor.cs.batistar.annotation.coref.Mention;
import uk.ac.calvidor.cs.batistar.annotation.coref.Sentence;
import uk.ac.calvidor.cs.batistar.annotation.coref.utils.FileTypeFilter;

public class MedCoCorefReader {

	
	public static SAXParserFactory factory = SAXParserFactory.newInstance();
	public static final int MAX_IDREFS=11;

	private ArrayList<String> elementNames;
	private String path;

	public MedCoCorefReader(String path,ArrayList<String> elementNames) {
		this.path = path;
		this.elementNames=elementNames;
	}

	/**
	 * The first argument is the corpus directory and the rest name the elements to track; every
	 * document is loaded, but only the first ten are printed.
	 */
	public static void main(String[] args) {
		try {
			ArrayList<String> elements = new ArrayList<String>();
			for (int i = 1; i < args.length; i++) {
				elements.add(args[i]);

			}
			MedCoCorefReader reader = new MedCoCorefReader(args[0],elements);
			ArrayList<Document> documents = reader.loadCorpus();
			int i=0;
			for (Document document:documents){
				if (i<10){
					System.out.println(document.getDocumentName());
					System.out.println(document.getText());
					for (Mention mention: document.getMentions()){
						System.out.println(mention);
					}
					for (AnaphoricPair pair: document.getPairs()){
						System.out.println(pair);
					}
				}
				i++;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public ArrayList<Document> loadCorpus() throws Exception {
		ArrayList<Document> documents = new ArrayList<Document>();
		File corpus = new File(path);
		System.out.println(path);

		FilenameFilter filter = new FileTypeFilter("xml");
		// File.list promises no order, so the document order, and which ten main prints, follow
		// the file system.
		String files[] = corpus.list(filter);

		for (int i = 0; i < files.length; i++) {
			System.out.println(files[i]);
			Document document = new Document();
			parseAnnotations(files[i], document);
			documents.add(document);
		}
		return documents;
	}

	public void parseAnnotations(String filename, Document document) {

		File xmlFile = new File(path + File.separatorChar + filename);

		ArrayList<Sentence> sentences=loadFile(xmlFile,document);
		ArrayList<XMLElement> refs = new ArrayList<XMLElement>();
		for (Sentence sentence: sentences){
			sentence.setDocumentName(filename);
			// Terms and refs from all sentences are pooled, so a ref can point into another
			// sentence.
			refs.addAll(sentence.getTerms());
			refs.addAll(sentence.getRefs());
		}

		document.setDocumentName(filename);

		for (XMLElement ref:refs){

			// Text offsets are used, so spans index the string loadFile stored; elements without
			// valid offsets yield no mention.
			Mention m = XMLElement.toMention(ref, XMLElement.TXT_OFFSET);
			if (m!=null)
				document.addMention(m);

		}		

		for (XMLElement ref:refs){

			// Looks up the mention list with a probe mention carrying only an id; elements with no
			// mention are skipped.
			Mention tempMention = new Mention(0,0);
			tempMention.setId(ref.getId());

			int index=document.getMentions().indexOf(tempMention);

			if (index==-1)
				continue;

			Mention mention1 = document.getMentions().get(index);

			// Each element links to at most one other mention, through its ref attribute; when it
			// is absent or unresolved, the element is skipped.
			String refID=ref.getAttributeValue("ref");	
			if (refID==null)
				continue;

			AnaphoricPair pair=new AnaphoricPair();

			tempMention.setId(refID);
			index=document.getMentions().indexOf(tempMention);
			if(index==-1)
				continue;
			Mention mention2 = document.getMentions().get(index);
			// Whichever mention compares lower becomes the antecedent, whichever side holds the
			// ref.
			if(mention1.compareTo(mention2)<0){
				pair.setAntecendent(mention1);
				pair.setAnaphor(mention2);
			}
			else{
				pair.setAntecendent(mention2);
				pair.setAnaphor(mention1);
			}

			document.addAnaphoricPair(pair);

		}
		




		
	}

	public ArrayList<Sentence> loadFile(File xmlFile, Document document){
		SAXParser parser;

		AnnotationReader reader = new AnnotationReader(elementNames);

		try {
			// A new parser and reader per file keep parse state apart between documents; the
			// shared factory only creates them.
			parser = factory.newSAXParser();
			// do not resolve external entities
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			System.out.println("parsing " + xmlFile.getName());

			// If parsing fails, the error is passed on to the caller and no sentences are returned.
			parser.parse(xmlFile, reader);
			document.setText(reader.getDocumentText());
		} catch (Exception ex) {

			throw new RuntimeException("Could not parse " + xmlFile.getName(), ex);
		}	

		return reader.getSentences();

	}














}
