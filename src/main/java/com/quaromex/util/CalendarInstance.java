/*
 * Shifts a given date by a signed amount of one DateUnit and returns the result as a Calendar in
 * the default time zone and locale. Each unit maps to its own Calendar field.
 */
package com.quaromex.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 依据给定参数返回相应日历信息
 */
public class CalendarInstance
{
    /**
     * 依据给定条件返回相应日历信息
     * @param date   
     * @param select 给定需要操作的相应单位值
     * @param unit   进行操作的相应单位类型
     * @return
     */
    public static Calendar selector(Date date,int select,DateUnit unit)
    {
    	Calendar cal = Calendar.getInstance();
    	
    	switch(unit)
    	{
    		case MILLISECOND:
    			cal.setTime(date);
    			cal.add(Calendar.MILLISECOND, select);
    			return cal;
    			
    		case SECOND:
    			cal.setTime(date);
				cal.add(Calendar.SECOND, select);
				return cal;
				
			case MINUTE:
				cal.setTime(date);
				cal.add(Calendar.MINUTE, select);
				return cal;
				
			case HOUR:
				cal.setTime(date);
				cal.add(Calendar.HOUR, select);
				return cal;

			case DAY:
				cal.setTime(date);
				cal.add(Calendar.DAY_OF_MONTH, select);
				return cal;

			case WEEK:
				cal.setTime(date);
				// Adding to WEEK_OF_MONTH moves by whole weeks of seven days. A negative select
				// moves back.
				cal.add(Calendar.WEEK_OF_MONTH, select);
				return cal;

			case MONTH:
				cal.setTime(date);
				// Calendar.add keeps the day in range, so 31 January plus one MONTH gives the last
				// day of February.
				cal.add(Calendar.MONTH, select);
				return cal;
				
			case YEAR:
    			cal.setTime(date);
    			cal.add(Calendar.YEAR, select);
    			return cal;
    			
    		default:
    			return null;
    	}
    }
}
