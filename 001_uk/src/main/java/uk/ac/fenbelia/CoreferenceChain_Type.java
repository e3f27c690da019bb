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
import org.ixnomex.shared.semantic.CoreferenceAnnotation_Type;

public class CoreferenceChain_Type extends CoreferenceAnnotation_Type {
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
      if (CoreferenceChain_Type.this.useExistingInstance) {
        // Return eq fs instance if already created
        FeatureStructure fs = CoreferenceChain_Type.this.jcas
            .getJfsFromCaddr(addr);
        if (null == fs) {
          fs = new CoreferenceChain(addr, CoreferenceChain_Type.this);
          CoreferenceChain_Type.this.jcas.putJfsFromCaddr(addr, fs);
          return fs;
        }
        return fs;
      } else
        return new CoreferenceChain(addr, CoreferenceChain_Type.this);
    }
  };

  /** @generated */
  @SuppressWarnings("hiding")
  public final static int typeIndexID = CoreferenceChain.typeIndexID;

  /**
   * @generated
   * @modifiable
   */
  @SuppressWarnings("hiding")
  public final static boolean featOkTst = JCasRegistry
      .getFeatOkTst("uk.ac.fenbelia.CoreferenceChain");

  /** @generated */
  final Feature casFeat_id;

  /** @generated */
  final int casFeatCode_id;

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @return the feature value
   */
  public String getId(int addr) {
    if (featOkTst && casFeat_id == null)
      jcas.throwFeatMissing("id", "uk.ac.fenbelia.CoreferenceChain");
    return ll_cas.ll_getStringValue(addr, casFeatCode_id);
  }

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @param v
   *          value to set
   */
  public void setId(int addr, String v) {
    if (featOkTst && casFeat_id == null)
      jcas.throwFeatMissing("id", "uk.ac.fenbelia.CoreferenceChain");
    ll_cas.ll_setStringValue(addr, casFeatCode_id, v);
  }

  /** @generated */
  final Feature casFeat_groupType;

  /** @generated */
  final int casFeatCode_groupType;

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @return the feature value
   */
  public String getGroupType(int addr) {
    if (featOkTst && casFeat_groupType == null)
      jcas.throwFeatMissing("groupType", "uk.ac.fenbelia.CoreferenceChain");
    return ll_cas.ll_getStringValue(addr, casFeatCode_groupType);
  }

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @param v
   *          value to set
   */
  public void setGroupType(int addr, String v) {
    if (featOkTst && casFeat_groupType == null)
      jcas.throwFeatMissing("groupType", "uk.ac.fenbelia.CoreferenceChain");
    ll_cas.ll_setStringValue(addr, casFeatCode_groupType, v);
  }

  /** @generated */
  final Feature casFeat_subType;

  /** @generated */
  final int casFeatCode_subType;

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @return the feature value
   */
  public String getSubType(int addr) {
    if (featOkTst && casFeat_subType == null)
      jcas.throwFeatMissing("subType", "uk.ac.fenbelia.CoreferenceChain");
    return ll_cas.ll_getStringValue(addr, casFeatCode_subType);
  }

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @param v
   *          value to set
   */
  public void setSubType(int addr, String v) {
    if (featOkTst && casFeat_subType == null)
      jcas.throwFeatMissing("subType", "uk.ac.fenbelia.CoreferenceChain");
    ll_cas.ll_setStringValue(addr, casFeatCode_subType, v);
  }

  /** @generated */
  final Feature casFeat_listOfMentions;

  /** @generated */
  final int casFeatCode_listOfMentions;

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @return the feature value
   */
  public int getListOfMentions(int addr) {
    if (featOkTst && casFeat_listOfMentions == null)
      jcas.throwFeatMissing("listOfMentions",
          "uk.ac.fenbelia.CoreferenceChain");
    return ll_cas.ll_getRefValue(addr, casFeatCode_listOfMentions);
  }

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @param v
   *          value to set
   */
  public void setListOfMentions(int addr, int v) {
    if (featOkTst && casFeat_listOfMentions == null)
      jcas.throwFeatMissing("listOfMentions",
          "uk.ac.fenbelia.CoreferenceChain");
    ll_cas.ll_setRefValue(addr, casFeatCode_listOfMentions, v);
  }

  /**
   * @generated
   * @param addr
   *          low level Feature Structure reference
   * @param i
   *          index of item in the array
   * @return value at index i in the array
   */
  public int getListOfMentions(int addr, int i) {
    if (featOkTst && casFeat_listOfMentions == null)
      jcas.throwFeatMissing("listOfMentions",
          "uk.ac.fenbelia.CoreferenceChain");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas
          .ll_getRefValue(addr, casFeatCode_listOfMentions), i, true);
    jcas.checkArrayBounds(
        ll_cas.ll_getRefValue(addr, casFeatCode_listOfMentions), i);
    return ll_cas.ll_getRefArrayValue(
        ll_cas.ll_getRefValue(addr, casFeatCode_listOfMentions), i);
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
  public void setListOfMentions(int addr, int i, int v) {
    if (featOkTst && casFeat_listOfMentions == null)
      jcas.throwFeatMissing("listOfMentions",
          "uk.ac.fenbelia.CoreferenceChain");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(
          ll_cas.ll_getRefValue(addr, casFeatCode_listOfMentions), i, v, true);
    jcas.checkArrayBounds(
        ll_cas.ll_getRefValue(addr, casFeatCode_listOfMentions), i);
    ll_cas.ll_setRefArrayValue(
        ll_cas.ll_getRefValue(addr, casFeatCode_listOfMentions), i, v);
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
  public CoreferenceChain_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType,
        getFSGenerator());

    casFeat_id = jcas.getRequiredFeatureDE(casType, "id", "uima.cas.String",
        featOkTst);
    casFeatCode_id = (null == casFeat_id) ? JCas.INVALID_FEATURE_CODE
        : ((FeatureImpl) casFeat_id).getCode();

    casFeat_groupType = jcas.getRequiredFeatureDE(casType, "groupType",
        "uima.cas.String", featOkTst);
    casFeatCode_groupType = (null == casFeat_groupType) ? JCas.INVALID_FEATURE_CODE
        : ((FeatureImpl) casFeat_groupType).getCode();

    casFeat_subType = jcas.getRequiredFeatureDE(casType, "subType",
        "uima.cas.String", featOkTst);
    casFeatCode_subType = (null == casFeat_subType) ? JCas.INVALID_FEATURE_CODE
        : ((FeatureImpl) casFeat_subType).getCode();

    casFeat_listOfMentions = jcas.getRequiredFeatureDE(casType,
        "listOfMentions", "uima.cas.FSArray", featOkTst);
    casFeatCode_listOfMentions = (null == casFeat_listOfMentions) ? JCas.INVALID_FEATURE_CODE
        : ((FeatureImpl) casFeat_listOfMentions).getCode();

  }
}
