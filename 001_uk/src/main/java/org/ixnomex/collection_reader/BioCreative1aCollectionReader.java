package org.ixnomex.collection_reader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.ixnomex.shared.semantic.bio.Protein;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;

/**
 * Reads a ".TOKENIZED_CORPUS" file from the Directory parameter together with the entity spans in
 * "Correct.Data". Each document holds up to eleven sentences, and all entities become Protein
 * annotations.
 */
public class BioCreative1aCollectionReader extends CollectionReader_ImplBase {
	/**
	 * Parameter 'retrieveNestedAnnotations' allows you to keep/throw away nested
	 * protein named entities. When false, overlapping entities are merged.
	 */
	public static final String PARAM_RETRIEVE_NESTED_ANNOTATIONS = "retrieveNestedAnnotations";

	public static final String PARAM_DIRECTORY = "Directory";
	
	File inputDir;

	/**
	 * Creates a reader using Biocreative files in the `Directory' parameter.
	 */
	@Override
	public void initialize() throws ResourceInitializationException {
		super.initialize();
		
		String dirName = (String) getUimaContext().getConfigParameterValue(PARAM_DIRECTORY);		
		inputDir = new File(dirName);
		
		retrieveNested = (Boolean) getUimaContext().getConfigParameterValue(
				PARAM_RETRIEVE_NESTED_ANNOTATIONS);

		try {
			// Correct.Data is read in step with the corpus. Its first line is read ahead so
			// getNext can test whether it belongs to the current sentence.
			correctDataReader = new BufferedReader(new FileReader(new File(inputDir, 
					"Correct.Data")));
			namedEntityLine = correctDataReader.readLine();
			
			// Find the tokenized corpus file
			File[] listFiles = inputDir.listFiles();
			// The first matching file in listFiles order is used. That order is not specified by
			// File.
			for (int i = 0; i < listFiles.length; i++) {
				File file = listFiles[i];
				if (file.getName().endsWith(".TOKENIZED_CORPUS")) {
					textReader = new BufferedReader(new FileReader(file));
					break;
				}
			}			
			if (textReader == null)
				throw new ResourceInitializationException(new FileNotFoundException(
						"No .TOKENIZED_CORPUS file in " + inputDir));
			
		} catch (FileNotFoundException e) {
			throw new ResourceInitializationException(e);
		} catch (IOException e) {
			throw new ResourceInitializationException(e);
		}
	}

	private int processed = 0;

	private boolean released = false;

	private BufferedReader correctDataReader;
	
	private BufferedReader textReader;
	
	/**
	 * A Correct.Data line that has been read but not yet consumed. It is null once that file is
	 * exhausted.
	 */
	String namedEntityLine;

	private Boolean retrieveNested;

	/**
	 * Checks if another document is left in the list of documents.
	 * 
	 * @return <code>true</code> The next document can be accessed.
	 */
	@Override
	public boolean hasNext() throws IOException, CollectionException {
		return released ? false : true;
	}

	/**
	 * Treats spans as closed intervals, so touching spans merge: (2,4) and (4,6) give (2,6).
	 * Returns the union, or null if the spans are disjoint.
	 */
	private AbstractMap.SimpleEntry<Integer, Integer> overlaps(
			AbstractMap.SimpleEntry<Integer, Integer> pair1,
			AbstractMap.SimpleEntry<Integer, Integer> pair2) {

		Integer b1 = pair1.getKey();
		Integer e2 = pair2.getValue();
		Integer b2 = pair2.getKey();
		Integer e1 = pair1.getValue();

		if (b1 <= e2 && b2 <= e1) {
			return new AbstractMap.SimpleEntry<Integer, Integer>(b1 < b2 ? b1 : b2, e1 > e2 ? e1 : e2);
		} else if (b2 <= e1 && b1 <= e2) {
			return new AbstractMap.SimpleEntry<Integer, Integer>(b1 < b2 ? b1 : b2, e1 > e2 ? e1 : e2);
		}
		return null;
	}

