/*
 * Copies mention annotation types across anaphoric pairs: when one side of an AnaphoricPair lies
 * on a span carrying configured mention types and the other side's span carries none, annotations
 * of those types are created over the bare span. getMapOfSpansWithTypes indexes the configured
 * types by "begin||end" span key. process builds that map once, then scans the annotation index
 * twice, once per direction, collecting spans to fill. Only after both scans does it create the
 * new annotations. Because the map is built before anything is added, new annotations never
 * trigger further propagation within the same call.
 */
package uk.ac.fenbelia;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;

public class CoreferenceAnnotationMerger extends JCasAnnotator_ImplBase
{

	/**
	 * The parameter is read as a String array of fully qualified type class names. Each class
	 * needs a constructor taking a JCas, plus setBegin(int), setEnd(int) and addToIndexes()
	 * methods, for the reflective creation in process to succeed.
	 */
	private final String PARAM_MENTION_ANNOTATION_TYPE="MentionAnnotationType";
    private String[] arrayOfMentionAnnotationTypes;
    private Vector<String> listOfMentionAnnotationTypes;
    
    public void initialize(UimaContext context) throws ResourceInitializationException
	{
		super.initialize(context);
		arrayOfMentionAnnotationTypes = (String[]) context.getConfigParameterValue(PARAM_MENTION_ANNOTATION_TYPE);
		listOfMentionAnnotationTypes = new Vector<String>();
		for(int i = 0 ; i < arrayOfMentionAnnotationTypes.length ; i++){
			listOfMentionAnnotationTypes.add(arrayOfMentionAnnotationTypes[i]);
		}
	}
    
	/**
	 * Keys are begin and end joined by "||", so a Protein annotation over 10–17 yields "10||17" →
	 * [Protein]. Two annotations of the same type on one span list that type twice, and process
	 * would then create two copies of it.
	 */
	public HashMap<String, Vector<String>> getMapOfSpansWithTypes(JCas aJCas) {
		HashMap<String, Vector<String>> mapOfSpansWithTypes = new HashMap<String, Vector<String>>();
		FSIterator iterator = aJCas.getAnnotationIndex().iterator();
		while (iterator.hasNext()) {   Annotation annotation = (Annotation) iterator.next();
			String annotationType = annotation.getType().getName();
			// Annotations whose type name is not in the configured list are ignored entirely.
			if(listOfMentionAnnotationTypes.contains(annotationType)){
				String span = annotation.getBegin()+"||"+annotation.getEnd();
				if (mapOfSpansWithTypes.get(span) != null) {
					Vector<String> containedTypes = mapOfSpansWithTypes.get(span);
					containedTypes.add(annotationType);
					mapOfSpansWithTypes.put(span,containedTypes);
				} else {
					Vector<String> types = new Vector<String>();
					types.add(annotationType);
					mapOfSpansWithTypes.put(span,types);
				}
			}
		}
		return mapOfSpansWithTypes;
	}
	
