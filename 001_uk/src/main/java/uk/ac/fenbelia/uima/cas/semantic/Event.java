package uk.ac.fenbelia.uima.cas.semantic;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/** Comparable to a trigger annotation.
 * 
 * @generated */
public class Event extends Annotation {
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(Event.class);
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
  protected Event() {/* intentionally empty block */}
    
  /** Internal - constructor used by generator 
   * @generated */
  public Event(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  /** @generated */
  public Event(JCas jcas) {
    super(jcas);
    readObject();   
  } 

  /** @generated */  
  public Event(JCas jcas, int begin, int end) {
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
  //* Feature: participants

  /** getter for participants - gets 
   * @generated */
  public FSArray getParticipants() {
    if (Event_Type.featOkTst && ((Event_Type)jcasType).casFeat_participants == null)
      jcasType.jcas.throwFeatMissing("participants", "uk.ac.fenbelia.uima.cas.semantic.Event");
    return (FSArray)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((Event_Type)jcasType).casFeatCode_participants)));}
    
  /** setter for participants - sets  
   * @generated */
  public void setParticipants(FSArray v) {
    if (Event_Type.featOkTst && ((Event_Type)jcasType).casFeat_participants == null)
      jcasType.jcas.throwFeatMissing("participants", "uk.ac.fenbelia.uima.cas.semantic.Event");
    jcasType.ll_cas.ll_setRefValue(addr, ((Event_Type)jcasType).casFeatCode_participants, jcasType.ll_cas.ll_getFSRef(v));}
    
  /** indexed getter for participants - gets an indexed value - 
   * @generated */
  public EventParticipant getParticipants(int i) {
    if (Event_Type.featOkTst && ((Event_Type)jcasType).casFeat_participants == null)
      jcasType.jcas.throwFeatMissing("participants", "uk.ac.fenbelia.uima.cas.semantic.Event");
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((Event_Type)jcasType).casFeatCode_participants), i);
    return (EventParticipant)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((Event_Type)jcasType).casFeatCode_participants), i)));}

  /** indexed setter for participants - sets an indexed value - 
   * @generated */
  public void setParticipants(int i, EventParticipant v) { 
    if (Event_Type.featOkTst && ((Event_Type)jcasType).casFeat_participants == null)
      jcasType.jcas.throwFeatMissing("participants", "uk.ac.fenbelia.uima.cas.semantic.Event");
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((Event_Type)jcasType).casFeatCode_participants), i);
    jcasType.ll_cas.ll_setRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((Event_Type)jcasType).casFeatCode_participants), i, jcasType.ll_cas.ll_getFSRef(v));}
  }
