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
import org.ixnomex.shared.syntactic.SyntacticAnnotation_Type;

/** Kyoto University specific relation mode information. The possible relations
 * when a tag has a given modality, are stored for disambiguation and easy use.
 * 
 * in a tag, relations this particular mode can have with another tag */
public class KyotoRelationMode_Type extends
    SyntacticAnnotation_Type {
  /** @generated */
  protected FSGenerator getFSGenerator() {
    return fsGenerator;
  }

  /** @generated */
  private final FSGenerator fsGenerator =
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
        if (KyotoRelationMode_Type.this.useExistingInstance) {
          // Return eq fs instance if already created
          FeatureStructure fs =
            KyotoRelationMode_Type.this.jcas.getJfsFromCaddr(addr);
          if (null == fs) {
            fs = new KyotoRelationMode(addr, KyotoRelationMode_Type.this);
            KyotoRelationMode_Type.this.jcas.putJfsFromCaddr(addr, fs);
            return fs;
          }
          return fs;
        } else
          return new KyotoRelationMode(addr, KyotoRelationMode_Type.this);
      }
    };

  /** @generated */
  public static final int typeIndexID =
    KyotoRelationMode.typeIndexID;

  /** @generated
   * @modifiable */
  public static final boolean featOkTst =
    JCasRegistry
        .getFeatOkTst("org.ixnomex.shared.japanese.syntactic.KyotoRelationMode");

  /** @generated */
  final Feature casFeat_relations;

  /** @generated */
  final int casFeatCode_relations;

  /**
   * @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @return the feature value
   */
  public int getRelations(int addr) {
    if (KyotoRelationMode_Type.featOkTst
        && this.casFeat_relations == null)
      this.jcas.throwFeatMissing(
          "relations",
          "org.ixnomex.shared.japanese.syntactic.KyotoRelationMode");
    return this.ll_cas.ll_getRefValue(addr,
        this.casFeatCode_relations);
  }

  /**
   * @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @param v
   *          value to set
   */
  public void setRelations(int addr, int v) {
    if (KyotoRelationMode_Type.featOkTst
        && this.casFeat_relations == null)
      this.jcas.throwFeatMissing(
          "relations",
          "org.ixnomex.shared.japanese.syntactic.KyotoRelationMode");
    this.ll_cas.ll_setRefValue(addr,
        this.casFeatCode_relations, v);
  }

  /** @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @param i
   *          index of item in the array
   * @return value at index i in the array */
  public int getRelations(int addr, int i) {
    if (KyotoRelationMode_Type.featOkTst
        && this.casFeat_relations == null)
      this.jcas.throwFeatMissing(
          "relations",
          "org.ixnomex.shared.japanese.syntactic.KyotoRelationMode");
    if (this.lowLevelTypeChecks)
      return this.ll_cas.ll_getRefArrayValue(
          this.ll_cas
              .ll_getRefValue(
                  addr, this.casFeatCode_relations), i,
          true);
    this.jcas.checkArrayBounds(this.ll_cas.ll_getRefValue(
        addr, this.casFeatCode_relations), i);
    return this.ll_cas.ll_getRefArrayValue(this.ll_cas
        .ll_getRefValue(addr,
            this.casFeatCode_relations), i);
  }

  /** @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @param i
   *          index of item in the array
   * @param v
   *          value to set */
  public void setRelations(int addr, int i, int v) {
    if (KyotoRelationMode_Type.featOkTst
        && this.casFeat_relations == null)
      this.jcas.throwFeatMissing(
          "relations",
          "org.ixnomex.shared.japanese.syntactic.KyotoRelationMode");
    if (this.lowLevelTypeChecks)
      this.ll_cas.ll_setRefArrayValue(this.ll_cas
          .ll_getRefValue(addr,
              this.casFeatCode_relations), i, v, true);
    this.jcas.checkArrayBounds(this.ll_cas.ll_getRefValue(
        addr, this.casFeatCode_relations), i);
    this.ll_cas.ll_setRefArrayValue(this.ll_cas
        .ll_getRefValue(addr,
            this.casFeatCode_relations), i, v);
  }

  /** @generated */
  final Feature casFeat_modeType;

  /** @generated */
  final int casFeatCode_modeType;

  /**
   * @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @return the feature value
   */
  public String getModeType(int addr) {
    if (KyotoRelationMode_Type.featOkTst
        && this.casFeat_modeType == null)
      this.jcas.throwFeatMissing(
          "modeType",
          "org.ixnomex.shared.japanese.syntactic.KyotoRelationMode");
    return this.ll_cas.ll_getStringValue(addr,
        this.casFeatCode_modeType);
  }

  /**
   * @generated
   *
   * @param addr
   *          low level Feature Structure reference
   * @param v
   *          value to set
   */
  public void setModeType(int addr, String v) {
    if (KyotoRelationMode_Type.featOkTst
        && this.casFeat_modeType == null)
      this.jcas.throwFeatMissing(
          "modeType",
          "org.ixnomex.shared.japanese.syntactic.KyotoRelationMode");
    this.ll_cas.ll_setStringValue(addr,
        this.casFeatCode_modeType, v);
  }

  /**
   *
   * @generated
   *
   * @param jcas
   * @param casType
   */
  public KyotoRelationMode_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    this.casImpl.getFSClassRegistry().addGeneratorForType(
        (TypeImpl) this.casType, getFSGenerator());

    this.casFeat_relations = jcas
        .getRequiredFeatureDE(
            casType,
            "relations",
            "uima.cas.FSArray",
            KyotoRelationMode_Type.featOkTst);
    this.casFeatCode_relations = (null == this.casFeat_relations) ? JCas.INVALID_FEATURE_CODE
        : ((FeatureImpl) this.casFeat_relations).getCode();

    this.casFeat_modeType = jcas
        .getRequiredFeatureDE(
            casType,
            "modeType",
            "uima.cas.String",
            KyotoRelationMode_Type.featOkTst);
    this.casFeatCode_modeType = (null == this.casFeat_modeType) ? JCas.INVALID_FEATURE_CODE
        : ((FeatureImpl) this.casFeat_modeType).getCode();
  }
}
