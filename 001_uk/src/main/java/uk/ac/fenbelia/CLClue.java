package uk.ac.fenbelia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.ixnomex.shared.semantic.SemanticClassAnnotation;

public class CLClue extends SemanticClassAnnotation
{
	@SuppressWarnings("hiding")
	public final static int typeIndexID = JCasRegistry.register(CLClue.class);

	@SuppressWarnings("hiding")
	public final static int type = typeIndexID;

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	protected CLClue()
	{
		/* intentionally empty block */
	}

	public CLClue(final int addr, final TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public CLClue(final JCas jcas)
	{
		super(jcas);
		readObject();
	}

	public CLClue(final JCas jcas, final int begin, final int end)
	{
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	/**
	 * <!-- begin-user-doc --> 
	 * Write your own initialization here
	 * <!-- end-user-doc -->
	 * @generated modifiable 
	 */
	private void readObject() {
		/*default - does nothing empty block */}
}
