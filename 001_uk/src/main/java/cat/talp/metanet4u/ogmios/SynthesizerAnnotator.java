package cat.talp.metanet4u.ogmios;

import cat.talp.metanet4u.ogmios.Types.TTSToken;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.ByteArray;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * Sends the document text to a remote synthesizer, adding a Synthesis annotation per paragraph, an
 * Orth annotation per word, and an "Audio" view holding the whole document's audio and its
 * AudioTokens.
 */
public class SynthesizerAnnotator extends JCasAnnotator_ImplBase {
	String language; // Language of utterance
	String uri; // URI of Synthesizer (its base: system property ogmios.tts.url)

	// initialize: Get annotator configuration parameter:
	// - Language.
	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);

		language = (String)aContext.getConfigParameterValue("Language");
		// Only English, Spanish or Catalan (any case) are accepted; any other value fails
		// initialization.
		if ( language.equalsIgnoreCase("English") )
			uri = System.getProperty("ogmios.tts.url", "http://tts.example/demo/tts/v1") + "/language/en/";
		else if ( language.equalsIgnoreCase("Spanish") )
			uri = System.getProperty("ogmios.tts.url", "http://tts.example/demo/tts/v1") + "/language/es/";
		else if ( language.equalsIgnoreCase("Catalan") )
			uri = System.getProperty("ogmios.tts.url", "http://tts.example/demo/tts/v1") + "/language/ca/";
		else throw new ResourceInitializationException();
	}

	// process: Get audio and Orthography to indexes.
	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		// Get the text of the document.
		String docText = aJCas.getDocumentText();

		// Split text by paragraphs. Paragraphs are separated by one empty line.
		int begin = 0;
		// Only a literal "\n\n" separates paragraphs; "\r\n\r\n" does not.
		int end = docText.indexOf("\n\n",begin);
		ArrayList<Synthesis> paragraphs = new ArrayList<Synthesis>();
		ArrayList<String> jobids = new ArrayList<String>();

		// For each paragraph of the text:
		// - Send text to Synthesizer.
		// - Add annotation
		while ( end != -1 ) {
			addParagraph(aJCas,docText,begin,end,paragraphs,jobids);
			// The next paragraph starts at the second separator newline, so it keeps one leading
			// "\n". For "ab\n\ncd", end is 2, begin becomes 3 and the substring is "\ncd";
			// trimming removes the newline.
			begin = end + 1;
			end = docText.indexOf("\n\n",begin);
		}
		// When the text ends with "\n\n", begin is length-1 and this tail is just "\n", which
		// addParagraph skips as empty.
		if ( begin < docText.length() ) {
			end = docText.length();
			addParagraph(aJCas,docText,begin,end,paragraphs,jobids);
		}

		// Once the annotator has finished processing the whole document, it can
		// add the audio of the document to a new view.
		setAudio(aJCas);
	}

	// Add paragraph to the index of synthesized paragraphs.
	private void addParagraph(JCas jcas, String docText, int begin, int end, 
			ArrayList<Synthesis> paragraphs, ArrayList<String> jobids) {
		// Work with the paragraphs.
		String paragraph = docText.substring(begin, end);
		// Whitespace-only paragraphs make no service call and get no annotations.
		if ( paragraph.trim().length() > 0 ) { // not empty paragraph
			// Synthesize paragraph.
			String jobid = Synthesize(paragraph.trim());
			if ( jobid != null ) {
				// Create an annotation with the text of the paragraph. 
				Synthesis annotation = new Synthesis(jcas);
      	// The annotation spans the untrimmed range, while only the trimmed text is synthesized.
      	annotation.setBegin(begin);
      	annotation.setEnd(end);
      	annotation.setSynthesis(jobid);
      	annotation.addToIndexes();
			}
			// Get tokens of synthesized paragraph.
			String mlu = GetMLU(jobid);
			// Each MLU line is tab-separated: field 0 is the word text, 2 the transcription, 3 the
			// phonemes, and 4 and 5 the time bounds.
			String[] tokens = mlu.split("\n");
			// point to begin of token in text
			int obegin = begin;
			// substring of text for finding tokens
			String saux = docText.substring(begin, end);
			for ( int i = 0; i < tokens.length; i++ ) {
				// disregard punctuation marks and empty tokens
				if ( tokens[i].length() > 5 ) {
					// split token by fields
					String[] token_parts = tokens[i].split("\t");
					if ( token_parts.length > 5 ) {
						// disregard tokens whose start is not found in the sentence
				  	if ( saux.indexOf(token_parts[0]) != -1 ) {
				  		// point to begin of token in text
				  		obegin += saux.indexOf(token_parts[0]);
				  		int oend = obegin + token_parts[0].length();
				  		// Create an annotation with the text of the word. 
				  		Orth oannotation = new Orth(jcas);
				  		oannotation.setBegin(obegin);
				  		oannotation.setEnd(oend);
				  		TTSToken ttstoken = new TTSToken(jcas, obegin, oend);
				  		// associates this token with the orthographic annotation
				  		oannotation.setWord(ttstoken);
				  		oannotation.setPhonemes(token_parts[3]);
				  		oannotation.setTbegin(token_parts[4]);
				  		oannotation.setTend(token_parts[5]);
				  		oannotation.addToIndexes();
				      // reduce searching string
				  		saux = docText.substring(oend,end);
				  		// point past the current token
				  		obegin += token_parts[0].length();
				  	}
					 }
				}
			}
		}
	}

	// Use Synthesizer to synthesize utterance.
	// Parameters:
	//	- "text": text to be synthesized.
	//	- "UIMA": 1 (generate audio), 2 (generate orthography).
	// Returns: url to synthesized utterance.
	private String Synthesize(String p) {
		Form f = new Form();
		f.add("text",p);
		// "1" asks for audio. The response body serves as the job id and as the audio URL.
		f.add("UIMA","1");

		Client c = Client.create();
    WebResource webResource = c.resource(uri);
    String url = webResource.type("application/x-www-form-urlencoded").post(String.class, f);
		return url;
	}

	// Use Synthesizer to generate Orthography (MLU) of synthesized utterance.
	// Parameters:
	//	- "text": text to be synthesized.
	//	- "UIMA": 1 (generate audio), 2 (generate orthography).
	// Returns: orthography (MLU) of synthesized utterance.
	private String GetMLU(String p) {
		Form f = new Form();
		f.add("text",p);
		// "2" asks for the orthography. The argument is sent as "text", and callers pass the value
		// returned by Synthesize.
		f.add("UIMA","2");
		
		Client c = Client.create();
    WebResource webResource = c.resource(uri);
    String mlu = webResource.type("application/x-www-form-urlencoded").post(String.class, f);
		return mlu;
	}

	// Get audio file into ByteArray.
	private ByteArray GetAudio(JCas aJCas, String p) {
		ByteArray audio = null;
		int length = 0;
		InputStream is = null;
		ByteArrayOutputStream os = null;

		try {
			URL url = new URL(p);
			is = url.openStream ();
			os = new ByteArrayOutputStream();
			byte[] b = new byte[2048];
			int l;
			while( (l = is.read(b)) != -1){
				os.write(b, 0, l);
				length += l;
			}
			// Set the content of the audio view
			audio = new ByteArray(aJCas,length);
			audio.copyFromArray(os.toByteArray(),0,0,length);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				if ( is != null )
					is.close();
				if ( os != null )
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return audio;
	}

	// Set the transcription of the audio view.
	private void setAudio(JCas aJCas) {

		// The whole document is synthesized again in a single request, apart from the
		// per-paragraph requests.
		String url = Synthesize(aJCas.getDocumentText());
		ByteArray audio = GetAudio(aJCas,url);
		
		try {
			JCas docAudio = aJCas.createView("Audio");
			docAudio.setSofaDataArray(audio,"audio");

      String mlu = GetMLU(url);
      String[] tokens = mlu.split("\n");
      System.out.println(mlu);
      for ( int i = 0; i < tokens.length; i++ ) {
      	// disregard punctuation marks and empty tokens
      	if ( tokens[i].length() > 5 ) {
      		// split token by fields
      		String[] token_parts = tokens[i].split("\t");
      		if ( token_parts.length > 5 ) {
      			// get token's transcription
      			String transcription = token_parts[2];
      			// Only tokens with a non-empty transcription become AudioTokens.
      			if ( transcription.length() > 0 ) {
				  		// store transcription and natural point boundaries
				  		// Create an annotation with the text of the word. 
				  		AudioToken aannotation = new AudioToken(docAudio);
				  		aannotation.setTbegin(token_parts[4]);
				  		aannotation.setTend(token_parts[5]);
				  		System.out.println("Annotation start: "+aannotation.getTbegin());
				  		System.out.println("Annotation end: "+aannotation.getTend());
				  		aannotation.setTranscription(transcription);
				      docAudio.addFsToIndexes(aannotation);
				    }
      		}
      	}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
