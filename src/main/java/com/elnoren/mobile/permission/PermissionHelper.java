/*
 * Checks one permission and reports through the callback: overlay permission is tested with
 * Settings.canDrawOverlays, any other with checkSelfPermission. If already granted, only onGranted
 * runs. Otherwise it toasts the rationale, starts the matching request with requestCode, the
 * overlay settings page for this package or the runtime dialog, and calls onDenied at once, before
 * the user answers. The user's answer returns through the fragment's result callbacks under
 * requestCode.
 */
package com.elnoren.mobile.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.fanzhou.util.ToastUtil;

/**
 * 权限申请。悬浮窗权限（SYSTEM_ALERT_WINDOW）由系统设置页给出，其余按运行时权限申请。
 */
public class PermissionHelper {
    public interface PermissionCallback {
        void onGranted(String permission);

        void onDenied(String permission);
    }

    public static void request(Fragment fragment, String permission, String rationale, int requestCode, PermissionCallback callback) {
        Context context = fragment.getContext();
        boolean granted;
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            granted = Settings.canDrawOverlays(context);
        } else {
            granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted(permission);
            return;
        }
        ToastUtil.showToast(context, rationale);
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())), requestCode);
        } else {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
        callback.onDenied(permission);
    }
}
