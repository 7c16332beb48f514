/*
 * Checks that stepping a date by whole months stays inside the target month.
 */
package com.quaromex.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class CalendarInstanceTest
{
	@Test
	public void monthStepClampsDay()
	{
		// A 31st moved one month forward lands on the last day of the shorter month, the 29th in
		// this leap year.
		Calendar shifted = CalendarInstance.selector(new GregorianCalendar(2024, Calendar.JANUARY, 31).getTime(), 1, DateUnit.MONTH);
		assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 29).getTime(), shifted.getTime());
	}
}
