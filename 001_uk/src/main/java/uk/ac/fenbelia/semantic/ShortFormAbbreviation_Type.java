package uk.ac.fenbelia.semantic;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;

/** Annotation type to represent the short form of an abbreviation.
 * 
 * @generated */
public class ShortFormAbbreviation_Type extends Abbreviation_Type {
  /** @generated */
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (ShortFormAbbreviation_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = ShortFormAbbreviation_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new ShortFormAbbreviation(addr, ShortFormAbbreviation_Type.this);
  			   ShortFormAbbreviation_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new ShortFormAbbreviation(addr, ShortFormAbbreviation_Type.this);
  	  }
    };
  /** @generated */
  public final static int typeIndexID = ShortFormAbbreviation.typeIndexID;
  /** @generated 
     @modifiable */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.semantic.ShortFormAbbreviation");
 

  



  /** initialize variables to correspond with Cas Type and Features
	* @generated */
  public ShortFormAbbreviation_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

	

  }
}
