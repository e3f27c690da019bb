package uk.ac.fenbelia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.ixnomex.shared.semantic.NamedEntity;

/**
 * @generated
 */
public class TypedNamedEntity extends NamedEntity {

	/** @generated */
	public final static int typeIndexID = JCasRegistry
			.register(TypedNamedEntity.class);

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	/**
	 * Never called. Disable default constructor
	 * 
	 * @generated
	 */
	protected TypedNamedEntity() {/* intentionally empty block */
	}

	/** Internal - should never be called from application code. @generated */
	public TypedNamedEntity(int addr, TOP_Type type) {
		super(addr, type);
		readObject();
	}

	/** @generated */
	public TypedNamedEntity(JCas jcas) {
		super(jcas);
		readObject();
	}

	/** @generated */
	public TypedNamedEntity(JCas jcas, int begin, int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	/**
	 * <!-- begin-user-doc --> Write your own initialization here <!--
	 * end-user-doc -->
	 * 
	 * @generated modifiable
	 */
	private void readObject() {/*default - does nothing empty block */
	}

	// *--------------*
	// * Feature: netype

	/**
	 * getter for netype - gets named entity type
	 * 
	 * @generated
	 */
	public String getNetype() {
		if (TypedNamedEntity_Type.featOkTst
				&& ((TypedNamedEntity_Type) jcasType).casFeat_netype == null)
			jcasType.jcas.throwFeatMissing("netype",
					"uk.ac.fenbelia.TypedNamedEntity");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((TypedNamedEntity_Type) jcasType).casFeatCode_netype);
	}

	/**
	 * setter for netype - sets named entity type
	 * 
	 * @generated
	 */
	public void setNetype(String v) {
		if (TypedNamedEntity_Type.featOkTst
				&& ((TypedNamedEntity_Type) jcasType).casFeat_netype == null)
			jcasType.jcas.throwFeatMissing("netype",
					"uk.ac.fenbelia.TypedNamedEntity");
		jcasType.ll_cas.ll_setStringValue(addr,
				((TypedNamedEntity_Type) jcasType).casFeatCode_netype, v);
	}

	static public final int type = typeIndexID;
}
