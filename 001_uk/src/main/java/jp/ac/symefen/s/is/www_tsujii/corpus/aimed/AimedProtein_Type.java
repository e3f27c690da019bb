package jp.ac.symefen.s.is.www_tsujii.corpus.aimed;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.semantic.bio.Protein_Type;

public class AimedProtein_Type extends Protein_Type {

	/**
	 * @generated
	 */
	@Override
	protected FSGenerator getFSGenerator() {
		return this.fsGenerator;
	}

	/**
	 * @generated
	 */
	private final FSGenerator fsGenerator = new FSGenerator() {
		public FeatureStructure createFS(int addr, CASImpl cas) {
			if (AimedProtein_Type.this.useExistingInstance) {
				// Return eq fs instance if already created
				FeatureStructure fs = AimedProtein_Type.this.jcas.getJfsFromCaddr(addr);
				if (null == fs) {
					fs = new AimedProtein(addr, AimedProtein_Type.this);
					AimedProtein_Type.this.jcas.putJfsFromCaddr(addr, fs);
					return fs;
				}
				return fs;
			} else return new AimedProtein(addr, AimedProtein_Type.this);
		}
	};
	/**
	 * @generated
	 */
	public final static int typeIndexID = AimedProtein.typeIndexID;
	/**
	 * @generated
	 * @modifiable
	 */
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.corpus.aimed.AimedProtein");

	/**
	 * initialize variables to correspond with Cas Type and Features
	 * 
	 * @generated
	 */
	public AimedProtein_Type(JCas jcas, Type casType) {
		super(jcas, casType);
		this.casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());
	}
}
