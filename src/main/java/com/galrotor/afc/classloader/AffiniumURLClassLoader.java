package com.galrotor.afc.classloader;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * A URL class loader for client libraries that the class loader cache keeps per client key.
 * Made without URLs it simply hands on to its parent.
 */
public class AffiniumURLClassLoader extends URLClassLoader {

    public AffiniumURLClassLoader(ClassLoader parent) {
        super(new URL[0], parent);
    }
}
