/*
 * Copies JNDI environment entries under java:comp/env into JVM system properties and returns how
 * many it set. For each binding name that is not already a system property, it uses the matching
 * entry from the environment-variable map if there is one, otherwise the bound object's string
 * form.
 */
package com.galrotor.manager.web.auth.util;

import com.galrotor.manager.utils.EnvUtil;

import java.util.Map;

import javax.naming.Binding;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * Unica property handler for system properties
 *
 */
public class SystemPropertiesHandler {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    public static int populateSystemProperties() {
        int count = 0;
        
        Map envVars = EnvUtil.getEnvVars();
        try{
            InitialContext ic = new InitialContext();
            NamingEnumeration bindings = ic.listBindings("java:comp/env");
            while (bindings.hasMore()) {
                Binding binding = (Binding)bindings.next();
                String key = binding.getName();
                // Properties already set are left as they are and are not counted.
                if( System.getProperty(key)==null){ // do not override existing system property
                    // Handling environments variables
                    if (envVars.containsKey(key)) {
                        // An environment variable with the same name wins over the JNDI value.
                        System.setProperty(key, (String) envVars.get(key));
                    } else {
                    	// default environment variables
                        System.setProperty(key, binding.getObject().toString());
                    }

                    count++;
                }
            }
        }
        catch(NamingException e){
            // A naming failure ends the scan, but properties set before it stay set and the
            // partial count is still returned.
            e.printStackTrace();
        }
        return count;
    }
}
