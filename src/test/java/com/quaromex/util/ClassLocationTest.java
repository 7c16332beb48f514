/*
 * Compiles a class into a temporary folder that is not on the test class path, then loads it by
 * name through each ClassLocation overload, which take the folder as a path, a URL, an array or a
 * list.
 */
package com.quaromex.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassLocationTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test
	public void loadsClassThatOnlyTheFoldersHold() throws Exception
	{
		File source = tmp.newFile("Hidden.java");
		Files.writeString(source.toPath(), "public class Hidden {}");
		// With no output option the compiler writes Hidden.class beside its source, at the folder
		// root; run returns 0 on success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		String dir = tmp.getRoot().getPath();
		URL url = tmp.getRoot().toURI().toURL();
		for (Class<?> found : List.of(ClassLocation.location(List.of(dir), "Hidden"),
				ClassLocation.location(dir, "Hidden"),
				ClassLocation.location(new String[] { dir }, "Hidden"),
				ClassLocation.location(url, "Hidden"),
				ClassLocation.location(new URL[] { url }, "Hidden"),
				ClassLocation.locations(List.of(url), "Hidden")))
		{
			assertEquals("Hidden", found.getName());
		}
	}
	
	/**
	 * Each test gets a fresh temporary folder, so here it is empty and the lookup has to fail.
	 */
	@Test(expected = ClassNotFoundException.class)
	public void missingClassThrows() throws Exception
	{
		ClassLocation.location(tmp.getRoot().getPath(), "Hidden");
	}
}
