/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.belmero.java.util;

public class EmptyHolder {
}
