package com.quaromex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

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
		
		File jar = TestJars.write(tmp.newFile("units.jar"), "com/quaromex/util/DateUnit.class", bytes);
		JarItems items = TestJars.withLoader(jar, () -> ClassItemsHandler.newInstance().classItmes(DateUnit.class).getJarItems());
		assertEquals("units.jar", items.getName());
		assertArrayEquals(bytes, items.getItems().get("/com/quaromex/util/DateUnit.class"));
	}
}
