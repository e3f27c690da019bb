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

/** CAS type support for Predicate.
 * @generated */
public class Predicate_Type extends Tag_Type {
  /** @generated 
   * @return the generator for this type
   */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			    if (Predicate_Type.this.useExistingInstance) {
  			      // Return eq fs instance if already created
  		      FeatureStructure fs = Predicate_Type.this.jcas.getJfsFromCaddr(addr);
  		      if (null == fs) {
  		        fs = new Predicate(addr, Predicate_Type.this);
  			      Predicate_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			      return fs;
  		      }
  		      return fs;
        } else return new Predicate(addr, Predicate_Type.this);
  	    }
    };
  /** @generated */
  public final static int typeIndexID = Predicate.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("org.ixnomex.shared.japanese.semantic.Predicate");
 
  /** @generated */
  final Feature casFeat_zero;
  /** @generated */
  final int     casFeatCode_zero;
  /** @generated */ 
  public int getZero(int addr) {
        if (featOkTst && casFeat_zero == null)
      jcas.throwFeatMissing("zero", "org.ixnomex.shared.japanese.semantic.Predicate");
    return ll_cas.ll_getRefValue(addr, casFeatCode_zero);
  }
  /** @generated */    
  public void setZero(int addr, int v) {
        if (featOkTst && casFeat_zero == null)
      jcas.throwFeatMissing("zero", "org.ixnomex.shared.japanese.semantic.Predicate");
    ll_cas.ll_setRefValue(addr, casFeatCode_zero, v);}
    
   /** @generated */
  public boolean getZero(int addr, int i) {
        if (featOkTst && casFeat_zero == null)
      jcas.throwFeatMissing("zero", "org.ixnomex.shared.japanese.semantic.Predicate");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getBooleanArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_zero), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_zero), i);
  return ll_cas.ll_getBooleanArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_zero), i);
  }
   
  /** @generated */ 
  public void setZero(int addr, int i, boolean v) {
        if (featOkTst && casFeat_zero == null)
      jcas.throwFeatMissing("zero", "org.ixnomex.shared.japanese.semantic.Predicate");
    if (lowLevelTypeChecks)
      ll_cas.ll_setBooleanArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_zero), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_zero), i);
    ll_cas.ll_setBooleanArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_zero), i, v);
  }
 
  /** @generated */
  final Feature casFeat_alt;
  /** @generated */
  final int     casFeatCode_alt;
  /** @generated */ 
  public String getAlt(int addr) {
        if (featOkTst && casFeat_alt == null)
      jcas.throwFeatMissing("alt", "org.ixnomex.shared.japanese.semantic.Predicate");
    return ll_cas.ll_getStringValue(addr, casFeatCode_alt);
  }
  /** @generated */    
  public void setAlt(int addr, String v) {
        if (featOkTst && casFeat_alt == null)
      jcas.throwFeatMissing("alt", "org.ixnomex.shared.japanese.semantic.Predicate");
    ll_cas.ll_setStringValue(addr, casFeatCode_alt, v);}
    
  


  /** initialize variables to correspond with Cas Type and Features
	* @generated */
  public Predicate_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_zero = jcas.getRequiredFeatureDE(casType, "zero", "uima.cas.BooleanArray", featOkTst);
    casFeatCode_zero  = (null == casFeat_zero) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_zero).getCode();

 
    casFeat_alt = jcas.getRequiredFeatureDE(casType, "alt", "uima.cas.String", featOkTst);
    casFeatCode_alt  = (null == casFeat_alt) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_alt).getCode();

  }
}
