package uk.ac.fenbelia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.ixnomex.shared.syntactic.Dependency;

/** 本jcas生成，是org.ixnomex.shared.syntactic类型在JCas中的表示
 * @generated */
public class FreelingDependency extends Dependency {
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(FreelingDependency.class);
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
  protected FreelingDependency() {/* intentionally empty block */}
    
  /** Internal - constructor used by generator 
   * @generated
   * @param addr low level Feature Structure reference
   * @param type the type of this Feature Structure 
   */
  public FreelingDependency(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  /** @generated */
  public FreelingDependency(JCas jcas) {
    super(jcas);
    readObject();   
  } 

  /** Creates a dependency annotation covering the span from begin to end
   * @generated */
  public FreelingDependency(JCas jcas, int begin, int end) {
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
  //* Feature: synt

  /** getter for synt - gets 获取词性标注
   * @generated
   * @return value of the feature 
   */
  public String getSynt() {
    if (FreelingDependency_Type.featOkTst && ((FreelingDependency_Type)jcasType).casFeat_synt == null)
      jcasType.jcas.throwFeatMissing("synt", "uk.ac.fenbelia.FreelingDependency");
    return jcasType.ll_cas.ll_getStringValue(addr, ((FreelingDependency_Type)jcasType).casFeatCode_synt);}
    
  /** setter for synt - sets 获取词性标注 
   * @generated
   * @param v value to set into the feature 
   */
  public void setSynt(String v) {
    if (FreelingDependency_Type.featOkTst && ((FreelingDependency_Type)jcasType).casFeat_synt == null)
      jcasType.jcas.throwFeatMissing("synt", "uk.ac.fenbelia.FreelingDependency");
    jcasType.ll_cas.ll_setStringValue(addr, ((FreelingDependency_Type)jcasType).casFeatCode_synt, v);}    
  }
