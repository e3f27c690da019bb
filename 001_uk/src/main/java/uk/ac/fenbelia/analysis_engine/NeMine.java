/*
 * Adds gene and protein annotations to a UIMA document using a remote named-entity service. The
 * whole document text is POSTed as a form field, and each response line holding an NE tag is
 * parsed into five strings. process turns the GENE and PROTEIN entries into annotations with
 * offsets and a confidence. A timeout shows one dialog and sets a flag that makes later process
 * calls do nothing until initialize or reconfigure clears it.
 */
package uk.ac.fenbelia.analysis_engine;

import d.D;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.semantic.NamedEntity;

import uk.ac.fenbelia.nemine.NeMineGene;
import uk.ac.fenbelia.nemine.NeMineProtein;

public class NeMine extends JCasAnnotator_ImplBase {

	final int VERBOSE = 0;
	// the service address; the parameter scriptUrl points it elsewhere (e.g. at the local stand-in)
	String scriptUrl = "http://ner-service.example/nemine/nemine.cgi";
	/**
	 * Kept across documents, so once it is set every later document is skipped.
	 */
	private boolean connectionTimedout = false;
	
	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);
		// Without the parameter, the default address above is kept.
		if (context.getConfigParameterValue("scriptUrl") != null) {
			scriptUrl = (String) context.getConfigParameterValue("scriptUrl");
		}
		connectionTimedout = false;
	}

	@Override
	public void reconfigure() throws ResourceConfigurationException, ResourceInitializationException{
		super.reconfigure();
		connectionTimedout = false;
	}

	public List<String []> getNamedEntities(String text){
		try {
			List<String []> neList = new ArrayList<String []>();
			// Each newline becomes one space, so character positions in the sent text match the
			// document.
			String inText = text.replaceAll("\n", " ");

			URL url = new URL(scriptUrl);
			URLConnection connection = url.openConnection();
			// Both connecting and each read give up after 60 seconds with a
			// SocketTimeoutException.
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			String clearedString = URLEncoder.encode(inText, "UTF-8");

			OutputStream outputStream = connection.getOutputStream();
			OutputStreamWriter out = new OutputStreamWriter(outputStream);

			out.write("Input=" + clearedString);

			// Closing the writer flushes the body; the server's reply is awaited when the response
			// stream is opened.
			out.close();

			BufferedReader in = new BufferedReader(
					new InputStreamReader(
							connection.getInputStream()));
			try {
			String start, end, ne, type, prob;

			String resultLine;
			// A line such as <NE start="0" end="3" ne="p53" type="PROTEIN" prob="0.9"/> yields
			// {"0","3","p53","PROTEIN","0.9"}; lines without the tag are ignored.
			Pattern p = Pattern.compile("<NE start=\"(\\d+)\" end=\"(\\d+)\" ne=\"(.*?)\" type=\"(\\S+)\" prob=\"(\\S+)\"/>");
			while ((resultLine = in.readLine()) != null) {
				if(resultLine.trim().equals("")){
					continue;
				}
				Matcher m = p.matcher(resultLine);
				if(m.find()){
					start = m.group(1);
					end = m.group(2);
					ne = m.group(3);
					type = m.group(4);
					prob = m.group(5);
					String[] entry = {start, end, ne, type, prob};
					neList.add(entry);
				}
			}
			} finally {
				in.close();
			}

			return neList;
		} catch (SocketTimeoutException ste) {
			// The flag keeps the dialog to one showing, and invokeLater runs it on the Swing event
			// thread.
			if (connectionTimedout == false) {
				connectionTimedout = true;

				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						JOptionPane.showConfirmDialog(null, "<html>While attempting to process the component NeMine, the connection to the server timed out." + "<br>" + "This component will be skipped while processing the remainder of this workflow and so will not generate further annotations." , "Connection Timed Out", JOptionPane.DEFAULT_OPTION);
					}

				});

			}
			ste.printStackTrace();
			// Failure returns null rather than an empty list, and process then adds nothing.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void process(JCas aJCas) {
		if(connectionTimedout == true) {
			return;
		}
		
		String docText = aJCas.getDocumentText();
		List<String []> list = getNamedEntities(docText);
		
		if(list != null){
			for(int i = 0; i < list.size(); i++){
				String[] entryItems = list.get(i);
				NamedEntity annotation;
				
				// Index 3 holds the type and index 4 the probability, so the example above becomes
				// a NeMineProtein from 0 to 3 with confidence 0.9.
				if(entryItems[3].equals("GENE")) {
					annotation = new NeMineGene(aJCas);
					((NeMineGene) annotation).setConfidence(Float.parseFloat(entryItems[4]));
				} else if(entryItems[3].equals("PROTEIN")) {
					annotation = new NeMineProtein(aJCas);
					((NeMineProtein) annotation).setConfidence(Float.parseFloat(entryItems[4]));
				} else {
					if(D.d) System.err.println(entryItems[3]);
					if(D.d) System.err.println(".....Illegal TYPE FROM FOSTER NEMINE\n\n");
					
					// Any other type is skipped, and its messages are printed only when D.d is
					// true.
					continue;
				}
				
				annotation.setBegin(Integer.parseInt(entryItems[0]));
				annotation.setEnd(Integer.parseInt(entryItems[1]));
				
				annotation.addToIndexes();
			}
		}
		
	}

}
