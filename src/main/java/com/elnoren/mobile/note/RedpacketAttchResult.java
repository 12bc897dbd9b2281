package com.elnoren.mobile.note;

/**
 * The answer to attaching a note to red packets; the app reads nothing from it.
 */
public class RedpacketAttchResult {
}
