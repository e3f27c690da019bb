package uk.ac.fenbelia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP_Type;
import org.ixnomex.shared.document.Fragment;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;

public class CausalConnective extends DiscourseCue
{
	@SuppressWarnings("hiding")
	public final static int typeIndexID = JCasRegistry.register(CausalConnective.class);

	@SuppressWarnings("hiding")
	public final static int type = typeIndexID;

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	protected CausalConnective()
	{
		/* intentionally empty block */
	}

	public CausalConnective(final int addr, final TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public CausalConnective(final JCas jcas)
	{
		super(jcas);
		readObject();
	}

	public CausalConnective(final JCas jcas, final int begin, final int end)
	{
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	/**
	 * <!-- begin-user-doc --> 
	 * Write your own initialization here
	 * <!-- end-user-doc -->
	 * @generated modifiable 
	 */
	private void readObject() {
		/*default - does nothing empty block */}

//*--------------*
//* Feature: coveredText

	/** getter for coveredText - gets 
	 * @generated
	 * @return value of the feature 
	 */
	@Override
	public String getCoveredText() {
		if (CausalConnective_Type.featOkTst && ((CausalConnective_Type)jcasType).casFeat_coveredText == null) {
			jcasType.jcas.throwFeatMissing("coveredText", "uk.ac.fenbelia.CausalConnective");
		}
		return jcasType.ll_cas.ll_getStringValue(addr, ((CausalConnective_Type)jcasType).casFeatCode_coveredText);
	}

	/** setter for coveredText - sets  
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setCoveredText(final String v) {
		if (CausalConnective_Type.featOkTst && ((CausalConnective_Type)jcasType).casFeat_coveredText == null) {
			jcasType.jcas.throwFeatMissing("coveredText", "uk.ac.fenbelia.CausalConnective");
		}
		jcasType.ll_cas.ll_setStringValue(addr, ((CausalConnective_Type)jcasType).casFeatCode_coveredText, v);
	}

//*--------------*
//* Feature: linkedAnnotationSets

	/** getter for linkedAnnotationSets - gets 
	 * @generated
	 * @return value of the feature 
	 */
	@Override
	public FSArray getLinkedAnnotationSets() {
		if (CausalConnective_Type.featOkTst && ((CausalConnective_Type)jcasType).casFeat_linkedAnnotationSets == null) {
			jcasType.jcas.throwFeatMissing("linkedAnnotationSets", "uk.ac.fenbelia.CausalConnective");
		}
		return (FSArray)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((CausalConnective_Type)jcasType).casFeatCode_linkedAnnotationSets)));}

	/** setter for linkedAnnotationSets - sets  
	 * @generated
	 * @param v value to set into the feature 
	 */
	@Override
	public void setLinkedAnnotationSets(final FSArray v) {
		if (CausalConnective_Type.featOkTst && ((CausalConnective_Type)jcasType).casFeat_linkedAnnotationSets == null) {
			jcasType.jcas.throwFeatMissing("linkedAnnotationSets", "uk.ac.fenbelia.CausalConnective");
		}
		jcasType.ll_cas.ll_setRefValue(addr, ((CausalConnective_Type)jcasType).casFeatCode_linkedAnnotationSets, jcasType.ll_cas.ll_getFSRef(v));}

	/** indexed getter for linkedAnnotationSets - gets an indexed value - 
	 * @generated
	 * @param i index in the array to get
	 * @return value of the element at index i 
	 */
	@Override
	public LinkedAnnotationSet getLinkedAnnotationSets(final int i) {
		if (CausalConnective_Type.featOkTst && ((CausalConnective_Type)jcasType).casFeat_linkedAnnotationSets == null) {
			jcasType.jcas.throwFeatMissing("linkedAnnotationSets", "uk.ac.fenbelia.CausalConnective");
		}
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((CausalConnective_Type)jcasType).casFeatCode_linkedAnnotationSets), i);
		return (LinkedAnnotationSet)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((CausalConnective_Type)jcasType).casFeatCode_linkedAnnotationSets), i)));}

	/** indexed setter for linkedAnnotationSets - sets an indexed value - 
	 * @generated
	 * @param i index in the array to set
	 * @param v value to set into the array 
	 */
	@Override
	public void setLinkedAnnotationSets(final int i, final LinkedAnnotationSet v) { 
		if (CausalConnective_Type.featOkTst && ((CausalConnective_Type)jcasType).casFeat_linkedAnnotationSets == null) {
			jcasType.jcas.throwFeatMissing("linkedAnnotationSets", "uk.ac.fenbelia.CausalConnective");
		}
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((CausalConnective_Type)jcasType).casFeatCode_linkedAnnotationSets), i);
		jcasType.ll_cas.ll_setRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((CausalConnective_Type)jcasType).casFeatCode_linkedAnnotationSets), i, jcasType.ll_cas.ll_getFSRef(v));}

//*--------------*
//* Feature: listOfFragments

	/** getter for listOfFragments - gets 
	 * @generated
	 * @return value of the feature 
	 */
	public FSArray getListOfFragments() {
		if (CausalConnective_Type.featOkTst && ((CausalConnective_Type)jcasType).casFeat_listOfFragments == null) {
			jcasType.jcas.throwFeatMissing("listOfFragments", "uk.ac.fenbelia.CausalConnective");
		}
		return (FSArray)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((CausalConnective_Type)jcasType).casFeatCode_listOfFragments)));}

	/** setter for listOfFragments - sets  
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setListOfFragments(final FSArray v) {
		if (CausalConnective_Type.featOkTst && ((CausalConnective_Type)jcasType).casFeat_listOfFragments == null) {
			jcasType.jcas.throwFeatMissing("listOfFragments", "uk.ac.fenbelia.CausalConnective");
		}
		jcasType.ll_cas.ll_setRefValue(addr, ((CausalConnective_Type)jcasType).casFeatCode_listOfFragments, jcasType.ll_cas.ll_getFSRef(v));}

	/** indexed getter for listOfFragments - gets an indexed value - 
	 * @generated
	 * @param i index in the array to get
	 * @return value of the element at index i 
	 */
	public Fragment getListOfFragments(final int i) {
		if (CausalConnective_Type.featOkTst && ((CausalConnective_Type)jcasType).casFeat_listOfFragments == null) {
			jcasType.jcas.throwFeatMissing("listOfFragments", "uk.ac.fenbelia.CausalConnective");
		}
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((CausalConnective_Type)jcasType).casFeatCode_listOfFragments), i);
		return (Fragment)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((CausalConnective_Type)jcasType).casFeatCode_listOfFragments), i)));}

	/** indexed setter for listOfFragments - sets an indexed value - 
	 * @generated
	 * @param i index in the array to set
	 * @param v value to set into the array 
	 */
	public void setListOfFragments(final int i, final Fragment v) { 
		if (CausalConnective_Type.featOkTst && ((CausalConnective_Type)jcasType).casFeat_listOfFragments == null) {
			jcasType.jcas.throwFeatMissing("listOfFragments", "uk.ac.fenbelia.CausalConnective");
		}
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((CausalConnective_Type)jcasType).casFeatCode_listOfFragments), i);
		jcasType.ll_cas.ll_setRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((CausalConnective_Type)jcasType).casFeatCode_listOfFragments), i, jcasType.ll_cas.ll_getFSRef(v));}
}
