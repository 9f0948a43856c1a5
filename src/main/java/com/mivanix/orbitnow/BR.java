/*
 * Declares a single constant, _all, whose value is zero.
 */
package com.mivanix.orbitnow;

public class BR {
  public static final int _all = 0;

}
