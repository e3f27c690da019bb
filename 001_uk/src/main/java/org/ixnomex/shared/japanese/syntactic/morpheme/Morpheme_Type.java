package org.ixnomex.shared.japanese.syntactic.morpheme;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

/** 
 * @generated */
public class Morpheme_Type extends Annotation_Type {
  /** @generated 
   * @return the generator for this type
   */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (Morpheme_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = Morpheme_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new Morpheme(addr, Morpheme_Type.this);
  			   Morpheme_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new Morpheme(addr, Morpheme_Type.this);
  	  }
    };
  /** @generated */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = Morpheme.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings ("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
 
  /** @generated */
  final Feature casFeat_surfaceForm;
  /** @generated */
  final int     casFeatCode_surfaceForm;
  /** @generated */ 
  public String getSurfaceForm(int addr) {
        if (featOkTst && casFeat_surfaceForm == null)
      jcas.throwFeatMissing("surfaceForm", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    return ll_cas.ll_getStringValue(addr, casFeatCode_surfaceForm);
  }
  /** @generated */    
  public void setSurfaceForm(int addr, String v) {
        if (featOkTst && casFeat_surfaceForm == null)
      jcas.throwFeatMissing("surfaceForm", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    ll_cas.ll_setStringValue(addr, casFeatCode_surfaceForm, v);}
    
  
 
  /** @generated */
  final Feature casFeat_readings;
  /** @generated */
  final int     casFeatCode_readings;
  /** @generated */ 
  public int getReadings(int addr) {
        if (featOkTst && casFeat_readings == null)
      jcas.throwFeatMissing("readings", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    return ll_cas.ll_getRefValue(addr, casFeatCode_readings);
  }
  /** @generated */    
  public void setReadings(int addr, int v) {
        if (featOkTst && casFeat_readings == null)
      jcas.throwFeatMissing("readings", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    ll_cas.ll_setRefValue(addr, casFeatCode_readings, v);}
    
   /** @generated */
  public String getReadings(int addr, int i) {
        if (featOkTst && casFeat_readings == null)
      jcas.throwFeatMissing("readings", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_readings), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_readings), i);
  return ll_cas.ll_getStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_readings), i);
  }
   
  /** @generated */ 
  public void setReadings(int addr, int i, String v) {
        if (featOkTst && casFeat_readings == null)
      jcas.throwFeatMissing("readings", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    if (lowLevelTypeChecks)
      ll_cas.ll_setStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_readings), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_readings), i);
    ll_cas.ll_setStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_readings), i, v);
  }
   
 
  /** @generated */
  final Feature casFeat_baseForm;
  /** @generated */
  final int     casFeatCode_baseForm;
  /** @generated */ 
  public String getBaseForm(int addr) {
        if (featOkTst && casFeat_baseForm == null)
      jcas.throwFeatMissing("baseForm", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    return ll_cas.ll_getStringValue(addr, casFeatCode_baseForm);
  }
  /** @generated */    
  public void setBaseForm(int addr, String v) {
        if (featOkTst && casFeat_baseForm == null)
      jcas.throwFeatMissing("baseForm", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    ll_cas.ll_setStringValue(addr, casFeatCode_baseForm, v);}
    
  
 
  /** @generated */
  final Feature casFeat_pos;
  /** @generated */
  final int     casFeatCode_pos;
  /** @generated */ 
  public String getPos(int addr) {
        if (featOkTst && casFeat_pos == null)
      jcas.throwFeatMissing("pos", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    return ll_cas.ll_getStringValue(addr, casFeatCode_pos);
  }
  /** @generated */    
  public void setPos(int addr, String v) {
        if (featOkTst && casFeat_pos == null)
      jcas.throwFeatMissing("pos", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    ll_cas.ll_setStringValue(addr, casFeatCode_pos, v);}
    
  
 
  /** @generated */
  final Feature casFeat_conjugateType;
  /** @generated */
  final int     casFeatCode_conjugateType;
  /** @generated */ 
  public String getConjugateType(int addr) {
        if (featOkTst && casFeat_conjugateType == null)
      jcas.throwFeatMissing("conjugateType", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    return ll_cas.ll_getStringValue(addr, casFeatCode_conjugateType);
  }
  /** @generated */    
  public void setConjugateType(int addr, String v) {
        if (featOkTst && casFeat_conjugateType == null)
      jcas.throwFeatMissing("conjugateType", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    ll_cas.ll_setStringValue(addr, casFeatCode_conjugateType, v);}
    
  
 
  /** @generated */
  final Feature casFeat_pronunciations;
  /** @generated */
  final int     casFeatCode_pronunciations;
  /** @generated */ 
  public int getPronunciations(int addr) {
        if (featOkTst && casFeat_pronunciations == null)
      jcas.throwFeatMissing("pronunciations", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    return ll_cas.ll_getRefValue(addr, casFeatCode_pronunciations);
  }
  /** @generated */    
  public void setPronunciations(int addr, int v) {
        if (featOkTst && casFeat_pronunciations == null)
      jcas.throwFeatMissing("pronunciations", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    ll_cas.ll_setRefValue(addr, casFeatCode_pronunciations, v);}
    
   /** @generated */
  public String getPronunciations(int addr, int i) {
        if (featOkTst && casFeat_pronunciations == null)
      jcas.throwFeatMissing("pronunciations", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_pronunciations), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_pronunciations), i);
  return ll_cas.ll_getStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_pronunciations), i);
  }
   
  /** @generated */ 
  public void setPronunciations(int addr, int i, String v) {
        if (featOkTst && casFeat_pronunciations == null)
      jcas.throwFeatMissing("pronunciations", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    if (lowLevelTypeChecks)
      ll_cas.ll_setStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_pronunciations), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_pronunciations), i);
    ll_cas.ll_setStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_pronunciations), i, v);
  }
   
 
  /** @generated */
  final Feature casFeat_semanticInformation;
  /** @generated */
  final int     casFeatCode_semanticInformation;
  /** @generated */ 
  public String getSemanticInformation(int addr) {
        if (featOkTst && casFeat_semanticInformation == null)
      jcas.throwFeatMissing("semanticInformation", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    return ll_cas.ll_getStringValue(addr, casFeatCode_semanticInformation);
  }
  /** @generated */    
  public void setSemanticInformation(int addr, String v) {
        if (featOkTst && casFeat_semanticInformation == null)
      jcas.throwFeatMissing("semanticInformation", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    ll_cas.ll_setStringValue(addr, casFeatCode_semanticInformation, v);}
    
  
 
  /** @generated */
  final Feature casFeat_costOfMorpheme;
  /** @generated */
  final int     casFeatCode_costOfMorpheme;
  /** @generated */ 
  public double getCostOfMorpheme(int addr) {
        if (featOkTst && casFeat_costOfMorpheme == null)
      jcas.throwFeatMissing("costOfMorpheme", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    return ll_cas.ll_getDoubleValue(addr, casFeatCode_costOfMorpheme);
  }
  /** @generated */    
  public void setCostOfMorpheme(int addr, double v) {
        if (featOkTst && casFeat_costOfMorpheme == null)
      jcas.throwFeatMissing("costOfMorpheme", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    ll_cas.ll_setDoubleValue(addr, casFeatCode_costOfMorpheme, v);}
    
  
 
  /** @generated */
  final Feature casFeat_costOfPath;
  /** @generated */
  final int     casFeatCode_costOfPath;
  /** @generated */ 
  public double getCostOfPath(int addr) {
        if (featOkTst && casFeat_costOfPath == null)
      jcas.throwFeatMissing("costOfPath", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    return ll_cas.ll_getDoubleValue(addr, casFeatCode_costOfPath);
  }
  /** @generated */    
  public void setCostOfPath(int addr, double v) {
        if (featOkTst && casFeat_costOfPath == null)
      jcas.throwFeatMissing("costOfPath", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    ll_cas.ll_setDoubleValue(addr, casFeatCode_costOfPath, v);}
    
  
 
  /** @generated */
  final Feature casFeat_indexOfPathOfOutputLattice;
  /** @generated */
  final int     casFeatCode_indexOfPathOfOutputLattice;
  /** @generated */ 
  public int getIndexOfPathOfOutputLattice(int addr) {
        if (featOkTst && casFeat_indexOfPathOfOutputLattice == null)
      jcas.throwFeatMissing("indexOfPathOfOutputLattice", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    return ll_cas.ll_getIntValue(addr, casFeatCode_indexOfPathOfOutputLattice);
  }
  /** @generated */    
  public void setIndexOfPathOfOutputLattice(int addr, int v) {
        if (featOkTst && casFeat_indexOfPathOfOutputLattice == null)
      jcas.throwFeatMissing("indexOfPathOfOutputLattice", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    ll_cas.ll_setIntValue(addr, casFeatCode_indexOfPathOfOutputLattice, v);}
    
  
 
  /** @generated */
  final Feature casFeat_detailedPos;
  /** @generated */
  final int     casFeatCode_detailedPos;
  /** @generated */ 
  public String getDetailedPos(int addr) {
        if (featOkTst && casFeat_detailedPos == null)
      jcas.throwFeatMissing("detailedPos", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    return ll_cas.ll_getStringValue(addr, casFeatCode_detailedPos);
  }
  /** @generated */    
  public void setDetailedPos(int addr, String v) {
        if (featOkTst && casFeat_detailedPos == null)
      jcas.throwFeatMissing("detailedPos", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    ll_cas.ll_setStringValue(addr, casFeatCode_detailedPos, v);}
    
  
 
  /** @generated */
  final Feature casFeat_conjugateForm;
  /** @generated */
  final int     casFeatCode_conjugateForm;
  /** @generated */ 
  public String getConjugateForm(int addr) {
        if (featOkTst && casFeat_conjugateForm == null)
      jcas.throwFeatMissing("conjugateForm", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    return ll_cas.ll_getStringValue(addr, casFeatCode_conjugateForm);
  }
  /** @generated */    
  public void setConjugateForm(int addr, String v) {
        if (featOkTst && casFeat_conjugateForm == null)
      jcas.throwFeatMissing("conjugateForm", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
    ll_cas.ll_setStringValue(addr, casFeatCode_conjugateForm, v);}
    
  



  /** initialize variables to correspond with Cas Type and Features
	* @generated */
  public Morpheme_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_surfaceForm = jcas.getRequiredFeatureDE(casType, "surfaceForm", "uima.cas.String", featOkTst);
    casFeatCode_surfaceForm  = (null == casFeat_surfaceForm) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_surfaceForm).getCode();

 
    casFeat_readings = jcas.getRequiredFeatureDE(casType, "readings", "uima.cas.StringArray", featOkTst);
    casFeatCode_readings  = (null == casFeat_readings) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_readings).getCode();

 
    casFeat_baseForm = jcas.getRequiredFeatureDE(casType, "baseForm", "uima.cas.String", featOkTst);
    casFeatCode_baseForm  = (null == casFeat_baseForm) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_baseForm).getCode();

 
    casFeat_pos = jcas.getRequiredFeatureDE(casType, "pos", "uima.cas.String", featOkTst);
    casFeatCode_pos  = (null == casFeat_pos) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_pos).getCode();

 
    casFeat_conjugateType = jcas.getRequiredFeatureDE(casType, "conjugateType", "uima.cas.String", featOkTst);
    casFeatCode_conjugateType  = (null == casFeat_conjugateType) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_conjugateType).getCode();

 
    casFeat_pronunciations = jcas.getRequiredFeatureDE(casType, "pronunciations", "uima.cas.StringArray", featOkTst);
    casFeatCode_pronunciations  = (null == casFeat_pronunciations) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_pronunciations).getCode();

 
    casFeat_semanticInformation = jcas.getRequiredFeatureDE(casType, "semanticInformation", "uima.cas.String", featOkTst);
    casFeatCode_semanticInformation  = (null == casFeat_semanticInformation) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_semanticInformation).getCode();

 
    casFeat_costOfMorpheme = jcas.getRequiredFeatureDE(casType, "costOfMorpheme", "uima.cas.Double", featOkTst);
    casFeatCode_costOfMorpheme  = (null == casFeat_costOfMorpheme) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_costOfMorpheme).getCode();

 
    casFeat_costOfPath = jcas.getRequiredFeatureDE(casType, "costOfPath", "uima.cas.Double", featOkTst);
    casFeatCode_costOfPath  = (null == casFeat_costOfPath) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_costOfPath).getCode();

 
    casFeat_indexOfPathOfOutputLattice = jcas.getRequiredFeatureDE(casType, "indexOfPathOfOutputLattice", "uima.cas.Integer", featOkTst);
    casFeatCode_indexOfPathOfOutputLattice  = (null == casFeat_indexOfPathOfOutputLattice) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_indexOfPathOfOutputLattice).getCode();

 
    casFeat_detailedPos = jcas.getRequiredFeatureDE(casType, "detailedPos", "uima.cas.String", featOkTst);
    casFeatCode_detailedPos  = (null == casFeat_detailedPos) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_detailedPos).getCode();

 
    casFeat_conjugateForm = jcas.getRequiredFeatureDE(casType, "conjugateForm", "uima.cas.String", featOkTst);
    casFeatCode_conjugateForm  = (null == casFeat_conjugateForm) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_conjugateForm).getCode();

  }
}