	@Override
	public void process(JCas aJCas) {
		HashMap<String, Vector<String>> mapOfSpansWithTypes = getMapOfSpansWithTypes(aJCas);
		FSIterator fsIterator = aJCas.getAnnotationIndex().iterator();
		HashMap<String, Vector<String>> mapOfSpanAnaphorsToADD = new HashMap<String, Vector<String>>();
		while (fsIterator.hasNext()) {   Annotation annotation = (Annotation) fsIterator.next();
			// Matching is by exact type name, so subtypes of AnaphoricPair are not picked up here.
			if (annotation.getType().getName().equals("uk.ac.fenbelia.AnaphoricPair")) {
				AnaphoricPair anaphoricPair = (AnaphoricPair) annotation;
				Mention anaphor = anaphoricPair.getAnaphor();
				Mention antecedent = anaphoricPair.getAntecedent();
				String spanOfAntecedent = antecedent.getBegin()+"||"+antecedent.getEnd();
				String spanOfAnaphor = anaphor.getBegin()+"||"+anaphor.getEnd();	
				// This applies only when the antecedent span is typed and the anaphor span has no
				// configured type. For example, an antecedent "10||17" with [Protein] and an
				// untyped anaphor "40||42" queue Protein for 40–42.
				if(mapOfSpansWithTypes.get(spanOfAntecedent)!=null && mapOfSpansWithTypes.get(spanOfAnaphor) == null){
					Vector<String> labelsToPropagate = mapOfSpansWithTypes.get(spanOfAntecedent);
					Vector<String> listOfTypes = new Vector<String>();
					for(int i = 0 ; i < labelsToPropagate.size();i++){
						listOfTypes.add(labelsToPropagate.get(i));
					}
					// If several pairs share one anaphor span, put replaces the earlier entry, so
					// the last pair in index order decides its types.
					mapOfSpanAnaphorsToADD.put(spanOfAnaphor,listOfTypes);
				}
			}
		}
		// A fresh iterator is needed because the first one is exhausted. This pass mirrors the one
		// above, copying an anaphor's types onto an untyped antecedent.
		fsIterator = aJCas.getAnnotationIndex().iterator();
		HashMap<String, Vector<String>> mapOfSpanAntecedentsToADD = new HashMap<String, Vector<String>>();
		while (fsIterator.hasNext()) {   Annotation annotation = (Annotation) fsIterator.next();
			if (annotation.getType().getName().equals("uk.ac.fenbelia.AnaphoricPair")) {
				AnaphoricPair anaphoricPair = (AnaphoricPair) annotation;
				Mention anaphor = anaphoricPair.getAnaphor();
				Mention antecedent = anaphoricPair.getAntecedent();
				String spanOfAntecedent = antecedent.getBegin()+"||"+antecedent.getEnd();
				String spanOfAnaphor = anaphor.getBegin()+"||"+anaphor.getEnd();	
				if(mapOfSpansWithTypes.get(spanOfAnaphor)!=null && mapOfSpansWithTypes.get(spanOfAntecedent) == null){
					Vector<String> labelsToPropagate = mapOfSpansWithTypes.get(spanOfAnaphor);
					Vector<String> listOfTypes = new Vector<String>();
					for(int i = 0 ; i < labelsToPropagate.size();i++){
						listOfTypes.add(labelsToPropagate.get(i));
					}
					mapOfSpanAntecedentsToADD.put(spanOfAntecedent,listOfTypes);
				}
			}
		}
		Iterator iterator = mapOfSpanAnaphorsToADD.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry pairs = (Map.Entry)iterator.next();
			String spanOfAnaphor = (String) pairs.getKey();
			// The delimiter is escaped because "|" is regex alternation in split; the two parts
			// recover the begin and end offsets.
			int begin = Integer.parseInt(spanOfAnaphor.split("\\|\\|")[0]);
			int end = Integer.parseInt(spanOfAnaphor.split("\\|\\|")[1]);
			Vector<String> listOfTypes = (Vector<String>) pairs.getValue();
			for(int i = 0 ;i < listOfTypes.size();i++){
				 ClassLoader.getSystemClassLoader();
					String classNameToBeLoaded  = listOfTypes.get(i);
					Class myClass = null;
					Constructor ctor = null;
					try {
						// Each type is instantiated through its JCas constructor, given the span,
						// and added to the indexes. Any reflective failure, such as an unknown
						// class or a missing method, is printed and only that type is skipped.
						myClass = Class.forName(classNameToBeLoaded);
						Class[] argTypes = { JCas.class };
					    Constructor constructor = myClass.getDeclaredConstructor(argTypes); 
					    Object[] arguments = {aJCas};
					    Object instance = constructor.newInstance(arguments);
					    Method setBeginMethod = myClass.getMethod("setBegin",int.class);
					    setBeginMethod.invoke(instance, begin);
					    Method setEndMethod = myClass.getMethod("setEnd",int.class);
					    setEndMethod.invoke(instance, end);
					    Method addToIndexesMethod  = myClass.getMethod("addToIndexes");
					    addToIndexesMethod.invoke(instance);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
		// This creation loop runs after the anaphor loop and uses the same reflective steps, so
		// types from both directions end up in the indexes.
		iterator = mapOfSpanAntecedentsToADD.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry pairs = (Map.Entry)iterator.next();
			String spanOfAntecedent = (String) pairs.getKey();
			int begin = Integer.parseInt(spanOfAntecedent.split("\\|\\|")[0]);
			int end = Integer.parseInt(spanOfAntecedent.split("\\|\\|")[1]);
			Vector<String> listOfTypes = (Vector<String>) pairs.getValue();
			for(int i = 0 ;i < listOfTypes.size();i++){
				ClassLoader.getSystemClassLoader();
				String classNameToBeLoaded  = listOfTypes.get(i);
				Class myClass = null;
				Constructor ctor = null;
				try {
					myClass = Class.forName(classNameToBeLoaded);
					Class[] argTypes = { JCas.class };
				    Constructor constructor = myClass.getDeclaredConstructor(argTypes); 
				    Object[] arguments = {aJCas};
				    Object instance = constructor.newInstance(arguments);
				    Method setBeginMethod = myClass.getMethod("setBegin",int.class);
				    setBeginMethod.invoke(instance, begin);
				    Method setEndMethod = myClass.getMethod("setEnd",int.class);
				    setEndMethod.invoke(instance, end);
				    Method addToIndexesMethod  = myClass.getMethod("addToIndexes");
				    addToIndexesMethod.invoke(instance);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
