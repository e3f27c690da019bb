package uk.ac.fenbelia.semantic;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.semantic.NamedEntity_Type;

/** Annotation type to represent an abbreviation.
 * 
 * @generated */
public class Abbreviation_Type extends NamedEntity_Type {
  /** @generated */
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (Abbreviation_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = Abbreviation_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new Abbreviation(addr, Abbreviation_Type.this);
  			   Abbreviation_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new Abbreviation(addr, Abbreviation_Type.this);
  	  }
    };
  /** @generated */
  public final static int typeIndexID = Abbreviation.typeIndexID;
  /** @generated 
     @modifiable */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.semantic.Abbreviation");
 
  /** @generated */
  final Feature casFeat_abid;
  /** @generated */
  final int     casFeatCode_abid;
  /** @generated */ 
  public String getAbid(int addr) {
        if (featOkTst && casFeat_abid == null)
      jcas.throwFeatMissing("abid", "uk.ac.fenbelia.semantic.Abbreviation");
    return ll_cas.ll_getStringValue(addr, casFeatCode_abid);
  }
  /** @generated */    
  public void setAbid(int addr, String v) {
        if (featOkTst && casFeat_abid == null)
      jcas.throwFeatMissing("abid", "uk.ac.fenbelia.semantic.Abbreviation");
    ll_cas.ll_setStringValue(addr, casFeatCode_abid, v);}
    
  



  /** initialize variables to correspond with Cas Type and Features
	* @generated */
  public Abbreviation_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

	
    casFeat_abid = jcas.getRequiredFeatureDE(casType, "abid", "uima.cas.String", featOkTst);
    casFeatCode_abid  = (null == casFeat_abid) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_abid).getCode();

  }
}
