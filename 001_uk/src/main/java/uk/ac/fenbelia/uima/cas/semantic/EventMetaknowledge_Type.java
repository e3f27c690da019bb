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

/** Stores meta-knowledge of an extracted event.
 * Takes the category name as it name, and as a value, what the category identifies.
 *   
 * @generated */
public class EventMetaknowledge_Type extends AnnotationBase_Type {
  /** @generated */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  @SuppressWarnings ("hiding")
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
      	if (EventMetaknowledge_Type.this.useExistingInstance) {
      	  // Return eq fs instance if already created
      	  FeatureStructure fs = EventMetaknowledge_Type.this.jcas.getJfsFromCaddr(addr);
      	  if (null == fs) {
      	    fs = new EventMetaknowledge(addr, EventMetaknowledge_Type.this);
      	  	EventMetaknowledge_Type.this.jcas.putJfsFromCaddr(addr, fs);
      	  	return fs;
      	  }
      	  return fs;
        } else return new EventMetaknowledge(addr, EventMetaknowledge_Type.this);
  	  }
    };
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = EventMetaknowledge.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings ("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge");
 
  /** @generated */
  final Feature casFeat_event;
  /** @generated */
  final int     casFeatCode_event;
  /** @generated */ 
  public int getEvent(int addr) {
        if (featOkTst && casFeat_event == null)
      jcas.throwFeatMissing("event", "uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge");
    return ll_cas.ll_getRefValue(addr, casFeatCode_event);
  }
  /** @generated */    
  public void setEvent(int addr, int v) {
        if (featOkTst && casFeat_event == null)
      jcas.throwFeatMissing("event", "uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge");
    ll_cas.ll_setRefValue(addr, casFeatCode_event, v);}
    
  
 
  /** @generated */
  final Feature casFeat_name;
  /** @generated */
  final int     casFeatCode_name;
  /** @generated */ 
  public String getName(int addr) {
        if (featOkTst && casFeat_name == null)
      jcas.throwFeatMissing("name", "uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge");
    return ll_cas.ll_getStringValue(addr, casFeatCode_name);
  }
  /** @generated */    
  public void setName(int addr, String v) {
        if (featOkTst && casFeat_name == null)
      jcas.throwFeatMissing("name", "uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge");
    ll_cas.ll_setStringValue(addr, casFeatCode_name, v);}
    
  
 
  /** @generated */
  final Feature casFeat_value;
  /** @generated */
  final int     casFeatCode_value;
  /** @generated */ 
  public String getValue(int addr) {
        if (featOkTst && casFeat_value == null)
      jcas.throwFeatMissing("value", "uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge");
    return ll_cas.ll_getStringValue(addr, casFeatCode_value);
  }
  /** @generated */    
  public void setValue(int addr, String v) {
        if (featOkTst && casFeat_value == null)
      jcas.throwFeatMissing("value", "uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge");
    ll_cas.ll_setStringValue(addr, casFeatCode_value, v);}
    
  



  /** initialize variables to correspond with Cas Type and Features
	* @generated */
  public EventMetaknowledge_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

     
    casFeat_event = jcas.getRequiredFeatureDE(casType, "event", "uk.ac.fenbelia.uima.cas.semantic.Event", featOkTst);
    casFeatCode_event  = (null == casFeat_event) ? -1 : ((FeatureImpl)casFeat_event).getCode();

     
    casFeat_name = jcas.getRequiredFeatureDE(casType, "name", "uima.cas.String", featOkTst);
    casFeatCode_name  = (null == casFeat_name) ? -1 : ((FeatureImpl)casFeat_name).getCode();

     
    casFeat_value = jcas.getRequiredFeatureDE(casType, "value", "uima.cas.String", featOkTst);
    casFeatCode_value  = (null == casFeat_value) ? -1 : ((FeatureImpl)casFeat_value).getCode();

  }
}
