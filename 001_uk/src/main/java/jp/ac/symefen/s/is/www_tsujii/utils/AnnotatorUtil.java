/*
 * Translates between treebank label strings and the UIMA annotation types that stand for them, in
 * four groups: POS tags, bracket labels, null elements and function tags. A static initializer
 * fills a name-to-class table for each group, with several alias spellings for some classes. It
 * then derives the class-to-name tables from them, so the reverse lookups see only what the
 * forward tables held at class load. getPosInstance and getConstituentLabelInstance turn a label
 * string into a new annotation created in the given JCas and added to its indexes, and
 * getPosString turns a POS annotation back into a string. inside tests whether one annotation's
 * span lies within another's.
 */
package jp.ac.symefen.s.is.www_tsujii.utils;

import d.D;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.label.ConstituentLabel;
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
import org.ixnomex.shared.label.penn.pos.UnknownPOS;
import org.ixnomex.shared.label.penn.pos.bioie.AFX;
import org.ixnomex.shared.label.penn.pos.bioie.HYPH;
import org.ixnomex.shared.label.penn.pos.general.Bracket;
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
import org.ixnomex.shared.syntactic.NullElement;

public class AnnotatorUtil {
	
	/**
	 * Forward tables are LinkedHashMaps, so iteration follows insertion order, and that order
	 * decides which alias each inverse table keeps for a class with several names.
	 */
	public final static Map<String,Class> posNameToClassMap = new LinkedHashMap<String,Class>();
	/**
	 * Keys are exact runtime classes: a lookup with a subclass of a mapped class finds nothing.
	 */
	public final static Map<Class,String> posClassToNameMap = new HashMap<Class,String>();
	public final static Map<String,Class> bracketNameToClassMap = new LinkedHashMap<String,Class>();
	public final static Map<Class,String> bracketClassToNameMap = new HashMap<Class,String>();
	public final static Map<String,Class> nullElementNameToClassMap = new LinkedHashMap<String,Class>();
	public final static Map<Class,String> nullElementClassToNameMap = new HashMap<Class,String>();
	public final static Map<String,Class> functionNameToClassMap = new LinkedHashMap<String,Class>();
	public final static Map<Class,String> functionClassToNameMap = new HashMap<Class,String>();
	
	
	static {
		// Output appears only when D.d is true; the table contents do not depend on it.
		if (D.d){
			System.out.println("Start initializing POS map...");
		}
		// releaseのやつ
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
		// Both "PRPP" and "PRP$" alias PRPS.class; because the inverse table keeps the last name
		// put for a class, PRPS converts back to "PRP$", not "PRPS".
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
		// Same pattern: WPS converts back to "WP$".
		posNameToClassMap.put("WPP", WPS.class);
		posNameToClassMap.put("WP$", WPS.class);
		posNameToClassMap.put("WRB", WRB.class);
		posNameToClassMap.put("POUND", POUND.class);
		posNameToClassMap.put("DOLLAR", DOLLAR.class);
		// These symbol keys come after the spelled-out names, so POUND and DOLLAR convert back to
		// "#" and "$"; likewise PERIOD, COMMA and COLON below become ".", "," and ":".
		posNameToClassMap.put("#", POUND.class);
		posNameToClassMap.put("$", DOLLAR.class);
		posNameToClassMap.put("PERIOD", PERIOD.class);
		posNameToClassMap.put("COMMA", COMMA.class);
		posNameToClassMap.put("COLON", COLON.class);
		posNameToClassMap.put(".", PERIOD.class);
		posNameToClassMap.put(",", COMMA.class);
		posNameToClassMap.put(":", COLON.class);
		posNameToClassMap.put("LRB", LRB.class);
		posNameToClassMap.put("RRB", RRB.class);
		posNameToClassMap.put("(", LRB.class);
		posNameToClassMap.put(")", RRB.class);
		// Put last of the three bracket spellings, "-LRB-" and "-RRB-" are the names LRB and RRB
		// convert back to.
		posNameToClassMap.put("-LRB-", LRB.class);
		posNameToClassMap.put("-RRB-", RRB.class);
		posNameToClassMap.put("LDQ", LDQ.class);
		posNameToClassMap.put("RDQ", RDQ.class);
		posNameToClassMap.put("LQT", LDQ.class);
		posNameToClassMap.put("RQT", RDQ.class);
		// LDQ and RDQ convert back to "``" and "''", the last of their three spellings.
		posNameToClassMap.put("``", LDQ.class);
		posNameToClassMap.put("''", RDQ.class);
		
		// BioIE
		
		posNameToClassMap.put("HYPH", HYPH.class);
		// Lookups are exact and case-sensitive, so a tag like "nn" or "NN " finds no class and
		// getPosInstance falls back to UnknownPOS.
		posNameToClassMap.put("AFX", AFX.class);
		
		
		
		// nonterminal
		
		
		bracketNameToClassMap.put("ADJ", ADJ.class);
		bracketNameToClassMap.put("ADJP", ADJP.class);
		bracketNameToClassMap.put("ADVP", ADVP.class);
		bracketNameToClassMap.put("CONJP", CONJP.class);
		bracketNameToClassMap.put("FRAG", FRAG.class);
		bracketNameToClassMap.put("INTJ", INTJ.class);
		bracketNameToClassMap.put("LST", LST.class);
		// The key is "NAC" and its class is NAC, so NAC converts back to "NAC".
		bracketNameToClassMap.put("NAC", NAC.class);
		bracketNameToClassMap.put("NP", NP.class);
		bracketNameToClassMap.put("NX", NX.class);
		// Key and class differ here: the label "PRN" creates a PARN annotation, and PARN converts
		// back to "PRN".
		bracketNameToClassMap.put("PRN", PARN.class);
		bracketNameToClassMap.put("PP", PP.class);
		bracketNameToClassMap.put("PRT", PRT.class);
		bracketNameToClassMap.put("QP", QP.class);
		bracketNameToClassMap.put("RRC", RRC.class);
		bracketNameToClassMap.put("S", S.class);
		bracketNameToClassMap.put("SBAR", SBAR.class);
		bracketNameToClassMap.put("SBARQ", SBARQ.class);
		bracketNameToClassMap.put("SINV", SINV.class);
		bracketNameToClassMap.put("SQ",SQ.class);
		bracketNameToClassMap.put("UCP", UCP.class);
		bracketNameToClassMap.put("VP", VP.class);
		bracketNameToClassMap.put("WHADJP", WHADJP.class);
		bracketNameToClassMap.put("WHADVP", WHADVP.class);
		bracketNameToClassMap.put("WHNP", WHNP.class);
		bracketNameToClassMap.put("WHPP", WHPP.class);
		bracketNameToClassMap.put("X", X.class);
		
		// "0"/"ZERO" share ZERO, "NONE"/"-NONE-" share NONE and "QSTN"/"?" share Q, so these
		// classes convert back to "ZERO", "-NONE-" and "?".
		nullElementNameToClassMap.put("EXP", EXP.class);
		nullElementNameToClassMap.put("ICH", ICH.class);
		nullElementNameToClassMap.put("PPA", PPA.class);
		nullElementNameToClassMap.put("RNR", RNR.class);
		nullElementNameToClassMap.put("T", T.class);
		nullElementNameToClassMap.put("0", ZERO.class);
		nullElementNameToClassMap.put("ZERO", ZERO.class);
		nullElementNameToClassMap.put("NONE", NONE.class);
		nullElementNameToClassMap.put("-NONE-", NONE.class);
		nullElementNameToClassMap.put("QSTN", Q.class);
		nullElementNameToClassMap.put("?", Q.class);
		
		
		// "PRP" and "LST" also appear in the POS and bracket tables, so their function-tag classes
		// are written below with full package names to pick the function-tag types rather than the
		// imported ones.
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
		functionNameToClassMap.put("PRP", org.ixnomex.shared.label.penn.function.semantic.PRP.class);
		functionNameToClassMap.put("TMP", TMP.class);
		functionNameToClassMap.put("VOC", VOC.class);
		functionNameToClassMap.put("HLN", HLN.class);
		functionNameToClassMap.put("LST", org.ixnomex.shared.label.penn.function.text.LST.class);
		functionNameToClassMap.put("TTL", TTL.class);
		
		
		
		
		{
			if (D.d){
				System.out.println("Generating inversed map...");
			}
			// keySet of a LinkedHashMap iterates in insertion order and put replaces an existing
			// value, so for a class reached by several names the last one inserted wins; a class
			// with one name maps back to it exactly. These loops run once, after every forward
			// entry above, so an entry added to a public forward table later gets no reverse
			// entry.
			for (String posName : posNameToClassMap.keySet()){
				Class posClass = posNameToClassMap.get(posName);
				posClassToNameMap.put(posClass, posName);
			}
			if (D.d){
				System.out.println("POS map created.");
			}
			
			for (String bracketName : bracketNameToClassMap.keySet()){
				Class bracketClass = bracketNameToClassMap.get(bracketName);
				bracketClassToNameMap.put(bracketClass, bracketName);
			}
			if (D.d){
				System.out.println("bracket label map created.");
			}
			
			for (String nullElementName : nullElementNameToClassMap.keySet()){
				Class nullElementClass = nullElementNameToClassMap.get(nullElementName);
				nullElementClassToNameMap.put(nullElementClass, nullElementName);
			}
			if (D.d){
				System.out.println("null element label map created.");
			}
			
			for (String functionName : functionNameToClassMap.keySet()){
				Class functionClass = functionNameToClassMap.get(functionName);
				functionClassToNameMap.put(functionClass, functionName);
			}
			if (D.d){
				System.out.println("function label map created.");
			}
		}
	}
	
	
	
	
	/**
	 * Containment is inclusive at both ends, so equal spans count as inside: with parent [0,10],
	 * an annotation [0,10] or the empty span [10,10] gives true, while [3,11] gives false. Either
	 * argument being null throws NullPointerException.
	 */
	public static boolean inside(Annotation parent, Annotation annotation){
		if (parent.getBegin() <= annotation.getBegin()
				&&
				annotation.getEnd() <= parent.getEnd()
		){
			return true;
		}else{
			return false;
		}
	}
	
	
	
	
	public static void main(String[] args){
		String originalNonterminalLabel = "NP-SBJ-1";
		Bracket bracketLabel = null;
		FunctionLabel functionLabel = null;
		NullElement nullElementLabel = null;
		
	}
	
	
	/**
	 * Returns the label string for a POS annotation, or null when pos is null or its exact class
	 * has no entry in the reverse table.
	 */
	public static String getPosString(org.ixnomex.shared.label.POS pos){
		// UnknownPOS is tested first because it has no table entry; its stored type string is
		// returned, so an unknown tag read by getPosInstance comes back unchanged.
		if (pos instanceof UnknownPOS){
			UnknownPOS unknownPOS = (UnknownPOS) pos;
			return unknownPOS.getPosType();
		}else if (pos==null){
			return null;
		}else{
			// Gives the alias kept by the inverse table, which can differ from the string that
			// created the annotation: "PRPP" creates PRPS, which converts back to "PRP$".
			return posClassToNameMap.get(pos.getClass());
		}
	}
	
	
	
