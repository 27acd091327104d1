/*
 * Properties subtype used as a distinct credential type.
 */
package com.galrotor.afc.security;

import java.util.Properties;

public class AffiniumCredential extends Properties
{
    private static final long serialVersionUID = 7L;
}
