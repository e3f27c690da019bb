/*
 * Builds one Document per .txt file in a folder from its paired .ann file. Lines starting "T"
 * become text-bound annotations whose text is cut from the document by character offsets. Lines
 * starting "R" or "*" become relation annotations, kept only when they match one of the given
 * settings. After the whole file is read, the spans become Mentions, and each kept relation
 * becomes a pair whose first-ordered mention is the antecedent.
 */
package uk.ac.calvidor.cs.batistar.annotation.coref.so;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import uk.ac.calvidor.cs.batistar.annotation.coref.AnaphoricPair;
import uk.ac.calvidor.cs.batistar.annotation.coref.Document;
import uk.ac.calvidor.cs.batistar.annotation.coref.Mention;
import uk.ac.calvidor.cs.batistar.annotation.coref.utils.FileTypeFilter;

public class CorefAnnotationReader {
	private String path;
	private ArrayList<RelationConfiguration> configs;
	public static final String TERM = "T";
	public static final String RELATION = "R";
	public static final String NO_ID = "*";
	
	
	public CorefAnnotationReader(String path, ArrayList<RelationConfiguration> configs){
		this.path = path;
		this.configs = configs;
	}
	
	/**
	 * path must name an existing directory, because File.list returns null otherwise and the loop
	 * would fail; the stored names carry no folder.
	 */
	public ArrayList<Document> loadCorpus(){
		ArrayList<Document> documents = new ArrayList<Document>();
		Document document;
		File corpus = new File(path);
		FilenameFilter filter = new FileTypeFilter("txt");
		String[] txtFiles = corpus.list(filter);
		for(int i = 0; i < txtFiles.length; i++){
			document = new Document();
			document.setDocumentName(txtFiles[i]);
			parseAnnotations(txtFiles[i], document);
			documents.add(document);
		}
		return documents;
	}
	
	public void parseAnnotations(String filename, Document document){
		ArrayList<Mention> mentions = null;
		ArrayList<AnaphoricPair> pairs = null;
		
		ArrayList<TextBoundAnnotation> textBoundAnnotations = new ArrayList<TextBoundAnnotation>();
		ArrayList<RelationAnnotation> relationAnnotations = new ArrayList<RelationAnnotation>();
		// Example: "doc1.txt" gives base name "doc1", so annotations are read from path/doc1.ann.
		String baseName = filename.split("\\.txt")[0];
		StringBuffer documentText = loadTextFromFile(filename);
		Scanner scanner = null;
		try {
			// If the .ann file cannot be opened, the error is printed and setMentions and setPairs
			// are never called for this document.
			scanner = new Scanner(new FileInputStream(new File(path+File.separatorChar+baseName+".ann")), "UTF-8");
			String currentLine;
			TextBoundAnnotation tba;
			RelationAnnotation ra;
			while (scanner.hasNextLine()){
				currentLine = scanner.nextLine();
				if(currentLine.startsWith(TERM)){
					tba = loadTextBoundAnnotation(currentLine, documentText);
					textBoundAnnotations.add(tba);
				}else if (currentLine.startsWith(RELATION) || currentLine.startsWith(NO_ID)){
					ra = loadRelationAnnotation(currentLine);
					if(ra != null){
						relationAnnotations.add(ra);	
					}
				}
			}
			// Mentions are built only after the whole file is read, so a relation may name a term
			// defined on a later line.
			mentions = getMentions(textBoundAnnotations);
			document.setMentions(mentions);
			pairs = getPairs(mentions, relationAnnotations);
			document.setPairs(pairs);
			
		} catch (IOException e) {e.printStackTrace();	} finally {
			if(scanner != null){
				scanner.close();
			}
		}
	}
	
	public ArrayList<Mention> getMentions(ArrayList<TextBoundAnnotation> textBoundAnnotations){
		ArrayList<Mention> mentions = new ArrayList<Mention>();
		Mention mention; 
		for(TextBoundAnnotation tba: textBoundAnnotations){
			mention = new Mention(tba.getBeginCharOffset(), tba.getEndCharOffset());
			mention.setId(tba.getId());
			mention.setSem(tba.getLabel());
			mention.setText(tba.getText());
			mentions.add(mention);
		}
		return mentions;
	}
	
