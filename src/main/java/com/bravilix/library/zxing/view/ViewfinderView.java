/*
 * Draws the scanning overlay over the camera preview: a mask around CameraManager's framing
 * rectangle, corner bars, status text, a tappable activation strip, a moving laser bitmap and the
 * candidate points passed to addResultPoint. onDraw paints only after setCameraManager supplies a
 * manager whose two rectangles are non-null, and until a result bitmap is set it posts its own
 * redraw every FRAME_DELAY_MS. addResultPoint and onDraw share the point list and synchronize on
 * the list object. A tap on the strip opens LoginActivity or a key dialog whose OK button sends
 * the key through checkCaptcha.
 */
package com.bravilix.library.zxing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.Default;
import com.milazo.eactivity.ui.BaseActivity;
import com.milazo.eactivity.ui.LoginActivity;
import com.google.gson.Gson;
import com.google.zxing.ResultPoint;
import com.umeng.fb.example.proguard.SessionHelper;
import com.umeng.fb.example.proguard.CameraManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 这里是扫描时的自定义框架
 */
public final class ViewfinderView extends View {

    private static final int[] LASER_ALPHAS = {0, 64, 128, 192, 255, 192, 128, 64};
    /**
     * Delay before the next scheduled redraw; 80 ms gives about 12 frames per second for the laser
     * and point animation.
     */
    private static final long FRAME_DELAY_MS = 80L;
    /**
     * Radius in pixels of a current candidate point. Points from the previous frame use half of it
     * (3), and the scheduled redraw region is widened by it on each side so circles centred on the
     * frame edge are covered.
     */
    private static final int POINT_RADIUS = 6;
    /**
     * Alpha out of 255 for the result bitmap and current points; previous points use half of it,
     * 80.
     */
    private static final int BITMAP_ALPHA = 160;
    /**
     * Cap on queued points: once the list passes 20, addResultPoint drops the oldest entries and
     * keeps the newest 10.
     */
    private static final int MAX_RESULT_POINTS = 20;
    /**
     * Pixels the laser moves down per frame; at 80 ms per frame that is about 62 pixels per
     * second.
     */
    private final int scanStep = 5;
    /**
     * Endpoint used by checkCaptcha, formed from BaseActivity.baseUrl when the class is
     * initialized.
     */
    private static final String CAPTCHA_CHECK_URL =
            BaseActivity.baseUrl+"/app/yl_api/captcha_check";

    private CameraManager cameraManager;
    private final Paint paint;
    /**
     * While non-null, onDraw shows this bitmap inside the frame with the result color around it
     * and stops scheduling redraws; clearResultImage recycles it, so callers must not reuse a
     * bitmap after handing it over.
     */
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int laserColor;
    private final int pointColor;
    private final int statusTextColor;
    /**
     * Current top of the laser bitmap in view pixels; 0 marks it as unplaced, and the next draw
     * moves it to the frame top.
     */
    private int scanLineY;
    private int resultPointCount;
    /**
     * Points gathered since the last frame. addResultPoint appends to it, and onDraw swaps in a
     * fresh list each time it is non-empty; each list object is its own lock.
     */
    private List<ResultPoint> resultPoints;
    /**
     * The batch drawn brightly in the last frame. It is drawn once more, smaller and fainter, and
     * set to null when a frame finds no new points.
     */
    private List<ResultPoint> previousResultPoints;
    /**
     * Bounds of the activation strip in view coordinates, written by drawActivationView on each
     * animated frame and read by onTouchEvent. Until the first such frame all four are 0, so no
     * tap can fall inside.
     */
    private int activationLeft;
    private int activationRight;
    private int activationTop;
    private int activationBottom;
    private RequestQueue requestQueue;
    private Gson gson;
    /**
     * Last reply parsed by checkCaptcha, replaced on every response.
     */
    private Default captchaResult;
    /**
     * OK button of activationDialog, enabled only while the key field holds non-blank text.
     */
    private View positiveButton;
    private EditText activationEditText;
    /**
     * Built on the first tap and reused afterwards, so the typed key stays between showings.
     */
    private MaterialDialog activationDialog;
    private MaterialDialog extraDialog;
    /**
     * Drawn stretched to the frame width and 30 pixels tall, with its top at scanLineY.
     */
    Bitmap laserBitmap;

