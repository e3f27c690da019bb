/*
 * Reads up to 17 excerpts of a Portuguese corpus, plus their sentence-tagged token lines, from two
 * resources during initialize, and stores them in two parallel arrays indexed by excerpt number
 * minus one. Each getNext call then turns the next excerpt into one CAS document. That document
 * gets the language "pt", a SourceDocumentInformation annotation, and, if enabled, Sentence and
 * POSToken annotations whose offsets LXExcerpt aligns against the raw text. documentCount ties
 * getNext, hasNext and getProgress together, and initialize must run before any of them.
 */
package pt.ul.fc.di.nlx.corpus.Cintil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.DocumentAnnotation;
import org.apache.uima.resource.ResourceAccessException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.shared.syntactic.POSToken;
import org.ixnomex.shared.syntactic.Sentence;

import pt.ul.fc.di.nlx.Tokenizer.LXAnnotatedToken;

public class CintilCorpusCollectionReader extends CollectionReader_ImplBase {
	/**
	 * Path of the resource containing the raw corpus (Cintil).
	 */
	private String resourceRaw;

	/**
	 * Path of the tagged corpus resource: the URI path, or for a jar URL only the part after "!".
	 */
	private String resourceCorpus;

	/**
	 * Read from configuration; when both flags are false the excerpt is still aligned, but no
	 * annotations are added.
	 */
	private boolean generateSentence;

	private boolean generatePOSToken;

	/*
	 * Number of excerpts available at the corpus
	 */
	private static final int NUM_EXCERPTS = 17;

	/**
	 * Number of excerpts wanted.
	 */
	private int totalExcerpts;

	/**
	 * Number of excerpts processed.
	 */
	private int documentCount;

	/**
	 * Raw text of each wanted excerpt, where slot i holds excerpt i+1; its length is
	 * totalExcerpts.
	 */
	private String[] excerpts;

	/**
	 * Every corpus line whose excerpt attribute equals i+1, each ending in a newline, or null if
	 * the corpus had none.
	 */
	private String[] corpusTokens;

	@Override
	public void initialize() {
		documentCount = 0;
		totalExcerpts = ((Integer) getConfigParameterValue("NumberOfExcerpts"))
				.intValue();
		// Out-of-range values fall back to all 17, so -1 or 25 become 17; 0 is kept and yields no
		// documents.
		if (totalExcerpts < 0 || totalExcerpts > NUM_EXCERPTS) {
			this.totalExcerpts = NUM_EXCERPTS;
		}
		this.generateSentence = ((Boolean) getConfigParameterValue("GenerateSentenceAnnotations"))
				.booleanValue();
		this.generatePOSToken = ((Boolean) getConfigParameterValue("GeneratePOSTokenAnnotations"))
				.booleanValue();

		System.out.println("eIndex: " + totalExcerpts + " generateSentence: "
				+ generateSentence + " generatePOSToken: " + generatePOSToken);
		InputStream iStreamRaw = null;
		InputStream iStreamCorpus = null;
		try {
			UimaContext context = getUimaContext();
			URI uriRaw = context.getResourceURI("CintilCorpusRaw");
			URI uriCorpus = context.getResourceURI("CintilCorpus");
			System.out.println("RAW: " + uriRaw);
			System.out.println("CRP: " + uriCorpus);
			// The in-jar path starts with "/", so Class.getResourceAsStream resolves it from the
			// classpath root; for example "file:/a.jar!/c/raw.txt" becomes "/c/raw.txt".
			if (uriRaw.toString().startsWith("jar:file:")) {
				// keep only the path inside the jar (after the "!")
				URL rawURL = context.getResourceURL("CintilCorpusRaw");
				URL corpusURL = context.getResourceURL("CintilCorpus");

				this.resourceRaw = rawURL.getPath().substring(
						rawURL.getPath().indexOf("!") + 1);
				this.resourceCorpus = corpusURL.getPath().substring(
						corpusURL.getPath().indexOf("!") + 1);
				System.out.println("ResourceRaw String: " + this.resourceRaw);
				System.out.println("ResourceCorpus String: "
						+ this.resourceCorpus);
				iStreamRaw = CintilCorpusCollectionReader.class
						.getResourceAsStream(this.resourceRaw);
				iStreamCorpus = CintilCorpusCollectionReader.class
						.getResourceAsStream(this.resourceCorpus);

			} else {

				// we are not reading from a jar
				this.resourceRaw = uriRaw.getPath();
				this.resourceCorpus = uriCorpus.getPath();
				System.out.println("ResourceRaw String: " + this.resourceRaw);
				System.out.println("ResourceCorpus String: "
						+ this.resourceCorpus);
				// Outside a jar the streams come from the UIMA context by resource name, and the
				// stored paths are only printed.
				iStreamRaw = context.getResourceAsStream("CintilCorpusRaw");
				iStreamCorpus = context.getResourceAsStream("CintilCorpus");

			}

			this.excerpts = new String[this.totalExcerpts];
			this.corpusTokens = new String[this.totalExcerpts];
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					iStreamRaw, "UTF-8"));
			// quebra counts consecutive empty lines, and three in a row end an excerpt; empty
			// lines are never appended, so "a","","","","b" gives excerpt "a\n" followed by one
			// starting "b\n".
			int quebra = 0;
			int index = 0;
			String line;
			String extract = "";
			while ((line = reader.readLine()) != null) {
				// Stops reading once every wanted slot is filled; with totalExcerpts 0 this breaks
				// on the first line.
				if (index == this.totalExcerpts) {
					break;
				}
				if (line.equals("")) {
					quebra++;
					if (quebra == 3) {
						this.excerpts[index] = extract;
						quebra = 0;
						index++;
						extract = "";
					}
				} else {
					extract += line + "\n";
					quebra = 0;
				}
			}
			// Store the last excerpt, which is not followed by three blank lines.
			if (index != this.totalExcerpts) {
				// The check keeps a full array, or a zero-length one, from being written past its
				// end.
				this.excerpts[index] = extract;
			}
			reader.close();

