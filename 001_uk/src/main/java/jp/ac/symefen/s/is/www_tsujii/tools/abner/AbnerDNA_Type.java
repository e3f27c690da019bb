/*
 * Builds AbnerDNA objects for CAS addresses of this type through an FSGenerator that the
 * constructor registers once the parent constructor has run.
 */
package jp.ac.symefen.s.is.www_tsujii.tools.abner;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.semantic.bio.DNA_Type;

public class AbnerDNA_Type extends DNA_Type {
	@Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
	
	private final FSGenerator fsGenerator = 
	new FSGenerator() {
    @Override
    public FeatureStructure createFS(int addr, CASImpl cas) {
  			  // A cache miss creates the wrapper and stores it under its address before returning
  			  // it, so the next lookup of that address finds it; with reuse off nothing is stored
  			  // and each call makes a new AbnerDNA.
  			  if (AbnerDNA_Type.this.useExistingInstance) {
  			    // Return eq fs instance if already created
  			    FeatureStructure fs = AbnerDNA_Type.this.jcas.getJfsFromCaddr(addr);
  			    if (null == fs) {
  			      fs = new AbnerDNA(addr, AbnerDNA_Type.this);
  			      AbnerDNA_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			      return fs;
  			    }
  			    return fs;
  			  } else return new AbnerDNA(addr, AbnerDNA_Type.this);
  			}
	};
  /**
   * Copied from AbnerDNA so the type class and the JCas class report one index number.
   */
  public final static int typeIndexID = AbnerDNA.typeIndexID;
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.tools.abner.AbnerDNA");
 
  public AbnerDNA_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
  }
}
