/*
 * Exercises JarFileUtil on class files in folders, on class entries in jars made per test, and on
 * the shared fixture jar, whose properties entry it reads, rewrites and trims in place. Because
 * two tests change that jar on disk and the tests set no order among themselves, assertions
 * compare against what entryBytes reads back at that moment rather than against fixed text.
 */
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
 * The entry is fixture.properties (host=localhost, port=8080) of "target/fixture jar/fixture.jar",
 * which the build puts on the tests' class path beside the binary entry fixture.bin. The jars made
 * here lie in folders whose names hold a space.
 */
public class JarFileUtilTest
{
	private static final String ENTRY = "fixture.properties";
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	/**
	 * JUnit makes a new test object for each test method, so each test works with its own
	 * JarFileUtil.
	 */
	private final JarFileUtil util = JarFileUtil.newInstance();
	
	@Test
	public void classBytesFromClassFolder() throws Exception
	{
		File base = tmp.newFolder("a b");
		File file = new File(base, "com/quaromex/util/JarFileUtil.class");
		file.getParentFile().mkdirs();
		// The copied class file sits under its package path below base, the layout fromClassFile
		// resolves the class name against.
		Files.copy(JarFileUtil.class.getResourceAsStream("JarFileUtil.class"), file.toPath());
		URL url = file.toURI().toURL();
		assertArrayEquals(Files.readAllBytes(file.toPath()), util.fromClassFile("com.quaromex.util.JarFileUtil", base.getPath(), url));
		// A class name with no file under base gives null.
		assertNull(util.fromClassFile("com.quaromex.util.Pair", base.getPath(), url));
	}
	
	@Test
	public void classBytesFromJar() throws Exception
	{
		byte[] bytes = { (byte) 0xCA, (byte) 0xFE, 0, 7 };
		URL url = TestJars.write(new File(tmp.newFolder("a b"), "b.jar"), "a/B.class", bytes).toURI().toURL();
		// A jar: URL naming the entry and the plain file URL of the jar both give the same bytes,
		// with the space in the folder name encoded in the URL.
		assertArrayEquals(bytes, util.fromJarFile("a.B", new URL("jar:" + url + "!/a/B.class")));
		assertArrayEquals(bytes, util.fromJarFile("a.B", url));
		assertArrayEquals(bytes, util.readClassBytecodes("a.B", url));
		// readClassBytecodes gives null for a class the jar lacks, and a folder URL makes it throw
		// IllegalArgumentException.
		assertNull(util.readClassBytecodes("a.C", url));
		assertThrows(IllegalArgumentException.class, () -> util.readClassBytecodes("a.B", tmp.getRoot().toURI().toURL()));
	}
	
	@Test
	public void locatesJarAndEntry()
	{
		// isFromJar is true for a resource the class path finds inside a jar and false for one it
		// does not find at all.
		assertTrue(util.isFromJar(ENTRY));
		assertFalse(util.isFromJar("no/such.properties"));
		Pair<File, JarEntry> pair = util.jarEntryPair(ENTRY);
		assertEquals("fixture.jar", pair.getFirst().getName());
		assertEquals(ENTRY, pair.getSecond().getName());
	}
	
	@Test
	public void readsEveryEntryAsText() throws Exception
	{
		// Every entry of the jar that holds the resource is read as text and keyed by entry name,
		// the manifest included; a resource in a class folder gives an empty map.
		Map<String, String> content = util.jarItemContent(ENTRY);
		assertTrue(content.containsKey("META-INF/MANIFEST.MF"));
		assertEquals(entryText(), content.get(ENTRY));
		assertTrue(util.jarItemContent("config.xsd").isEmpty());
	}
	
	@Test
	public void writesKeyIntoEntry() throws Exception
	{
		// The first call replaces a key the entry already holds, the second adds one it lacks;
		// neither may drop the other keys.
		util.writeEntryItem(ENTRY, "port", "9090");
		util.writeEntryItem(ENTRY, "user", "u");
		String text = entryText();
		// Each pair must end with a newline, so the entry is written one key=value per line.
		assertTrue(text, text.contains("port=9090\n") && text.contains("host=localhost\n") && text.contains("user=u\n"));
		// The binary entry beside the properties has to come through the rewrite unchanged, byte
		// for byte.
		assertArrayEquals(new byte[] { (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE, 0, (byte) 0xFF }, entryBytes("fixture.bin"));
		// config.xsd lies in a class folder, not in a jar, so nothing is written.
		util.writeEntryItem("config.xsd", "k", "v");
	}
	
	@Test
	public void removesKeyFromEntry() throws Exception
	{
		// Both keys are written first, so the removal has one key to drop and a neighbour to keep.
		util.writeEntryItem(ENTRY, "a", "1");
		util.writeEntryItem(ENTRY, "b", "2");
		util.removeEntryItem(ENTRY, "a");
		String text = entryText();
		// No a= may remain anywhere in the text, while b and the original host stay.
		assertTrue(text, !text.contains("a=") && text.contains("b=2\n") && text.contains("host=localhost\n"));
	}
	
	private static String entryText() throws IOException
	{
		return new String(entryBytes(ENTRY));
	}
	
	/**
	 * Reads the fixture jar straight from disk with JarInputStream, apart from JarFileUtil, and
	 * gives null when no entry has that name.
	 */
	private static byte[] entryBytes(String name) throws IOException
	{
		try (JarInputStream in = new JarInputStream(new FileInputStream("target/fixture jar/fixture.jar")))
		{
			for (JarEntry entry = in.getNextJarEntry(); entry != null; entry = in.getNextJarEntry())
			{
				if (entry.getName().equals(name))
					return in.readAllBytes();
			}
		}
		return null;
	}
}
