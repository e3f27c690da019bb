package jp.ac.symefen.s.is.www_tsujii.tools.geniatagger;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.syntactic.Constituent_Type;

public class Chunk_Type extends Constituent_Type {
    /** @generated */
    @Override
    protected FSGenerator getFSGenerator() {return fsGenerator;}
    private final FSGenerator fsGenerator = 
        new FSGenerator() {
      @Override
      public FeatureStructure createFS(int addr, CASImpl cas) {
      	 if (Chunk_Type.this.useExistingInstance) {
      	   // Return eq fs instance if already created
               FeatureStructure fs = Chunk_Type.this.jcas.getJfsFromCaddr(addr);
               if (null == fs) {
                 fs = new Chunk(addr, Chunk_Type.this);
                 Chunk_Type.this.jcas.putJfsFromCaddr(addr, fs);
                 return fs;
               }
               return fs;
            } else return new Chunk(addr, Chunk_Type.this);
      }
    };
    /** @generated */
    public final static int typeIndexID = Chunk.typeIndexID;
    /** @generated 
     @modifiable */
    public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.tools.geniatagger.Chunk");
 
    /** @generated */
    final Feature casFeat_chunkType;
    /** @generated */
    final int     casFeatCode_chunkType;
    /** @generated */ 
    public String getChunkType(int addr) {
        if (featOkTst && casFeat_chunkType == null)
      jcas.throwFeatMissing("chunkType", "jp.ac.symefen.s.is.www_tsujii.tools.geniatagger.Chunk");
        return ll_cas.ll_getStringValue(addr, casFeatCode_chunkType);
    }
    /** @generated */    
    public void setChunkType(int addr, String v) {
        if (featOkTst && casFeat_chunkType == null)
      jcas.throwFeatMissing("chunkType", "jp.ac.symefen.s.is.www_tsujii.tools.geniatagger.Chunk");
        ll_cas.ll_setStringValue(addr, casFeatCode_chunkType, v);}
    
  
 
  /** initialize variables to correspond with Cas Type and Features
   * @generated */
  public Chunk_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_chunkType = jcas.getRequiredFeatureDE(casType, "chunkType", "uima.cas.String", featOkTst);
    casFeatCode_chunkType  = (null == casFeat_chunkType) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_chunkType).getCode();

  }
}
