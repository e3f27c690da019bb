/*
 * Wraps the MedT_NER program as a stdio annotator that is given proteins, sentences, tokens and
 * Enju constituents. The inherited commands and baseDirectoryName fields take precedence, and the
 * fixed defaults below are used only when they are null. A CAS without any Sentence is not
 * converted, and pos features are written as names taken from AnnotatorUtil.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.ixnomex.shared.syntactic.Sentence;

public class MedTNER extends TypePrefixDefinedSimpleStdioWrapper {

	public File getBaseDirectory() {
		return baseDirectoryName != null ? super.getBaseDirectory() : new File("/home/users/bjones/public/UIMA-MedT_NER/ver2/MedT_NER/");
	}

	public String[] getCommand(String os) {
		// The fallback command names a fixed executable with model and data files given as
		// relative paths.
		return commands != null ? commands : new String[]{"/home/users/bjones/public/UIMA-MedT_NER/ver2/MedT_NER/medt_ner", "-a", "UIMA", "-u",
				"data/uniprot_light.txt", "-g", "data/gena.txt", "-abst", "data/abstracts.txt", "-spec",
				"data/spec_context.txt", "-ext", "data/ext_context.txt", "-m", "model/filter.output",
				"-d", "model/filter.dict", "-dm", "model/disamb.output",
				"-dd", "model/disamb.dict", "-init", "data/init_file.mtn"};
	}

	public boolean readLineAtInitialization(String line) {
		return true;
	}

	public boolean redirectErrorStream() {
		return false;
	}

	public boolean annotationsSortedByOffsets() {
		return false;
	}

	public String convertCasToTextLines(JCas jcas) {
		// Checks for at least one indexed Sentence. If there is none it returns null instead of
		// converting the CAS.
		if (!jcas.getFSIndexRepository().getAllIndexedFS(
					jcas.getTypeSystem().getType(Sentence.class.getName())).hasNext()) {
			return null;
		}
		return super.convertCasToTextLines(jcas);
	}

	public Map<Type, TypeAndFeatureNameMap> getRequiredTypeAndFeatures(TypeSystem typeSystem) {
		HashMap<Type, TypeAndFeatureNameMap> typesMap = new HashMap<Type, TypeAndFeatureNameMap>();
		// The constructors are given typesMap and their results are discarded, so any entries come
		// from them. The protein type is passed twice, with two different short names.
		new TypeAndFeatureNameMap(typeSystem, typesMap,
								  "jp.ac.symefen.s.is.www_tsujii.tools.medtner.MedtnerProtein", "Protein",
								  new String[][] {},
								  new String[0], true);
		new TypeAndFeatureNameMap(typeSystem, typesMap,
								  "jp.ac.symefen.s.is.www_tsujii.tools.medtner.MedtnerProtein", "jp.ac.symefen.s.is.www_tsujii.medtner.MedtnerProtein",
								  new String[][] {},
								  new String[0], true);
		new TypeAndFeatureNameMap(typeSystem, typesMap,
								  "org.ixnomex.shared.syntactic.Sentence", "Sentence",
								  new String[0][], new String[0], true);
		// RichToken passes name pairs for pos and base, and EnjuConstituent passes "parent" in the
		// second array.
		new TypeAndFeatureNameMap(typeSystem, typesMap,
								  "org.ixnomex.shared.syntactic.RichToken", "tok",
								  new String[][] {{"pos", "pos"}, {"base", "base"}},
								  new String[0], true);
		new TypeAndFeatureNameMap(typeSystem, typesMap,
								  "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent", "cons",
								  new String[0][],
								  new String[] {"parent"},
								  true);
		return typesMap;
	}

	public void addFeatureStrings(StringBuffer stringBuilder, TOP top, Feature feature, String featureShortName) {
		// A "pos" feature becomes pos="NAME" followed by a space. NAME comes from
		// AnnotatorUtil.posClassToNameMap, keyed by the class of the feature value; other features
		// use the superclass.
		if (feature.getShortName().equals("pos")) {
			stringBuilder.append(feature.getShortName());
			stringBuilder.append("=\"");
			stringBuilder.append(AnnotatorUtil.posClassToNameMap.get(top.getFeatureValue(feature).getClass()));
			stringBuilder.append("\"");
			stringBuilder.append(" ");
		} else {
			super.addFeatureStrings(stringBuilder, top, feature, featureShortName);
		}
	}
}
