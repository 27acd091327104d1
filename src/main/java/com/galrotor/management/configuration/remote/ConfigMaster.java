/*
 * Provides an APIInterface whose methods pass their arguments unchanged to a second APIInterface
 * obtained for a URL, returning that object's result where there is one. The delegate is looked up
 * once, in the constructor, through the static getConfigMasterFor, which callers can also use to
 * get the delegate without this wrapper. Exceptions from the delegate, checked or not, reach the
 * caller unchanged, and the wrapper keeps no state other than the delegate.
 */
package com.galrotor.management.configuration.remote;

import com.galrotor.management.common.util.ImplFactory;
import com.galrotor.management.configuration.APIInterface;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.Suite;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.net.URL;

/**
 * Delegates all configuration API calls to an implementation obtained for the given URL.
 */
public class ConfigMaster implements APIInterface
{
    
    /**
     * ImplFactory chooses the implementation for the APIInterface type and the URL, and the result
     * is cast, so a returned object of another type fails with a ClassCastException.
     */
    static public APIInterface getConfigMasterFor( URL url )
    {
        try
        {
            return (APIInterface) ImplFactory.getImplInstance( APIInterface.class, url );
        }
        catch ( ClassNotFoundException cnfe )
        {
            // A missing implementation class becomes an unchecked IllegalStateException that keeps
            // the original as its cause; initCause returns Throwable, hence the cast back.
            throw (IllegalStateException) new IllegalStateException( cnfe.getMessage() ).initCause( cnfe );
        }
    }
    
    //--------------------------------------------------------------------------------------------
    // Instance data
    //--------------------------------------------------------------------------------------------
    
    private final APIInterface              proxy;

    //--------------------------------------------------------------------------------------------
    // Constructor and helper methods
    //--------------------------------------------------------------------------------------------
    
    public ConfigMaster( URL url )
    {
        // The proxy is resolved once per instance and is final, so a ConfigMaster stays bound to
        // the implementation chosen for its URL; a lookup failure propagates out of the
        // constructor.
        this.proxy = getConfigMasterFor( url );
    }
    
    /**
     * The two delete overloads forward an element or a path string; neither is checked here, so
     * nulls are left to the delegate.
     */
    @Override
    public void delete( ConfigurationElement doomed ) 
        throws ConfigurationElementException, AMSCheckedException
    {
        this.proxy.delete( doomed );
    }

    @Override
    public void delete( String path ) 
        throws ConfigurationElementException, AMSCheckedException
    {
        this.proxy.delete( path );
    }

    /**
     * envID and userID are boxed and passed on as given, so null values reach the delegate
     * unchanged.
     */
    @Override
    public void deleteValues( ConfigurationElement doomed, Integer envID, Long userID ) 
        throws ConfigurationElementException, AMSCheckedException
    {
        this.proxy.deleteValues( doomed, envID, userID );
    }

    @Override
    public ConfigurationElement getElementByPath( String pathName )
        throws ConfigurationElementException, AMSCheckedException
    {
        return this.proxy.getElementByPath( pathName );
    }

    @Override
    public ConfigurationElement getElementForUserByPath( Long userId, String pathName ) 
        throws ConfigurationElementException, AMSCheckedException
    {
        return this.proxy.getElementForUserByPath( userId, pathName );
    }

    @Override
    public String getPathName( ConfigurationElement element )
        throws ConfigurationElementException, AMSCheckedException
    {
        return this.proxy.getPathName( element );
    }

    @Override
    public Suite getSuite() throws ConfigurationElementException, AMSCheckedException
    {
        return this.proxy.getSuite();
    }

    /**
     * insert identifies the parent by path while replace below identifies it by numeric id; both
     * pass parentOrder and child through unchanged.
     */
    @Override
    public void insert( String path, Integer parentOrder, ConfigurationElement child )
        throws ConfigurationElementException, AMSCheckedException
    {
        this.proxy.insert( path, parentOrder, child );
    }

    @Override
    public void setPreferences( ConfigurationElement updated, Long userId )
        throws ConfigurationElementException, AMSCheckedException
    {
        this.proxy.setPreferences( updated, userId );
    }

    @Override
    public void update( ConfigurationElement updated )
        throws ConfigurationElementException, AMSCheckedException
    {
        this.proxy.update( updated );
    }

    @Override
    public void validate( ConfigurationElement testing )
        throws ConfigurationElementException, AMSCheckedException
    {
        this.proxy.validate( testing );
    }

    @Override
    public void replace( Integer parentId, Integer parentOrder, ConfigurationElement child )
        throws ConfigurationElementException, AMSCheckedException
    {
        this.proxy.replace( parentId, parentOrder, child );
    }
}
