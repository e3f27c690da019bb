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
import org.ixnomex.shared.semantic.NamedEntity_Type;

public class MetaMapEntity_Type extends NamedEntity_Type {
  
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      @Override
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			if (MetaMapEntity_Type.this.useExistingInstance) {
  			  // Return eq fs instance if already created
  				FeatureStructure fs = MetaMapEntity_Type.this.jcas.getJfsFromCaddr(addr);
  				if (null == fs) {
  					fs = new MetaMapEntity(addr, MetaMapEntity_Type.this);
  					MetaMapEntity_Type.this.jcas.putJfsFromCaddr(addr, fs);
  					return fs;
  				}
  				return fs;
        } else return new MetaMapEntity(addr, MetaMapEntity_Type.this);
  	  }
    };
    
  /** @generated */
  public final static int typeIndexID = MetaMapEntity.typeIndexID;
  /** @generated */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.MetaMapEntity");

  /** @generated */
  final Feature casFeat_id;
  /** @generated */
  final int casFeatCode_id;
  final Feature casFeat_coveredText;
  final int casFeatCode_coveredText;
  /** @generated */
  public String getId(int addr) {
        if (featOkTst && casFeat_id == null)
      jcas.throwFeatMissing("id", "uk.ac.fenbelia.MetaMapEntity");
    return ll_cas.ll_getStringValue(addr, casFeatCode_id);
  }
  /** @generated */    
  public void setId(int addr, String v) {
        if (featOkTst && casFeat_id == null)
      jcas.throwFeatMissing("id", "uk.ac.fenbelia.MetaMapEntity");
    ll_cas.ll_setStringValue(addr, casFeatCode_id, v);}
    
  
 
  /** @generated */
  final Feature casFeat_semanticType;
  /** @generated */
  final int casFeatCode_semanticType;
  /** @generated */
  public String getSemanticType(int addr) {
        if (featOkTst && casFeat_semanticType == null)
      jcas.throwFeatMissing("semanticType", "uk.ac.fenbelia.MetaMapEntity");
    return ll_cas.ll_getStringValue(addr, casFeatCode_semanticType);
  }
  /** @generated */    
  public void setSemanticType(int addr, String v) {
        if (featOkTst && casFeat_semanticType == null)
      jcas.throwFeatMissing("semanticType", "uk.ac.fenbelia.MetaMapEntity");
    ll_cas.ll_setStringValue(addr, casFeatCode_semanticType, v);}
    
  
 
   /** @generated 
    * @return value of the feature 
    */
   @Override
   public String getCoveredText(int addr) {
        if (featOkTst && casFeat_coveredText == null)
      jcas.throwFeatMissing("coveredText", "uk.ac.fenbelia.MetaMapEntity");
    return ll_cas.ll_getStringValue(addr, casFeatCode_coveredText);
  }
  /** @generated 
    * @param v value to set into the feature 
    */
  public void setCoveredText(int addr, String v) {
        if (featOkTst && casFeat_coveredText == null)
      jcas.throwFeatMissing("coveredText", "uk.ac.fenbelia.MetaMapEntity");
    ll_cas.ll_setStringValue(addr, casFeatCode_coveredText, v);}
    
  
 
  /** initialize variables to correspond with Cas Type and Features
	* @generated */
  public MetaMapEntity_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
 
    casFeat_id = jcas.getRequiredFeatureDE(casType, "id", "uima.cas.String", featOkTst);
    casFeatCode_id  = (null == casFeat_id) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_id).getCode();

 
    casFeat_semanticType = jcas.getRequiredFeatureDE(casType, "semanticType", "uima.cas.String", featOkTst);
    casFeatCode_semanticType  = (null == casFeat_semanticType) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_semanticType).getCode();

 
    casFeat_coveredText = jcas.getRequiredFeatureDE(casType, "coveredText", "uima.cas.String", featOkTst);
    casFeatCode_coveredText  = (null == casFeat_coveredText) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_coveredText).getCode();

  }
}
