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
import org.apache.uima.jcas.cas.FSList_Type;

/** 
 * @generated */
public class Coreference_Type extends FSList_Type {

  /** @generated */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
        if (Coreference_Type.this.useExistingInstance) {
          // Return eq fs instance if already created
          FeatureStructure fs = Coreference_Type.this.jcas.getJfsFromCaddr(addr);
          if (null == fs) {
            fs = new Coreference(addr, Coreference_Type.this);
            Coreference_Type.this.jcas.putJfsFromCaddr(addr, fs);
            return fs;
          }
          return fs;
        } else return new Coreference(addr, Coreference_Type.this);
      }
    };
  /** @generated */
  public final static int typeIndexID = Coreference.typeIndexID;
  /** @generated 
     @modifiable */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uaic.uimatypes.Coreference");
 
  /** @generated */
  final Feature casFeat_des;
  /** @generated */
  final int     casFeatCode_des;
  /** @generated */ 
  public int getDes(int addr) {
    if (featOkTst && casFeat_des == null)
      jcas.throwFeatMissing("des", "uaic.uimatypes.Coreference");
    return ll_cas.ll_getRefValue(addr, casFeatCode_des);
  }
  /** @generated */    
  public void setDes(int addr, int v) {
    if (featOkTst && casFeat_des == null)
      jcas.throwFeatMissing("des", "uaic.uimatypes.Coreference");
    ll_cas.ll_setRefValue(addr, casFeatCode_des, v);}
    
   /** @generated */
  public int getDes(int addr, int i) {
        if (featOkTst && casFeat_des == null)
      jcas.throwFeatMissing("des", "uaic.uimatypes.Coreference");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_des), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_des), i);
    return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_des), i);
  }

  /** @generated */ 
  public void setDes(int addr, int i, int v) {
        if (featOkTst && casFeat_des == null)
      jcas.throwFeatMissing("des", "uaic.uimatypes.Coreference");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_des), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_des), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_des), i, v);
  }
   



  /** @generated */
  public Coreference_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_des = jcas.getRequiredFeatureDE(casType, "des", "uima.cas.FSArray", featOkTst);
    casFeatCode_des = (null == casFeat_des) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_des).getCode();

  }
}
