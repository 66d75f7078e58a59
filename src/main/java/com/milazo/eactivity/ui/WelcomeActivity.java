package com.milazo.eactivity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.milazo.eactivity.R;
import com.milazo.eactivity.model.Load;

/**
 * First-launch intro: IntroduceActivity's slides with an enter button laid over them. Entering
 * marks the first launch as done and opens the main tabs with the same load data.
 */
public class WelcomeActivity extends IntroduceActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(getLayoutInflater().inflate(R.layout.activity_welcome, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.welcomeEnterBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // NEW_LoadingActivity shows this screen while FIRST_LOGIN_KEY is missing or true.
        getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE).edit().putBoolean(FIRST_LOGIN_KEY, false).commit();

        Load loadData = getIntent().getExtras().getParcelable("loadData");
        Intent intent = new Intent(this, NEW_MainActivity.class);
        intent.putExtra("loadData", loadData);
        startActivity(intent);
        finish();
    }
}
