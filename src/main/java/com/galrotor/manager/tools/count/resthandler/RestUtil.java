/*
 * Declares an empty utility class with no fields or methods.
 */
package com.galrotor.manager.tools.count.resthandler;

public class RestUtil {
}
