package uk.ac.fenbelia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.ixnomex.shared.semantic.CoreferenceAnnotation;

public class AnaphoricPair extends CoreferenceAnnotation
{
	@SuppressWarnings("hiding")
	public final static int typeIndexID = JCasRegistry.register(AnaphoricPair.class);

	@SuppressWarnings("hiding")
	public final static int type = typeIndexID;

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	protected AnaphoricPair()
	{
		/* intentionally empty block */
	}

	public AnaphoricPair(final int addr, final TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public AnaphoricPair(final JCas jcas)
	{
		super(jcas);
		readObject();
	}

	public AnaphoricPair(final JCas jcas, final int begin, final int end)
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
	 */
	private void readObject() {
		/* default - does nothing empty block */}

	// *--------------*
	// * Feature: anaphor

	/** getter for anaphor - gets
	 * @generated
	 * @return value of the feature 
	 */
	public Mention getAnaphor()
	{
		if (AnaphoricPair_Type.featOkTst && ((AnaphoricPair_Type)jcasType).casFeat_anaphor == null) {
			jcasType.jcas.throwFeatMissing("anaphor", "uk.ac.fenbelia.AnaphoricPair");
		}
		return (Mention)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(
				addr, ((AnaphoricPair_Type)jcasType).casFeatCode_anaphor)));
	}

	/** setter for anaphor - sets  
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setAnaphor(final Mention v) {
		if (AnaphoricPair_Type.featOkTst && ((AnaphoricPair_Type)jcasType).casFeat_anaphor == null) {
			jcasType.jcas.throwFeatMissing("anaphor", "uk.ac.fenbelia.AnaphoricPair");
		}
		jcasType.ll_cas.ll_setRefValue(addr, ((AnaphoricPair_Type)jcasType).casFeatCode_anaphor, jcasType.ll_cas.ll_getFSRef(v));
	}

	// *--------------*
	// * Feature: antecedent
	/** getter for antecedent - gets 
	 * @generated
	 * @return value of the feature 
	 */
	public Mention getAntecedent() {
		if (AnaphoricPair_Type.featOkTst && ((AnaphoricPair_Type)jcasType).casFeat_antecedent == null) {
			jcasType.jcas.throwFeatMissing("antecedent", "uk.ac.fenbelia.AnaphoricPair");
		}
		return (Mention)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(
				addr, ((AnaphoricPair_Type)jcasType).casFeatCode_antecedent)));
	}

	/** setter for antecedent - sets  
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setAntecedent(final Mention v) {
		if (AnaphoricPair_Type.featOkTst && ((AnaphoricPair_Type)jcasType).casFeat_antecedent == null) {
			jcasType.jcas.throwFeatMissing("antecedent", "uk.ac.fenbelia.AnaphoricPair");
		}
		jcasType.ll_cas.ll_setRefValue(addr, ((AnaphoricPair_Type)jcasType).casFeatCode_antecedent, jcasType.ll_cas.ll_getFSRef(v));
	}
}
