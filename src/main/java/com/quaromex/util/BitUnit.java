package com.quaromex.util;

/**
 * 定义数据存储单位
 */
public enum BitUnit
{
	/**
	 * 字节
	 */
	B,
	
	/**
	 * 千字节
	 */
    KB,
	
    /**
     * 兆字节
     */
    MB,
    
    /**
     * 千兆字节
     */
    GB,
    
    /**
     * 太字节
     */
    TB,
    
    /**
     * 拍字节
     */
    PB,
    
    /**
     * 艾字节
     */
    EB
}
