/*
 * Sends remote calls to a configuration server over HTTP or HTTPS and reads back the answer.
 * createClient checks the URL's protocol once and, for HTTPS, keeps or rebuilds the URL so that
 * its connections are HttpsURLConnections; every call then opens a fresh connection from that URL.
 * invoke posts a Java-serialized signature and argument array, with the method name in a header,
 * and decodes a serialized return value or exception through a stream limited to MESSAGE_CLASSES;
 * invokeXML copies raw XML bytes out and back. In both, the server's "status" header chooses
 * between a return, a remote exception and an error, and the only per-instance state is the final
 * URL and HTTPS flag.
 */
package com.galrotor.management.configuration.remote;

import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSIOException;
import com.galrotor.management.exceptions.AMSRuntimeException;
import com.pridaria.auth.util.URLConnector;
import com.pridaria.auth.util.UnicaSSLSocketFactory;


import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.rmi.RemoteException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;

/**
 * Simple HTTP client that provides method and XML invocation services.
 */
public class Client 
{
    //-----------------------------------------------------------------------------------------------------------------
    // Class-level data
    //-----------------------------------------------------------------------------------------------------------------
    
    // virtual constants
    static final public Class[] EMPTY_SIGNATURE = new Class[ 0 ];
    /**
     * invoke puts these empty arrays in place of a null signature or null arguments, so the server
     * always receives two arrays.
     */
    static final public Object[] NO_ARGS        = new Object[ 0 ];
    /**
     * invokeXML uses this to look up a constructor that takes one String, the exception message.
     */
    static final public Class[] STRING_SIGNATURE = { String.class };
    
    /**
     * The classes that calls of the configuration master (IConfigMaster, as MasterServer serves them), their results
     * and their exceptions carry: the answers of a server and, in MasterServer and HTTPProxyServlet, the posted calls
     * are read through a stream that refuses any other class.
     */
    static final public String[] MESSAGE_CLASSES = {
        "[Ljava.lang.Class;", "[Ljava.lang.Object;", "[Ljava.io.Serializable;", "[Ljava.lang.StackTraceElement;",
        "java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.lang.Double",
        "java.util.Collection", "java.util.Map", "java.util.ArrayList", "java.util.HashMap", "java.util.LinkedHashMap",
        "java.util.TreeMap", "java.util.TreeSet", "java.util.HashSet", "java.util.Collections$EmptyMap", "java.util.Collections$EmptyList",
        "java.util.Locale", "java.util.Date", "java.sql.Timestamp",
        "com.galrotor.management.configuration.ConfigurationElement", "com.galrotor.management.configuration.AbstractCategory",
        "com.galrotor.management.configuration.AbstractCategory$CategoryKey", "com.galrotor.management.configuration.Suite",
        "com.galrotor.management.configuration.Application", "com.galrotor.management.configuration.Category",
        "com.galrotor.management.configuration.Section", "com.galrotor.management.configuration.Property",
        "com.galrotor.management.configuration.StringProperty", "com.galrotor.management.configuration.FileProperty",
        "com.galrotor.management.configuration.TextProperty",
        "com.galrotor.management.configuration.URLProperty", "com.galrotor.management.configuration.NumericProperty",
        "com.galrotor.management.configuration.IntegerProperty", "com.galrotor.management.configuration.TimeProperty",
        "com.galrotor.management.configuration.MultivalueProperty", "com.galrotor.management.configuration.CheckboxProperty",
        "com.galrotor.management.configuration.DropdownProperty", "com.galrotor.management.configuration.RadioProperty",
        "com.galrotor.management.configuration.ConfigurationValue",
        "com.galrotor.management.configuration.ConfigurationValue$OrderComparator",
        "java.lang.Throwable", "java.lang.Exception", "java.lang.RuntimeException", "java.lang.IllegalArgumentException",
        "java.lang.NullPointerException", "java.lang.StackTraceElement",
        "com.galrotor.afc.exceptions.BaseCheckedException", "com.galrotor.afc.exceptions.FrameworkCheckedException",
        "com.galrotor.afc.configuration.ConfigurationCheckedException", "com.galrotor.afc.exceptions.ExceptionImpl",
        "com.galrotor.afc.pattern.Enum", "com.galrotor.afc.exceptions.ErrorCodeEnum",
        "com.galrotor.afc.exceptions.FrameworkErrorCodeEnum", "com.galrotor.afc.exceptions.ApplicationEnum",
        "com.galrotor.management.exceptions.AMSCheckedException", "com.galrotor.management.exceptions.AMSExceptionEnum",
        "com.galrotor.management.exceptions.ConfigurationElementException"
    };
    
