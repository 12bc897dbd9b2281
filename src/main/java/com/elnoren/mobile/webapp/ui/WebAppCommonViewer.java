package com.elnoren.mobile.webapp.ui;

/**
 * The web page screen that pages outside the app's own web apps open in (live replays, the
 * invite code's "choose unit" page); it shows its extra "webViewerParams" as
 * {@link WebAppViewerActivity} does.
 */
public class WebAppCommonViewer extends WebAppViewerActivity {
}
