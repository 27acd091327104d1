package com.galrotor.management.common.util;

import java.net.URL;

/**
 * Implementations are created by ImplFactory with a no-argument constructor, so they need one that
 * is public.
 */
public interface IImplFactory {

    /**
     * Get implementation instance of the provided interface. This method is used for implementations which are returned
     * based on factory pattern and not just by instantiating some class.
     * @param intf  interface to get implementation for.
     * @param configUrl  configuration URL to get the instance for.
     * @return instance of the implementation class.
     */
    Object getImplInstance(final Class<?> intf, final URL configUrl);

}
