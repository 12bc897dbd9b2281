package com.elnoren.study.account.model;

/**
 * The fanya (course platform) account.
 */
public class CxFanya extends BoundModule {
}
