package UAIC;

import java.util.HashMap;
import java.util.Scanner;

/**
 * 
 * Class used for putting the Romanian diacritics in a text without diacritics.
 */
public class DiacriticsRecovery {
	// String with sentence without diacritics
	private String sentenceWithoutDiacritics;
	//String with sentence with diacritics
	private String sentenceWithDiacritics;
	
	//Hash table for the forms of the words
	private HashMap wordForms;
	
	/** Default constructor. Initializing the variables and loading the forms of the words from dictionary.
	 * 
	 */
	public DiacriticsRecovery()
	{
		//initialize the variables
		this.wordForms = new HashMap();
		
		//Load the forms of words
		this.loadForms();
	}
	
	/** Function which sets the sentenceWithoutDiacritics variables. 
	 * @param sentenceWithoutDiacritics - is the value of the variable.
	 */
	public void setSentenceWithoutDiacritics(String sentenceWithoutDiacritics)
	{
		// putDiacritics reads only this field, so it must be set before each putDiacritics call.
		this.sentenceWithoutDiacritics = sentenceWithoutDiacritics;
	}
	
	/** Function which search in HashTable wordForms all forms of the wordWithoutDiacritics.
	 * @param wordWithoutDiacritics - the word we want to find the forms.
	 * @return Forms of the word in String form: "#word1:number1#word2:number2..."
	 */
	public String getForms(String wordWithoutDiacritics)
	{
		//if the wordWithoutDiacritics is found, return the Forms of the word, or word itself, if not found.
		if(this.wordForms.containsKey(wordWithoutDiacritics))
			return (String) this.wordForms.get(wordWithoutDiacritics);
		else
			return wordWithoutDiacritics;
	}
	
	/** Function which give the best form of the word from its forms received through getForms() function.
	 * @param wordWithoutDiacritics - word without diacritics for which we want the best form.
	 * @return the most frequent form of the word, or the word itself if it has no forms.
	 */
	public String getBestForm(String wordWithoutDiacritics)
	{
		//initialize string variables: forms - getting the String of all forms of this word; result - the result
		String forms = this.getForms(wordWithoutDiacritics), result = wordWithoutDiacritics;
		
		//if the word has forms, we must determine the best form.
		if(forms.contains(":"))
		{
			//the array in witch we will put every form of the word, with its frequency.
			String[] form = forms.split("#");
			
			//max variable - the highest appearance number, in comparing process.
			int max = 0;
			
			//for every form in form array, compare the frequency with max
			for(int i=0; i < form.length; i++)
			{
				//nr - the frequency of the form(i)
				int nr = Integer.parseInt(form[i].substring(form[i].indexOf(":")+1));
				
				//if nr is bigger than max, we must put nr in max, and form(i) in result.
				if(nr > max)
				{
					// Only a strictly greater count replaces the best form, so ties keep the
					// earlier form and a word whose counts are all 0 or less comes back unchanged.
					// Example: "a:3#b:7#c:7" gives "b".
					max = nr;
					result = form[i].substring(0,form[i].indexOf(":"));
				}
			}
			//return the word with diacritics as it is in original text.
			return result;
		}
		//if not, return the same word.
		return result;
	}
	
	
	/** Function which put the Romanian diacritics in the sentenceWithoutDiacritics. 
	 * @return String with the value of the new text with diacritics.
	 */
	public String putDiacritics()
	{
		//result, the value we return after processing.
		String result = "";
		
		// If no sentence was set, the split throws and the exception text is returned in place of
		// the sentence.
		try
		{
			//we split the sentence in words
			String[] words = this.sentenceWithoutDiacritics.split(" ");
			
			//for each of the words, we get the "best form" with diacritics and we put it into the result.
			for(int i=0; i< words.length; i++)
			{
				// split(" ") keeps the empty pieces between repeated spaces but drops trailing
				// ones, and each piece is looked up and followed by one space: "a  b" gives the
				// three pieces "a", "" and "b".
				result += this.getBestForm(words[i])+" ";
			}
			
			//adding a new line in result, as it was initially.
			result += "\n";
		}
		catch(Exception e)
		{
			// A failure ends the line early, and the exception text follows the words already
			// converted.
			result += e.toString();
		}
		
		//return the string
		return result;
	}
	
	/** Function which loads the forms for each word. 
	 */
	private void loadForms()
	{
		// If the resource is missing, the Scanner constructor throws, the map stays empty and
		// every word is later returned unchanged.
		Scanner s = null;
		try
		{
			//from the resources, open the file wikipedia.txt
			s = new Scanner( getClass().getResourceAsStream("/resources/wikipedia.txt") );
			
			while(s.hasNextLine())
			{
				//parse every line of the file
				String l = s.nextLine();
				// Each line is the word, one space, then its forms string. A line with no space
				// throws, and loading stops there; lines read before it stay loaded.
				String word = l.substring(0,l.indexOf(" ")), forms = l.substring(l.indexOf(" ")+1);
				// A word repeated in the file keeps the forms from its last line.
				this.wordForms.put(word, forms);
			}
		}
		catch(Exception e){
			System.out.println(e.toString());
		}
		finally
		{
			if(s != null)
				s.close();
		}
	}
}
