/*
 * Converts between label strings and label classes for part-of-speech tags, bracket (constituent)
 * labels, null elements and function tags, and builds label annotations from those strings. The
 * static block fills four name-to-class maps, several of which list more than one spelling for the
 * same class. It then derives each class-to-name map by walking its forward map in insertion
 * order, so a later spelling overwrites an earlier one. getPosInstance and
 * getConstituentLabelInstance turn a string into a new annotation bound to a given JCas through
 * reflection, getPosString turns a POS annotation back into its name, and inside compares
 * annotation offsets.
 */
package uk.ac.fenbelia.uima.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.label.ConstituentLabel;
import org.ixnomex.shared.label.penn.bracket.NonterminalLabel;
import org.ixnomex.shared.label.penn.bracket.release.ADJ;
import org.ixnomex.shared.label.penn.bracket.release.ADJP;
import org.ixnomex.shared.label.penn.bracket.release.ADVP;
import org.ixnomex.shared.label.penn.bracket.release.CONJP;
import org.ixnomex.shared.label.penn.bracket.release.FRAG;
import org.ixnomex.shared.label.penn.bracket.release.INTJ;
import org.ixnomex.shared.label.penn.bracket.release.LST;
import org.ixnomex.shared.label.penn.bracket.release.NAC;
import org.ixnomex.shared.label.penn.bracket.release.NP;
import org.ixnomex.shared.label.penn.bracket.release.NX;
import org.ixnomex.shared.label.penn.bracket.release.PARN;
import org.ixnomex.shared.label.penn.bracket.release.PP;
import org.ixnomex.shared.label.penn.bracket.release.PRT;
import org.ixnomex.shared.label.penn.bracket.release.QP;
import org.ixnomex.shared.label.penn.bracket.release.RRC;
import org.ixnomex.shared.label.penn.bracket.release.S;
import org.ixnomex.shared.label.penn.bracket.release.SBAR;
import org.ixnomex.shared.label.penn.bracket.release.SBARQ;
import org.ixnomex.shared.label.penn.bracket.release.SINV;
import org.ixnomex.shared.label.penn.bracket.release.SQ;
import org.ixnomex.shared.label.penn.bracket.release.UCP;
import org.ixnomex.shared.label.penn.bracket.release.VP;
import org.ixnomex.shared.label.penn.bracket.release.WHADJP;
import org.ixnomex.shared.label.penn.bracket.release.WHADVP;
import org.ixnomex.shared.label.penn.bracket.release.WHNP;
import org.ixnomex.shared.label.penn.bracket.release.WHPP;
import org.ixnomex.shared.label.penn.bracket.release.X;
import org.ixnomex.shared.label.penn.coindex.EXP;
import org.ixnomex.shared.label.penn.coindex.ICH;
import org.ixnomex.shared.label.penn.coindex.NONE;
import org.ixnomex.shared.label.penn.coindex.NullElementLabel;
import org.ixnomex.shared.label.penn.coindex.PPA;
import org.ixnomex.shared.label.penn.coindex.Q;
import org.ixnomex.shared.label.penn.coindex.RNR;
import org.ixnomex.shared.label.penn.coindex.T;
import org.ixnomex.shared.label.penn.coindex.ZERO;
import org.ixnomex.shared.label.penn.function.FunctionLabel;
import org.ixnomex.shared.label.penn.function.grammatical.ADV;
import org.ixnomex.shared.label.penn.function.grammatical.CLF;
import org.ixnomex.shared.label.penn.function.grammatical.CLR;
import org.ixnomex.shared.label.penn.function.grammatical.DTV;
import org.ixnomex.shared.label.penn.function.grammatical.LGS;
import org.ixnomex.shared.label.penn.function.grammatical.NOM;
import org.ixnomex.shared.label.penn.function.grammatical.PRD;
import org.ixnomex.shared.label.penn.function.grammatical.PUT;
import org.ixnomex.shared.label.penn.function.grammatical.SBJ;
import org.ixnomex.shared.label.penn.function.grammatical.TPC;
import org.ixnomex.shared.label.penn.function.semantic.BNF;
import org.ixnomex.shared.label.penn.function.semantic.DIR;
import org.ixnomex.shared.label.penn.function.semantic.LOC;
import org.ixnomex.shared.label.penn.function.semantic.MNR;
import org.ixnomex.shared.label.penn.function.semantic.TMP;
import org.ixnomex.shared.label.penn.function.semantic.VOC;
import org.ixnomex.shared.label.penn.function.text.HLN;
import org.ixnomex.shared.label.penn.function.text.TTL;
import org.ixnomex.shared.label.penn.pos.PennPOS;
import org.ixnomex.shared.label.penn.pos.UnknownPOS;
import org.ixnomex.shared.label.penn.pos.bioie.AFX;
import org.ixnomex.shared.label.penn.pos.bioie.HYPH;
import org.ixnomex.shared.label.penn.pos.release.CC;
import org.ixnomex.shared.label.penn.pos.release.CD;
import org.ixnomex.shared.label.penn.pos.release.COLON;
import org.ixnomex.shared.label.penn.pos.release.COMMA;
import org.ixnomex.shared.label.penn.pos.release.DOLLAR;
import org.ixnomex.shared.label.penn.pos.release.DT;
import org.ixnomex.shared.label.penn.pos.release.EX;
import org.ixnomex.shared.label.penn.pos.release.FW;
import org.ixnomex.shared.label.penn.pos.release.IN;
import org.ixnomex.shared.label.penn.pos.release.JJ;
import org.ixnomex.shared.label.penn.pos.release.JJR;
import org.ixnomex.shared.label.penn.pos.release.JJS;
import org.ixnomex.shared.label.penn.pos.release.LDQ;
import org.ixnomex.shared.label.penn.pos.release.LRB;
import org.ixnomex.shared.label.penn.pos.release.LS;
import org.ixnomex.shared.label.penn.pos.release.MD;
import org.ixnomex.shared.label.penn.pos.release.NN;
import org.ixnomex.shared.label.penn.pos.release.NNP;
import org.ixnomex.shared.label.penn.pos.release.NNPS;
import org.ixnomex.shared.label.penn.pos.release.NNS;
import org.ixnomex.shared.label.penn.pos.release.PDT;
import org.ixnomex.shared.label.penn.pos.release.PERIOD;
import org.ixnomex.shared.label.penn.pos.release.POS;
import org.ixnomex.shared.label.penn.pos.release.POUND;
import org.ixnomex.shared.label.penn.pos.release.PRP;
import org.ixnomex.shared.label.penn.pos.release.PRPS;
import org.ixnomex.shared.label.penn.pos.release.RB;
import org.ixnomex.shared.label.penn.pos.release.RBR;
import org.ixnomex.shared.label.penn.pos.release.RBS;
import org.ixnomex.shared.label.penn.pos.release.RDQ;
import org.ixnomex.shared.label.penn.pos.release.RP;
import org.ixnomex.shared.label.penn.pos.release.RRB;
import org.ixnomex.shared.label.penn.pos.release.SYM;
import org.ixnomex.shared.label.penn.pos.release.TO;
import org.ixnomex.shared.label.penn.pos.release.UH;
import org.ixnomex.shared.label.penn.pos.release.VB;
import org.ixnomex.shared.label.penn.pos.release.VBD;
import org.ixnomex.shared.label.penn.pos.release.VBG;
import org.ixnomex.shared.label.penn.pos.release.VBN;
import org.ixnomex.shared.label.penn.pos.release.VBP;
import org.ixnomex.shared.label.penn.pos.release.VBZ;
import org.ixnomex.shared.label.penn.pos.release.WDT;
import org.ixnomex.shared.label.penn.pos.release.WP;
import org.ixnomex.shared.label.penn.pos.release.WPS;
import org.ixnomex.shared.label.penn.pos.release.WRB;

