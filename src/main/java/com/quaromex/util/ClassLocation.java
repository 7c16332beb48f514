/*
 * Loads a class by binary name through a fresh URLClassLoader built over the given directories,
 * jars or URLs. The overloads differ only in how the locations are passed in and turned into URLs.
 * Each call makes a new loader, so two calls for a class found only in these locations return
 * distinct Class objects.
 */
package com.quaromex.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * 依据给定目录指定特定类的加载
 */
public class ClassLocation
{
	/**
	 * 以字符串列表的方式返回指定目录的URL映射的实例的类得以加载并返回
	 * @param dirs
	 * @param classname
	 * @return
	 * @throws MalformedURLException
	 * @throws ClassNotFoundException
	 */
	public static Class<?> location(List<String> dirs,String classname) throws MalformedURLException, ClassNotFoundException
    {
    	Class<?> clazz = null;
    	
    	// len first sizes the array, then is reset and reused as the write index.
    	int len = dirs.size();
    	
    	URL[] urls = new URL[len];
    	
    	len = 0;
    	
    	for(String dir : dirs)
    	{
    		File file = new File(dir);
        	
        	// File.toURI ends the URL with a slash only for a directory that exists.
        	// URLClassLoader reads a URL ending in a slash as a directory and any other as a jar,
        	// so a missing directory is looked up as a jar.
        	URL url = file.toURI().toURL();
        	
        	urls[len] = url;
        	
        	len ++;
    	}
    	
    	// The new loader asks its parent first, so a class the parent can already see comes from
    	// there rather than from these directories. An empty list leaves only that parent lookup.
    	URLClassLoader uloader = URLClassLoader.newInstance(urls);
    	
    	// classname must be a binary name such as com.quaromex.util.DateUnit. If neither the
    	// locations nor the parent have it, ClassNotFoundException is thrown.
    	clazz = uloader.loadClass(classname);    	
    	
    	return clazz;
    }
	
	/**
	 * 以字符串的方式返回指定目录的URL映射的实例的类得以加载并返回
	 * @param dir
	 * @param classname
	 * @return
	 * @throws MalformedURLException
	 * @throws ClassNotFoundException
	 */
	public static Class<?> location(String dir,String classname) throws MalformedURLException, ClassNotFoundException
    {
    	Class<?> clazz = null;
    	
    	File file = new File(dir);
    	
    	URL[] urls = new URL[1];
    	
    	URL url = file.toURI().toURL();
    	
    	urls[0] = url;
    	
    	URLClassLoader uloader = URLClassLoader.newInstance(urls);
    	
    	clazz = uloader.loadClass(classname);    	
    	
    	return clazz;
    }
    
	/**
	 * 以字符串数组的方式返回指定目录的URL映射的实例的类得以加载并返回
	 * @param dirs
	 * @param classname
	 * @return
	 * @throws MalformedURLException
	 * @throws ClassNotFoundException
	 */
    public static Class<?> location(String[] dirs,String classname) throws MalformedURLException, ClassNotFoundException
    {
    	Class<?> clazz = null;
    	
    	int len = dirs.length;
    	
    	URL[] urls = new URL[len];
    	
    	len = 0;
    	
    	for(String dir : dirs)
    	{
    		File file = new File(dir);
        	
        	URL url = file.toURI().toURL();
        	
        	urls[len] = url;
        	
        	len ++;
    	}
    	
    	URLClassLoader uloader = URLClassLoader.newInstance(urls);
    	
    	clazz = uloader.loadClass(classname);    	
    	
    	return clazz;
    }
    
    /**
	 * 以URL类型的参数返回指定目录的URL映射的实例的类得以加载并返回
	 * @param url
	 * @param classname
	 * @return
	 * @throws MalformedURLException
	 * @throws ClassNotFoundException
	 */
	public static Class<?> location(URL url,String classname) throws MalformedURLException, ClassNotFoundException 
    {
		Class<?> clazz = null;
    	
    	// The single URL must itself end in a slash to be read as a directory.
    	URL[] urls = new URL[1];
    	
    	urls[0] = url;
    		
    	URLClassLoader uloader = URLClassLoader.newInstance(urls);
    	
    	clazz = uloader.loadClass(classname);    	
    	
    	return clazz;
    }
	
	/**
	 * 以URL类型的参数(数组)返回指定目录的URL映射的实例的类得以加载并返回
	 * @param urls
	 * @param classname
	 * @return
	 * @throws MalformedURLException
	 * @throws ClassNotFoundException
	 */
	public static Class<?> location(URL[] urls,String classname) throws MalformedURLException, ClassNotFoundException
    {
    	Class<?> clazz = null;
    	
    	URLClassLoader uloader = URLClassLoader.newInstance(urls);
    	
    	clazz = uloader.loadClass(classname);    	
    	
    	return clazz;
    }
	
	/**
	 * 以URL类型的参数返回指定目录的URL映射的实例的类得以加载并返回
	 * @param urlList
	 * @param classname
	 * @return
	 * @throws MalformedURLException
	 * @throws ClassNotFoundException 
	 */
	public static Class<?> locations(List<URL> urlList,String classname) throws MalformedURLException, ClassNotFoundException
	{
		Class<?> clazz = null;
		
		int len = urlList.size();
		
		URL[] urls = new URL[len];
		
		// The array is sized to the list, so toArray fills it in list order, and that order is the
		// search order.
		urlList.toArray(urls);
		
		URLClassLoader uloader = URLClassLoader.newInstance(urls);
    	
    	clazz = uloader.loadClass(classname);    	
    	
    	return clazz;
	}
}
