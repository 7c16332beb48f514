package com.quaromex.util;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds the name of the jar a class was found in and every file entry of that jar, keyed by its
 * path inside the jar such as /a/B.class; ClassItemsHandler fills it.
 */
public abstract class JarItems implements Serializable
{
	private static final long serialVersionUID = -4381629083177361526L;
	
	/**
	 * jar包的文件名称,例如:app.jar
	 */
	private String name;
	
	/**
	 * jar包内各条目的路径与其字节内容
	 */
	private Map<String, byte[]> items;
	
	public Map<String, byte[]> getItems()
	{
		return items;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setItems(Map<String, byte[]> items)
	{
		this.items = items;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
}