/**
 * The Class AnnotatorUtil.
 */
public class AnnotatorUtil {
		
	/** The pos name to class map. */
	public static final Map<String, Class<? extends PennPOS>> posNameToClassMap = new LinkedHashMap<String, Class<? extends PennPOS>>();
	
	/** The pos class to name map. */
	public static final Map<Class<? extends PennPOS>, String> posClassToNameMap = new HashMap<Class<? extends PennPOS>, String>(); 

	/** The bracket name to class map. */
	public static final Map<String, Class<? extends NonterminalLabel>> bracketNameToClassMap = new LinkedHashMap<String, Class<? extends NonterminalLabel>>();
	
	/** The bracket class to name map. */
	public static final Map<Class<? extends NonterminalLabel>, String> bracketClassToNameMap = new HashMap<Class<? extends NonterminalLabel>, String>();
			
	/** The null element name to class map. */
	public static final Map<String, Class<? extends NullElementLabel>> nullElementNameToClassMap = new LinkedHashMap<String, Class<? extends NullElementLabel>>();
	
	/** The null element class to name map. */
	public static final Map<Class<? extends NullElementLabel>, String> nullElementClassToNameMap = new HashMap<Class<? extends NullElementLabel>, String>(); 

	/** The function name to class map. */
	public static final Map<String, Class<? extends FunctionLabel>> functionNameToClassMap = new LinkedHashMap<String, Class<? extends FunctionLabel>>();
	
