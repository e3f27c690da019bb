package uk.ac.fenbelia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.ixnomex.shared.semantic.NamedEntity;

public class MetaMapEntity extends NamedEntity {
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(MetaMapEntity.class);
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
  protected MetaMapEntity() {/* intentionally empty block */}
    
  /** Internal - constructor used by generator 
   * @generated */
  public MetaMapEntity(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  /** @generated */
  public MetaMapEntity(JCas jcas) {
    super(jcas);
    readObject();   
  } 

  /** @generated */  
  public MetaMapEntity(JCas jcas, int begin, int end) {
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
  //* Feature: id

  /** getter for id - gets 
   * @generated
   * @return value of the feature 
   */
  public String getId() {
    if (MetaMapEntity_Type.featOkTst && ((MetaMapEntity_Type)jcasType).casFeat_id == null)
      jcasType.jcas.throwFeatMissing("id", "uk.ac.fenbelia.MetaMapEntity");
    return jcasType.ll_cas.ll_getStringValue(addr, ((MetaMapEntity_Type)jcasType).casFeatCode_id);}
    
  /** setter for id - sets  
   * @generated
   * @param v value to set into the feature 
   */
  public void setId(String v) {
    if (MetaMapEntity_Type.featOkTst && ((MetaMapEntity_Type)jcasType).casFeat_id == null)
      jcasType.jcas.throwFeatMissing("id", "uk.ac.fenbelia.MetaMapEntity");
    jcasType.ll_cas.ll_setStringValue(addr, ((MetaMapEntity_Type)jcasType).casFeatCode_id, v);}    
   
    
  //*--------------*
  //* Feature: semanticType

  /** getter for semanticType - gets 
   * @generated
   * @return value of the feature 
   */
  public String getSemanticType() {
    if (MetaMapEntity_Type.featOkTst && ((MetaMapEntity_Type)jcasType).casFeat_semanticType == null)
      jcasType.jcas.throwFeatMissing("semanticType", "uk.ac.fenbelia.MetaMapEntity");
    return jcasType.ll_cas.ll_getStringValue(addr, ((MetaMapEntity_Type)jcasType).casFeatCode_semanticType);}
    
  /** setter for semanticType - sets  
   * @generated
   * @param v value to set into the feature 
   */
  public void setSemanticType(String v) {
    if (MetaMapEntity_Type.featOkTst && ((MetaMapEntity_Type)jcasType).casFeat_semanticType == null)
      jcasType.jcas.throwFeatMissing("semanticType", "uk.ac.fenbelia.MetaMapEntity");
    jcasType.ll_cas.ll_setStringValue(addr, ((MetaMapEntity_Type)jcasType).casFeatCode_semanticType, v);}    
   
    
  //*--------------*
  //* Feature: coveredText

  /** getter for coveredText - gets 
   * @generated
   * @return value of the feature 
   */
  @Override
  public String getCoveredText() {
    if (MetaMapEntity_Type.featOkTst && ((MetaMapEntity_Type)jcasType).casFeat_coveredText == null)
      jcasType.jcas.throwFeatMissing("coveredText", "uk.ac.fenbelia.MetaMapEntity");
    return jcasType.ll_cas.ll_getStringValue(addr, ((MetaMapEntity_Type)jcasType).casFeatCode_coveredText);}
    
  /** setter for coveredText - sets  
   * @generated
   * @param v value to set into the feature 
   */
  public void setCoveredText(String v) {
    if (MetaMapEntity_Type.featOkTst && ((MetaMapEntity_Type)jcasType).casFeat_coveredText == null)
      jcasType.jcas.throwFeatMissing("coveredText", "uk.ac.fenbelia.MetaMapEntity");
    jcasType.ll_cas.ll_setStringValue(addr, ((MetaMapEntity_Type)jcasType).casFeatCode_coveredText, v);}    
  }
