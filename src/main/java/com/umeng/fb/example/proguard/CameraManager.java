package com.umeng.fb.example.proguard;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Stand-in for the scanner's camera manager. The camera is a device, so no camera is opened: the
 * framing rect is worked out from the screen size alone, and the preview is taken to be the
 * screen, so the rect in preview coordinates equals the framing rect.
 */
public class CameraManager {

    private Rect framingRect;

    public CameraManager(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A centred square, 5/8 of the screen width.
        int size = dm.widthPixels * 5 / 8;
        int left = (dm.widthPixels - size) / 2;
        int top = (dm.heightPixels - size) / 2;
        framingRect = new Rect(left, top, left + size, top + size);
    }

    /**
     * 扫描框 (screen coordinates)
     */
    public Rect getFramingRect() {
        return framingRect;
    }

    /**
     * 扫描框 (preview coordinates)
     */
    public Rect getFramingRectInPreview() {
        return new Rect(framingRect);
    }
}
