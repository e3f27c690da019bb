/*
 * Selects the summary clauses and writes them out. executeExtractSummary walks the shared
 * ParagraphList and keeps each clause whose id is in the static vein list. It sorts those clauses
 * with ClauseComparator and takes a share of the text's total clause count. Both lists must
 * already have been filled by a parse before it runs. The three writer methods then write the
 * chosen ids into a new UTF-8 file, either as an id list, as word ids, or as clause text.
 */
package uaic.extract.summary.start;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;

import uaic.extract.summary.comparator.ClauseComparator;
import uaic.extract.summary.initialisation.Clause;
import uaic.extract.summary.initialisation.Paragraph;
import uaic.extract.summary.initialisation.ParagraphList;
import uaic.extract.summary.initialisation.Sentence;
import uaic.extract.summary.initialisation.Word;

public class ExtractSummary
{
	/**
	 * Clause ids taken from the ROOT element's VEIN attribute and matched below by exact,
	 * case-sensitive equality. Nothing here clears the list, so ids added by earlier parses in the
	 * same JVM stay in it.
	 */
	public static ArrayList<String> vein = new ArrayList<String>();

	public static ArrayList<String> executeExtractSummary(double length)
	{
		ArrayList<SummaryClause> clausesList = new ArrayList<SummaryClause>();
		ArrayList<String> summary = new ArrayList<String>();
	
		int totalNrClausesInText = 0;
		int totalNrClausesInSummary = 0;
	
		/*
		 * Selectam clauzele care apartin scheletului si le adaugam in lista de clauze (noi)
		 */
		for(Paragraph paragraph: ParagraphList.paragraphs)
		{
			for(Sentence sentence: paragraph.getSentences())
			{
				// Counts every clause the sentence reports, not only the vein clauses, so the
				// summary size is a share of the whole text.
				totalNrClausesInText += sentence.getClauseNr();
			
				for(Clause clause: sentence.getClauses())
				{
					if(vein.contains(clause.getId()))
					{
						SummaryClause clauseSum = new SummaryClause();
						clauseSum.setId(clause.getId());
						clauseSum.setScore(0);
						clausesList.add(clauseSum);					
					}
				}
			}
		}
	
		/*
		 * clasificam clauzele in functie de scor
		 */
		Collections.sort(clausesList, new ClauseComparator());
	
		/*
		 * selectam primele (length*100)% clauze
		 */
		double maximum = length*totalNrClausesInText;
		System.out.println("length: "+ length + "%\nmaxim: " + (length*totalNrClausesInText) + " " +(int)maximum);
	
		int nrOfclauses = 0;
		for(SummaryClause clause: clausesList)
		{
			// The loop stops once the count reaches maximum, so a fractional limit rounds up. With
			// length 0.2 and 23 clauses, maximum is 4.6, and clauses are added at counts 0 through
			// 4, five in all. If there are fewer vein clauses than that, all of them are taken.
			if(nrOfclauses >= maximum)
				break;
			summary.add(clause.getId());
			nrOfclauses++;
		}
	
		totalNrClausesInSummary = summary.size();
		// With zero clauses in the text, the float division gives NaN instead of throwing.
		System.out.println("totalNrClausesInText: "+totalNrClausesInText + "\ntotalNrClausesInSummary: "+totalNrClausesInSummary + "\n"+ (float)totalNrClausesInSummary/(float)totalNrClausesInText + "%");
		return summary;		
	}

	public static void clausesSummary(ArrayList<String> clausesList, String filename)
	{
		// Opening the FileOutputStream replaces any existing file, and try-with-resources flushes
		// and closes the writer. Failures are only printed, which can leave a partly written file;
		// the two methods below behave the same way.
		try(Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8")))
		{
			for(String clause: clausesList)
			{
				out.write(clause + "\n"); 
			}
		} catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch(FileNotFoundException e)
		{
			e.printStackTrace();
		} catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the word ids of each chosen clause, one per line, in document order rather than list
	 * order. Ids match ignoring case, and an id listed twice writes that clause's words twice.
	 */
	public static void wordsSummary(ArrayList<String> clausesList, String filename)
	{
		try(Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8")))
		{
			for(Paragraph paragraph: ParagraphList.paragraphs)
			{
				for(Sentence sentence: paragraph.getSentences())
				{
					for(Clause clause: sentence.getClauses())
					{
						for (String clauseId: clausesList)
						{
							if (clause.getId().equalsIgnoreCase(clauseId))
							{
								for(Word word: clause.getWords())
								{
									out.write(word.getID() + "\n");
								}
							}
						}
					}
				}
			}
		} catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch(FileNotFoundException e)
		{
			e.printStackTrace();
		} catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void textSummary(ArrayList<String> clausesList, String filename)
	{
		try(Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8")))
		{
			for(Paragraph paragraph: ParagraphList.paragraphs)
			{
				for(Sentence sentence: paragraph.getSentences())
				{
					for(Clause clause: sentence.getClauses())
					{
						for(String cId: clausesList)
						{
							if(clause.getId().equalsIgnoreCase(cId))
							{
								// Each chosen clause's text goes on its own line, in the order the
								// clauses appear in the document.
								out.write(clause.toStringText() + "\n");				
							}
						}
					}
				}
			}	
		} catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch(FileNotFoundException e)
		{
			e.printStackTrace();
		} catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}
