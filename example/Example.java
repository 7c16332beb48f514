import com.quaromex.util.BitUnit;
import com.quaromex.util.BitUnitResult;
import com.quaromex.util.Pair;
import com.quaromex.util.ParseBitUnit;

/**
 * Parses each size given on the command line, such as 512M or 10KB, and prints its number, its
 * unit and its size in bytes.
 */
public class Example
{
	public static void main(String[] args)
	{
		ParseBitUnit parser = new ParseBitUnit();
		
		for(String arg : args)
		{
			Pair<Integer, BitUnit> pair = parser.createPair(arg);
			long bytes = BitUnitResult.bitUnit(pair.getFirst(), pair.getSecond());
			System.out.println(arg + ": " + pair.getFirst() + " " + pair.getSecond() + " = " + bytes + " bytes");
		}
	}
}
