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
public class SourceClue_Type extends SemanticClassAnnotation_Type {

	@Override
	protected FSGenerator getFSGenerator() {
		return fsGenerator;
	}

	private final FSGenerator fsGenerator = new FSGenerator() {
		@Override
		public FeatureStructure createFS(int addr, CASImpl cas) {
			if (SourceClue_Type.this.useExistingInstance) {
				FeatureStructure fs = SourceClue_Type.this.jcas
						.getJfsFromCaddr(addr);
				if (null == fs) {
					fs = new SourceClue(addr, SourceClue_Type.this);
					SourceClue_Type.this.jcas.putJfsFromCaddr(addr, fs);
					return fs;
				}
				return fs;
			} else
				return new SourceClue(addr, SourceClue_Type.this);
		}
	};

	public final static int typeIndexID = SourceClue.typeIndexID;

	/**
	 * @generated
	 */
	public final static boolean featOkTst = JCasRegistry
			.getFeatOkTst("uk.ac.fenbelia.SourceClue");

	/**
	 * initialize variables to correspond with Cas Type and Features
	 * 
	 * @generated
	 */
	public SourceClue_Type(JCas jcas, Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType(
				(TypeImpl) this.casType, getFSGenerator());

	}
}
