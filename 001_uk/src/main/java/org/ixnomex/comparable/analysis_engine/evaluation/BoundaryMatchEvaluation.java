/*
 * Takes the first indexed ComparisonSet in the CAS and records each pair of gold and test
 * annotations whose spans match exactly. Only the first type listed in the set is compared. If the
 * set holds neither gold nor test arrays yet, annotations are collected from its gold and test
 * groups through SortedAnnotations and stored back into the set as indexed FSArrays. Otherwise the
 * stored arrays are sorted again. Every gold–test pair with identical begin and end becomes an
 * indexed MatchedPair, and the full list replaces the set's matched annotations.
 */
package org.ixnomex.comparable.analysis_engine.evaluation;

import d.D;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator.SortedAnnotations;
import org.ixnomex.shared.comparable.AnnotationGroup;
import org.ixnomex.shared.comparable.ComparisonSet;
import org.ixnomex.shared.comparable.MatchedPair;
import org.ixnomex.shared.comparable.TernaryComparisonSet;

public class BoundaryMatchEvaluation extends JCasAnnotator_ImplBase {
	
	public BoundaryMatchEvaluation() {
	}

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		TypeSystem tsys = jcas.getTypeSystem();
		ComparisonSet comparisonSet;
		Type comparisonSetType = tsys.getType(ComparisonSet.class.getName());
		FSIterator it = jcas.getFSIndexRepository().getAllIndexedFS(comparisonSetType);
		// Without a ComparisonSet the CAS is left unchanged; when several are indexed, only the
		// first one returned by the iterator is evaluated.
		if (!it.hasNext()) {
			return;
		}		
		else {
			comparisonSet = (ComparisonSet) it.next();
			if(D.d)System.out.println("CS FOUND! " + java.lang.Thread.currentThread().getStackTrace()[1]);
		}
		if(D.d)System.out.println("comparisonSet.getGoldAnnotationGroup().getComponentID() = "+
				comparisonSet.getGoldAnnotationGroup().getComponentID()+
				" "+ java.lang.Thread.currentThread().getStackTrace()[1]);
		if(D.d)System.out.println("comparisonSet.getTestAnnotationGroup().getComponentID() = "+
				comparisonSet.getTestAnnotationGroup().getComponentID()+
				" "+ java.lang.Thread.currentThread().getStackTrace()[1]);
		if(D.d && comparisonSet instanceof TernaryComparisonSet)System.out.println("comparisonSet.getMatchedAnnotations = "+
														   comparisonSet.getMatchedAnnotations()+
														   " "+ java.lang.Thread.currentThread().getStackTrace()[1]);
		// Further entries in the types list are ignored.
		String type = comparisonSet.getTypes().get(0);  
		Type typeToBeCompared=null;
		SortedAnnotations goldsa;
		SortedAnnotations testsa;
		typeToBeCompared = tsys.getType(type);

		// Only when both arrays are absent are they derived from the groups; once stored, a later
		// pass over the same CAS takes the else branch and reuses them.
		if(comparisonSet.getGoldAnnotations()==null && comparisonSet.getTestAnnotations()==null){
			AnnotationGroup goldGroup = comparisonSet.getGoldAnnotationGroup();
			AnnotationGroup testGroup = comparisonSet.getTestAnnotationGroup();
			goldsa =  new SortedAnnotations(goldGroup, typeToBeCompared, tsys);
			if(D.d)System.out.println("********** "+ java.lang.Thread.currentThread().getStackTrace()[1]);
			testsa =  new SortedAnnotations(testGroup, typeToBeCompared, tsys);
			if(D.d)System.out.println("goldSortedAnnotations.size() = "+
					goldsa.size()+
					" "+ java.lang.Thread.currentThread().getStackTrace()[1]);
			if(D.d)System.out.println("testSortedAnnotations.size() = "+
					testsa.size()+
					" "+ java.lang.Thread.currentThread().getStackTrace()[1]);

			// The arrays keep SortedAnnotations order, and they are added to the indexes so they
			// stay reachable from the set.
			FSArray goldArray = new FSArray(jcas, goldsa.size());
			goldArray.addToIndexes();
			for (int i = 0; i < goldsa.size(); i++) {
				Annotation annotation = (Annotation) goldsa.get(i);
				goldArray.set(i, annotation);
			}
			comparisonSet.setGoldAnnotations(goldArray);
			FSArray testArray = new FSArray(jcas, testsa.size());
			testArray.addToIndexes();
			for (int i = 0; i < testsa.size(); i++) {
				Annotation annotation = (Annotation) testsa.get(i);
				testArray.set(i, annotation);
			}
			comparisonSet.setTestAnnotations(testArray);
		}
		else{
			goldsa = new SortedAnnotations(comparisonSet.getGoldAnnotations(), typeToBeCompared, tsys);
			testsa = new SortedAnnotations(comparisonSet.getTestAnnotations(), typeToBeCompared, tsys);  
		}

		int goldsize = 0;
		int testsize = 0;
		goldsize = goldsa.size();
		testsize = testsa.size();

		ArrayList<MatchedPair> matchedPairList = new ArrayList<MatchedPair>();
		// Every gold annotation is compared with every test annotation, costing gold×test checks.
		// Duplicates are not collapsed: a gold span 5–10 with two test annotations at 5–10 yields
		// two pairs, and a span match of 5–10 against 5–11 yields none.
		for(int i=0; i<goldsize; i++){
			Annotation goldAnnotation = null;
			goldAnnotation = (Annotation) goldsa.get(i);				
			int goldBegin = goldAnnotation.getBegin();
			int goldEnd = goldAnnotation.getEnd();
			for (int k=0; k<testsize; k++){
				Annotation testAnnotation = null;
				testAnnotation = (Annotation) testsa.get(k);
				int testBegin = testAnnotation.getBegin();
				int testEnd = testAnnotation.getEnd();

				if(goldBegin == testBegin
					&& goldEnd == testEnd
						){
					MatchedPair newPair = new MatchedPair(jcas);
					newPair.addToIndexes();
					newPair.setGoldAnnotation(goldAnnotation);
					newPair.setTestAnnotation(testAnnotation);
					matchedPairList.add(newPair);
				}       					
			}
			
		}
		// Sized exactly to the match count; with no matches a zero-length array is still stored,
		// so the set never keeps stale pairs.
		FSArray matchedPairArray = new FSArray(jcas, matchedPairList.size());
		matchedPairArray.addToIndexes();
		for (int i = 0; i < matchedPairList.size(); i++) {
			MatchedPair matchedPair = matchedPairList.get(i);
			matchedPairArray.set(i, matchedPair);
		}
		// Overwrites any matched pairs stored by an earlier run.
		comparisonSet.setMatchedAnnotations(matchedPairArray);
}


	/**
	 * Caches one SortedAnnotations per group in the caller's map. The first lookup builds and
	 * stores it, and later lookups for the same group return that instance regardless of the type
	 * or type system passed.
	 */
	private SortedAnnotations getSortedAnnotations(AnnotationGroup goldGroup,
			Type typeToBeCompared,
			HashMap<AnnotationGroup, SortedAnnotations> groupToSorted,
			TypeSystem tsys) {
		SortedAnnotations sorted = groupToSorted.get(goldGroup);
		if (sorted == null) {
			sorted = new SortedAnnotations(goldGroup, typeToBeCompared, tsys);
			groupToSorted.put(goldGroup, sorted);
		} 
		return sorted;
	}
}
