/*
 * Lists the GENIA article XML entries packaged with the reader and hands them to a UIMA pipeline
 * one document per getNext call. initialize must run first. It builds a SAX parser with DTD
 * loading, validation and external entities turned off, limits how many files to read, and
 * collects the names under articles/. Each getNext then streams the next listed entry from the
 * classpath through a new GeniaHandler, which fills the CAS. The processed count is shared by
 * getNext, hasNext and getProgress.
 */
package uk.ac.fenbelia.genia_corpus_reader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.uima.cas.CAS;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GENIACorpusReader extends CollectionReader_ImplBase {

  /**
   * Number of getNext calls so far, and so the index of the next entry to read.
   */
  private int processed = 0;
  private Document doc;
  private SAXParserFactory factory;
  private SAXParser saxParser;
  private GeniaHandler handler;
  private File[] xmlFiles;
  private int corpusEntrySize = 0;
  private List<String> list;
  /**
   * Upper bound for totalFiles.
   */
  private static int NUM_FILES = 1999;
  private int totalFiles;
  
  public void getNext(CAS cas) throws IOException, CollectionException {
	// Incremented first, so this call reads index processed-1. A call made when hasNext is false
	// asks list for a missing index, which is reported as a CollectionException.
	this.processed++;
	
    try{
     JCas jcas = cas.getJCas();
     File xmlFile = null;
     String docInfoName = "";
     // Entries are resolved from the classpath root, so articles/x.xml is read as /articles/x.xml.
     InputStream is =  getClass().getResourceAsStream("/"+list.get(this.processed-1));
     // The handler receives only the part of the name after the last slash, e.g. x.xml, as its
     // document URI. A new handler per document starts its offsets from zero.
     handler = new GeniaHandler(cas, jcas, list.get(this.processed-1).substring(list.get(this.processed-1).lastIndexOf("/")+1));
     saxParser.parse( new InputSource( new BufferedReader(new InputStreamReader(is, "UTF-8")) ), handler );
    }
    catch(Exception e){
      e.printStackTrace();
      throw new CollectionException(e);
    }

  }



  /**
   * @see org.apache.uima.collection.CollectionReader_ImplBase#initialize()
   */
  public void initialize() throws ResourceInitializationException {
	  
	try{
	  factory = SAXParserFactory.newInstance();
	  saxParser = factory.newSAXParser();
	  XMLReader parser = saxParser.getXMLReader();
	  // With these features off, the parser does not fetch DTDs or external entities named in the
	  // article files.
	  parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	  parser.setFeature("http://xml.org/sax/features/validation", false);
	  parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}
	catch (Exception e){
	  e.printStackTrace();
	} 

	totalFiles = (Integer) getConfigParameterValue("NumberOfFilesToRead");
	// A negative value or one above NUM_FILES is replaced by NUM_FILES, e.g. -1 gives 1999.
	if ( (totalFiles < 0) || (totalFiles > NUM_FILES) ) {
      totalFiles = NUM_FILES;
    }

			// collect the article entries packaged alongside this class
			CodeSource src = getClass().getProtectionDomain().getCodeSource();
		  list = new ArrayList<String>();

		    try{
				// When classes load from a directory, entries come from its articles subfolder;
				// otherwise the code source location is read as an archive.
				if (src != null && new File(src.getLocation().toURI()).isDirectory()) {
				      // classes not in a jar: the entries are the files of the articles folder
				      File[] articles = new File(new File(src.getLocation().toURI()), "articles").listFiles();
				      for (int i = 0; articles != null && i < articles.length; i++) {
				        if (articles[i].getName().endsWith("xml")) {
				          list.add("articles/" + articles[i].getName());
				        }
				      }
				      // listFiles returns files in no guaranteed order, so sorting gives a fixed
				      // reading order.
				      Collections.sort(list);
				}
				else if (src != null) {
				      URL jar = src.getLocation();
				      // The code source location is read as a zip.
				      ZipInputStream zip = new ZipInputStream(jar.openStream());
				      ZipEntry ze = null;
				      try {
				      
				      while( ( ze = zip.getNextEntry() ) != null ) {
				        // Archive entries keep archive order, unsorted, and nested paths under
				        // articles/ ending in xml are included too.
				        if (ze.getName().startsWith("articles/") && ze.getName().endsWith("xml")) {
				          list.add(ze.getName());
				        }
				        System.out.println(ze.getName());
				      } 
				      } finally {
				        zip.close();
				      }
				    }
				System.out.println("List size: "+list.size());
				corpusEntrySize = (list.size());

		    }
			catch(Exception e){
			  e.printStackTrace();	
			}
	    
	    super.initialize();
  }

  //get progress
  public Progress[] getProgress(){
    // The total is totalFiles even when fewer entries were found, so progress can end below its
    // total.
    return new Progress[] {new ProgressImpl(this.processed, totalFiles, "entities")};
  }

  /* 
   * @see org.apache.uima.collection.base_cpm.BaseCollectionReader#hasNext()
   */
  public boolean hasNext(){

	  // Stops after totalFiles calls to getNext, or when the entries found run out.
	  if (this.processed < totalFiles && this.processed < list.size()) {
        // With totalFiles 1999 and three listed entries, this is true for processed 0, 1 and 2
        // only.
        return true;
      } else {
    	  return false;
      }
  }
  
  public void close() throws IOException {
  }

}