    /**
     * Each instance gets its own Volley queue, which runs while the view is attached to a window,
     * and decodes the laser bitmap once.
     */
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.requestQueue = Volley.newRequestQueue(this.getContext());
        this.gson = new Gson();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = this.getResources();
        // Colors are read once here. The result color replaces the mask color while a result
        // bitmap is shown.
        this.maskColor = resources.getColor(R.color.viewfinder_mask);
        this.resultColor = resources.getColor(R.color.result_view);
        this.laserColor = resources.getColor(R.color.viewfinder_laser);
        this.pointColor = resources.getColor(R.color.possible_result_points);
        this.statusTextColor = resources.getColor(R.color.status_text);
        this.resultPointCount = 0;
        this.resultPoints = new ArrayList(5);
        this.previousResultPoints = null;
        this.laserBitmap = BitmapFactory.decodeResource(resources,
                R.drawable.scan_light);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting after the superclass and stopping before it, in onDetachedFromWindow, ties the
        // queue's dispatchers to the time the view is attached.
        this.requestQueue.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.requestQueue.stop();
        super.onDetachedFromWindow();
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Paints one frame. The mask is four rectangles around framingRect whose right and bottom
     * edges count as inside, hence the +1. Example: a frame (100,200)-(380,480) on a 480x800
     * canvas gives a band over rows 0..200, side bands over x 0..100 and 381..480 for rows
     * 200..481, and a bottom band over rows 481..800.
     */
    @SuppressLint(value = {"DrawAllocation"})
    public void onDraw(Canvas canvas) {
        // With no manager or no rectangles nothing is drawn and no redraw is posted, so the
        // animation only starts when a redraw is requested from elsewhere.
        if (this.cameraManager != null) {
            Rect framingRect = this.cameraManager.getFramingRect();
            Rect previewFramingRect = this.cameraManager.getFramingRectInPreview();
            if (framingRect != null && previewFramingRect != null) {
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                this.paint.setColor(
                        this.resultBitmap != null ? this.resultColor : this.maskColor);
                canvas.drawRect(0.0f, 0.0f, width,
                        framingRect.top, this.paint);
                canvas.drawRect(0.0f, framingRect.top,
                        framingRect.left,
                        framingRect.bottom + 1, this.paint);
                canvas.drawRect(framingRect.right + 1,
                        framingRect.top, width,
                        framingRect.bottom + 1, this.paint);
                canvas.drawRect(0.0f, framingRect.bottom + 1,
                        width, height, this.paint);
                // With a result bitmap the frame shows it at alpha 160 and no redraw is posted,
                // which freezes the overlay until clearResultImage invalidates again.
                if (this.resultBitmap != null) {
                    this.paint.setAlpha(BITMAP_ALPHA);
                    canvas.drawBitmap(this.resultBitmap, null, framingRect,
                            this.paint);
                } else {
                    // The helpers share this.paint, and each sets only the color, size or style it
                    // needs, so later drawing inherits what earlier calls left, such as FILL style
                    // and a 2-pixel stroke width.
                    this.drawFrameCorners(canvas, framingRect);
                    this.drawStatusText(canvas, framingRect, width);
                    this.drawActivationView(canvas, framingRect, width);
                    this.drawScanLine(canvas, framingRect);
                    // Points arrive in preview-frame coordinates; scaling by the ratio of the two
                    // rectangles maps them to view pixels. Example: a 280-pixel view frame over a
                    // 560-pixel preview frame gives 0.5, so a point at x 300 is drawn at frameLeft
                    // + 150.
                    float scaleX =
                            ((float) framingRect.width()) / ((float) previewFramingRect.width());
                    float scaleY = ((float) framingRect.height()) /
                            ((float) previewFramingRect.height());
                    // Local snapshots keep drawing on the lists as they were at the start of this
                    // frame, while the fields are reassigned below.
                    List<ResultPoint> currentPossible = this.resultPoints;
                    List<ResultPoint> currentLast = this.previousResultPoints;
                    int frameLeft = framingRect.left;
                    int frameTop = framingRect.top;
                    if (currentPossible.isEmpty()) {
                        this.previousResultPoints = null;
                    } else {
                        // A new list is swapped in before drawing, so points added from now on go
                        // to the next frame. The synchronized block covers an addResultPoint that
                        // fetched the old list just before the swap.
                        this.resultPoints = new ArrayList(5);
                        this.previousResultPoints = currentPossible;
                        this.paint.setColor(pointColor);
                        this.paint.setAlpha(BITMAP_ALPHA);

                        synchronized (currentPossible) {
                            Iterator<ResultPoint> iterator = currentPossible.iterator();

                            while (iterator.hasNext()) {
                                ResultPoint point = iterator.next();
                                canvas.drawCircle(((int) (point.getX() *
                                scaleX) + frameLeft), ((int) (point.getY() *
                                scaleY) + frameTop), POINT_RADIUS, this.paint);
                            }
                        }
                    }

                    // Points from the previous batch are drawn at half radius and half alpha,
                    // giving each batch one bright frame followed by one faint one.
                    if (currentLast != null) {
                        this.paint.setColor(pointColor);
                        this.paint.setAlpha(BITMAP_ALPHA / 2);
                        synchronized (currentLast) {
                            Iterator<ResultPoint> lastIterator =
                                    currentLast.iterator();

                            while (lastIterator.hasNext()) {
                                ResultPoint point = lastIterator.next();
                                canvas.drawCircle(
                                        ((int) (point.getX() * scaleX) + frameLeft),
                                        ((int) (point.getY() * scaleY) + frameTop), POINT_RADIUS / 2, this.paint);
                            }
                        }
                    }

                    // Only the frame plus a POINT_RADIUS margin on each side is requested, which
                    // is enough to cover points centred on the frame edge.
                    this.postInvalidateDelayed(FRAME_DELAY_MS, framingRect.left - POINT_RADIUS,
                            framingRect.top - POINT_RADIUS,
                            framingRect.right + POINT_RADIUS,
                            framingRect.bottom + POINT_RADIUS);
                }
            }
        }
    }

