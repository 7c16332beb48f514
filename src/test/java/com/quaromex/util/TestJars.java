package com.quaromex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Writes one-entry jars for the tests and runs calls with a context class loader that sees only
 * such a jar.
 */
final class TestJars
{
	static File write(File jar, String entry, byte[] bytes) throws IOException
	{
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
		{
			out.putNextEntry(new JarEntry(entry));
			out.write(bytes);
		}
		return jar;
	}
	
	static <T> T withLoader(File jar, Callable<T> call) throws Exception
	{
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null))
		{
			thread.setContextClassLoader(loader);
			return call.call();
		}
		finally
		{
			thread.setContextClassLoader(old);
		}
	}
}
