package jp.ac.symefen.s.is.www_tsujii.corpus.aimed;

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

/** Type class for one kind of PPI annotation from the AIMed dataset.
 * @generated */
public class P1_Type extends Annotation_Type {
  /** @generated */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      @Override
	  public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (P1_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = P1_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new P1(addr, P1_Type.this);
  			   P1_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new P1(addr, P1_Type.this);
  	  }
    };
  /** @generated */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = P1.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings ("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.corpus.aimed.P1");

 
  /** @generated */
  final Feature casFeat_pair;
  /** @generated */
  final int     casFeatCode_pair;
  /** @generated */ 
  public String getPair(int addr) {
        if (featOkTst && casFeat_pair == null)
      jcas.throwFeatMissing("pair", "jp.ac.symefen.s.is.www_tsujii.corpus.aimed.P1");
    return ll_cas.ll_getStringValue(addr, casFeatCode_pair);
  }
  /** @generated */    
  public void setPair(int addr, String v) {
        if (featOkTst && casFeat_pair == null)
      jcas.throwFeatMissing("pair", "jp.ac.symefen.s.is.www_tsujii.corpus.aimed.P1");
    ll_cas.ll_setStringValue(addr, casFeatCode_pair, v);}
    
  
 
  /** initialize variables to correspond with Cas Type and Features
	 * @generated */
  public P1_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

    
    casFeat_pair = jcas.getRequiredFeatureDE(casType, "pair", "uima.cas.String", featOkTst);
    casFeatCode_pair  = (null == casFeat_pair) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_pair).getCode();

  }
}
