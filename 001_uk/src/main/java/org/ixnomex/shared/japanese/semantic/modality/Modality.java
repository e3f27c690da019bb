/*
 * Defines the JCas wrapper for a UIMA annotation that marks a text span and holds one array of
 * Morpheme references plus thirteen string features. Each accessor reads or writes the underlying
 * CAS record at this object's address, using the per-feature codes held by the Modality_Type
 * object in jcasType. Every accessor first runs the same guard: when Modality_Type.featOkTst is
 * set and the feature's handle is null, throwFeatMissing is called with the feature and type name.
 * The array accessors require the morpheme array to be set before any element is read or written.
 */
package org.ixnomex.shared.japanese.semantic.modality;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme;

/**
 * A span annotation over the document text, with begin and end inherited from Annotation, carrying
 * modality attributes as CAS features rather than Java fields.
 */
public class Modality extends Annotation {
	/**
	 * Registering the class gives it a unique index within the JCas class registry; the JCas uses
	 * this index to find the matching type object for this wrapper.
	 */
	@SuppressWarnings("hiding")
	public final static int typeIndexID = JCasRegistry.register(Modality.class);
	/**
	 * Alias of typeIndexID, so callers can refer to Modality.type.
	 */
	@SuppressWarnings("hiding")
	public final static int type = typeIndexID;

	/**
	 * Returns the registered index so that generic JCas code can resolve this instance's type
	 * without knowing the concrete class.
	 */
	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	/**
	 * Builds an instance with no CAS behind it; it has no address, so the feature accessors cannot
	 * be used on it.
	 */
	protected Modality() {/* intentionally empty block */
	}


	/**
	 * Wraps a feature structure that already exists in the CAS at addr, rather than creating a new
	 * one.
	 */
	public Modality(int addr, TOP_Type type) {
		super(addr, type);
		// Every public constructor ends with this hook, so any per-instance setup added to
		// readObject runs for both new and wrapped annotations.
		readObject();
	}


	/**
	 * Creates a new feature structure in the CAS. In UIMA it is not visible in the annotation
	 * index until addToIndexes is called.
	 */
	public Modality(JCas jcas) {
		super(jcas);
		readObject();
	}


	/**
	 * The span is set only after super(jcas) has allocated the structure, because setBegin and
	 * setEnd write to its address; for example, begin 4 and end 9 cover characters 4 to 8.
	 */
	public Modality(JCas jcas, int begin, int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}


	/**
	 * Left empty, so the constructors currently do nothing past allocation and span setup.
	 */
	private void readObject() {/* default - does nothing empty block */
	}

