package org.ixnomex.collection_reader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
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
import org.ixnomex.workflowui.Resources;

/**
 * Reads BIO files into the UIMA CAS.
 *
 */
public class BioCollectionReader extends CollectionReader_ImplBase {
	/**
	 * Parameter `TypeToBioSuffixMap'. String array. A pair of strings which encompasses a fully
	 * qualifired class name and a string suffix for named entities in the BIO files. For example, a
	 * `org.ixnomex.shared.semantic.bio.Protein, protein' pair means that a protein named entity
	 * is encoded as `B-protein' and `I-protein' in the BIO file. The default is
	 * `org.ixnomex.shared.semantic.bio.Protein, protein'.
	 */
	public static final String PARAM_TYPE_TO_BIO_SUFFIX_MAP = "TypeToBioSuffixMap";

	/**
	 * Maps a BIO tag suffix, the text after "B-", to the annotation class created for it. Tags
	 * whose suffix is not a key here produce no entity.
	 */
	private HashMap<String, Class> suffixToClassMap = new HashMap<String, Class>();

	/**
	 *
	 * Parameter 'Directory'. String. A BIO file directory name to read BIO files from. Specifying
	 * this value overrides `SentencesPerDocument' and `ReadTestData'.
	 */
	public static final String PARAM_DIRECTORY = "Directory";

	/**
	 * Parameter 'ReadTestData'. Boolean. Reads the bundled test corpus instead of the training
	 * corpus.
	 */
	public static final String PARAM_READ_TEST_DATA = "ReadTestData";

	/**
	 * Parameter 'SentencesPerDocument'. Integer. Number of sentences put into one document of the
	 * bundled corpus. Values of zero or less mean no limit.
	 */
	public static final String PARAM_SENTENCES_PER_DOCUMENT = "SentencesPerDocument";

	private File userDirectory;

