/*
 * Maps a primitive Class to its wrapper class by matching the class name against the eight
 * primitive names and loading the wrapper through the context class loader. The lookup overwrites
 * the stored class, so only the first exchange() on an instance answers for the primitive. A later
 * call sees the wrapper's name and gets null.
 */
package com.quaromex.util;

/**
 * 基本类型对应相应引用类型
 */
class Exchange<T>
{	
	/**
	 * Starts as the class passed in and becomes the wrapper after a primitive lookup.
	 */
	private Class<T> clazz;
	
	public Exchange(Class<T> type)
	{
		clazz = type;
	}
	
	/**
	 * 如果类型为基本类型,则返回对应的封装类型;
	 * 否则返回null
	 * @return
	 */
	Class<T> exchange()
	{
		return getType();
	}

	/**
	 * 判断类型是否为基本类型,如果是,则返回对应的封装类型;
	 * 否则返回null
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Class<T> getType()
	{
		// For example, int.class has the name int, so clazz becomes Integer.class and is returned.
		// String.class has the name java.lang.String and falls to default.
		String clazzName = clazz.getName();
		
		// void is not listed, so it returns null like any reference type.
		switch(clazzName)
		{
			case "int"  :  
				// The cast holds because a primitive's Class is already typed with its wrapper;
				// for example, int.class is a Class<Integer>.
				try { clazz = (Class<T>)Thread.currentThread().getContextClassLoader().loadClass("java.lang.Integer"); } 
				catch(ClassNotFoundException e) { e.printStackTrace(); }
				return clazz;
			
			case "long" :  
				try { clazz = (Class<T>)Thread.currentThread().getContextClassLoader().loadClass("java.lang.Long");} 
				catch(ClassNotFoundException e) { e.printStackTrace();}
				return clazz;
			
			case "short":  
				try { clazz = (Class<T>)Thread.currentThread().getContextClassLoader().loadClass("java.lang.Short");} 
				catch(ClassNotFoundException e) { e.printStackTrace();}
				return clazz;
			
			case "char" :  
				try { clazz = (Class<T>)Thread.currentThread().getContextClassLoader().loadClass("java.lang.Character");} 
				catch(ClassNotFoundException e) { e.printStackTrace();}
				return clazz;
			
			case "byte" :  
				try { clazz = (Class<T>)Thread.currentThread().getContextClassLoader().loadClass("java.lang.Byte");} 
				catch(ClassNotFoundException e) { e.printStackTrace();}
				return clazz;
			
			case "float":  
				try { clazz = (Class<T>)Thread.currentThread().getContextClassLoader().loadClass("java.lang.Float");} 
				catch(ClassNotFoundException e) { e.printStackTrace();}
				return clazz;
				
			case "boolean": 
				try { clazz = (Class<T>)Thread.currentThread().getContextClassLoader().loadClass("java.lang.Boolean");} 
				catch(ClassNotFoundException e) { e.printStackTrace();}
				return clazz;
				
			case "double": 
				try { clazz = (Class<T>)Thread.currentThread().getContextClassLoader().loadClass("java.lang.Double");} 
				catch(ClassNotFoundException e) { e.printStackTrace();}
				return clazz;
			
			default        :  return null;
		}
	}
	
	/**
	 * 判断类型是否为基本类型
	 * @return
	 */
	boolean checkBase(Class<T> clazz)
	{
		// a separate instance keeps this.clazz unchanged for the later exchange() call
		if(new Exchange<T>(clazz).exchange() != null)
		  return true;
		
		return false;
	}
}
