/*
 * Adds address-based access to two features of a protein type, the string accession and the
 * integer rank, on top of the parent type class. The constructor registers the generator, then
 * resolves each feature by name and range once and keeps its Feature and code in final fields. The
 * get and set methods use those codes to read and write the low-level CAS at a given address.
 */
package jp.ac.symefen.s.is.www_tsujii.tools.akane;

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

public class BiocreativeProtein_Type extends Protein_Type {
	@Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
	
	private final FSGenerator fsGenerator = 
	new FSGenerator() {
    @Override
    public FeatureStructure createFS(int addr, CASImpl cas) {
  			  // Reuse mode keeps one BiocreativeProtein per address in the JCas; otherwise a new
  			  // one is built on every call.
  			  if (BiocreativeProtein_Type.this.useExistingInstance) {
  			    // Return eq fs instance if already created
  			    FeatureStructure fs = BiocreativeProtein_Type.this.jcas.getJfsFromCaddr(addr);
  			    if (null == fs) {
  			      fs = new BiocreativeProtein(addr, BiocreativeProtein_Type.this);
  			      BiocreativeProtein_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			      return fs;
  			    }
  			    return fs;
  			  } else return new BiocreativeProtein(addr, BiocreativeProtein_Type.this);
  			}
	};
  public final static int typeIndexID = BiocreativeProtein.typeIndexID;
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativeProtein");
  final Feature casFeat_accession;
  final int casFeatCode_accession;
  public String getAccession(int addr) {
        // The check only runs when featOkTst is true, and only fails if the accession feature was
        // not found when the constructor ran.
        if (featOkTst && casFeat_accession == null)
      jcas.throwFeatMissing("accession", "jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativeProtein");
    return ll_cas.ll_getStringValue(addr, casFeatCode_accession);
  }
  public void setAccession(int addr, String v) {
        if (featOkTst && casFeat_accession == null)
      jcas.throwFeatMissing("accession", "jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativeProtein");
    // Writes v as the accession string at addr; v goes straight to the CAS setter with no checks
    // here.
    ll_cas.ll_setStringValue(addr, casFeatCode_accession, v);}
  
  
  final Feature casFeat_rank;
  final int casFeatCode_rank;
  public int getRank(int addr) {
        if (featOkTst && casFeat_rank == null)
      jcas.throwFeatMissing("rank", "jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativeProtein");
    return ll_cas.ll_getIntValue(addr, casFeatCode_rank);
  }
  public void setRank(int addr, int v) {
        if (featOkTst && casFeat_rank == null)
      jcas.throwFeatMissing("rank", "jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativeProtein");
    ll_cas.ll_setIntValue(addr, casFeatCode_rank, v);}
    
  
 
  /**
   * @param jcas JCas to which this Feature Structure belongs 
   * @param casType Type 
   */
  public BiocreativeProtein_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 

 
    // Resolution happens here, after the generator is registered, and a null result becomes
    // INVALID_FEATURE_CODE so the code field is always set.
    casFeat_accession = jcas.getRequiredFeatureDE(casType, "accession", "uima.cas.String", featOkTst);
    casFeatCode_accession  = (null == casFeat_accession) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_accession).getCode();

 
    // rank is looked up with the range uima.cas.Integer, matching the int accessors above.
    casFeat_rank = jcas.getRequiredFeatureDE(casType, "rank", "uima.cas.Integer", featOkTst);
    casFeatCode_rank  = (null == casFeat_rank) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_rank).getCode();

  }
}
