package uaic.uimatypes;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * @generated */
public class Clause extends Annotation {
    /** @generated
     * @ordered 
     */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(Clause.class);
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
  protected Clause() {/* intentionally empty block */}
    
  /** Internal - constructor used by generator 
   * @generated */
  public Clause(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  /** @generated */
  public Clause(JCas jcas) {
    super(jcas);
    readObject();   
  } 

  /** @generated */  
  public Clause(JCas jcas, int begin, int end) {
    super(jcas);
    setBegin(begin);
    setEnd(end);
    readObject();
  }   

  /** <!-- begin-user-doc -->
   * Write your own initialization here
   * <!-- end-user-doc -->
   *
   * @generated modifiable 
   */
  private void readObject() {/*default - does nothing empty block */}
     
 
    
  //*--------------*
  //* Feature: clauseType

  /** getter for clauseType - gets 
   * @generated
   */
  public String getClauseType() {
    if (Clause_Type.featOkTst && ((Clause_Type)jcasType).casFeat_clauseType == null)
      jcasType.jcas.throwFeatMissing("clauseType", "uaic.uimatypes.Clause");
    return jcasType.ll_cas.ll_getStringValue(addr, ((Clause_Type)jcasType).casFeatCode_clauseType);}
    
  /** setter for clauseType - sets  
   * @generated
   */
  public void setClauseType(String v) {
    if (Clause_Type.featOkTst && ((Clause_Type)jcasType).casFeat_clauseType == null)
      jcasType.jcas.throwFeatMissing("clauseType", "uaic.uimatypes.Clause");
    jcasType.ll_cas.ll_setStringValue(addr, ((Clause_Type)jcasType).casFeatCode_clauseType, v);}    
  }
