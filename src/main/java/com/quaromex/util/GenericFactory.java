/*
 * Looks up classes by name and wraps one class for generic array and instance creation, swapping
 * primitives for their wrappers through Exchange.
 */
package com.quaromex.util;

import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * 泛型化通用类,为了更加方便的得到泛型类的实例,以及通用方法的定义,供外部调用实现
 */
public class GenericFactory<E>
{
	/**
	 * 检查类型是否能够被加载
	 * @param classname
	 * @return
	 */
	public static <T> boolean checkTypeHasLoaded(String classname)
	{
		boolean b = false;
		
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		
		try
		{
			// The class is loaded but not initialized. A missing class prints a stack trace and
			// leaves b false.
			Class<?> loadc = loader.loadClass(classname);
			
			if(loadc != null)
				b = true;
		}
		
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return b;
	}
	
	/**
	 * 以泛型化方式获取一个可序列化的类的类型
	 * @param classname
	 * @return
	 */
	public static <T extends Serializable> Class<T> getSerializationType(String classname)
	{
		boolean b = checkTypeHasLoaded(classname);
		
		if(b)
		{
			ObjectStreamClass osc = null;
			
			try
			{
				// Class.forName uses this class's own loader, not the context loader checked
				// above. lookup gives null for a class that is not Serializable, and then null is
				// returned.
				osc = ObjectStreamClass.lookup(Class.forName(classname));
			}
			
			catch(ClassNotFoundException e)
			{
				e.printStackTrace();
			}

			 return osc == null ? null : (Class<T>) osc.forClass();
		}
		
		else
		  return null;
	}
	
	/**
	 * 获取当前可用类的类型
	 * @param classname
	 * @return
	 */
	public static <T>Class<T> getType(String classname)
	{
		Class<T> clazz = null;
		
		try
		{
			clazz = (Class<T>) Class.forName(classname);
		}
		
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return clazz;
	}
	
	private Exchange<E> ex = null;
	
	public final Class<E> type;
	
	public GenericFactory(Class<E> clazz)
	{
		ex = new Exchange<E>(clazz);
		
		// For example, int.class becomes Integer.class, so newArray yields Integer[] rather than
		// an int[] that cannot be cast to E[].
		if(ex.checkBase(clazz))
			type = ex.exchange();
		
		else
		  type = clazz;
	}
	
	@SuppressWarnings("unchecked")
	public E[] newArray(int size)
	{
		return (E[]) Array.newInstance(type,size);
	}
	
	public E newInstance() throws InstantiationException, IllegalAccessException
	{
		// Needs an accessible no-argument constructor, so a wrapper type such as Integer throws
		// InstantiationException.
		return type.newInstance();
	}
	
	public Class<E> type()
	{
		return type;
	}
}
