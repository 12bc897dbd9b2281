/*
 * A unit of work that returns a value and may throw any Throwable.
 */
package com.elnoren.util;

/**
 * A piece of work that gives a value and may throw; run through {@link TaskRunner}.
 */
public interface ResultTask<T> {
    T run() throws Throwable;
}
