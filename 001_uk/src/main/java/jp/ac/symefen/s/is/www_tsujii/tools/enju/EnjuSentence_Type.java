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
import org.ixnomex.shared.syntactic.Sentence_Type;

public class EnjuSentence_Type extends Sentence_Type {
	@Override
	protected FSGenerator getFSGenerator() {
		return fsGenerator;
	}

	/** @generated */
	private final FSGenerator fsGenerator = new FSGenerator() {
		public FeatureStructure createFS(int addr, CASImpl cas) {
			if (EnjuSentence_Type.this.useExistingInstance) {
				// Return eq fs instance if already created
				FeatureStructure fs = EnjuSentence_Type.this.jcas.getJfsFromCaddr(addr);
				if (null == fs) {
					fs = new EnjuSentence(addr, EnjuSentence_Type.this);
					EnjuSentence_Type.this.jcas.putJfsFromCaddr(addr, fs);
					return fs;
				}
				return fs;
			} else
				return new EnjuSentence(addr, EnjuSentence_Type.this);
		}
	};

	/** @generated */
	public final static int typeIndexID = EnjuSentence.typeIndexID;
	/**
	 * @generated
	 * @modifiable
	 */
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence");

	/** @generated */
	final Feature casFeat_id;
	/** @generated */
	final int casFeatCode_id;

	/** @generated */
	public String getId(int addr) {
		if (featOkTst && casFeat_id == null)
			this.jcas.throwFeatMissing("id", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence");
		return ll_cas.ll_getStringValue(addr, casFeatCode_id);
	}

	/** @generated */
	public void setId(int addr, String v) {
		if (featOkTst && casFeat_id == null)
			this.jcas.throwFeatMissing("id", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence");
		ll_cas.ll_setStringValue(addr, casFeatCode_id, v);
	}

	/** @generated */
	final Feature casFeat_parseStatus;
	/** @generated */
	final int casFeatCode_parseStatus;

	/** @generated */
	public String getParseStatus(int addr) {
		if (featOkTst && casFeat_parseStatus == null)
			this.jcas.throwFeatMissing("parseStatus", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence");
		return ll_cas.ll_getStringValue(addr, casFeatCode_parseStatus);
	}

	/** @generated */
	public void setParseStatus(int addr, String v) {
		if (featOkTst && casFeat_parseStatus == null)
			this.jcas.throwFeatMissing("parseStatus", "jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence");
		ll_cas.ll_setStringValue(addr, casFeatCode_parseStatus, v);
	}

	/** initialize variables to correspond with Cas Type and Features
	 * 
	 * @generated */
	public EnjuSentence_Type(JCas jcas, Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());

		casFeat_id = jcas.getRequiredFeatureDE(casType, "id", "uima.cas.String", featOkTst);
		casFeatCode_id = (null == casFeat_id) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl) casFeat_id).getCode();

		casFeat_parseStatus = jcas.getRequiredFeatureDE(casType, "parseStatus", "uima.cas.String", featOkTst);
		casFeatCode_parseStatus = (null == casFeat_parseStatus) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl) casFeat_parseStatus)
				.getCode();

	}
}
