/*
 * Checks how AnnotatorUtil maps Penn tag strings to label instances in a CAS built from
 * AllTypes.xml, and maps labels back to strings.
 */
package jp.ac.symefen.s.is.www_tsujii.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.uima.UIMAFramework;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.shared.label.penn.bracket.release.NAC;
import org.ixnomex.shared.label.penn.bracket.release.NP;
import org.ixnomex.shared.label.penn.pos.release.PRPS;
import org.junit.Test;

public class AnnotatorUtilTest {

	@Test
	public void penTagsMapToLabelsAndBack() throws Exception {
		TypeSystemDescription types = UIMAFramework.getXMLParser().parseTypeSystemDescription(
				new XMLInputSource(getClass().getResource("/descriptors/typeSystem/AllTypes.xml")));
		types.resolveImports();
		JCas jcas = CasCreationUtils.createCas(types, null, null).getJCas();
		// PRP$ maps to the class PRPS, and the string PRPP gives the same label, which prints as
		// PRP$.
		assertTrue(AnnotatorUtil.getPosInstance(jcas, "PRP$") instanceof PRPS);
		assertEquals("PRP$", AnnotatorUtil.getPosString(AnnotatorUtil.getPosInstance(jcas, "PRPP")));
		// An unknown tag is kept: XYZ goes in and comes back as XYZ.
		assertEquals("XYZ", AnnotatorUtil.getPosString(AnnotatorUtil.getPosInstance(jcas, "XYZ")));
		assertTrue(AnnotatorUtil.getConstituentLabelInstance(jcas, "NP") instanceof NP);
		// A bracket label with function tags and an index, as in NP-SBJ-1, gives null rather than
		// NP.
		assertNull(AnnotatorUtil.getConstituentLabelInstance(jcas, "NP-SBJ-1"));
	}

	@Test
	public void nacBracketMapsToItsLabelAndBack() throws Exception {
		TypeSystemDescription types = UIMAFramework.getXMLParser().parseTypeSystemDescription(
				new XMLInputSource(getClass().getResource("/descriptors/typeSystem/AllTypes.xml")));
		types.resolveImports();
		JCas jcas = CasCreationUtils.createCas(types, null, null).getJCas();
		// NAC is covered both ways, by instance and through bracketClassToNameMap.
		assertTrue(AnnotatorUtil.getConstituentLabelInstance(jcas, "NAC") instanceof NAC);
		assertEquals("NAC", AnnotatorUtil.bracketClassToNameMap.get(NAC.class));
	}
}
