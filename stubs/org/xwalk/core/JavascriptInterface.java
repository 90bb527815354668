/*
 * Stand-in for Crosswalk (org.xwalk.core), a whole browser engine that cannot be had here: a plain
 * stand-in with only the members tv2 calls.
 */
package org.xwalk.core;


import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
