package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * A wrapper for a tool that reads a whole document with its annotations and answers new
 * annotations. Per CAS the tool gets one record:
 * 
 * <pre>
 * N                       (the number of characters of the text)
 * text                    (N characters, then a line end)
 * begin	end	toolSideType name="value" ...   (one line per annotation)
 *                         (an empty line)
 * </pre>
 * 
 * A feature that refers to another sent annotation is written <code>u</code><i>k</i>, k being
 * its index among the sent lines. The tool answers annotation lines of the same form, closed by
 * an empty line; see {@link StdioWrapper#updateCas}. Subclasses name the UIMA types to send and
 * take back, with their tool-side names, in {@link #getRequiredTypeAndFeatures(TypeSystem)}.
 */
public abstract class SimpleStdioWrapper extends StdioWrapper {

	/**
	 * The tool-side names of one UIMA type and of its features. A new map registers itself in the
	 * given types map; when the type is already registered, its tool-side name is added to the
	 * registered map as another name under which the tool may answer. A type missing from the
	 * type system is not registered.
	 */
	public static class TypeAndFeatureNameMap {
		private Type type;
		private List<String> toolSideTypeNames = new ArrayList<String>();
		private Map<String, String> uimaToToolFeatureNames = new LinkedHashMap<String, String>();
		private List<String> referenceFeatureNames;
		private boolean allFeatures;

		/**
		 * @param typeSystem the type system
		 * @param typesMap the map to register in
		 * @param uimaSideTypeName the UIMA type name
		 * @param toolSideTypeName the type name in the tool's lines
		 * @param featureNamePairs pairs {UIMA feature, tool-side name}
		 * @param referenceFeatureNames UIMA features whose values are sent as references
		 * @param allFeatures true to send the other features too, under their own names
		 */
		public TypeAndFeatureNameMap(TypeSystem typeSystem, Map<Type, TypeAndFeatureNameMap> typesMap,
				String uimaSideTypeName, String toolSideTypeName, String[][] featureNamePairs,
				String[] referenceFeatureNames, boolean allFeatures) {
			this.type = typeSystem.getType(uimaSideTypeName);
			this.toolSideTypeNames.add(toolSideTypeName);
			for (String[] pair : featureNamePairs) {
				uimaToToolFeatureNames.put(pair[0], pair[1]);
			}
			this.referenceFeatureNames = Arrays.asList(referenceFeatureNames);
			this.allFeatures = allFeatures;
			if (type == null) {
				return;
			}
			TypeAndFeatureNameMap registered = typesMap.get(type);
			if (registered != null) {
				registered.toolSideTypeNames.add(toolSideTypeName);
			} else {
				typesMap.put(type, this);
			}
		}

		public Type getType() {
			return type;
		}

		public List<String> getToolSideTypeNames() {
			return toolSideTypeNames;
		}

		/**
		 * @return the tool-side name of a feature, or null when the feature is not sent
		 */
		public String getToolSideFeatureName(Feature feature) {
			String name = feature.getShortName();
			if (uimaToToolFeatureNames.containsKey(name)) {
				return uimaToToolFeatureNames.get(name);
			}
			if (name.equals("sofa") || name.equals("begin") || name.equals("end")) {
				return null;
			}
			return allFeatures || referenceFeatureNames.contains(name) ? name : null;
		}

		/**
		 * @return the UIMA feature that a tool-side attribute name stands for, or null
		 */
		public Feature getFeature(String toolSideFeatureName) {
			for (Feature feature : type.getFeatures()) {
				if (toolSideFeatureName.equals(getToolSideFeatureName(feature))) {
					return feature;
				}
			}
			return null;
		}

		public boolean isReferenceFeature(Feature feature) {
			return referenceFeatureNames.contains(feature.getShortName());
		}
	}

	private Map<Type, TypeAndFeatureNameMap> typesMap;
	private ArrayList<TOP> uimaSideAnnotations = new ArrayList<TOP>();
	private HashMap<String, TOP> toolSideIds = new HashMap<String, TOP>();
	private ArrayList<TOP> newAnnotations = new ArrayList<TOP>();

	/**
	 * @return true to send the annotations in the order of
	 *         {@link AbstractStdioWrapper#annotationComparator} rather than index order
	 */
	public abstract boolean annotationsSortedByOffsets();

	/**
	 * @return the UIMA types that are sent and taken back, with their tool-side names
	 */
	public abstract Map<Type, TypeAndFeatureNameMap> getRequiredTypeAndFeatures(TypeSystem ts);

	/**
	 * Orders the annotations to send; by default they stay as they are.
	 */
	public ArrayList<TOP> sortAnnotation(ArrayList<TOP> annotations) {
		return annotations;
	}

	public String getBegin(Annotation annot) {
		return Integer.toString(annot.getBegin());
	}

	public String getEnd(Annotation annot) {
		return Integer.toString(annot.getEnd());
	}

	@Override
	public String convertCasToTextLines(JCas aJCas) {
		TypeSystem ts = aJCas.getTypeSystem();
		typesMap = getRequiredTypeAndFeatures(ts);
		ArrayList<TOP> annotations = new ArrayList<TOP>();
		FSIterator<FeatureStructure> iterator = aJCas.getFSIndexRepository().getAllIndexedFS(ts.getTopType());
		while (iterator.hasNext()) {
			TOP fs = (TOP) iterator.next();
			if (getTypeAndFeatureNameMap(ts, fs) != null) {
				annotations.add(fs);
			}
		}
		if (annotationsSortedByOffsets()) {
			Collections.sort(annotations, annotationComparator);
		}
		uimaSideAnnotations = sortAnnotation(annotations);
		toolSideIds.clear();
		newAnnotations.clear();

		String text = aJCas.getDocumentText() == null ? "" : aJCas.getDocumentText();
		StringBuffer buf = new StringBuffer();
		buf.append(text.length()).append('\n').append(text).append('\n');
		for (TOP fs : uimaSideAnnotations) {
			TypeAndFeatureNameMap featureMap = getTypeAndFeatureNameMap(ts, fs);
			if (fs instanceof Annotation) {
				buf.append(getBegin((Annotation) fs)).append('\t').append(getEnd((Annotation) fs));
			} else {
				buf.append("-\t-");
			}
			buf.append('\t').append(featureMap.getToolSideTypeNames().get(0)).append(' ');
			addAllFeatureStrings(buf, fs, featureMap, uimaSideAnnotations);
			buf.append('\n');
		}
		buf.append('\n');
		return buf.toString();
	}

	/**
	 * @return the map of the nearest registered type of the feature structure, or null
	 */
	private TypeAndFeatureNameMap getTypeAndFeatureNameMap(TypeSystem ts, TOP fs) {
		for (Type type = fs.getType(); type != null; type = ts.getParent(type)) {
			if (typesMap.containsKey(type)) {
				return typesMap.get(type);
			}
		}
		return null;
	}

	/**
	 * Writes the features of an annotation: references as <code>name="u</code><i>k</i>
	 * <code>"</code>, the others through {@link #addFeatureStrings}. Unset values are left out.
	 */
	public void addAllFeatureStrings(StringBuffer buf, TOP uimaSideAnnot, TypeAndFeatureNameMap featureMap,
			ArrayList<TOP> uimaSideAnnotations) {
		for (Feature feature : featureMap.getType().getFeatures()) {
			String toolSideName = featureMap.getToolSideFeatureName(feature);
			if (toolSideName == null) {
				continue;
			}
			if (feature.getRange().isPrimitive() ? uimaSideAnnot.getFeatureValueAsString(feature) == null
					: uimaSideAnnot.getFeatureValue(feature) == null) {
				continue;
			}
			if (featureMap.isReferenceFeature(feature)) {
				int index = uimaSideAnnotations.indexOf(uimaSideAnnot.getFeatureValue(feature));
				if (index >= 0) {
					buf.append(toolSideName).append("=\"u").append(index).append("\" ");
				}
			} else {
				addFeatureStrings(buf, uimaSideAnnot, feature, toolSideName);
			}
		}
	}

	/**
	 * Writes one feature as <code>name="value" </code>; only primitive values are written here.
	 */
	public void addFeatureStrings(StringBuffer buf, TOP fs, Feature feature, String toolSideFeatureName) {
		if (feature.getRange().isPrimitive()) {
			buf.append(toolSideFeatureName).append("=\"").append(fs.getFeatureValueAsString(feature)).append("\" ");
		}
	}

	/**
	 * Takes one answer line; the empty line ends the document.
	 */
	@Override
	public boolean readLineAndUpdateCas(String line, JCas aJCas) {
		if (emptyStringPattern.matcher(line).matches()) {
			return true;
		}
		updateCas(line, aJCas, uimaSideAnnotations, typesMap, toolSideIds, newAnnotations);
		return false;
	}

	/**
	 * Indexes the annotations the tool answered, once all their lines are read.
	 */
	@Override
	public void processEnd(JCas aJCas) {
		for (TOP fs : newAnnotations) {
			fs.addToIndexes();
		}
		newAnnotations.clear();
	}

	@Override
	public void recoverProcess() {
	}
}
