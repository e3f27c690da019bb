/*
 * Gathers what earlier UIMA annotators left in the CAS and turns it into text. GENIA tokens give
 * part-of-speech tags keyed by span. Enju sentences, constituents and tokens become tab-separated
 * lines with attribute lists, and MetaMap entities become tab-separated rows. process builds the
 * tag map first because the Enju token lines look tags up in it, then prints the Enju text to
 * standard output.
 */
package uk.ac.fenbelia.causality;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuToken;
import jp.ac.symefen.s.is.www_tsujii.tools.geniatagger.GeniaToken;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;

import uk.ac.fenbelia.MetaMapEntity;

public class CausalTriggerDetection extends JCasAnnotator_ImplBase 
{
	public static final String METAMAP_OUTPUT_FILE = "temp.metamap";
	public CausalTriggerDetection() {}

	public void initialize(UimaContext aContext) throws  ResourceInitializationException 
	{

	}

	
	/**
	 * Keys join begin and end with "||", so a token over 12 to 17 gives "12||17"; a later token
	 * with the same span replaces the earlier one.
	 */
	public HashMap<String, String> getMapOfOffsetsFromGENIA(JCas aJCas)
	{
		HashMap<String, String> mapOfOffsetsWithPOSStrings = new HashMap<String, String>();
		Iterator geniaTokenIterator = aJCas.getJFSIndexRepository().getAnnotationIndex(GeniaToken.type).iterator();
		while(geniaTokenIterator.hasNext())
		{
			GeniaToken geniaToken = (GeniaToken)geniaTokenIterator.next();
			mapOfOffsetsWithPOSStrings.put(geniaToken.getBegin()+"||"+geniaToken.getEnd(), geniaToken.getPosString());
		}
		return mapOfOffsetsWithPOSStrings;
	}
	
	/**
	 * Each line starts with "begin<TAB>end<TAB>" and is followed by a tag word and its attributes;
	 * the map supplies each token's pos.
	 */
	public String getEnjuOutput(JCas aJCas, HashMap<String, String> mapOfOffsetsWithPOSString) throws IOException
	{
		// Builds one tab-separated line per Enju sentence, constituent and token
		String enjuSentenceOutput = "";
		Iterator enjuSentenceIterator = aJCas.getJFSIndexRepository().getAnnotationIndex(EnjuSentence.type).iterator();
		while(enjuSentenceIterator.hasNext())
		{
			EnjuSentence enjuSentence = (EnjuSentence)enjuSentenceIterator.next();
			enjuSentenceOutput += enjuSentence.getBegin()+"\t"+enjuSentence.getEnd()+"\t";
			enjuSentenceOutput += "sentence"+" id=\""+enjuSentence.getId()+"\" parse_status=\""+enjuSentence.getParseStatus()+"\" fom=\"1\"\n";
		}
		// Drops the trailing newline; the guard stops an empty string from reaching substring(0,
		// -1).
		if(enjuSentenceOutput.length() > 0)
		{
			enjuSentenceOutput = enjuSentenceOutput.substring(0, enjuSentenceOutput.length()-1);
		}
		
		// The leading newline joins this block to the sentence lines. If there are no
		// constituents, the strip below turns "\n" into "", so the block adds nothing.
		String enjuConstituentOutput = "\n";
		Iterator enjuConstituentIterator = aJCas.getJFSIndexRepository().getAnnotationIndex(EnjuConstituent.type).iterator();
		while(enjuConstituentIterator.hasNext())
		{
			EnjuConstituent enjuConstituent = (EnjuConstituent)enjuConstituentIterator.next();
			enjuConstituentOutput += enjuConstituent.getBegin()+"\t"+enjuConstituent.getEnd()+"\t";
			// Each constituent line ends with a space before its newline, and that space stays
			// after the final strip.
			enjuConstituentOutput += "cons"+" id=\""+enjuConstituent.getId()+"\" cat=\""+enjuConstituent.getCat()+"\" xcat=\""+enjuConstituent.getXcat()+"\" " +
					"head=\""+enjuConstituent.getHeadId()+"\" " +
					"sem_head=\""+enjuConstituent.getSemHeadId()+"\" " +
					"schema=\""+enjuConstituent.getSchema()+"\" \n";
		}
		enjuConstituentOutput = enjuConstituentOutput.substring(0, enjuConstituentOutput.length()-1);
		
		String enjuTokenOutput = "\n";
		Iterator enjuTokenIterator = aJCas.getJFSIndexRepository().getAnnotationIndex(EnjuToken.type).iterator();
		while(enjuTokenIterator.hasNext())
		{
			EnjuToken enjuToken = (EnjuToken)enjuTokenIterator.next();
			enjuTokenOutput += enjuToken.getBegin()+"\t"+enjuToken.getEnd()+"\t";
			// type is always written empty. pos comes from the GENIA token with exactly the same
			// span; when none exists, the lookup gives null, which concatenation writes as the
			// text null.
			enjuTokenOutput += "tok"+" id=\""+enjuToken.getId()+"\" cat=\""+enjuToken.getCat()+"\" " +
					"pos=\""+mapOfOffsetsWithPOSString.get(enjuToken.getBegin()+"||"+enjuToken.getEnd())+"\" "+
					"base=\""+enjuToken.getBase()+"\" " +
					"type=\"\" "+
					"lexentry=\""+enjuToken.getLexEntry()+"\"";
			
			// Optional attributes are written only when set, always in this order.
			if(enjuToken.getTense() != null)
			{
				enjuTokenOutput += " tense=\""+enjuToken.getTense()+"\"";
			}
			if(enjuToken.getAspect() != null)
			{
				enjuTokenOutput += " aspect=\""+enjuToken.getAspect()+"\"";
			}
			if(enjuToken.getPred() != null)
			{
				enjuTokenOutput += " pred=\""+enjuToken.getPred()+"\"";
			}
			if(enjuToken.getVoice() != null)
			{
				enjuTokenOutput += " voice=\""+enjuToken.getVoice()+"\"";
			}
			if(enjuToken.getAux() != null)
			{
				enjuTokenOutput += " aux=\""+enjuToken.getAux()+"\"";
			}
			// The presence test reads the argument feature itself, but the value written is its
			// id.
			if(enjuToken.getArg1() != null)
			{
				enjuTokenOutput += " arg1=\""+enjuToken.getArg1Id()+"\"";
			}
			if(enjuToken.getArg2() != null)
			{
				enjuTokenOutput += " arg2=\""+enjuToken.getArg2Id()+"\"";
			}
			if(enjuToken.getArg3() != null)
			{
				enjuTokenOutput += " arg3=\""+enjuToken.getArg3Id()+"\"";
			}
			if(enjuToken.getArg4() != null)
			{
				enjuTokenOutput += " arg4=\""+enjuToken.getArg4Id()+"\"";
			}
			enjuTokenOutput += "\n";
		}
		enjuTokenOutput = enjuTokenOutput.substring(0, enjuTokenOutput.length()-1);
		// Each later block begins with a newline, which separates it from the block before.
		enjuSentenceOutput = enjuSentenceOutput + enjuConstituentOutput + enjuTokenOutput;
		return enjuSentenceOutput;
	}
	
