/*
 * Checks how a number and a unit convert to bytes and how size text is parsed into a number and a
 * unit.
 */
package com.quaromex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitUnitTest
{
	@Test
	public void unitsToBytes()
	{
		// Units step by 1024, so 3 GB is 3 × 1024 × 1024 × 1024 = 3221225472 bytes.
		assertEquals(3221225472L, BitUnitResult.bitUnit(3, BitUnit.GB));
		assertEquals(536870912, QuaromexConstant.MAXSIZE);
		assertEquals(BitUnitResult.oneBitUnit(BitUnit.EB), BitUnitResult.bitUnit(2, BitUnit.EB));
	}
	
	@Test
	public void parsesSizeTextWithDefaultUnitB()
	{
		assertPair("512M", 512, BitUnit.MB);
		assertPair("10KB", 10, BitUnit.KB);
		assertPair("7", 7, BitUnit.B);
		// Empty text gives 0, and a suffix the parser does not know, such as Q, keeps its number
		// with the default unit B.
		assertPair("", 0, BitUnit.B);
		assertPair("10Q", 10, BitUnit.B);
	}
	
	private static void assertPair(String text, int number, BitUnit unit)
	{
		Pair<Integer, BitUnit> pair = new ParseBitUnit().createPair(text);
		assertEquals(text, Integer.valueOf(number), pair.getFirst());
		assertEquals(text, unit, pair.getSecond());
	}
}
