/*
 * Units of time that CalendarInstance.selector maps onto Calendar fields.
 */
package com.quaromex.util;

/**
 * 定义时间单位
 */
public enum DateUnit
{
	MILLISECOND,
	
	SECOND,
	
	MINUTE,
	
	HOUR,
	
	DAY,
	
	WEEK,
	
	MONTH,
	
	YEAR
}
