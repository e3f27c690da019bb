package jp.ac.symefen.s.is.www_tsujii.corpus.aimed;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/** Represents an article in the AIMed dataset.
 * @generated */
public class Article extends Annotation {
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(Article.class);
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int type = typeIndexID;
  /** @generated  */
  @Override
  public              int getTypeIndexID() {return typeIndexID;}
 
  /** Never called.  Disable default constructor
   * @generated */
  protected Article() {/* intentionally empty block */}
    
  /** Internal - constructor used by generator 
   * @generated */
  public Article(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  /** @generated */
  public Article(JCas jcas) {
    super(jcas);
    readObject();   
  } 

  /** @generated */  
  public Article(JCas jcas, int begin, int end) {
    super(jcas);
    setBegin(begin);
    setEnd(end);
    readObject();
  }   

  /** <!-- begin-user-doc -->
    * Write your own initialization here
    * <!-- end-user-doc -->
  @generated modifiable */
  private void readObject() {/*default - does nothing empty block */}
     
 
    
  //*--------------*
  //* Feature: pmid

  /** getter for pmid - gets An XML attribute.
   * @generated */
  public String getPmid() {
    if (Article_Type.featOkTst && ((Article_Type)jcasType).casFeat_pmid == null)
      jcasType.jcas.throwFeatMissing("pmid", "jp.ac.symefen.s.is.www_tsujii.corpus.aimed.Article");
    return jcasType.ll_cas.ll_getStringValue(addr, ((Article_Type)jcasType).casFeatCode_pmid);
  }
    
  /** setter for pmid - sets An XML attribute. 
   * @generated */
  public void setPmid(String v) {
    if (Article_Type.featOkTst && ((Article_Type)jcasType).casFeat_pmid == null)
      jcasType.jcas.throwFeatMissing("pmid", "jp.ac.symefen.s.is.www_tsujii.corpus.aimed.Article");
    jcasType.ll_cas.ll_setStringValue(addr, ((Article_Type)jcasType).casFeatCode_pmid, v);}    
}
