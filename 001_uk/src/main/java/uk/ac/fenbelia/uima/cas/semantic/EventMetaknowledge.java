package uk.ac.fenbelia.uima.cas.semantic;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.AnnotationBase;
import org.apache.uima.jcas.cas.TOP_Type;

/** Stores meta-knowledge of an extracted event.
 * Takes the category name as it name, and as a value, what the category identifies.
 *   
 * @generated */
public class EventMetaknowledge extends AnnotationBase {
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(EventMetaknowledge.class);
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
  protected EventMetaknowledge() {/* intentionally empty block */}
    
  /** Internal - constructor used by generator 
   * @generated */
  public EventMetaknowledge(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  /** @generated */
  public EventMetaknowledge(JCas jcas) {
    super(jcas);
    readObject();   
  } 


  /** <!-- begin-user-doc -->
    * Write your own initialization here
    * <!-- end-user-doc -->
  @generated modifiable */
  private void readObject() {/*default - does nothing empty block */}
     
 
    
  //*--------------*
  //* Feature: event

  /** getter for event - gets 
   * @generated */
  public Event getEvent() {
    if (EventMetaknowledge_Type.featOkTst && ((EventMetaknowledge_Type)jcasType).casFeat_event == null)
      jcasType.jcas.throwFeatMissing("event", "uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge");
    return (Event)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((EventMetaknowledge_Type)jcasType).casFeatCode_event)));}
    
  /** setter for event - sets  
   * @generated */
  public void setEvent(Event v) {
    if (EventMetaknowledge_Type.featOkTst && ((EventMetaknowledge_Type)jcasType).casFeat_event == null)
      jcasType.jcas.throwFeatMissing("event", "uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge");
    jcasType.ll_cas.ll_setRefValue(addr, ((EventMetaknowledge_Type)jcasType).casFeatCode_event, jcasType.ll_cas.ll_getFSRef(v));}
    
  //*--------------*
  //* Feature: name

  /** getter for name - gets The category the meta-knowledge describes.
   * @generated */
  public String getName() {
    if (EventMetaknowledge_Type.featOkTst && ((EventMetaknowledge_Type)jcasType).casFeat_name == null)
      jcasType.jcas.throwFeatMissing("name", "uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge");
    return jcasType.ll_cas.ll_getStringValue(addr, ((EventMetaknowledge_Type)jcasType).casFeatCode_name);}
    
  /** setter for name - sets The category the meta-knowledge describes. 
   * @generated */
  public void setName(String v) {
    if (EventMetaknowledge_Type.featOkTst && ((EventMetaknowledge_Type)jcasType).casFeat_name == null)
      jcasType.jcas.throwFeatMissing("name", "uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge");
    jcasType.ll_cas.ll_setStringValue(addr, ((EventMetaknowledge_Type)jcasType).casFeatCode_name, v);}    
   
    
  //*--------------*
  //* Feature: value

  /** getter for value - gets The value of the category.
   * @generated */
  public String getValue() {
    if (EventMetaknowledge_Type.featOkTst && ((EventMetaknowledge_Type)jcasType).casFeat_value == null)
      jcasType.jcas.throwFeatMissing("value", "uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge");
    return jcasType.ll_cas.ll_getStringValue(addr, ((EventMetaknowledge_Type)jcasType).casFeatCode_value);}
    
  /** setter for value - sets The value of the category. 
   * @generated */
  public void setValue(String v) {
    if (EventMetaknowledge_Type.featOkTst && ((EventMetaknowledge_Type)jcasType).casFeat_value == null)
      jcasType.jcas.throwFeatMissing("value", "uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge");
    jcasType.ll_cas.ll_setStringValue(addr, ((EventMetaknowledge_Type)jcasType).casFeatCode_value, v);}    
  }
