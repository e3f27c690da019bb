package uaic.uimatypes;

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
public class CoreferenceChain_Type extends Annotation_Type {
  /** @generated */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
        if (CoreferenceChain_Type.this.useExistingInstance) {
          // Return eq fs instance if already created
          FeatureStructure fs = CoreferenceChain_Type.this.jcas.getJfsFromCaddr(addr);
          if (null == fs) {
            fs = new CoreferenceChain(addr, CoreferenceChain_Type.this);
            CoreferenceChain_Type.this.jcas.putJfsFromCaddr(addr, fs);
            return fs;
          }
          return fs;
        } else return new CoreferenceChain(addr, CoreferenceChain_Type.this);
      }
    };
  /** @generated */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = CoreferenceChain.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings ("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uaic.uimatypes.CoreferenceChain");
 
  /** @generated */
  final Feature casFeat_de;
  /** @generated */
  final int     casFeatCode_de;
  /** @generated */ 
  public int getDe(int addr) {
        if (featOkTst && casFeat_de == null)
      jcas.throwFeatMissing("de", "uaic.uimatypes.CoreferenceChain");
    return ll_cas.ll_getRefValue(addr, casFeatCode_de);
  }
  /** @generated */    
  public void setDe(int addr, int v) {
        if (featOkTst && casFeat_de == null)
      jcas.throwFeatMissing("de", "uaic.uimatypes.CoreferenceChain");
    ll_cas.ll_setRefValue(addr, casFeatCode_de, v);}
    
   /** @generated */
  public int getDe(int addr, int i) {
        if (featOkTst && casFeat_de == null)
      jcas.throwFeatMissing("de", "uaic.uimatypes.CoreferenceChain");
        if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_de), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_de), i);
  return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_de), i);
  }
   
  /** @generated */ 
  public void setDe(int addr, int i, int v) {
        if (featOkTst && casFeat_de == null)
      jcas.throwFeatMissing("de", "uaic.uimatypes.CoreferenceChain");
        if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_de), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_de), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_de), i, v);
  }
   
 
  /** initialize variables to correspond with Cas Type and Features
  * @generated */
  public CoreferenceChain_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_de = jcas.getRequiredFeatureDE(casType, "de", "uima.cas.FSArray", featOkTst);
    casFeatCode_de  = (null == casFeat_de) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_de).getCode();

  }
}
