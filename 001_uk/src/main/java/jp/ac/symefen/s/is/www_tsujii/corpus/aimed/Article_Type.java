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

/** Type class for an article in the AIMed dataset.
 * @generated */
public class Article_Type extends Annotation_Type {
  /** @generated */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      @Override
	  public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (Article_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = Article_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new Article(addr, Article_Type.this);
  			   Article_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new Article(addr, Article_Type.this);
  	  }
    };
  /** @generated */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = Article.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings ("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.corpus.aimed.Article");

 
  /** @generated */
  final Feature casFeat_pmid;
  /** @generated */
  final int     casFeatCode_pmid;
  /** @generated */ 
  public String getPmid(int addr) {
        if (featOkTst && casFeat_pmid == null)
      jcas.throwFeatMissing("pmid", "jp.ac.symefen.s.is.www_tsujii.corpus.aimed.Article");
    return ll_cas.ll_getStringValue(addr, casFeatCode_pmid);
  }
  /** @generated */    
  public void setPmid(int addr, String v) {
        if (featOkTst && casFeat_pmid == null)
      jcas.throwFeatMissing("pmid", "jp.ac.symefen.s.is.www_tsujii.corpus.aimed.Article");
    ll_cas.ll_setStringValue(addr, casFeatCode_pmid, v);}
    
  
 
  /** initialize variables to correspond with Cas Type and Features
	 * @generated */
  public Article_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

    
    casFeat_pmid = jcas.getRequiredFeatureDE(casType, "pmid", "uima.cas.String", featOkTst);
    casFeatCode_pmid  = (null == casFeat_pmid) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_pmid).getCode();

  }
}
