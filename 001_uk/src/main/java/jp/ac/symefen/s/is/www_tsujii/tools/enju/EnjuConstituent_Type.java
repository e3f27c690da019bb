package jp.ac.symefen.s.is.www_tsujii.tools.enju;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.syntactic.Constituent_Type;

public class EnjuConstituent_Type extends Constituent_Type {
	@Override
	protected FSGenerator getFSGenerator() {
		return fsGenerator;
	}

	/** @generated */
	private final FSGenerator fsGenerator = new FSGenerator() {
		public FeatureStructure createFS(int addr, CASImpl cas) {
			if (EnjuConstituent_Type.this.useExistingInstance) {
				// Return eq fs instance if already created
				FeatureStructure fs = EnjuConstituent_Type.this.jcas.getJfsFromCaddr(addr);
				if (null == fs) {
					fs = new EnjuConstituent(addr, EnjuConstituent_Type.this);
					EnjuConstituent_Type.this.jcas.putJfsFromCaddr(addr, fs);
					return fs;
				}
				return fs;
			} else
				return new EnjuConstituent(addr, EnjuConstituent_Type.this);
		}
	};

	/** @generated */
	public final static int typeIndexID = EnjuConstituent.typeIndexID;
	/**
	 * @generated
	 * @modifiable
	 */
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");

	/** @generated */
	final Feature casFeat_id;
	/** @generated */
	final int casFeatCode_id;

