package com.soldevel.funfacts;

import android.os.Bundle;
import android.widget.TextView;

import app.ads.AdsActivity;

/** Shows the riddle given in EXTRA_KEY_RIDDLE, with the banner below it. */
public class DailyRiddleActivity extends AdsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_riddle);
        TextView riddleText = findViewById(R.id.riddle_text);
        riddleText.setText(getIntent().getStringExtra("EXTRA_KEY_RIDDLE"));
    }
}
