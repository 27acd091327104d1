/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.galrotor.manager.tools.count.console;

public class ApplicationCountRegistrationConsole 
{
}
