/*
 * Sends SteppTagger tokens and POS tokens to an external token corrector through the type-prefix
 * stdio wrapper, each carrying its POS. After the inherited result handling in processEnd, it
 * removes the SteppToken annotations from the CAS indexes. Only the corrected POSToken annotations
 * are left behind from that exchange.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.ac.symefen.s.is.www_tsujii.tools.stepptagger.SteppToken;
import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.cas.FSIndexRepository;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;

/**
 * BiocreativeII5TokenCorrector
 * 
 */
public class BiocreativeII5TokenCorrector extends
		TypePrefixDefinedSimpleStdioWrapper {

	@Override
	public boolean readLineAtInitialization(String line) {
		return true;
	}

	@Override
	public boolean redirectErrorStream() {
		return false;
	}

	/**
	 * Annotations are not requested in offset order.
	 */
	@Override
	public boolean annotationsSortedByOffsets() {
		return false;
	}

	@Override
	public void processEnd(JCas jcas) {
		// The superclass runs first, so its handling of the tool output is finished before any
		// input token is removed.
		super.processEnd(jcas);

		// remove the input tokens once the corrected ones are in the CAS
		ArrayList<TOP> parentAnnots = new ArrayList<TOP>();
		
		FSIndexRepository indexes = jcas.getFSIndexRepository();
		// All SteppTokens are collected first and removed in a second loop, so the index is not
		// changed while its iterator is walking it.
		FSIterator iter1 = indexes.getAllIndexedFS(jcas.getTypeSystem().getType(SteppToken.class.getName()));
		while (iter1 .hasNext()) {
			TOP parentFS = (TOP) iter1.next();
			parentAnnots.add(parentFS);
		}
		
		for (TOP fs : parentAnnots) {
			fs.removeFromIndexes();
		}
	}

	
	@Override
	public String convertCasToTextLines(JCas jcas) {
		return super.convertCasToTextLines(jcas);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * jp.ac.symefen.s.is.www_tsujii.analysis_engine.SimpleStdioWrapper#getRequiredTypeAndFeatures
	 * (org.apache.uima.cas.TypeSystem)
	 */
	@Override
	public Map<Type, TypeAndFeatureNameMap> getRequiredTypeAndFeatures(
			TypeSystem ts) {
		HashMap<Type, TypeAndFeatureNameMap> typesMap = new HashMap<Type, TypeAndFeatureNameMap>();
		// SteppToken goes out as "tok" and POSToken as "retok", both with their pos feature under
		// the same name.
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"jp.ac.symefen.s.is.www_tsujii.tools.stepptagger.SteppToken",
				"tok",
				new String [][]{{"pos", "pos"}},
				new String[]{},
				true);
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"org.ixnomex.shared.syntactic.POSToken",
				"retok",
				new String [][]{{"pos", "pos"}},
				new String[]{},
				true);
		
		return typesMap;
	}


	@Override
	public void addFeatureStrings(StringBuffer buf, TOP fs, Feature feature,
			String toolSideFeatureName) {
		if (feature.getShortName().equals("pos")) {
			buf.append(feature.getShortName());
			buf.append("=\"");
			// The POS is written as the name that AnnotatorUtil.posClassToNameMap gives for the
			// value's Java class, not the UIMA type name.
			buf.append(AnnotatorUtil.posClassToNameMap.get(fs.getFeatureValue(feature).getClass()));
			buf.append("\"");
			buf.append(" ");
		} else {
			super.addFeatureStrings(buf, fs, feature, toolSideFeatureName);
		}
	}

}