    /**
     * Outlines the frame with a 2-pixel white stroke, then fills eight bars, two per corner, 10
     * pixels thick and 45 long, just outside the frame edges so each corner forms an L. Example:
     * for a frame at (100,200) the top-left bars span x 90..100, y 200..245 and x 90..145, y
     * 190..200.
     */
    private void drawFrameCorners(Canvas canvas, Rect frame) {
        int cornerThickness = 10;
        int cornerLength = 45;
        this.paint.setColor(Color.WHITE);
        this.paint.setStrokeWidth(2.0f);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(frame, this.paint);
        this.paint.setColor(Color.parseColor("#1377bd"));
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(frame.left - cornerThickness, frame.top,
                frame.left, frame.top + cornerLength, this.paint);
        canvas.drawRect(frame.left - cornerThickness, frame.top - cornerThickness,
                frame.left + cornerLength, frame.top, this.paint);
        canvas.drawRect(frame.right, frame.top,
                frame.right + cornerThickness, frame.top + cornerLength, this.paint);
        canvas.drawRect(frame.right - cornerLength, frame.top - cornerThickness,
                frame.right + cornerThickness, frame.top, this.paint);
        canvas.drawRect(frame.left - cornerThickness,
                frame.bottom - cornerLength, frame.left,
                frame.bottom, this.paint);
        canvas.drawRect(frame.left - cornerThickness, frame.bottom,
                frame.left + cornerLength, frame.bottom + cornerThickness,
                this.paint);
        canvas.drawRect(frame.right, frame.bottom - cornerLength,
                frame.right + cornerThickness, frame.bottom, this.paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom,
                frame.right + cornerThickness, frame.bottom + cornerThickness,
                this.paint);
    }

