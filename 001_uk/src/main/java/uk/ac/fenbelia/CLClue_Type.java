/*
 * Supplies the UIMA type object for CLClue annotations: the constructor registers a generator with
 * the CAS, and that generator wraps a CAS address in a CLClue, optionally reusing one instance per
 * address.
 */
package uk.ac.fenbelia;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.semantic.SemanticClassAnnotation_Type;

public class CLClue_Type extends SemanticClassAnnotation_Type {
	@SuppressWarnings("hiding")
	@Override
	protected FSGenerator getFSGenerator() {
		return fsGenerator;
	}

	private final FSGenerator fsGenerator = new FSGenerator() {
		@Override
		public FeatureStructure createFS(final int addr, final CASImpl cas) {
			// When instance reuse is on, one address maps to one Java object, so repeated lookups
			// return the same CLClue.
			if (useExistingInstance) {
				// Return eq fs instance if already created
				final FeatureStructure fs = jcas.getJfsFromCaddr(addr);
				if (null == fs) {
					final FeatureStructure instance = new CLClue(addr, CLClue_Type.this);
					// Caching the new wrapper makes later calls for this address take the
					// early-return path.
					jcas.putJfsFromCaddr(addr, instance);
					return instance;
				}
				return fs;
			}
			else return new CLClue(addr, CLClue_Type.this);
		}
	};

	@SuppressWarnings("hiding")
	public final static int typeIndexID = CLClue.typeIndexID;

	@SuppressWarnings("hiding")
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.CLClue");

	// *--------------*
	// * Constructor
	public CLClue_Type(final JCas jcas, final Type casType) {
		super(jcas, casType);
		// Must follow super, which sets casImpl and casType that this registration uses.
		casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
	}
}
