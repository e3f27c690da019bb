package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP;
import org.ixnomex.shared.AnnotationMetadata;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.label.POS;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;

/**
 * A wrapper whose tool answers with stand-off annotation lines
 * <code>begin end toolSideType name="value" name="value" ...</code>
 * (begin, end and type separated by white space). {@link #updateCas} turns one such line into a
 * feature structure; the collection readers that take the same records call it too.
 */
public abstract class StdioWrapper extends AbstractStdioWrapper {

	private static final Pattern attributePattern = Pattern.compile("(\\S+?)=\"(.*?)\"(?=\\s|$)");

	/**
	 * Creates the feature structure that one annotation line describes.
	 * 
	 * @param line the line, e.g. <code>3 8 Protein dbid="P1" confidence="0.5"</code>
	 * @param aJCas the CAS to update
	 * @param uimaSideAnnotations the annotations sent to the tool: a reference value
	 *          <code>u</code><i>k</i> stands for the k-th of them
	 * @param typesMap the tool-side type and feature names of the UIMA types
	 * @param toolSideIds feature structures created earlier under their tool-side <code>id</code>
	 *          attribute, which later lines may refer to; may be null
	 * @param newAnnotations when not null, the new feature structure is added to this list instead
	 *          of the CAS indexes, and the caller indexes it later
	 * @return the new feature structure, or null when the line names no known type
	 */
	public static TOP updateCas(String line, JCas aJCas, ArrayList<TOP> uimaSideAnnotations,
			Map<Type, SimpleStdioWrapper.TypeAndFeatureNameMap> typesMap,
			Map<String, TOP> toolSideIds, List<TOP> newAnnotations) {
		String[] fields = line.trim().split("\\s+", 4);
		if (fields.length < 3) {
			return null;
		}
		SimpleStdioWrapper.TypeAndFeatureNameMap typeMap = null;
		for (SimpleStdioWrapper.TypeAndFeatureNameMap candidate : typesMap.values()) {
			if (candidate.getToolSideTypeNames().contains(fields[2])) {
				typeMap = candidate;
			}
		}
		if (typeMap == null) {
			return null;
		}
		CAS cas = aJCas.getCas();
		TypeSystem ts = cas.getTypeSystem();
		Type type = typeMap.getType();
		TOP fs;
		if (ts.subsumes(cas.getAnnotationType(), type)) {
			try {
				fs = (TOP) cas.createAnnotation(type, Integer.parseInt(fields[0]), Integer.parseInt(fields[1]));
			} catch (NumberFormatException e) {
				return null;
			}
		} else {
			fs = (TOP) cas.createFS(type);
		}
		Matcher matcher = attributePattern.matcher(fields.length > 3 ? fields[3] : "");
		while (matcher.find()) {
			String toolSideName = matcher.group(1);
			String value = matcher.group(2);
			if (toolSideName.equals("id") && toolSideIds != null) {
				toolSideIds.put(value, fs);
			}
			Feature feature = typeMap.getFeature(toolSideName);
			if (feature != null) {
				setFeatureValue(aJCas, fs, feature, value, uimaSideAnnotations, toolSideIds);
			}
		}
		if (newAnnotations != null) {
			newAnnotations.add(fs);
		} else {
			fs.addToIndexes();
		}
		return fs;
	}

	/**
	 * Sets a feature from its tool-side value: primitive values as they are, a confidence as
	 * metadata, an identifier as an external reference, a POS tag as its label, and otherwise
	 * references (<code>u</code><i>k</i> or a tool-side id, several separated by spaces).
	 */
	private static void setFeatureValue(JCas aJCas, TOP fs, Feature feature, String value,
			ArrayList<TOP> uimaSideAnnotations, Map<String, TOP> toolSideIds) {
		Type range = feature.getRange();
		TypeSystem ts = aJCas.getTypeSystem();
		try {
			if (range.isPrimitive()) {
				fs.setFeatureValueFromString(feature, value);
			} else if (range.getName().equals(AnnotationMetadata.class.getName())) {
				AnnotationMetadata metadata = new AnnotationMetadata(aJCas);
				metadata.setConfidence(Float.parseFloat(value));
				metadata.addToIndexes();
				fs.setFeatureValue(feature, metadata);
			} else if (range.getName().equals(ExternalReference.class.getName())) {
				ExternalReference reference = new ExternalReference(aJCas);
				reference.setID(value);
				reference.addToIndexes();
				fs.setFeatureValue(feature, reference);
			} else if (ts.subsumes(ts.getType(POS.class.getName()), range)) {
				fs.setFeatureValue(feature, AnnotatorUtil.getPosInstance(aJCas, value));
			} else {
				ArrayList<TOP> referred = new ArrayList<TOP>();
				for (String ref : value.trim().split("\\s+")) {
					TOP target = null;
					if (ref.matches("u\\d+") && uimaSideAnnotations != null
							&& Integer.parseInt(ref.substring(1)) < uimaSideAnnotations.size()) {
						target = uimaSideAnnotations.get(Integer.parseInt(ref.substring(1)));
					} else if (toolSideIds != null) {
						target = toolSideIds.get(ref);
					}
					if (target != null) {
						referred.add(target);
					}
				}
				if (range.isArray()) {
					FSArray array = toFSArray(aJCas, referred);
					if (feature.getShortName().equals("linkedAnnotationSets")) {
						// the referred annotations form one linked set
						LinkedAnnotationSet set = new LinkedAnnotationSet(aJCas);
						set.setLinkedAnnotations(array);
						set.addToIndexes();
						array = toFSArray(aJCas, List.of(set));
					}
					fs.setFeatureValue(feature, array);
				} else if (!referred.isEmpty()) {
					fs.setFeatureValue(feature, referred.get(0));
				}
			}
		} catch (RuntimeException e) {
			System.err.println("cannot set " + feature.getShortName() + "=\"" + value + "\": " + e);
		} catch (ReflectiveOperationException e) {
			System.err.println("cannot set " + feature.getShortName() + "=\"" + value + "\": " + e);
		}
	}

	private static FSArray toFSArray(JCas aJCas, List<? extends FeatureStructure> elements) {
		FSArray array = new FSArray(aJCas, elements.size());
		for (int i = 0; i < elements.size(); i++) {
			array.set(i, elements.get(i));
		}
		array.addToIndexes();
		return array;
	}
}
