package uk.ac.fenbelia;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.semantic.CoreferenceAnnotation_Type;

public class Mention_Type extends CoreferenceAnnotation_Type {
  
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      @Override
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			if (Mention_Type.this.useExistingInstance) {
  			  // Return eq fs instance if already created
  				FeatureStructure fs = Mention_Type.this.jcas.getJfsFromCaddr(addr);
  				if (null == fs) {
  					fs = new Mention(addr, Mention_Type.this);
  					Mention_Type.this.jcas.putJfsFromCaddr(addr, fs);
  					return fs;
  				}
  				return fs;
        } else return new Mention(addr, Mention_Type.this);
  	  }
    };
    
  /** @generated */
  public final static int typeIndexID = Mention.typeIndexID;
  /** @generated */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.Mention");

  /** @generated */
  final Feature casFeat_id;
  /** @generated */
  final int casFeatCode_id;
  final Feature casFeat_coveredText;
  final int casFeatCode_coveredText;
  final Feature casFeat_begin;
  final int casFeatCode_begin;
  final Feature casFeat_end;
  final int casFeatCode_end;
  /** @generated */
  public String getId(int addr) {
        if (featOkTst && casFeat_id == null)
      jcas.throwFeatMissing("id", "uk.ac.fenbelia.Mention");
    return ll_cas.ll_getStringValue(addr, casFeatCode_id);
  }
  /** @generated */    
  public void setId(int addr, String v) {
        if (featOkTst && casFeat_id == null)
      jcas.throwFeatMissing("id", "uk.ac.fenbelia.Mention");
    ll_cas.ll_setStringValue(addr, casFeatCode_id, v);}
    
  
 
   /** @generated 
    * @return value of the feature 
    */
   @Override
   public String getCoveredText(int addr) {
        if (featOkTst && casFeat_coveredText == null)
      jcas.throwFeatMissing("coveredText", "uk.ac.fenbelia.Mention");
    return ll_cas.ll_getStringValue(addr, casFeatCode_coveredText);
  }
  /** @generated 
    * @param v value to set into the feature 
    */
  public void setCoveredText(int addr, String v) {
        if (featOkTst && casFeat_coveredText == null)
      jcas.throwFeatMissing("coveredText", "uk.ac.fenbelia.Mention");
    ll_cas.ll_setStringValue(addr, casFeatCode_coveredText, v);}
    
  
 
   /** @generated 
    * @return value of the feature 
    */
   @Override
   public int getBegin(int addr) {
        if (featOkTst && casFeat_begin == null)
      jcas.throwFeatMissing("begin", "uk.ac.fenbelia.Mention");
    return ll_cas.ll_getIntValue(addr, casFeatCode_begin);
  }
  /** @generated 
    * @param v value to set into the feature 
    */
  @Override
  public void setBegin(int addr, int v) {
        if (featOkTst && casFeat_begin == null)
      jcas.throwFeatMissing("begin", "uk.ac.fenbelia.Mention");
    ll_cas.ll_setIntValue(addr, casFeatCode_begin, v);}
    
  
 
   /** @generated 
    * @return value of the feature 
    */
   @Override
   public int getEnd(int addr) {
        if (featOkTst && casFeat_end == null)
      jcas.throwFeatMissing("end", "uk.ac.fenbelia.Mention");
    return ll_cas.ll_getIntValue(addr, casFeatCode_end);
  }
  /** @generated 
    * @param v value to set into the feature 
    */
  @Override
  public void setEnd(int addr, int v) {
        if (featOkTst && casFeat_end == null)
      jcas.throwFeatMissing("end", "uk.ac.fenbelia.Mention");
    ll_cas.ll_setIntValue(addr, casFeatCode_end, v);}
    
  
 
  /** @generated */
  final Feature casFeat_anchor;
  /** @generated */
  final int casFeatCode_anchor;
  /** @generated */
  public String getAnchor(int addr) {
        if (featOkTst && casFeat_anchor == null)
      jcas.throwFeatMissing("anchor", "uk.ac.fenbelia.Mention");
    return ll_cas.ll_getStringValue(addr, casFeatCode_anchor);
  }
  /** @generated */    
  public void setAnchor(int addr, String v) {
        if (featOkTst && casFeat_anchor == null)
      jcas.throwFeatMissing("anchor", "uk.ac.fenbelia.Mention");
    ll_cas.ll_setStringValue(addr, casFeatCode_anchor, v);}
    
  
 
  /** @generated */
  final Feature casFeat_semanticLabel;
  /** @generated */
  final int casFeatCode_semanticLabel;
  /** @generated */
  public String getSemanticLabel(int addr) {
        if (featOkTst && casFeat_semanticLabel == null)
      jcas.throwFeatMissing("semanticLabel", "uk.ac.fenbelia.Mention");
    return ll_cas.ll_getStringValue(addr, casFeatCode_semanticLabel);
  }
  /** @generated */    
  public void setSemanticLabel(int addr, String v) {
        if (featOkTst && casFeat_semanticLabel == null)
      jcas.throwFeatMissing("semanticLabel", "uk.ac.fenbelia.Mention");
    ll_cas.ll_setStringValue(addr, casFeatCode_semanticLabel, v);}
    
  
 
  /** initialize variables to correspond with Cas Type and Features
	* @generated */
  public Mention_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
 
    casFeat_id = jcas.getRequiredFeatureDE(casType, "id", "uima.cas.String", featOkTst);
    casFeatCode_id  = (null == casFeat_id) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_id).getCode();

 
    casFeat_coveredText = jcas.getRequiredFeatureDE(casType, "coveredText", "uima.cas.String", featOkTst);
    casFeatCode_coveredText  = (null == casFeat_coveredText) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_coveredText).getCode();

 
    casFeat_begin = jcas.getRequiredFeatureDE(casType, "begin", "uima.cas.Integer", featOkTst);
    casFeatCode_begin  = (null == casFeat_begin) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_begin).getCode();

 
    casFeat_end = jcas.getRequiredFeatureDE(casType, "end", "uima.cas.Integer", featOkTst);
    casFeatCode_end  = (null == casFeat_end) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_end).getCode();

 
    casFeat_anchor = jcas.getRequiredFeatureDE(casType, "anchor", "uima.cas.String", featOkTst);
    casFeatCode_anchor  = (null == casFeat_anchor) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_anchor).getCode();

 
    casFeat_semanticLabel = jcas.getRequiredFeatureDE(casType, "semanticLabel", "uima.cas.String", featOkTst);
    casFeatCode_semanticLabel  = (null == casFeat_semanticLabel) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_semanticLabel).getCode();

  }
}
