package uk.ac.fenbelia;

import jp.ac.symefen.s.is.www_tsujii.tools.opennlp.POSToken_Type;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;

public class POSNGram_Type extends POSToken_Type {
  
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      @Override
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			if (POSNGram_Type.this.useExistingInstance) {
  			  // Return eq fs instance if already created
  				FeatureStructure fs = POSNGram_Type.this.jcas.getJfsFromCaddr(addr);
  				if (null == fs) {
  					fs = new POSNGram(addr, POSNGram_Type.this);
  					POSNGram_Type.this.jcas.putJfsFromCaddr(addr, fs);
  					return fs;
  				}
  				return fs;
        } else return new POSNGram(addr, POSNGram_Type.this);
  	  }
    };
    
  /** @generated */
  public final static int typeIndexID = POSNGram.typeIndexID;
  /** @generated */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.POSNGram");

  /** @generated */
  final Feature casFeat_listOfGeniaTokens;
  /** @generated */
  final int casFeatCode_listOfGeniaTokens;
  /** @generated */ 
  public int getListOfGeniaTokens(int addr) {
        if (featOkTst && casFeat_listOfGeniaTokens == null)
      jcas.throwFeatMissing("listOfGeniaTokens", "uk.ac.fenbelia.POSNGram");
    return ll_cas.ll_getRefValue(addr, casFeatCode_listOfGeniaTokens);
  }
  /** @generated */    
  public void setListOfGeniaTokens(int addr, int v) {
        if (featOkTst && casFeat_listOfGeniaTokens == null)
      jcas.throwFeatMissing("listOfGeniaTokens", "uk.ac.fenbelia.POSNGram");
    ll_cas.ll_setRefValue(addr, casFeatCode_listOfGeniaTokens, v);}
    
   /** @generated */
  public int getListOfGeniaTokens(int addr, int i) {
        if (featOkTst && casFeat_listOfGeniaTokens == null)
      jcas.throwFeatMissing("listOfGeniaTokens", "uk.ac.fenbelia.POSNGram");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_listOfGeniaTokens), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_listOfGeniaTokens), i);
	return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_listOfGeniaTokens), i);
  }
   
  /** @generated */ 
  public void setListOfGeniaTokens(int addr, int i, int v) {
        if (featOkTst && casFeat_listOfGeniaTokens == null)
      jcas.throwFeatMissing("listOfGeniaTokens", "uk.ac.fenbelia.POSNGram");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_listOfGeniaTokens), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_listOfGeniaTokens), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_listOfGeniaTokens), i, v);
  }
 
  /** @generated */
  final Feature casFeat_length;
  /** @generated */
  final int casFeatCode_length;
  /** @generated */
  public int getLength(int addr) {
        if (featOkTst && casFeat_length == null)
      jcas.throwFeatMissing("length", "uk.ac.fenbelia.POSNGram");
    return ll_cas.ll_getIntValue(addr, casFeatCode_length);
  }
  /** @generated */    
  public void setLength(int addr, int v) {
        if (featOkTst && casFeat_length == null)
      jcas.throwFeatMissing("length", "uk.ac.fenbelia.POSNGram");
    ll_cas.ll_setIntValue(addr, casFeatCode_length, v);}
    
  
 
  /** @generated */
  final Feature casFeat_base;
  /** @generated */
  final int casFeatCode_base;
  /** @generated */
  public String getBase(int addr) {
        if (featOkTst && casFeat_base == null)
      jcas.throwFeatMissing("base", "uk.ac.fenbelia.POSNGram");
    return ll_cas.ll_getStringValue(addr, casFeatCode_base);
  }
  /** @generated */    
  public void setBase(int addr, String v) {
        if (featOkTst && casFeat_base == null)
      jcas.throwFeatMissing("base", "uk.ac.fenbelia.POSNGram");
    ll_cas.ll_setStringValue(addr, casFeatCode_base, v);}
    
  
 
  /** initialize variables to correspond with Cas Type and Features
	* @generated */
  public POSNGram_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
 
    casFeat_listOfGeniaTokens = jcas.getRequiredFeatureDE(casType, "listOfGeniaTokens", "uima.cas.FSArray", featOkTst);
    casFeatCode_listOfGeniaTokens  = (null == casFeat_listOfGeniaTokens) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_listOfGeniaTokens).getCode();

 
    casFeat_length = jcas.getRequiredFeatureDE(casType, "length", "uima.cas.Integer", featOkTst);
    casFeatCode_length  = (null == casFeat_length) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_length).getCode();

 
    casFeat_base = jcas.getRequiredFeatureDE(casType, "base", "uima.cas.String", featOkTst);
    casFeatCode_base  = (null == casFeat_base) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_base).getCode();

  }
}
