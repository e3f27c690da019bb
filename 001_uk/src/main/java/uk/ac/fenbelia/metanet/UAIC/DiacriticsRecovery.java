package uk.ac.fenbelia.metanet.UAIC;

import java.util.HashMap;
import java.util.Scanner;

/**
 * Diacritics recovery
 * 
 */

public class DiacriticsRecovery {

	private String sentenceWithoutDiacritics; // input string (words without diacritics)
	private String sentenceWithDiacritics;    // output string (words with diacritics)

	/**
	 * Keys are words without diacritics; values are the raw "form:count#" strings that getBestForm
	 * parses.
	 */
	private HashMap wordForms = new HashMap();		  // list with forms	

	/**
	 * Constructor
	 */
	public DiacriticsRecovery() {
		    loadForms(); // load all word forms in a hash
		    
		  
	} // end constructor DiacriticsRecovery

	
	/**
	 * Set the sentence without diacritics.
	 * 
	 *@param sentenceWithoutDiacritics String Sentence without diacritics
	 */
	public void setSentenceWithoutDiacritics(String sentenceWithoutDiacritics){
			this.sentenceWithoutDiacritics=sentenceWithoutDiacritics;
	} // end setSentenceWithoutDiacritics
	
	/**
	 * Load all forms for a word
	 * 
	 * @param word String word without diacritics
	 * @return forms String with the forms of the word (string of substrings with the format : "form1:number_of_word_appereances#"), or the word itself if it is unknown
	 */
	public String getForms(String word){
		if (wordForms.containsKey(word)){
			return (String)wordForms.get(word);
		}
		return word;
	} // end getForms
	
	/**
	 * Get the best form for a word (best form of word means the form with the TOP number of appereances in the training corpus)
	 * 
	 * @param word String word without diacritics
	 * @return bestForm String with the best form for a word
	 */
	public String getBestForm(String word){
		String forms=getForms(word);
		String bestForm=word;
		
		// only dictionary entries are parsed as forms; unknown words are returned as they are
		if (wordForms.containsKey(word) && forms.contains(":")) {
			String[] form=forms.split("#");
			// A form wins only with a count above 0, and ties keep the earlier form. For example,
			// "a:3#b:7#" splits into two entries (split drops the trailing empty one) and gives
			// "b".
			int maxim=0;
			for (int i=0;i<form.length;i++){
				// A malformed count throws NumberFormatException, which putDiacritics appends to
				// the result as text.
				int nr=Integer.parseInt(form[i].substring(form[i].indexOf(":")+1));
				if (nr>maxim){
					maxim=nr;
					bestForm=form[i].substring(0, form[i].indexOf(":"));
				}
			}
			return bestForm;
		}
		else
			return bestForm;
		
	} // end getBestForm
	
	/**
	 * Put diacritics in the sentence (using the list with forms)
	 * 
	 * @return result String with the sentence with diacritics
	 */
	public String putDiacritics() {
		String result = "";

		try {
		       
			 
				// Splits on single spaces, so repeated spaces yield empty words that pass through
				// unchanged. Every word is followed by one space, so a line ends in " \n".
				String[] words = sentenceWithoutDiacritics.split(" ");
				for (int i=0;i<words.length;i++){
					result+=getBestForm(words[i])+" ";
				}
				result+="\n";
			
 
		} catch (Exception e) {
			result+=e.toString();	
		}
		
		return result;
	}// end putDiacritics

	
	/**
	 * Load the forms (with diacritics) of each word from wikipedia.txt
	 * 
	 */
	private void loadForms() {

		try (Scanner s = new Scanner(this.getClass().getResourceAsStream("/resources/wikipedia.txt"), "UTF-8")) {
			while (s.hasNextLine()) {
				String line = s.nextLine();
				// Each resource line is "word forms", split at the first space. A later duplicate
				// word replaces the earlier entry, and a line with no space throws and stops
				// loading, keeping the entries read so far.
				String word=line.substring(0,line.indexOf(" "));
				String forms=line.substring(line.indexOf(" ")+1);
				wordForms.put(word, forms);

			}

		} catch (Exception e) { e.printStackTrace(); }
		
		
		
	} // end loadForms
	  
	
	
}// end class DiacriticsRecovery
