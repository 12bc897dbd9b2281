/*
 * Holds a band command code, the code before it, and its data as plain public fields.
 */
package com.elnoren.mobile.webapp;

/**
 * The band command in progress and the one before it.
 */
public class Cmd {
    public int cmd;
    public int lastCmd;
    public ExecutorData data;
}
