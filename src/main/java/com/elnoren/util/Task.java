/*
 * A void unit of work that may throw any Throwable.
 */
package com.elnoren.util;

/**
 * A piece of work that may throw; run through {@link TaskRunner}.
 */
public interface Task {
    void run() throws Throwable;
}
