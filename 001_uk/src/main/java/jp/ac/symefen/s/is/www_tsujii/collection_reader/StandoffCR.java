package jp.ac.symefen.s.is.www_tsujii.collection_reader;

import d.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.uima.analysis_engine.annotator.AnnotatorConfigurationException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.jcas.tcas.DocumentAnnotation;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.FileUtils;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;

public class StandoffCR extends CollectionReader_ImplBase{
	
	/**
	 * Name of configuration parameter that must be set to the path of a directory containing
	 * the input text files.
	 */
	public static final String PARAM_INPUT_TXT_DIR = "RawTextDirectory";

	/**
	 * Name of configuration parameter that must be set to the path of a directory containing
	 * the input standoff files.
	 */
	public static final String PARAM_INPUT_SO_DIR = "StandOffDirectory";

	/**
	 * Name of configuration parameter that can be set to a list of mapping instruction strings.
	 * Each string must be of the form <i>modelname</i>, <i>ClassName</i>, where <i>ClassName
	 * </i> is the name of the annotation class, and the <i>modelname</i> is the label
	 * of the model tag.
	 */
	public static final String PARAM_TYPE_MAPPING = "TypeMapping";

	/**
	 * Name of configuration parameter that must be set to the character encoding of the
	 * input files.
	 */
	public static final String PARAM_ENCODING = "Encoding";

	/**
	 * Name of configuration parameter that can be set to the language of the 
	 * input files.
	 */
	public static final String PARAM_LANGUAGE = "Language";

	private ArrayList mTxtFiles;
	private HashMap<String, File> mSOFileMap;
	private String mEncoding;
	private String mLanguage;
	private String[] mappingStrings;
	private Hashtable labelMap;

