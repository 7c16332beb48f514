package com.quaromex.util;

/**
 * 依据十进制单位返回其二进制单位
 */
public class BitUnitResult
{
	/**
	 * 依据枚举返回其字节大小
	 * @param bunit
	 * @return
	 */
    public static long oneBitUnit(BitUnit bunit)
	{
		long bytes = 0L;
		
		switch(bunit)
    	{
    	    case B:
    	    	bytes = 1L;
    	    	break;
    	    	
    	    case KB:
    	    	bytes = 1024L;
    	    	break;
    	    	
    	    case MB:
    	    	bytes = 1024L * 1024L;
    	    	break;
    	    	
    	    case GB:
    	    	bytes = 1024L * 1024L * 1024L;
    	    	break;
    	    	
    	    case TB:
    	    	bytes = 1024L * 1024L * 1024L * 1024L;
    	    	break;
    	    	
    	    case PB:
    	    	bytes = 1024L * 1024L * 1024L * 1024L * 1024L;
    	    	break;
    	    	
    	    case EB:
    	    	bytes = 1024L * 1024L * 1024L * 1024L * 1024L * 1024L;
    	    	break;
    	}
		
		return bytes;
	}
    
    /**
     * 依据枚举参数返回与值对应的二进制字节
     * @param num
     * @param unit
     * @return
     */
    public static long bitUnit(int num,BitUnit unit)
    {
    	// Multiplying by 1L first widens num to long, so 3 GB gives 3221225472 instead of
    	// overflowing an int.
    	long result = num * 1L * oneBitUnit(unit);
    	
    	// Results of one EB minus one and above are capped at one EB (2^60 bytes), so 2 EB returns
    	// the same as 1 EB. num is checked against the cap too, because 8 EB and more overflow long.
    	return result < oneBitUnit(BitUnit.EB) - 1L && num < oneBitUnit(BitUnit.EB) / oneBitUnit(unit)?result:oneBitUnit(BitUnit.EB);
    }
}
