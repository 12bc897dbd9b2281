package com.elnoren.network;

/**
 * Client-level settings handed to every OkHttp client the app builds; the app sets none beyond
 * the defaults yet.
 */
public class ClientConfig {
}