	/** The function class to name map. */
	public static final Map<Class<? extends FunctionLabel>, String> functionClassToNameMap = new HashMap<Class<? extends FunctionLabel>, String>(); 
	
	static {
		// Insertion order matters here: the forward maps are LinkedHashMaps, and the reverse-map
		// loops below keep whichever name for a class comes last, so reordering these lines
		// changes the names getPosString returns.
		posNameToClassMap.put("CC", CC.class);
		posNameToClassMap.put("CD", CD.class);
		posNameToClassMap.put("DT", DT.class);
		posNameToClassMap.put("EX", EX.class);
		posNameToClassMap.put("FW", FW.class);
		posNameToClassMap.put("IN", IN.class);
		posNameToClassMap.put("JJ", JJ.class);
		posNameToClassMap.put("JJR", JJR.class);
		posNameToClassMap.put("JJS", JJS.class);
		posNameToClassMap.put("LS", LS.class);
		posNameToClassMap.put("MD", MD.class);
		posNameToClassMap.put("NN", NN.class);
		posNameToClassMap.put("NNS", NNS.class);
		posNameToClassMap.put("NNP", NNP.class);
		posNameToClassMap.put("NNPS", NNPS.class);
		posNameToClassMap.put("PDT", PDT.class);
		posNameToClassMap.put("POS", POS.class);
		posNameToClassMap.put("PRP", PRP.class);
		posNameToClassMap.put("PRPS", PRPS.class);
		// "PRPS", "PRPP" and "PRP$" all resolve to PRPS, and because "PRP$" is put last,
		// posClassToNameMap maps PRPS back to "PRP$"; WPS comes back as "WP$" the same way.
		posNameToClassMap.put("PRPP", PRPS.class);
		posNameToClassMap.put("PRP$", PRPS.class);
		posNameToClassMap.put("RB", RB.class);
		posNameToClassMap.put("RBR", RBR.class);
		posNameToClassMap.put("RBS", RBS.class);
		posNameToClassMap.put("RP", RP.class);
		posNameToClassMap.put("SYM", SYM.class);
		posNameToClassMap.put("TO", TO.class);
		posNameToClassMap.put("UH", UH.class);
		posNameToClassMap.put("VB", VB.class);
		posNameToClassMap.put("VBD", VBD.class);
		posNameToClassMap.put("VBG", VBG.class);
		posNameToClassMap.put("VBN", VBN.class);
		posNameToClassMap.put("VBP", VBP.class);
		posNameToClassMap.put("VBZ", VBZ.class);
		posNameToClassMap.put("WDT", WDT.class);
		posNameToClassMap.put("WP", WP.class);
		posNameToClassMap.put("WPS", WPS.class);
		posNameToClassMap.put("WPP", WPS.class);
		posNameToClassMap.put("WP$", WPS.class);
		posNameToClassMap.put("WRB", WRB.class);
		// POUND and DOLLAR get their word names first and their symbols a few lines later, so
		// their reverse names end up as "#" and "$".
		posNameToClassMap.put("POUND", POUND.class);
		posNameToClassMap.put("DOLLAR", DOLLAR.class);
		posNameToClassMap.put("#", POUND.class);
		posNameToClassMap.put("$", DOLLAR.class);
		posNameToClassMap.put("PERIOD", PERIOD.class);
		posNameToClassMap.put("COMMA", COMMA.class);
		posNameToClassMap.put("COLON", COLON.class);
		// The punctuation symbols follow the word names, so PERIOD, COMMA and COLON map back to
		// ".", "," and ":".
		posNameToClassMap.put(".", PERIOD.class);
		posNameToClassMap.put(",", COMMA.class);
		posNameToClassMap.put(":", COLON.class);
		posNameToClassMap.put("LRB", LRB.class);
		posNameToClassMap.put("RRB", RRB.class);
		// LRB and RRB each have three spellings; "-LRB-" and "-RRB-" are put last and so become
		// their reverse names.
		posNameToClassMap.put("(", LRB.class);
		posNameToClassMap.put(")", RRB.class);
		posNameToClassMap.put("-LRB-", LRB.class);
		posNameToClassMap.put("-RRB-", RRB.class);
		posNameToClassMap.put("LDQ", LDQ.class);
		posNameToClassMap.put("RDQ", RDQ.class);
		// LDQ is reachable from "LDQ", "LQT" and "``", and RDQ from "RDQ", "RQT" and "''"; the
		// reverse map keeps "``" and "''".
		posNameToClassMap.put("LQT", LDQ.class);
		posNameToClassMap.put("RQT", RDQ.class);
		posNameToClassMap.put("``", LDQ.class);
		posNameToClassMap.put("''", RDQ.class);
		posNameToClassMap.put("HYPH", HYPH.class);
		posNameToClassMap.put("AFX", AFX.class);
		
		bracketNameToClassMap.put("ADJ", ADJ.class);
		bracketNameToClassMap.put("ADJP", ADJP.class);
		bracketNameToClassMap.put("ADVP", ADVP.class);
		bracketNameToClassMap.put("CONJP", CONJP.class);
		bracketNameToClassMap.put("FRAG", FRAG.class);
		bracketNameToClassMap.put("INTJ", INTJ.class);
		bracketNameToClassMap.put("LST", LST.class);
		bracketNameToClassMap.put("NAC", NAC.class);
		bracketNameToClassMap.put("NP", NP.class);
		bracketNameToClassMap.put("NX", NX.class);
		// The bracket name "PRN" resolves to the PARN class, so bracketClassToNameMap gives "PRN"
		// for PARN.
		bracketNameToClassMap.put("PRN", PARN.class);
		bracketNameToClassMap.put("PP", PP.class);
		bracketNameToClassMap.put("PRT", PRT.class);
		bracketNameToClassMap.put("QP", QP.class);
		bracketNameToClassMap.put("RRC", RRC.class);
		bracketNameToClassMap.put("S", S.class);
		bracketNameToClassMap.put("SBAR", SBAR.class);
		bracketNameToClassMap.put("SBARQ", SBARQ.class);
		bracketNameToClassMap.put("SINV", SINV.class);
		bracketNameToClassMap.put("SQ", SQ.class);
		bracketNameToClassMap.put("UCP", UCP.class);
		bracketNameToClassMap.put("VP", VP.class);
		bracketNameToClassMap.put("WHADJP", WHADJP.class);
		bracketNameToClassMap.put("WHADVP", WHADVP.class);
		bracketNameToClassMap.put("WHNP", WHNP.class);
		bracketNameToClassMap.put("WHPP", WHPP.class);
		bracketNameToClassMap.put("X", X.class);
		
		nullElementNameToClassMap.put("EXP", EXP.class);
		nullElementNameToClassMap.put("ICH", ICH.class);
		nullElementNameToClassMap.put("PPA", PPA.class);
		nullElementNameToClassMap.put("RNR", RNR.class);
		nullElementNameToClassMap.put("T", T.class);
		// ZERO is put as "0" and then "ZERO", so it maps back to "ZERO"; by the same rule NONE
		// maps back to "-NONE-" and Q to "?".
		nullElementNameToClassMap.put("0", ZERO.class);
		nullElementNameToClassMap.put("ZERO", ZERO.class);
		nullElementNameToClassMap.put("NONE", NONE.class);
		nullElementNameToClassMap.put("-NONE-", NONE.class);
		nullElementNameToClassMap.put("QSTN", Q.class);
		nullElementNameToClassMap.put("?", Q.class);
		
		functionNameToClassMap.put("ADV", ADV.class);
		functionNameToClassMap.put("CLF", CLF.class);
		functionNameToClassMap.put("CLR", CLR.class);
		functionNameToClassMap.put("DTV", DTV.class);
		functionNameToClassMap.put("LGS", LGS.class);
		functionNameToClassMap.put("NOM", NOM.class);
		functionNameToClassMap.put("PRD", PRD.class);
		functionNameToClassMap.put("PUT", PUT.class);
		functionNameToClassMap.put("SBJ", SBJ.class);
		functionNameToClassMap.put("TPC", TPC.class);
		functionNameToClassMap.put("BNF", BNF.class);
		functionNameToClassMap.put("DIR", DIR.class);
		functionNameToClassMap.put("LOC", LOC.class);
		functionNameToClassMap.put("MNR", MNR.class);
		// The function tag "PRP" resolves to a different class from the part-of-speech tag "PRP";
		// the two sit in separate maps, so the same string means a different label depending on
		// which map is consulted.
		functionNameToClassMap.put("PRP", org.ixnomex.shared.label.penn.function.semantic.PRP.class);
		functionNameToClassMap.put("TMP", TMP.class);
		functionNameToClassMap.put("VOC", VOC.class);
		functionNameToClassMap.put("HLN", HLN.class);
		// "LST" likewise names a function-text class here, not the bracket LST class registered
		// above.
		functionNameToClassMap.put("LST", org.ixnomex.shared.label.penn.function.text.LST.class);
		functionNameToClassMap.put("TTL", TTL.class);
		
		// Each reverse map is derived once, during class initialization, and holds one name per
		// distinct class; entries put into the public forward maps later are not copied into the
		// reverse maps.
		for (String posName : posNameToClassMap.keySet()) {
			Class<? extends PennPOS> posClass = posNameToClassMap.get(posName);
			posClassToNameMap.put(posClass, posName);
		}
		
		for (String bracketName : bracketNameToClassMap.keySet()) {
			Class<? extends NonterminalLabel> bracketClass = bracketNameToClassMap.get(bracketName);
			bracketClassToNameMap.put(bracketClass, bracketName);
		}

		for (String nullElementName : nullElementNameToClassMap.keySet()) {
			Class<? extends NullElementLabel> nullElementClass = nullElementNameToClassMap.get(nullElementName);
			nullElementClassToNameMap.put(nullElementClass, nullElementName);
		}
		
		for (String functionName : functionNameToClassMap.keySet()) {
			Class<? extends FunctionLabel> functionClass = functionNameToClassMap.get(functionName);
			functionClassToNameMap.put(functionClass, functionName);
		}
	}
	
