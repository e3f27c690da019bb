package uk.ac.fenbelia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.cas.TOP_Type;
import org.ixnomex.shared.label.DependencyLabel;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;

/**
 * @generated
 */
public class SemanticLink extends LinkedAnnotationSet {

	/** @generated */
	public final static int typeIndexID = JCasRegistry
			.register(SemanticLink.class);

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	/**
	 * Never called. Disable default constructor
	 * 
	 * @generated
	 */
	protected SemanticLink() {/* intentionally empty block */
	}

	/** Internal - should never be called from application code. @generated */
	public SemanticLink(int addr, TOP_Type type) {
		super(addr, type);
		readObject();
	}

	/** @generated */
	public SemanticLink(JCas jcas) {
		super(jcas);
		readObject();
	}

	/**
	 * <!-- begin-user-doc --> Write your own initialization here <!--
	 * end-user-doc -->
	 * 
	 * @generated modifiable
	 */
	private void readObject() {/*default - does nothing empty block */
	}

	// *--------------*
	// * Feature: label

	/**
	 * getter for label - gets dependency label for the semantic link.
	 * 
	 * @generated
	 */
	public DependencyLabel getLabel() {
		if (SemanticLink_Type.featOkTst
				&& ((SemanticLink_Type) jcasType).casFeat_label == null)
			jcasType.jcas.throwFeatMissing("label", "uk.ac.fenbelia.SemanticLink");
		return (DependencyLabel) (jcasType.ll_cas
				.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr,
						((SemanticLink_Type) jcasType).casFeatCode_label)));
	}

	/**
	 * setter for label - sets dependency label for the semantic link
	 * 
	 * @generated
	 */
	public void setLabel(DependencyLabel v) {
		if (SemanticLink_Type.featOkTst
				&& ((SemanticLink_Type) jcasType).casFeat_label == null)
			jcasType.jcas.throwFeatMissing("label", "uk.ac.fenbelia.SemanticLink");
		jcasType.ll_cas.ll_setRefValue(addr,
				((SemanticLink_Type) jcasType).casFeatCode_label, jcasType.ll_cas
						.ll_getFSRef(v));
	}

	// *---------------*
	// * Feature: source

	/**
	 * getter for source - gets source annotation
	 * 
	 * @generated
	 */
	public TOP getSource() {
		if (SemanticLink_Type.featOkTst
				&& ((SemanticLink_Type) jcasType).casFeat_source == null)
			jcasType.jcas
					.throwFeatMissing("source", "uk.ac.fenbelia.SemanticLink");
		return (TOP) (jcasType.ll_cas
				.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr,
						((SemanticLink_Type) jcasType).casFeatCode_source)));
	}

	/**
	 * setter for source - sets source annotation
	 * 
	 * @generated
	 */
	public void setSource(TOP v) {
		if (SemanticLink_Type.featOkTst
				&& ((SemanticLink_Type) jcasType).casFeat_source == null)
			jcasType.jcas
					.throwFeatMissing("source", "uk.ac.fenbelia.SemanticLink");
		jcasType.ll_cas.ll_setRefValue(addr,
				((SemanticLink_Type) jcasType).casFeatCode_source, jcasType.ll_cas
						.ll_getFSRef(v));
	}

	// *---------------*
	// * Feature: target

	/**
	 * getter for target - gets target annotation
	 * 
	 * @generated
	 */
	public TOP getTarget() {
		if (SemanticLink_Type.featOkTst
				&& ((SemanticLink_Type) jcasType).casFeat_target == null)
			jcasType.jcas
					.throwFeatMissing("target", "uk.ac.fenbelia.SemanticLink");
		return (TOP) (jcasType.ll_cas
				.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr,
						((SemanticLink_Type) jcasType).casFeatCode_target)));
	}

	/**
	 * setter for target - sets target annotation
	 * 
	 * @generated
	 */
	public void setTarget(TOP v) {
		if (SemanticLink_Type.featOkTst
				&& ((SemanticLink_Type) jcasType).casFeat_target == null)
			jcasType.jcas
					.throwFeatMissing("target", "uk.ac.fenbelia.SemanticLink");
		jcasType.ll_cas.ll_setRefValue(addr,
				((SemanticLink_Type) jcasType).casFeatCode_target, jcasType.ll_cas
						.ll_getFSRef(v));
	}

	// *--------------------*
	// * Feature: labelString

	/**
	 * getter for labelString - gets dependency label for the semantic link
	 * in string
	 * 
	 * @generated
	 */
	public String getLabelString() {
		if (SemanticLink_Type.featOkTst
				&& ((SemanticLink_Type) jcasType).casFeat_labelString == null)
			jcasType.jcas.throwFeatMissing("labelString",
					"uk.ac.fenbelia.SemanticLink");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((SemanticLink_Type) jcasType).casFeatCode_labelString);
	}

	/**
	 * setter for labelString - sets dependency label for the semantic link
	 * in string
	 * 
	 * @generated
	 */
	public void setLabelString(String v) {
		if (SemanticLink_Type.featOkTst
				&& ((SemanticLink_Type) jcasType).casFeat_labelString == null)
			jcasType.jcas.throwFeatMissing("labelString",
					"uk.ac.fenbelia.SemanticLink");
		jcasType.ll_cas.ll_setStringValue(addr,
				((SemanticLink_Type) jcasType).casFeatCode_labelString, v);
	}

	static public final int type = typeIndexID;
}
