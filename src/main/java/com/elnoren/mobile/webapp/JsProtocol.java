/*
 * Kept at run time so JsBridge can match a page's name to a class, and BaseJsProtocol can read its
 * own name when answering.
 */
package com.elnoren.mobile.webapp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a web page bridge handler with the protocol name that the page sends.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsProtocol {
    String name();
}
