/*
 * Declares an empty class with no fields, methods or comparison logic.
 */
package com.galrotor.manager.security;

public class RoleComparator {
}