    //-----------------------------------------------------------------------------------------------------------------
    // Instance data
    //-----------------------------------------------------------------------------------------------------------------
    
    private final URL       url;
    /**
     * Set to true for every https URL; buildConnection uses it to decide whether to cast to
     * HttpsURLConnection and install the SSL socket factory.
     */
    private final boolean   isHTTPS;
    
    //-----------------------------------------------------------------------------------------------------------------
    // Constructor and helper method(s)
    //-----------------------------------------------------------------------------------------------------------------
    
    private Client ( URL url ) throws AMSRuntimeException
    {
        // A null URL is reported as a transport protocol error with "(null)" as the protocol text.
        if ( url == null )
            throw AMSRuntimeException.transportProtocol( "(null)" );
        
        // The protocol match ignores case, so "HTTP" or "Https" are accepted; any other protocol,
        // such as ftp, reaches the transportProtocol error at the end.
        final String protocol = url.getProtocol();
        
        if ( protocol.equalsIgnoreCase( "http" ) )
        {
            this.url     = url;
            this.isHTTPS = false;
        }
        else if ( protocol.equalsIgnoreCase( "https" ) )
        {
            // if the input URL would make an HttpsURLConnection, store it as-is
            // otherwise rebuild it with our own HTTPS stream handler
            URLConnection testConn = null;
            
            try
            {
                // openConnection only builds a connection object from the URL's registered
                // handler; an IOException leaves testConn null, which sends the code to the
                // rebuild branch.
                testConn = url.openConnection();
            }
            catch ( IOException ioe )
            {
                // eat it...
            }
            
            if ( testConn instanceof HttpsURLConnection )
            {
                this.url = url;
            }
            else
            {
                try
                {
                    // The rebuilt URL keeps protocol, host, port (-1 when none was given) and
                    // file, which holds path and query; the fragment is not carried over.
                    this.url = new URL( url.getProtocol(), url.getHost(), url.getPort(), url.getFile(), getHTTPSStreamHandler() );
                }
                catch ( MalformedURLException mue )
                {
                    // A MalformedURLException from the rebuild surfaces as a badStatus runtime
                    // error with its message.
                    throw AMSRuntimeException.badStatus( mue.getMessage() );
                }
            }
            // Both HTTPS branches set the flag, whichever URL they stored.
            this.isHTTPS = true;
        }
        else
            throw AMSRuntimeException.transportProtocol( protocol );
    }
    
    private static URLStreamHandler getHTTPSStreamHandler() throws AMSRuntimeException
    {
        URLStreamHandler handler = null;
        
        try
        {
            // A ClassNotFoundException from the handler lookup becomes a classCreation runtime
            // error naming this method and HttpsURLConnection.
            handler = URLConnector.getHTTPSStreamHandler();
        }
        catch ( ClassNotFoundException cnfe )
        {
            throw AMSRuntimeException.classCreation( "getHTTPSStreamHandler", HttpsURLConnection.class.getName(), cnfe );
        }
        
        return handler;
    }
    