	private int mCurrentIndex;
	/* (非 Javadoc)
	 * @see org.apache.uima.collection.CollectionReader_ImplBase#initialize()
	 */
	public void initialize() throws ResourceInitializationException {
		File textDirectory = new File(((String) getConfigParameterValue(PARAM_INPUT_TXT_DIR)).trim());
		File soDirectory = new File(((String) getConfigParameterValue(PARAM_INPUT_SO_DIR)).trim());
		mEncoding = (String) getConfigParameterValue(PARAM_ENCODING);
		mLanguage = (String) getConfigParameterValue(PARAM_LANGUAGE);
		mCurrentIndex = 0;
		if (textDirectory.exists() && textDirectory.isDirectory() &&
				soDirectory.exists() && soDirectory.isDirectory()) {
			mTxtFiles = new ArrayList();
			// listFiles gives no fixed order, so document order may vary between runs.
			File[] files = textDirectory.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {
					mTxtFiles.add(files[i]);
				}
			}
			mSOFileMap = new HashMap<String, File>();
			files = soDirectory.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {
					// Every ".so" in the name becomes ".txt", e.g. "a.so" to "a.txt", so a text
					// file is matched by its own name.
					mSOFileMap.put(files[i].getName().replace(".so",".txt"), files[i]);
				}
			}
			//Make Annotation label map
			mappingStrings = (String[]) getConfigParameterValue(PARAM_TYPE_MAPPING);
			labelMap = new Hashtable();
			if (mappingStrings != null) {
				try {
				// A bad mapping is only printed. Mappings loaded before it stay in labelMap.
				loadMappings(mappingStrings);
				} catch (AnnotatorConfigurationException e) {
					e.printStackTrace();
				}
			}
		}else {
			throw new ResourceInitializationException(
					ResourceConfigurationException.DIRECTORY_NOT_FOUND,
					(textDirectory.exists() && textDirectory.isDirectory())
						? new Object[] {PARAM_INPUT_SO_DIR, this.getMetaData().getName(), soDirectory.getPath()}
						: new Object[] {PARAM_INPUT_TXT_DIR, this.getMetaData().getName(), textDirectory.getPath()});
		}
	}

	private void loadMappings(String[] mappingStrings) throws AnnotatorConfigurationException {
		for (int i = 0; i < mappingStrings.length; i++) {
			// Form is "modelname,ClassName". Extra fields are ignored and spaces are not trimmed.
			// The class needs a public constructor taking a JCas. A repeated modelname keeps the
			// last class.
			String[] mappingPair = mappingStrings[i].split(",");
			if (mappingPair.length < 2) {
				throw new AnnotatorConfigurationException();
			}
			String modelName = mappingPair[0];
			String className = mappingPair[1];
			Constructor annotationConstructor;
			try {
				Class aClass = Class.forName(className);
				annotationConstructor = aClass.getConstructor(new Class[] {JCas.class });
			}
			catch (Exception e) {
				throw new AnnotatorConfigurationException(e);
			}
			
			labelMap.put(modelName, annotationConstructor);
		}
	}

	/* (非 Javadoc)
	 * @see org.apache.uima.collection.CollectionReader#hasNext()
	 */
	public boolean hasNext() {
		if(mCurrentIndex < mTxtFiles.size()) {
			return true;
		}
		else {
			return false;
		}
	}
	/* (非 Javadoc)
	 * @see org.apache.uima.collection.CollectionReader#getNext(CAS)
	 */
	public void getNext(CAS aCAS) throws IOException, CollectionException {
		JCas jcas;
		try {
			jcas = aCAS.getJCas();
		} catch (CASException e) {
			throw new CollectionException(e);
		}

		// open input stream to file
		File file = (File) mTxtFiles.get(mCurrentIndex++);
		String text = FileUtils.file2String(file, mEncoding);
		
		// put document in CAS
		jcas.setDocumentText(text);
		
		// also store document info in a seperate feature structure
	    if (mLanguage != null)
	    {
	      ((DocumentAnnotation) jcas.getDocumentAnnotationFs()).setLanguage(mLanguage);
	    }

	    //add the SourceDocumentInformation in CAS
	    SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(jcas);
	    srcDocInfo.setUri(file.getAbsoluteFile().toURL().toString());
	    srcDocInfo.setOffsetInSource(0);
	    // Size in bytes, which differs from the text length for multibyte encodings.
	    srcDocInfo.setDocumentSize((int) file.length());
	    // Uses the advanced index, so only the final file is flagged.
	    srcDocInfo.setLastSegment(mCurrentIndex == mTxtFiles.size());
	    srcDocInfo.addToIndexes();

	    
	    //StandOffファイルの読み込み
	    File soFile = mSOFileMap.get(file.getName());
	    if(Debug.enabled) System.out.println(file.getName() + "soFile: " + soFile);
	    if(soFile == null) {
	    	throw new CollectionException();
	    }
	    String soLine;
	    // FileReader uses the platform default charset, not mEncoding.
	    BufferedReader  br = new BufferedReader (new FileReader(soFile));
	    
		while ((soLine = br.readLine()) != null) {
			this.addAnnotationToCas(jcas, soLine);
		}
	    br.close();
	}
	
	void addAnnotationToCas(JCas jCas, String soLine) {
		try {
			MyStandOffAnnotation mySOAnnot = new MyStandOffAnnotation(soLine);
			Class annotationFactoryClass = Class.forName("jp.ac.symefen.s.is.www_tsujii.collection_reader.AimedAnnotationFactory");
			Method annotationFactoryMethod = annotationFactoryClass.getMethod("getAnnotation", new Class[]{JCas.class, MyStandOffAnnotation.class});
			// The class object is passed as receiver, so getAnnotation must be static. Otherwise
			// invoke throws, and the exception is printed.
			Annotation annot = (Annotation)annotationFactoryMethod.invoke(annotationFactoryClass, jCas, mySOAnnot);
			if(Debug.enabled) System.out.println(mySOAnnot.getType() + " " + annot);
			if(annot != null) {
				annot.addToIndexes();
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void close() throws IOException {
	}
	/* (非 Javadoc)
	 * @see org.apache.uima.collection.CollectionReader#getProgress()
	 */
	public Progress[] getProgress() {
		return new Progress[] { new ProgressImpl(mCurrentIndex,
				mTxtFiles.size(), Progress.ENTITIES) };
	}

	/**
	 * Counts every non-directory text file, including ones with no standoff file.
	 */
	public int getNumberOfDocuments() {
		return mTxtFiles.size();
	}
}
