package uk.ac.fenbelia.uima.cas.semantic;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

/** Comparable to a trigger annotation.
 * 
 * @generated */
public class Event_Type extends Annotation_Type {
  /** @generated */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  @SuppressWarnings ("hiding")
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
      	if (Event_Type.this.useExistingInstance) {
      	  // Return eq fs instance if already created
      	  FeatureStructure fs = Event_Type.this.jcas.getJfsFromCaddr(addr);
      	  if (null == fs) {
      	    fs = new Event(addr, Event_Type.this);
      	  	Event_Type.this.jcas.putJfsFromCaddr(addr, fs);
      	  	return fs;
      	  }
      	  return fs;
        } else return new Event(addr, Event_Type.this);
  	  }
    };
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = Event.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings ("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.uima.cas.semantic.Event");
 
  /** @generated */
  final Feature casFeat_participants;
  /** @generated */
  final int     casFeatCode_participants;
  /** @generated */ 
  public int getParticipants(int addr) {
        if (featOkTst && casFeat_participants == null)
      jcas.throwFeatMissing("participants", "uk.ac.fenbelia.uima.cas.semantic.Event");
    return ll_cas.ll_getRefValue(addr, casFeatCode_participants);
  }
  /** @generated */    
  public void setParticipants(int addr, int v) {
        if (featOkTst && casFeat_participants == null)
      jcas.throwFeatMissing("participants", "uk.ac.fenbelia.uima.cas.semantic.Event");
    ll_cas.ll_setRefValue(addr, casFeatCode_participants, v);}
    
   /** @generated */
  public int getParticipants(int addr, int i) {
        if (featOkTst && casFeat_participants == null)
      jcas.throwFeatMissing("participants", "uk.ac.fenbelia.uima.cas.semantic.Event");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_participants), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_participants), i);
  return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_participants), i);
  }
   
  /** @generated */ 
  public void setParticipants(int addr, int i, int v) {
        if (featOkTst && casFeat_participants == null)
      jcas.throwFeatMissing("participants", "uk.ac.fenbelia.uima.cas.semantic.Event");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_participants), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_participants), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_participants), i, v);
  }
   



  /** initialize variables to correspond with Cas Type and Features
	* @generated */
  public Event_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

     
    casFeat_participants = jcas.getRequiredFeatureDE(casType, "participants", "uima.cas.FSArray", featOkTst);
    casFeatCode_participants  = (null == casFeat_participants) ? -1 : ((FeatureImpl)casFeat_participants).getCode();

  }
}
