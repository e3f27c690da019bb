/*
 * Exercises the engines that drive external programs through standard input and output. Each test
 * builds an engine from its descriptor with the command and options in CommandNameWithOptions,
 * fills a fresh JCas through the tokens helper, calls process, checks the annotations built from
 * the program's answers, and destroys the engine. The tokens helper lays one Sentence over the
 * text and one token per tag at each space-separated word, so each test picks the token class its
 * wrapper reads.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import static jp.ac.symefen.s.is.www_tsujii.Descriptors.all;
import static jp.ac.symefen.s.is.www_tsujii.Descriptors.engine;
import static jp.ac.symefen.s.is.www_tsujii.Descriptors.parse;
import static jp.ac.symefen.s.is.www_tsujii.Descriptors.program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.ac.symefen.s.is.www_tsujii.tools.akane.AkanePPI;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuToken;
import jp.ac.symefen.s.is.www_tsujii.tools.medtner.MedtnerProtein;
import jp.ac.symefen.s.is.www_tsujii.tools.medtner.UniprotProtein;
import jp.ac.symefen.s.is.www_tsujii.tools.stepptagger.SteppToken;
import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.syntactic.POSToken;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;
import org.junit.Test;

/** The wrappers over child processes, each run from its descriptor with its stand-in program. */
public class StdioWrappersTest {

	/**
	 * Absolute, so the path passed with -u does not depend on the working directory of the child
	 * process.
	 */
	private static final String dictionary = new File("src/test/resources/jp/ac/symefen/s/is/www_tsujii/uniprot.txt").getAbsolutePath();

	/** Text of space-separated tokens, one sentence over it, tokens of the kind given with the tags given. */
	private static List<Token> tokens(JCas jcas, String text, String tags, Class<? extends Token> kind) throws Exception {
		jcas.setDocumentText(text);
		new Sentence(jcas, 0, text.length()).addToIndexes();
		List<Token> tokens = new ArrayList<Token>();
		// One token is made per tag, so the tag string must have as many entries as the text has
		// words.
		String[] tagList = tags.split(" ");
		int begin = 0;
		for (int i = 0; i < tagList.length; i++) {
			// A token ends at the next space or at the end of the text; for "Grb2 binds Sos" this
			// gives 0-4, 5-10 and 11-14.
			int end = text.indexOf(' ', begin) < 0 ? text.length() : text.indexOf(' ', begin);
			// The token class must have a public constructor taking only a JCas.
			Token token = kind.getConstructor(JCas.class).newInstance(jcas);
			token.setBegin(begin);
			token.setEnd(end);
			if (token instanceof POSToken) {
				((POSToken) token).setPos(AnnotatorUtil.getPosInstance(jcas, tagList[i]));
			}
			// The base form is the lower-cased covered text, which is right only because begin and
			// end were set just above.
			if (token instanceof RichToken) {
				((RichToken) token).setBase(token.getCoveredText().toLowerCase());
			}
			token.addToIndexes();
			tokens.add(token);
			// Steps over exactly one space, so words must be separated by single spaces.
			begin = end + 1;
		}
		return tokens;
	}

	@Test
	public void enjuParsesTaggedSentences() throws Exception {
		AnalysisEngine enju = engine("StdioEnjuWrapper.xml", "CommandNameWithOptions", new String[] { program("enju"), "-so", "-nt" });
		JCas jcas = enju.newJCas();
		tokens(jcas, "The IL-2 protein binds the receptor .", "DT NN NN VBZ DT NN .", POSToken.class);
		enju.process(jcas);
		assertEquals("success", all(jcas, EnjuSentence.class).get(0).getParseStatus());
		List<EnjuToken> tokens = all(jcas, EnjuToken.class);
		assertEquals(7, tokens.size());
		EnjuToken binds = tokens.get(3);
		assertEquals("binds", binds.getCoveredText());
		// Token 3 is binds; its first argument covers tokens 0-2 and its second tokens 4-5, and
		// the constituent that is its first argument is also the parent of token 1.
		assertEquals("The IL-2 protein", binds.getArg1().getCoveredText());
		assertEquals("the receptor", binds.getArg2().getCoveredText());
		assertEquals("S", ((EnjuConstituent) binds.getParent()).getCat());
		assertEquals(binds.getArg1(), tokens.get(1).getParent());
		assertEquals(3, all(jcas, EnjuConstituent.class).size());
		enju.destroy();
	}