    /**
     * Opens a connection to the given URL; HTTPS connections get the Unica SSL socket factory.
     */
    private HttpURLConnection buildConnection( URL url ) throws AMSIOException
    {
        try
        {
            if ( this.isHTTPS )
            {
                // The cast relies on the constructor having made the HTTPS URL yield an
                // HttpsURLConnection; a failed cast or socket factory failure is caught below like
                // any other exception.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setSSLSocketFactory( UnicaSSLSocketFactory.getSSLSocketFactory() );
                return conn;
            }
            else
                return (HttpURLConnection) url.openConnection();
        }
        catch ( Exception oops )
        {
            // Every failure here, checked or unchecked, is reported as a serverConnection error
            // for the URL.
            throw AMSIOException.serverConnection( url.toString(), oops );
        }
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    // Static factory method
    //-----------------------------------------------------------------------------------------------------------------
    
    static public Client createClient( URL url )
    {
        // Can throw AMSRuntimeException for a null URL or an unsupported protocol; for HTTPS,
        // construction already opens a test connection object.
        return new Client( url );
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    // Invocation method
    //-----------------------------------------------------------------------------------------------------------------
    
    /**
     * Invoke a method on the connected server
     * 
     * @param method        name of the method
     * @param signature     types of the method arguments
     * @param args          the method arguments
     * 
     * @return whatever the method returned
     * 
     * @throws AMSRuntimeException
     *      for server detected problems not caught by other AMSExceptions
     * @throws AMSIOException
     *      for IO problems that get caught in communication protocol level.  Logical I/O exceptions at the application level
     *      have checked exceptions that are the clients responsibility
     */
    public Object invoke( String method, Class[] signature, Object[] args ) throws AMSRuntimeException, AMSIOException
    {
        // A null method name is rejected before any connection is opened.
        if ( method == null )
            throw AMSRuntimeException.badClientRequest( "(null)" );
        
        if ( signature == null )
            signature = EMPTY_SIGNATURE;
        
        if ( args == null )
            args = NO_ARGS;
        
        HttpURLConnection connection = null;
        
        try
        {
            // A new connection is made for each call; none is kept between calls.
            connection = buildConnection( this.url );
            
            connection.setRequestMethod( "POST" );
            connection.setDoInput( true );
            connection.setDoOutput( true );
            connection.setUseCaches( false );
            
            // The method name travels only in the "method" header; the body holds just the
            // signature and the arguments.
            connection.setRequestProperty( "method", method );
            connection.setRequestProperty( "content-type", "application/java-serialized-object" );
            
            final ObjectOutputStream     os     = new ObjectOutputStream( connection.getOutputStream() );
            
            // The signature is written before the arguments, so the server must read them in this
            // order.
            os.writeObject( signature );
            os.writeObject( args );

            os.flush();
            // Closing the stream ends the request body; any IOException while sending is reported
            // as a serverConnection error.
            os.close();
        }
        catch ( IOException oops )
        {
            throw AMSIOException.serverConnection( this.url.toString(), oops );
        }

        try
        {

            // connect has no effect once getOutputStream has connected; getResponseCode waits for
            // the server's reply.
            connection.connect();
        
            final int responseCode = connection.getResponseCode();
        
            // Any status other than 200 raises httpStatus carrying all response headers as text.
            if ( responseCode != HttpURLConnection.HTTP_OK )
                throw AMSRuntimeException.httpStatus( responseCode, connection.getHeaderFields().toString() );
        
            final String type = connection.getContentType();
            // The whole content type must equal this string ignoring case, so a value with
            // parameters such as a charset is rejected.
            if ( ! "application/java-serialized-object".equalsIgnoreCase( type ) )
                throw AMSRuntimeException.contentType( connection.getHeaderFields().toString() );
        
            // A missing status header gives null, which ends in badStatus(null).
            final String status = connection.getHeaderField( "status" );
        
            if ( "return".equalsIgnoreCase( status ) )
            {
                // A "null" header of "true" means the result is null, and the body is not read.
                if ( "true".equalsIgnoreCase( connection.getHeaderField( "null" ) ) )
                    return null;
                else
                {
                    // A class in the stream that is not listed in MESSAGE_CLASSES makes the
                    // validating stream throw an InvalidClassException, an IOException, which
                    // becomes a serverConnection error; a listed but unloadable class gives
                    // ClassNotFoundException and a misformedObject error.
                    final ObjectInputStream   is            = new ValidatingObjectInputStream( connection.getInputStream() ).accept( MESSAGE_CLASSES );
                    final Object              returnedValue = is.readObject();
                    is.close();
                
                    return returnedValue;
                }
            }
            else if ( "exception".equalsIgnoreCase( status ) )
            {
                final ObjectInputStream   is  = new ValidatingObjectInputStream( connection.getInputStream() ).accept( MESSAGE_CLASSES );
                // The server's Throwable is wrapped in a RemoteException and then a
                // RuntimeException, so callers get an unchecked exception carrying the server's
                // message.
                final Throwable           exception  = (Throwable) is.readObject();
                is.close();
            
                // Wrap the exception sent back by the server.
                throw new RuntimeException( new RemoteException( exception.getMessage(), exception ) );
            }
            else
                throw AMSRuntimeException.badStatus( status );
        }
        catch ( IOException oops )
        {
            throw AMSIOException.serverConnection( this.url.toString(), oops );
        }
        catch ( ClassNotFoundException oops )
        {
            throw AMSIOException.misformedObject( this.url.toString(), oops );
        }
    }
    
    /**
     * Invoke a method on the connected server that adheres to a formal communication protocol using XML
     * 
     * @param inputXML
     *      an XML description of the method invocation
     * @param outputXML
     *      the XML result
     * 
     * @throws AMSCheckedException
     * @throws AMSRuntimeException
     */
    public void invokeXML( InputStream inputXML, OutputStream outputXML ) throws AMSCheckedException, AMSRuntimeException
    {
        // Null streams raise the checked missingParam error before any connection is opened.
        if ( inputXML == null )
            throw AMSCheckedException.missingParam( "inputXML", null );
        
        if ( outputXML == null )
            throw AMSCheckedException.missingParam( "outputXML", null );
        
        HttpURLConnection connection = null;
        
        // One 8 KB buffer is reused for copying both the request and the response.
        byte buffer[] = new byte[ 8192 ];
        
        try
        {
            // The connection comes straight from the URL rather than through buildConnection, so
            // no socket factory is set here.
            connection = (HttpURLConnection) this.url.openConnection();
            
            connection.setRequestMethod( "POST" );
            connection.setDoInput( true );
            connection.setDoOutput( true );
            connection.setUseCaches( false );
            
            connection.setRequestProperty( "content-type", "text/xml" );
            
            final OutputStream  os  = connection.getOutputStream();
            int                 n;
            
            // Copies until read returns -1; inputXML is not closed here, so the caller keeps
            // ownership of it.
            while ( ( n = inputXML.read(buffer) ) >= 0 )
                os.write( buffer, 0, n );
            
            os.close();
        }
        catch( IOException oops )
        {
            throw AMSIOException.serverConnection( this.url.toString(), oops );
        }
        
        try
        {
            connection.connect();
            
            final int responseCode = connection.getResponseCode();
            
            // As in invoke, a non-200 status raises httpStatus with all headers.
            if ( responseCode != HttpURLConnection.HTTP_OK )
                 throw AMSRuntimeException.httpStatus( responseCode, connection.getHeaderFields().toString() );
            
            final String type = connection.getContentType();
            // Only an exact "text/xml" content type, ignoring case, is accepted.
            if ( ! "text/xml".equalsIgnoreCase( type ) )
                throw AMSRuntimeException.contentType( connection.getHeaderFields().toString() );
            
            final String status = connection.getHeaderField( "status" );
            
            if ( "return".equalsIgnoreCase( status ) )
            {
                final InputStream   is  = connection.getInputStream();
                
                int n;
                
                // The reply body is copied as raw bytes; outputXML is neither flushed nor closed,
                // which is left to the caller.
                while ( ( n = is.read(buffer) ) >= 0 )
                    outputXML.write( buffer, 0, n );
                
                is.close();
            }
            else if ( "exception".equalsIgnoreCase( status ) )
            {
                // rebuild the server's exception from its type and message headers, then wrap it
                try
                {
                    // The class named in the exceptionType header is loaded through this class's
                    // loader without running its static initializers; asSubclass throws
                    // ClassCastException if it is not a Throwable.
                    final Class exceptionClass = Class.forName( connection.getHeaderField("exceptionType"), false,
                            Client.class.getClassLoader() ).asSubclass( Throwable.class );
                    // The thrown instance is caught just below, and so is any lookup failure (a
                    // missing header, no public String constructor), so the caller always receives
                    // a RuntimeException wrapping a RemoteException.
                    throw (Throwable) exceptionClass.getConstructor(STRING_SIGNATURE).newInstance(connection.getHeaderField("exceptionMessage"));
                }
                catch ( Throwable exception )
                {
                   throw new RuntimeException( new RemoteException( exception.getMessage(), exception ) );
                }
            }
            else
                throw AMSRuntimeException.badStatus( status );
        }
        catch ( IOException oops )
        {
            // Any IOException while reading the response is reported as a serverConnection error.
            throw AMSIOException.serverConnection( this.url.toString(), oops );
        }
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    // Manual test entry point
    //-----------------------------------------------------------------------------------------------------------------
    
    public static void main( String[] args )
    {
        try
        {
            // Manual check against a locally running server.
            Client client = new Client( new URL( "http://localhost:7001/ams_dev_main/Server" ) );
            
            // Calls the server's toString with one argument, an Object[] of two strings, so the
            // signature holds the Object[] class.
            Object result = client.invoke( "toString", new Class[]{ NO_ARGS.getClass() }, new Object[] { new Object[] { "hello", "world" } } );
            
            System.out.println( result.getClass().getName() + ": " + result );
            
            // Posts a small XML document and echoes the server's XML reply to standard output.
            client.invokeXML( new ByteArrayInputStream( "<write><hello>world</hello></write>".getBytes() ), System.out );
        }
        catch ( Throwable e )
        {
            // Any failure is rethrown unchecked, so the run ends with its stack trace.
            throw new RuntimeException( e );
        }
    }
}
