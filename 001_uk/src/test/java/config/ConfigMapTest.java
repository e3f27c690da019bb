/*
 * Reads key/value lines into a ConfigMap, edits it with add, set and remove, and checks what write
 * produces and that reading that output gives an equal map.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

public class ConfigMapTest {

	@Test
	public void readsEditsAndWritesBack() throws Exception {
		// The input has a comment line, a blank line, a trailing comment, a repeated key and a
		// line without a colon.
		ConfigMap map = new ConfigMap(new StringReader(
				"# settings\n\nurl: http://a:8080/x # where\nparser: enju\nparser: gdep\nno separator\n"));
		// The trailing "# where" and the surrounding spaces are dropped, and the colons inside the
		// URL stay in the value.
		assertEquals("http://a:8080/x", map.getFirst("url"));
		assertEquals(Arrays.asList("enju", "gdep"), map.get("parser"));
		assertNull(map.getFirst("no separator"));
		// Keys come in order of first appearance, and the line without a separator adds none.
		assertEquals(Arrays.asList("url", "parser"), map.getKeys());

		map.add("parser", "stepp");
		map.set("url", "file:b");
		map.add("verbose", "1");
		assertTrue(map.remove("parser", "enju"));
		assertFalse(map.remove("missing", "x"));
		assertTrue(map.remove("verbose", "1"));
		// Removing the last value of a key removes the key itself, so get gives null.
		assertNull(map.get("verbose"));

		StringWriter out = new StringWriter();
		map.write(out);
		// Each value gets its own "key:value" line with no space, and every line ends with the
		// platform separator.
		assertEquals(String.join(System.lineSeparator(), "url:file:b", "parser:gdep", "parser:stepp", ""),
				out.toString());
		assertEquals(map, new ConfigMap(new StringReader(out.toString())));
	}
}
