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
import org.ixnomex.shared.semantic.NamedEntity_Type;

/**
 * @generated
 */
public class TypedNamedEntity_Type extends NamedEntity_Type {

	@Override
	protected FSGenerator getFSGenerator() {
		return fsGenerator;
	}

	private final FSGenerator fsGenerator = new FSGenerator() {
		@Override
		public FeatureStructure createFS(int addr, CASImpl cas) {
			if (TypedNamedEntity_Type.this.useExistingInstance) {
				FeatureStructure fs = TypedNamedEntity_Type.this.jcas
						.getJfsFromCaddr(addr);
				if (null == fs) {
					fs = new TypedNamedEntity(addr, TypedNamedEntity_Type.this);
					TypedNamedEntity_Type.this.jcas.putJfsFromCaddr(addr, fs);
					return fs;
				}
				return fs;
			} else
				return new TypedNamedEntity(addr, TypedNamedEntity_Type.this);
		}
	};

	public final static int typeIndexID = TypedNamedEntity.typeIndexID;

	/**
	 * @generated
	 */
	public final static boolean featOkTst = JCasRegistry
			.getFeatOkTst("uk.ac.fenbelia.TypedNamedEntity");

	/** @generated */
	final Feature casFeat_netype;

	/** @generated */
	final int casFeatCode_netype;

	/**
	 * @generated
	 */
	public String getNetype(int addr) {
		if (featOkTst && casFeat_netype == null)
			jcas.throwFeatMissing("netype",
					"uk.ac.fenbelia.TypedNamedEntity");
		return ll_cas.ll_getStringValue(addr, casFeatCode_netype);
	}

	/**
	 * @generated
	 */
	public void setNetype(int addr, String v) {
		if (featOkTst && casFeat_netype == null)
			jcas.throwFeatMissing("netype",
					"uk.ac.fenbelia.TypedNamedEntity");
		ll_cas.ll_setStringValue(addr, casFeatCode_netype, v);
	}

	/**
	 * initialize variables to correspond with Cas Type and Features
	 * 
	 * @generated
	 */
	public TypedNamedEntity_Type(JCas jcas, Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType(
				(TypeImpl) this.casType, getFSGenerator());

		casFeat_netype = jcas.getRequiredFeatureDE(casType, "netype",
				"uima.cas.String", featOkTst);
		casFeatCode_netype = (null == casFeat_netype) ? JCas.INVALID_FEATURE_CODE
				: ((FeatureImpl) casFeat_netype).getCode();

	}
}