	/**
	 * Every call creates a fresh annotation and adds it to the JCas indexes, so calling twice for
	 * one token indexes two annotations; the result is never null.
	 */
	public static org.ixnomex.shared.label.POS getPosInstance(JCas jCas , String label) throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		// A null or unlisted label finds no class here, since the table holds no null key.
		Class labelClass = posNameToClassMap.get(label);
		
		// Unknown tags are kept rather than dropped: "XYZ" yields an UnknownPOS whose type is
		// "XYZ", which getPosString later returns.
		if (labelClass == null){
			UnknownPOS unknownPOS = new UnknownPOS(jCas);
			unknownPOS.setPosType(label);
			unknownPOS.addToIndexes();
			return unknownPOS;
		}
		// Reflection needs each mapped class to have a public constructor taking a JCas; without
		// one getConstructor throws NoSuchMethodException, and an exception inside the constructor
		// surfaces as InvocationTargetException, both passed to the caller.
		org.ixnomex.shared.label.POS posInstance = (org.ixnomex.shared.label.POS) labelClass.getConstructor(JCas.class).newInstance(jCas);
		// Indexing happens after construction on both paths, so the caller does not need to call
		// addToIndexes again.
		posInstance.addToIndexes();
		return posInstance;
	}
	
	/**
	 * Unlike getPosInstance, an unknown label yields null and creates nothing in the JCas, so
	 * callers must check the result. Lookup uses the whole string: "NP-SBJ-1" is not a key and
	 * returns null, so function tags and indices must be split off first; "NP" alone gives an NP
	 * annotation.
	 */
	public static ConstituentLabel getConstituentLabelInstance(JCas jCas , String label) throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		Class labelClass = bracketNameToClassMap.get(label);
		
		if (labelClass == null){
			return null;
		}
		// Same reflective rule as for POS classes: a public JCas constructor is required, and the
		// new label is indexed before it is returned.
		ConstituentLabel posInstance = (ConstituentLabel) labelClass.getConstructor(JCas.class).newInstance(jCas);
		posInstance.addToIndexes();
		return posInstance;
	}
	
}
