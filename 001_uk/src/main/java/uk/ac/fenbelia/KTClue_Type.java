package uk.ac.fenbelia;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.semantic.SemanticClassAnnotation_Type;

/**
 * @generated
 */
public class KTClue_Type extends SemanticClassAnnotation_Type {
	/** @generated */
	@Override  protected FSGenerator getFSGenerator () {
		return fsGenerator;
	}
	/** @generated */
	private final FSGenerator fsGenerator = new FSGenerator() {
		@Override
		public FeatureStructure createFS(
				int addr, CASImpl cas) {
			if (KTClue_Type.this.useExistingInstance) {
				// Return eq fs instance if already created
				FeatureStructure fs = KTClue_Type.this.jcas.getJfsFromCaddr(addr);
				if (null == fs) {
					fs = new KTClue (addr, KTClue_Type.this);
					KTClue_Type.this.jcas.putJfsFromCaddr(addr, fs);
					return fs;
				}
				return fs;
			} else return new KTClue (addr, KTClue_Type.this);
		}
	};
	/**
	 * @generated
	 * @ordered
	 */
	@SuppressWarnings ("hiding")  public final static int typeIndexID = KTClue.typeIndexID;
	/**
	 * @generated
	 * @ordered
	 */
	@SuppressWarnings ("hiding")  public final static boolean featOkTst = JCasRegistry
			.getFeatOkTst ("uk.ac.fenbelia.KTClue");

	/** initialize variables to correspond with Cas Type and Features
	 *
	 * @generated
	 */
	public KTClue_Type(JCas jcas,
			Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

	}
}
