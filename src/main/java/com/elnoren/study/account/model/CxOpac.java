package com.elnoren.study.account.model;

/**
 * The library account.
 */
public class CxOpac extends BoundModule {
}
