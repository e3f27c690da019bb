package gov.nih.nlm.nls.metamap.uima.ts;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;
import org.bravirex.uima.ts.Negation;
import org.bravirex.uima.ts.Utterance;

/** 
 * @generated */
public class Document extends Annotation {
	/**
	 * @generated
	 * @ordered
	 */
	@SuppressWarnings("hiding")
	public final static int typeIndexID = JCasRegistry.register(Document.class);

	/**
	 * @generated
	 * @ordered
	 */
	@SuppressWarnings("hiding")
	public final static int type = typeIndexID;

	/**
	 * @generated
	 */
	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	/**
	 * Never called. Disable default constructor
	 * 
	 * @generated
	 */
	protected Document() {/* intentionally empty block */}

	/**
	 * Internal - constructor used by generator
	 * 
	 * @generated
	 */
	public Document(final int addr, final TOP_Type type) {
		super(addr, type);
		readObject();
	}

	/** @generated */
	public Document(final JCas jcas) {
		super(jcas);
		readObject();
	}

	/** @generated */
	public Document(final JCas jcas, final int begin, final int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	/**
	 * <!--
	 * begin-user-doc -->
	 * Write your own initialization here
	 * <!--
	 * end-user-doc -->
	 * 
	 * @generated modifiable
	 */
	private void readObject() {/* default - does nothing empty block */}

		// *--------------*
	// * Feature: acronymsAbbrevs

	/**
	 * getter for acronymsAbbrevs - gets
	 * 
	 * @generated
	 */
	public FSArray getAcronymsAbbrevs() {
		if (Document_Type.featOkTst && ((Document_Type) this.jcasType).casFeat_acronymsAbbrevs == null)
			this.jcasType.jcas.throwFeatMissing("acronymsAbbrevs", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		return (FSArray) (this.jcasType.ll_cas.ll_getFSForRef(this.jcasType.ll_cas.ll_getRefValue(this.addr,
				((Document_Type) this.jcasType).casFeatCode_acronymsAbbrevs)));
	}

	/**
	 * setter for acronymsAbbrevs - sets
	 * 
	 * @generated
	 */
	public void setAcronymsAbbrevs(final FSArray v) {
		if (Document_Type.featOkTst && ((Document_Type) this.jcasType).casFeat_acronymsAbbrevs == null)
			this.jcasType.jcas.throwFeatMissing("acronymsAbbrevs", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		this.jcasType.ll_cas.ll_setRefValue(this.addr, ((Document_Type) this.jcasType).casFeatCode_acronymsAbbrevs,
				this.jcasType.ll_cas.ll_getFSRef(v));
	}

	/**
	 * indexed getter for acronymsAbbrevs - gets an indexed value -
	 * 
	 * @generated
	 */
	public AcronymAbbrev getAcronymsAbbrevs(final int i) {
		if (Document_Type.featOkTst && ((Document_Type) this.jcasType).casFeat_acronymsAbbrevs == null)
			this.jcasType.jcas.throwFeatMissing("acronymsAbbrevs", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr,
				((Document_Type) jcasType).casFeatCode_acronymsAbbrevs), i);
		return (AcronymAbbrev) (jcasType.ll_cas.ll_getFSForRef(this.jcasType.ll_cas.ll_getRefArrayValue(this.jcasType.ll_cas.ll_getRefValue(this.addr,
				((Document_Type) this.jcasType).casFeatCode_acronymsAbbrevs), i)));
	}

	/**
	 * indexed setter for acronymsAbbrevs - sets an indexed value -
	 * 
	 * @generated
	 */
	public void setAcronymsAbbrevs(final int i, final AcronymAbbrev v) {
		if (Document_Type.featOkTst && ((Document_Type) this.jcasType).casFeat_acronymsAbbrevs == null)
			this.jcasType.jcas.throwFeatMissing("acronymsAbbrevs", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		jcasType.jcas.checkArrayBounds(
				jcasType.ll_cas.ll_getRefValue(addr, ((Document_Type) jcasType).casFeatCode_acronymsAbbrevs), i);
		jcasType.ll_cas.ll_setRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr,
				((Document_Type) jcasType).casFeatCode_acronymsAbbrevs), i, jcasType.ll_cas.ll_getFSRef(v));
	}

	// *--------------*
	// * Feature: negations
	/**
	 * getter for negations - gets
	 * 
	 * @generated
	 */
	public FSArray getNegations() {
		if (Document_Type.featOkTst && ((Document_Type) this.jcasType).casFeat_negations == null)
			this.jcasType.jcas.throwFeatMissing("negations", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		return (FSArray) (this.jcasType.ll_cas.ll_getFSForRef(this.jcasType.ll_cas.ll_getRefValue(this.addr,
				((Document_Type) this.jcasType).casFeatCode_negations)));
	}

	/**
	 * setter for negations - sets
	 * 
	 * @generated
	 */
	public void setNegations(final FSArray v) {
		if (Document_Type.featOkTst && ((Document_Type) this.jcasType).casFeat_negations == null)
			this.jcasType.jcas.throwFeatMissing("negations", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		this.jcasType.ll_cas.ll_setRefValue(this.addr, ((Document_Type) this.jcasType).casFeatCode_negations,
				this.jcasType.ll_cas.ll_getFSRef(v));
	}

	/**
	 * indexed getter for negations - gets an indexed value -
	 * 
	 * @generated
	 */
	public Negation getNegations(final int i) {
		if (Document_Type.featOkTst && ((Document_Type) this.jcasType).casFeat_negations == null)
			this.jcasType.jcas.throwFeatMissing("negations", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr,
				((Document_Type) jcasType).casFeatCode_negations), i);
		return (Negation) (jcasType.ll_cas.ll_getFSForRef(this.jcasType.ll_cas.ll_getRefArrayValue(this.jcasType.ll_cas.ll_getRefValue(this.addr,
				((Document_Type) this.jcasType).casFeatCode_negations), i)));
	}

	/**
	 * indexed setter for negations - sets an indexed value -
	 * 
	 * @generated
	 */
	public void setNegations(final int i, final Negation v) {
		if (Document_Type.featOkTst && ((Document_Type) this.jcasType).casFeat_negations == null)
			this.jcasType.jcas.throwFeatMissing("negations", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		jcasType.jcas.checkArrayBounds(
				jcasType.ll_cas.ll_getRefValue(addr, ((Document_Type) jcasType).casFeatCode_negations), i);
		jcasType.ll_cas.ll_setRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr,
				((Document_Type) jcasType).casFeatCode_negations), i, jcasType.ll_cas.ll_getFSRef(v));
	}

	// *--------------*
	// * Feature: utterances
	/**
	 * getter for utterances - gets
	 * 
	 * @generated
	 */
	public FSArray getUtterances() {
		if (Document_Type.featOkTst && ((Document_Type) this.jcasType).casFeat_utterances == null)
			this.jcasType.jcas.throwFeatMissing("utterances", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		return (FSArray) (this.jcasType.ll_cas.ll_getFSForRef(this.jcasType.ll_cas.ll_getRefValue(this.addr,
				((Document_Type) this.jcasType).casFeatCode_utterances)));
	}

	/**
	 * setter for utterances - sets
	 * 
	 * @generated
	 */
	public void setUtterances(final FSArray v) {
		if (Document_Type.featOkTst && ((Document_Type) this.jcasType).casFeat_utterances == null)
			this.jcasType.jcas.throwFeatMissing("utterances", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		this.jcasType.ll_cas.ll_setRefValue(this.addr, ((Document_Type) this.jcasType).casFeatCode_utterances,
				this.jcasType.ll_cas.ll_getFSRef(v));
	}

	/**
	 * indexed getter for utterances - gets an indexed value -
	 * 
	 * @generated
	 */
	public Utterance getUtterances(final int i) {
		if (Document_Type.featOkTst && ((Document_Type) this.jcasType).casFeat_utterances == null)
			this.jcasType.jcas.throwFeatMissing("utterances", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr,
				((Document_Type) jcasType).casFeatCode_utterances), i);
		return (Utterance) (jcasType.ll_cas.ll_getFSForRef(this.jcasType.ll_cas.ll_getRefArrayValue(this.jcasType.ll_cas.ll_getRefValue(this.addr,
				((Document_Type) this.jcasType).casFeatCode_utterances), i)));
	}

	/**
	 * indexed setter for utterances - sets an indexed value -
	 * 
	 * @generated
	 */
	public void setUtterances(final int i, final Utterance v) {
		if (Document_Type.featOkTst && ((Document_Type) this.jcasType).casFeat_utterances == null)
			this.jcasType.jcas.throwFeatMissing("utterances", "gov.nih.nlm.nls.metamap.uima.ts.Document");
		jcasType.jcas.checkArrayBounds(
				jcasType.ll_cas.ll_getRefValue(addr, ((Document_Type) jcasType).casFeatCode_utterances), i);
		jcasType.ll_cas.ll_setRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr,
				((Document_Type) jcasType).casFeatCode_utterances), i, jcasType.ll_cas.ll_getFSRef(v));
	}
}
