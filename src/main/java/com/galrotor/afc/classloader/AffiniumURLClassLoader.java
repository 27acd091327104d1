package com.galrotor.afc.classloader;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * A URL class loader for client libraries (for example JDBC drivers) that are loaded at run
 * time; URLs can be added after it is created. Without URLs it simply hands on to its parent.
 */
public class AffiniumURLClassLoader extends URLClassLoader {

    public AffiniumURLClassLoader(ClassLoader parent) {
        super(new URL[0], parent);
    }

    public AffiniumURLClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public AffiniumURLClassLoader(URL[] urls) {
        super(urls);
    }

    /** Adds a URL to search for classes and resources. */
    public void addURL(URL url) {
        super.addURL(url);
    }
}
