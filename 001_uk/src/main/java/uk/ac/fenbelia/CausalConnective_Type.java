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

/**
 * @generated */
public class CausalConnective_Type extends DiscourseCue_Type {
	/** @generated */
	@Override
	protected FSGenerator getFSGenerator() {
		return fsGenerator;
	}

	/** @generated */
	private final FSGenerator fsGenerator = new FSGenerator() {
		public FeatureStructure createFS(int addr, CASImpl cas) {
			if (CausalConnective_Type.this.useExistingInstance) {
				// Return eq fs instance if already created
				FeatureStructure fs = jcas.getJfsFromCaddr(addr);
				if (null == fs) {
					fs = new CausalConnective(addr, CausalConnective_Type.this);
					jcas.putJfsFromCaddr(addr, fs);
					return fs;
				}
				return fs;
			} else
				return new CausalConnective(addr, CausalConnective_Type.this);
		}
	};

	/** @generated */
	public final static int typeIndexID = CausalConnective.typeIndexID;

	/**
	 * @generated
	 * @modifiable
	 */
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.CausalConnective");

	/** @generated */
	final Feature casFeat_coveredText;

	/** @generated */
	final int casFeatCode_coveredText;

	/** @generated */
	public String getCoveredText(int addr) {
		if (featOkTst && casFeat_coveredText == null)
			jcas.throwFeatMissing("coveredText", "uk.ac.fenbelia.CausalConnective");
		return ll_cas.ll_getStringValue(addr, casFeatCode_coveredText);
	}

	/** @generated */
	public void setCoveredText(int addr, String v) {
		if (featOkTst && casFeat_coveredText == null)
			jcas.throwFeatMissing("coveredText", "uk.ac.fenbelia.CausalConnective");
		ll_cas.ll_setStringValue(addr, casFeatCode_coveredText, v);
	}

	/** @generated */
	final Feature casFeat_linkedAnnotationSets;

	/** @generated */
	final int casFeatCode_linkedAnnotationSets;

	/** @generated */
	public int getLinkedAnnotationSets(int addr) {
		if (featOkTst && casFeat_linkedAnnotationSets == null)
			jcas.throwFeatMissing("linkedAnnotationSets", "uk.ac.fenbelia.CausalConnective");
		return ll_cas.ll_getRefValue(addr, casFeatCode_linkedAnnotationSets);
	}

	/** @generated */
	public void setLinkedAnnotationSets(int addr, int v) {
		if (featOkTst && casFeat_linkedAnnotationSets == null)
			jcas.throwFeatMissing("linkedAnnotationSets", "uk.ac.fenbelia.CausalConnective");
		ll_cas.ll_setRefValue(addr, casFeatCode_linkedAnnotationSets, v);
	}

	/** @generated */
	public int getLinkedAnnotationSets(int addr, int i) {
		if (featOkTst && casFeat_linkedAnnotationSets == null)
			jcas.throwFeatMissing("linkedAnnotationSets", "uk.ac.fenbelia.CausalConnective");
		if (lowLevelTypeChecks)
			return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_linkedAnnotationSets),
					i, true);
		jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_linkedAnnotationSets), i);
		return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_linkedAnnotationSets),
				i);
	}

	/** @generated */
	public void setLinkedAnnotationSets(int addr, int i, int v) {
		if (featOkTst && casFeat_linkedAnnotationSets == null)
			jcas.throwFeatMissing("linkedAnnotationSets", "uk.ac.fenbelia.CausalConnective");
		if (lowLevelTypeChecks)
			ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_linkedAnnotationSets), i,
					v, true);
		jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_linkedAnnotationSets), i);
		ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_linkedAnnotationSets), i, v);
	}

	/** @generated */
	final Feature casFeat_listOfFragments;

	/** @generated */
	final int casFeatCode_listOfFragments;

	/** @generated */
	public int getListOfFragments(int addr) {
		if (featOkTst && casFeat_listOfFragments == null)
			jcas.throwFeatMissing("listOfFragments", "uk.ac.fenbelia.CausalConnective");
		return ll_cas.ll_getRefValue(addr, casFeatCode_listOfFragments);
	}

	/** @generated */
	public void setListOfFragments(int addr, int v) {
		if (featOkTst && casFeat_listOfFragments == null)
			jcas.throwFeatMissing("listOfFragments", "uk.ac.fenbelia.CausalConnective");
		ll_cas.ll_setRefValue(addr, casFeatCode_listOfFragments, v);
	}

	/** @generated */
	public int getListOfFragments(int addr, int i) {
		if (featOkTst && casFeat_listOfFragments == null)
			jcas.throwFeatMissing("listOfFragments", "uk.ac.fenbelia.CausalConnective");
		if (lowLevelTypeChecks)
			return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_listOfFragments), i,
					true);
		jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_listOfFragments), i);
		return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_listOfFragments), i);
	}

	/** @generated */
	public void setListOfFragments(int addr, int i, int v) {
		if (featOkTst && casFeat_listOfFragments == null)
			jcas.throwFeatMissing("listOfFragments", "uk.ac.fenbelia.CausalConnective");
		if (lowLevelTypeChecks)
			ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_listOfFragments), i, v,
					true);
		jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_listOfFragments), i);
		ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_listOfFragments), i, v);
	}

	/** initialize variables to correspond with Cas Type and Features
	 * @generated */
	public CausalConnective_Type(JCas jcas, Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());

		casFeat_coveredText = jcas.getRequiredFeatureDE(casType, "coveredText", "uima.cas.String",
				featOkTst);
		casFeatCode_coveredText = (null == casFeat_coveredText) ? JCas.INVALID_FEATURE_CODE
				: ((FeatureImpl) casFeat_coveredText).getCode();

		casFeat_linkedAnnotationSets = jcas.getRequiredFeatureDE(casType, "linkedAnnotationSets",
				"uima.cas.FSArray", featOkTst);
		casFeatCode_linkedAnnotationSets = (null == casFeat_linkedAnnotationSets) ? JCas.INVALID_FEATURE_CODE
				: ((FeatureImpl) casFeat_linkedAnnotationSets).getCode();

		casFeat_listOfFragments = jcas.getRequiredFeatureDE(casType, "listOfFragments",
				"uima.cas.FSArray", featOkTst);
		casFeatCode_listOfFragments = (null == casFeat_listOfFragments) ? JCas.INVALID_FEATURE_CODE
				: ((FeatureImpl) casFeat_listOfFragments).getCode();

	}
}
