package uk.ac.fenbelia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.ixnomex.shared.semantic.SemanticClassAnnotation;

/**
 * @generated
 */
public class SourceClue extends SemanticClassAnnotation {

	/** @generated */
	public final static int typeIndexID = JCasRegistry
			.register(SourceClue.class);

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	/**
	 * Never called. Disable default constructor
	 * 
	 * @generated
	 */
	protected SourceClue() {/* intentionally empty block */
	}

	/** Internal - should never be called from application code. @generated */
	public SourceClue(int addr, TOP_Type type) {
		super(addr, type);
		readObject();
	}

	/** @generated */
	public SourceClue(JCas jcas) {
		super(jcas);
		readObject();
	}

	/** @generated */
	public SourceClue(JCas jcas, int begin, int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	/**
	 * <!-- begin-user-doc --> Write your own initialization here <!--
	 * end-user-doc -->
	 */
	private void readObject() {/*default - does nothing empty block */
	}

	static public final int type = typeIndexID;
}
