package uaic.uimatypes;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class Summary extends Annotation {
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(Summary.class);
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int type = typeIndexID;
  /** @generated */
  @Override
  public              int getTypeIndexID() {return typeIndexID;}
 
  /** Never called.  Disable default constructor
   * @generated */
  protected Summary() {/* intentionally empty block */}
    
  /** Internal - constructor used by generator 
   * @generated
   * @param addr low level Feature Structure reference
   * @param type the type of this Feature Structure 
   */
  public Summary(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  /** @generated */
  public Summary(JCas jcas) {
    super(jcas);
    readObject();   
  } 

  /** @generated
   * @param jcas JCas to which this Feature Structure belongs
   * @param begin offset to the begin spot in the SofA
   * @param end offset to the end spot in the SofA
   */
  public Summary(JCas jcas, int begin, int end) {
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
  //* Feature: clausesSummary

  /** getter for clausesSummary - gets 
   * @generated
   * @return value of the feature 
   */
  public FSArray getClausesSummary() {
    if (Summary_Type.featOkTst && ((Summary_Type)jcasType).casFeat_clausesSummary == null)
      jcasType.jcas.throwFeatMissing("clausesSummary", "uaic.uimatypes.Summary");
    return (FSArray)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((Summary_Type)jcasType).casFeatCode_clausesSummary)));}
    
  /** setter for clausesSummary - sets  
   * @generated
   * @param v value to set into the feature 
   */
  public void setClausesSummary(FSArray v) {
    if (Summary_Type.featOkTst && ((Summary_Type)jcasType).casFeat_clausesSummary == null)
      jcasType.jcas.throwFeatMissing("clausesSummary", "uaic.uimatypes.Summary");
    jcasType.ll_cas.ll_setRefValue(addr, ((Summary_Type)jcasType).casFeatCode_clausesSummary, jcasType.ll_cas.ll_getFSRef(v));}
    
  /** indexed getter for clausesSummary - gets an indexed value - 
   * @generated
   * @param i index in the array to get
   * @return value of the element at index i 
   */
  public Clause getClausesSummary(int i) {
    if (Summary_Type.featOkTst && ((Summary_Type)jcasType).casFeat_clausesSummary == null)
      jcasType.jcas.throwFeatMissing("clausesSummary", "uaic.uimatypes.Summary");
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((Summary_Type)jcasType).casFeatCode_clausesSummary), i);
    return (Clause)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((Summary_Type)jcasType).casFeatCode_clausesSummary), i)));}

  /** indexed setter for clausesSummary - sets an indexed value - 
   * @generated
   * @param i index in the array to set
   * @param v value to set into the array 
   */
  public void setClausesSummary(int i, Clause v) { 
    if (Summary_Type.featOkTst && ((Summary_Type)jcasType).casFeat_clausesSummary == null)
      jcasType.jcas.throwFeatMissing("clausesSummary", "uaic.uimatypes.Summary");
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((Summary_Type)jcasType).casFeatCode_clausesSummary), i);
    jcasType.ll_cas.ll_setRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((Summary_Type)jcasType).casFeatCode_clausesSummary), i, jcasType.ll_cas.ll_getFSRef(v));
  }
}
