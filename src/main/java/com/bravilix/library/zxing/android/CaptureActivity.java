package com.bravilix.library.zxing.android;

import android.os.Bundle;
import android.view.View;

import com.bravilix.library.zxing.view.ViewfinderView;
import com.milazo.eactivity.R;
import com.milazo.eactivity.ui.BaseActivity;
import com.umeng.fb.example.proguard.CameraManager;

/**
 * The scanner screen. There is no camera here, so no decode thread: the camera manager only
 * gives ViewfinderView its framing rects, and the view's activation-code area does the check-in.
 */
public class CaptureActivity extends BaseActivity {
    private ViewfinderView viewfinderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderView);
        viewfinderView.setCameraManager(new CameraManager(this));
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