	/** Startup messages that come a while after the start are read before the first sentence's answer. */
	@Test
	public void enjuReadsLateStartupMessagesBeforeTheFirstAnswer() throws Exception {
		// The shell sleeps one second, writes loading to standard error, then replaces itself with
		// the program, $0 being the program path and $@ the options after it, so the startup
		// message arrives late.
		AnalysisEngine enju = engine("StdioEnjuWrapper.xml", "CommandNameWithOptions",
				new String[] { "sh", "-c", "sleep 1; echo loading >&2; exec \"$0\" \"$@\"", program("enju"), "-so", "-nt" });
		JCas jcas = enju.newJCas();
		tokens(jcas, "Grb2 binds Sos", "NN VBZ NN", POSToken.class);
		enju.process(jcas);
		assertEquals(3, all(jcas, EnjuToken.class).size());
		enju.destroy();
	}

	@Test
	public void enju23TakesItsProgramFromTheParameters() throws Exception {
		// Besides the command, this descriptor takes BaseDirectory and EnvironmentVariables as
		// name and value pairs, here ENJU_DIR set to the current directory.
		AnalysisEngine enju = engine("Enju2_3.xml", "CommandNameWithOptions", new String[] { program("enju"), "-so", "-nt" },
				"BaseDirectory", ".", "EnvironmentVariables", new String[] { "ENJU_DIR", "." });
		JCas jcas = enju.newJCas();
		tokens(jcas, "Grb2 binds Sos", "NN VBZ NN", POSToken.class);
		enju.process(jcas);
		assertEquals(3, all(jcas, EnjuToken.class).size());
		enju.destroy();
	}

	@Test
	public void steppTagsTokens() throws Exception {
		AnalysisEngine stepp = engine("StdioSteppTaggerWrapper.xml", "CommandNameWithOptions", new String[] { program("stepp") });
		JCas jcas = stepp.newJCas();
		// The dashes only set the token count: plain Token instances get no POS, and the tags
		// checked come from the SteppToken annotations.
		tokens(jcas, "Grb2 binds the receptors .", "- - - - -", Token.class);
		stepp.process(jcas);
		List<String> tags = new ArrayList<String>();
		for (SteppToken token : all(jcas, SteppToken.class)) {
			tags.add(token.getPosString());
		}
		assertEquals("[NNP, VBZ, DT, NNS, .]", tags.toString());
		stepp.destroy();
	}

	@Test
	public void enju23AndMedtnerDefaultToTheCommandsOnThePath() throws Exception {
		// parse only reads the descriptors, so this checks the default CommandNameWithOptions
		// without starting any program.
		assertEquals("[enju, -so, -nt]", Arrays.toString((String[]) parse("analysisEngine/Enju2_3.xml").getMetaData()
				.getConfigurationParameterSettings().getParameterValue("CommandNameWithOptions")));
		assertEquals("[medt_ner]", Arrays.toString((String[]) parse("analysisEngine/MedTNER.xml").getMetaData()
				.getConfigurationParameterSettings().getParameterValue("CommandNameWithOptions")));
	}

	@Test
	public void steppTagsTheSentenceAfterATooLongOne() throws Exception {
		AnalysisEngine stepp = engine("StdioSteppTaggerWrapper.xml", "CommandNameWithOptions", new String[] { program("stepp") });
		JCas jcas = stepp.newJCas();
		// "Cells grew " is 11 characters, so fifty copies fill offsets 0-550 with 100 words, and
		// the last sentence adds five words up to 575; 105 dashes make 105 tokens.
		String text = "Cells grew ".repeat(50) + "They were quickly moved .";
		// the sentence over the whole text is too long to be sent
		tokens(jcas, text, "- ".repeat(105).trim(), Token.class);
		// A second Sentence covers 550-575, the last five tokens; only these must come back
		// tagged.
		new Sentence(jcas, 550, text.length()).addToIndexes();
		stepp.process(jcas);
		List<String> tags = new ArrayList<String>();
		for (SteppToken token : all(jcas, SteppToken.class)) {
			tags.add(token.getCoveredText() + "/" + token.getPosString());
		}
		assertEquals("[They/PRP, were/VBD, quickly/RB, moved/VBD, ./.]", tags.toString());
		stepp.destroy();
	}

	@Test
	public void akaneLinksInteractingProteins() throws Exception {
		AnalysisEngine akane = engine("AkanePPIDetector.xml", "CommandNameWithOptions", new String[] { program("akane") });
		JCas jcas = akane.newJCas();
		// Proteins are marked on Grb2 (0-4) and Sos (11-14), the two words the interaction must
		// link, in that order.
		tokens(jcas, "Grb2 binds Sos in cells", "NN VBZ NN IN NNS", RichToken.class);
		new MedtnerProtein(jcas, 0, 4).addToIndexes();
		new MedtnerProtein(jcas, 11, 14).addToIndexes();
		akane.process(jcas);
		AkanePPI ppi = all(jcas, AkanePPI.class).get(0);
		assertEquals("Grb2 binds Sos", ppi.getCoveredText());
		FSArray linked = ((LinkedAnnotationSet) ppi.getLinkedAnnotationSets().get(0)).getLinkedAnnotations();
		assertEquals("Grb2", ((Annotation) linked.get(0)).getCoveredText());
		assertEquals("Sos", ((Annotation) linked.get(1)).getCoveredText());
		assertEquals(0.9f, ppi.getMetadata().getConfidence(), 0.001);
		akane.destroy();
	}