	/**
	 * Inside.
	 * 
	 * @param parent the parent
	 * @param annotation the annotation
	 * @return true, if successful
	 */
	public static boolean inside(Annotation parent, Annotation annotation) {
		// Both bounds are inclusive, so an equal span counts as inside: with a parent from 5 to
		// 10, an annotation from 5 to 10 or from 7 to 7 gives true, and one from 4 to 8 gives
		// false.
		if (parent.getBegin() <= annotation.getBegin() && annotation.getEnd() <= parent.getEnd()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gets the pos string.
	 * 
	 * @param pos the pos
	 * @return the pos string
	 */
	public static String getPosString(org.ixnomex.shared.label.POS pos) {
		// UnknownPOS is tested first because its class has no entry in the class-to-name map; the
		// string stored by getPosInstance for an unlisted tag is returned instead. The instanceof
		// test is false for null, so null falls through to the next check.
		if (pos instanceof UnknownPOS) {
			UnknownPOS unknownPOS = (UnknownPOS)pos;
			return unknownPOS.getPosType();
		}
		if (pos == null) {
			return null;
		}
		// The lookup uses the exact runtime class, so a POS of a class not listed above yields
		// null, and an aliased class yields its last-inserted spelling: an annotation made from
		// "PRPP" comes back as "PRP$".
		return posClassToNameMap.get(pos.getClass());
	}

	/**
	 * Gets the pos instance.
	 * 
	 * @param jCas the j cas
	 * @param label the label
	 * @throws InstantiationException the instantiation exception
	 * @throws IllegalAccessException the illegal access exception
	 * @throws InvocationTargetException the invocation target exception
	 * @throws NoSuchMethodException the no such method exception
	 * @return the pos instance
	 */
	public static org.ixnomex.shared.label.POS getPosInstance(JCas jCas, String label)
	throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// The lookup is by exact, case-sensitive string; a null label or any label not listed,
		// such as "XYZ", takes the UnknownPOS branch instead of failing.
		Class<? extends PennPOS> c = posNameToClassMap.get(label);
		if (c == null) {
			UnknownPOS unknownPOS = new UnknownPOS(jCas);
			// Storing the raw label lets getPosString return it unchanged, so unlisted tags
			// survive a round trip.
			unknownPOS.setPosType(label);
			return unknownPOS;
		}
		// Each listed class needs a public constructor taking a JCas; without one getConstructor
		// throws NoSuchMethodException, and an exception thrown inside that constructor arrives
		// wrapped in InvocationTargetException. The result is cast to POS, so every listed class
		// must be a POS subtype.
		org.ixnomex.shared.label.POS posInstance =
			(org.ixnomex.shared.label.POS)c.getConstructor(JCas.class).newInstance(jCas);
		return posInstance;
	}

	/**
	 * Gets the constituent label instance.
	 * 
	 * @param jCas the j cas
	 * @param label the label
	 * @throws InstantiationException the instantiation exception
	 * @throws IllegalAccessException the illegal access exception
	 * @throws InvocationTargetException the invocation target exception
	 * @throws NoSuchMethodException the no such method exception
	 * @return the constituent label instance
	 */
	public static ConstituentLabel getConstituentLabelInstance(JCas jCas, String label)
	throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// Unlike getPosInstance, an unlisted or null bracket name gives null rather than a
		// placeholder annotation, so callers must check the result before using it.
		Class<? extends NonterminalLabel> c = bracketNameToClassMap.get(label);
		if (c == null) {
			return null;
		}
		// Construction works as for POS tags: a public constructor taking a JCas is required, and
		// the new instance is cast to ConstituentLabel.
		ConstituentLabel posInstance =
			(ConstituentLabel)c.getConstructor(JCas.class).newInstance(jCas);
		return posInstance;
	}
}
