package com.valrera.android.sdk;

import android.app.Activity;

/**
 * The splash page that UnityNative.OnGameStart starts.
 */
public class SplashActivity extends Activity {
}