    /**
     * Centres the status string with its baseline 80 pixels below the frame bottom, and a green
     * "or" 50 pixels lower. Text size is 14 scaled by the smaller of screenWidth/480 and
     * screenHeight/800; for 1080x1920 that is min(2.25, 2.4) = 2.25, and 31.5 rounds to 32.
     */
    private void drawStatusText(Canvas canvas, Rect frame, int width) {
        String statusText =
                this.getResources().getString(R.string.viewfinderview_status_text);
        int gap = 80;
        int textPadding = 50;
        int scaleProportion = 14;
        int scaleSize =
                Math.round(scaleProportion * Math.min((BaseActivity.screenWidth / 480.0f),
                        (BaseActivity.screenHeight / 800.0f)));
        this.paint.setColor(this.statusTextColor);
        this.paint.setTextSize(scaleSize);
        int textWidth = (int) paint.measureText(statusText);
        canvas.drawText(statusText, (width - textWidth) / 2,
                gap + frame.bottom, this.paint);
        this.paint.setColor(Color.GREEN);
        this.paint.setTextSize(scaleSize);
        textWidth = (int) paint.measureText("or");
        canvas.drawText("or", (width - textWidth) / 2,
                (gap + frame.bottom) + textPadding, this.paint);
    }

    /**
     * Inflates the activation layout, lays it out at the frame's width and its own measured
     * height, and draws its drawing cache horizontally centred 180 pixels below the frame bottom
     * (the 80 gap plus 100). It then records the bounds that onTouchEvent tests, taking the
     * horizontal bounds from the frame's left and right edges.
     */
    private void drawActivationView(Canvas canvas, Rect frame, int width) {
        int frameWidth = frame.right - frame.left;
        this.activationLeft = frame.left;
        this.activationRight = frame.right;
        View activationView = View.inflate(this.getContext(),
                R.layout.activation_text_lay, null);
        activationView.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        activationView.layout(0, 0, frameWidth,
                activationView.getMeasuredHeight());
        activationView.buildDrawingCache();
        canvas.drawBitmap(activationView.getDrawingCache(),
                (width - frameWidth) / 2,
                (80 + frame.bottom) + 100, this.paint);
        this.activationTop = 80 + frame.bottom + 100;
        this.activationBottom = this.activationTop + activationView.getMeasuredHeight();
    }

    /**
     * Moves the laser 5 pixels per frame and wraps it to the frame top once its top reaches
     * frame.bottom. Example: with top 200 and bottom 480 it is drawn at 205, 210, ..., 480, and
     * the next frame resets it to 200, so one sweep takes 57 frames, about 4.6 seconds.
     */
    private void drawScanLine(Canvas canvas, Rect frame) {
        if (this.scanLineY == 0) {
            this.scanLineY = frame.top;
        }

        if (this.scanLineY >= frame.bottom) {
            this.scanLineY = frame.top;
        } else {
            this.scanLineY = this.scanLineY + this.scanStep;
        }

        Rect scanFrame =
                new Rect(frame.left, this.scanLineY, frame.right, this.scanLineY + 30);
        canvas.drawBitmap(this.laserBitmap, null, scanFrame, this.paint);
    }

    /**
     * The field is cleared before the bitmap is recycled, so the next onDraw sees no bitmap and
     * returns to the animated branch, which invalidate triggers.
     */
    public void clearResultImage() {
        Bitmap lastResult = this.resultBitmap;
        this.resultBitmap = null;
        if (lastResult != null) {
            lastResult.recycle();
        }

        this.invalidate();
    }

    /**
     * The view takes over the bitmap: the next draw shows it and stops animating, and
     * clearResultImage later recycles it.
     */
    public void setResultImage(Bitmap barcode) {
        this.resultBitmap = barcode;
        this.invalidate();
    }

