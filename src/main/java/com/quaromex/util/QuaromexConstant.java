/*
 * Holds shared constants: a maximum size of 512 MB, converted by BitUnitResult.bitUnit and cast to
 * int; a naming prefix; property keys; and the classpath locations of the configuration property
 * files.
 */
package com.quaromex.util;

/**
 * QuaromexConstant, is a constant.
 */
public interface QuaromexConstant 
{
	public static int MAXSIZE = (int)BitUnitResult.bitUnit( 512 ,BitUnit.MB ) ;
	
	public static String SUPER_NAMING_PREFIX 
	= "java:comp/quaromex" ;
	
	public static String ENTRY_PATH_PROPERTY_KEY 
	= "quaromex.path" ;
	
	public static String ENTRY_PATH_ITEM_KEY = 
	"path_uri" ;
	
	public static String STORAGE_CONFIG_ENTRY 
	= "META-INF/configs/storage.properties" ;
	
	public static String GLOBAL_CONFIG_ENTRY 
	= "META-INF/configs/config.properties" ;
	
	public static String SERVICE_CONFIG_ENTRY 
	= "META-INF/configs/service.properties" ;
	
	public static String NAMING_CONFIG_ENTRY 
	= "META-INF/configs/naming.properties" ;
}
