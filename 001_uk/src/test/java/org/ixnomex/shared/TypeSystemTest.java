/*
 * Builds a CAS from the project's AllTypes.xml type system, then finds every compiled _Type class
 * under the class-path root that holds that descriptor. For each one, it checks that the JCas
 * class's typeIndexID resolves to a type of the same name and that every casFeat_ handle is set.
 */
package org.ixnomex.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.junit.Test;

public class TypeSystemTest {

	/** Every JCas class of the build finds its type, and every feature its _Type reads, in the project's type system. */
	@Test
	public void everyJCasClassResolvesToItsType() throws Exception {
		URL all = getClass().getResource("/descriptors/typeSystem/AllTypes.xml");
		TypeSystemDescription tsd = UIMAFramework.getXMLParser().parseTypeSystemDescription(new XMLInputSource(all));
		tsd.resolveImports();
		JCas jcas = CasCreationUtils.createCas(tsd, null, null).getJCas();

		// The descriptor sits at <root>/descriptors/typeSystem/AllTypes.xml, so three getParent
		// calls reach the root.
		Path classes = new File(all.toURI()).toPath().getParent().getParent().getParent();
		List<String> typeClasses;
		try (Stream<Path> files = Files.walk(classes)) {
			// Inner classes ($) are skipped, and the path becomes a class name:
			// org/ixnomex/shared/syntactic/Sentence_Type.class gives
			// org.ixnomex.shared.syntactic.Sentence.
			typeClasses = files.map(f -> classes.relativize(f).toString())
					.filter(f -> f.endsWith("_Type.class") && !f.contains("$"))
					.map(f -> f.substring(0, f.length() - "_Type.class".length()).replace(File.separatorChar, '.'))
					.collect(Collectors.toList());
		}
		// Fails if the walk found too few classes to be the full build.
		assertTrue(typeClasses.size() > 300);
		for (String name : typeClasses) {
			int typeIndexID = Class.forName(name).getField("typeIndexID").getInt(null);
			TOP_Type type = jcas.getType(typeIndexID);
			assertEquals(name, type.casType.getName());
			for (Field feature : type.getClass().getDeclaredFields()) {
				// A null casFeat_ field marks a feature the _Type reads that the type system
				// lacks.
				if (feature.getName().startsWith("casFeat_")) {
					feature.setAccessible(true);
					assertNotNull(name + "." + feature.getName(), feature.get(type));
				}
			}
		}
		assertTrue(((CASImpl) jcas.getCas()).getTypeSystem().getType("org.apache.uima.examples.SourceDocumentInformation") != null);
	}
}
