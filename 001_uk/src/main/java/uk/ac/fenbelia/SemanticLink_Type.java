package uk.ac.fenbelia;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.semantic.LinkedAnnotationSet_Type;

/**
 * @generated
 */
public class SemanticLink_Type extends LinkedAnnotationSet_Type {

	@Override
	protected FSGenerator getFSGenerator() {
		return fsGenerator;
	}

	private final FSGenerator fsGenerator = new FSGenerator() {
		@Override
		public FeatureStructure createFS(int addr, CASImpl cas) {
			if (SemanticLink_Type.this.useExistingInstance) {
				FeatureStructure fs = SemanticLink_Type.this.jcas
						.getJfsFromCaddr(addr);
				if (null == fs) {
					fs = new SemanticLink(addr, SemanticLink_Type.this);
					SemanticLink_Type.this.jcas.putJfsFromCaddr(addr, fs);
					return fs;
				}
				return fs;
			} else
				return new SemanticLink(addr, SemanticLink_Type.this);
		}
	};

	public final static int typeIndexID = SemanticLink.typeIndexID;

	/**
	 * @generated
	 */
	public final static boolean featOkTst = JCasRegistry
			.getFeatOkTst("uk.ac.fenbelia.SemanticLink");

	/** @generated */
	final Feature casFeat_label;

	/** @generated */
	final int casFeatCode_label;

	/**
	 * @generated
	 */
	public int getLabel(int addr) {
		if (featOkTst && casFeat_label == null)
			jcas
					.throwFeatMissing("label", "uk.ac.fenbelia.SemanticLink");
		return ll_cas.ll_getRefValue(addr, casFeatCode_label);
	}

	/**
	 * @generated
	 */
	public void setLabel(int addr, int v) {
		if (featOkTst && casFeat_label == null)
			jcas
					.throwFeatMissing("label", "uk.ac.fenbelia.SemanticLink");
		ll_cas.ll_setRefValue(addr, casFeatCode_label, v);
	}

	/** @generated */
	final Feature casFeat_source;

	/** @generated */
	final int casFeatCode_source;

	/**
	 * @generated
	 */
	public int getSource(int addr) {
		if (featOkTst && casFeat_source == null)
			jcas
					.throwFeatMissing("source", "uk.ac.fenbelia.SemanticLink");
		return ll_cas.ll_getRefValue(addr, casFeatCode_source);
	}

	/**
	 * @generated
	 */
	public void setSource(int addr, int v) {
		if (featOkTst && casFeat_source == null)
			jcas
					.throwFeatMissing("source", "uk.ac.fenbelia.SemanticLink");
		ll_cas.ll_setRefValue(addr, casFeatCode_source, v);
	}

	/** @generated */
	final Feature casFeat_target;

	/** @generated */
	final int casFeatCode_target;

	/**
	 * @generated
	 */
	public int getTarget(int addr) {
		if (featOkTst && casFeat_target == null)
			jcas
					.throwFeatMissing("target", "uk.ac.fenbelia.SemanticLink");
		return ll_cas.ll_getRefValue(addr, casFeatCode_target);
	}

	/**
	 * @generated
	 */
	public void setTarget(int addr, int v) {
		if (featOkTst && casFeat_target == null)
			jcas
					.throwFeatMissing("target", "uk.ac.fenbelia.SemanticLink");
		ll_cas.ll_setRefValue(addr, casFeatCode_target, v);
	}

	/** @generated */
	final Feature casFeat_labelString;

	/** @generated */
	final int casFeatCode_labelString;

	/**
	 * @generated
	 */
	public String getLabelString(int addr) {
		if (featOkTst && casFeat_labelString == null)
			jcas.throwFeatMissing("labelString",
					"uk.ac.fenbelia.SemanticLink");
		return ll_cas.ll_getStringValue(addr, casFeatCode_labelString);
	}

	/**
	 * @generated
	 */
	public void setLabelString(int addr, String v) {
		if (featOkTst && casFeat_labelString == null)
			jcas.throwFeatMissing("labelString",
					"uk.ac.fenbelia.SemanticLink");
		ll_cas.ll_setStringValue(addr, casFeatCode_labelString, v);
	}

	/**
	 * initialize variables to correspond with Cas Type and Features
	 * 
	 * @generated
	 */
	public SemanticLink_Type(JCas jcas, Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType(
				(TypeImpl) this.casType, getFSGenerator());

		casFeat_label = jcas.getRequiredFeatureDE(casType, "label",
				"org.ixnomex.shared.label.DependencyLabel", featOkTst);
		casFeatCode_label = (null == casFeat_label) ? JCas.INVALID_FEATURE_CODE
				: ((FeatureImpl) casFeat_label).getCode();

		casFeat_source = jcas.getRequiredFeatureDE(casType, "source",
				"uima.cas.TOP", featOkTst);
		casFeatCode_source = (null == casFeat_source) ? JCas.INVALID_FEATURE_CODE
				: ((FeatureImpl) casFeat_source).getCode();

		casFeat_target = jcas.getRequiredFeatureDE(casType, "target",
				"uima.cas.TOP", featOkTst);
		casFeatCode_target = (null == casFeat_target) ? JCas.INVALID_FEATURE_CODE
				: ((FeatureImpl) casFeat_target).getCode();

		casFeat_labelString = jcas.getRequiredFeatureDE(casType,
				"labelString", "uima.cas.String", featOkTst);
		casFeatCode_labelString = (null == casFeat_labelString) ? JCas.INVALID_FEATURE_CODE
				: ((FeatureImpl) casFeat_labelString).getCode();

	}
}
