/*
 * Provides a fixed table from POS tag acronyms to English descriptions, built anew on each call.
 */
package pt.ul.fc.di.nlx.Tagger;

import java.util.HashMap;
import java.util.Map;

public class LXTags {

	/**
	 * Returns a map from the POS tag acronyms to their descriptions.
	 * 
	 */
	protected static Map<String, String> getTags() {
		
		// A fresh HashMap per call lets a caller change its copy without affecting later calls;
		// insertion order isn't kept.
		Map<String, String> result = new HashMap<String, String>();

		result.put("ADJ", "Adjectives");
		result.put("ADV", "Adverbs");
		result.put("CARD", "Cardinals");
		result.put("CJ", "Conjunctions");
		result.put("CL", "Clitics");
		result.put("CN", "Common Nouns");
		result.put("DA", "Definite Articles");
		result.put("DEM", "Demonstratives");
		result.put("DFR", "Denominators of Fractions");
		result.put("DGTR", "Roman Numerals");
		result.put("DGT", "Digits");
		result.put("DM", "Discourse Marker");
		result.put("EADR", "Electronic Addresses");
		result.put("EOE", "End of Enumeration");
		result.put("EXC", "Exclamative");
		result.put("GER", "Gerunds");
		result.put("GERAUX", "Gerund auxiliars");
		result.put("IA", "Indefinite Articles");
		result.put("IND", "Indefinites");
		result.put("INF", "Infinitive");
		// INF and INFAUX share the same description, so descriptions can't be mapped back to a
		// unique tag.
		result.put("INFAUX", "Infinitive");
		result.put("INT", "Interrogatives");
		result.put("ITJ", "Interjection");
		result.put("LTR", "Letters");
		result.put("MGT", "Magnitude Classes");
		result.put("MTH", "Months");
		result.put("NP", "Noun Phrases");
		result.put("ORD", "Ordinals");
		result.put("PADR", "Part of Address");
		result.put("PNM", "Part of Name");
		result.put("PNT", "Punctuation Marks");
		result.put("POSS", "Possessives");
		// PPA, PP and PPT are three distinct keys with unrelated descriptions despite their shared
		// prefix.
		result.put("PPA", "Past Participles not in compound tenses");
		result.put("PP", "Prepositional Phrases");
		result.put("PPT", "Past Participle in compound tenses");
		result.put("PREP", "Prepositions");
		result.put("PRS", "Personals");
		result.put("QNT", "Quantifiers");
		result.put("REL", "Relatives");
		result.put("STT", "Social Titles");
		result.put("SYB", "Symbols");
		result.put("TERMN", "Optional Terminations");
		// The description contains literal double quotes, escaped in the source.
		result.put("UM", "\"um\" or \"uma\"");
		result.put("UNIT", "Abbreviated Measurement Units");
		result.put("VAUX", "Finite \"ter\" or \"haver\" in compound tenses");
		// This description refers to other keys of the same map.
		result.put("V", "Verbs (other than PPA, PPT, INF or GER)");
		result.put("WD", "Week Days");

		return result;
	}

}
