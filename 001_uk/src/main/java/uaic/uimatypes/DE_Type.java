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
public class DE_Type extends FSList_Type {

  /** @generated */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
        if (DE_Type.this.useExistingInstance) {
          // Return eq fs instance if already created
          FeatureStructure fs = DE_Type.this.jcas.getJfsFromCaddr(addr);
          if (null == fs) {
            fs = new DE(addr, DE_Type.this);
            DE_Type.this.jcas.putJfsFromCaddr(addr, fs);
            return fs;
          }
          return fs;
        } else return new DE(addr, DE_Type.this);
      }
    };
  /** @generated */
  public final static int typeIndexID = DE.typeIndexID;
  /** @generated 
     @modifiable */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uaic.uimatypes.DE");
 
  /** @generated */
  final Feature casFeat_entity;
  /** @generated */
  final int     casFeatCode_entity;
  /** @generated */ 
  public int getEntity(int addr) {
    if (featOkTst && casFeat_entity == null)
      jcas.throwFeatMissing("entity", "uaic.uimatypes.DE");
    return ll_cas.ll_getRefValue(addr, casFeatCode_entity);
  }
  /** @generated */    
  public void setEntity(int addr, int v) {
    if (featOkTst && casFeat_entity == null)
      jcas.throwFeatMissing("entity", "uaic.uimatypes.DE");
    ll_cas.ll_setRefValue(addr, casFeatCode_entity, v);}
    
  



  /** @generated */
  public DE_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_entity = jcas.getRequiredFeatureDE(casType, "entity", "uaic.uimatypes.NpChunkWithHead", featOkTst);
    casFeatCode_entity = (null == casFeat_entity) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_entity).getCode();

  }
}
