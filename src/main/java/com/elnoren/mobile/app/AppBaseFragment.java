package com.elnoren.mobile.app;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments that load data.
 */
public class AppBaseFragment extends Fragment {
}
