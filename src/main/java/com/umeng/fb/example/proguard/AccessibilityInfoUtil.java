package com.umeng.fb.example.proguard;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.pm.ResolveInfo;

/**
 * Helper for indirect access to {@link android.accessibilityservice.AccessibilityServiceInfo}.
 */
class AccessibilityInfoUtil {

    /**
     * Whether the service can retrieve the active window content.
     */
    public static boolean canRetrieveWindowContent(AccessibilityServiceInfo info) {
        // Each method here only forwards to one getter on info, so a null info throws
        // NullPointerException in every one.
        return info.getCanRetrieveWindowContent();
    }

    /**
     * The description of the {@link android.accessibilityservice.AccessibilityService}.
     */
    public static String getDescription(AccessibilityServiceInfo info) {
        return info.getDescription();
    }

    /**
     * The id of the {@link android.accessibilityservice.AccessibilityService}.
     */
    public static String getServiceId(AccessibilityServiceInfo info) {
        // Returns getId() under a different name.
        return info.getId();
    }

    /**
     * The {@link android.content.pm.ResolveInfo} of the
     * {@link android.accessibilityservice.AccessibilityService}.
     */
    public static ResolveInfo getResolveInfo(AccessibilityServiceInfo info) {
        return info.getResolveInfo();
    }

    /**
     * The settings activity name of the
     * {@link android.accessibilityservice.AccessibilityService}.
     */
    public static String getSettingsActivityName(AccessibilityServiceInfo info) {
        return info.getSettingsActivityName();
    }
}
