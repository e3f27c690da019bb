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
import org.ixnomex.shared.syntactic.RichToken_Type;

/** 
 * @generated */
public class FreelingRichToken_Type extends RichToken_Type {
        /** @generated */
    @Override
    protected FSGenerator getFSGenerator() {return fsGenerator;}
    /** @generated */
        private final FSGenerator fsGenerator = 
        new FSGenerator() {
        public FeatureStructure createFS(int addr, CASImpl cas) {
                        if (FreelingRichToken_Type.this.useExistingInstance) {
                                // Return eq fs instance if already created
                                FeatureStructure fs = FreelingRichToken_Type.this.jcas.getJfsFromCaddr(addr);
                                if (null == fs) {
                                        fs = new FreelingRichToken(addr, FreelingRichToken_Type.this);
                                        FreelingRichToken_Type.this.jcas.putJfsFromCaddr(addr, fs);
                                        return fs;
                                }
                                return fs;
                        } else 
                    return new FreelingRichToken(addr, FreelingRichToken_Type.this);
                }
    };
    /** @generated */
    public final static int typeIndexID = FreelingRichToken.typeIndexID;
    /** @generated */
    public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.FreelingRichToken");
    final Feature casFeat_confidence;
    final int     casFeatCode_confidence;
    /** @generated */
    public double getConfidence(int addr) {
        if (featOkTst && casFeat_confidence == null)
            jcas.throwFeatMissing("confidence", "uk.ac.fenbelia.FreelingRichToken");
        return ll_cas.ll_getDoubleValue(addr, casFeatCode_confidence);
    }
    /** @generated */    
    public void setConfidence(int addr, double v) {
        if (featOkTst && casFeat_confidence == null)
            jcas.throwFeatMissing("confidence", "uk.ac.fenbelia.FreelingRichToken");
        ll_cas.ll_setDoubleValue(addr, casFeatCode_confidence, v);}
    
  

  /** initialize variables to correspond with Cas Type and Features
	 * @generated */
  public FreelingRichToken_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

    
    casFeat_confidence = jcas.getRequiredFeatureDE(casType, "confidence", "uima.cas.Double", featOkTst);
    casFeatCode_confidence  = (null == casFeat_confidence) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_confidence).getCode();

  }
}
