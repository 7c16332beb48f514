/*
 * Loads class bytecode and resources from class directories and jar files found through the
 * context class loader, and rewrites properties entries inside the jar that holds them. A resource
 * name goes through resourceLocation and isFromJar, which stores the jar: URL in jarUrl.
 * jarEntryPair and jarEntriesPair then split that URL at "!" to open the jar file itself.
 * writeEntryItem and removeEntryItem load every entry with jarItemContent and the current
 * properties with jarItemsCache before they truncate the jar and write all entries back,
 * regenerating the target entry as name=value lines. jarUrl is overwritten by each successful
 * isFromJar call, so the jar a method opens is the one its own preceding lookup found.
 */
package com.quaromex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JarFileUtil {

	/**
	 * Private, so instances come only from newInstance; the class loader is captured once here
	 * from the calling thread, and later changes to that thread's context class loader do not
	 * affect lookups.
	 */
	private JarFileUtil() {
		
		this.loader = contextClassLoader();
		this.jarUrl = new AtomicReference<>();
		
	}
	
	private Logger logger = Logger.getLogger(JarFileUtil.class.getName());
	/**
	 * Set by isFromJar only when a resource resolves to a jar: URL; jarEntryPair and
	 * jarEntriesPair read it right after their own isFromJar call.
	 */
	private AtomicReference<URL> jarUrl;
	private ClassLoader loader;
	/**
	 * Wraps jfu in an immutable one-element set; newInstance reads the instance back through its
	 * iterator, so it returns the same object as jfu.
	 */
	private static Set<JarFileUtil> single = null;
	private static JarFileUtil jfu = null;
	
	/**
	 * singleton。
	 * @return JarFileUtil对象
	 */
	public static JarFileUtil newInstance(){
		
		// Created on the first call only; every later call returns that same object.
		if(jfu == null) {
			jfu = new JarFileUtil();
			single = Collections.singleton(jfu);
		}
		
		Iterator<JarFileUtil> iter = single.iterator();
		JarFileUtil u = null;
		if(iter.hasNext())
			u = iter.next();
		
		return u;
	}
	
	/**
	 * 校验项目的完整性。
	 * @param input
	 * @return
	 */
	protected boolean checkProperty(String input) {
		
		if(input == null) return false;
		String mode = "([0-9|a-z|A-Z])+[=](\\w*|/|:)*";
		Pattern p = Pattern.compile(mode);
		Matcher m = p.matcher(input);
		return m.matches();
	}
	
	ClassLoader contextClassLoader(){
		return Thread.currentThread().getContextClassLoader();
	}

	
	/**
	 * loadclass 字节文件
	 * @param classname
	 * @param basedir
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public byte[] fromClassFile(String classname,String basedir,URL url) throws IOException{
		
		// Bad arguments or a non-file URL give null rather than an exception.
		if(url == null || basedir == null || classname == null || "".equals(classname.trim()))
			return null;
		if(!url.getProtocol().equals("file"))
			return null;
		
		byte[] bytes = null;
		// The URI form decodes escapes such as %20, so the path compares with basedir.
		String uf = new File(URI.create(url.toString())).getPath();
		String name = classname;
		// "com.x.Foo" becomes "com/x/Foo.class"; a name with no dot is used as given, with no
		// ".class" added.
		if(name.contains(".")) {
			name = name.replaceAll("\\.", "/").concat(".class");
		}
		File ufile = new File(uf);
		File input = new File(basedir + File.separator + name);
		// Bytes are read only when the URL points at that class under basedir: basedir "/out",
		// classname "a.B" and url "file:/out/a/B.class" both give "/out/a/B.class".
		if(!ufile.getPath().equals(input.getPath()))
			return null;
		
		Path path = Paths.get(ufile.getPath());
		bytes = Files.readAllBytes(path);

		logger.info(String.format("loadclass: %s, completed.", classname));

		return bytes;
	}
	
	/**
	 * loadclass jar包内文件
	 * @param classname
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public byte[] fromJarFile(String classname,URL url) throws IOException{
		
		if(url == null || classname == null || "".equals(classname.trim()))
			return null;

		// Accepts either a jar: URL or a URL whose file part ends in ".jar"; the two branches
		// below handle each form.
		if((!url.getProtocol().equals("jar")) && (!url.getFile().endsWith(".jar")))
			return null;
		
		byte[] bytes = null;

		String name = classname;
		if(name.contains(".")) {
			name = name.replaceAll("\\.", "/").concat(".class");
		}
		// Paths in the zip file system are absolute, so "a/B.class" becomes "/a/B.class" to
		// compare with Path.toString of each visited entry.
		final String fname = "/".concat(name);

		if(url.getProtocol().equals("jar")) {
			String uf = url.getFile();
			// For "jar:file:/lib/x.jar!/a/B.class", getFile gives "file:/lib/x.jar!/a/B.class" and
			// the part before "!" names the jar file; the entry after "!" is ignored, and the
			// entry searched is derived from classname instead.
			uf = uf.split("!")[0];
			URL u = new URL(uf);
			File file = new File(URI.create(u.toString()));
			Path base = Paths.get(file.getPath());
			// Opens the jar as a zip file system; the cast selects the Path, ClassLoader overload.
			FileSystem fs = FileSystems.newFileSystem(base, (ClassLoader) null);

			final List<byte[]> caches = new ArrayList<>();
			Files.walkFileTree(fs.getPath("/"), new SimpleFileVisitor<Path>(){
				public FileVisitResult preVisitDirectory(Path dir,BasicFileAttributes attrs) throws IOException {

					return FileVisitResult.CONTINUE;
				}
				public FileVisitResult visitFile(Path file,BasicFileAttributes attrs) throws IOException {
					String filename = file.toString();
					if(filename.equals(fname)) {
						caches.add(Files.readAllBytes(file));

						logger.info(String.format("loadclass: %s", classname));

						// Stopping the walk at the first match keeps at most one array in caches.
						return FileVisitResult.TERMINATE;
					}else {						
						return FileVisitResult.CONTINUE;
					}
				}
			});
			fs.close();
			
			// If no entry matched, caches is empty and null is returned.
			bytes = caches.isEmpty() ? null : caches.get(0);
		}else {
			String uf = url.getFile();

			System.out.println(uf);

			// In this branch the URL itself names the jar file, e.g. "file:/lib/x.jar".
			File file = new File(URI.create(url.toString()));
			Path base = Paths.get(file.getPath());
			FileSystem fs = FileSystems.newFileSystem(base, (ClassLoader) null);

			final List<byte[]> caches = new ArrayList<>();
			Files.walkFileTree(fs.getPath("/"), new SimpleFileVisitor<Path>(){
				public FileVisitResult preVisitDirectory(Path dir,BasicFileAttributes attrs) throws IOException {

					return FileVisitResult.CONTINUE;
				}
				public FileVisitResult visitFile(Path file,BasicFileAttributes attrs) throws IOException {
					String filename = file.toString();
					if(filename.equals(fname)) {
						caches.add(Files.readAllBytes(file));

						logger.info(String.format("loadclass: %s", classname));

						return FileVisitResult.TERMINATE;
					}else {						
						return FileVisitResult.CONTINUE;
					}
				}
			});
			fs.close();
			
			bytes = caches.isEmpty() ? null : caches.get(0);
		}
		
		// Logged whether or not a matching entry was found.
		logger.info(String.format("loadclass: %s, completed.", classname));
		
		return bytes;
	}
	
	/**
	 * Starts from the item's current properties, or from an empty set when item is not a
	 * ".properties" name or its bundle has no keys, then sets key to value; a null value makes
	 * setProperty throw NullPointerException, since Properties rejects null values.
	 */
	Properties input(String item,String key,String value ) {
		if(key == null || "".equals(key))
			return null;
		Properties prop = jarItemsCache(item);
		if(prop == null) {
            prop = new Properties();
 		}
		prop.setProperty(key, value);
		return prop;
	}
	
	public boolean isFromJar(String entry){
		URL url = resourceLocation(entry);
		
		if(url == null) {
			return false;
		}
		
		// indexOf equal to 0 means the protocol starts with "jar"; on a false result jarUrl keeps
		// its previous value.
		if(url.getProtocol().indexOf("jar") == 0) {
			this.jarUrl.set(url);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the jar file and all its entries in JarFile.entries order, or null when the resource
	 * is not in a jar or the jar cannot be opened.
	 */
	Pair<File,Set<JarEntry>> jarEntriesPair(String key){
		
		Pair<File,Set<JarEntry>> pair = null;
		Set<JarEntry> jEntrySet = new LinkedHashSet<>();
		JarFile jf = null;
		
		if(isFromJar(key)) {
			URL url = this.jarUrl.get();
			String path = url.getPath().split("!")[0];
			try {
				URL next = new URL(path);
				File file = new File(URI.create(next.toString()));
				jf = new JarFile(file);
				Enumeration<JarEntry> es = jf.entries();
				while(es.hasMoreElements()) {
					JarEntry je = es.nextElement();
					jEntrySet.add(je);
				}
				pair = new Pair<>(file,jEntrySet);
			}catch(IOException e) {
				e.printStackTrace();
			}finally {
				if(jf != null) {
					try {
						jf.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			}
		}
		
		return pair;
	}
	
	/**
	 * The pair keeps the jar file even when no entry matches, with a null entry; null is returned
	 * for an empty item, a resource outside a jar or an IOException.
	 */
	public Pair<File,JarEntry> jarEntryPair(String entryItem){

		if(entryItem == null || "".equals(entryItem))
			return null;
		
		Pair<File,JarEntry> pair = null;
		
		if(isFromJar(entryItem)) {
			JarFile jf = null;
			JarEntry je = null;
			URL url = this.jarUrl.get();
			String[] pathPair = url.getPath().split("!");
			// "jar:file:/lib/x.jar!/conf/a.properties" gives getPath
			// "file:/lib/x.jar!/conf/a.properties", so jarPath "file:/lib/x.jar" and entryName
			// "conf/a.properties" without its leading "/".
			String entryName = pathPair[1].substring(1);
			String jarPath = pathPair[0];
			try {
				URL pu = new URL(jarPath);
				File file = new File(URI.create(pu.toString()));
				jf = new JarFile(file);
				Enumeration<JarEntry> es = jf.entries();
				
				while(es.hasMoreElements()) {
					JarEntry jare = es.nextElement();
					String name = jare.getName();
					if(entryName.equals(name)) {
						je = jare;
						break;
					}
				}	
				pair = new Pair<>(file,je);
			}catch(IOException e) {
				e.printStackTrace();
			}finally {
				if(jf != null) {
					try {
						jf.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			}
		}
		
		return pair;
	}
	
	/**
	 * Opens a fresh JarFile on the jar that holds item; the caller must close it, as
	 * jarItemContent does.
	 */
	JarFile jarFile(String item) {
		
		if(item == null || "".equals(item))
			return null;
		
		Pair<File,JarEntry> pair = jarEntryPair(item);
		if(pair == null)
			return null;
		try {
			return new JarFile(pair.getFirst());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Maps every entry name in the jar that holds item to its content, decoded as ISO-8859-1, one
	 * char per byte, so that binary entries such as class files encode back to the same bytes.
	 * Returns an empty map when the jar cannot be opened.
	 */
	public Map<String,String> jarItemContent(String item){
		
		JarFile jarf = jarFile(item);
		Map<String,String> map = new LinkedHashMap<>();
		
		if(jarf == null)
			return map;
		
		InputStream ins = null;
		// The entry list comes from a second open of the same jar through jarEntriesPair, and its
		// order fixes the order of the returned map.
		Set<JarEntry> jentrySet = new LinkedHashSet<>(jarEntriesPair(item).getSecond());
		Iterator<JarEntry> iter = jentrySet.iterator();
		JarEntry je = null;
		
		// buff is reused across reads and entries, so each read's len bytes go into a new chunk;
		// if reads return 1024, 1024 and 452 bytes, blist holds three chunks, and they are joined
		// into one 2500-byte array.
		byte[] buff = new byte[1024];
		List<byte[]> blist = null;
		while(iter.hasNext()) {
			blist = new ArrayList<>();
			je = iter.next();
			int len = 0; 
			int n = 0;
			byte[] tmp = null;
			// An entry that fails to read is logged and left out of the map; the loop goes on with
			// the next entry.
			try {
				ins = jarf.getInputStream(je);
				while((len = ins.read(buff)) > 0) {
					tmp = new byte[len];
					for(int i=0;i<len;i++)
						tmp[i] = buff[i];
					blist.add(tmp);
					n += len;
				}
				tmp = new byte[n];
				n = 0;
				for(int i=0;i<blist.size();i++) {
					for(int j=0;j<blist.get(i).length;j++) {
						tmp[n] = blist.get(i)[j];
						n++;
					}
				}
				map.put(je.getName(), new String(tmp, StandardCharsets.ISO_8859_1));			
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				if(ins != null) {
					try {
						ins.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			}
		}
		try {
			jarf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	/**
	 * Returns null for a name not ending in ".properties" or a bundle with no keys; a null item
	 * throws NullPointerException at endsWith.
	 */
	Properties jarItemsCache(String item){
		
		if(!item.endsWith(".properties"))
			return null;
		
		// The bundle base name is the text before the first dot: "config.properties" gives
		// "config", and "a.b.properties" gives "a". getBundle throws MissingResourceException when
		// no such bundle exists. The bundle is not cached, and its entry is read afresh from the jar
		// file rather than through the class loader's open copy, so each call sees the entry as the
		// last rewrite of the jar left it.
		String resource = item.split("\\.")[0];
		ResourceBundle bundle = ResourceBundle.getBundle(resource, new ResourceBundle.Control() {
			public long getTimeToLive(String baseName, Locale locale) {
				return TTL_DONT_CACHE;
			}
			public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
					throws IllegalAccessException, InstantiationException, IOException {
				return super.newBundle(baseName, locale, format, loader, true);
			}
		});
		Set<String> keySet = bundle.keySet();
		if(keySet.isEmpty()) {
			return null;
		}
		
		// Copies each key into a new Properties, so callers can change the result without touching
		// the bundle.
		Properties prop = new Properties();
		Iterator<String> iter = keySet.iterator();
		String key;
		while(iter.hasNext()) {
			key = iter.next();
			prop.setProperty(key, bundle.getString(key));
		}
		
		return prop;
	}
	
	/**
	 * 读取Jar内类文件的字节码并转换为字节数组形式。
	 * @param classname 类名
	 * @param source 源jar包的URL
	 * @return
	 * @throws IOException
	 */
	public byte[] readClassBytecodes(String classname,URL source) throws IOException {
		
		byte[] bytecodes = null;
		// A null source gives null; a source not ending in "jar" throws IllegalArgumentException,
		// and the URL must have the file scheme for File(URI) to accept it.
		if(source == null) return null;
				
		String jarsource = source.getFile();
		if(!jarsource.endsWith("jar")) 
			throw new IllegalArgumentException("parameter \"source\" must be a \"jar\" File.");
		JarFile jarf = new JarFile(new File(URI.create(source.toString())));
		String name = classname;
		if(name.contains(".")) {
			// jar条目名称总是使用 "/" 作为分隔符
			name = (name.replaceAll("\\.", "/")).concat(".class");
		}
		JarEntry jentry = jarf.getJarEntry(name);
		// A class with no entry of that name gives null.
		if(jentry == null) {
			return bytecodes;
		}
		InputStream ins = jarf.getInputStream(jentry);
		byte[] buff = new byte[1024];
		int len = 0;
		StringBuilder sb = new StringBuilder();
		// Each byte is appended as its signed decimal text and a comma: bytes -54 and -2 give
		// "-54,-2,". The trailing comma is cut, and Byte.parseByte turns each token back into the
		// same byte.
		while((len = ins.read(buff)) != -1) {
			byte[] tmp = new byte[len];
			for(int i=0;i<tmp.length;i++) {
				tmp[i] = buff[i];
				sb.append(tmp[i] + ",");
			}
		}
		ins.close();
		
		String[] bytecodestrs = sb.substring(0,sb.length()-1).split(",");
		len = bytecodestrs.length;
		bytecodes = new byte[len];
		
		for(int i=0;i<len;i++) {
			bytecodes[i] = Byte.parseByte(bytecodestrs[i]);
		}	
		
		return bytecodes;
	}
	
	/**
	 * Leaves the jar untouched for an empty item or key, an item outside a jar, or missing or
	 * empty properties; otherwise it rewrites every entry, dropping key from the properties entry.
	 */
	public void removeEntryItem(String item,String key) {
		if(item == null || "".equals(item))
			return;
		if(key == null || key.equals(""))
			return;
		Pair<File,Set<JarEntry>> pair = jarEntriesPair(item);
		if(pair == null) return;
		
		Map<String,String> map = jarItemContent(item);
		Properties prop = jarItemsCache(item);
		if(prop == null || prop.isEmpty())
			return;	
		File path = pair.getFirst();
		JarOutputStream jarOuts = null;
		
		try {
            // FileOutputStream truncates the jar here, so all content written afterwards comes
            // from map and prop loaded above; an IOException midway leaves only the entries
            // written so far.
            jarOuts = new JarOutputStream(new FileOutputStream(path));
            JarEntry je = null;
			for(Map.Entry<String, String> entry : map.entrySet()) {
				// Each entry is recreated from its name alone, so only the name and content carry
				// over.
				je = new JarEntry(entry.getKey());
 				jarOuts.putNextEntry(je);
 				// Only the entry whose name equals item exactly is regenerated, so item must be
 				// the full entry path, e.g. "config.properties" at the jar root.
 				if(je.getName().equals(item)) {
 					if(prop.isEmpty()) 
 						continue;
 					prop.remove(key);
 			        Iterator<String> iterator = prop.stringPropertyNames().iterator();  
			        while(iterator.hasNext()) {  
			            String name = iterator.next();  
			            // Lines are written as raw name=value in the platform default charset,
			            // with no Properties escaping.
			            jarOuts.write((name + "=" + prop.getProperty(name) + "\n").getBytes());  
			        }  		
			        jarOuts.closeEntry();  
 				}else {
 					// All other entries are written back from their decoded text, re-encoded as
 					// ISO-8859-1 to their original bytes.
 					jarOuts.write(entry.getValue().getBytes(StandardCharsets.ISO_8859_1));
 					jarOuts.closeEntry();
 				}
			}
					
		}catch(IOException e) {
			e.printStackTrace();
		}finally {
			if(jarOuts != null) {
				try {
					jarOuts.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null when the loader captured at construction finds no resource under key.
	 */
	URL resourceLocation(String key) {
	
		return this.loader.getResource(key);
	}
	
	/**
	 * 写入或更新jar内properties条目中的键值，并重写整个jar文件。
	 * @param item
	 * @param key
	 * @param value
	 * void
	 */
	public void writeEntryItem(String item,String key,String value) {
		
		if(key == null || "".equals(key))
			return;	
		// The new key is merged into the current properties, read through the class loader, before
		// the jar is located and its contents are loaded.
		Properties prop = input(item, key, value);
		Pair<File,JarEntry> pair = jarEntryPair(item);
		if(pair == null) return;
		File path = pair.getFirst();
		JarOutputStream jarOuts = null;
		// As in removeEntryItem, the contents must be loaded before the FileOutputStream below
		// truncates the jar file.
		Map<String,String> map = jarItemContent(item);

		try {
            jarOuts = new JarOutputStream(new FileOutputStream(path));
            JarEntry je = null;
 			for(Map.Entry<String, String> entry : map.entrySet()) {
 				je = new JarEntry(entry.getKey());
 				jarOuts.putNextEntry(je);
 				// If no entry in the jar has exactly the name item, every entry is written back
 				// with its old content.
 				if(entry.getKey().equals(item)) {
		 	        Iterator<String> iterator = prop.stringPropertyNames().iterator();  
			        while(iterator.hasNext()) {  
			            String name = iterator.next();  
			            jarOuts.write((name + "=" + prop.getProperty(name) + "\n").getBytes());  
			        } 
			        jarOuts.closeEntry();
 				}else {
 					jarOuts.write(entry.getValue().getBytes(StandardCharsets.ISO_8859_1));
 					jarOuts.closeEntry();
 				}
 			}
		}catch(IOException e) {
			e.printStackTrace();
		}finally {
			if(jarOuts != null) {
				try {
					jarOuts.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
		
	}
	
}
