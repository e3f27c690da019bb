package org.ixnomex.shared.japanese.syntactic;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;

/** Model for the Segment of Morphemes in the Syntactic component.
 * Kyoto's cabocha does this. */
public class KyotoSegment_Type extends
    Segment_Type {
  /** @generated */
  protected FSGenerator getFSGenerator() {
    return fsGenerator;
  }

  /** @generated */
  private final FSGenerator fsGenerator =
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
        if (KyotoSegment_Type.this.useExistingInstance) {
          // Return eq fs instance if already created
          FeatureStructure fs =
            KyotoSegment_Type.this.jcas.getJfsFromCaddr(addr);
          if (null == fs) {
            fs = new KyotoSegment(addr,
                KyotoSegment_Type.this);
            KyotoSegment_Type.this.jcas.putJfsFromCaddr(
                addr, fs);
            return fs;
          }
          return fs;
        } else
          return new KyotoSegment(addr,
              KyotoSegment_Type.this);
      }
    };

  /** @generated */
  public static final int typeIndexID =
    KyotoSegment.typeIndexID;

  /** @generated
   * @modifiable */
  public static final boolean featOkTst =
    JCasRegistry
        .getFeatOkTst("org.ixnomex.shared.japanese.syntactic.KyotoSegment");

  /**
   *
   * @generated
   *
   * @param jcas
   * @param casType
   */
  public KyotoSegment_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    this.casImpl.getFSClassRegistry().addGeneratorForType(
        (TypeImpl) this.casType, getFSGenerator());
  }
}
