package jp.ac.symefen.s.is.www_tsujii.cas_consumer;

import d.D;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import calbezo.Int;
import calbezo.data.CrawlScheduler;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.impl.XmiCasSerializer;
import org.apache.uima.collection.CasConsumer_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceProcessException;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.resource.metadata.ProcessingResourceMetaData;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.util.ProcessTrace;
import org.apache.uima.util.XMLSerializer;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator;
import org.ixnomex.workflowui.CpmFrame;
import org.ixnomex.workflowui.Resources;
import org.ixnomex.workflowui.session.CasStatistics;
import org.ixnomex.workflowui.workflow.AEDescriptionController;
import org.ixnomex.workflowui.workflow.CpmPanel;
import org.xml.sax.SAXException;

/**
 * CAS Consumer that writes a CAS structure to a serialized XMI file. The XMI file contains the type system,
 * all annotations, and the document text.
 * Features:
 * <ul>
 * <li> Easy to move the output XMI files as a set. Contains complete representation of workflows of CAS
 * consumers and directly related classes.
 * </ul>
 */
public class XmiWriterCasConsumer extends CasConsumer_ImplBase {

	/**
	 * Parameter name for the name of the output directory.
	 */
	public static final String PARAM_OUTPUTDIR = "OutputDirectory";

	/**
	 * Root directory for XMI output. If you set makeTempNameDirectory,
	 * the output goes into a new, uniquely named subdirectory whose name
	 * starts with the current date stamp.
	 */
	private File mOutputDir;

	/**
	 * File number.
	 */
    private int mDocNum;
    
    /**
     * Make temporary directory in mOutputDir, with name depending on the current date stamp.
     */
    private boolean makeTempNameDirectory = false;
    
    /**
     * Automatically launch viewer to show statistics after the collection is done.
     */
    private boolean launchStatisticsViewer = false;
    
    /**
     * Compress XMI files with zip compression.
     */
    private boolean zip = false;
    
    
    /**
     * Format to display the date stamp.
     */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd_HH-mm-ss-SSS");

