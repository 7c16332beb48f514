/*
 * Reads and writes one XML file as a JAXB bean and validates it against one XSD file in both
 * directions. Both paths are fixed by the constructor. marshaller and unMarshaller each build a
 * JAXBContext from the bean's package, compile the schema and attach a ConfigFileHandler. That
 * handler prints each validation event and tells JAXB whether to go on, continuing after warnings
 * and stopping on errors and fatal errors. Neither method throws; failures end in false or null.
 */
package com.quaromex.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Path;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

public class QuaromexXMLBeanUtil< XMLBean >
{
    /**
     * Turns each validation event into one line on its writer and answers JAXB with the continue
     * flag for the event's severity; an answer of false makes JAXB end the marshal or unmarshal
     * with an exception.
     */
    private class ConfigFileHandler implements ValidationEventHandler
    {
    	private final static String WARNING_EVENT = "Warning" ;
        
        private final static String ERROR_EVENT = "Error" ;
        
        private final static String FATAL_ERROR_EVENT = "FatalError" ;
        
        private boolean continueWhenWarning ;
        
        private boolean continueWhenError ;
        
        private boolean continueWhenFatalError ;
        
        /**
         * Buffered, so each message is flushed as soon as it is written; the no-argument
         * constructor wraps System.out.
         */
        private Writer writer ;
    	
        /**
         * Reused for every event; handleEventMessage clears it before it builds the next line.
         */
        private StringBuffer message ;
    	
    	public ConfigFileHandler()
    	{
    		this( System.out );
    	}
        
    	public ConfigFileHandler( OutputStream out )
    	{
    		// These defaults are the same as the values both callers set explicitly: continue
    		// after warnings, stop on errors and fatal errors.
    		continueWhenWarning = true ;
    		continueWhenError = false ;
    		continueWhenFatalError = false ;
    		
    		this.writer = new BufferedWriter( new OutputStreamWriter( out ) ) ;
    		this.message = new StringBuffer() ;
    	}
    	
		private boolean handleError( ValidationEvent event ) throws IOException
		{
	        handleEventMessage( event,ERROR_EVENT );
	        return continueWhenError;
		}
		
		@Override
		public boolean handleEvent( ValidationEvent event )
		{
	        // Fatal errors take the else branch and are reported as FatalError, governed by
	        // continueWhenFatalError.
	        int severity = event.getSeverity();
	        try 
	        {
				if( severity == ValidationEvent.WARNING )
				{
				    return handleWarning( event );
				} 
				else if( severity == ValidationEvent.ERROR )
				{
				    return handleError( event );
				} 
				else
				{
				    return handleFatalError( event );
				}
			} catch (Exception e) 
	        {
				// An IOException while the message is written ends up here, and the method then
				// returns false, which stops JAXB even for a warning.
				e.printStackTrace();
			}
	        
	        return false;
		}
		
		protected void handleEventMessage( ValidationEvent event ,String eventLevel ) throws IOException
		{
	        String eventMessage = event.getMessage();
	        ValidationEventLocator locator = event.getLocator();
	
	        // clear the previous message.
	        message.setLength( 0 );
	        message.append(eventLevel)
	        .append("[")
	        .append(locator.getLineNumber())
	        .append(",")
	        .append(locator.getColumnNumber())
	        .append( "]" ) ;
	        
	        int index = eventMessage.indexOf( ":" ) ;
	        if( index != -1 )
	        {
	            message.append( eventMessage.substring( index ) );
	        } 
	        else
	        {
	            message.append( ":" ).append( eventMessage ) ;
	        }
	        
	        message.append( "\n" ) ;
	        writer.write( message.toString() );
	        writer.flush() ;
		}
		
		protected boolean handleFatalError( ValidationEvent event ) throws IOException
		{
	        handleEventMessage( event,FATAL_ERROR_EVENT);
	        return continueWhenFatalError;
		}
		
		private boolean handleWarning( ValidationEvent event ) throws IOException
		{
	        handleEventMessage(event,WARNING_EVENT);
	        return continueWhenWarning ;
		}
		
		public boolean isContinueWhenError()
		{
			return continueWhenError;
		}
		
		public boolean isContinueWhenFatalError()
		{
			return continueWhenFatalError;
		}
		
		public boolean isContinueWhenWarning()
		{
			return continueWhenWarning;
		}

		public void setContinueWhenError( boolean continueWhenError )
		{
			this.continueWhenError = continueWhenError;
		}
		