	// *--------------*
	// * Feature: morpheme

	
	public FSArray getMorpheme() {
		// Same guard as every accessor here: it raises a missing-feature error instead of
		// dereferencing a null feature handle.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_morpheme == null)
			jcasType.jcas.throwFeatMissing("morpheme",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		// Reads the stored reference and turns it back into a Java FSArray object; if no array has
		// been set, the result depends on how the CAS maps an empty reference.
		return (FSArray) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas
				.ll_getRefValue(addr, ((Modality_Type) jcasType).casFeatCode_morpheme)));
	}

	
	/**
	 * Stores only the CAS reference of v, so the annotation points at that array in the CAS; later
	 * element writes through setMorpheme(int, Morpheme) go into the same array.
	 */
	public void setMorpheme(FSArray v) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_morpheme == null)
			jcasType.jcas.throwFeatMissing("morpheme",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		// ll_getFSRef converts the Java wrapper into its CAS address, which is the form the
		// low-level setter stores.
		jcasType.ll_cas.ll_setRefValue(addr,
				((Modality_Type) jcasType).casFeatCode_morpheme, jcasType.ll_cas.ll_getFSRef(v));
	}

	
	/**
	 * Returns the i-th Morpheme without building an FSArray wrapper; the result is cast, so an
	 * element of another type raises ClassCastException.
	 */
	public Morpheme getMorpheme(int i) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_morpheme == null)
			jcasType.jcas.throwFeatMissing("morpheme",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		// Checks i against the length of the referenced array before the read; for an array of
		// length 3, indices 0 to 2 pass and 3 throws.
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr,
				((Modality_Type) jcasType).casFeatCode_morpheme), i);
		// Resolves the array reference, reads the element reference at i, then wraps it as a Java
		// object.
		return (Morpheme) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefArrayValue(
				jcasType.ll_cas.ll_getRefValue(addr,
						((Modality_Type) jcasType).casFeatCode_morpheme), i)));
	}

	
	/**
	 * Replaces one element in the existing array. It does not grow or create the array, so
	 * setMorpheme(FSArray) must have been called first.
	 */
	public void setMorpheme(int i, Morpheme v) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_morpheme == null)
			jcasType.jcas.throwFeatMissing("morpheme",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		// Checks the bounds the same way as the getter, so a write past the end fails before
		// anything is changed.
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr,
				((Modality_Type) jcasType).casFeatCode_morpheme), i);
		// Writes the CAS address of v into slot i of the array this annotation currently
		// references.
		jcasType.ll_cas.ll_setRefArrayValue(
				jcasType.ll_cas.ll_getRefValue(addr,
						((Modality_Type) jcasType).casFeatCode_morpheme), i,
				jcasType.ll_cas.ll_getFSRef(v));
	}

	// *--------------*
	// * Feature: pseudo

	public String getPseudo() {
		// The string features below all share the same guard-then-read pattern and differ only in
		// the feature code they pass.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_pseudo == null)
			jcasType.jcas.throwFeatMissing("pseudo",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		// Reads the string held in the pseudo slot of this record.
		return jcasType.ll_cas.ll_getStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_pseudo);
	}

	/** setter for pseudo
	 * @param v value to set into the feature 
	 */
	public void setPseudo(String v) {
		// Guard shared with the getter, so a type system without pseudo fails the same way on
		// write.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_pseudo == null)
			jcasType.jcas.throwFeatMissing("pseudo",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		// Overwrites the stored string. Any earlier value is replaced, not merged.
		jcasType.ll_cas.ll_setStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_pseudo, v);
	}

	// *--------------*
	// * Feature: orthTokens

	public String getOrthTokens() {
		// orthTokens and morphIDs are plain strings, not arrays; any list structure inside them is
		// up to the code that fills them.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_orthTokens == null)
			jcasType.jcas.throwFeatMissing("orthTokens",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_orthTokens);
	}

	
	public void setOrthTokens(String v) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_orthTokens == null)
			jcasType.jcas.throwFeatMissing("orthTokens",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		jcasType.ll_cas.ll_setStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_orthTokens, v);
	}

	// *--------------*
	// * Feature: morphIDs

	
	public String getMorphIDs() {
		// Kept apart from the morpheme array: nothing here keeps morphIDs consistent with the
		// Morpheme references.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_morphIDs == null)
			jcasType.jcas.throwFeatMissing("morphIDs",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_morphIDs);
	}


	public void setMorphIDs(String v) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_morphIDs == null)
			jcasType.jcas.throwFeatMissing("morphIDs",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		jcasType.ll_cas.ll_setStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_morphIDs, v);
	}

	// *--------------*
	// * Feature: source

	public String getSource() {
		// Returns the source string exactly as it was stored, without checks or parsing.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_source == null)
			jcasType.jcas.throwFeatMissing("source",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_source);
	}


	public void setSource(String v) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_source == null)
			jcasType.jcas.throwFeatMissing("source",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		jcasType.ll_cas.ll_setStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_source, v);
	}

	// *--------------*
	// * Feature: time

	public String getTime() {
		// time is a free string; nothing in this class checks its format.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_time == null)
			jcasType.jcas.throwFeatMissing("time",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_time);
	}


	public void setTime(String v) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_time == null)
			jcasType.jcas.throwFeatMissing("time",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		jcasType.ll_cas.ll_setStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_time, v);
	}

	// *--------------*
	// * Feature: conditiional

	public String getConditiional() {
		// conditiional and conditional are two separate features with separate codes, so a value
		// written through one accessor is not visible through the other.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_conditiional == null)
			jcasType.jcas.throwFeatMissing("conditiional",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_conditiional);
	}

	
	public void setConditiional(String v) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_conditiional == null)
			jcasType.jcas.throwFeatMissing("conditiional",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		jcasType.ll_cas.ll_setStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_conditiional, v);
	}

	// *--------------*
	// * Feature: pmtipe

	
	public String getPmtipe() {
		// Reads pmtipe using its own feature code from Modality_Type.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_pmtipe == null)
			jcasType.jcas.throwFeatMissing("pmtipe",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_pmtipe);
	}

	
	public void setPmtipe(String v) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_pmtipe == null)
			jcasType.jcas.throwFeatMissing("pmtipe",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		jcasType.ll_cas.ll_setStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_pmtipe, v);
	}

	// *--------------*
	// * Feature: conditional

	/** getter for conditional
	 * @return value of the feature 
	 */
	public String getConditional() {
		// Reads the conditional feature, which is distinct from conditiional.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_conditional == null)
			jcasType.jcas.throwFeatMissing("conditional",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_conditional);
	}

	/** setter for conditional
	 * @param v value to set into the feature 
	 */
	public void setConditional(String v) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_conditional == null)
			jcasType.jcas.throwFeatMissing("conditional",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		jcasType.ll_cas.ll_setStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_conditional, v);
	}

	// *--------------*
	// * Feature: actuality

	/** getter for actuality
	 * @return value of the feature 
	 */
	public String getActuality() {
		// Returns actuality as an unvalidated string.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_actuality == null)
			jcasType.jcas.throwFeatMissing("actuality",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_actuality);
	}

	/** setter for actuality
	 * @param v value to set into the feature 
	 */
	public void setActuality(String v) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_actuality == null)
			jcasType.jcas.throwFeatMissing("actuality",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		jcasType.ll_cas.ll_setStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_actuality, v);
	}

	// *--------------*
	// * Feature: evaluation

	/** getter for evaluation
	 * @return value of the feature 
	 */
	public String getEvaluation() {
		// Returns evaluation as an unvalidated string.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_evaluation == null)
			jcasType.jcas.throwFeatMissing("evaluation",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_evaluation);
	}

	/** setter for evaluation
	 * @param v value to set into the feature 
	 */
	public void setEvaluation(String v) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_evaluation == null)
			jcasType.jcas.throwFeatMissing("evaluation",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		jcasType.ll_cas.ll_setStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_evaluation, v);
	}

	// *--------------*
	// * Feature: focus

	/** getter for focus
	 * @return value of the feature 
	 */
	public String getFocus() {
		// Returns focus as an unvalidated string.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_focus == null)
			jcasType.jcas.throwFeatMissing("focus",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_focus);
	}

	/** setter for focus
	 * @param v value to set into the feature 
	 */
	public void setFocus(String v) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_focus == null)
			jcasType.jcas.throwFeatMissing("focus",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		jcasType.ll_cas.ll_setStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_focus, v);
	}

	// *--------------*
	// * Feature: degree

	/** getter for degree
	 * @return value of the feature 
	 */
	public String getDegree() {
		// degree is stored as a string, so any numeric comparison must parse it first.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_degree == null)
			jcasType.jcas.throwFeatMissing("degree",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_degree);
	}

	/** setter for degree
	 * @param v value to set into the feature 
	 */
	public void setDegree(String v) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_degree == null)
			jcasType.jcas.throwFeatMissing("degree",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		jcasType.ll_cas.ll_setStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_degree, v);
	}

	// *--------------*
	// * Feature: note

	/** getter for note
	 * @return value of the feature 
	 */
	public String getNote() {
		// Returns note as an unvalidated string.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_note == null)
			jcasType.jcas.throwFeatMissing("note",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_note);
	}

	/** setter for note
	 * @param v value to set into the feature 
	 */
	public void setNote(String v) {
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_note == null)
			jcasType.jcas.throwFeatMissing("note",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		jcasType.ll_cas.ll_setStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_note, v);
	}

	// *--------------*
	// * Feature: lastupdate

	/** getter for lastupdate
	 * @return value of the feature 
	 */
	public String getLastupdate() {
		// lastupdate is an opaque string; this class does not set it automatically when other
		// features change.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_lastupdate == null)
			jcasType.jcas.throwFeatMissing("lastupdate",
					"org.ixnomex.shared.japanese.semantic.modality.Modality");
		return jcasType.ll_cas.ll_getStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_lastupdate);
	}

	/** setter for lastupdate
	 * @param v value to set into the feature 
	 */
	public void setLastupdate(String v) {
		// Same missing-feature guard as the other setters; the call fits on one line here but does
		// the same thing.
		if (Modality_Type.featOkTst && ((Modality_Type) jcasType).casFeat_lastupdate == null)
			jcasType.jcas.throwFeatMissing("lastupdate", "org.ixnomex.shared.japanese.semantic.modality.Modality");
		jcasType.ll_cas.ll_setStringValue(addr,
				((Modality_Type) jcasType).casFeatCode_lastupdate, v);
	}
}
