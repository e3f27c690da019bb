package uk.ac.fenbelia.uima.cas.semantic;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;

/**
 * An participant in an event.
 * 
 */
public class NamedEventParticipant extends EventParticipant
{
    @SuppressWarnings("hiding")
    public final static int typeIndexID = JCasRegistry.register(NamedEventParticipant.class);
    @SuppressWarnings("hiding")
    public final static int type = typeIndexID;
    @Override
    public              int getTypeIndexID() {return typeIndexID;}
 
    /** @generated
    * Never called.  Disable default constructor
    */
    protected NamedEventParticipant() {/* intentionally empty block */}
    /** Internal - constructor used by generator 
     * @generated
     */
    public NamedEventParticipant(int addr, TOP_Type type) {
  super(addr, type);
  readObject();
    }
     
    /** @generated */
    public NamedEventParticipant(JCas jcas) {
  super(jcas);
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
    if (NamedEventParticipant_Type.featOkTst && ((NamedEventParticipant_Type)jcasType).casFeat_name == null)
      jcasType.jcas.throwFeatMissing("name", "uk.ac.fenbelia.uima.cas.semantic.NamedEventParticipant");
    return jcasType.ll_cas.ll_getStringValue(addr, ((NamedEventParticipant_Type)jcasType).casFeatCode_name);}
    
  /** setter for name - sets  
   * @generated */
  public void setName(String v) {
    if (NamedEventParticipant_Type.featOkTst && ((NamedEventParticipant_Type)jcasType).casFeat_name == null)
      jcasType.jcas.throwFeatMissing("name", "uk.ac.fenbelia.uima.cas.semantic.NamedEventParticipant");
    jcasType.ll_cas.ll_setStringValue(addr, ((NamedEventParticipant_Type)jcasType).casFeatCode_name, v);}      
}
