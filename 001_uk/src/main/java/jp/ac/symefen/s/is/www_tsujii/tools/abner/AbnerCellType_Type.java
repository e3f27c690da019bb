/*
 * Connects the AbnerCellType Java class to its CAS type. After the parent constructor runs, the
 * constructor adds fsGenerator to the CAS class registry for this type, and that generator builds
 * an AbnerCellType object for a given heap address.
 */
package jp.ac.symefen.s.is.www_tsujii.tools.abner;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.semantic.bio.CellType_Type;

public class AbnerCellType_Type extends CellType_Type {
	@Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
	
	private final FSGenerator fsGenerator = 
	new FSGenerator() {
    @Override
    public FeatureStructure createFS(int addr, CASImpl cas) {
  			  // With useExistingInstance set, wrappers are cached in the JCas by address, so
  			  // asking twice for address 7 gives the same object; otherwise every call returns a
  			  // fresh AbnerCellType.
  			  if (AbnerCellType_Type.this.useExistingInstance) {
  			    // Return eq fs instance if already created
  			    FeatureStructure fs = AbnerCellType_Type.this.jcas.getJfsFromCaddr(addr);
  			    if (null == fs) {
  			      fs = new AbnerCellType(addr, AbnerCellType_Type.this);
  			      AbnerCellType_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			      return fs;
  			    }
  			    return fs;
  			  } else return new AbnerCellType(addr, AbnerCellType_Type.this);
  			}
	};
  /**
   * Taken from AbnerCellType so the type class and the JCas class report one index number.
   */
  public final static int typeIndexID = AbnerCellType.typeIndexID;
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("jp.ac.symefen.s.is.www_tsujii.tools.abner.AbnerCellType");
 
  public AbnerCellType_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
  }
}
