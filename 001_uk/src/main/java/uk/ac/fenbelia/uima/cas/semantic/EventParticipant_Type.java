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
import org.apache.uima.jcas.cas.AnnotationBase_Type;

/** Represents a participant in an event -  may be a reference to another trigger annotation, or a reference to 
 * a named annotation.
 * 
 * Used in Event
 *   
 * @generated */
public class EventParticipant_Type extends AnnotationBase_Type {
  /** @generated */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  @SuppressWarnings ("hiding")
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
      	if (EventParticipant_Type.this.useExistingInstance) {
      	  // Return eq fs instance if already created
      	  FeatureStructure fs = EventParticipant_Type.this.jcas.getJfsFromCaddr(addr);
      	  if (null == fs) {
      	    fs = new EventParticipant(addr, EventParticipant_Type.this);
      	  	EventParticipant_Type.this.jcas.putJfsFromCaddr(addr, fs);
      	  	return fs;
      	  }
      	  return fs;
        } else return new EventParticipant(addr, EventParticipant_Type.this);
  	  }
    };
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = EventParticipant.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings ("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.uima.cas.semantic.EventParticipant");
 
  /** @generated */
  final Feature casFeat_target;
  /** @generated */
  final int     casFeatCode_target;
  /** @generated */ 
  public int getTarget(int addr) {
        if (featOkTst && casFeat_target == null)
      jcas.throwFeatMissing("target", "uk.ac.fenbelia.uima.cas.semantic.EventParticipant");
    return ll_cas.ll_getRefValue(addr, casFeatCode_target);
  }
  /** @generated */    
  public void setTarget(int addr, int v) {
        if (featOkTst && casFeat_target == null)
      jcas.throwFeatMissing("target", "uk.ac.fenbelia.uima.cas.semantic.EventParticipant");
    ll_cas.ll_setRefValue(addr, casFeatCode_target, v);}
    
  



  /** initialize variables to correspond with Cas Type and Features
	* @generated */
  public EventParticipant_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

     
    casFeat_target = jcas.getRequiredFeatureDE(casType, "target", "uima.cas.AnnotationBase", featOkTst);
    casFeatCode_target  = (null == casFeat_target) ? -1 : ((FeatureImpl)casFeat_target).getCode();

  }
}
