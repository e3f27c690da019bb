/*
 * Makes the CAS produce AbnerRNA objects for feature structures of this type: the constructor
 * calls the parent constructor, then hands fsGenerator to the CAS class registry, and
 * getFSGenerator returns that same generator.
 */
package jp.ac.symefen.s.is.www_tsujii.tools.abner;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.semantic.bio.RNA_Type;

public class AbnerRNA_Type extends RNA_Type {
	@Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
	
	private final FSGenerator fsGenerator = 
	new FSGenerator() {
    @Override
    public FeatureStructure createFS(int addr, CASImpl cas) {
  			  // Here the JCas address map serves as a cache: a miss builds an AbnerRNA and stores
  			  // it, a hit returns the stored one; outside this mode each request yields a new
  			  // AbnerRNA.
  			  if (AbnerRNA_Type.this.useExistingInstance) {
  			    // Return eq fs instance if already created
  			    FeatureStructure fs = AbnerRNA_Type.this.jcas.getJfsFromCaddr(addr);
  			    if (null == fs) {
  			      fs = new AbnerRNA(addr, AbnerRNA_Type.this);
  			      AbnerRNA_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			      return fs;
  			    }
  			    return fs;
  			  } else return new AbnerRNA(addr, AbnerRNA_Type.this);
  			}
	};
  public final static int typeIndexID = AbnerRNA.typeIndexID;
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.tools.abner.AbnerRNA");
 
  public AbnerRNA_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
  }
}
