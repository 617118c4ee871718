/*
 * One-method contract that is looked up by its type, as the tests do with get(i.class), to read
 * the string.
 */
package com.google.firebase.q;

/** Gives the user agent string. */
public interface i {
    String a();
}
