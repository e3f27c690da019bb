/*
 * Supplies the CAS with a generator that turns a raw feature-structure address of this type into
 * an AbnerCellLine object. The constructor calls the parent constructor and then registers that
 * generator for this type with the CAS class registry, and getFSGenerator hands back the same
 * generator.
 */
package jp.ac.symefen.s.is.www_tsujii.tools.abner;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.semantic.bio.CellLine_Type;

public class AbnerCellLine_Type extends CellLine_Type {
	@Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
	
	private final FSGenerator fsGenerator = 
	new FSGenerator() {
    @Override
    public FeatureStructure createFS(int addr, CASImpl cas) {
  			  // When instances are reused, the JCas keeps one wrapper per address: the first call
  			  // builds and stores it, and later calls for the same address return that same
  			  // object, so identity comparisons between them hold.
  			  if (AbnerCellLine_Type.this.useExistingInstance) {
  			    // Return eq fs instance if already created
  			    FeatureStructure fs = AbnerCellLine_Type.this.jcas.getJfsFromCaddr(addr);
  			    if (null == fs) {
  			      fs = new AbnerCellLine(addr, AbnerCellLine_Type.this);
  			      AbnerCellLine_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			      return fs;
  			    }
  			    return fs;
  			  } else return new AbnerCellLine(addr, AbnerCellLine_Type.this);
  			}
	};
  public final static int typeIndexID = AbnerCellLine.typeIndexID;
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.tools.abner.AbnerCellLine");
 
  public AbnerCellLine_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
  }
}
