package uk.ac.fenbelia;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.ixnomex.shared.semantic.SemanticClassAnnotation_Type;

public class PolarityClue_Type extends SemanticClassAnnotation_Type {
  
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      @Override
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			if (PolarityClue_Type.this.useExistingInstance) {
  			  // Return eq fs instance if already created
  				FeatureStructure fs = PolarityClue_Type.this.jcas.getJfsFromCaddr(addr);
  				if (null == fs) {
  					fs = new PolarityClue(addr, PolarityClue_Type.this);
  					PolarityClue_Type.this.jcas.putJfsFromCaddr(addr, fs);
  					return fs;
  				}
  				return fs;
        } else return new PolarityClue(addr, PolarityClue_Type.this);
  	  }
    };
    
  /** @generated */
  public final static int typeIndexID = PolarityClue.typeIndexID;
  /** @generated */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uk.ac.fenbelia.PolarityClue");

 
  /** initialize variables to correspond with Cas Type and Features
	* @generated */
  public PolarityClue_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
  }
}
