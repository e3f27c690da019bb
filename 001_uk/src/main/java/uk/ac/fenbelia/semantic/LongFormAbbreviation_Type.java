package uk.ac.fenbelia.semantic;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;

/** Annotation type to represent the long form of an abbreviation.
 * 
 * @generated */
public class LongFormAbbreviation_Type extends Abbreviation_Type {
  /** @generated */
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (LongFormAbbreviation_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = LongFormAbbreviation_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new LongFormAbbreviation(addr, LongFormAbbreviation_Type.this);
  			   LongFormAbbreviation_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new LongFormAbbreviation(addr, LongFormAbbreviation_Type.this);
  	  }
    };
  /** @generated */
  public final static int typeIndexID = LongFormAbbreviation.typeIndexID;
  /** @generated 
     @modifiable */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.semantic.LongFormAbbreviation");
 

  



  /** initialize variables to correspond with Cas Type and Features
	* @generated */
  public LongFormAbbreviation_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

	

  }
}