    /**
     * The list reference is read once and then locked, so if onDraw swaps lists meanwhile the
     * point lands in the batch that is being drawn.
     */
    public void addResultPoint(ResultPoint point) {
        List<ResultPoint> resultPoints = this.resultPoints;
        synchronized (resultPoints) {
            resultPoints.add(point);
            int size = resultPoints.size();
            // Example: adding the 21st point clears subList(0, 11), leaving the newest 10.
            if (size > MAX_RESULT_POINTS) {
                resultPoints.subList(0, size - MAX_RESULT_POINTS / 2).clear();
            }

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is inspected, and the event always goes on to the superclass, so the
        // return value is the superclass's.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Strict comparisons leave the edges out, and the bounds come from the most
                // recently drawn frame.
                if (event.getX() > this.activationLeft &&
                        event.getX() < this.activationRight &&
                        event.getY() > this.activationTop &&
                        event.getY() < this.activationBottom) {

                    SharedPreferences prefs =
                            this.getContext().getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
                    // If the stored authentication value is missing or equals the empty default,
                    // LoginActivity is started instead of the dialog.
                    String  authentication = prefs.getString("authentication", "");
                    if (authentication.equals("")){
                        Intent intent = new Intent(this.getContext(), LoginActivity.class);
                        this.getContext().startActivity(intent);
                    }else {
                        this.showActivationDialog();
                    }
                }

                break;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Builds the dialog on the first call and shows the same instance afterwards. OK starts
     * disabled, and a text watcher enables it only while the trimmed input is non-empty, so OK
     * does not send a blank key.
     */
    private void showActivationDialog() {
        if (this.activationDialog == null) {
            this.activationDialog =
                    new MaterialDialog.Builder(this.getContext()).title(
                            R.string.activation_key).customView(
                            R.layout.dialog_edittext, true).positiveText(
                            android.R.string.ok).negativeText(
                                    android.R.string.cancel).callback(
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                        }

                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            // The untrimmed text is sent; trimming only decides
                                            // whether OK is enabled.
                                            ViewfinderView.this.checkCaptcha(
                                                    ViewfinderView.this.activationEditText.getText().toString());
                                        }
                                    }).build();
            // The button is looked up once and stored in a field, which the watcher below reads on
            // every edit.
            this.positiveButton =
                    this.activationDialog.getActionButton(DialogAction.POSITIVE);
            this.activationEditText = (EditText) this.activationDialog.getCustomView().findViewById(
                    R.id.activation);
            this.activationEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence text, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before,
                                          int count) {
                    positiveButton.setEnabled(text.toString().trim().length() > 0);
                }
            });
            this.positiveButton.setEnabled(false);
        }

        this.activationDialog.show();
    }

    /**
     * Sends a GET with the encoded captcha and the stored token, which is empty if
     * absent. The response is parsed into Default, and its message is shown only when handleResponseCode returns
     * true.
     */
    public void checkCaptcha(String captcha) {
        SharedPreferences prefs =
                this.getContext().getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap();
        // Values are percent-encoded here because buildRequestUrl appends them as they are.
        params.put("captcha", Uri.encode(captcha));
        params.put("token", Uri.encode(prefs.getString("token", "")));
        String url = this.buildRequestUrl(CAPTCHA_CHECK_URL, params);
        // Volley delivers both listeners on the main thread, so the toasts and context access
        // below run on the UI thread.
        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("ViewfinderView", "captchaCheck : " + response);
                        captchaResult = ViewfinderView.this.gson.fromJson(response, Default.class);
                        if (SessionHelper.handleResponseCode(captchaResult.getCode(), captchaResult.getDetails(), ViewfinderView.this.getContext())) {
                            Toast.makeText(ViewfinderView.this.getContext(), captchaResult.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every network or HTTP failure shows the same message; the error is not
                        // inspected.
                        Toast.makeText(ViewfinderView.this.getContext(), R.string.net_work_error, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            // Volley asks for headers when it sends the request, so the cookie stored at send time
            // is used.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences prefs =
                        ViewfinderView.this.getContext().getSharedPreferences(
                                BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
                Map<String, String> headers = new HashMap();
                headers.put(BaseActivity.COOKIE_HEADER, prefs.getString("cookie", ""));
                return headers;
            }
        };
        this.requestQueue.add(request);
    }

    /**
     * Appends each entry as key=value followed by '&', then drops the final character. Example:
     * "u" with captcha=ab and token=xy gives "u?captcha=ab&token=xy" or the reverse order, since
     * HashMap order is unspecified; with no entries only the '?' is dropped, returning the url
     * unchanged.
     */
    public String buildRequestUrl(String url, HashMap<String, Object> urlParams) {
        StringBuilder builder = new StringBuilder(url);
        builder.append("?");
        for (Map.Entry<String, Object> entry : urlParams.entrySet()) {
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
            builder.append("&");
        }
        String requestUrl = builder.toString();
        return requestUrl.substring(0, requestUrl.length() - 1);
    }
}
