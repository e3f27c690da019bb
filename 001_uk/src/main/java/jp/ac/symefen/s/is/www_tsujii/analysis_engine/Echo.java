/*
 * Wraps an external Java program as a stdio annotator that is given POSToken annotations. The
 * inherited commands and baseDirectoryName fields take precedence, and the defaults below are used
 * only when they are null.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.cas.TOP;

/**
 * Runs the Java class jp.ac.symefen.s.is.www_tsujii.Echo as a child process and sends it POSToken
 * annotations.
 */
public class Echo extends TypePrefixDefinedSimpleStdioWrapper {

	public File getBaseDirectory() {
		// The fallback is a fixed Windows JDK bin directory, used only when baseDirectoryName is
		// null.
		return baseDirectoryName != null ? super.getBaseDirectory() : new File("c:/Program Files/Java/jdk1.6.0/bin/");
	}

	public String[] getCommand(String os) {
		return commands != null ? commands : new String[] {"java", "jp.ac.symefen.s.is.www_tsujii.Echo"};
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

	/**
	 * Asks only for POSToken, with no feature name pairs. The constructor is given typesMap and
	 * its result is not kept, so any entries come from the constructor itself.
	 */
	public Map<Type, TypeAndFeatureNameMap> getRequiredTypeAndFeatures(TypeSystem typeSystem) {
		HashMap<Type, TypeAndFeatureNameMap> typesMap = new HashMap<Type, TypeAndFeatureNameMap>();
		new TypeAndFeatureNameMap(typeSystem, typesMap, "org.ixnomex.shared.syntactic.POSToken", "POSToken",
								  new String[0][0], new String[0], true);
		return typesMap;
	}

	public void addFeatureStrings(StringBuffer stringBuilder, TOP top,
								   Feature feature,
								   String featureShortName) {
		// A "pos" feature is written as pos="NAME" followed by a space. NAME is the value looked
		// up in AnnotatorUtil.posClassToNameMap by the class of the feature's value; any other
		// feature goes to the superclass.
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
