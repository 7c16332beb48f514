/*
 * Covers PlatformUtil's static helpers for date text, binary search, index groups, files near the
 * class path root, Java serialization and JMX names. The class-path test looks DateUnit up under
 * TestJars.withLoader, so the jar or folder it builds decides where the file is searched.
 */
package com.quaromex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlatformUtilTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test
	public void formatsAndParsesDates()
	{
		Date date = new Date(new GregorianCalendar(2024, Calendar.MARCH, 5, 6, 7, 8).getTimeInMillis() + 9);
		// Milliseconds print as three digits after a space, so 9 ms becomes 009.
		assertEquals("2024-03-05 06:07:08 009", PlatformUtil.formatDate(date));
		assertEquals(date, PlatformUtil.parseDate("2024-03-05 06:07:08 009"));
		// Text in any other layout gives null, not an exception.
		assertNull(PlatformUtil.parseDate("2024/03/05"));
	}
	
	@Test
	public void searchesSortedArrays()
	{
		// A missing value gives -(insertion point) - 1, as in Arrays.binarySearch: 4 belongs at
		// index 2, so -3.
		Integer[] sorted = { 1, 3, 5, 7 };
		assertEquals(2, PlatformUtil.binarySeach(sorted, 5));
		assertEquals(-3, PlatformUtil.binarySeach(sorted, 4));
		// Here the search stops before index 1, where 5 would insert, so -2; in the range 3 to 4,
		// 7 is found at 3 and 6 gives -(3) - 1 = -4.
		assertEquals(-2, PlatformUtil.binarySeach(sorted, 5, 1));
		assertEquals(3, PlatformUtil.binarySeach(sorted, 7, 3, 4));
		assertEquals(-4, PlatformUtil.binarySeach(sorted, 6, 3, 4));
		// An empty array has insertion point 0, so -1.
		assertEquals(-1, PlatformUtil.binarySeach(new Integer[0], 1));
	}
	
	@Test
	public void oneIndexGroupPerSum()
	{
		// Three elements taken two at a time give the three index pairs; two elements give just
		// one.
		assertEquals(Set.of("[0, 1]", "[0, 2]", "[1, 2]"), groups(List.of("a", "b", "c"), 2));
		assertEquals(Set.of("[0, 1]"), groups(List.of("a", "b"), 2));
	}
	
	private static Set<String> groups(List<String> source, int select)
	{
		// Each group is sorted and printed so the comparison ignores the order of indices within a
		// group and the order of the groups.
		return PlatformUtil.indexMatrix(source, select).stream()
				.map(group -> Arrays.toString(IntStream.of(group).sorted().toArray())).collect(Collectors.toSet());
	}
	
	@Test
	public void findsFileBesideClassPathRootOrJar() throws Exception
	{
		// With the test class path, the file is found under the root that holds the test classes
		// and returned as an absolute path.
		assertEquals(new File("target/test-classes/config.xsd").getAbsolutePath(), PlatformUtil.classpathResource("config.xsd", PlatformUtilTest.class));
		
		File folder = tmp.newFolder("a b");
		File jar = TestJars.write(new File(folder, "units.jar"), "com/quaromex/util/DateUnit.class", new byte[] { 0 });
		File beside = new File(folder, "beside.txt");
		beside.createNewFile();
		// Under a loader that sees only the jar, the file is looked for in the folder holding the
		// jar; a missing file gives null.
		assertEquals(beside.getPath(), TestJars.withLoader(jar, () -> PlatformUtil.classpathResource("beside.txt", DateUnit.class)));
		assertNull(TestJars.withLoader(jar, () -> PlatformUtil.classpathResource("none.txt", DateUnit.class)));
		new File(folder, "com/quaromex/util").mkdirs();
		new File(folder, "com/quaromex/util/DateUnit.class").createNewFile();
		// With the folder itself as class path root, a file in that root is found the same way.
		assertEquals(beside.getPath(), TestJars.withLoader(folder, () -> PlatformUtil.classpathResource("beside.txt", DateUnit.class)));
	}
	
	@Test
	public void serializesRoundTripOnlySerializable() throws Exception
	{
		List<String> list = new ArrayList<>(List.of("a", "b"));
		assertEquals(list, PlatformUtil.objectUnMarshal(PlatformUtil.objectMarshal(list)));
		// Marshalling an object that is not Serializable gives null instead of throwing.
		assertNull(PlatformUtil.objectMarshal(new Object()));
	}
	
	@Test
	public void buildsJmxObjectName() throws Exception
	{
		// Colons are dropped from the domain and turned into # inside values, and the keys come
		// out in lexical order, name before type.
		assertEquals("appx:name=n,type=A#b", PlatformUtil.objectNameMode("app:x", new String[][] { { "type", "A:b" }, { "name", "n" } }));
	}
	
	@Test
	public void smallChecks()
	{
		// Expects the JVM running the tests to be 64-bit.
		assertTrue(PlatformUtil.JVMis64bits());
		assertTrue(PlatformUtil.patternNum("123"));
		assertFalse(PlatformUtil.patternNum("12a"));
		// Only a nonempty string of digits passes.
		assertFalse(PlatformUtil.patternNum(""));
		// The UUID comes back as 32 lowercase hex digits with no hyphens.
		assertTrue(PlatformUtil.uuid().matches("[0-9a-f]{32}"));
	}
}
