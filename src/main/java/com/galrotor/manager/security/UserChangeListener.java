/*
 * Single-method callback through which implementations receive a UserChangeEvent.
 */
package com.galrotor.manager.security;

public interface UserChangeListener 
{
    public void userChangeChanged(UserChangeEvent uce);
}
