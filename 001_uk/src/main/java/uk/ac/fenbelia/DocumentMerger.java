package uk.ac.fenbelia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.FileUtils;
import org.apache.uima.util.Progress;

public class DocumentMerger extends CollectionReader_ImplBase {

	public static final String PARAM_INPUTDIR = "InputDirectory";

	private ArrayList<File> mFiles;

	private String inputDirectory;

	private int mCurrentIndex;

	@Override
	public void initialize() throws ResourceInitializationException {

		super.initialize(); 
		File directory = new File(((String) getConfigParameterValue(PARAM_INPUTDIR)).trim());
        
		inputDirectory = (String) getConfigParameterValue(PARAM_INPUTDIR);
		
		// get list of entries in the input directory
		mFiles = new ArrayList<File>();
		addFilesFromDir(directory);
	}

	private void addFilesFromDir(File dir) {

		// Files come in the order listFiles gives, subdirectories left out; listFiles returns null
		// for a path that is not a directory.
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isDirectory())
				mFiles.add(files[i]);
		}
	}

	@Override
	public boolean hasNext() throws IOException, CollectionException {

		if (mCurrentIndex < mFiles.size()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void getNext(CAS acas) throws IOException, CollectionException {

		JCas jcas;
		try {
			jcas = acas.getJCas();
		} catch (CASException e) {
			throw new CollectionException(e);
		}
		String text = "";
		int begin = 0;
		int end = 0;
		// loop over each file in turn and merge them all into a single document text
		for (int i = 0; i < mFiles.size(); i++) {
			// Indexing by mCurrentIndex rather than i means one getNext call consumes every file,
			// so hasNext is true only before the first call.
			File nextFile = mFiles.get(mCurrentIndex++);
			String str = FileUtils.file2String(nextFile,null);
			String file = nextFile.getAbsolutePath();
			Document document = new Document(jcas);
			document.setValue(str);
			document.setFilePath(file);
			// Each span leaves out the file's last character (its closing line end): lengths 5
			// and 3 give Document spans 0–4 and 5–7.
			end += str.length() - 1;
			document.setBegin(begin);
			document.setEnd(end);
			document.addToIndexes();
			end++;
			begin = end;
			text += str;
		}
		// Drops the merged text's final character; this throws when every file is empty.
		text=text.substring(0,text.length()-1);


		SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(jcas);
		jcas.setDocumentText(text);
		srcDocInfo.setUri(new File(inputDirectory).getAbsoluteFile().toURL().toString());
		srcDocInfo.setOffsetInSource(0);
		srcDocInfo.setDocumentSize(1000);
		// Always true here, since the loop has consumed every file.
		srcDocInfo.setLastSegment(mCurrentIndex == mFiles.size());
		srcDocInfo.addToIndexes();
	}


	@Override
	public void close() throws IOException {

	}


	@Override
	public Progress[] getProgress() {

		return null;
	}
}
