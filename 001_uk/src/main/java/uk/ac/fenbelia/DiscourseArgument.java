package uk.ac.fenbelia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP_Type;
import org.ixnomex.shared.document.Fragment;
import org.ixnomex.shared.semantic.DiscourseElement;

public class DiscourseArgument extends DiscourseElement {

  @SuppressWarnings("hiding") public final static int typeIndexID = JCasRegistry.register(DiscourseArgument.class);

  @SuppressWarnings("hiding") public final static int type = typeIndexID;

  @Override
  public int getTypeIndexID() {
    return typeIndexID;
  }

  /** Never called. Disable default constructor */
  protected DiscourseArgument() {/* intentionally empty block */}

  /**
   * Internal - constructor used by generator
   * 
   * @param addr low level Feature Structure reference
   * @param type the type of this Feature Structure
   */
  public DiscourseArgument(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }

  /** @generated */
  public DiscourseArgument(JCas jcas) {
    super(jcas);
    readObject();
  }

  /** @generated */
  public DiscourseArgument(JCas jcas, int begin, int end) {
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
  // * Feature: coveredText

  /**
   * getter for coveredText - gets
   * 
   * @generated
   */
  @Override
  public String getCoveredText() {
    if (DiscourseArgument_Type.featOkTst
        && ((DiscourseArgument_Type) jcasType).casFeat_coveredText == null)
      jcasType.jcas.throwFeatMissing("coveredText",
          "uk.ac.fenbelia.DiscourseArgument");
    return jcasType.ll_cas.ll_getStringValue(addr,
        ((DiscourseArgument_Type) jcasType).casFeatCode_coveredText);
  }

  /**
   * setter for coveredText - sets
   * 
   * @generated
   */
  public void setCoveredText(String v) {
    if (DiscourseArgument_Type.featOkTst
        && ((DiscourseArgument_Type) jcasType).casFeat_coveredText == null)
      jcasType.jcas.throwFeatMissing("coveredText",
          "uk.ac.fenbelia.DiscourseArgument");
    jcasType.ll_cas.ll_setStringValue(addr,
        ((DiscourseArgument_Type) jcasType).casFeatCode_coveredText, v);
  }

  // *--------------*
  // * Feature: listOfFragments

  /**
   * getter for listOfFragments - gets
   * 
   * @generated
   */
  public FSArray getListOfFragments() {
    if (DiscourseArgument_Type.featOkTst
        && ((DiscourseArgument_Type) jcasType).casFeat_listOfFragments == null)
      jcasType.jcas.throwFeatMissing("listOfFragments",
          "uk.ac.fenbelia.DiscourseArgument");
    return (FSArray) (jcasType.ll_cas
        .ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr,
            ((DiscourseArgument_Type) jcasType).casFeatCode_listOfFragments)));
  }

  /**
   * setter for listOfFragments - sets
   * 
   * @generated
   */
  public void setListOfFragments(FSArray v) {
    if (DiscourseArgument_Type.featOkTst
        && ((DiscourseArgument_Type) jcasType).casFeat_listOfFragments == null)
      jcasType.jcas.throwFeatMissing("listOfFragments",
          "uk.ac.fenbelia.DiscourseArgument");
    jcasType.ll_cas.ll_setRefValue(addr,
        ((DiscourseArgument_Type) jcasType).casFeatCode_listOfFragments,
        jcasType.ll_cas.ll_getFSRef(v));
  }

  /**
   * indexed getter for listOfFragments - gets an indexed value -
   * 
   * @generated
   * @param i
   *          index in the array to get
   * @return value of the element at index i
   */
  public Fragment getListOfFragments(int i) {
    if (DiscourseArgument_Type.featOkTst
        && ((DiscourseArgument_Type) jcasType).casFeat_listOfFragments == null)
      jcasType.jcas.throwFeatMissing("listOfFragments",
          "uk.ac.fenbelia.DiscourseArgument");
    jcasType.jcas
        .checkArrayBounds(
            jcasType.ll_cas.ll_getRefValue(addr,
                ((DiscourseArgument_Type) jcasType).casFeatCode_listOfFragments),
            i);
    return (Fragment) (jcasType.ll_cas
        .ll_getFSForRef(jcasType.ll_cas.ll_getRefArrayValue(
            jcasType.ll_cas.ll_getRefValue(addr,
                ((DiscourseArgument_Type) jcasType).casFeatCode_listOfFragments),
            i)));
  }

  /**
   * indexed setter for listOfFragments - sets an indexed value -
   * 
   * @generated
   * @param i
   *          index in the array to set
   * @param v
   *          value to set into the array
   */
  public void setListOfFragments(int i, Fragment v) {
    if (DiscourseArgument_Type.featOkTst
        && ((DiscourseArgument_Type) jcasType).casFeat_listOfFragments == null)
      jcasType.jcas.throwFeatMissing("listOfFragments",
          "uk.ac.fenbelia.DiscourseArgument");
    jcasType.jcas
        .checkArrayBounds(
            jcasType.ll_cas.ll_getRefValue(addr,
                ((DiscourseArgument_Type) jcasType).casFeatCode_listOfFragments),
            i);
    jcasType.ll_cas.ll_setRefArrayValue(
        jcasType.ll_cas.ll_getRefValue(addr,
            ((DiscourseArgument_Type) jcasType).casFeatCode_listOfFragments),
        i, jcasType.ll_cas.ll_getFSRef(v));
  }
}
