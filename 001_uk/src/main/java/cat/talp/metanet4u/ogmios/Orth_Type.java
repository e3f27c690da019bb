package cat.talp.metanet4u.ogmios;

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

/** Orthography (verbalization).
 * @generated */
public class Orth_Type extends Annotation_Type {
  /** @generated */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      @Override
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			  if (Orth_Type.this.useExistingInstance) {
  			    // Return eq fs instance if already created
  		        FeatureStructure fs = Orth_Type.this.jcas.getJfsFromCaddr(addr);
  		        if (null == fs) {
  		          fs = new Orth(addr, Orth_Type.this);
  		          Orth_Type.this.jcas.putJfsFromCaddr(addr, fs);
  		          return fs;
  		        }
  		        return fs;
            } else return new Orth(addr, Orth_Type.this);
  	  }
    };
  /** @generated */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = Orth.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings ("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("cat.talp.metanet4u.ogmios.Orth");
 
  /** @generated */
  final Feature casFeat_phonemes;
  /** @generated */
  final int     casFeatCode_phonemes;
  /** @generated */ 
  public String getPhonemes(int addr) {
        if (featOkTst && casFeat_phonemes == null)
      jcas.throwFeatMissing("phonemes", "cat.talp.metanet4u.ogmios.Orth");
    return ll_cas.ll_getStringValue(addr, casFeatCode_phonemes);
  }
  /** @generated */    
  public void setPhonemes(int addr, String v) {
        if (featOkTst && casFeat_phonemes == null)
      jcas.throwFeatMissing("phonemes", "cat.talp.metanet4u.ogmios.Orth");
    ll_cas.ll_setStringValue(addr, casFeatCode_phonemes, v);}
    
  
 
  /** @generated */
  final Feature casFeat_word;
  /** @generated */
  final int     casFeatCode_word;
  /** @generated */ 
  public int getWord(int addr) {
        if (featOkTst && casFeat_word == null)
      jcas.throwFeatMissing("word", "cat.talp.metanet4u.ogmios.Orth");
    return ll_cas.ll_getRefValue(addr, casFeatCode_word);
  }
  /** @generated */    
  public void setWord(int addr, int v) {
        if (featOkTst && casFeat_word == null)
      jcas.throwFeatMissing("word", "cat.talp.metanet4u.ogmios.Orth");
    ll_cas.ll_setRefValue(addr, casFeatCode_word, v);}
    
  
 
  /** @generated */
  final Feature casFeat_tbegin;
  /** @generated */
  final int     casFeatCode_tbegin;
  /** @generated */ 
  public String getTbegin(int addr) {
        if (featOkTst && casFeat_tbegin == null)
      jcas.throwFeatMissing("tbegin", "cat.talp.metanet4u.ogmios.Orth");
    return ll_cas.ll_getStringValue(addr, casFeatCode_tbegin);
  }
  /** @generated */    
  public void setTbegin(int addr, String v) {
        if (featOkTst && casFeat_tbegin == null)
      jcas.throwFeatMissing("tbegin", "cat.talp.metanet4u.ogmios.Orth");
    ll_cas.ll_setStringValue(addr, casFeatCode_tbegin, v);}
    
  
 
  /** @generated */
  final Feature casFeat_tend;
  /** @generated */
  final int     casFeatCode_tend;
  /** @generated */ 
  public String getTend(int addr) {
        if (featOkTst && casFeat_tend == null)
      jcas.throwFeatMissing("tend", "cat.talp.metanet4u.ogmios.Orth");
    return ll_cas.ll_getStringValue(addr, casFeatCode_tend);
  }
  /** @generated */    
  public void setTend(int addr, String v) {
        if (featOkTst && casFeat_tend == null)
      jcas.throwFeatMissing("tend", "cat.talp.metanet4u.ogmios.Orth");
    ll_cas.ll_setStringValue(addr, casFeatCode_tend, v);}
    
  



  /** @generated */
  public Orth_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_phonemes = jcas.getRequiredFeatureDE(casType, "phonemes", "uima.cas.String", featOkTst);
    casFeatCode_phonemes  = (null == casFeat_phonemes) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_phonemes).getCode();
 
    casFeat_word = jcas.getRequiredFeatureDE(casType, "word", "cat.talp.metanet4u.ogmios.Types.TTSToken", featOkTst);
    casFeatCode_word  = (null == casFeat_word) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_word).getCode();
 
    casFeat_tbegin = jcas.getRequiredFeatureDE(casType, "tbegin", "uima.cas.String", featOkTst);
    casFeatCode_tbegin  = (null == casFeat_tbegin) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_tbegin).getCode();
 
    casFeat_tend = jcas.getRequiredFeatureDE(casType, "tend", "uima.cas.String", featOkTst);
    casFeatCode_tend  = (null == casFeat_tend) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_tend).getCode();
  }
}
