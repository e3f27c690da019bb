package org.ixnomex.shared.japanese.semantic;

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

/**
 * @generated */
public class NAISTNamedEntity_Type extends NamedEntity_Type {
  /** @generated 
   * @return the generator for this type
   */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (NAISTNamedEntity_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = NAISTNamedEntity_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new NAISTNamedEntity(addr, NAISTNamedEntity_Type.this);
  			   NAISTNamedEntity_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new NAISTNamedEntity(addr, NAISTNamedEntity_Type.this);
  	  }
    };
  /** @generated */
  public final static int typeIndexID = NAISTNamedEntity.typeIndexID;
  /** @generated 
     @modifiable */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("org.ixnomex.shared.japanese.semantic.NAISTNamedEntity");
 
  /** @generated */
  final Feature casFeat_namedEntityType;
  /** @generated */
  final int     casFeatCode_namedEntityType;
  /** @generated
   * @param addr low level Feature Structure reference
   * @return the feature value 
   */ 
  public String getNamedEntityType(int addr) {
        if (featOkTst && casFeat_namedEntityType == null)
      jcas.throwFeatMissing("namedEntityType", "org.ixnomex.shared.japanese.semantic.NAISTNamedEntity");
    return ll_cas.ll_getStringValue(addr, casFeatCode_namedEntityType);
  }
  /** @generated
   * @param addr low level Feature Structure reference
   * @param v value to set 
   */    
  public void setNamedEntityType(int addr, String v) {
        if (featOkTst && casFeat_namedEntityType == null)
      jcas.throwFeatMissing("namedEntityType", "org.ixnomex.shared.japanese.semantic.NAISTNamedEntity");
    ll_cas.ll_setStringValue(addr, casFeatCode_namedEntityType, v);}
    
  

  /** initialize variables to correspond with Cas Type and Features
   * @generated
   * @param jcas JCas
   * @param casType Type 
   */
  public NAISTNamedEntity_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

    
    casFeat_namedEntityType = jcas.getRequiredFeatureDE(casType, "namedEntityType", "uima.cas.String", featOkTst);
    casFeatCode_namedEntityType  = (null == casFeat_namedEntityType) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_namedEntityType).getCode();

  }
}
