package jp.ac.symefen.s.is.www_tsujii.collection_reader;

import java.util.HashMap;
import java.util.Map;

import org.apache.uima.cas.Feature;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * A stand-off annotation read from a corpus file, kept until its CAS is made: the JCas class of
 * the annotation and its values by feature name ("begin" and "end" as strings, other features as
 * strings or as the stand-off annotations they refer to, e.g. "entity1" of an interaction).
 */
public class StandOffAnnotation {
	private Class kind;
	private HashMap<String, Object> featureValueMap;

	public StandOffAnnotation(Class kind, HashMap<String, Object> featureValueMap) {
		this.kind = kind;
		this.featureValueMap = featureValueMap;
	}

	public HashMap<String, Object> getFeatureValueMap() {
		return featureValueMap;
	}

	/**
	 * Makes the annotation (not indexed). Features the type has are set, references through the
	 * annotations already made; an annotation without offsets spans the annotations it refers to.
	 */
	public TOP createAnnotation(JCas jcas, HashMap<StandOffAnnotation, TOP> created) {
		TOP annotation;
		try {
			annotation = (TOP) kind.getConstructor(JCas.class).newInstance(jcas);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot make a " + kind.getName(), e);
		}
		int begin = Integer.MAX_VALUE;
		int end = 0;
		for (Map.Entry<String, Object> entry : featureValueMap.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof StandOffAnnotation) {
				TOP referred = created.get(value);
				if (referred instanceof Annotation) {
					begin = Math.min(begin, ((Annotation) referred).getBegin());
					end = Math.max(end, ((Annotation) referred).getEnd());
				}
				value = referred;
			}
			Feature feature = annotation.getType().getFeatureByBaseName(entry.getKey());
			if (feature == null || value == null) {
				continue;
			}
			if (value instanceof TOP) {
				annotation.setFeatureValue(feature, (TOP) value);
			} else {
				annotation.setFeatureValueFromString(feature, value.toString());
			}
		}
		if (annotation instanceof Annotation && !featureValueMap.containsKey("begin") && begin <= end) {
			((Annotation) annotation).setBegin(begin);
			((Annotation) annotation).setEnd(end);
		}
		return annotation;
	}
}
