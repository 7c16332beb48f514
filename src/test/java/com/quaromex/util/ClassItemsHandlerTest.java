/*
 * Checks that ClassItemsHandler returns a class's file bytes whether the class comes from a class
 * folder, the runtime image or a jar, and that for a jar it also gathers every entry with the
 * jar's name. The jar and folder cases run under TestJars.withLoader, and the results reflect that
 * loader's jar or folder although DateUnit.class itself is passed in.
 */
package com.quaromex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassItemsHandlerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test
	public void classBytesFromFolderOrEntriesOfJar() throws Exception
	{
		byte[] bytes = Files.readAllBytes(Paths.get(DateUnit.class.getResource("DateUnit.class").toURI()));
		assertArrayEquals(bytes, ClassItemsHandler.newInstance().classItmes(DateUnit.class).getItems());
		// String's class file is read through getResourceAsStream because it lives in the runtime
		// image, not as a plain file on disk.
		assertArrayEquals(String.class.getResourceAsStream("String.class").readAllBytes(), ClassItemsHandler.newInstance().classItmes(String.class).getItems());
		
		// The folder name holds a space, which the jar's file URL encodes, so the handler must map
		// the URL back to the real path.
		File folder = tmp.newFolder("a b");
		File jar = TestJars.write(new File(folder, "units.jar"), "com/quaromex/util/DateUnit.class", bytes);
		JarItems items = TestJars.withLoader(jar, () -> ClassItemsHandler.newInstance().classItmes(DateUnit.class).getJarItems());
		assertEquals("units.jar", items.getName());
		// Entry keys start with a slash before the path inside the jar.
		assertArrayEquals(bytes, items.getItems().get("/com/quaromex/util/DateUnit.class"));
		// A second call holds no more handles on the jar than the first: the zip file system is closed.
		TestJars.withLoader(jar, () ->
		{
			long first = handlesAfterCall(jar);
			assertEquals(first, handlesAfterCall(jar));
			return null;
		});
		
		File classes = new File(folder, "com/quaromex/util");
		classes.mkdirs();
		Files.write(new File(classes, "DateUnit.class").toPath(), bytes);
		// With the folder itself as class path root, the class file sits under its package path
		// and its bytes come back as the items.
		assertArrayEquals(bytes, TestJars.withLoader(folder, () -> ClassItemsHandler.newInstance().classItmes(DateUnit.class).getItems()));
	}
	
	/**
	 * Runs one handler call, then counts the descriptors of this process that link to the jar;
	 * /proc/self/fd exists only on Linux.
	 */
	private static long handlesAfterCall(File jar) throws IOException
	{
		ClassItemsHandler.newInstance().classItmes(DateUnit.class);
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd")))
		{
			return fds.filter(fd -> jar.toPath().equals(link(fd))).count();
		}
	}
	
	/**
	 * A descriptor whose link cannot be read, such as one closed between listing and reading,
	 * gives null and so counts as no match.
	 */
	private static Path link(Path fd)
	{
		try
		{
			return Files.readSymbolicLink(fd);
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
