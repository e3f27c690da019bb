package uk.ac.fenbelia;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.semantic.DiscourseElement_Type;

/** 
 * @generated */
public class DiscourseRelation_Type extends DiscourseElement_Type {
  /** @generated */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (DiscourseRelation_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = DiscourseRelation_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new DiscourseRelation(addr, DiscourseRelation_Type.this);
  			   DiscourseRelation_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new DiscourseRelation(addr, DiscourseRelation_Type.this);
  	  }
    };
  /** @generated */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = DiscourseRelation.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings ("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.DiscourseRelation");
 
  /** @generated */
  final Feature casFeat_connectiveList;
  /** @generated */
  final int     casFeatCode_connectiveList;
  /** @generated */ 
  public int getConnectiveList(int addr) {
        if (featOkTst && casFeat_connectiveList == null)
      jcas.throwFeatMissing("connectiveList", "uk.ac.fenbelia.DiscourseRelation");
    return ll_cas.ll_getRefValue(addr, casFeatCode_connectiveList);
  }
  /** @generated */    
  public void setConnectiveList(int addr, int v) {
        if (featOkTst && casFeat_connectiveList == null)
      jcas.throwFeatMissing("connectiveList", "uk.ac.fenbelia.DiscourseRelation");
    ll_cas.ll_setRefValue(addr, casFeatCode_connectiveList, v);}
    
   /** @generated */
  public int getConnectiveList(int addr, int i) {
        if (featOkTst && casFeat_connectiveList == null)
      jcas.throwFeatMissing("connectiveList", "uk.ac.fenbelia.DiscourseRelation");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_connectiveList), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_connectiveList), i);
  return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_connectiveList), i);
  }
   
  /** @generated */ 
  public void setConnectiveList(int addr, int i, int v) {
        if (featOkTst && casFeat_connectiveList == null)
      jcas.throwFeatMissing("connectiveList", "uk.ac.fenbelia.DiscourseRelation");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_connectiveList), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_connectiveList), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_connectiveList), i, v);
  }
 
 
  /** @generated */
  final Feature casFeat_argument1List;
  /** @generated */
  final int     casFeatCode_argument1List;
  /** @generated */ 
  public int getArgument1List(int addr) {
        if (featOkTst && casFeat_argument1List == null)
      jcas.throwFeatMissing("argument1List", "uk.ac.fenbelia.DiscourseRelation");
    return ll_cas.ll_getRefValue(addr, casFeatCode_argument1List);
  }
  /** @generated */    
  public void setArgument1List(int addr, int v) {
        if (featOkTst && casFeat_argument1List == null)
      jcas.throwFeatMissing("argument1List", "uk.ac.fenbelia.DiscourseRelation");
    ll_cas.ll_setRefValue(addr, casFeatCode_argument1List, v);}
    
   /** @generated */
  public int getArgument1List(int addr, int i) {
        if (featOkTst && casFeat_argument1List == null)
      jcas.throwFeatMissing("argument1List", "uk.ac.fenbelia.DiscourseRelation");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_argument1List), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_argument1List), i);
  return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_argument1List), i);
  }
   
  /** @generated */ 
  public void setArgument1List(int addr, int i, int v) {
        if (featOkTst && casFeat_argument1List == null)
      jcas.throwFeatMissing("argument1List", "uk.ac.fenbelia.DiscourseRelation");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_argument1List), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_argument1List), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_argument1List), i, v);
  }
 
 
  /** @generated */
  final Feature casFeat_argument2List;
  /** @generated */
  final int     casFeatCode_argument2List;
  /** @generated */ 
  public int getArgument2List(int addr) {
        if (featOkTst && casFeat_argument2List == null)
      jcas.throwFeatMissing("argument2List", "uk.ac.fenbelia.DiscourseRelation");
    return ll_cas.ll_getRefValue(addr, casFeatCode_argument2List);
  }
  /** @generated */    
  public void setArgument2List(int addr, int v) {
        if (featOkTst && casFeat_argument2List == null)
      jcas.throwFeatMissing("argument2List", "uk.ac.fenbelia.DiscourseRelation");
    ll_cas.ll_setRefValue(addr, casFeatCode_argument2List, v);}
    
   /** @generated */
  public int getArgument2List(int addr, int i) {
        if (featOkTst && casFeat_argument2List == null)
      jcas.throwFeatMissing("argument2List", "uk.ac.fenbelia.DiscourseRelation");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_argument2List), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_argument2List), i);
  return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_argument2List), i);
  }
   
  /** @generated */ 
  public void setArgument2List(int addr, int i, int v) {
        if (featOkTst && casFeat_argument2List == null)
      jcas.throwFeatMissing("argument2List", "uk.ac.fenbelia.DiscourseRelation");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_argument2List), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_argument2List), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_argument2List), i, v);
  }
 
 
  /** @generated */
  final Feature casFeat_relationTypes;
  /** @generated */
  final int     casFeatCode_relationTypes;
  /** @generated */ 
  public int getRelationTypes(int addr) {
        if (featOkTst && casFeat_relationTypes == null)
      jcas.throwFeatMissing("relationTypes", "uk.ac.fenbelia.DiscourseRelation");
    return ll_cas.ll_getRefValue(addr, casFeatCode_relationTypes);
  }
  /** @generated */    
  public void setRelationTypes(int addr, int v) {
        if (featOkTst && casFeat_relationTypes == null)
      jcas.throwFeatMissing("relationTypes", "uk.ac.fenbelia.DiscourseRelation");
    ll_cas.ll_setRefValue(addr, casFeatCode_relationTypes, v);}
    
   /** @generated */
  public String getRelationTypes(int addr, int i) {
        if (featOkTst && casFeat_relationTypes == null)
      jcas.throwFeatMissing("relationTypes", "uk.ac.fenbelia.DiscourseRelation");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_relationTypes), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_relationTypes), i);
  return ll_cas.ll_getStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_relationTypes), i);
  }
   
  /** @generated */ 
  public void setRelationTypes(int addr, int i, String v) {
        if (featOkTst && casFeat_relationTypes == null)
      jcas.throwFeatMissing("relationTypes", "uk.ac.fenbelia.DiscourseRelation");
    if (lowLevelTypeChecks)
      ll_cas.ll_setStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_relationTypes), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_relationTypes), i);
    ll_cas.ll_setStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_relationTypes), i, v);
  }
 



  /** initialize variables to correspond with Cas Type and Features
	* @generated
	* @param jcas JCas
	* @param casType Type 
	*/
  public DiscourseRelation_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

    
    casFeat_connectiveList = jcas.getRequiredFeatureDE(casType, "connectiveList", "uima.cas.FSArray", featOkTst);
    casFeatCode_connectiveList  = (null == casFeat_connectiveList) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_connectiveList).getCode();

 
    casFeat_argument1List = jcas.getRequiredFeatureDE(casType, "argument1List", "uima.cas.FSArray", featOkTst);
    casFeatCode_argument1List  = (null == casFeat_argument1List) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_argument1List).getCode();

 
    casFeat_argument2List = jcas.getRequiredFeatureDE(casType, "argument2List", "uima.cas.FSArray", featOkTst);
    casFeatCode_argument2List  = (null == casFeat_argument2List) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_argument2List).getCode();

 
    casFeat_relationTypes = jcas.getRequiredFeatureDE(casType, "relationTypes", "uima.cas.StringArray", featOkTst);
    casFeatCode_relationTypes  = (null == casFeat_relationTypes) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_relationTypes).getCode();

  }
}
