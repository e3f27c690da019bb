package uk.ac.fenbelia.uima.cas.semantic;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;

/**
 * A named event.
 * 
 */
public class NamedEvent extends Event
{
    @SuppressWarnings("hiding")
    public final static int typeIndexID = JCasRegistry.register(NamedEvent.class);
    @SuppressWarnings("hiding")
    public final static int type = typeIndexID;
    @Override
    public              int getTypeIndexID() {return typeIndexID;}
 
    /** @generated
    * Never called.  Disable default constructor
    */
    protected NamedEvent() {/* intentionally empty block */}
    /** Internal - constructor used by generator 
     * @generated
     */
    public NamedEvent(int addr, TOP_Type type) {
  super(addr, type);
  readObject();
    }
     
    /** @generated */
    public NamedEvent(JCas jcas) {
  super(jcas);
  readObject();   
    } 
 
    /** @generated */
    public NamedEvent(JCas jcas, int begin, int end) {
  super(jcas);
  setBegin(begin);
  setEnd(end);
  readObject();
    }   
    /** <!-- begin-user-doc -->
    * Write your own initialization here
    * <!-- end-user-doc -->
    *
    * @generated */
    private void readObject() {/*default - does nothing empty block */}
     
 
    
  //*--------------*
  //* Feature: name

  /** getter for name - gets 
   * @generated */
  public String getName() {
    if (NamedEvent_Type.featOkTst && ((NamedEvent_Type)jcasType).casFeat_name == null)
      jcasType.jcas.throwFeatMissing("name", "uk.ac.fenbelia.uima.cas.semantic.NamedEvent");
    return jcasType.ll_cas.ll_getStringValue(addr, ((NamedEvent_Type)jcasType).casFeatCode_name);}
    
  /** setter for name - sets  
   * @generated */
  public void setName(String v) {
    if (NamedEvent_Type.featOkTst && ((NamedEvent_Type)jcasType).casFeat_name == null)
      jcasType.jcas.throwFeatMissing("name", "uk.ac.fenbelia.uima.cas.semantic.NamedEvent");
    jcasType.ll_cas.ll_setStringValue(addr, ((NamedEvent_Type)jcasType).casFeatCode_name, v);}    
}
