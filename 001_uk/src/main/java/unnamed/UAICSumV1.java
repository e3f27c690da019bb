package unnamed;

import java.util.ArrayList;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CASException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.document.Fragment;

public class UAICSumV1   extends JCasAnnotator_ImplBase {
	
	
	/**
	 * Percentage of fragments to keep, read from the "percentage" parameter in initialize.
	 */
	private int proc;
	//0-100
	
	//Suport for sorting function
	public static int sort (ArrayList values, int percentage ){
		// Bubble sort on a copy, so the caller's list keeps its order; sw stays 1 only after a
		// pass with no swaps.
		int sw = 0;
		ArrayList list = new ArrayList();
		
		for (int i=0; i<values.size(); i++){
			Integer value = (Integer) values.get(i);
			list.add(value);
		}
		while (sw ==0){
			sw=1;
			for (int i=1; i<list.size(); i++){
				Integer previous = (Integer)list.get(i-1);
				Integer current = (Integer)list.get(i);
				if (previous.intValue() > current.intValue()){
					sw = 0;
					list.set(i,previous);
					list.set(i-1,current);
					
				}
			}	
		}
		//Value returned according to percentage
		if (list.isEmpty()){
			return 0;
		}
		Integer selected =(Integer )list.get(Math.min(Math.round(((100-percentage)*list.size())/100), list.size()-1));
		
		return selected;
	}
	
	//Support for scoring a word
	public static int scoreword (String word, ArrayList words){
		int sc=0; 
		
		// A word not yet in the list scores 1 if lowercase and 10 otherwise; a listed word scores
		// its distance from the list end.
		if (words.lastIndexOf(word)==-1){
				if (word.equals(word.toLowerCase())){
					sc=1;
				} else sc= 10;
				
		}
		else if(words.size()-words.lastIndexOf(word)>0)sc=words.size()-words.lastIndexOf(word); 
			
		// Adds 5 when the word occurs more than once in the list.
		if(words.lastIndexOf(word)>words.indexOf(word))sc=sc+5;
		
		
		return sc;
		}
	
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		// Unboxed into proc and used as a 0-100 percentage.
		proc = (Integer) aContext.getConfigParameterValue("percentage");
		
	}
	
	
	
	//Process method of the class
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		 JCas original, summary;
		 AnnotationIndex fragmentIndex;
		 FSIterator fragmentIterator;
		 ArrayList scores = null;
		 Integer score, fragmentScore;
		 int wordScore=0, count=4;
		 String word=null;
		 ArrayList words; 
		 Fragment seg;
		 String line;
		 String text;
		 try {
			 //score obtained from each fragment
			 scores = new ArrayList();
			 //view of the original document
			 original = aJCas.getView("_InitialView");
			 
			 //Iterator for the fragments included in the document
			 fragmentIndex = original.getAnnotationIndex(Fragment.type);
			 System.out.println("fragments:"+fragmentIndex.size());
			 fragmentIterator = fragmentIndex.iterator();
			 
			 //Gets the fragment's text and give a score to each word
			 while(fragmentIterator.hasNext()){
				 words= new ArrayList();
				 seg = (Fragment) fragmentIterator.next();
				 line = seg.getCoveredText();
				 count =4; //Evaluates content of the first 5 words of the line 
				 score = 0; //Sets initial score for the fragment to 0
				 // Splits on single spaces; at most four words are scored here and the rest of the
				 // line is scored below as one word.
				 while(((line.indexOf(" "))>-1)&&count>0){
					 word = line.substring(0, line.indexOf(" "));
					 line = line.substring(line.indexOf(" ")+1);
					 wordScore = scoreword(word, words);
					 score += wordScore;
					 count--;
					 //If the score for the word is > 2 add it to the list (it might be a proper name)
					 if(wordScore>2){
						words.add(word);
					 }
				 }
				//Evaluation of the rest of the line 
				wordScore = scoreword(line, words);
				score += wordScore;
				//If the score for the word is > 2 add it to the list (it might be a proper name)
				if (wordScore>2){
					words.add(word);
				}
				//Save the score obtained for the fragment
				fragmentScore= new Integer(score);
				scores.add(fragmentScore);
			 }
			 //Score threshold for the selected percentage
			 score= sort(scores, proc);
			 
			 // Selected fragments are concatenated with no separator.
			 text="";
			 //Iterator for reading all the document fragments again
			 fragmentIterator = fragmentIndex.iterator();
			 
			 //While there are document fragments and in each case
			 while(fragmentIterator.hasNext()){
				 count = 0;
				 //Read each document fragment
				 while(fragmentIterator.hasNext()){
					 fragmentScore = (Integer) scores.get(count);
					 seg = (Fragment) fragmentIterator.next();
					 line = seg.getCoveredText();
					 //If the score for the fragment is higher than the score selection then include it in the
					 //the final summary
					 if (fragmentScore.intValue()>score){
						 text += line;
					 }
					 count++;
				 }
			 }
			 // The summary goes into a new "summary" view; the initial view's text stays as it is.
			 summary = aJCas.createView("summary");
			 summary.setDocumentText(text);
				 
		} catch (CASException e) {
			e.printStackTrace();
		}
	}	

    
}
