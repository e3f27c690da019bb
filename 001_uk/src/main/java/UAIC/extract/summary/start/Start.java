/*
 * Reads the summariser settings from a preferences file under the given language folder URL. It
 * then parses the given XML string with SummaryExtractor and stores the selected clause ids in
 * vein. Word.TAG must be set before parsing, because the handler reads it for every W element.
 * Selection must run after parsing, because it reads the lists the handler fills.
 */
package uaic.extract.summary.start;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import uaic.extract.summary.initialisation.Word;

public class Start
{
	/**
	 * Null until the first successful run. If reading or parsing fails, the exception is only
	 * printed and the previous value stays.
	 */
	public static ArrayList<String> vein = null;
	
	public void start(String input, String urlPathToLanguageFolder) 
	{
		try 
		{
			String inputFile = "";
			String tag = "";
			String outputClauses = "";
			String outputWords = "";
			String textSummary = "";
			// Fraction of the text's clause count to keep when the file has no LENGTH line.
			double length = 0.2;
			
			String line;
			BufferedReader br = new BufferedReader(new InputStreamReader(new URL(urlPathToLanguageFolder + "/preferencesSummaryExtractor.pref").openStream()));
			line = new String();
			
			try
			{
			while ((line = br.readLine()) != null)
			{
				// Each value is the text between the first and last double quote, so a line LENGTH
				// "0.3" gives 0.3. A keyed line without quotes makes substring throw, and neither
				// catch below handles that.
				if (line.startsWith("INPUT")) 
				{
					inputFile = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
				}
				else if (line.startsWith("TAG")) 
				{
					tag = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
				}
				else if (line.startsWith("OUTPUT_CLAUSES")) 
				{
					outputClauses = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
				}
				else if (line.startsWith("OUTPUT_WORDS")) 
				{
					outputWords = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
				}
				else if (line.startsWith("TEXT_SUMMARY")) 
				{
					textSummary = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
				}
				else if (line.startsWith("LENGTH")) 
				{
					length = Double.parseDouble(line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\"")));
				}
			}
			}
			finally
			{
				br.close();
			}
			
			Word.TAG = tag;
			
			SummaryExtractor handler = new SummaryExtractor();
			SAXParser parser = new SAXParser();
			// external entities and DTDs are never resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.setContentHandler(handler);
			
			// The document is read from the input string, encoded as UTF-8 bytes.
			parser.parse(new InputSource(new ByteArrayInputStream(input.getBytes("utf-8"))));
			vein = ExtractSummary.executeExtractSummary(length);

		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		}
	}
}
