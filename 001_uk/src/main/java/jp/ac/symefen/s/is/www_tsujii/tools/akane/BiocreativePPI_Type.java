/*
 * Gives low-level, address-based access to one CAS event type with two string features,
 * accession_a and accession_b, and an integer feature, rank. The constructor registers the object
 * generator, then looks each feature up by name and expected range type, keeping the Feature and
 * its integer code. Every get and set method reads or writes the CAS at the given address through
 * that code. The lookups must finish in the constructor because the fields are final and the
 * accessors depend on them.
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
import org.ixnomex.shared.semantic.EventAnnotation_Type;

public class BiocreativePPI_Type extends EventAnnotation_Type {
	@Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
	
	private final FSGenerator fsGenerator = 
	new FSGenerator() {
    @Override
    public FeatureStructure createFS(int addr, CASImpl cas) {
  			  // Same caching rule as the other generators: reuse mode returns the wrapper already
  			  // stored for this address or stores a new one.
  			  if (BiocreativePPI_Type.this.useExistingInstance) {
  			    // Return eq fs instance if already created
  			    FeatureStructure fs = BiocreativePPI_Type.this.jcas.getJfsFromCaddr(addr);
  			    if (null == fs) {
  			      fs = new BiocreativePPI(addr, BiocreativePPI_Type.this);
  			      BiocreativePPI_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			      return fs;
  			    }
  			    return fs;
  			  } else return new BiocreativePPI(addr, BiocreativePPI_Type.this);
  			}
	};
  public final static int typeIndexID = BiocreativePPI.typeIndexID;
  /**
   * When this flag is true, each accessor first checks that its feature was found at setup and, if
   * not, reports it through throwFeatMissing instead of using an invalid code.
   */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativePPI");
  final Feature casFeat_accession_a;
  final int casFeatCode_accession_a;
  /**
   * Reads the accession_a string stored for the feature structure at the given address.
   */
  public String getAccession_a(int addr) {
        if (featOkTst && casFeat_accession_a == null)
      jcas.throwFeatMissing("accession_a", "jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativePPI");
    return ll_cas.ll_getStringValue(addr, casFeatCode_accession_a);
  }
  public void setAccession_a(int addr, String v) {
        if (featOkTst && casFeat_accession_a == null)
      jcas.throwFeatMissing("accession_a", "jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativePPI");
    ll_cas.ll_setStringValue(addr, casFeatCode_accession_a, v);}
  
  
  final Feature casFeat_accession_b;
  final int casFeatCode_accession_b;
  public String getAccession_b(int addr) {
        if (featOkTst && casFeat_accession_b == null)
      jcas.throwFeatMissing("accession_b", "jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativePPI");
    return ll_cas.ll_getStringValue(addr, casFeatCode_accession_b);
  }
  public void setAccession_b(int addr, String v) {
        if (featOkTst && casFeat_accession_b == null)
      jcas.throwFeatMissing("accession_b", "jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativePPI");
    ll_cas.ll_setStringValue(addr, casFeatCode_accession_b, v);}
  
  
  final Feature casFeat_rank;
  final int casFeatCode_rank;
  /**
   * rank is stored as a CAS integer, so it goes through the int accessors rather than the string
   * ones used for the two accessions.
   */
  public int getRank(int addr) {
        if (featOkTst && casFeat_rank == null)
      jcas.throwFeatMissing("rank", "jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativePPI");
    return ll_cas.ll_getIntValue(addr, casFeatCode_rank);
  }
  public void setRank(int addr, int v) {
        if (featOkTst && casFeat_rank == null)
      jcas.throwFeatMissing("rank", "jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativePPI");
    ll_cas.ll_setIntValue(addr, casFeatCode_rank, v);}
    
  
 
  /**
   * @param jcas JCas to which this Feature Structure belongs 
   * @param casType Type 
   */
  public BiocreativePPI_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 

 
    // A null result from getRequiredFeatureDE is handled on the next line by storing
    // JCas.INVALID_FEATURE_CODE, and the featOkTst checks in the accessors catch that case.
    casFeat_accession_a = jcas.getRequiredFeatureDE(casType, "accession_a", "uima.cas.String", featOkTst);
    casFeatCode_accession_a  = (null == casFeat_accession_a) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_accession_a).getCode();

 
    casFeat_accession_b = jcas.getRequiredFeatureDE(casType, "accession_b", "uima.cas.String", featOkTst);
    casFeatCode_accession_b  = (null == casFeat_accession_b) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_accession_b).getCode();

 
    casFeat_rank = jcas.getRequiredFeatureDE(casType, "rank", "uima.cas.Integer", featOkTst);
    casFeatCode_rank  = (null == casFeat_rank) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_rank).getCode();

  }
}
