/*
 * Draws the index keys in equal vertical slots and maps touches to those slots. init fills 30
 * labels, and onDraw sizes the text to fit a slot and highlights chosenIndex. onTouchEvent turns
 * the touch's y into a slot, reports each new key to the listener while the finger is down, and
 * clears the highlight on release.
 */
package com.milazo.eactivity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.milazo.eactivity.R;

/**
 * 城市列表右侧的字母索引: location, hot, all, A-Z, #. Touching or dragging over a key reports it.
 */
public class MyLetterListView extends View {

    private String[] letters;
    /**
     * -1 while no finger is on the bar, which is the only state with no key highlighted.
     */
    private int chosenIndex = -1;
    private Paint paint = new Paint();
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 3 text keys, 26 letters and "#" make the 30 slots that the draw and touch math divide
        // by.
        letters = new String[30];
        letters[0] = context.getString(R.string.location);
        letters[1] = context.getString(R.string.hot);
        letters[2] = context.getString(R.string.all);
        for (int i = 0; i < 26; i++) {
            letters[i + 3] = String.valueOf((char) ('A' + i));
        }
        letters[29] = "#";
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float singleHeight = (float) getHeight() / letters.length;
        // The text is 80% of a slot tall but never more than 45% of the bar's width; a 600 px
        // height gives 20 px slots, so the size is min(16, width × 0.45).
        paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.45f));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == chosenIndex ? Color.parseColor("#1377bd") : Color.GRAY);
            // The baseline sits a fifth of a slot above the slot's bottom; slot 0 with 20 px slots
            // draws at y 16.
            canvas.drawText(letters[i], width / 2f, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 600 and y 110 give 110 / 600 × 30 = 5.5, cast to 5, the slot for C; a y
        // below the bar gives 30 or more and is ignored below.
        int index = (int) (event.getY() / getHeight() * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of slot is reported, so dragging within one key calls the listener
                // once.
                if (index != chosenIndex && index >= 0 && index < letters.length) {
                    chosenIndex = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosenIndex = -1;
                invalidate();
                break;
        }
        // Consumes every event so the rest of the gesture's MOVE and UP events arrive here.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
