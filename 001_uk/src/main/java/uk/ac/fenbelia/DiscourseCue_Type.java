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
 * @generated
 */
public class DiscourseCue_Type extends DiscourseElement_Type {
  /**
   * @ return the generator for this type
   * @generated
   */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}

  /**
   * @generated */
  private final FSGenerator fsGenerator =
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
        if (DiscourseCue_Type.this.useExistingInstance) {
          // Return eq fs instance if already created
          FeatureStructure fs = DiscourseCue_Type.this.jcas.getJfsFromCaddr(addr);
          if (null == fs) {
            fs = new DiscourseCue(addr, DiscourseCue_Type.this);
            DiscourseCue_Type.this.jcas.putJfsFromCaddr(addr, fs);
            return fs;
          }
          return fs;
        } else {
          return new DiscourseCue(addr, DiscourseCue_Type.this);
        }
      }
    };
  /**
   * @ generated
   * @ordered
   */
  public static final  int typeIndexID     = DiscourseCue.typeIndexID;
  /**
   * @generated
   * @modifiable
   */
  public static final  boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.DiscourseCue");
  /** @generated */
  final Feature casFeat_CueType;
  /**
   * @ generated
   */
  final int casFeatCode_CueType;

  /** @generated */
  public String getCueType(int addr) {
    if (featOkTst && casFeat_CueType == null) {
      jcas.throwFeatMissing("CueType", "uk.ac.fenbelia.DiscourseCue");
    }
    return ll_cas.ll_getStringValue(addr, casFeatCode_CueType);
  }

  /** @generated */
  public void setCueType(int addr, String v) {
    if (featOkTst && casFeat_CueType == null) {
      jcas.throwFeatMissing("CueType", "uk.ac.fenbelia.DiscourseCue");
    }
    ll_cas.ll_setStringValue(addr, casFeatCode_CueType, v);
  }

  /** @generated */
  final Feature casFeat_id;
  /**
   * @ generated
   */
  final int     casFeatCode_id;

  /** @generated */
  public String getId(int addr) {
    if (featOkTst && casFeat_id == null) {
      jcas.throwFeatMissing("id", "uk.ac.fenbelia.DiscourseCue");
    }
    return ll_cas.ll_getStringValue(addr, casFeatCode_id);
  }

  /** @generated */
  public void setId(int addr, String v) {
    if (featOkTst && casFeat_id == null) {
      jcas.throwFeatMissing("id", "uk.ac.fenbelia.DiscourseCue");
    }
    ll_cas.ll_setStringValue(addr, casFeatCode_id, v);
  }

  /**
   * initialize variables to correspond with Cas Type and Features
   *
   * @ generated
   */
  public DiscourseCue_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());

    casFeat_CueType = jcas.getRequiredFeatureDE(casType, "CueType", "uima.cas.String", featOkTst);
    casFeatCode_CueType = (null == casFeat_CueType) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl) casFeat_CueType).getCode();

    casFeat_id = jcas.getRequiredFeatureDE(casType, "id", "uima.cas.String", featOkTst);
    casFeatCode_id = (null == casFeat_id) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl) casFeat_id).getCode();
  }
}
