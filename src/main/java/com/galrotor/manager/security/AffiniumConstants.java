package com.galrotor.manager.security;

/**
 * Constants shared by the sign-on filters and their helpers, which implement this interface to
 * use them unqualified. (None is needed by the filters of the Platform at present.)
 */
public interface AffiniumConstants {
}
