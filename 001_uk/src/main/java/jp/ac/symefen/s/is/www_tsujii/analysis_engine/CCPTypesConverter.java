/*
 * Converts CCP semantic annotations into the matching Abner entity types. Each
 * CCPSemanticAnnotation's class mention name picks the target type: protein, cell type, cell line,
 * DNA or RNA. The new annotation takes the same begin and end and is indexed. The CCP annotations
 * themselves stay in the CAS.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import edu.uchsc.ccp.uima.annotation.CCPSemanticAnnotation;

import jp.ac.symefen.s.is.www_tsujii.tools.abner.AbnerCellLine;
import jp.ac.symefen.s.is.www_tsujii.tools.abner.AbnerCellType;
import jp.ac.symefen.s.is.www_tsujii.tools.abner.AbnerDNA;
import jp.ac.symefen.s.is.www_tsujii.tools.abner.AbnerProtein;
import jp.ac.symefen.s.is.www_tsujii.tools.abner.AbnerRNA;

import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.analysis_engine.annotator.AnnotatorProcessException;
import org.apache.uima.analysis_engine.annotator.JTextAnnotator_ImplBase;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * CCPTypesConverter
 * 
 */
public class CCPTypesConverter extends JTextAnnotator_ImplBase {
	
	@Override
	public void process(JCas aJCas, ResultSpecification aResultSpecification)
			throws AnnotatorProcessException {
		AnnotationIndex semanticAnnotationIndex = aJCas.getJFSIndexRepository().getAnnotationIndex(CCPSemanticAnnotation.type);
		FSIterator semanticAnnotation = semanticAnnotationIndex.iterator();
		while (semanticAnnotation.hasNext()) {
			CCPSemanticAnnotation ccpAnnot = (CCPSemanticAnnotation)semanticAnnotation.next();
			// getClassMention must not be null, or this call throws.
			String mentionName = ccpAnnot.getClassMention().getMentionName();
			Annotation tlAnnot = null;
			// Names are matched exactly and are case-sensitive: "cell" gives AbnerCellType and
			// "cell line" gives AbnerCellLine, and any other name produces nothing.
			if(mentionName.equals("protein")){
				tlAnnot = new AbnerProtein(aJCas);
			}else if(mentionName.equals("cell")){
				tlAnnot = new AbnerCellType(aJCas);
			}else if(mentionName.equals("cell line")){
				tlAnnot = new AbnerCellLine(aJCas);
			}else if(mentionName.equals("DNA")){
				tlAnnot = new AbnerDNA(aJCas);
			}else if(mentionName.equals("RNA")){
				tlAnnot = new AbnerRNA(aJCas);
			}
			// Offsets are copied unchanged, so each Abner annotation covers exactly the text span
			// of its CCP source.
			if(tlAnnot != null){
				tlAnnot.setBegin(ccpAnnot.getBegin());
				tlAnnot.setEnd(ccpAnnot.getEnd());
				tlAnnot.addToIndexes();
			}
		}
	}

}
