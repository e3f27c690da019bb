/*
 * Checks that the translator turns an XPath into a query fragment with "<+tag>" path markers and a
 * list of target tags. It also checks that two unsupported forms are rejected with
 * NonLegitimateXpathExpression.
 */
package com.ibm.hrl.juru.xmlsearch.xmlparsing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.hrl.juru.xmlsearch.exceptions.NonLegitimateXpathExpression;

public class XpathTranslatorTest {

	@Test
	public void translatesPredicatesAndTargets() throws Exception {
		// The predicate on cd becomes a range condition on the price element with the value 10,
		// and the last step, title, becomes the target.
		XpathTranslator.FragmentAndTarget translated = new XpathTranslator().translateXpath("/catalog/cd[price > 10]/title");
		assertArrayEquals(new String[] { "title" }, translated.getTargets().getTagsArray());
		String fragment = translated.getFragment();
		assertTrue(fragment, fragment.contains("<+catalog>") && fragment.contains("<+cd>") && fragment.contains("<+title>"));
		assertTrue(fragment, fragment.contains("element=\"price\"") && fragment.contains("10"));
	}

	@Test(expected = NonLegitimateXpathExpression.class)
	public void rejectsArithmetic() throws Exception {
		// Arithmetic (mod) inside a predicate is not accepted.
		new XpathTranslator().translateXpath("/catalog/cd[contains(. , (10 mod 3))]/price");
	}

	@Test(expected = NonLegitimateXpathExpression.class)
	public void rejectsARangeWithoutAValue() throws Exception {
		// A comparison whose right side is the context node "." gives no value to compare with.
		new XpathTranslator().translateXpath("/catalog/cd[price > .]");
	}
}
