package jp.ac.symefen.s.is.www_tsujii.corpus.aimed;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/** Represents one kind of PPI annotation from the AIMed dataset.
 * @generated */
public class P3 extends Annotation {
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(P3.class);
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
  protected P3() {/* intentionally empty block */}
    
  /** Internal - constructor used by generator 
   * @generated */
  public P3(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  /** @generated */
  public P3(JCas jcas) {
    super(jcas);
    readObject();   
  } 

  /** @generated */  
  public P3(JCas jcas, int begin, int end) {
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
  //* Feature: pair

  /** getter for pair - gets pair partner ID.
   * @generated */
  public String getPair() {
    if (P3_Type.featOkTst && ((P3_Type)jcasType).casFeat_pair == null)
      jcasType.jcas.throwFeatMissing("pair", "jp.ac.symefen.s.is.www_tsujii.corpus.aimed.P3");
    return jcasType.ll_cas.ll_getStringValue(addr, ((P3_Type)jcasType).casFeatCode_pair);
  }
    
  /** setter for pair - sets pair partner ID. 
   * @generated */
  public void setPair(String v) {
    if (P3_Type.featOkTst && ((P3_Type)jcasType).casFeat_pair == null)
      jcasType.jcas.throwFeatMissing("pair", "jp.ac.symefen.s.is.www_tsujii.corpus.aimed.P3");
    jcasType.ll_cas.ll_setStringValue(addr, ((P3_Type)jcasType).casFeatCode_pair, v);}    
}
