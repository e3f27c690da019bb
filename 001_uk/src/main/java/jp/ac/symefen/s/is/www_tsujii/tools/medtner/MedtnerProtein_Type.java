package jp.ac.symefen.s.is.www_tsujii.tools.medtner;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.semantic.bio.Protein_Type;

/** 
 * @generated */
public class MedtnerProtein_Type extends Protein_Type {
  /** @generated  */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      @Override
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (MedtnerProtein_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = MedtnerProtein_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new MedtnerProtein(addr, MedtnerProtein_Type.this);
  			   MedtnerProtein_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new MedtnerProtein(addr, MedtnerProtein_Type.this);
  	  }
    };
  /** @generated */
  public final static int typeIndexID = MedtnerProtein.typeIndexID;
  /** @generated 
     @modifiable */
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.tools.medtner.MedtnerProtein");
	  /** @generated */
  final Feature casFeat_dbid;
  /** @generated */
  final int     casFeatCode_dbid;
  /** @generated */ 
  public String getDbid(int addr) {
        if (featOkTst && casFeat_dbid == null)
      jcas.throwFeatMissing("dbid", "jp.ac.symefen.s.is.www_tsujii.tools.medtner.MedtnerProtein");
    return ll_cas.ll_getStringValue(addr, casFeatCode_dbid);
  }
  /** @generated */    
  public void setDbid(int addr, String v) {
        if (featOkTst && casFeat_dbid == null)
      jcas.throwFeatMissing("dbid", "jp.ac.symefen.s.is.www_tsujii.tools.medtner.MedtnerProtein");
    ll_cas.ll_setStringValue(addr, casFeatCode_dbid, v);}

  /** initialize variables to correspond with Cas Type and Features
  * @generated */
  public MedtnerProtein_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
 
    casFeat_dbid = jcas.getRequiredFeatureDE(casType, "dbid", "uima.cas.String", featOkTst);
    casFeatCode_dbid  = (null == casFeat_dbid) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_dbid).getCode();

  }
}
