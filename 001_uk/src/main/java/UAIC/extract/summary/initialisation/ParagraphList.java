/*
 * Keeps static, process-wide lists of paragraphs and sentences. addParagraph appends to
 * paragraphs; nothing here adds to either sentence list.
 */
package uaic.extract.summary.initialisation;

import java.io.Serializable;
import java.util.ArrayList;

public class ParagraphList implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static ArrayList<Paragraph> paragraphs = new ArrayList<Paragraph>();
  	public static ArrayList<Sentence> sentences = new ArrayList<Sentence>();
  	public static ArrayList<Sentence> allsentences = new ArrayList<Sentence>();
  	
  	
  public static void addParagraph(Paragraph p)
  {
    paragraphs.add(p);
  }
}
