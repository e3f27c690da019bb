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
import org.ixnomex.shared.semantic.SemanticClassAnnotation_Type;

/** CAS type support for Tag.
 * @generated */
public class Tag_Type extends SemanticClassAnnotation_Type {
  /** @generated 
   * @return the generator for this type
   */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			    if (Tag_Type.this.useExistingInstance) {
  			      // Return eq fs instance if already created
  		      FeatureStructure fs = Tag_Type.this.jcas.getJfsFromCaddr(addr);
  		      if (null == fs) {
  		        fs = new Tag(addr, Tag_Type.this);
  			      Tag_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			      return fs;
  		      }
  		      return fs;
        } else return new Tag(addr, Tag_Type.this);
  	    }
    };
  /** @generated */
  public final static int typeIndexID = Tag.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("org.ixnomex.shared.japanese.semantic.Tag");
 
  /** @generated */
  final Feature casFeat_sourceMorpheme;
  /** @generated */
  final int     casFeatCode_sourceMorpheme;
  /** @generated */ 
  public int getSourceMorpheme(int addr) {
        if (featOkTst && casFeat_sourceMorpheme == null)
      jcas.throwFeatMissing("sourceMorpheme", "org.ixnomex.shared.japanese.semantic.Tag");
    return ll_cas.ll_getRefValue(addr, casFeatCode_sourceMorpheme);
  }
  /** @generated */    
  public void setSourceMorpheme(int addr, int v) {
        if (featOkTst && casFeat_sourceMorpheme == null)
      jcas.throwFeatMissing("sourceMorpheme", "org.ixnomex.shared.japanese.semantic.Tag");
    ll_cas.ll_setRefValue(addr, casFeatCode_sourceMorpheme, v);}
    
  
 
  /** @generated */
  final Feature casFeat_exoStrings;
  /** @generated */
  final int     casFeatCode_exoStrings;
  /** @generated */ 
  public int getExoStrings(int addr) {
        if (featOkTst && casFeat_exoStrings == null)
      jcas.throwFeatMissing("exoStrings", "org.ixnomex.shared.japanese.semantic.Tag");
    return ll_cas.ll_getRefValue(addr, casFeatCode_exoStrings);
  }
  /** @generated */    
  public void setExoStrings(int addr, int v) {
        if (featOkTst && casFeat_exoStrings == null)
      jcas.throwFeatMissing("exoStrings", "org.ixnomex.shared.japanese.semantic.Tag");
    ll_cas.ll_setRefValue(addr, casFeatCode_exoStrings, v);}
    
   /** @generated */
  public String getExoStrings(int addr, int i) {
        if (featOkTst && casFeat_exoStrings == null)
      jcas.throwFeatMissing("exoStrings", "org.ixnomex.shared.japanese.semantic.Tag");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_exoStrings), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_exoStrings), i);
  return ll_cas.ll_getStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_exoStrings), i);
  }
   
  /** @generated */ 
  public void setExoStrings(int addr, int i, String v) {
        if (featOkTst && casFeat_exoStrings == null)
      jcas.throwFeatMissing("exoStrings", "org.ixnomex.shared.japanese.semantic.Tag");
    if (lowLevelTypeChecks)
      ll_cas.ll_setStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_exoStrings), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_exoStrings), i);
    ll_cas.ll_setStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_exoStrings), i, v);
  }
 



  /** initialize variables to correspond with Cas Type and Features
	* @generated */
  public Tag_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_sourceMorpheme = jcas.getRequiredFeatureDE(casType, "sourceMorpheme", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme", featOkTst);
    casFeatCode_sourceMorpheme  = (null == casFeat_sourceMorpheme) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_sourceMorpheme).getCode();

 
    casFeat_exoStrings = jcas.getRequiredFeatureDE(casType, "exoStrings", "uima.cas.StringArray", featOkTst);
    casFeatCode_exoStrings  = (null == casFeat_exoStrings) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_exoStrings).getCode();

  }
}
