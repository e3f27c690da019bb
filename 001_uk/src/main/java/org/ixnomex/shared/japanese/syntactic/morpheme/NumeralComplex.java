package org.ixnomex.shared.japanese.syntactic.morpheme;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * @generated
 */
public class NumeralComplex extends Annotation {
	/**
	 * @generated
	 * @ordered
	 */
	@SuppressWarnings("hiding")
	public final static int typeIndexID = JCasRegistry.register(NumeralComplex.class);
	/**
	 * @generated
	 * @ordered
	 */
	@SuppressWarnings("hiding")
	public final static int type = typeIndexID;

	/** @generated */
	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	/**
	 * Never called. Disable default constructor
	 * 
	 * @generated
	 */
	protected NumeralComplex() {
		/* intentionally empty block */
	}

	/**
	 * Internal - constructor used by generator
	 * 
	 * @generated
	 */
	public NumeralComplex(int addr, TOP_Type type) {
		super(addr, type);
		readObject();
	}

	/** @generated */
	public NumeralComplex(JCas jcas) {
		super(jcas);
		readObject();
	}

	/** @generated */
	public NumeralComplex(JCas jcas, int begin, int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	/**
	 * <!-- begin-user-doc --> Write your own initialization here <!-- end-user-doc -->
	 * 
	 * @generated modifiable
	 */
	private void readObject() {
		/* default - does nothing empty block */
	}

	// *--------------*
	// * Feature: surfaceForm

	/**
	 * getter for surfaceForm - gets
	 * 
	 * @generated
	 * @return value of the feature
	 */
	public String getSurfaceForm() {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_surfaceForm == null)
			jcasType.jcas.throwFeatMissing("surfaceForm", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		return jcasType.ll_cas.ll_getStringValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_surfaceForm);
	}

