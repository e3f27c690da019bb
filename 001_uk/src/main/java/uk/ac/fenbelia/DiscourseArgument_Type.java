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

public class DiscourseArgument_Type extends DiscourseElement_Type {
  /** @generated */
  @Override
  protected FSGenerator getFSGenerator() {
    return fsGenerator;
  }

  /** @generated */
  @SuppressWarnings("hiding")
  private final FSGenerator fsGenerator = new FSGenerator() {
    @Override
    public FeatureStructure createFS(int addr, CASImpl cas) {
      if (DiscourseArgument_Type.this.useExistingInstance) {
        // Return eq fs instance if already created
        FeatureStructure fs = DiscourseArgument_Type.this.jcas
            .getJfsFromCaddr(addr);
        if (null == fs) {
          fs = new DiscourseArgument(addr, DiscourseArgument_Type.this);
          DiscourseArgument_Type.this.jcas.putJfsFromCaddr(addr, fs);
          return fs;
        }
        return fs;
      } else
        return new DiscourseArgument(addr, DiscourseArgument_Type.this);
    }
  };

  /** @generated */
  @SuppressWarnings("hiding")
  public final static int typeIndexID = DiscourseArgument.typeIndexID;

  /**
   * @generated
   * @modifiable
   */
  @SuppressWarnings("hiding")
  public final static boolean featOkTst = JCasRegistry
      .getFeatOkTst("uk.ac.fenbelia.DiscourseArgument");

  /** @generated */
  final Feature casFeat_coveredText;

  /** @generated */
  final int casFeatCode_coveredText;

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @return the feature value
   */
  @Override
  public String getCoveredText(int addr) {
    if (featOkTst && casFeat_coveredText == null)
      jcas.throwFeatMissing("coveredText", "uk.ac.fenbelia.DiscourseArgument");
    return ll_cas.ll_getStringValue(addr, casFeatCode_coveredText);
  }

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @param v
   *          value to set
   */
  public void setCoveredText(int addr, String v) {
    if (featOkTst && casFeat_coveredText == null)
      jcas.throwFeatMissing("coveredText", "uk.ac.fenbelia.DiscourseArgument");
    ll_cas.ll_setStringValue(addr, casFeatCode_coveredText, v);
  }

  /** @generated */
  final Feature casFeat_listOfFragments;

  /** @generated */
  final int casFeatCode_listOfFragments;

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @return the feature value
   */
  public int getListOfFragments(int addr) {
    if (featOkTst && casFeat_listOfFragments == null)
      jcas.throwFeatMissing("listOfFragments",
          "uk.ac.fenbelia.DiscourseArgument");
    return ll_cas.ll_getRefValue(addr, casFeatCode_listOfFragments);
  }

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @param v
   *          value to set
   */
  public void setListOfFragments(int addr, int v) {
    if (featOkTst && casFeat_listOfFragments == null)
      jcas.throwFeatMissing("listOfFragments",
          "uk.ac.fenbelia.DiscourseArgument");
    ll_cas.ll_setRefValue(addr, casFeatCode_listOfFragments, v);
  }

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @param i
   *          index of item in the array
   * @return value at index i in the array
   */
  public int getListOfFragments(int addr, int i) {
    if (featOkTst && casFeat_listOfFragments == null)
      jcas.throwFeatMissing("listOfFragments",
          "uk.ac.fenbelia.DiscourseArgument");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas
          .ll_getRefValue(addr, casFeatCode_listOfFragments), i, true);
    jcas.checkArrayBounds(
        ll_cas.ll_getRefValue(addr, casFeatCode_listOfFragments), i);
    return ll_cas.ll_getRefArrayValue(
        ll_cas.ll_getRefValue(addr, casFeatCode_listOfFragments), i);
  }

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @param i
   *          index of item in the array
   * @param v
   *          value to set
   */
  public void setListOfFragments(int addr, int i, int v) {
    if (featOkTst && casFeat_listOfFragments == null)
      jcas.throwFeatMissing("listOfFragments",
          "uk.ac.fenbelia.DiscourseArgument");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(
          ll_cas.ll_getRefValue(addr, casFeatCode_listOfFragments), i, v, true);
    jcas.checkArrayBounds(
        ll_cas.ll_getRefValue(addr, casFeatCode_listOfFragments), i);
    ll_cas.ll_setRefArrayValue(
        ll_cas.ll_getRefValue(addr, casFeatCode_listOfFragments), i, v);
  }

  /**
   * initialize variables to correspond with Cas Type and Features
   * 
   * @generated
   * @param jcas
   *          JCas
   * @param casType
   *          Type
   */
  public DiscourseArgument_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType,
        getFSGenerator());

    casFeat_coveredText = jcas.getRequiredFeatureDE(casType, "coveredText",
        "uima.cas.String", featOkTst);
    casFeatCode_coveredText = (null == casFeat_coveredText) ? JCas.INVALID_FEATURE_CODE
        : ((FeatureImpl) casFeat_coveredText).getCode();

    casFeat_listOfFragments = jcas.getRequiredFeatureDE(casType,
        "listOfFragments", "uima.cas.FSArray", featOkTst);
    casFeatCode_listOfFragments = (null == casFeat_listOfFragments) ? JCas.INVALID_FEATURE_CODE
        : ((FeatureImpl) casFeat_listOfFragments).getCode();

  }
}
