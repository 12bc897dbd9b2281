package com.elnoren.mobile.app;

/**
 * The base of the app's pushed pages.
 */
public class AppBaseActivity extends BaseFragmentActivity {
}