	/**
	 * Creates a reader using BIO files provided with the collection reader.
	 */
	@Override
	public void initialize() throws ResourceInitializationException {
		super.initialize();

		String[] typeToBioSuffixMapArray = (String[]) super.getUimaContext()
				.getConfigParameterValue(PARAM_TYPE_TO_BIO_SUFFIX_MAP);
		if (typeToBioSuffixMapArray != null) {
			for (int i = 0; i < typeToBioSuffixMapArray.length; i++) {
				String map = typeToBioSuffixMapArray[i];
				// Each entry is "class name, suffix", for example
				// "org.ixnomex.shared.semantic.bio.Protein, protein". Whitespace around both
				// parts is trimmed.
				String[] split = map.split("\\,");
				String typeName = split[0].trim();
				try {
					// This cast is not checked at runtime. A class that is not an Annotation is
					// only caught when createNamedEntity casts the new instance.
					@SuppressWarnings("unchecked")
					Class<? extends Annotation> clazz = (Class<? extends Annotation>) Class
							.forName(typeName);
					String suffix = split[1].trim();
					suffixToClassMap.put(suffix, clazz);
				} catch (ClassNotFoundException e) {
					// A class that cannot be loaded drops only its own entry. The other entries
					// are still registered.
					e.printStackTrace();
				}
			}
		} else {
			// The default applies only when the parameter is absent. Any given map replaces it
			// rather than adding to it.
			suffixToClassMap.put("protein", Protein.class);
		}

		String directoryName = (String) getUimaContext().getConfigParameterValue(PARAM_DIRECTORY);

		if (directoryName != null) {
			userDirectory = new File(directoryName);

			if (userDirectory != null) {
				// A path that does not exist or is not a directory falls back to the bundled
				// corpus instead of failing.
				if (!userDirectory.exists()) {
					userDirectory = null;
				} else if (!userDirectory.isDirectory()) {
					userDirectory = null;
				}
			}
		}

		if (userDirectory == null) {
			// The sentence limit is only read for the bundled corpus. In directory mode it stays
			// at Integer.MAX_VALUE, so each file becomes one document.
			sentencesPerDocument = (Integer) getUimaContext().getConfigParameterValue(
					"SentencesPerDocument");
			// Integer.MAX_VALUE means the break in getNext never fires, so the whole corpus
			// becomes one document.
			if (sentencesPerDocument <= 0) {
				sentencesPerDocument = Integer.MAX_VALUE;
			}

			readTestData = (Boolean) getUimaContext().getConfigParameterValue("ReadTestData");
			URL url;
			if (readTestData)
				url = Resources.getURL(testCorpus);
			else
				url = Resources.getURL(trainingCorpus);

			try {
				// This single reader is shared by all getNext calls. Each call resumes where the
				// previous one stopped.
				bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		else {
			// Create a list of bio files in the directory
			bioFiles = userDirectory.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// Only these four exact spellings are accepted. A file ending in ".Bio" is
					// ignored.
					return (name.endsWith(".bio") || name.endsWith(".iob") || name.endsWith(".BIO") || name
							.endsWith(".IOB"));
				}
			});
		}
	}

	/**
	 * In directory mode this is the index of the next file. For the bundled corpus it is the
	 * document number used in the URI.
	 */
	private int processed = 0;

	private boolean released = false;

	private BufferedReader bufferedReader;

	private Integer sentencesPerDocument = Integer.MAX_VALUE;

	private File[] bioFiles;

	private Boolean readTestData;

	/**
	 * Checks if another document is left in the list of documents.
	 *
	 * @return <code>true</code> The next document can be accessed.
	 */
	@Override
	public boolean hasNext() throws IOException, CollectionException {
		if (userDirectory == null) {
			// Bundled corpus: documents remain until getNext reaches the end of the stream.
			return released ? false : true;
		}

		if (processed < bioFiles.length) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adds the next BIO document to a CAS.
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

			if (userDirectory == null) {
				String prefix;
				if (readTestData)
					prefix = "JNLPBA shared task test set ";
				else
					prefix = "JNLPBA shared task training set ";
				// The first document of the training corpus gets "JNLPBA shared task training set
				// 0".
				sourceDocumentInformation.setUri(prefix + processed);
			} else {
				// Directory mode opens a fresh reader for each file. With no sentence limit, the
				// file is read to its end and closed below.
				bufferedReader = new BufferedReader(new FileReader(bioFiles[processed]));
				sourceDocumentInformation.setUri(bioFiles[processed].getName());
			}

			++processed;

			StringBuilder stringBuilder = new StringBuilder();
			int namedEntityBegin = 0;
			int namedEntityEnd = 0;
			int sentenceBegin = 0;
			String type = null;

			int sentences = 0;
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// A blank line ends a sentence. Its end includes the space after the last token,
				// e.g. "IL-2 gene " gives the sentence [0,10).
				if (line.equals("")) {
					++sentences;
					// An entity still open at the end of its sentence ends there.
					if (type != null) {
						createNamedEntity(jcas, namedEntityBegin, type, namedEntityEnd,
								suffixToClassMap);
						type = null;
					}

					// End of a sentence
					Sentence sentence = new Sentence(jcas);
					sentence.addToIndexes();
					sentence.setBegin(sentenceBegin);
					sentence.setEnd(stringBuilder.length());
					stringBuilder.append("\n");
					sentenceBegin = stringBuilder.length();

				} else {
					// strings[0] is a token, strings[1] is the associated annotation
					String[] strings = line.split("\\t");
					// Lines without exactly two tab-separated fields add no token and no text.
					if (strings.length != 2)
						continue;

					int begin = stringBuilder.length();
					// The end excludes the space appended after the token. For example, "IL-2" at
					// offset 5 spans [5,9), and the next token starts at 10.
					int end = begin + strings[0].length();

					stringBuilder.append(strings[0] + " ");

					Token token = new Token(jcas);
					token.addToIndexes();
					token.setBegin(begin);
					token.setEnd(end);

					if (strings[1].equals("O")) {
						if (type != null) {
							// Create named entity
							createNamedEntity(jcas, namedEntityBegin, type, namedEntityEnd,
									suffixToClassMap);
							type = null;
						}
					} else if (strings[1].startsWith("B-")) {
						// The open entity is closed first, so two consecutive "B-" tags give two
						// separate entities.
						if (type != null) {
							// Create named entity
							createNamedEntity(jcas, namedEntityBegin, type, namedEntityEnd,
									suffixToClassMap);
							type = null;
						}
						// Unknown suffixes are kept here but create nothing when the entity is
						// closed.
						type = strings[1].substring(2);
						namedEntityBegin = begin;
						namedEntityEnd = end;

					} else if (strings[1].startsWith("I-")) {
						// An "I-" tag only moves the end. Its suffix is not compared with the open
						// type, and with no open entity it creates nothing.
						namedEntityEnd = end;
					}
				}

				// The count is raised before this check. A limit of 10 therefore breaks after the
				// 11th blank line.
				if (sentences > sentencesPerDocument)
					break;
			}

			// Line is null only at end of input. After a break, the reader stays open for the next
			// call.
			if (line == null) {
				if (type != null) {
					createNamedEntity(jcas, namedEntityBegin, type, namedEntityEnd,
							suffixToClassMap);
					type = null;
				}
				if (stringBuilder.length() > sentenceBegin) {
					Sentence sentence = new Sentence(jcas);
					sentence.addToIndexes();
					sentence.setBegin(sentenceBegin);
					sentence.setEnd(stringBuilder.length());
				}
				released = true;
				bufferedReader.close();
			}

			// All offsets above index into this string, so it is set only after the loop.
			jcas.setDocumentText(stringBuilder.toString());

			sourceDocumentInformation.setBegin(0);
			// The end is one less than the text length, leaving out the final newline or trailing
			// space.
			sourceDocumentInformation.setEnd(stringBuilder.length() - 1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			++processed;
		} catch (IOException e) {
			e.printStackTrace();
			if (userDirectory != null && bufferedReader != null)
				bufferedReader.close();
		} catch (CASException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Instantiates the class mapped to the type through its JCas constructor. Unknown types and
	 * reflection failures create no entity.
	 */
	public static void createNamedEntity(JCas jcas, int namedEntityBegin, String type, int end,
			HashMap<String, Class> suffixToClassMap) {
		Class entityClass = suffixToClassMap.get(type);
		if (entityClass != null) {
			try {
				Annotation entity = (Annotation) entityClass.getConstructor(JCas.class)
						.newInstance(jcas);
				entity.addToIndexes();
				entity.setBegin(namedEntityBegin);
				entity.setEnd(end);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the reader.
	 */
	@Override
	public void close() throws IOException {
		// Closes the shared corpus stream if it is still open
		if (bufferedReader != null)
			bufferedReader.close();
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

	private static final String trainingCorpus = "nlpba/Genia4ERtask1.iob2";
	private static final String testCorpus = "nlpba/Genia4EReval1.iob2";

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
					// For example, "IL-2<tab>B-protein" becomes "IL-2|B-protein ".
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