	/**
	 * Resolves the output directory and reads three optional flags. It then copies the workflow's
	 * type system descriptors, the CPE descriptor and all descendant descriptors under the output
	 * directory, so the XMI set can be moved as a whole.
	 */
	@Override
	public void initialize() throws ResourceInitializationException {

		mDocNum = 0;
		
		String home = System.getProperty("user.home");

		// A relative OutputDirectory is resolved against the user's home directory, not the
		// working directory; "out" becomes <home>/out.
		String OutputDirStr = (String) getConfigParameterValue(PARAM_OUTPUTDIR);
		mOutputDir = new File(OutputDirStr);		

        // Convert relative path to absolute path
        if(!mOutputDir.isAbsolute()) {
        	mOutputDir = new File(new File(home), OutputDirStr);
        }

        
		if(D.d) System.out.println(new StringBuilder("mOutputDir.getAbsolutePath() = ").append(
				mOutputDir.getAbsolutePath()).append(" ").append(
				Thread.currentThread().getStackTrace()[1]).toString());
		
		// Checking canonical path is to remove the suffix '/.' or '\.'
		try {
			// If canonicalisation fails, the exception is printed and the absolute path is kept.
			mOutputDir = mOutputDir.getCanonicalFile();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		if (!mOutputDir.exists()) {
			// TODO error message
			mOutputDir.mkdirs();
		}
        
        // Each flag keeps its false default when its parameter is absent.
        Object launchViewerValue = getConfigParameterValue("launchComparisonStatisticsViewer");
        if(launchViewerValue != null) {
        	launchStatisticsViewer = (Boolean) launchViewerValue;
        }
        
        Object tempNameValue = getConfigParameterValue("makeTempNameDirectory");
        if(tempNameValue != null) {
        	makeTempNameDirectory = (Boolean) tempNameValue;
        }
        
        Object zipValue = getConfigParameterValue("zip");
        if(zipValue != null) {
        	zip = (Boolean) zipValue;
        }
        
        // If makeTempNameDirectory is true, make sure we have non-existing unique directory name.
        if(makeTempNameDirectory) {
        	// createTempFile reserves a unique name that starts with the date stamp. The file is
        	// deleted and replaced by a directory of that name. If this throws, output stays in
        	// mOutputDir itself.
        	String dateStr = simpleDateFormat.format(Calendar.getInstance().getTime());
        	File tempFile;
			try {
				tempFile = File.createTempFile(dateStr, "", mOutputDir);				
				tempFile.delete();
				tempFile.mkdirs();				
				mOutputDir = tempFile;				
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

        // Descendant descriptors are collected from the CPM frame's workflow as a map from path to
        // controller. Run outside the window (none, or a closed one) there are none to copy.
        if (CpmFrame.getCpmFrame(false) == null || !CpmFrame.getCpmFrame(false).isDisplayable()) return;
        CpmPanel cpmPanel = CpmFrame.getCpmFrame(false).getCpmPanel();
        AEDescriptionController pseudoRootController = cpmPanel.getPseudoRootController();
    	HashMap<String, AEDescriptionController> pathToDescs = new HashMap<String, AEDescriptionController>();
    	cpmPanel.getPropertiesManager().collectDescendentDescriptors(pseudoRootController, pathToDescs, false);

    	// A set, so a type system imported by several aggregates is copied once.
    	HashSet<org.apache.uima.resource.metadata.Import> typeSystemImportSet = new HashSet<Import>();

    	Vector<AEDescriptionController> aggregates = pseudoRootController.getAggregates();    	    	
    	for(int ag = 0; ag < aggregates.size(); ag++) {
    		AEDescriptionController newRoot = aggregates.get(ag);    		
        	ProcessingResourceMetaData localRootMetadata = newRoot.getMetaData();
        	if(localRootMetadata != null) {
        		TypeSystemDescription descriptions = localRootMetadata.getTypeSystem();
        		if(descriptions != null) {
        			org.apache.uima.resource.metadata.Import[] imports = descriptions.getImports();                    
                    StatisticalAnnotationComparator.convertLocationToNameAndCollectImports(
                    		typeSystemImportSet,
                    		imports,
                    		newRoot.getImport());
        		}
        	}    		    	
    	}
    	
    	// Copy all collected type system desctiptioins
    	for(Import typeSystemImport : typeSystemImportSet) {
    		if(D.d) System.out.println(new StringBuilder("typeSystemImport = ").append(typeSystemImport).append(" ").append(Thread.currentThread().getStackTrace()[1]).toString());    		
    		// An import by location has no name to map to a classpath path, so it is skipped with
    		// a warning.
    		if(typeSystemImport.getName() == null) {
    			System.err.println(new StringBuilder("Your workflow contains a type system import with location: ").append(typeSystemImport.getLocation()).append(", not name. May cause severe problem.").toString());
    			continue;
    		}
    		String typeSystemPath = Resources.convertNameToLocation(typeSystemImport.getName());
    		
    		URL typeSystemUrl = Resources.getURL(typeSystemPath);
    		// Copies mirror the classpath layout under classpath-root; path "a/b/TS.xml" becomes
    		// <out>/classpath-root/a/b/TS.xml.
    		File typeSystemFile = new File(mOutputDir.getAbsolutePath() + File.separator + "classpath-root" + File.separator + typeSystemPath.replace('/', File.separatorChar));
    		copyFile(typeSystemUrl, typeSystemFile);    		
    	}
    	
    	// save main cpe descriptor
    	AEDescriptionController newRoot = pseudoRootController;
    	String cpeDescPath = Resources.convertNameToLocation(pseudoRootController.getImport().getName());    	
        URL cpeDescUrl = Resources.getURL(cpeDescPath);
		// The top-level descriptor is always stored as cpedesc.xml at the root of the output
		// directory.
		File cpeDescFile = new File(mOutputDir.getAbsolutePath() + File.separator + "cpedesc.xml");
		copyFile(cpeDescUrl, cpeDescFile);
		
		// save all collected xml descriptors
		for(String path : pathToDescs.keySet()) {			
			URL descUrl = Resources.getURL(path);
    		File descFile = new File(mOutputDir.getAbsolutePath() + File.separator + "classpath-root" + File.separator + path.replace('/', File.separatorChar));
    		copyFile(descUrl, descFile);    		
    	}
	}
	
	/**
	 * 
	 * @param url the url of File needs to be copied.
	 * @param file destination
	 */
	private void copyFile(URL url, File file) {
		// Parent directories are created first so the FileOutputStream can open the target.
		File parent = file.getParentFile();
		if(!parent.exists()) {
			parent.mkdirs();
		}
		if(D.d) System.out.println(new StringBuilder("url = ").append(url).append(" ").append(Thread.currentThread().getStackTrace()[1]).toString());
		if(D.d) System.out.println(new StringBuilder("file = ").append(file).append(" ").append(Thread.currentThread().getStackTrace()[1]).toString());
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			FileChannel fcout = fos.getChannel();

			URLConnection con = url.openConnection();
			InputStream is = con.getInputStream();			
			ReadableByteChannel rbc = Channels.newChannel(is);
			
			// transferFrom copies at most len bytes from position 0. Length comes from the content
			// length when known, else from the file length for file URLs, else from available().
			long len = con.getContentLength();
	        if(len == -1 && Resources.isFile(url))		        
	        	len = Resources.toFile(url).length();     
	        if (len == -1)
		        len = is.available();	        
			fcout.transferFrom(rbc, 0, len);
			
			is.close();
			fcout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.uima.collection.base_cpm.CasObjectProcessor#processCas(org.apache.uima.cas.CAS)
	 */
	@Override
	public void processCas(CAS aCAS) throws ResourceProcessException {
		JCas jcas;
		String modelFileName = null;
		if(D.d) System.out.println(new StringBuilder("recieved CAS.").append(Thread.currentThread().getStackTrace()[1]).toString());
		try {
			jcas = aCAS.getJCas();
		} catch (CASException e) {
            throw new ResourceProcessException(e);
		}
		
		// Only the first SourceDocumentInformation names the output. Without one, files are named
		// doc0.xmi, doc1.xmi and so on in arrival order.
		FSIterator it = jcas.getAnnotationIndex(SourceDocumentInformation.type).iterator();
		File outFile = null;
		if (it.hasNext()) {
			SourceDocumentInformation fileLoc = (SourceDocumentInformation) it.next();
			if(D.d) System.out.println(new StringBuilder("fileLoc = ").append(fileLoc).append(" ").append(Thread.currentThread().getStackTrace()[1]).toString());
			String outFileName = fileLoc.getUri();
			// For "file:/data/in/a.txt" the part after the last ':' is cut to its last path
			// segment, giving "a.txt". Backslashes become slashes first so Windows paths split
			// too. A URI without ':' is used whole.
			if(outFileName.contains(":")) {
				outFileName = fileLoc.getUri().substring(fileLoc.getUri().lastIndexOf(':') + 1);
				outFileName = outFileName.replace('\\', '/');
				outFileName = outFileName.substring(outFileName.lastIndexOf('/') + 1);
				if(D.d) System.out.println(new StringBuilder("outFileName = ").append(outFileName).append(" ").append(Thread.currentThread().getStackTrace()[1]).toString());
				if(D.d) System.out.println(new StringBuilder("File.separator = ").append(File.separator).append(" ").append(Thread.currentThread().getStackTrace()[1]).toString());
			}			
			// Several CASes from one source differ by offset, as in "a.txt_120.xmi". Offset 0 adds
			// nothing.
			if (fileLoc.getOffsetInSource() > 0) {
				outFileName += "_" + fileLoc.getOffsetInSource();
				
			}
			outFileName += ".xmi";
			if(zip) {
				outFileName += ".zip";
			}			
			outFile = new File(mOutputDir, outFileName);

			// On a name clash a counter prefix is added, as in "0_a.txt.xmi". The counter is
			// shared with the doc<N> names.
			if (outFile.exists()) {
				// avoid overwriting existing file - prefix integer
				// TODO assure filename uniqueness!
				outFile = new File(outFile.getParentFile(), (mDocNum++) + "_"
						+ outFileName);
			}
			
			modelFileName = mOutputDir.getAbsolutePath() + "/" + fileLoc.getUri() + ".ecore";			
		}
		if (outFile == null) {
			String outFileName = "doc" + (mDocNum++) + ".xmi";
			if(zip) {
				outFileName += ".zip";
			}
			outFile = new File(mOutputDir, outFileName);
		}
		
		try {
			if(D.d) System.out.println(new StringBuilder("writing XMI to outFile = ").append(outFile.getAbsolutePath()).append(" ").append(Thread.currentThread().getStackTrace()[1]).toString());
			writeXmi(jcas.getCas(), outFile, modelFileName );		
			// Statistics go next to the XMI under its full name plus ".srl", as in "a.txt.xmi.srl"
			// or "a.txt.xmi.zip.srl".
			writeStatistics(jcas, new File(mOutputDir, outFile.getName()+".srl"));
		} catch (IOException e) {
			throw new ResourceProcessException(e);
		} catch (SAXException e) {
			throw new ResourceProcessException(e);
		}
	}

	/**
	 * Write statistics metadata for a CAS
	 * @param cas the CAS to analyze and save statistics metadata for
	 * @param file the file to save the metadata into
	 */
	private void writeStatistics(JCas cas, File file) {
		int totalAnnotations = 0;
		HashMap<String,Int> annotationCountMap = new HashMap<String,Int>();
		
		// Counts every indexed feature structure, keyed by its Java class name. totalAnnotations
		// equals the sum of all counts.
		FSIterator gaitr = cas.getFSIndexRepository().getAllIndexedFS(cas.getTypeSystem().getTopType());
		while (gaitr.hasNext()) {
			Object annotation = gaitr.next();
			String typeName = annotation.getClass().getName();
			Int number = annotationCountMap.get(typeName);
			if(number == null) {
				number = new Int(1);
				annotationCountMap.put(typeName, number);
			} else {
				number.increment();
			}
			totalAnnotations++;
		}

		if(D.d) System.out.println(new StringBuilder("annotationCountMap = ").append(annotationCountMap).append(" ").append(Thread.currentThread().getStackTrace()[1]).toString());
		
		// Text size is the document text length in chars.
		int textSize = cas.getDocumentText().length();
		
		CasStatistics caseStatistics = new CasStatistics(annotationCountMap, textSize, totalAnnotations);
		
		if(D.d) System.out.println(new StringBuilder("writing annotation statistics to file ").append(file).append(" ").append(Thread.currentThread().getStackTrace()[1]).toString());
		CrawlScheduler.saveObject(file, caseStatistics, false);
	}
	
	@Override
	public void collectionProcessComplete(ProcessTrace arg0)
			throws ResourceProcessException, IOException {
		super.collectionProcessComplete(arg0);
		if(D.d) System.out.println("cp completed, launching viewer...");
		// The viewer runs once, over the whole output directory, after every document has been
		// written.
		if(launchStatisticsViewer) {
			StatisticalAnnotationComparator.makeStatisticsAndLaunchViewer(mOutputDir, true);
		}
	}

	
	
	@Override
	public void batchProcessComplete(ProcessTrace arg0)
	throws ResourceProcessException, IOException {
		super.batchProcessComplete(arg0);
	}

	/**
	 * Serialize a CAS to a file in XMI format
	 * 
	 * @param aCas
	 *            CAS to serialize
	 * @param name
	 *            The output file
	 * @param modelFileName 
	 *            The model file URL
	 * @throws SAXException
	 */
	private void writeXmi(CAS aCas, File name, String modelFileName) throws IOException, SAXException {
		OutputStream out = null;
		try {
			// write XMI
			out = new BufferedOutputStream(new FileOutputStream(name));
			// The archive holds one entry named after the output file itself, so "a.txt.xmi.zip"
			// contains "a.txt.xmi.zip". finish() completes the archive without closing out; out is
			// closed in the finally block.
			if(zip) {
				ZipOutputStream zipOut = new ZipOutputStream(out);
				ZipEntry zipEntry = new ZipEntry(name.getName());
				zipOut.putNextEntry(zipEntry);
				XmiCasSerializer ser = new XmiCasSerializer(aCas.getTypeSystem());
				XMLSerializer xmlSer = new XMLSerializer(zipOut, false);
				ser.serialize(aCas, xmlSer.getContentHandler());
				zipOut.closeEntry();
				zipOut.finish();
			} else {
				XmiCasSerializer ser = new XmiCasSerializer(aCas.getTypeSystem());
				XMLSerializer xmlSer = new XMLSerializer(out, false);
				ser.serialize(aCas, xmlSer.getContentHandler());				
			}			
		} catch (StackOverflowError e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
