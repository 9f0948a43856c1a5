/*
 * init does no work and returns this same instance, so calls can be chained.
 */
package com.mivanix.orbitnow.middleware;

public class ContentResolverManager {

    public ContentResolverManager init() {
        return this;
    }
}
