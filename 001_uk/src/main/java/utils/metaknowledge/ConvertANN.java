/*
 * Converts each XML file in a folder into a plain-text file and a tab-separated annotation file
 * with the same base name. main collects the base names and calls convert for each one. convert
 * clears the static registries in Term and Event, then parses the XML and groups its event
 * elements under the sentence element that precedes them. It then makes two passes over the
 * sentences: the first writes the .txt lines and gathers terms, and the second writes events. Term
 * lines come last, so that frag terms can be filtered by Term.usedTerms after all events have been
 * built.
 */
package utils.metaknowledge;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Converting whole file into an annotation formatn of a single docuemnt
 * 
 *
 */
public class ConvertANN {
	/**
	 * Shared XPath instance, used only to locate the first clipSet element of each parsed
	 * document.
	 */
	private static final XPath XPATH = XPathFactory.newInstance().newXPath();
	/**
	 * Encoding for both output writers.
	 */
	private final Charset FILE_CHARSET = Charset.forName("UTF-8");

	/**
	 * Default constructor
	 */
	public ConvertANN() {
		super();
	}

	/**
	 * Opens a UTF-8 writer on the given file, exiting if it cannot be opened
	 * @param fileName
	 * @return
	 */
	private BufferedWriter newWriter(final String fileName) {
		// If the file cannot be opened the JVM exits with status -1, so this method never returns
		// null; the stack trace is printed only when ConvertA12.VERBOSE is above 0.
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), FILE_CHARSET));
		} catch (final IOException e) {
			if (ConvertA12.VERBOSE > 0) {
				e.printStackTrace();
				System.err.println("Cannot open " + fileName);
			}
			System.exit(-1);
		}
		return writer;
	}

	/**
	 * Append sentence into the sentence list
	 * 
	 * @param parent
	 * @param sentences
	 * @param sentenceMap
	 */
	private void addSentence(final Node parent, final List<Node> sentences, final Map<Node, List<Node>> sentenceMap) {
		// Depth-first walk. A sentence child opens a new entry and is not descended into. An event
		// child is attached to the latest sentence seen among earlier siblings, because `sentence`
		// is local to each call. Any other child, text nodes included, is searched recursively.
		final NodeList children = parent.getChildNodes();
		Node sentence = null;
		for (int i = 0; i < children.getLength(); i++) {
			final Node child = children.item(i);
			if (child.getNodeName().equals("sentence")) {
				sentence = child;
				sentences.add(sentence);
				assert !sentenceMap.containsKey(sentence);
				sentenceMap.put(sentence, new Vector<Node>());
			} else if (child.getNodeName().equals("event")) {
				assert sentence != null : child.getTextContent();
				// Checked only when assertions are enabled: the event's trimmed text must contain
				// the whole sentence text.
				assert child.getTextContent().trim().contains(sentence.getTextContent().trim()) : "\n"
						+ child.getTextContent().trim()
						+ "\n"
						+ sentence.getTextContent().trim() + ":";
				sentenceMap.get(sentence).add(child);
			} else {
				addSentence(child, sentences, sentenceMap);
			}
		}
	}

	/**
	 * Main converting function
	 * @param fileName
	 * @throws XPathExpressionException
	 */
	private void convert(final String fileName) throws XPathExpressionException {
		DocumentBuilderFactory builderFactory;
		DocumentBuilder builder;
		try {
			// main calls convert repeatedly on one instance, so ids and events from the previous
			// file are cleared first.
			Term.termIds.clear();
			Term.terms.clear();
			Term.usedTerms.clear();
			Event.eventMap.clear();
			Event.annotIds.clear();
			Event.cueMap.clear();
			builderFactory = DocumentBuilderFactory.newInstance();
			builder = builderFactory.newDocumentBuilder();
			// Any entity with a system id is read from a fixed DTD path relative to the working
			// directory; returning null lets the parser resolve it itself.
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(final String publicId, final String systemId) throws SAXException, IOException {
					try {
						if (systemId == null) {
							return null;
						}
						final InputSource source = new InputSource(new FileInputStream("test/ModifiedGENIAtypes/Modified_GENIA_event_20.dtd"));
						source.setPublicId(publicId);
						source.setSystemId(systemId);

						return source;
					} catch (final IOException e) {
						// fall back to the parser's default resolution
					}
					return null;
				}
			});
			final Document doc = builder.parse(new InputSource(new FileInputStream(fileName + ".xml")));
			// LinkedHashMap keeps sentences in document order.
			final Map<Node, List<Node>> sentenceMap = new LinkedHashMap<Node, List<Node>>();
			final List<Node> sentences = new Vector<Node>();
			// The document must contain a clipSet element; otherwise evaluate yields null and the
			// walk below fails.
			final Node clipSet = (Node) XPATH.evaluate(".//clipSet", doc, XPathConstants.NODE);
			addSentence(clipSet, sentences, sentenceMap);
			// The same a1Writer is passed as both the a1 and a2 writer below, so events and terms
			// share the .ann file.
			final BufferedWriter a1Writer = newWriter(fileName + ".ann");
			final BufferedWriter txtWriter = newWriter(fileName + ".txt");
			try {
				final Map<String, String> fragConsMap = new TreeMap<String, String>();
				List<Term> terms = new Vector<Term>();
				// Running character offset into the .txt output, where each sentence is followed
				// by one newline. For sentences of lengths 10 and 5, the offsets are 0 and 11.
				int index = 0;
				for (final Node sentence : sentences) {
					terms.addAll(processSentenceTerm(sentence, sentenceMap.get(sentence), index, a1Writer, a1Writer, txtWriter, fragConsMap));
					index += sentence.getTextContent().length() + 1;
				}
				// Reset so that the event pass computes the same sentence offsets as the term
				// pass.
				index = 0;
				for (final Node sentence : sentences) {
					processSentenceEvent(sentence, sentenceMap.get(sentence), index, a1Writer, a1Writer, txtWriter, fragConsMap);
					index += sentence.getTextContent().length() + 1;
				}
				// Written after every event, so Term.usedTerms is complete; frag terms whose id no
				// event used are dropped.
				for (final Term term : terms) {
					String termId = term.getId();
					termId = Term.getTermId(termId);
					if (term.getNode().getNodeName().equals("frag") && !Term.usedTerms.contains(termId)) {
						continue;
					}
					final String a1 = termToString(term);
					if (a1 != null) {
						a1Writer.write(a1);
					}
				}
			} finally {
				a1Writer.close();
				txtWriter.close();
			}
		} catch (final ParserConfigurationException e) {
			e.printStackTrace();
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final SAXException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TransformerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extracting terms
	 * @param term
	 * @param sentenceBegin
	 * @param sentence
	 * @return
	 */
	private List<Term> extractTerms(final Term term, final int sentenceBegin, final Node sentence) {
		// Turns each non-text child into a Term at its offset, then recurses into that child
		// starting from the same offset. The offset advances by the text length of every child,
		// text or element. For example, a text child "The " followed by an element "IL-2" at
		// sentenceBegin 0 gives the element offset 4, and the next child starts at 8.
		final List<Term> terms = new Vector<Term>();
		final Node textNode = term.getNode();
		final NodeList children = textNode.getChildNodes();
		int index = sentenceBegin;
		for (int i = 0; i < children.getLength(); i++) {
			final Node child = children.item(i);
			if (!child.getNodeName().equals("#text")) {
				final Term newTerm = new Term(index, child, term, sentence);
				assert newTerm.getId() != null : child.getTextContent();
				// Checked only with assertions on: a term id must not already be registered for
				// this file.
				assert Term.terms.get(newTerm.getId()) == null : child.getTextContent() + ":" + newTerm.getId() + ":"
						+ Term.terms.get(newTerm.getId()).getId();
				Term.terms.put(newTerm.getId(), newTerm);
				terms.add(newTerm);
				terms.addAll(extractTerms(newTerm, index, sentence));
			}
			index += child.getTextContent().length();
		}
		return terms;
	}

	/**
	 * Converting term into string
	 * @param term
	 * @return
	 */
	public String termToString(final Term term) {
		// Produces "id TAB sem SPACE begin SPACE end TAB text NEWLINE", where end is begin plus
		// the text length; begin 4 with text "IL-2" gives "4 8". When Term.getTermId returns null
		// the term is not emitted.
		final Node node = term.getNode();
		String id = term.getId();
		id = Term.getTermId(id);
		final String sem = term.getSem();
		if (id == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		sb.append(id);
		sb.append("\t");
		if (sem != null) {
			sb.append(sem);
		} else {
			if(ConvertA12.VERBOSE > 1)
				System.err.println("No sem type for " + node.getNodeName() + ":" + id);
			sb.append("UNKNOWN");
		}
		sb.append(" ");
		sb.append(term.getIndex());
		sb.append(" ");
		sb.append(term.getIndex() + node.getTextContent().length());
		sb.append("\t");
		sb.append(node.getTextContent());
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Processing the sentence for the term(annotation) extraction
	 * 
	 * @param sentence
	 * @param eventNodes
	 * @param index
	 * @param a1Writer
	 * @param txtWriter
	 * @throws TransformerException
	 * @throws IOException
	 */
	private List<Term> processSentenceTerm(final Node sentence, final List<Node> eventNodes, final int index, final Writer a1Writer,
			final Writer a2Writer, final Writer txtWriter, final Map<String, String> fragConsMap) throws TransformerException, IOException {
		// The sentence itself serves only as the root for extraction; extractTerms returns its
		// descendants, not this root.
		final Term first = new Term(index, sentence, null, sentence);
		final List<Term> terms = extractTerms(first, index, sentence);
		for (final Iterator<Term> termIt = terms.iterator(); termIt.hasNext();) {
			final Term term = termIt.next();
			if (!term.getNode().getNodeName().equals("frag")) {
				continue;
			}
			if (fragConsMap.containsKey(term.getId())) {
				// remove entities mapped into events
				termIt.remove();
			}
		}

		for (final Term term : terms) {
			String termId = term.getId();
			termId = Term.getTermId(termId);
		}
		// The trailing newline is what the +1 in convert's offset arithmetic accounts for.
		txtWriter.write(sentence.getTextContent() + "\n");
		return terms;
	}

	/**
	 * Process the sentence for the event extraction
	 * @param sentence
	 * @param eventNodes
	 * @param index
	 * @param a1Writer
	 * @param txtWriter
	 * @throws TransformerException
	 * @throws IOException
	 */
	private void processSentenceEvent(final Node sentence, final List<Node> eventNodes, final int index, final Writer a1Writer,
			final Writer a2Writer, final Writer txtWriter, final Map<String, String> fragConsMap) throws TransformerException, IOException {
		// Events without a clue are skipped; survivors go into the file-wide Event.eventMap, so
		// arguments can refer to events from earlier sentences.
		final Map<String, Event> newEventMap = new TreeMap<String, Event>();
		for (final Node eventNode : eventNodes) {
			final Event event = new Event(sentence, eventNode, index, fragConsMap);
			if (!event.hasClue()) {
				continue;
			}
			Event.eventMap.put(event.getId(), event);
			newEventMap.put(event.getId(), event);
		}

		// Check reference of events. Events whose arguments are not found are
		// eliminated
		int eventMapSize = newEventMap.size();
		// Repeats until a pass removes nothing, because dropping one event can leave others that
		// refer to it with a missing argument.
		while (true) {
			// Iterates over a copy because entries are removed from newEventMap inside the loop.
			final List<Event> ev = new Vector<Event>(newEventMap.values());
			for (final Event event : ev) {
				if (event.checkArgument(Event.eventMap.keySet()) == false) {
					Event.eventMap.remove(event.getId());
					newEventMap.remove(event.getId());
				}
			}
			if (eventMapSize == newEventMap.size()) {
				break;
			}
			eventMapSize = newEventMap.size();
		}

		// Written in TreeMap order, that is by string comparison of event ids.
		for (final Event event : newEventMap.values()) {
			a2Writer.write(event.toString());
		}
	}

	/**
	 * Main running fucntion
	 * @param args
	 * @throws XPathExpressionException
	 */
	public static void main(final String[] args) throws XPathExpressionException {
		// A missing argument prints usage and exits with status 0; a missing folder exits with -1.
		if (args.length < 1) {
			System.err.println("Usage:" + ConvertANN.class.getName() + " folder");
			System.exit(0);
		}
		final String folderName = args[0];
		final File folder = new File(folderName);
		if (folder.exists() == false) {
			System.err.println(folderName + " not found!!");
			System.exit(-1);
		}
		final File[] files = folder.listFiles(new FilenameFilter() {
			public boolean accept(final File dir, final String name) {
				return name.endsWith(".xml");
			}
		});
		final List<String> fileBaseList = new Vector<String>();
		for (final File file : files) {
			// The base name is the absolute path up to the last ".xml", so convert can append
			// ".xml", ".ann" and ".txt".
			final int index = file.getAbsolutePath().lastIndexOf(".xml");
			fileBaseList.add(file.getAbsolutePath().substring(0, index));
		}
		final ConvertANN ca12 = new ConvertANN();
		for (final String fileBase : fileBaseList) {
			if(ConvertA12.VERBOSE > 1)
				System.err.println(fileBase);
			ca12.convert(fileBase);
		}
	}
}
