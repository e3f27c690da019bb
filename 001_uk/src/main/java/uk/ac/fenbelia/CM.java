package uk.ac.fenbelia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.ixnomex.shared.semantic.NamedEntity;

public class CM extends NamedEntity
{
	@SuppressWarnings("hiding")
	public final static int typeIndexID = JCasRegistry.register(CM.class);

	@SuppressWarnings("hiding")
	public final static int type = typeIndexID;

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	protected CM()
	{
		/* intentionally empty block */
	}

	public CM(final int addr, final TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public CM(final JCas jcas)
	{
		super(jcas);
		readObject();
	}

	public CM(final JCas jcas, final int begin, final int end)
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
