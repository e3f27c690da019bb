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
public class UniprotProtein_Type extends Protein_Type {
  /** @generated  */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      @Override
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (UniprotProtein_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = UniprotProtein_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new UniprotProtein(addr, UniprotProtein_Type.this);
  			   UniprotProtein_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new UniprotProtein(addr, UniprotProtein_Type.this);
  	  }
    };
  /** @generated */
  public final static int typeIndexID = UniprotProtein.typeIndexID;
  /** @generated 
     @modifiable */
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.tools.medtner.UniprotProtein");
	  /** @generated */
  final Feature casFeat_entryname;
  /** @generated */
  final int     casFeatCode_entryname;
  /** @generated */ 
  public String getEntryname(int addr) {
        if (featOkTst && casFeat_entryname == null)
      jcas.throwFeatMissing("entryname", "jp.ac.symefen.s.is.www_tsujii.tools.medtner.UniprotProtein");
    return ll_cas.ll_getStringValue(addr, casFeatCode_entryname);
  }
  /** @generated */    
  public void setEntryname(int addr, String v) {
        if (featOkTst && casFeat_entryname == null)
      jcas.throwFeatMissing("entryname", "jp.ac.symefen.s.is.www_tsujii.tools.medtner.UniprotProtein");
    ll_cas.ll_setStringValue(addr, casFeatCode_entryname, v);}
    
  
 
  /** @generated */
  final Feature casFeat_name;
  /** @generated */
  final int     casFeatCode_name;
  /** @generated */ 
  public String getName(int addr) {
        if (featOkTst && casFeat_name == null)
      jcas.throwFeatMissing("name", "jp.ac.symefen.s.is.www_tsujii.tools.medtner.UniprotProtein");
    return ll_cas.ll_getStringValue(addr, casFeatCode_name);
  }
  /** @generated */    
  public void setName(int addr, String v) {
        if (featOkTst && casFeat_name == null)
      jcas.throwFeatMissing("name", "jp.ac.symefen.s.is.www_tsujii.tools.medtner.UniprotProtein");
    ll_cas.ll_setStringValue(addr, casFeatCode_name, v);}
    
  

  /** initialize variables to correspond with Cas Type and Features
  * @generated */
  public UniprotProtein_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
 
    casFeat_entryname = jcas.getRequiredFeatureDE(casType, "entryname", "uima.cas.String", featOkTst);
    casFeatCode_entryname  = (null == casFeat_entryname) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_entryname).getCode();

    
    casFeat_name = jcas.getRequiredFeatureDE(casType, "name", "uima.cas.String", featOkTst);
    casFeatCode_name  = (null == casFeat_name) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_name).getCode();

  }
}
