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
public class Clause_Type extends Annotation_Type {
  /** @generated */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
        if (Clause_Type.this.useExistingInstance) {
          // Return eq fs instance if already created
          FeatureStructure fs = Clause_Type.this.jcas.getJfsFromCaddr(addr);
          if (null == fs) {
            fs = new Clause(addr, Clause_Type.this);
            Clause_Type.this.jcas.putJfsFromCaddr(addr, fs);
            return fs;
          }
          return fs;
        } else return new Clause(addr, Clause_Type.this);
      }
    };
  /** @generated */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = Clause.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings ("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uaic.uimatypes.Clause");
 
  /** @generated */
  final Feature casFeat_clauseType;
  /** @generated */
  final int     casFeatCode_clauseType;
  /** @generated */ 
  public String getClauseType(int addr) {
        if (featOkTst && casFeat_clauseType == null)
      jcas.throwFeatMissing("clauseType", "uaic.uimatypes.Clause");
    return ll_cas.ll_getStringValue(addr, casFeatCode_clauseType);
  }
  /** @generated */    
  public void setClauseType(int addr, String v) {
        if (featOkTst && casFeat_clauseType == null)
      jcas.throwFeatMissing("clauseType", "uaic.uimatypes.Clause");
    ll_cas.ll_setStringValue(addr, casFeatCode_clauseType, v);}
    
  
 
  /** initialize variables to correspond with Cas Type and Features
  * @generated */
  public Clause_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_clauseType = jcas.getRequiredFeatureDE(casType, "clauseType", "uima.cas.String", featOkTst);
    casFeatCode_clauseType  = (null == casFeat_clauseType) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_clauseType).getCode();

  }
}
