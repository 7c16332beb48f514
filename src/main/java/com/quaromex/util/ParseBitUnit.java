/*
 * Splits a size string such as "512MB" into its number and its unit and returns both as a Pair of
 * Integer and BitUnit. The first run of digits becomes the number (0 when there is none), and the
 * first run of non-digits, upper-cased, picks the unit (B when there is none).
 */
package com.quaromex.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ParseBitUnit, is a parser that string repreent to BitUnit.
 */
public class ParseBitUnit
{
	/**
	 * The first run of digits, wherever it stands, so "K10" yields "10"; with none, find() fails and
	 * the number becomes 0.
	 */
	private static final String MODE_1 = "\\d+" ;
	/**
	 * The first run of non-digits, which keeps any space, so "10 KB" yields " KB"; that matches no
	 * case below and gives B.
	 */
	private static final String MODE_2 = "\\D+" ;
	
	public Pair<Integer, BitUnit> createPair( String input )
	{
		Pair<Integer ,BitUnit> pair = null ;
		
		Pattern numpattern = Pattern.compile( ParseBitUnit.MODE_1 ) ;
		Pattern unitpatter = Pattern.compile( ParseBitUnit.MODE_2 ) ;
		
		Matcher nmatcher = numpattern.matcher(input) ;
		Matcher umatcher = unitpatter.matcher(input) ;
		
		String number = null ;
		String unit = null ;
		
		if( nmatcher.find() )
		{
			number = nmatcher.group(0) ;
		}
		
		if( umatcher.find() )
		{
			unit = umatcher.group(0) ;
		}
		
		BitUnit bunit = null ;
		if( unit == null || unit == "" )
		{
			bunit = BitUnit.B ;
		}
		else
		{
			// A single letter and its B-suffixed form give the same unit, in any case, so "k", "K"
			// and "kb" all give KB; any other text gives B.
			switch( unit.toUpperCase() )
			{
				case "B" :
				{
					bunit = BitUnit.B ;
					break ;
				}
				case "K" :
				{
					bunit = BitUnit.KB ;
					break ;
				}
				case "M" :
				{
					bunit = BitUnit.MB ;
					break ;
				}
				case "G" :
				{
					bunit = BitUnit.GB ;
					break ;
				}
				case "T" :
				{
					bunit = BitUnit.TB ;
					break ;
				}
				case "P" :
				{
					bunit = BitUnit.PB ;
					break ;
				}
				case "E" :
				{
					bunit = BitUnit.EB ;
					break ;
				}
				case "KB" :
				{
					bunit = BitUnit.KB ;
					break ;
				}
				case "MB" :
				{
					bunit = BitUnit.MB ;
					break ;
				}
				case "GB" :
				{
					bunit = BitUnit.GB ;
					break ;
				}
				case "TB" :
				{
					bunit = BitUnit.TB ;
					break ;
				}
				case "PB" :
				{
					bunit = BitUnit.PB ;
					break ;
				}
				case "EB" :
				{
					bunit = BitUnit.EB ;
					break ;
				}
				default :
					bunit = BitUnit.B ;
			}
		}
		
		Integer num = 0 ;
		if( number != null && !number.isEmpty() )
		{
			// A digit run beyond the int range makes parseInt throw NumberFormatException, which
			// is not caught here.
			num = Integer.parseInt(number) ;
		}
		
		
		pair = new Pair<Integer ,BitUnit>( num ,bunit ) ;
		return pair ;
	}
}
