package com.valrera.android.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stands for the Unity game's main activity (the launcher): an empty screen on which the SDK
 * shows its popups and ads.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
