package jp.ac.symefen.s.is.www_tsujii.tools.geniatagger;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.syntactic.RichToken_Type;

/** 
 * @generated */
public class GeniaToken_Type extends RichToken_Type {
  /** @generated */
  @Override
protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      @Override
      public FeatureStructure createFS(int addr, CASImpl cas) {
         if (GeniaToken_Type.this.useExistingInstance) {
           // Return eq fs instance if already created
           FeatureStructure fs = GeniaToken_Type.this.jcas.getJfsFromCaddr(addr);
           if (null == fs) {
             fs = new GeniaToken(addr, GeniaToken_Type.this);
             GeniaToken_Type.this.jcas.putJfsFromCaddr(addr, fs);
             return fs;
           }
           return fs;
        } else return new GeniaToken(addr, GeniaToken_Type.this);
      }
    };
  /** @generated */
  @SuppressWarnings ("hiding")
public final static int typeIndexID = GeniaToken.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings ("hiding")
public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.tools.geniatagger.GeniaToken");
   
 
  /** initialize variables to correspond with Cas Type and Features
   * @generated
   * @param jcas JCas
   * @param casType Type 
   */
  public GeniaToken_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

  }
}
