/*
 * An empty marker interface with no methods, so implementing it adds nothing.
 */
package com.mivanix.orbitnow.interfaces;

public interface DateItemClicked {
}
