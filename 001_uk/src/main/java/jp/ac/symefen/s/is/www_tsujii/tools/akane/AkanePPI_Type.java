/*
 * Registers the generator that wraps CAS addresses of this event type in AkanePPI objects. The
 * class declares no feature accessors of its own, so it holds only the generator, the index number
 * and the feature-check flag.
 */
package jp.ac.symefen.s.is.www_tsujii.tools.akane;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.semantic.EventAnnotation_Type;

public class AkanePPI_Type extends EventAnnotation_Type {
	@Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
	
	private final FSGenerator fsGenerator = 
	new FSGenerator() {
    @Override
    public FeatureStructure createFS(int addr, CASImpl cas) {
  			  // In reuse mode the first request for an address creates and records an AkanePPI in
  			  // the JCas and later requests get the recorded one; otherwise a new AkanePPI is made
  			  // each time.
  			  if (AkanePPI_Type.this.useExistingInstance) {
  			    // Return eq fs instance if already created
  			    FeatureStructure fs = AkanePPI_Type.this.jcas.getJfsFromCaddr(addr);
  			    if (null == fs) {
  			      fs = new AkanePPI(addr, AkanePPI_Type.this);
  			      AkanePPI_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			      return fs;
  			    }
  			    return fs;
  			  } else return new AkanePPI(addr, AkanePPI_Type.this);
  			}
	};
  public final static int typeIndexID = AkanePPI.typeIndexID;
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.tools.akane.AkanePPI");
 
  public AkanePPI_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
  }
}