	/**
	 * Each id is found with indexOf on a probe Mention(0, 0) carrying that id, so the lookup
	 * depends on Mention.equals matching by id; an id with no mention gives index -1 and get
	 * throws.
	 */
	public ArrayList<AnaphoricPair> getPairs(ArrayList<Mention> mentions, ArrayList<RelationAnnotation> relationAnnotations){
		ArrayList<AnaphoricPair> pairs = new ArrayList<AnaphoricPair>();
		AnaphoricPair pair;
		Mention mention1;
		Mention mention2;
		Mention tempMention;
		for(RelationAnnotation ra: relationAnnotations){
			pair = new AnaphoricPair();
			
			tempMention = new Mention(0, 0);
			tempMention.setId(ra.getId1());
			mention1 = mentions.get(mentions.indexOf(tempMention));
			tempMention.setId(ra.getId2());
			mention2 = mentions.get(mentions.indexOf(tempMention));
			
			// The mention ordered first by compareTo becomes the antecedent; on a tie mention2 is
			// chosen.
			if(mention1.compareTo(mention2) < 0){
				pair.setAntecendent(mention1);
				pair.setAnaphor(mention2);
			}else{
				pair.setAntecendent(mention2);
				pair.setAnaphor(mention1);
			}
			pairs.add(pair);
		}
		return pairs;
	}
	
	
	
	public StringBuffer loadTextFromFile(String filename){
		StringBuffer buffer = new StringBuffer();
		try {
			Scanner scanner = new Scanner(new FileInputStream(new File(path+File.separatorChar+filename)), "UTF-8");
			while (scanner.hasNextLine()){
				// Every line, the last included, gets "\n" appended, and annotation offsets index
				// into this rebuilt text.
				buffer.append(scanner.nextLine()+"\n");
			}
			scanner.close();
		} catch (IOException e) {e.printStackTrace();	}		
		return buffer;
	}
	
	public TextBoundAnnotation loadTextBoundAnnotation(String line, StringBuffer documentText){
		TextBoundAnnotation tba = new TextBoundAnnotation();
		String[] annotationTokens = line.split("\t");
		tba.setId(annotationTokens[0]);
		// Example: "T1\tEntity 0 5\tstock" gives id "T1", label "Entity", offsets 0 and 5, and
		// text from characters 0 to 4 of the document; the third tab field is ignored, and details
		// other than a label and two integers split by single spaces throw.
		String[] annotationDetails = annotationTokens[1].split(" ");
		tba.setLabel(annotationDetails[0]);
		tba.setBeginCharOffset(Integer.parseInt(annotationDetails[1]));
		tba.setEndCharOffset(Integer.parseInt(annotationDetails[2]));
		tba.setText(documentText.substring(tba.getBeginCharOffset(), tba.getEndCharOffset()));
		return tba;
	}
	
	public RelationAnnotation loadRelationAnnotation(String line){
		String[] annotationTokens;
		RelationAnnotation ra = null;		
		boolean found = false;
		// Each setting is tried in order with the line parsed afresh, and the first whose names
		// match wins; with no settings or no match the method returns null.
		for(RelationConfiguration config: configs){
			ra = new RelationAnnotation();
			// Example: "R1 Coref Anaphor:T3 Antecedent:T1" gives ids T3 and T1 named Anaphor and
			// Antecedent; "* Equiv T1 T2" takes the configured names, and any ids after the first
			// two are ignored.
			annotationTokens = line.split("[\\s]+");
			ra.setId(annotationTokens[0]);
			ra.setName(annotationTokens[1]);
			// arguments given as "Name:Id" carry their own names; bare ids take the configured ones
			if(annotationTokens[2].split(":").length > 1){
				ra.setArg1Name(annotationTokens[2].split(":")[0]);
				ra.setArg2Name(annotationTokens[3].split(":")[0]);
				ra.setId1(annotationTokens[2].split(":")[1]);
				ra.setId2(annotationTokens[3].split(":")[1]);
			}else{
				ra.setArg1Name(config.getArgument1Name());
				ra.setArg2Name(config.getArgument2Name());
				ra.setId1(annotationTokens[2].split(":")[0]);
				ra.setId2(annotationTokens[3].split(":")[0]);
			}

			if(config.matches(ra)){
				found = true;
				break;		
			}
		}
		
		if(!found){
			ra = null;
		}
		return ra;
	}
}