	@Test
	public void medtnerFindsProteins() throws Exception {
		AnalysisEngine medtner = engine("MedTNER.xml", "CommandNameWithOptions", new String[] { program("medt_ner"), "-u", dictionary },
				"BaseDirectory", ".");
		JCas jcas = medtner.newJCas();
		// Grb2 and Sos1 must be found with their dictionary ids, while binds and here give no
		// protein.
		tokens(jcas, "Grb2 binds Sos1 here", "NN VBZ NN RB", RichToken.class);
		medtner.process(jcas);
		List<MedtnerProtein> proteins = all(jcas, MedtnerProtein.class);
		assertEquals(2, proteins.size());
		assertEquals("GRB2_HUMAN", proteins.get(0).getDbid());
		assertEquals("SOS1", proteins.get(1).getDbid());
		medtner.destroy();
	}

	@Test
	public void medtnerBNormalisesProteinsOfEnjuParses() throws Exception {
		AnalysisEngine medtner = engine("MedTNER_B.xml", "CommandNameWithOptions", new String[] { program("medt_ner"), "-u", dictionary });
		JCas jcas = medtner.newJCas();
		// An EnjuSentence over all 16 characters is added besides the plain Sentence the helper
		// makes; the second protein found is H-Ras.
		tokens(jcas, "Grb2 binds H-Ras", "NN VBZ NN", EnjuToken.class);
		new EnjuSentence(jcas, 0, 16).addToIndexes();
		medtner.process(jcas);
		List<UniprotProtein> proteins = all(jcas, UniprotProtein.class);
		assertEquals(2, proteins.size());
		assertEquals("RASH_HUMAN", proteins.get(1).getEntryname());
		assertEquals("P01112", proteins.get(1).getExternalReference().getID());
		assertEquals(1.0f, proteins.get(1).getMetadata().getConfidence(), 0.001);
		medtner.destroy();
	}

	@Test
	public void tokenCorrectorSplitsTokens() throws Exception {
		AnalysisEngine corrector = engine("BiocreativeII5TokenCorrector.xml", "CommandNameWithOptions",
				new String[] { program("biocreative-token-corrector") });
		JCas jcas = corrector.newJCas();
		// IL-2/IL-4 is a single SteppToken; afterwards no SteppToken may remain, and the POS
		// tokens must be IL-2, a slash tagged SYM, IL-4, and binds kept as VBZ.
		tokens(jcas, "IL-2/IL-4 binds", "NN VBZ", SteppToken.class);
		corrector.process(jcas);
		assertTrue(all(jcas, SteppToken.class).isEmpty());
		List<String> tokens = new ArrayList<String>();
		for (POSToken token : all(jcas, POSToken.class)) {
			tokens.add(token.getCoveredText() + "/" + AnnotatorUtil.getPosString(token.getPos()));
		}
		assertEquals("[IL-2/NN, //SYM, IL-4/NN, binds/VBZ]", tokens.toString());
		corrector.destroy();
	}

	@Test
	public void echoSendsTheTokensBack() throws Exception {
		// Runs the Echo class from target/classes on the JVM running the test, so the classes must
		// already be compiled there.
		AnalysisEngine echo = engine("Echo.xml", "CommandNameWithOptions",
				new String[] { System.getProperty("java.home") + "/bin/java", "-cp", new File("target/classes").getAbsolutePath(), "jp.ac.symefen.s.is.www_tsujii.Echo" });
		JCas jcas = echo.newJCas();
		tokens(jcas, "Grb2 binds Sos", "NNP VBZ NNP", POSToken.class);
		echo.process(jcas);
		List<String> tokens = new ArrayList<String>();
		for (POSToken token : all(jcas, POSToken.class)) {
			tokens.add(token.getCoveredText() + "/" + AnnotatorUtil.getPosString(token.getPos()));
		}
		// Each token appears twice, the one made by the helper and the one sent back, and sorting
		// removes any dependence on index order.
		Collections.sort(tokens);
		assertEquals("[Grb2/NNP, Grb2/NNP, Sos/NNP, Sos/NNP, binds/VBZ, binds/VBZ]", tokens.toString());
		echo.destroy();
	}
}
