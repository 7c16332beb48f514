package com.quaromex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The entry is fixture.properties (host=localhost, port=8080) of target/fixture/fixture.jar, which
 * the build puts on the tests' class path.
 */
public class JarFileUtilTest
{
	private static final String ENTRY = "fixture.properties";
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	private final JarFileUtil util = JarFileUtil.newInstance();
	
	@Test
	public void classBytesFromClassFolder() throws Exception
	{
		URL url = JarFileUtil.class.getResource("JarFileUtil.class");
		String base = new File("target/classes").getAbsolutePath();
		assertArrayEquals(Files.readAllBytes(Paths.get(url.toURI())), util.fromClassFile("com.quaromex.util.JarFileUtil", base, url));
		assertNull(util.fromClassFile("com.quaromex.util.Pair", base, url));
	}
	
	@Test
	public void classBytesFromJar() throws Exception
	{
		byte[] bytes = { (byte) 0xCA, (byte) 0xFE, 0, 7 };
		URL url = TestJars.write(tmp.newFile("b.jar"), "a/B.class", bytes).toURI().toURL();
		assertArrayEquals(bytes, util.fromJarFile("a.B", new URL("jar:" + url + "!/a/B.class")));
		assertArrayEquals(bytes, util.fromJarFile("a.B", url));
		assertArrayEquals(bytes, util.readClassBytecodes("a.B", url));
		assertNull(util.readClassBytecodes("a.C", url));
		assertThrows(IllegalArgumentException.class, () -> util.readClassBytecodes("a.B", tmp.getRoot().toURI().toURL()));
	}
	
	@Test
	public void locatesJarAndEntry()
	{
		assertTrue(util.isFromJar(ENTRY));
		assertFalse(util.isFromJar("no/such.properties"));
		Pair<File, JarEntry> pair = util.jarEntryPair(ENTRY);
		assertEquals("fixture.jar", pair.getFirst().getName());
		assertEquals(ENTRY, pair.getSecond().getName());
	}
	
	@Test
	public void readsEveryEntryAsText() throws Exception
	{
		Map<String, String> content = util.jarItemContent(ENTRY);
		assertTrue(content.containsKey("META-INF/MANIFEST.MF"));
		assertEquals(entryText(), content.get(ENTRY));
	}
	
	@Test
	public void writesKeyIntoEntry() throws Exception
	{
		util.writeEntryItem(ENTRY, "port", "9090");
		String text = entryText();
		assertTrue(text, text.contains("port=9090\n") && text.contains("host=localhost\n"));
	}
	
	@Test
	public void removesKeyFromEntry() throws Exception
	{
		util.removeEntryItem(ENTRY, "host");
		String text = entryText();
		assertTrue(text, !text.contains("host") && text.contains("port="));
	}
	
	private static String entryText() throws IOException
	{
		try (JarInputStream in = new JarInputStream(new FileInputStream("target/fixture/fixture.jar")))
		{
			for (JarEntry entry = in.getNextJarEntry(); entry != null; entry = in.getNextJarEntry())
			{
				if (entry.getName().equals(ENTRY))
					return new String(in.readAllBytes());
			}
		}
		return null;
	}
}
