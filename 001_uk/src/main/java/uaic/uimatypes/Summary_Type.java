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

public class Summary_Type extends Annotation_Type {
  /** @generated
   * @return the generator for this type
   */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (Summary_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = Summary_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new Summary(addr, Summary_Type.this);
  			   Summary_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new Summary(addr, Summary_Type.this);
  	  }
    };
  /** @generated */
  public final static int typeIndexID = Summary.typeIndexID;
  /** @generated 
     @modifiable */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uaic.uimatypes.Summary");
 
  /** @generated */
  final Feature casFeat_clausesSummary;
  /** @generated */
  final int     casFeatCode_clausesSummary;
  /** @generated */ 
  public int getClausesSummary(int addr) {
        if (featOkTst && casFeat_clausesSummary == null)
      jcas.throwFeatMissing("clausesSummary", "uaic.uimatypes.Summary");
    return ll_cas.ll_getRefValue(addr, casFeatCode_clausesSummary);
  }
  /** @generated */    
  public void setClausesSummary(int addr, int v) {
        if (featOkTst && casFeat_clausesSummary == null)
      jcas.throwFeatMissing("clausesSummary", "uaic.uimatypes.Summary");
    ll_cas.ll_setRefValue(addr, casFeatCode_clausesSummary, v);}
    
   /** @generated */
  public int getClausesSummary(int addr, int i) {
        if (featOkTst && casFeat_clausesSummary == null)
      jcas.throwFeatMissing("clausesSummary", "uaic.uimatypes.Summary");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_clausesSummary), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_clausesSummary), i);
  return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_clausesSummary), i);
  }
   
  /** @generated */ 
  public void setClausesSummary(int addr, int i, int v) {
        if (featOkTst && casFeat_clausesSummary == null)
      jcas.throwFeatMissing("clausesSummary", "uaic.uimatypes.Summary");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_clausesSummary), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_clausesSummary), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_clausesSummary), i, v);
  }
 
 
  /** initialize variables to correspond with Cas Type and Features
	* @generated
	* @param jcas JCas
	* @param casType Type 
	*/
  public Summary_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

     
    casFeat_clausesSummary = jcas.getRequiredFeatureDE(casType, "clausesSummary", "uima.cas.FSArray", featOkTst);
    casFeatCode_clausesSummary  = (null == casFeat_clausesSummary) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_clausesSummary).getCode();
  }
}
