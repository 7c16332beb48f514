package com.quaromex.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Map;

/**
 * 依据类型间接返回相应类字节内容
 */
public class ClassItemsHandler
{
	private static ClassItemsHandler loader = null;
	
	protected ClassItemsHandler()
	{
		
	}
	
	public static ClassItemsHandler newInstance()
	{		
		// Created on the first call and reused afterwards.
		if(loader == null)
			loader = new ClassItemsHandler();
		
		return loader;
	}
	
	/**
	 * 依据并返回类所在的字节形式的jar包/直接返回类体字节内容
	 * @param type 指定类型
	 * @return
	 * @throws IOException
	 */
	public <R> ClassItems classItmes(Class<R> type) throws IOException
	{	
		if(type == null)
			return null;
		
		ClassItems items = new ClassItems() 
				{
					private static final long serialVersionUID = -2196101528184214567L;
					
				};
		
		String source = type.getName();
		
		// Maps the class name to a resource path, e.g. com.quaromex.util.DateUnit becomes
		// com/quaromex/util/DateUnit.class.
		if(source.contains("."))
			source = source.replaceAll("\\.", "/") + ".class";
		
		else
			source = source + ".class";
		
		URL url = Thread.currentThread().getContextClassLoader().getResource(source);
		
		// Primitive and array types, and classes the loader cannot see, have no class file.
		if(url == null)
			return null;
		
		if(url.getProtocol().contains("jar"))
		{
			JarItems jar = new JarItems() 
					{
					   private static final long serialVersionUID = 6168375136167106674L;
					   
					};
			
			String jarname = url.getFile();
			
			// A jar resource file reads like file:/lib/app.jar!/a/B.class; the part before ! is
			// the jar, which the next steps turn into the plain path /lib/app.jar.
			File file = new File(jarname.split("!")[0]);
			
			try
			{
				url = new URL(file.getPath());
			}
			
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			
			jarname = new File(URI.create(url.toString())).getPath();
			
			jar.setName(new File(jarname).getName());
			
			final Map<String,byte[]> jarItems = new HashMap<>();
			
			Path jarp = Paths.get(jarname);
			
			// The cast selects the ClassLoader overload, because a bare null would be ambiguous.
			FileSystem fs = FileSystems.newFileSystem(jarp, (ClassLoader) null);
			
			Files.walkFileTree(fs.getPath("/"), new SimpleFileVisitor<Path>() 
					{
				        @Override
				        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
				        		throws IOException
				        {
				        	return FileVisitResult.CONTINUE;
				        }
				        
						@Override
						public FileVisitResult visitFile(Path file,BasicFileAttributes attrs) throws IOException
						{
							byte[] bytes = Files.readAllBytes(file);
							
							// Keys are paths inside the jar such as /a/B.class. Only files are
							// stored, each read fully into memory, so the map holds the whole jar.
							jarItems.put(file.toString(), bytes);
							
							return FileVisitResult.CONTINUE;
						}							
					});
			fs.close();
			
			jar.setItems(jarItems);
			items.setJarItems(jar);
			items.setName(type.getName());
		}
		
		else
		{
			// Not from a jar, so only the single class file is read. The URI form decodes escapes
			// such as %20 and also reads classes of the runtime image (jrt:).
			Path p = Paths.get(URI.create(url.toString()));
			
			byte[] codes = Files.readAllBytes(p);
			items.setItems(codes);
			items.setName(type.getName());
		}
		
		return items;
	}
}