	//GET METAMAP OUTPUT
	public String getMetamapOutput(JCas aJCas) throws IOException
	{
		// Builds one row per entity in index order: id, semantic type, begin, end and covered
		// text, separated by tabs.
		String metaMapOutput = "";
		Iterator metamapEntityIterator = aJCas.getJFSIndexRepository().getAnnotationIndex(MetaMapEntity.type).iterator();
		while(metamapEntityIterator.hasNext())
		{
			MetaMapEntity metamapEntity = (MetaMapEntity)metamapEntityIterator.next();
			String id = metamapEntity.getId();
			int begin = metamapEntity.getBegin();
			int end = metamapEntity.getEnd();
			String coveredText = metamapEntity.getCoveredText();
			String semanticType = metamapEntity.getSemanticType();
			metaMapOutput += id+"\t"+semanticType+"\t"+begin+"\t"+end+"\t"+coveredText+"\n"; 
		}
		if(metaMapOutput.length() > 0)
		{
			metaMapOutput = metaMapOutput.substring(0, metaMapOutput.length()-1);
		}
		return metaMapOutput;
	}
		
	
	public void process(JCas aJCas) 
	{
		try {
///////////////////////////////////////////////////////////////////
//			GET METAMAP OUTPUT
///////////////////////////////////////////////////////////////////
			getMetamapOutput(aJCas);
			// Must run before getEnjuOutput, which reads its pos values from this map.
			HashMap<String, String> mapOfOffsetsWithPOSStrings = getMapOfOffsetsFromGENIA(aJCas);
			String enjuOutput = getEnjuOutput(aJCas, mapOfOffsetsWithPOSStrings);
			System.out.println(enjuOutput);
		} catch (IOException e) 
		{
			// An IOException is only printed, and the document moves on with no annotations added.
			e.printStackTrace();
		}
	}
}
