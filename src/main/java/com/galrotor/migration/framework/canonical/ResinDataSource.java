/*
 * Reads a Resin configuration file and pulls the connection settings of the first dbpool element
 * out of it. load scans lines until it finds the element's opening, gathers its text up to the end
 * of the element into one buffer, then splits that buffer into name, equals sign and value tokens
 * and keeps the values of five known attributes. The getters only return what the last load
 * stored. main runs load on a file named on the command line and prints the results.
 */
package com.galrotor.migration.framework.canonical;

import com.galrotor.migration.framework.exception.DatabaseMigrationException;
import com.galrotor.migration.framework.exception.MigrationException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Class to open a Resin conf file and parse the attributes of the first
 * &lt;dbpool element found in it.
 */
public class ResinDataSource {
    public static final String POOL_ELEMENT_OPEN  = "<dbpool";
    public static final String POOL_ELEMENT_CLOSE = "</dbpool>";
    public static final String DATASOURCE_ATTRIBUTE = "id";
    public static final String LOGIN_ATTRIBUTE    = "user";
    public static final String PASSWORD_ATTRIBUTE = "password";
    public static final String DRIVER_ATTRIBUTE   = "driver";
    public static final String CONNECTION_ATTRIBUTE = "url";

    /**
     * Each value starts empty, so an attribute absent from the element reads back as an empty
     * string rather than null.
     */
    private String dataSource = "";
    private String userName   = "";
    private String password   = "";
    private String driver     = "";
    private String url        = "";

    public ResinDataSource() {
        super();
    }

    public void load( File confFile ) throws MigrationException {

        BufferedReader input  = null;
        FileReader     fileIn = null;
        try {
            fileIn = new FileReader( confFile );
            input = new BufferedReader( fileIn );
        } catch ( FileNotFoundException oops ) {
            throw new DatabaseMigrationException( "could not open" + confFile + " for input" );
        }
        StringBuffer dbPool = new StringBuffer();
        try {
            // Ends only by break once the element's end is found; reaching the end of the file
            // first throws, even if the opening was already seen.
            while ( true ) {
                String inputLine = input.readLine();
                if ( inputLine == null ) {
                    throw new DatabaseMigrationException( "end of file seen while searching for <dbpool> element." );
                }
                // An empty buffer means the opening has not been found yet; the search ignores
                // case.
                if ( dbPool.length() == 0 ) {
                    // Still haven't found it.
                    int spot = inputLine.toLowerCase().indexOf( POOL_ELEMENT_OPEN );
                    if ( spot < 0 ) continue;
                    // The leading space makes the buffer non-empty, which marks the opening as
                    // found for this and every later line, and keeps the first token apart from
                    // earlier text.
                    dbPool.append( " " );
                    inputLine = inputLine.substring( spot );
                }
                if ( dbPool.length() > 0 ) {
                    // '/>' is checked first, so a line holding it ends the capture there even if
                    // '</dbpool>' also appears on that line.
                    int spot = inputLine.indexOf( "/>" );
                    if ( spot < 0 ) {
                        spot = inputLine.toLowerCase().indexOf( POOL_ELEMENT_CLOSE );
                    }
                    if ( spot < 0  ) {
                        // still looking...
                        dbPool.append( inputLine + " " );
                    } else {
                        // Text up to the terminator is kept minus its last character, so 'url="x"
                        // />' keeps 'url="x"'; a terminator at position 0 adds nothing.
                        if ( spot > 0 ) {
                            dbPool.append( inputLine.substring( 0, spot-1 ) );
                        }
                        break;
                    }
                }
            }
            input.close();
            fileIn.close();
        } catch ( IOException oops ) {
            throw new DatabaseMigrationException( "error reading " + confFile, oops );
        }
        // Now let's find the attributes...
        StringTokenizer parser = new StringTokenizer( dbPool.toString(), " \t=\"", true );
        // prior holds the most recent attribute name, and equals records that an '=' has been seen
        // since it.
        String prior = null;
        boolean equals = false;
        while ( parser.hasMoreTokens() ) {
            String token = parser.nextToken();
            // Spaces and tabs come back as tokens because the delimiters are returned, and carry
            // no meaning here.
            if ( token.equals( " " ) || token.equals( "\t" ) ) continue;
            if ( token.equals( "=" ) ) {
                equals = true;
            } else {
                // Before an '=' any token is taken as a name, so the 'dbpool' word itself is
                // replaced by the first real attribute name.
                if ( ! equals ) {
                    prior = token;
                } else {
                    // we want everything up to the closing quotes
                    if ( token.equals( "\"" ) ) {
                        // Rebuilds a quoted value from its pieces, spaces included: 'user="a b"'
                        // gives '"', 'a', ' ', 'b', '"', joined to '"a b"'. With no closing quote
                        // the loop stops at the last token.
                        while ( true ) {
                            if ( ! parser.hasMoreTokens() ) break;
                            String add = parser.nextToken();
                            token = token.concat( add );
                            if ( add.equals( "\"" ) ) break;
                        }
                    }
                    // An '=' with no name before it, as in '= x', makes the element malformed.
                    if ( prior == null ) throw new DatabaseMigrationException( "improperly formed <dbpool> element." );
                    // Names match regardless of case; a value for any other name is read and
                    // dropped.
                    if ( prior.equalsIgnoreCase( DATASOURCE_ATTRIBUTE ) ) {
                        dataSource = stripQuotes( token );
                    } else if ( prior.equalsIgnoreCase( LOGIN_ATTRIBUTE ) ) {
                        userName = stripQuotes( token );
                    } else if ( prior.equalsIgnoreCase( PASSWORD_ATTRIBUTE ) ) {
                        password = stripQuotes( token );
                    } else if ( prior.equalsIgnoreCase( CONNECTION_ATTRIBUTE ) ) {
                        url = stripQuotes( token );
                    } else if ( prior.equalsIgnoreCase( DRIVER_ATTRIBUTE ) ) {
                        driver = stripQuotes( token );
                    }
                    // Resetting both makes the next token a new name, so 'a=1 b=2' pairs
                    // correctly.
                    equals = false;
                    prior  = null;
                }
            }
        }
    }

    /**
     * Removes a leading quote and a trailing quote, each only where present; a value that is
     * just "\"" becomes an empty string.
     */
    private String stripQuotes( String input ) {
        if ( input.startsWith( "\"" ) ) {
            input = input.substring( 1 );
        }
        if ( input.endsWith( "\"" ) ) {
            input = input.substring( 0, input.length()-1 );
        }
        return input;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getDriver() {
        return driver;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public static void main( String[] args ) {
        // Prints usage and exits with status 0 when no file is given; any failure while loading
        // exits with 1.
        if ( args == null || args.length < 1 ) {
            System.out.println( "Usage: ResinDataSource <filename>" );
            System.exit( 0 );
        }
        try {
            ResinDataSource testor = new ResinDataSource();
            testor.load( new File( args[0] ) );
            System.out.println( "User Info: '" + testor.getUserName() + "' / '" +
                                testor.getPassword() + "'" );
            System.out.println( "Datasource name: '" + testor.getDataSource() + "'" );
            System.out.println( "URL: '" + testor.getUrl() + "'" );
            System.out.println( "Driver: '" + testor.getDriver() + "'" );

        } catch ( Exception oops ) {
            System.out.println( "Something terrible happened" );
            System.out.println( oops );
            System.exit( 1 );
        }
        System.exit( 0 );
    }
}
