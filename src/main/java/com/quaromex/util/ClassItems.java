/*
 * Holds a looked-up class: its binary name, plus either its raw class-file bytes or the contents
 * of the jar that holds it. ClassItemsHandler fills one or the other.
 */
package com.quaromex.util;

import java.io.Serializable;

/**
 * Abstract with no abstract methods, so instances are made as anonymous subclasses.
 */
public abstract class ClassItems implements Serializable
{
	private static final long serialVersionUID = 110933746152099651L;
	
	/**
	 * 当前类(不在jar包中时)的内部字节码包含体,其主要包含如下(但不限于下述)描述信息:
	 * 
	 * 1.主版本号(jdk版本)
	 * 
	 * 2.访问控制权限信息
	 * 
	 * 3.常数池(常量值,方法/类/成员方法等描述信息和引用信息等,以及以其为结构体的元数据信息)
	 * 
	 * 4.运行时常量池(常数池的运行时的方法区内容)
	 * 
	 * ......
	 */
	private byte[] items;
	
	/**
	 * 当前类所在的jar包的相关信息
	 */
	private JarItems jarItems;

	/**
	 * 类名称(含包名信息),其将返回如下格式的名称信息:java.lang.Class
	 */
	private String name;
	
	public byte[] getItems()
	{
		return items;
	}

	public JarItems getJarItems()
	{
		return jarItems;
	}

	public String getName()
	{
		return name;
	}

	public void setItems(byte[] items)
	{
		// Keeps the caller's array itself, so later changes to it show through getItems.
		this.items = items;
	}

	public void setJarItems(JarItems jarItems)
	{
		this.jarItems = jarItems;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
