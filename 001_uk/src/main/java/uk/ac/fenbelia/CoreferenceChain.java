package uk.ac.fenbelia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP_Type;
import org.ixnomex.shared.semantic.CoreferenceAnnotation;

public class CoreferenceChain extends CoreferenceAnnotation {

  @SuppressWarnings("hiding") public final static int typeIndexID = JCasRegistry.register(CoreferenceChain.class);

  @SuppressWarnings("hiding") public final static int type = typeIndexID;

  @Override
  public int getTypeIndexID() {
    return typeIndexID;
  }

  /** Never called. Disable default constructor */
  protected CoreferenceChain() {/* intentionally empty block */}

  /**
   * Internal - constructor used by generator
   * 
   * @param addr low level Feature Structure reference
   * @param type the type of this Feature Structure
   */
  public CoreferenceChain(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }

  /** @generated */
  public CoreferenceChain(JCas jcas) {
    super(jcas);
    readObject();
  }

  /** @generated */
  public CoreferenceChain(JCas jcas, int begin, int end) {
    super(jcas);
    setBegin(begin);
    setEnd(end);
    readObject();
  }

  /**
   * <!-- begin-user-doc --> Write your own initialization here <!--
   * end-user-doc -->
   * 
   * @generated modifiable
   */
  private void readObject() {
  }

  // *--------------*
  // * Feature: id

  /**
   * getter for id - gets
   * 
   * @generated
   */
  public String getId() {
    if (CoreferenceChain_Type.featOkTst
        && ((CoreferenceChain_Type) jcasType).casFeat_id == null)
      jcasType.jcas.throwFeatMissing("id", "uk.ac.fenbelia.CoreferenceChain");
    return jcasType.ll_cas.ll_getStringValue(addr,
        ((CoreferenceChain_Type) jcasType).casFeatCode_id);
  }

  /**
   * setter for id - sets
   * 
   * @generated
   */
  public void setId(String v) {
    if (CoreferenceChain_Type.featOkTst
        && ((CoreferenceChain_Type) jcasType).casFeat_id == null)
      jcasType.jcas.throwFeatMissing("id", "uk.ac.fenbelia.CoreferenceChain");
    jcasType.ll_cas.ll_setStringValue(addr,
        ((CoreferenceChain_Type) jcasType).casFeatCode_id, v);
  }

  // *--------------*
  // * Feature: groupType

  /**
   * getter for groupType - gets
   * 
   * @generated
   */
  public String getGroupType() {
    if (CoreferenceChain_Type.featOkTst
        && ((CoreferenceChain_Type) jcasType).casFeat_groupType == null)
      jcasType.jcas.throwFeatMissing("groupType",
          "uk.ac.fenbelia.CoreferenceChain");
    return jcasType.ll_cas.ll_getStringValue(addr,
        ((CoreferenceChain_Type) jcasType).casFeatCode_groupType);
  }

  /**
   * setter for groupType - sets
   * 
   * @generated
   */
  public void setGroupType(String v) {
    if (CoreferenceChain_Type.featOkTst
        && ((CoreferenceChain_Type) jcasType).casFeat_groupType == null)
      jcasType.jcas.throwFeatMissing("groupType",
          "uk.ac.fenbelia.CoreferenceChain");
    jcasType.ll_cas.ll_setStringValue(addr,
        ((CoreferenceChain_Type) jcasType).casFeatCode_groupType, v);
  }

  // *--------------*
  // * Feature: subType

  /**
   * getter for subType - gets
   * 
   * @generated
   */
  public String getSubType() {
    if (CoreferenceChain_Type.featOkTst
        && ((CoreferenceChain_Type) jcasType).casFeat_subType == null)
      jcasType.jcas.throwFeatMissing("subType", "uk.ac.fenbelia.CoreferenceChain");
    return jcasType.ll_cas.ll_getStringValue(addr,
        ((CoreferenceChain_Type) jcasType).casFeatCode_subType);
  }

  /**
   * setter for subType - sets
   * 
   * @generated
   */
  public void setSubType(String v) {
    if (CoreferenceChain_Type.featOkTst
        && ((CoreferenceChain_Type) jcasType).casFeat_subType == null)
      jcasType.jcas.throwFeatMissing("subType", "uk.ac.fenbelia.CoreferenceChain");
    jcasType.ll_cas.ll_setStringValue(addr,
        ((CoreferenceChain_Type) jcasType).casFeatCode_subType, v);
  }

  // *--------------*
  // * Feature: listOfMentions

  /**
   * getter for listOfMentions - gets
   * 
   * @generated
   */
  public FSArray getListOfMentions() {
    if (CoreferenceChain_Type.featOkTst
        && ((CoreferenceChain_Type) jcasType).casFeat_listOfMentions == null)
      jcasType.jcas.throwFeatMissing("listOfMentions",
          "uk.ac.fenbelia.CoreferenceChain");
    return (FSArray) (jcasType.ll_cas
        .ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr,
            ((CoreferenceChain_Type) jcasType).casFeatCode_listOfMentions)));
  }

  /**
   * setter for listOfMentions - sets
   * 
   * @generated
   */
  public void setListOfMentions(FSArray v) {
    if (CoreferenceChain_Type.featOkTst
        && ((CoreferenceChain_Type) jcasType).casFeat_listOfMentions == null)
      jcasType.jcas.throwFeatMissing("listOfMentions",
          "uk.ac.fenbelia.CoreferenceChain");
    jcasType.ll_cas.ll_setRefValue(addr,
        ((CoreferenceChain_Type) jcasType).casFeatCode_listOfMentions,
        jcasType.ll_cas.ll_getFSRef(v));
  }

  /**
   * indexed getter for listOfMentions - gets an indexed value -
   * 
   * @generated
   * @param i
   *          index in the array to get
   * @return value of the element at index i
   */
  public Mention getListOfMentions(int i) {
    if (CoreferenceChain_Type.featOkTst
        && ((CoreferenceChain_Type) jcasType).casFeat_listOfMentions == null)
      jcasType.jcas.throwFeatMissing("listOfMentions",
          "uk.ac.fenbelia.CoreferenceChain");
    jcasType.jcas.checkArrayBounds(
        jcasType.ll_cas.ll_getRefValue(addr,
            ((CoreferenceChain_Type) jcasType).casFeatCode_listOfMentions),
        i);
    return (Mention) (jcasType.ll_cas
        .ll_getFSForRef(jcasType.ll_cas.ll_getRefArrayValue(jcasType.ll_cas
            .ll_getRefValue(addr,
                ((CoreferenceChain_Type) jcasType).casFeatCode_listOfMentions),
            i)));
  }

  /**
   * indexed setter for listOfMentions - sets an indexed value -
   * 
   * @generated
   * @param i
   *          index in the array to set
   * @param v
   *          value to set into the array
   */
  public void setListOfMentions(int i, Mention v) {
    if (CoreferenceChain_Type.featOkTst
        && ((CoreferenceChain_Type) jcasType).casFeat_listOfMentions == null)
      jcasType.jcas.throwFeatMissing("listOfMentions",
          "uk.ac.fenbelia.CoreferenceChain");
    jcasType.jcas.checkArrayBounds(
        jcasType.ll_cas.ll_getRefValue(addr,
            ((CoreferenceChain_Type) jcasType).casFeatCode_listOfMentions),
        i);
    jcasType.ll_cas.ll_setRefArrayValue(
        jcasType.ll_cas.ll_getRefValue(addr,
            ((CoreferenceChain_Type) jcasType).casFeatCode_listOfMentions),
        i, jcasType.ll_cas.ll_getFSRef(v));
  }
}
