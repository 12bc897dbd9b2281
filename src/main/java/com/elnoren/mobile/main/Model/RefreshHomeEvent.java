package com.elnoren.mobile.main.Model;

/**
 * Posted when the user's home page changed, e.g. a new invite code was added.
 */
public class RefreshHomeEvent {
}
