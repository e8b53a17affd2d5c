/*
 * Exposes one string key, which MapArrayList uses to keep elements unique.
 */
package com.belmero.java.api;

public interface Keyed {
    String getKey();
}
