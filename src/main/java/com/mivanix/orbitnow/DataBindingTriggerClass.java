/*
 * Declares an empty public class with no fields or methods.
 */
package com.mivanix.orbitnow;

public class DataBindingTriggerClass {
}
