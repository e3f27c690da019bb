package gov.nih.nlm.nls.metamap.uima.ts;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

/** 
 * @generated */
public class Document_Type extends Annotation_Type {
	/** @generated */
	@Override
	protected FSGenerator getFSGenerator() {
		return fsGenerator;
	}

	/** @generated */
	private final FSGenerator fsGenerator = new FSGenerator() {
		@Override
		public FeatureStructure createFS(final int addr, final CASImpl cas) {
			if (Document_Type.this.useExistingInstance) {
				// Return eq fs instance if already created
				FeatureStructure fs = Document_Type.this.jcas.getJfsFromCaddr(addr);
				if (null == fs) {
					fs = new Document(addr, Document_Type.this);
					Document_Type.this.jcas.putJfsFromCaddr(addr, fs);
				}
				return fs;
			} else
				return new Document(addr, Document_Type.this);
		}
	};

	@SuppressWarnings("hiding")
	public final static int typeIndexID = Document.typeIndexID;

	/**
	 * @generated
	 * @modifiable
	 */
	@SuppressWarnings("hiding")
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("gov.nih.nlm.nls.metamap.uima.ts.Document");

	/** @generated */
	final Feature casFeat_acronymsAbbrevs;

	/** @generated */
	final int casFeatCode_acronymsAbbrevs;

	/** @generated */
	public int getAcronymsAbbrevs(final int addr) {
		if (featOkTst && this.casFeat_acronymsAbbrevs == null)
			this.jcas.throwFeatMissing("acronymsAbbrevs", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		return (this.ll_cas.ll_getRefValue(addr, this.casFeatCode_acronymsAbbrevs));
	}

	/** @generated */
	public void setAcronymsAbbrevs(final int addr, final int v) {
		if (featOkTst && this.casFeat_acronymsAbbrevs == null)
			this.jcas.throwFeatMissing("acronymsAbbrevs", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		this.ll_cas.ll_setRefValue(addr, this.casFeatCode_acronymsAbbrevs, v);
	}

	/** @generated */
	public int getAcronymsAbbrevs(final int addr, final int i) {
		if (featOkTst && this.casFeat_acronymsAbbrevs == null)
			this.jcas.throwFeatMissing("acronymsAbbrevs", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		if (lowLevelTypeChecks)
			return (this.ll_cas.ll_getRefArrayValue(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_acronymsAbbrevs),
					i, true));
		jcas.checkArrayBounds(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_acronymsAbbrevs), i);
		return (this.ll_cas.ll_getRefArrayValue(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_acronymsAbbrevs), i));
	}

	/** @generated */
	public void setAcronymsAbbrevs(final int addr, final int i, final int v) {
		if (featOkTst && this.casFeat_acronymsAbbrevs == null)
			this.jcas.throwFeatMissing("acronymsAbbrevs", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		if (lowLevelTypeChecks)
			this.ll_cas.ll_setRefArrayValue(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_acronymsAbbrevs), i, v,
					true);
		jcas.checkArrayBounds(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_acronymsAbbrevs), i);
		this.ll_cas.ll_setRefArrayValue(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_acronymsAbbrevs), i, v);
	}

	/** @generated */
	final Feature casFeat_negations;

	/** @generated */
	final int casFeatCode_negations;

	/** @generated */
	public int getNegations(final int addr) {
		if (featOkTst && this.casFeat_negations == null)
			this.jcas.throwFeatMissing("negations", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		return (this.ll_cas.ll_getRefValue(addr, this.casFeatCode_negations));
	}

	/** @generated */
	public void setNegations(final int addr, final int v) {
		if (featOkTst && this.casFeat_negations == null)
			this.jcas.throwFeatMissing("negations", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		this.ll_cas.ll_setRefValue(addr, this.casFeatCode_negations, v);
	}

	/** @generated */
	public int getNegations(final int addr, final int i) {
		if (featOkTst && this.casFeat_negations == null)
			this.jcas.throwFeatMissing("negations", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		if (lowLevelTypeChecks)
			return (
					this.ll_cas.ll_getRefArrayValue(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_negations), i, true));
		jcas.checkArrayBounds(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_negations), i);
		return (this.ll_cas.ll_getRefArrayValue(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_negations), i));
	}

	/** @generated */
	public void setNegations(final int addr, final int i, final int v) {
		if (featOkTst && this.casFeat_negations == null)
			this.jcas.throwFeatMissing("negations", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		if (lowLevelTypeChecks)
			this.ll_cas.ll_setRefArrayValue(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_negations), i, v, true);
		jcas.checkArrayBounds(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_negations), i);
		this.ll_cas.ll_setRefArrayValue(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_negations), i, v);
	}

	/** @generated */
	final Feature casFeat_utterances;

	/** @generated */
	final int casFeatCode_utterances;

	/** @generated */
	public int getUtterances(final int addr) {
		if (featOkTst && this.casFeat_utterances == null)
			this.jcas.throwFeatMissing("utterances", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		return (this.ll_cas.ll_getRefValue(addr, this.casFeatCode_utterances));
	}

	/** @generated */
	public void setUtterances(final int addr, final int v) {
		if (featOkTst && this.casFeat_utterances == null)
			this.jcas.throwFeatMissing("utterances", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		this.ll_cas.ll_setRefValue(addr, this.casFeatCode_utterances, v);
	}

	/** @generated */
	public int getUtterances(final int addr, final int i) {
		if (featOkTst && this.casFeat_utterances == null)
			this.jcas.throwFeatMissing("utterances", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		if (lowLevelTypeChecks)
			return (
					this.ll_cas.ll_getRefArrayValue(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_utterances), i, true));
		jcas.checkArrayBounds(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_utterances), i);
		return (this.ll_cas.ll_getRefArrayValue(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_utterances), i));
	}

	/** @generated */
	public void setUtterances(final int addr, final int i, final int v) {
		if (featOkTst && this.casFeat_utterances == null)
			this.jcas.throwFeatMissing("utterances", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		if (lowLevelTypeChecks)
			this.ll_cas.ll_setRefArrayValue(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_utterances), i, v, true);
		jcas.checkArrayBounds(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_utterances), i);
		this.ll_cas.ll_setRefArrayValue(this.ll_cas.ll_getRefValue(addr, this.casFeatCode_utterances), i, v);
	}

	/**
	 * initialize variables to correspond with Cas Type and Features
	 * 
	 * @generated
	 */
	public Document_Type(final JCas jcas, final Type casType) {
		super(jcas, casType);
		this.casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());

		this.casFeat_acronymsAbbrevs = jcas.getRequiredFeatureDE(casType, "acronymsAbbrevs", "uima.cas.FSArray",
				featOkTst);
		this.casFeatCode_acronymsAbbrevs = null == this.casFeat_acronymsAbbrevs ? JCas.INVALID_FEATURE_CODE
				: ((FeatureImpl) this.casFeat_acronymsAbbrevs).getCode();

		this.casFeat_negations = jcas.getRequiredFeatureDE(casType, "negations", "uima.cas.FSArray", featOkTst);
		this.casFeatCode_negations = null == this.casFeat_negations ? JCas.INVALID_FEATURE_CODE
				: ((FeatureImpl) this.casFeat_negations).getCode();

		this.casFeat_utterances = jcas.getRequiredFeatureDE(casType, "utterances", "uima.cas.FSArray", featOkTst);
		this.casFeatCode_utterances = null == this.casFeat_utterances ? JCas.INVALID_FEATURE_CODE
				: ((FeatureImpl) this.casFeat_utterances).getCode();

	}
}
