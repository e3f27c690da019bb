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
import org.ixnomex.shared.semantic.CoreferenceAnnotation_Type;

public class AnaphoricPair_Type extends CoreferenceAnnotation_Type {
	@SuppressWarnings("hiding")
	@Override
	protected FSGenerator getFSGenerator() {
		return fsGenerator;
	}

	private final FSGenerator fsGenerator = new FSGenerator() {
		@Override
		public FeatureStructure createFS(final int addr, final CASImpl cas) {
			if (useExistingInstance) {
				// Return eq fs instance if already created
				final FeatureStructure fs = jcas.getJfsFromCaddr(addr);
				if (null == fs) {
					final FeatureStructure instance = new AnaphoricPair(addr, AnaphoricPair_Type.this);
					jcas.putJfsFromCaddr(addr, instance);
					return instance;
				}
				return fs;
			}
			else return new AnaphoricPair(addr, AnaphoricPair_Type.this);
		}
	};

	@SuppressWarnings("hiding")
	public final static int typeIndexID = AnaphoricPair.typeIndexID;

	@SuppressWarnings("hiding")
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.AnaphoricPair");

	// *--------------*
	// * Feature: anaphor
	/** @generated */
	final Feature casFeat_anaphor;

	/** @generated */
	final int casFeatCode_anaphor;

	public int getAnaphor(final int addr) {
		if (featOkTst && casFeat_anaphor == null) {
			jcas.throwFeatMissing("anaphor", "uk.ac.fenbelia.AnaphoricPair");
		}
		return ll_cas.ll_getRefValue(addr, casFeatCode_anaphor);
	}

	// *--------------*
	// * Feature: antecedent
	/** @generated */
	final Feature casFeat_antecedent;

	/** @generated */
	final int casFeatCode_antecedent;

	public int getAntecedent(final int addr) {
		if (featOkTst && casFeat_antecedent == null) {
			jcas.throwFeatMissing("antecedent", "uk.ac.fenbelia.AnaphoricPair");
		}
		return ll_cas.ll_getRefValue(addr, casFeatCode_antecedent);
	}

	/** setter for anaphor - sets  
	 * @generated */
	public void setAnaphor(final int addr, final int v) {
		if (featOkTst && casFeat_anaphor == null) {
			jcas.throwFeatMissing("anaphor", "uk.ac.fenbelia.AnaphoricPair");
		}
		ll_cas.ll_setRefValue(addr, casFeatCode_anaphor, v);
	}

	/** setter for antecedent - sets  
	 * @generated */
	public void setAntecedent(final int addr, final int v) {
		if (featOkTst && casFeat_antecedent == null) {
			jcas.throwFeatMissing("antecedent", "uk.ac.fenbelia.AnaphoricPair");
		}
		ll_cas.ll_setRefValue(addr, casFeatCode_antecedent, v);
	}

	public AnaphoricPair_Type(final JCas jcas, final Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

		casFeat_anaphor = jcas.getRequiredFeatureDE(casType, "anaphor", "uk.ac.fenbelia.Mention",
				featOkTst);
		casFeatCode_anaphor = (null == casFeat_anaphor) ? -1
				: ((FeatureImpl)casFeat_anaphor).getCode();

		casFeat_antecedent = jcas.getRequiredFeatureDE(casType, "antecedent", "uk.ac.fenbelia.Mention",
				featOkTst);
		casFeatCode_antecedent = (null == casFeat_antecedent) ? -1
				: ((FeatureImpl)casFeat_antecedent).getCode();
	}
}
