/*
 * Runs JarMaker2.main on its own class, then reads the written jar and checks its manifest and
 * entry names.
 */
package calbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jar of a main class holds the class and the classes it refers to, but no JDK class.
 */
public class JarMaker2Test {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void jarHoldsMainClassAndItsReferences() throws Exception {
		File jarFile = new File(temp.getRoot(), "JarMaker2.jar");
		// Arguments are the main class as a slash-separated name without .class, then the output
		// jar path.
		JarMaker2.main(new String[] { "calbezo/JarMaker2", jarFile.getPath() });
		JarFile jar = new JarFile(jarFile);
		List<String> names = Collections.list(jar.entries()).stream().map(e -> e.getName()).collect(java.util.stream.Collectors.toList());
		// The Main-Class attribute keeps the name exactly as given, slashes included.
		assertEquals("calbezo/JarMaker2", jar.getManifest().getMainAttributes().getValue("Main-Class"));
		jar.close();
		assertTrue(names.contains("calbezo/JarMaker2.class"));
		assertTrue(names.contains("calbezo/ClassRefFinder.class"));
		assertTrue(names.contains("calbezo/ZipOutput.class"));
		assertTrue(names.contains("d/D.class"));
		// The entry name is the failure message, so any JDK class that got in is named.
		for (String name : names) {
			assertTrue(name, !name.startsWith("java/"));
		}
	}
}
