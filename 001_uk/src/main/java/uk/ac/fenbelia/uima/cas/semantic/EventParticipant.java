package uk.ac.fenbelia.uima.cas.semantic;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.AnnotationBase;
import org.apache.uima.jcas.cas.TOP_Type;

/** Represents a participant in an event -  may be a reference to another trigger annotation, or a reference to 
 * a named annotation.
 * 
 * Used in Event
 *   
 * @generated */
public class EventParticipant extends AnnotationBase {
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(EventParticipant.class);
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
  protected EventParticipant() {/* intentionally empty block */}
    
  /** Internal - constructor used by generator 
   * @generated */
  public EventParticipant(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  /** @generated */
  public EventParticipant(JCas jcas) {
    super(jcas);
    readObject();   
  } 


  /** <!-- begin-user-doc -->
    * Write your own initialization here
    * <!-- end-user-doc -->
  @generated modifiable */
  private void readObject() {/*default - does nothing empty block */}
     
 
    
  //*--------------*
  //* Feature: target

  /** getter for target - gets 
   * @generated */
  public AnnotationBase getTarget() {
    if (EventParticipant_Type.featOkTst && ((EventParticipant_Type)jcasType).casFeat_target == null)
      jcasType.jcas.throwFeatMissing("target", "uk.ac.fenbelia.uima.cas.semantic.EventParticipant");
    return (AnnotationBase)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((EventParticipant_Type)jcasType).casFeatCode_target)));}
    
  /** setter for target - sets  
   * @generated */
  public void setTarget(AnnotationBase v) {
    if (EventParticipant_Type.featOkTst && ((EventParticipant_Type)jcasType).casFeat_target == null)
      jcasType.jcas.throwFeatMissing("target", "uk.ac.fenbelia.uima.cas.semantic.EventParticipant");
    jcasType.ll_cas.ll_setRefValue(addr, ((EventParticipant_Type)jcasType).casFeatCode_target, jcasType.ll_cas.ll_getFSRef(v));}    
  }
