/*
 * Binds the AbnerProtein class to the CAS by registering, in the constructor, a generator for this
 * type. The generator's createFS takes an address and returns an AbnerProtein for it, and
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
import org.ixnomex.shared.semantic.bio.Protein_Type;

public class AbnerProtein_Type extends Protein_Type {
	@Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
	
	private final FSGenerator fsGenerator = 
	new FSGenerator() {
    @Override
    public FeatureStructure createFS(int addr, CASImpl cas) {
  			  // Reuse mode looks the address up in the JCas first; only when nothing is stored yet
  			  // is a new AbnerProtein made and stored, so repeated lookups of one address share a
  			  // wrapper.
  			  if (AbnerProtein_Type.this.useExistingInstance) {
  			    // Return eq fs instance if already created
  			    FeatureStructure fs = AbnerProtein_Type.this.jcas.getJfsFromCaddr(addr);
  			    if (null == fs) {
  			      fs = new AbnerProtein(addr, AbnerProtein_Type.this);
  			      AbnerProtein_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			      return fs;
  			    }
  			    return fs;
  			  } else return new AbnerProtein(addr, AbnerProtein_Type.this);
  			}
	};
  public final static int typeIndexID = AbnerProtein.typeIndexID;
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.tools.abner.AbnerProtein");
 
  public AbnerProtein_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

  }
}