	/**
	 * setter for surfaceForm - sets
	 * 
	 * @generated
	 * @param v
	 *            value to set into the feature
	 */
	public void setSurfaceForm(String v) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_surfaceForm == null)
			jcasType.jcas.throwFeatMissing("surfaceForm", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.ll_cas.ll_setStringValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_surfaceForm, v);
	}

	// *--------------*
	// * Feature: readings

	/**
	 * getter for readings - gets
	 * 
	 * @generated
	 * @return value of the feature
	 */
	public StringArray getReadings() {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_readings == null)
			jcasType.jcas.throwFeatMissing("readings", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		return (StringArray) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_readings)));
	}

	/**
	 * setter for readings - sets
	 * 
	 * @generated
	 * @param v
	 *            value to set into the feature
	 */
	public void setReadings(StringArray v) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_readings == null)
			jcasType.jcas.throwFeatMissing("readings", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.ll_cas.ll_setRefValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_readings, jcasType.ll_cas.ll_getFSRef(v));
	}

	/**
	 * indexed getter for readings - gets an indexed value -
	 * 
	 * @generated
	 * @param i
	 *            index in the array to get
	 * @return value of the element at index i
	 */
	public String getReadings(int i) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_readings == null)
			jcasType.jcas.throwFeatMissing("readings", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_readings), i);
		return jcasType.ll_cas.ll_getStringArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_readings), i);
	}

	/**
	 * indexed setter for readings - sets an indexed value -
	 * 
	 * @generated
	 * @param i
	 *            index in the array to set
	 * @param v
	 *            value to set into the array
	 */
	public void setReadings(int i, String v) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_readings == null)
			jcasType.jcas.throwFeatMissing("readings", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_readings), i);
		jcasType.ll_cas.ll_setStringArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_readings), i, v);
	}

	// *--------------*
	// * Feature: baseForm

	/**
	 * getter for baseForm - gets
	 * 
	 * @generated
	 * @return value of the feature
	 */
	public String getBaseForm() {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_baseForm == null)
			jcasType.jcas.throwFeatMissing("baseForm", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		return jcasType.ll_cas.ll_getStringValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_baseForm);
	}

	/**
	 * setter for baseForm - sets
	 * 
	 * @generated
	 * @param v
	 *            value to set into the feature
	 */
	public void setBaseForm(String v) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_baseForm == null)
			jcasType.jcas.throwFeatMissing("baseForm", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.ll_cas.ll_setStringValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_baseForm, v);
	}

	// *--------------*
	// * Feature: pos

	/**
	 * getter for pos - gets
	 * 
	 * @generated
	 * @return value of the feature
	 */
	public String getPos() {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_pos == null)
			jcasType.jcas.throwFeatMissing("pos", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		return jcasType.ll_cas.ll_getStringValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_pos);
	}

	/**
	 * setter for pos - sets
	 * 
	 * @generated
	 * @param v
	 *            value to set into the feature
	 */
	public void setPos(String v) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_pos == null)
			jcasType.jcas.throwFeatMissing("pos", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.ll_cas.ll_setStringValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_pos, v);
	}

	// *--------------*
	// * Feature: conjugateType

	/**
	 * getter for conjugateType - gets
	 * 
	 * @generated
	 * @return value of the feature
	 */
	public String getConjugateType() {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_conjugateType == null)
			jcasType.jcas.throwFeatMissing("conjugateType", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		return jcasType.ll_cas.ll_getStringValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_conjugateType);
	}

	/**
	 * setter for conjugateType - sets
	 * 
	 * @generated
	 * @param v
	 *            value to set into the feature
	 */
	public void setConjugateType(String v) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_conjugateType == null)
			jcasType.jcas.throwFeatMissing("conjugateType", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.ll_cas.ll_setStringValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_conjugateType, v);
	}

	// *--------------*
	// * Feature: pronunciations

	/**
	 * getter for pronunciations - gets
	 * 
	 * @generated
	 * @return value of the feature
	 */
	public StringArray getPronunciations() {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_pronunciations == null)
			jcasType.jcas.throwFeatMissing("pronunciations", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		return (StringArray) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_pronunciations)));
	}

	/**
	 * setter for pronunciations - sets
	 * 
	 * @generated
	 * @param v
	 *            value to set into the feature
	 */
	public void setPronunciations(StringArray v) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_pronunciations == null)
			jcasType.jcas.throwFeatMissing("pronunciations", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.ll_cas.ll_setRefValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_pronunciations, jcasType.ll_cas.ll_getFSRef(v));
	}

	/**
	 * indexed getter for pronunciations - gets an indexed value -
	 * 
	 * @generated
	 * @param i
	 *            index in the array to get
	 * @return value of the element at index i
	 */
	public String getPronunciations(int i) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_pronunciations == null)
			jcasType.jcas.throwFeatMissing("pronunciations", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_pronunciations), i);
		return jcasType.ll_cas.ll_getStringArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_pronunciations), i);
	}

	/**
	 * indexed setter for pronunciations - sets an indexed value -
	 * 
	 * @generated
	 * @param i
	 *            index in the array to set
	 * @param v
	 *            value to set into the array
	 */
	public void setPronunciations(int i, String v) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_pronunciations == null)
			jcasType.jcas.throwFeatMissing("pronunciations", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_pronunciations), i);
		jcasType.ll_cas.ll_setStringArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_pronunciations), i, v);
	}

	// *--------------*
	// * Feature: semanticInformation

	/**
	 * getter for semanticInformation - gets
	 * 
	 * @generated
	 * @return value of the feature
	 */
	public String getSemanticInformation() {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_semanticInformation == null)
			jcasType.jcas.throwFeatMissing("semanticInformation", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		return jcasType.ll_cas.ll_getStringValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_semanticInformation);
	}

	/**
	 * setter for semanticInformation - sets
	 * 
	 * @generated
	 * @param v
	 *            value to set into the feature
	 */
	public void setSemanticInformation(String v) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_semanticInformation == null)
			jcasType.jcas.throwFeatMissing("semanticInformation", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.ll_cas.ll_setStringValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_semanticInformation, v);
	}

	// *--------------*
	// * Feature: costOfMorpheme

	/**
	 * getter for costOfMorpheme - gets
	 * 
	 * @generated
	 * @return value of the feature
	 */
	public double getCostOfMorpheme() {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_costOfMorpheme == null)
			jcasType.jcas.throwFeatMissing("costOfMorpheme", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		return jcasType.ll_cas.ll_getDoubleValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_costOfMorpheme);
	}

	/**
	 * setter for costOfMorpheme - sets
	 * 
	 * @generated
	 * @param v
	 *            value to set into the feature
	 */
	public void setCostOfMorpheme(double v) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_costOfMorpheme == null)
			jcasType.jcas.throwFeatMissing("costOfMorpheme", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.ll_cas.ll_setDoubleValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_costOfMorpheme, v);
	}

	// *--------------*
	// * Feature: costOfPath

	/**
	 * getter for costOfPath - gets
	 * 
	 * @generated
	 * @return value of the feature
	 */
	public double getCostOfPath() {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_costOfPath == null)
			jcasType.jcas.throwFeatMissing("costOfPath", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		return jcasType.ll_cas.ll_getDoubleValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_costOfPath);
	}

	/**
	 * setter for costOfPath - sets
	 * 
	 * @generated
	 * @param v
	 *            value to set into the feature
	 */
	public void setCostOfPath(double v) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_costOfPath == null)
			jcasType.jcas.throwFeatMissing("costOfPath", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.ll_cas.ll_setDoubleValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_costOfPath, v);
	}

	// *--------------*
	// * Feature: indexOfPathOfOutputLattice

	/**
	 * getter for indexOfPathOfOutputLattice - gets
	 * 
	 * @generated
	 * @return value of the feature
	 */
	public int getIndexOfPathOfOutputLattice() {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_indexOfPathOfOutputLattice == null)
			jcasType.jcas.throwFeatMissing("indexOfPathOfOutputLattice", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		return jcasType.ll_cas.ll_getIntValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_indexOfPathOfOutputLattice);
	}

	/**
	 * setter for indexOfPathOfOutputLattice - sets
	 * 
	 * @generated
	 * @param v
	 *            value to set into the feature
	 */
	public void setIndexOfPathOfOutputLattice(int v) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_indexOfPathOfOutputLattice == null)
			jcasType.jcas.throwFeatMissing("indexOfPathOfOutputLattice", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.ll_cas.ll_setIntValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_indexOfPathOfOutputLattice, v);
	}

	// *--------------*
	// * Feature: detailedPos

	/**
	 * getter for detailedPos - gets
	 * 
	 * @generated
	 * @return value of the feature
	 */
	public String getDetailedPos() {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_detailedPos == null)
			jcasType.jcas.throwFeatMissing("detailedPos", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		return jcasType.ll_cas.ll_getStringValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_detailedPos);
	}

	/**
	 * setter for detailedPos - sets
	 * 
	 * @generated
	 * @param v
	 *            value to set into the feature
	 */
	public void setDetailedPos(String v) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_detailedPos == null)
			jcasType.jcas.throwFeatMissing("detailedPos", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.ll_cas.ll_setStringValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_detailedPos, v);
	}

	// *--------------*
	// * Feature: conjugateForm

	/**
	 * getter for conjugateForm - gets
	 * 
	 * @generated
	 * @return value of the feature
	 */
	public String getConjugateForm() {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_conjugateForm == null)
			jcasType.jcas.throwFeatMissing("conjugateForm", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		return jcasType.ll_cas.ll_getStringValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_conjugateForm);
	}

	/**
	 * setter for conjugateForm - sets
	 * 
	 * @generated
	 * @param v
	 *            value to set into the feature
	 */
	public void setConjugateForm(String v) {
		if (NumeralComplex_Type.featOkTst && ((NumeralComplex_Type) jcasType).casFeat_conjugateForm == null)
			jcasType.jcas.throwFeatMissing("conjugateForm", "org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex");
		jcasType.ll_cas.ll_setStringValue(addr, ((NumeralComplex_Type) jcasType).casFeatCode_conjugateForm, v);
	}
}
