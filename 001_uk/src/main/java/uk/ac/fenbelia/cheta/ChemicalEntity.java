/*
 * A UIMA JCas annotation type for chemical mentions, built on NamedEntity; each constructor builds
 * through the parent and then calls the empty readObject hook.
 */
package uk.ac.fenbelia.cheta;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.ixnomex.shared.semantic.NamedEntity;

/**
 * Type representing a chemical entity.
 */
public class ChemicalEntity extends NamedEntity {
	
	/**
	 * Registered once when the class loads; the returned index identifies this type to the JCas.
	 */
	public final static int typeIndexID = JCasRegistry.register(ChemicalEntity.class);
	public final static int type = typeIndexID;
	public  int getTypeIndexID() {return typeIndexID;}
	
	protected ChemicalEntity() {};

    /**
     * Internal - constructor - DO NOT USE
     */    
	public ChemicalEntity(int addr, TOP_Type type) { 
		super(addr, type); 
		readObject(); 
	}
	  
	public ChemicalEntity(JCas jcas) { 
		super(jcas); 
		readObject();
	}

	/**
	 * Sets the span offsets after the parent constructor has created the annotation.
	 */
	public ChemicalEntity(JCas jcas, int begin, int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}      
	
	private void readObject() 
	{ 
		// default - does nothing empty block 
	}
}
