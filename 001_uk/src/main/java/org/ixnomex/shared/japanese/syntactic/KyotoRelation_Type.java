package org.ixnomex.shared.japanese.syntactic;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.syntactic.Dependency_Type;

/** Model for their Japanese dependency relation syntactic component.
 * Subtype of dependency. */
public class KyotoRelation_Type extends
    Dependency_Type {
  /** @generated */
  protected FSGenerator getFSGenerator() {
    return fsGenerator;
  }

  /** @generated */
  private final FSGenerator fsGenerator =
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
        if (KyotoRelation_Type.this.useExistingInstance) {
          // Return eq fs instance if already created
          FeatureStructure fs =
            KyotoRelation_Type.this.jcas.getJfsFromCaddr(addr);
          if (null == fs) {
            fs = new KyotoRelation(addr, KyotoRelation_Type.this);
            KyotoRelation_Type.this.jcas.putJfsFromCaddr(addr,
                fs);
            return fs;
          }
          return fs;
        } else
          return new KyotoRelation(addr,
              KyotoRelation_Type.this);
      }
    };

  /** @generated */
  public static final int typeIndexID =
    KyotoRelation.typeIndexID;

  /** @generated
   * @modifiable */
  public static final boolean featOkTst =
    JCasRegistry
        .getFeatOkTst("org.ixnomex.shared.japanese.syntactic.KyotoRelation");

  /** @generated */
  final Feature casFeat_targetMorphemes;

  /** @generated */
  final int casFeatCode_targetMorphemes;

  /**
   * @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @return the feature value
   */
  public int getTargetMorphemes(int addr) {
    if (KyotoRelation_Type.featOkTst
        && this.casFeat_targetMorphemes == null)
      this.jcas
          .throwFeatMissing(
              "targetMorphemes",
              "org.ixnomex.shared.japanese.syntactic.KyotoRelation");
    return this.ll_cas.ll_getRefValue(addr,
        this.casFeatCode_targetMorphemes);
  }

  /**
   * @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @param v
   *          value to set
   */
  public void setTargetMorphemes(int addr, int v) {
    if (KyotoRelation_Type.featOkTst
        && this.casFeat_targetMorphemes == null)
      this.jcas
          .throwFeatMissing(
              "targetMorphemes",
              "org.ixnomex.shared.japanese.syntactic.KyotoRelation");
    this.ll_cas.ll_setRefValue(addr,
        this.casFeatCode_targetMorphemes, v);
  }

  /** @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @param i
   *          index of item in the array
   * @return value at index i in the array */
  public int getTargetMorphemes(int addr, int i) {
    if (KyotoRelation_Type.featOkTst
        && this.casFeat_targetMorphemes == null)
      this.jcas
          .throwFeatMissing(
              "targetMorphemes",
              "org.ixnomex.shared.japanese.syntactic.KyotoRelation");
    if (this.lowLevelTypeChecks)
      return this.ll_cas.ll_getRefArrayValue(
          this.ll_cas.ll_getRefValue(addr,
              this.casFeatCode_targetMorphemes), i, true);
    this.jcas.checkArrayBounds(this.ll_cas.ll_getRefValue(
        addr, this.casFeatCode_targetMorphemes), i);
    return this.ll_cas.ll_getRefArrayValue(this.ll_cas
        .ll_getRefValue(addr,
            this.casFeatCode_targetMorphemes), i);
  }

  /** @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @param i
   *          index of item in the array
   * @param v
   *          value to set */
  public void setTargetMorphemes(int addr, int i, int v) {
    if (KyotoRelation_Type.featOkTst
        && this.casFeat_targetMorphemes == null)
      this.jcas
          .throwFeatMissing(
              "targetMorphemes",
              "org.ixnomex.shared.japanese.syntactic.KyotoRelation");
    if (this.lowLevelTypeChecks)
      this.ll_cas.ll_setRefArrayValue(this.ll_cas
          .ll_getRefValue(addr,
              this.casFeatCode_targetMorphemes), i, v, true);
    this.jcas.checkArrayBounds(this.ll_cas.ll_getRefValue(
        addr, this.casFeatCode_targetMorphemes), i);
    this.ll_cas.ll_setRefArrayValue(this.ll_cas
        .ll_getRefValue(addr,
            this.casFeatCode_targetMorphemes), i, v);
  }

  /** @generated */
  final Feature casFeat_sourceMorpheme;

  /** @generated */
  final int casFeatCode_sourceMorpheme;

  /**
   * @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @return the feature value
   */
  public int getSourceMorpheme(int addr) {
    if (KyotoRelation_Type.featOkTst
        && this.casFeat_sourceMorpheme == null)
      this.jcas
          .throwFeatMissing(
              "sourceMorpheme",
              "org.ixnomex.shared.japanese.syntactic.KyotoRelation");
    return this.ll_cas.ll_getRefValue(addr,
        this.casFeatCode_sourceMorpheme);
  }

  /**
   * @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @param v
   *          value to set
   */
  public void setSourceMorpheme(int addr, int v) {
    if (KyotoRelation_Type.featOkTst
        && this.casFeat_sourceMorpheme == null)
      this.jcas
          .throwFeatMissing(
              "sourceMorpheme",
              "org.ixnomex.shared.japanese.syntactic.KyotoRelation");
    this.ll_cas.ll_setRefValue(addr,
        this.casFeatCode_sourceMorpheme, v);
  }

  /** @generated */
  final Feature casFeat_relationType;

  /** @generated */
  final int casFeatCode_relationType;

  /**
   * @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @return the feature value
   */
  public String getRelationType(int addr) {
    if (KyotoRelation_Type.featOkTst
        && this.casFeat_relationType == null)
      this.jcas
          .throwFeatMissing(
              "relationType",
              "org.ixnomex.shared.japanese.syntactic.KyotoRelation");
    return this.ll_cas.ll_getStringValue(addr,
        this.casFeatCode_relationType);
  }

  /**
   * @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @param v
   *          value to set
   */
  public void setRelationType(int addr, String v) {
    if (KyotoRelation_Type.featOkTst
        && this.casFeat_relationType == null)
      this.jcas
          .throwFeatMissing(
              "relationType",
              "org.ixnomex.shared.japanese.syntactic.KyotoRelation");
    this.ll_cas.ll_setStringValue(addr,
        this.casFeatCode_relationType, v);
  }

  /** @generated */
  final Feature casFeat_targetString;

  /** @generated */
  final int casFeatCode_targetString;

  /**
   * @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @return the feature value
   */
  public String getTargetString(int addr) {
    if (KyotoRelation_Type.featOkTst
        && this.casFeat_targetString == null)
      this.jcas
          .throwFeatMissing(
              "targetString",
              "org.ixnomex.shared.japanese.syntactic.KyotoRelation");
    return this.ll_cas.ll_getStringValue(addr,
        this.casFeatCode_targetString);
  }

  /**
   * @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @param v
   *          value to set
   */
  public void setTargetString(int addr, String v) {
    if (KyotoRelation_Type.featOkTst
        && this.casFeat_targetString == null)
      this.jcas
          .throwFeatMissing(
              "targetString",
              "org.ixnomex.shared.japanese.syntactic.KyotoRelation");
    this.ll_cas.ll_setStringValue(addr,
        this.casFeatCode_targetString, v);
  }

  /**
   *
   * @generated
   *
   * @param jcas
   * @param casType
   */
  public KyotoRelation_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    this.casImpl.getFSClassRegistry().addGeneratorForType(
        (TypeImpl) this.casType, getFSGenerator());

    this.casFeat_targetMorphemes = jcas
        .getRequiredFeatureDE(
            casType,
            "targetMorphemes",
            "uima.cas.FSArray",
            KyotoRelation_Type.featOkTst);
    this.casFeatCode_targetMorphemes = (null == this.casFeat_targetMorphemes) ? JCas.INVALID_FEATURE_CODE
        : ((FeatureImpl) this.casFeat_targetMorphemes)
            .getCode();

    this.casFeat_sourceMorpheme = jcas
        .getRequiredFeatureDE(
            casType,
            "sourceMorpheme",
            "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme",
            KyotoRelation_Type.featOkTst);
    this.casFeatCode_sourceMorpheme = (null == this.casFeat_sourceMorpheme) ? JCas.INVALID_FEATURE_CODE
        : ((FeatureImpl) this.casFeat_sourceMorpheme)
            .getCode();

    this.casFeat_relationType = jcas
        .getRequiredFeatureDE(
            casType,
            "relationType",
            "uima.cas.String",
            KyotoRelation_Type.featOkTst);
    this.casFeatCode_relationType = (null == this.casFeat_relationType) ? JCas.INVALID_FEATURE_CODE
        : ((FeatureImpl) this.casFeat_relationType)
            .getCode();

    this.casFeat_targetString = jcas
        .getRequiredFeatureDE(
            casType,
            "targetString",
            "uima.cas.String",
            KyotoRelation_Type.featOkTst);
    this.casFeatCode_targetString = (null == this.casFeat_targetString) ? JCas.INVALID_FEATURE_CODE
        : ((FeatureImpl) this.casFeat_targetString)
            .getCode();
  }
}