			reader = new BufferedReader(new InputStreamReader(iStreamCorpus,
					"UTF-8"));
			while ((line = reader.readLine()) != null) {
				// The number sits between the first "excerpt" and ">", then between its quotes, so
				// excerpt="3"> yields "3".
				String numb = line.substring(line.indexOf("excerpt"),
						line.indexOf(">"));
				numb = numb.substring(numb.indexOf("\"") + 1, numb
						.lastIndexOf("\""));

				final int numExcerpt = Integer.parseInt(numb);
				// Reading stops at the first number above the wanted count, so corpus lines are
				// expected in ascending excerpt order, numbered from 1.
				if (numExcerpt > this.totalExcerpts) {
					break;
				} else {
					// Lines of the same excerpt are concatenated; LXExcerpt splits them on
					// whitespace, so the newlines only separate tokens.
					if (this.corpusTokens[numExcerpt - 1] == null) {
						this.corpusTokens[numExcerpt - 1] = line + "\n";
					} else {
						this.corpusTokens[numExcerpt - 1] += line + "\n";
					}
				}
			}
			reader.close();
		} catch (ResourceAccessException e) {
			e.printStackTrace();
			// Failures become unchecked so the reader cannot start half-loaded, and the finally
			// block still closes both streams.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		} finally {
			closeQuietly(iStreamRaw);
			closeQuietly(iStreamCorpus);
		}
	}

	/**
	 * Accepts null for a stream that was never opened and ignores errors on close.
	 */
	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more can be done here
			}
		}
	}

	@Override
	public void getNext(CAS cas) throws IOException, CollectionException {
		JCas jcas;
		try {
			jcas = cas.getJCas();
		} catch (CASException e) {
			throw new CollectionException(e);
		}

		// Callers must check hasNext first, because documentCount equal to totalExcerpts is past
		// the end of both arrays.
		String documentText = this.excerpts[documentCount];
		String tokens = this.corpusTokens[documentCount];
		jcas.setDocumentText(documentText);

		DocumentAnnotation docAnnotation = (DocumentAnnotation) jcas
				.getDocumentAnnotationFs();
		docAnnotation.setLanguage("pt");

		SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(
				jcas);
		// The suffix is 1-based, so the first document is "CINTIL_corpus_excerpt_1".
		srcDocInfo.setUri("CINTIL_corpus_excerpt_" + (documentCount + 1));
		srcDocInfo.setOffsetInSource(0);
		srcDocInfo.setEnd(documentText.length());
		srcDocInfo.setDocumentSize(documentText.length());
		srcDocInfo.setLastSegment(true);
		srcDocInfo.addToIndexes();

		// Offsets come from matching the corpus tokens against documentText, so annotation spans
		// point into the text just set.
		LXExcerpt lxEx = new LXExcerpt(documentText, tokens);
		for (LXSentenceCorpus sent : lxEx.getSentences()) {
			if (generateSentence) {
				Sentence annotation = new Sentence(jcas);
				annotation.setBegin(sent.getBeginIndex());
				annotation.setEnd(sent.getEndIndex());
				annotation.addToIndexes();
			}

			for (LXAnnotatedToken token : sent.getTokens()) {
				if (generatePOSToken) {
					POSToken tok = new POSToken(jcas);
					tok.setBegin(token.getBeginIndex());
					tok.setEnd(token.getEndIndex());
					tok.setPosString(token.getPos());
					tok.addToIndexes();
				}
			}
		}

		// Advanced only after the document is fully built, so an exception leaves the same excerpt
		// to be served again.
		this.documentCount++;
	}

	@Override
	public void close() throws IOException {
	}

	@Override
	public Progress[] getProgress() {
		// Reports excerpts served out of excerpts wanted, counted as entities.
		return new Progress[] { new ProgressImpl(this.documentCount,
				this.totalExcerpts, Progress.ENTITIES) };
	}

	@Override
	public boolean hasNext() throws IOException, CollectionException {
		// has next while fewer excerpts were processed than the number wanted
		if (this.documentCount < this.totalExcerpts) {
			return true;
		} else {
			return false;
		}
	}
}
