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
import org.ixnomex.shared.syntactic.Dependency_Type;

/**
 * @generated */
public class FrameRelation_Type extends Dependency_Type {
  /** @generated 
   * @return the generator for this type
   */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (FrameRelation_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = FrameRelation_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new FrameRelation(addr, FrameRelation_Type.this);
  			   FrameRelation_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new FrameRelation(addr, FrameRelation_Type.this);
  	  }
    };
  /** @generated */
  public final static int typeIndexID = FrameRelation.typeIndexID;
  /** @generated 
     @modifiable */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("org.ixnomex.shared.japanese.semantic.FrameRelation");
 
  /** @generated */
  final Feature casFeat_targetMorpheme;
  /** @generated */
  final int     casFeatCode_targetMorpheme;
  /** @generated
   * @param addr low level Feature Structure reference
   * @return the feature value 
   */ 
  public int getTargetMorpheme(int addr) {
        if (featOkTst && casFeat_targetMorpheme == null)
      jcas.throwFeatMissing("targetMorpheme", "org.ixnomex.shared.japanese.semantic.FrameRelation");
    return ll_cas.ll_getRefValue(addr, casFeatCode_targetMorpheme);
  }
  /** @generated
   * @param addr low level Feature Structure reference
   * @param v value to set 
   */    
  public void setTargetMorpheme(int addr, int v) {
        if (featOkTst && casFeat_targetMorpheme == null)
      jcas.throwFeatMissing("targetMorpheme", "org.ixnomex.shared.japanese.semantic.FrameRelation");
    ll_cas.ll_setRefValue(addr, casFeatCode_targetMorpheme, v);}
    
   /** @generated
   * @param addr low level Feature Structure reference
   * @param i index of item in the array
   * @return value at index i in the array 
   */
  public int getTargetMorpheme(int addr, int i) {
        if (featOkTst && casFeat_targetMorpheme == null)
      jcas.throwFeatMissing("targetMorpheme", "org.ixnomex.shared.japanese.semantic.FrameRelation");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_targetMorpheme), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_targetMorpheme), i);
  return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_targetMorpheme), i);
  }
   
  /** @generated
   * @param addr low level Feature Structure reference
   * @param i index of item in the array
   * @param v value to set
   */ 
  public void setTargetMorpheme(int addr, int i, int v) {
        if (featOkTst && casFeat_targetMorpheme == null)
      jcas.throwFeatMissing("targetMorpheme", "org.ixnomex.shared.japanese.semantic.FrameRelation");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_targetMorpheme), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_targetMorpheme), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_targetMorpheme), i, v);
  }
 
 
  /** @generated */
  final Feature casFeat_sourceMorpheme;
  /** @generated */
  final int     casFeatCode_sourceMorpheme;
  /** @generated
   * @param addr low level Feature Structure reference
   * @return the feature value 
   */ 
  public int getSourceMorpheme(int addr) {
        if (featOkTst && casFeat_sourceMorpheme == null)
      jcas.throwFeatMissing("sourceMorpheme", "org.ixnomex.shared.japanese.semantic.FrameRelation");
    return ll_cas.ll_getRefValue(addr, casFeatCode_sourceMorpheme);
  }
  /** @generated
   * @param addr low level Feature Structure reference
   * @param v value to set 
   */    
  public void setSourceMorpheme(int addr, int v) {
        if (featOkTst && casFeat_sourceMorpheme == null)
      jcas.throwFeatMissing("sourceMorpheme", "org.ixnomex.shared.japanese.semantic.FrameRelation");
    ll_cas.ll_setRefValue(addr, casFeatCode_sourceMorpheme, v);}
    
   /** @generated
   * @param addr low level Feature Structure reference
   * @param i index of item in the array
   * @return value at index i in the array 
   */
  public int getSourceMorpheme(int addr, int i) {
        if (featOkTst && casFeat_sourceMorpheme == null)
      jcas.throwFeatMissing("sourceMorpheme", "org.ixnomex.shared.japanese.semantic.FrameRelation");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_sourceMorpheme), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_sourceMorpheme), i);
  return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_sourceMorpheme), i);
  }
   
  /** @generated
   * @param addr low level Feature Structure reference
   * @param i index of item in the array
   * @param v value to set
   */ 
  public void setSourceMorpheme(int addr, int i, int v) {
        if (featOkTst && casFeat_sourceMorpheme == null)
      jcas.throwFeatMissing("sourceMorpheme", "org.ixnomex.shared.japanese.semantic.FrameRelation");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_sourceMorpheme), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_sourceMorpheme), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_sourceMorpheme), i, v);
  }
 



  /** initialize variables to correspond with Cas Type and Features
   * @generated
   * @param jcas JCas
   * @param casType Type 
   */
  public FrameRelation_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

    
    casFeat_targetMorpheme = jcas.getRequiredFeatureDE(casType, "targetMorpheme", "uima.cas.FSArray", featOkTst);
    casFeatCode_targetMorpheme  = (null == casFeat_targetMorpheme) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_targetMorpheme).getCode();

    
    casFeat_sourceMorpheme = jcas.getRequiredFeatureDE(casType, "sourceMorpheme", "uima.cas.FSArray", featOkTst);
    casFeatCode_sourceMorpheme  = (null == casFeat_sourceMorpheme) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_sourceMorpheme).getCode();

  }
}