	/**
	 * Adds the next Biocreative document to a CAS.
	 * 
	 * @param acas
	 *            An initialised CAS.
	 */
	@Override
	public void getNext(CAS acas) throws IOException, CollectionException {
		try {
			JCas jcas = acas.getJCas();

			SourceDocumentInformation sourceDocumentInformation = new SourceDocumentInformation(jcas);
			sourceDocumentInformation.addToIndexes();

			sourceDocumentInformation.setUri("Biocreative " + processed);

			++processed;

			StringBuilder stringBuilder = new StringBuilder();
			int sentenceBegin = 0;

			int sentences = 0;
			String id;
			String line;
			
			while ((line = textReader.readLine()) != null) {
				sentenceBegin = stringBuilder.length();

				// The first field is the sentence id. The rest are "word/tag" tokens.
				String[] fields = line.split("\\s");
				id = fields[0];

				// Read the named entities of this sentence
				ArrayList<AbstractMap.SimpleEntry<Integer, Integer>> namedEntities = new ArrayList<AbstractMap.SimpleEntry<Integer, Integer>>();
				while (namedEntityLine != null && namedEntityLine.startsWith(id + "|")) {
					// F[0] : ID, F[1] : Offsets
					String[] F = namedEntityLine.split("\\|");
					// The offsets are inclusive token indices counted after the id. "3 5" covers
					// tokens 3, 4 and 5.
					String[] bounds = F[1].split("\\s");
					int begin = Integer.parseInt(bounds[0]);
					int end = Integer.parseInt(bounds[1]);
					if (!retrieveNested) {
						// If this entity overlaps with the others, merge them.
						AbstractMap.SimpleEntry<Integer, Integer> pair;
						// Each merge removes the overlapped entry and widens the span. The loop
						// ends when mergeOverlaps stores the span. For example, with (2,4) stored,
						// the new span (3,6) first removes (2,4), then (2,6) is stored.
						while ((pair = mergeOverlaps(namedEntities, begin, end)) != null) {
							begin = pair.getKey();
							end = pair.getValue();
						}
					} else {
						// Nested spans are kept exactly as listed, duplicates included.
						namedEntities.add(new AbstractMap.SimpleEntry<Integer, Integer>(begin, end));
					}
					namedEntityLine = correctDataReader.readLine();
					if(namedEntityLine == null)
						break;
				}

				// Each token is separated by a space
				HashMap<Annotation, Integer> previousOpenedAnnotations = new HashMap<Annotation, Integer>();
				for (int i = 0; i < fields.length - 1; i++) {
					// Only the word before the first "/" goes into the text. The tag is dropped.
					String token = fields[i + 1].split("\\/")[0];
					int begin = stringBuilder.length();
					stringBuilder.append(token + " ");
					int end = begin + token.length();
					Token tokenAnnotation = new Token(jcas);
					tokenAnnotation.setBegin(begin);
					tokenAnnotation.setEnd(end);
					tokenAnnotation.addToIndexes();

					// Open a new annotation
					for (int j = 0; j < namedEntities.size(); j++) {
						AbstractMap.SimpleEntry<Integer, Integer> entity = namedEntities.get(j);
						// The opening loop runs before the closing loop, so a one-token span (k,k)
						// opens and closes on the same token.
						if (i == entity.getKey()) {
							Protein annotation = new Protein(jcas);
							previousOpenedAnnotations.put(annotation, entity.getValue());
							annotation.setBegin(begin);
						}
					}

					// Close the previously opened annotation
					for (Annotation annotation : previousOpenedAnnotations.keySet()) {
						if (i == previousOpenedAnnotations.get(annotation)) {
							annotation.setEnd(end);
							annotation.addToIndexes();
						}
					}
				}

				++sentences;

				// End of a sentence
				Sentence sentence = new Sentence(jcas);
				// The sentence end includes the space after the last token.
				sentence.setBegin(sentenceBegin);
				sentence.setEnd(stringBuilder.length());
				sentence.addToIndexes();
				stringBuilder.append("\n");
				// The count is raised before this check, so a document ends after the 11th
				// sentence.
				if (sentences > 10)
					break;
			}

			// Both readers are closed only when the corpus is exhausted. A break leaves them open
			// for the next call.
			if (line == null) {
				released = true;
				correctDataReader.close();
				textReader.close();
			}

			jcas.setDocumentText(stringBuilder.toString());

			sourceDocumentInformation.setBegin(0);
			sourceDocumentInformation.setEnd(stringBuilder.length() - 1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CASException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the given entity to the list unless it overlaps an entity already in it. On overlap
	 * the overlapped entity is removed from the list and the merged span is returned.
	 */
	private AbstractMap.SimpleEntry<Integer, Integer> mergeOverlaps(
			ArrayList<AbstractMap.SimpleEntry<Integer, Integer>> namedEntities, int begin, int end) {
		// If this entity overlaps with the others, merge them.
		AbstractMap.SimpleEntry<Integer, Integer> newEntry = new AbstractMap.SimpleEntry<Integer, Integer>(
				begin, end);
		for (int i = 0; i < namedEntities.size(); i++) {
			AbstractMap.SimpleEntry<Integer, Integer> entry = namedEntities.get(i);
			AbstractMap.SimpleEntry<Integer, Integer> overlap = null;
			if ((overlap = overlaps(newEntry, entry)) != null) {				
				namedEntities.remove(entry);
				return overlap;
			}
		}

		// No overlap found
		namedEntities.add(newEntry);
		return null;
	}

	private void createNamedEntity(JCas jcas, int namedEntityBegin, String type, int end) {
		if (type.equals("protein")) {
			Protein entity = new Protein(jcas);
			entity.setBegin(namedEntityBegin);
			entity.setEnd(end);
			entity.addToIndexes();
		}
	}

	/**
	 * Closes the reader.
	 */
	@Override
	public void close() throws IOException {
		if (correctDataReader != null)
			correctDataReader.close();
		if (textReader != null)
			textReader.close();
	}

	/**
	 * Get information on how much of the collection has been processed.
	 * 
	 * @return Always <code>null</code>.
	 */
	@Override
	public Progress[] getProgress() {
		return null;
	}

	/**
	 * Standalone converter, not used by the reader. It writes one sentence per line with tokens as
	 * "token|tag ".
	 */
	public static void main(String[] args) {
		// Arguments: the IOB2 file and the output file; the defaults are the original paths.
		File bioFile = new File(args.length > 0 ? args[0]
				: "C:/Users/user/Downloads/Genia4ERtraining.tar/Genia4ERtrain/Genia4ERtask1.iob2");
		File outFile = new File(args.length > 1 ? args[1] : "C:/acl2009/NLPBA-all.bio");

		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(bioFile));
			StringBuilder stringBuilder = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				if (line.equals("")) {
					stringBuilder.append("\n");
				} else {
					String[] strings = line.split("\\t");
					stringBuilder.append(strings[0] + "|" + strings[1] + " ");
				}
			}
			bufferedReader.close();

			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(outFile));
			bufferedWriter.write(stringBuilder.toString());
			bufferedWriter.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
