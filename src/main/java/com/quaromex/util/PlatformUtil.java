package com.quaromex.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class PlatformUtil
{
	// ------------------------------ util variables ---------------------------------------
	private static Logger logger = Logger.getLogger("PlatformUtil") ;
	// ------------------------------ util variables ---------------------------------------
	
	// ------------------------------ util methods ---------------------------------------
	public static < T > int binarySeach( T[] source , T key )
	{
		// A negative fromIndex makes the general method search the whole array.
		return binarySeach( source , key ,-1 , 0 ,new DefaultCompare<T>() ) ;
	}
	
	public static < T > int binarySeach( T[] source ,T key , int rangeSize )
	{
		// Searches indexes 0 to rangeSize-1.
		return binarySeach( source , key ,0 , rangeSize ,new DefaultCompare<T>() ) ;
	}
	
	public static < T > int binarySeach( T[] source ,T key , int fromIndex , int toIndex )
	{
		return binarySeach( source , key ,fromIndex ,toIndex ,new DefaultCompare<T>() ) ;
	}
	
	/**
	 * The range must be sorted by comp, and toindex is exclusive. Returns the match index, or
	 * -(insertion point + 1). A negative fromindex ignores toindex and searches the whole array.
	 */
	protected static < T > int binarySeach( T[] source ,T key, int fromindex , int toindex , Comparator<T> comp )
	{
		int slen = source.length ;
		if( slen-1<fromindex )
		{
			return -1 ;
		}
		
		int low = 0 ;
		int hi = slen - 1;
		if( toindex >= slen )
		{
			hi = slen-1 ;
		}
		else
		{
			hi = toindex-1 ;
		}
		if( fromindex < 0 )
		{
			low = 0 ;
			hi = slen-1 ;
		}
		else
		{
			low = fromindex ;
		}

		while (low <= hi) 
		{
			// The unsigned shift keeps the midpoint non-negative even if low + hi overflows int.
			int mid = (low + hi) >>> 1;
			int cmp = comp.compare( source[mid] ,key ) ;
			if( cmp < 0 )
			{
				low = mid + 1 ;
			}
			else if( cmp > 0 )
			{
				hi = mid - 1;
			}
			else
			{
				return mid; // key found
			}
		}
		
		// For example, a key between source[2] and source[3] gives -4.
		return -(low + 1);  // key not found.
	}
	
	/**
	 * Finds the directory holding the class's jar, or its class-path root, and returns the path of
	 * a file named resource directly inside it, or null.
	 */
	public static < C > String classpathResource( String resource ,Class< C > clazz )
	{
		String result = null ;
		String classname = clazz.getName() ;
		
		classname = classname.replaceAll( "\\." , "/" ) ;
		classname = classname+".class" ;
		
		ClassLoader loader = Thread.currentThread().getContextClassLoader() ;
		URL url = loader.getResource( classname ) ;
		
		if( url == null )
		{
			Throwable th = new ClassNotFoundException( clazz.getName() ) ;
			throw new RuntimeException( th ) ;
		}
		
		String file = null ;
		String protocol = url.getProtocol() ;
		if( protocol.equals( "jar" ) )
		{
			file = url.getFile() ;
			// Text before '!' is the jar's own URL. Its first five characters ("file:") are
			// dropped to form an absolute file path, whose escapes such as %20 are then decoded.
			file = file.split( "!" )[0] ;
			int length = "file:".length() ;
			file = file.substring( length ) ;
			File jar = new File( URI.create( file ).getPath() ) ;
			jar = jar.getParentFile() ;
			File[] files = jar.listFiles() ;
			for( File f : files )
			{
				if( f.getName().equals( resource ) )
				{
					result = f.getPath() ;
					break ;
				}
			}
			
			if( null == result )
			{
				logger.info( 
						String.format( "resource %s is not found, return null." , resource ) 
				) ;
			}
		}
		else
		{
			file = url.getFile() ;
			int length = classname.length() ;
			// Cutting the class's relative path leaves the root, e.g. ".../classes/com/x/A.class"
			// becomes ".../classes/".
			file = file.substring( 0 ,file.length()-length ) ;
			
			File jar = new File( URI.create( file ).getPath() ) ;
			File[] files = jar.listFiles() ;
			for( File f : files )
			{
				if( f.getName().equals( resource ) )
				{
					result = f.getPath() ;
					break ;
				}
			}
			
			if( null == result )
			{
				logger.info( 
						String.format( "resource %s is not found, return null." , resource ) 
				) ;
			}
		}
		
		return result ;
	}
	
	/**
	 * Returns null when instantiation fails. The exception is printed, not thrown.
	 */
	public static < T > T createInstance( Class<T> clazz )
	{
		T instance = null ;
		GenericFactory< T > factory = new GenericFactory<>( clazz ) ;
		try 
		{
			instance = factory.newInstance() ;
		} 
		catch ( InstantiationException | IllegalAccessException e) 
		{
			e.printStackTrace();
		} 
		return instance ;
	}
	
	/**
	 * @param clazz
	 * @param size
	 * @return return the clazz's array. 
	 * 
	 * <p>
	 * work do 
	 *		<ul>
	 *			<li> prepare a clazz's array,it's size is size.
	 *			<li> Object[] array ={ null , null ,null ,... } 
	 *		</ul>
	 *		</p>
	 *		<p>
	 *		You can using like this way.
	 *		<ul>
	 *		<li>	String[] argv = PlatformUtil.createInstancesArrays( String.class , 32 ) ;
	 *		<li>    // so can using String type until argv's length is 32.
	 *		</ul>
	 *		</p>
	 */
	public static < T > T[] createInstancesArrays( Class<T> clazz ,int size )
	{
		GenericFactory< T > factory = new GenericFactory<>( clazz ) ;
		return factory.newArray( size ) ;
	}
	
	public static String formatDate( Date date )
	{
		String result = null ;
		
		if( date==null )
		{
			return null ;
		}
		
		// parseDate uses the same pattern, so its output parses back with milliseconds kept.
		SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS") ;
		
		result = sformat.format( date ) ;
		return result ;
	}
	
	/**
	 * @param source
	 * @param select
	 * @return
	 * 
	 * <p>
	 * Randomly picks groups of select distinct indexes of source and keeps one group per index sum,
	 * until a group has been found for every possible sum.
	 * </p>
	 */
	public static < V > List< int[] > indexMatrix( List< V > source ,int select )
	{
		List< int[] > list = new ArrayList< int[] >() ;
		
		if( select <= 0 )
		{
			return list ;
		}
		
		int[] bounds =new int[select] ;

		int size = source.size() ;
		if( size < bounds.length )
		{
			return list ;// result is empty.
		}
		
		// When select equals the size, the only group 0..select-1 is returned.
		if( size == select )
		{
			for( int i=0 ;i< select ;i++ )
			{
				bounds[i] = i ;
			}
			list.add( bounds ) ;
			return list ;
		}
		
		// else compute the combine. if it's size is too huge ,the computation of time is huge.
		Map< Integer ,int[] > map = new HashMap<>() ;
		
		Set< Integer > set = new HashSet<Integer>() ;
		
		int loop = 0 ; // number of distinct sums found so far.
		// Sums of select distinct indexes out of 0..size-1 span this many values. For size 5 and
		// select 2 the sums are 1..7, which is 2*3+1 = 7.
		int n = select * ( size-select ) + 1 ;
		Random random = null ;
		// Ends only once every sum has been drawn, so running time is random and grows with size.
		while( true )
		{
			loop = map.size() ;
			if( loop == n ) // every possible sum has a group, so the work is done.
			{
				Set< Map.Entry<Integer, int[]> > entrys = map.entrySet() ;
				for( Map.Entry<Integer, int[]> entry : entrys )
				{
					list.add( entry.getValue()) ;
				}
				break ;
			}
			else
			{
				int s = set.size() ;
				
				// A group is complete at select distinct indexes. Repeated random indexes are
				// absorbed by the set.
				if( s == select )
				{
					Iterator<Integer> iter = set.iterator() ;
					int t = 0 ;
					int sum = 0 ;
					while( iter.hasNext() && t != select )
					{
						bounds[t] = iter.next() ;
						sum += bounds[t] ; 
						t++ ;
					}
					
					// A later group with the same sum replaces the earlier one.
					map.put( sum ,bounds ) ;
					set = new HashSet<Integer>() ;
					// A fresh array is needed because the map keeps a reference to the previous
					// one.
					bounds = new int[ select ] ;
				}
				random = new Random() ;
				int r = random.nextInt( size ) ;
				set.add( r ) ;
			}
		}
		
		return list ;
	}
	
	public static boolean JVMis64bits()
	{
		String propOsArch=System.getProperty("os.arch");
		String propSunDataModel=System.getProperty("sun.arch.data.model");
		if(propSunDataModel!=null)
		{
			// sun.arch.data.model is preferred; os.arch is only checked for the substring "64".
			return propSunDataModel.equals("64");
		}
		if(propOsArch!=null)
		{
			return propOsArch.contains("64");
		}
		return false;
	}
	
	/**
	 * @param entity
	 * @return
	 * @throws IOException
	 * <p>The entity object must implements {@link Serializable}.</p>
	 * <p>If entity is not a Serializable instance,that the method will return null.</p>
	 */
	public static byte[] objectMarshal( Object entity ) throws IOException
	{
		if( !( entity instanceof Serializable ) )
		{
			logger.warning( 
					"input parameter Object must be a Serializable instance" 
			) ;
			return null ;
		}

		byte[] bytes = null ;
		
		ByteArrayOutputStream byteouts = new ByteArrayOutputStream() ;
		ObjectOutputStream objouts = new ObjectOutputStream( byteouts ) ;
		try 
		{
			objouts.writeObject( entity );
			
			bytes = byteouts.toByteArray() ;
		} 
		finally
		{
			if( objouts != null )
			{
				objouts.close() ;
			}
			
			if( byteouts != null )
			{
				byteouts.close() ;
			}
		}
		
		return bytes ;
	}
	
	/**
	 * Builds "domain:key=value,..." and returns its canonical form, e.g. "app" with {{"type","A"}}
	 * gives "app:type=A". Colons are removed from the domain and replaced by '#' in keys and
	 * values, because ':' separates the domain. Each row must hold at least two entries; only the
	 * first two are used.
	 */
	public static String objectNameMode( String header, String[][] options ) throws MalformedObjectNameException
	{
		if( header == null || header.trim().equals("") )
		{
			return "" ;
		}
		
		if( options ==null || options.length==0 )
		{
			return "" ;
		}
		
		String namemode = "" ;
		String domain = "" ;
		header = header.replaceAll(":", "") ;
		domain = header.trim() ;
		StringBuilder sb = new StringBuilder() ;
		
		String[] tmps = new String[2] ;
		for( int i= 0 ,optionlen=options.length ;i<optionlen ;i++ )
		{
			for( int j=0 ,len=options[i].length ;j<len;j++ )
			{
				tmps[0] = options[i][0] ;
				tmps[1] = options[i][1] ;
			}
			
			if( tmps[0].contains( ":" ) )
			{
				tmps[0] = tmps[0].replaceAll( ":" , "#" ) ;
			}
			
			if( tmps[1].contains( ":" ) )
			{
				tmps[1] = tmps[1].replaceAll(":" ,"#") ;
			}
			
			sb.append( tmps[0] ).append("=").append( tmps[1] ).append( "," ) ;
		}
		
		// Drops the trailing comma.
		namemode = sb.substring( 0 ,sb.length()-1 ).toString() ;
		namemode = domain.trim() +":" +namemode ; // get domain object name.

		// Throws MalformedObjectNameException when a key or value holds characters such as '=' or
		// ','.
		ObjectName oname = new ObjectName( namemode ) ;
		return oname.getCanonicalName() ;
	}
	
	public static Object objectUnMarshal( byte[] bytes ) throws IOException, ClassNotFoundException
	{
		Object entity = null ;
		
		ByteArrayInputStream byteins = new ByteArrayInputStream( bytes ) ;
		BufferedInputStream bufferins = new BufferedInputStream( byteins ) ;
		// The constructor reads the stream header, so bytes that are not a serialized stream fail
		// here with IOException.
		ObjectInputStream objins = new ObjectInputStream( bufferins ) ;
		try
		{
			entity = objins.readObject() ;
		} 
		finally
		{
			if( objins != null )
			{
				objins.close() ;
			}
			
			if( bufferins != null )
			{
				bufferins.close() ;
			}
			
			if( byteins != null )
			{
				byteins.close() ;
			}
		}
		
		return entity ;
	}
	
	public static Date parseDate( String dateMode )
	{
		Date date = null ;
		// Same pattern as formatDate. Returns null when the text does not match.
		SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS") ;
		try 
		{
			date = sformat.parse( dateMode ) ;
		}
		catch (ParseException e)
		{
			logger.warning( 
					"dateMode do not patterned." 
			) ;
		}
		return date ;
	}
	
	/**
	 * Must match the whole input; an empty string gives false.
	 */
	public static boolean patternNum( String input )
	{
		String mode = "\\d+" ;
		Pattern p = Pattern.compile( mode ) ;
		Matcher m = p.matcher( input ) ;
		return m.matches();
	}
	
	public static String uuid()
	{
		UUID instance = UUID.randomUUID() ;
		String uuid = instance + "" ;
		// Leaves the 32 hex digits of the random UUID.
		uuid = uuid.replaceAll( "-" ,"" ) ;
		return uuid ;
	}
	// ------------------------------ util methods ---------------------------------------
}
