/*
 * Forwards each candidate point that the ZXing decoder reports to the ViewfinderView given at
 * construction, which queues it to be drawn on a later frame.
 */
package com.bravilix.library.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultCallback implements ResultPointCallback {
    private final ViewfinderView view;

    public ViewfinderResultCallback(ViewfinderView view) {
        this.view = view;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        this.view.addResultPoint(point);
    }
}