		public void setContinueWhenFatalError( boolean continueWhenFatalError )
		{
			this.continueWhenFatalError = continueWhenFatalError;
		}
		
		public void setContinueWhenWarning( boolean continueWhenWarning )
		{
			this.continueWhenWarning = continueWhenWarning;
		}
    }
	
	private Logger logger = Logger.getLogger( QuaromexXMLBeanUtil.class.getName() ) ;
	
	private Path schemaPath ;
	
	private Path xmlPath ;
	
	public QuaromexXMLBeanUtil( Path xmlPath ,Path schemaPath )
	{
		this.xmlPath = xmlPath ;
		this.schemaPath = schemaPath ;
	}
	
	/**
	 * Returns false, leaving an existing file as it was, when the bean fails validation or is not
	 * written.
	 */
	public boolean marshaller( XMLBean bean )
	{		
		JAXBContext context = null ;
		OutputStream outs = null ;
		
		try
		{
			// The context is built from the bean's package name, so that package must hold the
			// JAXB classes, as an ObjectFactory or a jaxb.index, for this call to succeed.
			context = JAXBContext.newInstance( bean.getClass().getPackage().getName() ) ;
			Marshaller marshaller = context.createMarshaller() ;
			URL schemaURL = schemaPath.toFile().toURI().toURL() ;
			String schemaLanguage = "http://www.w3.org/2001/XMLSchema" ;
			SchemaFactory schemaFactory = SchemaFactory.newInstance( schemaLanguage ) ;  
			Schema schema = schemaFactory.newSchema( schemaURL ) ; 
			
			marshaller.setSchema( schema ) ;
			// Continue after warnings, stop on errors and fatal errors; a stop makes marshal
			// throw, which lands in the catch below.
			ConfigFileHandler handler = new ConfigFileHandler(  ) ;
			handler.setContinueWhenWarning( true ) ;
			handler.setContinueWhenError( false ) ;
			handler.setContinueWhenFatalError( false ) ;
			marshaller.setEventHandler( handler ) ;

			// The output is indented and encoded as UTF-8.
			marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true );
			marshaller.setProperty( Marshaller.JAXB_ENCODING,"UTF-8" );
			
			// The bean is marshalled and validated into memory first, and the file is opened only
			// after that succeeds, so a bad schema or an invalid bean leaves an existing file
			// untouched.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream() ;
			marshaller.marshal( bean ,buffer );
			// Creating a FileOutputStream creates or truncates the file, so it is reached only
			// after marshal has succeeded into the buffer.
			outs = new FileOutputStream( xmlPath.toFile() ) ;
			buffer.writeTo( outs ) ;
			return true ;
		}
		catch ( Exception e )
		{
			// Failures are logged, not thrown, and reported by returning false.
			logger.warning( 
				e.getMessage() + 
				", marshaller is failed."
			) ;
		}
		finally
		{
			// outs is still null when the failure came before the file was opened, so there is
			// nothing to close.
			if( outs != null )
			{
				try
				{
					outs.close() ;
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		return false ;
	}
	
	public XMLBean unMarshaller( Class< XMLBean > type )
	{
		XMLBean entity = null ;
		try
		{
			// The same package rule as in marshaller applies, here through the requested type.
			JAXBContext context = JAXBContext.newInstance( type.getPackage().getName() ) ;
			Unmarshaller unmarshaller = context.createUnmarshaller() ;
			URL schemaurl = schemaPath.toFile().toURI().toURL() ;
			String schemaLanguage = "http://www.w3.org/2001/XMLSchema" ;
			SchemaFactory schemafactory = SchemaFactory.newInstance( schemaLanguage ) ;  
			Schema schema = schemafactory.newSchema( schemaurl ) ; 
			unmarshaller.setSchema( schema ) ;
			ConfigFileHandler handler = new ConfigFileHandler() ;
			handler.setContinueWhenWarning( true ) ;
			handler.setContinueWhenError( false ) ;
			handler.setContinueWhenFatalError( false ) ;
			unmarshaller.setEventHandler( handler ) ;
			
			// Unmarshalling with a declared type returns a JAXBElement, so the root class does not
			// need an XmlRootElement annotation; the bean is taken from its value.
			JAXBElement< XMLBean > element = unmarshaller.unmarshal( new StreamSource( xmlPath.toString() ), type );
			entity = element.getValue() ;
		} 
		catch (Exception e)
		{
			// Any failure, including a validation error the handler refuses to pass, is printed,
			// and null is returned.
			e.printStackTrace();
		}
		return entity ;
	}
}
