/*
 * Checks that QuaromexXMLBeanUtil writes and reads a Config bean as XML checked against
 * config.xsd, and that a document failing the check yields null while its severity and position go
 * to standard output.
 */
package com.quaromex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QuaromexXMLBeanUtilTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	/**
	 * Writes the text to config.xml first when it is not null; with null the file stays as an
	 * earlier step left it, and the util is built on that path and the schema.
	 */
	private QuaromexXMLBeanUtil<Config> util(String text) throws Exception
	{
		Path xml = tmp.getRoot().toPath().resolve("config.xml");
		if (text != null)
			Files.writeString(xml, text);
		return new QuaromexXMLBeanUtil<>(xml, Paths.get(getClass().getResource("/config.xsd").toURI()));
	}
	
	@Test
	public void writesValidatedXml() throws Exception
	{
		Config bean = new Config();
		bean.host = "h";
		bean.port = 80;
		assertTrue(util(null).marshaller(bean));
		Path xml = tmp.getRoot().toPath().resolve("config.xml");
		String text = Files.readString(xml);
		assertTrue(text, text.contains("<host>h</host>") && text.contains("<port>80</port>"));
		// Without host the bean fails validation: false, and the file keeps what it held.
		bean.host = null;
		assertFalse(util(null).marshaller(bean));
		assertEquals(text, Files.readString(xml));
	}
	
	@Test
	public void readsXmlIntoBean() throws Exception
	{
		Config bean = util("<config><port>80</port><host>h</host></config>").unMarshaller(Config.class);
		assertEquals("h", bean.host);
		assertEquals(80, bean.port);
	}
	
	@Test
	public void invalidXmlGivesNullAndPrintsSeverity() throws Exception
	{
		assertTrue(readInvalid("<config><host>h</host><port>x</port></config>").startsWith("Error[1,"));
		assertTrue(readInvalid("<config><host>h</host>").startsWith("FatalError[1,23]:"));
	}
	
	private String readInvalid(String text) throws Exception
	{
		// System.out is swapped for a buffer to catch the printed message and put back in finally,
		// so later tests print normally even if the assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try
		{
			assertNull(util(text).unMarshaller(Config.class));
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString();
	}
}
