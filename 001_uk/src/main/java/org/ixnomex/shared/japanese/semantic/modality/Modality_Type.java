package org.ixnomex.shared.japanese.semantic.modality;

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

public class Modality_Type extends Annotation_Type {
  /** @generated */
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (Modality_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = Modality_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new Modality(addr, Modality_Type.this);
  			   Modality_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new Modality(addr, Modality_Type.this);
  	  }
    };
  /** @generated */
  public final static int typeIndexID = Modality.typeIndexID;
  /** @generated 
     @modifiable */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("org.ixnomex.shared.japanese.semantic.modality.Modality");
 
  /** @generated */
  final Feature casFeat_morpheme;
  /** @generated */
  final int     casFeatCode_morpheme;
  /** @generated */ 
  public int getMorpheme(int addr) {
        if (featOkTst && casFeat_morpheme == null)
      jcas.throwFeatMissing("morpheme", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getRefValue(addr, casFeatCode_morpheme);
  }
  /** @generated */    
  public void setMorpheme(int addr, int v) {
        if (featOkTst && casFeat_morpheme == null)
      jcas.throwFeatMissing("morpheme", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setRefValue(addr, casFeatCode_morpheme, v);}
    
  
 
  /** @generated */
  public int getMorpheme(int addr, int i) {
        if (featOkTst && casFeat_morpheme == null)
      jcas.throwFeatMissing("morpheme", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_morpheme), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_morpheme), i);
  return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_morpheme), i);
  }
   
  /** @generated */ 
  public void setMorpheme(int addr, int i, int v) {
        if (featOkTst && casFeat_morpheme == null)
      jcas.throwFeatMissing("morpheme", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_morpheme), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_morpheme), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_morpheme), i, v);
  }
   
 
  /** @generated */
  final Feature casFeat_pseudo;
  /** @generated */
  final int     casFeatCode_pseudo;
  /** @generated */ 
  public String getPseudo(int addr) {
        if (featOkTst && casFeat_pseudo == null)
      jcas.throwFeatMissing("pseudo", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getStringValue(addr, casFeatCode_pseudo);
  }
  /** @generated */    
  public void setPseudo(int addr, String v) {
        if (featOkTst && casFeat_pseudo == null)
      jcas.throwFeatMissing("pseudo", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setStringValue(addr, casFeatCode_pseudo, v);}
    
  
 
  /** @generated */
  final Feature casFeat_orthTokens;
  /** @generated */
  final int     casFeatCode_orthTokens;
  /** @generated */ 
  public String getOrthTokens(int addr) {
        if (featOkTst && casFeat_orthTokens == null)
      jcas.throwFeatMissing("orthTokens", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getStringValue(addr, casFeatCode_orthTokens);
  }
  /** @generated */    
  public void setOrthTokens(int addr, String v) {
        if (featOkTst && casFeat_orthTokens == null)
      jcas.throwFeatMissing("orthTokens", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setStringValue(addr, casFeatCode_orthTokens, v);}
    
  
 
  /** @generated */
  final Feature casFeat_morphIDs;
  /** @generated */
  final int     casFeatCode_morphIDs;
  /** @generated */ 
  public String getMorphIDs(int addr) {
        if (featOkTst && casFeat_morphIDs == null)
      jcas.throwFeatMissing("morphIDs", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getStringValue(addr, casFeatCode_morphIDs);
  }
  /** @generated */    
  public void setMorphIDs(int addr, String v) {
        if (featOkTst && casFeat_morphIDs == null)
      jcas.throwFeatMissing("morphIDs", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setStringValue(addr, casFeatCode_morphIDs, v);}
    
  
 
  /** @generated */
  final Feature casFeat_source;
  /** @generated */
  final int     casFeatCode_source;
  /** @generated */ 
  public String getSource(int addr) {
        if (featOkTst && casFeat_source == null)
      jcas.throwFeatMissing("source", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getStringValue(addr, casFeatCode_source);
  }
  /** @generated */    
  public void setSource(int addr, String v) {
        if (featOkTst && casFeat_source == null)
      jcas.throwFeatMissing("source", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setStringValue(addr, casFeatCode_source, v);}
    
  
 
  /** @generated */
  final Feature casFeat_time;
  /** @generated */
  final int     casFeatCode_time;
  /** @generated */ 
  public String getTime(int addr) {
        if (featOkTst && casFeat_time == null)
      jcas.throwFeatMissing("time", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getStringValue(addr, casFeatCode_time);
  }
  /** @generated */    
  public void setTime(int addr, String v) {
        if (featOkTst && casFeat_time == null)
      jcas.throwFeatMissing("time", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setStringValue(addr, casFeatCode_time, v);}
    
  
 
  /** @generated */
  final Feature casFeat_conditiional;
  /** @generated */
  final int     casFeatCode_conditiional;
  /** @generated */ 
  public String getConditiional(int addr) {
        if (featOkTst && casFeat_conditiional == null)
      jcas.throwFeatMissing("conditiional", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getStringValue(addr, casFeatCode_conditiional);
  }
  /** @generated */    
  public void setConditiional(int addr, String v) {
        if (featOkTst && casFeat_conditiional == null)
      jcas.throwFeatMissing("conditiional", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setStringValue(addr, casFeatCode_conditiional, v);}
    
  
 
  /** @generated */
  final Feature casFeat_pmtipe;
  /** @generated */
  final int     casFeatCode_pmtipe;
  /** @generated */ 
  public String getPmtipe(int addr) {
        if (featOkTst && casFeat_pmtipe == null)
      jcas.throwFeatMissing("pmtipe", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getStringValue(addr, casFeatCode_pmtipe);
  }
  /** @generated */    
  public void setPmtipe(int addr, String v) {
        if (featOkTst && casFeat_pmtipe == null)
      jcas.throwFeatMissing("pmtipe", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setStringValue(addr, casFeatCode_pmtipe, v);}
    
  
 
  /** @generated */
  final Feature casFeat_conditional;
  /** @generated */
  final int     casFeatCode_conditional;
  /** @generated */ 
  public String getConditional(int addr) {
        if (featOkTst && casFeat_conditional == null)
      jcas.throwFeatMissing("conditional", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getStringValue(addr, casFeatCode_conditional);
  }
  /** @generated */    
  public void setConditional(int addr, String v) {
        if (featOkTst && casFeat_conditional == null)
      jcas.throwFeatMissing("conditional", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setStringValue(addr, casFeatCode_conditional, v);}
    
  
 
  /** @generated */
  final Feature casFeat_actuality;
  /** @generated */
  final int     casFeatCode_actuality;
  /** @generated */ 
  public String getActuality(int addr) {
        if (featOkTst && casFeat_actuality == null)
      jcas.throwFeatMissing("actuality", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getStringValue(addr, casFeatCode_actuality);
  }
  /** @generated */    
  public void setActuality(int addr, String v) {
        if (featOkTst && casFeat_actuality == null)
      jcas.throwFeatMissing("actuality", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setStringValue(addr, casFeatCode_actuality, v);}
    
  
 
  /** @generated */
  final Feature casFeat_evaluation;
  /** @generated */
  final int     casFeatCode_evaluation;
  /** @generated */ 
  public String getEvaluation(int addr) {
        if (featOkTst && casFeat_evaluation == null)
      jcas.throwFeatMissing("evaluation", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getStringValue(addr, casFeatCode_evaluation);
  }
  /** @generated */    
  public void setEvaluation(int addr, String v) {
        if (featOkTst && casFeat_evaluation == null)
      jcas.throwFeatMissing("evaluation", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setStringValue(addr, casFeatCode_evaluation, v);}
    
  
 
  /** @generated */
  final Feature casFeat_focus;
  /** @generated */
  final int     casFeatCode_focus;
  /** @generated */ 
  public String getFocus(int addr) {
        if (featOkTst && casFeat_focus == null)
      jcas.throwFeatMissing("focus", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getStringValue(addr, casFeatCode_focus);
  }
  /** @generated */    
  public void setFocus(int addr, String v) {
        if (featOkTst && casFeat_focus == null)
      jcas.throwFeatMissing("focus", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setStringValue(addr, casFeatCode_focus, v);}
    
  
 
  /** @generated */
  final Feature casFeat_degree;
  /** @generated */
  final int     casFeatCode_degree;
  /** @generated */ 
  public String getDegree(int addr) {
        if (featOkTst && casFeat_degree == null)
      jcas.throwFeatMissing("degree", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getStringValue(addr, casFeatCode_degree);
  }
  /** @generated */    
  public void setDegree(int addr, String v) {
        if (featOkTst && casFeat_degree == null)
      jcas.throwFeatMissing("degree", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setStringValue(addr, casFeatCode_degree, v);}
    
  
 
  /** @generated */
  final Feature casFeat_note;
  /** @generated */
  final int     casFeatCode_note;
  /** @generated */ 
  public String getNote(int addr) {
        if (featOkTst && casFeat_note == null)
      jcas.throwFeatMissing("note", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getStringValue(addr, casFeatCode_note);
  }
  /** @generated */    
  public void setNote(int addr, String v) {
        if (featOkTst && casFeat_note == null)
      jcas.throwFeatMissing("note", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setStringValue(addr, casFeatCode_note, v);}
    
  
 
  /** @generated */
  final Feature casFeat_lastupdate;
  /** @generated */
  final int     casFeatCode_lastupdate;
  /** @generated */ 
  public String getLastupdate(int addr) {
        if (featOkTst && casFeat_lastupdate == null)
      jcas.throwFeatMissing("lastupdate", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    return ll_cas.ll_getStringValue(addr, casFeatCode_lastupdate);
  }
  /** @generated */    
  public void setLastupdate(int addr, String v) {
        if (featOkTst && casFeat_lastupdate == null)
      jcas.throwFeatMissing("lastupdate", "org.ixnomex.shared.japanese.semantic.modality.Modality");
    ll_cas.ll_setStringValue(addr, casFeatCode_lastupdate, v);}
  
   
  /** initialize variables to correspond with Cas Type and Features
	* @generated */
  public Modality_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_morpheme = jcas.getRequiredFeatureDE(casType, "morpheme", "uima.cas.FSArray", featOkTst);
    casFeatCode_morpheme  = (null == casFeat_morpheme) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_morpheme).getCode();

 
    casFeat_pseudo = jcas.getRequiredFeatureDE(casType, "pseudo", "uima.cas.String", featOkTst);
    casFeatCode_pseudo  = (null == casFeat_pseudo) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_pseudo).getCode();

 
    casFeat_orthTokens = jcas.getRequiredFeatureDE(casType, "orthTokens", "uima.cas.String", featOkTst);
    casFeatCode_orthTokens  = (null == casFeat_orthTokens) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_orthTokens).getCode();

 
    casFeat_morphIDs = jcas.getRequiredFeatureDE(casType, "morphIDs", "uima.cas.String", featOkTst);
    casFeatCode_morphIDs  = (null == casFeat_morphIDs) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_morphIDs).getCode();

 
    casFeat_source = jcas.getRequiredFeatureDE(casType, "source", "uima.cas.String", featOkTst);
    casFeatCode_source  = (null == casFeat_source) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_source).getCode();

 
    casFeat_time = jcas.getRequiredFeatureDE(casType, "time", "uima.cas.String", featOkTst);
    casFeatCode_time  = (null == casFeat_time) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_time).getCode();

 
    casFeat_conditiional = jcas.getRequiredFeatureDE(casType, "conditiional", "uima.cas.String", featOkTst);
    casFeatCode_conditiional  = (null == casFeat_conditiional) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_conditiional).getCode();

 
    casFeat_pmtipe = jcas.getRequiredFeatureDE(casType, "pmtipe", "uima.cas.String", featOkTst);
    casFeatCode_pmtipe  = (null == casFeat_pmtipe) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_pmtipe).getCode();

 
    casFeat_conditional = jcas.getRequiredFeatureDE(casType, "conditional", "uima.cas.String", featOkTst);
    casFeatCode_conditional  = (null == casFeat_conditional) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_conditional).getCode();

 
    casFeat_actuality = jcas.getRequiredFeatureDE(casType, "actuality", "uima.cas.String", featOkTst);
    casFeatCode_actuality  = (null == casFeat_actuality) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_actuality).getCode();

 
    casFeat_evaluation = jcas.getRequiredFeatureDE(casType, "evaluation", "uima.cas.String", featOkTst);
    casFeatCode_evaluation  = (null == casFeat_evaluation) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_evaluation).getCode();

 
    casFeat_focus = jcas.getRequiredFeatureDE(casType, "focus", "uima.cas.String", featOkTst);
    casFeatCode_focus  = (null == casFeat_focus) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_focus).getCode();

 
    casFeat_degree = jcas.getRequiredFeatureDE(casType, "degree", "uima.cas.String", featOkTst);
    casFeatCode_degree  = (null == casFeat_degree) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_degree).getCode();

 
    casFeat_note = jcas.getRequiredFeatureDE(casType, "note", "uima.cas.String", featOkTst);
    casFeatCode_note  = (null == casFeat_note) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_note).getCode();

 
    casFeat_lastupdate = jcas.getRequiredFeatureDE(casType, "lastupdate", "uima.cas.String", featOkTst);
    casFeatCode_lastupdate  = (null == casFeat_lastupdate) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_lastupdate).getCode();

  }
}
