/*
 * Adapts a stdio-based wrapper for one tool by overriding superclass hooks. Documents with no
 * Sentence annotation produce no text. A type map links the protein, sentence, token and
 * constituent types to short names and feature pairs. Features named "pos" are written through a
 * class-to-name lookup instead of the default formatting.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import java.util.HashMap;
import java.util.Map;

import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.ixnomex.shared.syntactic.Sentence;

/**
 * @see SimpleStdioWrapper
 */
public class MedTNER_B extends TypePrefixDefinedSimpleStdioWrapper {

	@Override
	public boolean readLineAtInitialization(String line) {
		return true;
	}

	@Override
	public boolean redirectErrorStream() {
		return false;
	}

	@Override
	public boolean annotationsSortedByOffsets() {
		return false;
	}

	@Override
	public String convertCasToTextLines(JCas cas) {
		// Returns null instead of text when no Sentence annotation is indexed in the CAS.
		if (!cas.getFSIndexRepository()
				.getAllIndexedFS(
						cas.getTypeSystem().getType(
								Sentence.class.getName())).hasNext())
			return null;
		return super.convertCasToTextLines(cas);
	}

	@Override
	public Map<Type, TypeAndFeatureNameMap> getRequiredTypeAndFeatures(
			TypeSystem ts) {
		HashMap<Type, TypeAndFeatureNameMap> typesMap = new HashMap<Type, SimpleStdioWrapper.TypeAndFeatureNameMap>();
		// Each call registers one entry in typesMap, pairing a full type name with another name
		// plus feature-name pairs such as entryname and dbid.
		new TypeAndFeatureNameMap(ts, typesMap,
				"jp.ac.symefen.s.is.www_tsujii.tools.medtner.UniprotProtein",
				"jp.ac.symefen.s.is.www_tsujii.medtner.MedtnerProtein",
				new String[][] { { "entryname", "dbid" },
						{ "metadata", "confidence" },
						{ "externalReference", "accession" } },
				new String[0], true);
		new TypeAndFeatureNameMap(ts, typesMap,
				"jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence",
				"Sentence",
				new String[][] {}, new String[0],
				true);
		// The token and constituent types list "parent" in the separate array and have no renamed
		// feature pairs.
		new TypeAndFeatureNameMap(ts, typesMap,
				"jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuToken",
				"tok",
				new String[][] {}, new String[]{"parent"},
				true);
		new TypeAndFeatureNameMap(ts, typesMap,
				"jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent",
				"cons",
				new String[][] {}, new String[]{"parent"},
				true);
		return typesMap;
	}

	@Override
	public void addFeatureStrings(StringBuffer s, TOP anno, Feature f,
			String featureShortName) {
				if (f.getShortName().equals("pos")) {
					s.append(f.getShortName());
					s.append("=\"");
					// The lookup key is the Java class of the feature value. A class absent from
					// the map appends the text "null" inside the quotes.
					s.append(AnnotatorUtil.posClassToNameMap.get(anno
							.getFeatureValue(f).getClass()));
					s.append("\"");
					s.append(" ");
				} else {
		super.addFeatureStrings(s, anno, f, featureShortName);
				}
	}
}