	/** @generated */
	public String getId(int addr) {
		if (featOkTst && casFeat_id == null)
			this.jcas.throwFeatMissing("id", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		return ll_cas.ll_getStringValue(addr, casFeatCode_id);
	}

	/** @generated */
	public void setId(int addr, String v) {
		if (featOkTst && casFeat_id == null)
			this.jcas.throwFeatMissing("id", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		ll_cas.ll_setStringValue(addr, casFeatCode_id, v);
	}

	/** @generated */
	final Feature casFeat_headId;
	/** @generated */
	final int casFeatCode_headId;

	/** @generated */
	public String getHeadId(int addr) {
		if (featOkTst && casFeat_headId == null)
			this.jcas.throwFeatMissing("headId", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		return ll_cas.ll_getStringValue(addr, casFeatCode_headId);
	}

	/** @generated */
	public void setHeadId(int addr, String v) {
		if (featOkTst && casFeat_headId == null)
			this.jcas.throwFeatMissing("headId", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		ll_cas.ll_setStringValue(addr, casFeatCode_headId, v);
	}

	/** @generated */
	final Feature casFeat_semHeadId;
	/** @generated */
	final int casFeatCode_semHeadId;

	/** @generated */
	public String getSemHeadId(int addr) {
		if (featOkTst && casFeat_semHeadId == null)
			this.jcas.throwFeatMissing("semHeadId", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		return ll_cas.ll_getStringValue(addr, casFeatCode_semHeadId);
	}

	/** @generated */
	public void setSemHeadId(int addr, String v) {
		if (featOkTst && casFeat_semHeadId == null)
			this.jcas.throwFeatMissing("semHeadId", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		ll_cas.ll_setStringValue(addr, casFeatCode_semHeadId, v);
	}

	/** @generated */
	final Feature casFeat_head;
	/** @generated */
	final int casFeatCode_head;

	/** @generated */
	public int getHead(int addr) {
		if (featOkTst && casFeat_head == null)
			this.jcas.throwFeatMissing("head", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		return ll_cas.ll_getRefValue(addr, casFeatCode_head);
	}

	/** @generated */
	public void setHead(int addr, int v) {
		if (featOkTst && casFeat_head == null)
			this.jcas.throwFeatMissing("head", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		ll_cas.ll_setRefValue(addr, casFeatCode_head, v);
	}

	/** @generated */
	final Feature casFeat_semHead;
	/** @generated */
	final int casFeatCode_semHead;

	/** @generated */
	public int getSemHead(int addr) {
		if (featOkTst && casFeat_semHead == null)
			this.jcas.throwFeatMissing("semHead", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		return ll_cas.ll_getRefValue(addr, casFeatCode_semHead);
	}

	/** @generated */
	public void setSemHead(int addr, int v) {
		if (featOkTst && casFeat_semHead == null)
			this.jcas.throwFeatMissing("semHead", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		ll_cas.ll_setRefValue(addr, casFeatCode_semHead, v);
	}

	/** @generated */
	final Feature casFeat_cat;
	/** @generated */
	final int casFeatCode_cat;

	/** @generated */
	public String getCat(int addr) {
		if (featOkTst && casFeat_cat == null)
			this.jcas.throwFeatMissing("cat", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		return ll_cas.ll_getStringValue(addr, casFeatCode_cat);
	}

	/** @generated */
	public void setCat(int addr, String v) {
		if (featOkTst && casFeat_cat == null)
			this.jcas.throwFeatMissing("cat", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		ll_cas.ll_setStringValue(addr, casFeatCode_cat, v);
	}

	/** @generated */
	final Feature casFeat_xcat;
	/** @generated */
	final int casFeatCode_xcat;

	/** @generated */
	public String getXcat(int addr) {
		if (featOkTst && casFeat_xcat == null)
			this.jcas.throwFeatMissing("xcat", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		return ll_cas.ll_getStringValue(addr, casFeatCode_xcat);
	}

	/** @generated */
	public void setXcat(int addr, String v) {
		if (featOkTst && casFeat_xcat == null)
			this.jcas.throwFeatMissing("xcat", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		ll_cas.ll_setStringValue(addr, casFeatCode_xcat, v);
	}

	/** @generated */
	final Feature casFeat_schema;
	/** @generated */
	final int casFeatCode_schema;

	/** @generated */
	public String getSchema(int addr) {
		if (featOkTst && casFeat_schema == null)
			this.jcas.throwFeatMissing("schema", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		return ll_cas.ll_getStringValue(addr, casFeatCode_schema);
	}

	/** @generated */
	public void setSchema(int addr, String v) {
		if (featOkTst && casFeat_schema == null)
			this.jcas.throwFeatMissing("schema", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent");
		ll_cas.ll_setStringValue(addr, casFeatCode_schema, v);
	}

	/** initialize variables to correspond with Cas Type and Features
	 * 
	 * @generated */
	public EnjuConstituent_Type(JCas jcas, Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());

		casFeat_id = jcas.getRequiredFeatureDE(casType, "id", "uima.cas.String", featOkTst);
		casFeatCode_id = (null == casFeat_id) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl) casFeat_id).getCode();

		casFeat_headId = jcas.getRequiredFeatureDE(casType, "headId", "uima.cas.String", featOkTst);
		casFeatCode_headId = (null == casFeat_headId) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl) casFeat_headId)
				.getCode();

		casFeat_semHeadId = jcas.getRequiredFeatureDE(casType, "semHeadId", "uima.cas.String", featOkTst);
		casFeatCode_semHeadId = (null == casFeat_semHeadId) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl) casFeat_semHeadId)
				.getCode();

		casFeat_head = jcas.getRequiredFeatureDE(casType, "head", "uima.tcas.Annotation", featOkTst);
		casFeatCode_head = (null == casFeat_head) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl) casFeat_head).getCode();

		casFeat_semHead = jcas.getRequiredFeatureDE(casType, "semHead", "uima.tcas.Annotation", featOkTst);
		casFeatCode_semHead = (null == casFeat_semHead) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl) casFeat_semHead)
				.getCode();

		casFeat_cat = jcas.getRequiredFeatureDE(casType, "cat", "uima.cas.String", featOkTst);
		casFeatCode_cat = (null == casFeat_cat) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl) casFeat_cat).getCode();

		casFeat_xcat = jcas.getRequiredFeatureDE(casType, "xcat", "uima.cas.String", featOkTst);
		casFeatCode_xcat = (null == casFeat_xcat) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl) casFeat_xcat).getCode();

		casFeat_schema = jcas.getRequiredFeatureDE(casType, "schema", "uima.cas.String", featOkTst);
		casFeatCode_schema = (null == casFeat_schema) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl) casFeat_schema)
				.getCode();

	}
}
