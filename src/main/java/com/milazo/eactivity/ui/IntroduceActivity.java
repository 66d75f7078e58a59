/*
 * Shows four built-in intro images in a SliderLayout that cycles through them with a
 * bottom-centred page indicator.
 */
package com.milazo.eactivity.ui;

import android.os.Bundle;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.milazo.eactivity.R;
import com.umeng.analytics.MobclickAgent;
import com.daimajia.slider.library.Animations.DescriptionAnimation;

public class IntroduceActivity extends BaseActivity {

    /**
     * Slides are added in this order; the slide count follows the length of this array.
     */
    private static int[] drawableIds = {R.drawable.introduce01,
            R.drawable.introduce02, R.drawable.introduce03,
            R.drawable.introduce04 };

    private SliderLayout slider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        initSlider();
    }

    public void initSlider() {
        slider = (SliderLayout) findViewById(R.id.slider);
        for (int i = 0; i < drawableIds.length; i++) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView.image(drawableIds[i])
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            slider.addSlider(textSliderView);
        }
        slider.setPresetTransformer(SliderLayout.Transformer.Default);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slider.setCustomAnimation(new DescriptionAnimation());
        // Sets the slider's cycle duration to 4000 ms.
        slider.setDuration(4000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports each resume and pause of this screen to MobclickAgent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
