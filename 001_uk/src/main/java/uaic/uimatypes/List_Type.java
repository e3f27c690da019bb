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

public class List_Type extends Annotation_Type {
  /** @generated
   * @return the generator for this type
   */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (List_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = List_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new List(addr, List_Type.this);
  			   List_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new List(addr, List_Type.this);
  	  }
    };
  /** @generated */
  public final static int typeIndexID = List.typeIndexID;
  /** @generated 
     @modifiable */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uaic.uimatypes.List");
 
  /** @generated */
  final Feature casFeat_coref;
  /** @generated */
  final int     casFeatCode_coref;
  /** @generated */ 
  public int getCoref(int addr) {
        if (featOkTst && casFeat_coref == null)
      jcas.throwFeatMissing("coref", "uaic.uimatypes.List");
    return ll_cas.ll_getRefValue(addr, casFeatCode_coref);
  }
  /** @generated */    
  public void setCoref(int addr, int v) {
        if (featOkTst && casFeat_coref == null)
      jcas.throwFeatMissing("coref", "uaic.uimatypes.List");
    ll_cas.ll_setRefValue(addr, casFeatCode_coref, v);}
    
  
 
  /** initialize variables to correspond with Cas Type and Features
	* @generated
	* @param jcas JCas
	* @param casType Type 
	*/
  public List_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

     
    casFeat_coref = jcas.getRequiredFeatureDE(casType, "coref", "uima.cas.FSList", featOkTst);
    casFeatCode_coref  = (null == casFeat_coref) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_coref).getCode();
  }
}
