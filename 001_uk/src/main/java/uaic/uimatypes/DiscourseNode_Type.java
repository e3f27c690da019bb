package uaic.uimatypes;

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

/** 
 * @generated */
public class DiscourseNode_Type extends Annotation_Type {
  /** @generated */
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (DiscourseNode_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = DiscourseNode_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new DiscourseNode(addr, DiscourseNode_Type.this);
  			   DiscourseNode_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new DiscourseNode(addr, DiscourseNode_Type.this);
  			}
    };
  /** @generated */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = DiscourseNode.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings ("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uaic.uimatypes.DiscourseNode");
 
  /** @generated */
  final Feature casFeat_nuc;
  /** @generated */
  final int     casFeatCode_nuc;
  /** @generated */ 
  public String getNuc(int addr) {
        if (featOkTst && casFeat_nuc == null)
      jcas.throwFeatMissing("nuc", "uaic.uimatypes.DiscourseNode");
    return ll_cas.ll_getStringValue(addr, casFeatCode_nuc);
  }
  /** @generated */    
  public void setNuc(int addr, String v) {
        if (featOkTst && casFeat_nuc == null)
      jcas.throwFeatMissing("nuc", "uaic.uimatypes.DiscourseNode");
    ll_cas.ll_setStringValue(addr, casFeatCode_nuc, v);}
    
  
 
  /** @generated */
  final Feature casFeat_leftChild;
  /** @generated */
  final int     casFeatCode_leftChild;
  /** @generated */ 
  public int getLeftChild(int addr) {
        if (featOkTst && casFeat_leftChild == null)
      jcas.throwFeatMissing("leftChild", "uaic.uimatypes.DiscourseNode");
    return ll_cas.ll_getRefValue(addr, casFeatCode_leftChild);
  }
  /** @generated */    
  public void setLeftChild(int addr, int v) {
        if (featOkTst && casFeat_leftChild == null)
      jcas.throwFeatMissing("leftChild", "uaic.uimatypes.DiscourseNode");
    ll_cas.ll_setRefValue(addr, casFeatCode_leftChild, v);}
    
  
 
  /** @generated */
  final Feature casFeat_rightChild;
  /** @generated */
  final int     casFeatCode_rightChild;
  /** @generated */ 
  public int getRightChild(int addr) {
        if (featOkTst && casFeat_rightChild == null)
      jcas.throwFeatMissing("rightChild", "uaic.uimatypes.DiscourseNode");
    return ll_cas.ll_getRefValue(addr, casFeatCode_rightChild);
  }
  /** @generated */    
  public void setRightChild(int addr, int v) {
        if (featOkTst && casFeat_rightChild == null)
      jcas.throwFeatMissing("rightChild", "uaic.uimatypes.DiscourseNode");
    ll_cas.ll_setRefValue(addr, casFeatCode_rightChild, v);}
    
  
 
  /** @generated */
  final Feature casFeat_clause;
  /** @generated */
  final int     casFeatCode_clause;
  /** @generated */ 
  public int getClause(int addr) {
        if (featOkTst && casFeat_clause == null)
      jcas.throwFeatMissing("clause", "uaic.uimatypes.DiscourseNode");
    return ll_cas.ll_getRefValue(addr, casFeatCode_clause);
  }
  /** @generated */    
  public void setClause(int addr, int v) {
        if (featOkTst && casFeat_clause == null)
      jcas.throwFeatMissing("clause", "uaic.uimatypes.DiscourseNode");
    ll_cas.ll_setRefValue(addr, casFeatCode_clause, v);}
    
  
 
  /** @generated */
  final Feature casFeat_veinClauses;
  /** @generated */
  final int     casFeatCode_veinClauses;
  /** @generated */ 
  public int getVeinClauses(int addr) {
        if (featOkTst && casFeat_veinClauses == null)
      jcas.throwFeatMissing("veinClauses", "uaic.uimatypes.DiscourseNode");
    return ll_cas.ll_getRefValue(addr, casFeatCode_veinClauses);
  }
  /** @generated */    
  public void setVeinClauses(int addr, int v) {
        if (featOkTst && casFeat_veinClauses == null)
      jcas.throwFeatMissing("veinClauses", "uaic.uimatypes.DiscourseNode");
    ll_cas.ll_setRefValue(addr, casFeatCode_veinClauses, v);}
    
   /** @generated
   * @param addr low level Feature Structure reference
   * @param i index of item in the array
   * @return value at index i in the array 
   */
  public int getVeinClauses(int addr, int i) {
        if (featOkTst && casFeat_veinClauses == null)
      jcas.throwFeatMissing("veinClauses", "uaic.uimatypes.DiscourseNode");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_veinClauses), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_veinClauses), i);
  return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_veinClauses), i);
  }
   
  /** @generated 
   * @param addr low level Feature Structure reference
   * @param i index of item in the array
   * @param v value to set
   */ 
  public void setVeinClauses(int addr, int i, int v) {
        if (featOkTst && casFeat_veinClauses == null)
      jcas.throwFeatMissing("veinClauses", "uaic.uimatypes.DiscourseNode");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_veinClauses), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_veinClauses), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_veinClauses), i, v);
  }
 
 
  /** @generated */
  final Feature casFeat_headClauses;
  /** @generated */
  final int     casFeatCode_headClauses;
  /** @generated */ 
  public int getHeadClauses(int addr) {
        if (featOkTst && casFeat_headClauses == null)
      jcas.throwFeatMissing("headClauses", "uaic.uimatypes.DiscourseNode");
    return ll_cas.ll_getRefValue(addr, casFeatCode_headClauses);
  }
  /** @generated */    
  public void setHeadClauses(int addr, int v) {
        if (featOkTst && casFeat_headClauses == null)
      jcas.throwFeatMissing("headClauses", "uaic.uimatypes.DiscourseNode");
    ll_cas.ll_setRefValue(addr, casFeatCode_headClauses, v);}
    
   /** @generated
   * @param addr low level Feature Structure reference
   * @param i index of item in the array
   * @return value at index i in the array 
   */
  public int getHeadClauses(int addr, int i) {
        if (featOkTst && casFeat_headClauses == null)
      jcas.throwFeatMissing("headClauses", "uaic.uimatypes.DiscourseNode");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_headClauses), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_headClauses), i);
  return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_headClauses), i);
  }
   
  /** @generated 
   * @param addr low level Feature Structure reference
   * @param i index of item in the array
   * @param v value to set
   */ 
  public void setHeadClauses(int addr, int i, int v) {
        if (featOkTst && casFeat_headClauses == null)
      jcas.throwFeatMissing("headClauses", "uaic.uimatypes.DiscourseNode");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_headClauses), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_headClauses), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_headClauses), i, v);
  }
 
 
  /** @generated */
  final Feature casFeat_markClauses;
  /** @generated */
  final int     casFeatCode_markClauses;
  /** @generated */ 
  public int getMarkClauses(int addr) {
        if (featOkTst && casFeat_markClauses == null)
      jcas.throwFeatMissing("markClauses", "uaic.uimatypes.DiscourseNode");
    return ll_cas.ll_getRefValue(addr, casFeatCode_markClauses);
  }
  /** @generated */    
  public void setMarkClauses(int addr, int v) {
        if (featOkTst && casFeat_markClauses == null)
      jcas.throwFeatMissing("markClauses", "uaic.uimatypes.DiscourseNode");
    ll_cas.ll_setRefValue(addr, casFeatCode_markClauses, v);}
    
   /** @generated
   * @param addr low level Feature Structure reference
   * @param i index of item in the array
   * @return value at index i in the array 
   */
  public int getMarkClauses(int addr, int i) {
        if (featOkTst && casFeat_markClauses == null)
      jcas.throwFeatMissing("markClauses", "uaic.uimatypes.DiscourseNode");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_markClauses), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_markClauses), i);
  return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_markClauses), i);
  }
   
  /** @generated 
   * @param addr low level Feature Structure reference
   * @param i index of item in the array
   * @param v value to set
   */ 
  public void setMarkClauses(int addr, int i, int v) {
        if (featOkTst && casFeat_markClauses == null)
      jcas.throwFeatMissing("markClauses", "uaic.uimatypes.DiscourseNode");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_markClauses), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_markClauses), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_markClauses), i, v);
  }
 



  /** initialize variables to correspond with Cas Type and Features
	 * @generated
	 * @param jcas JCas
	 * @param casType Type 
	 */
  public DiscourseNode_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

     
    casFeat_nuc = jcas.getRequiredFeatureDE(casType, "nuc", "uima.cas.String", featOkTst);
    casFeatCode_nuc  = (null == casFeat_nuc) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_nuc).getCode();

     
    casFeat_leftChild = jcas.getRequiredFeatureDE(casType, "leftChild", "uaic.uimatypes.DiscourseNode", featOkTst);
    casFeatCode_leftChild  = (null == casFeat_leftChild) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_leftChild).getCode();

     
    casFeat_rightChild = jcas.getRequiredFeatureDE(casType, "rightChild", "uaic.uimatypes.DiscourseNode", featOkTst);
    casFeatCode_rightChild  = (null == casFeat_rightChild) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_rightChild).getCode();

     
    casFeat_clause = jcas.getRequiredFeatureDE(casType, "clause", "uaic.uimatypes.Clause", featOkTst);
    casFeatCode_clause  = (null == casFeat_clause) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_clause).getCode();

     
    casFeat_veinClauses = jcas.getRequiredFeatureDE(casType, "veinClauses", "uima.cas.FSArray", featOkTst);
    casFeatCode_veinClauses  = (null == casFeat_veinClauses) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_veinClauses).getCode();

     
    casFeat_headClauses = jcas.getRequiredFeatureDE(casType, "headClauses", "uima.cas.FSArray", featOkTst);
    casFeatCode_headClauses  = (null == casFeat_headClauses) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_headClauses).getCode();

     
    casFeat_markClauses = jcas.getRequiredFeatureDE(casType, "markClauses", "uima.cas.FSArray", featOkTst);
    casFeatCode_markClauses  = (null == casFeat_markClauses) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_markClauses).getCode();

  }
}
