/*
 * Command-line check of the ACE document parser. It lists the `.sgm` files in one folder, pairs
 * each with the `.apf.xml` file of the same base name, and parses each pair. For the first ten
 * listed files it prints the entity and event coreference chains. The folder comes from the first
 * argument, or from the built-in default path when there are no arguments.
 */
package uk.ac.fenbelia.uima.acecorpus;

import java.io.File;
import java.io.FilenameFilter;

import org.xml.sax.SAXException;

import uk.ac.calvidor.cs.batistar.annotation.coref.CoreferenceChain;
import uk.ac.fenbelia.uima.acecorpus.core.AceDocument;
import uk.ac.fenbelia.uima.acecorpus.core.AceDocumentParser;

public class ACEParserDriver {
	
	/**
	 * Inner (non-static) class, so an instance of the driver is needed to create it.
	 */
	private class FileTypeFilter implements FilenameFilter {
		 
		String ext;
		
	    public FileTypeFilter(String ext) {
	        this.ext = "." + ext;
	    }
	 
	    @Override
	    public boolean accept(File dir, String name) {
	        return name.endsWith(ext);
	    }
	}

	/**
	 * Used only when no folder is given on the command line.
	 */
	public static final String directoryPath="/home/jdoe/PhD/corpora/ACE2005/data/English/bc/timex2norm";
	
	public static void main(String [] args){
		// args[0]: the folder holding the *.sgm and *.apf.xml files
		String directoryPath = args.length > 0 ? args[0] : ACEParserDriver.directoryPath;
		
		ACEParserDriver driver=new ACEParserDriver();
		
		AceDocumentParser parser=null;
		try {
			parser=new AceDocumentParser();
		} catch (SAXException e) {
			System.out.println("Couldn't initilize ACE corpus parser.");
			return;
		}
		
		File dir = new File(directoryPath);

	    // `driver.new` is required because the filter is an inner class bound to a driver
	    // instance.
	    FilenameFilter filter = driver.new FileTypeFilter("sgm");
	    String[] children = dir.list(filter);
	    if(children==null){
	    	System.out.println("Couldn't list the folder '"+dir.getAbsolutePath()+"'");
	    	return;
	    }

	    for(int i=0;i<children.length;i++){
	    	// `split` takes a regular expression and this keeps the text before the first match,
	    	// so "doc1.sgm" gives "doc1".
	    	String baseName=children[i].split(".sgm")[0];
	    	File tf=new File(directoryPath+File.separatorChar+children[i]);
	    	File af=new File(directoryPath+File.separatorChar+baseName+".apf.xml");
	    	
	    	AceDocument aceDoc=null; 
	    	
	    	try {
				aceDoc=parser.parse(tf, af);
			} catch (Exception e) {
				System.out.println("Couldn't parse the input files '"+tf.getAbsolutePath()+"', "+"'"+af.getAbsolutePath()+"'");
			}
	    	
	    	
	    	// Only the first ten entries in the order `dir.list` returns them are printed, and
	    	// only if they parsed.
	    	if(i<10 && aceDoc!=null){
	    	
	    		System.out.println(aceDoc.getId()+" "+aceDoc.getEntityChains().size());
	    		
	    		for(CoreferenceChain ec:aceDoc.getEntityChains()){
	    			System.out.println(ec);
	    		}
	    		
	    		System.out.println("===");
	    		
	    		System.out.println(aceDoc.getId()+" "+aceDoc.getEventChains().size());
	    		
	    		for(CoreferenceChain ec:aceDoc.getEventChains()){
	    			System.out.println(ec);
	    		}
	    	}
	    	
	    }
	    
		
	}
	
	
}
