package com.valrera.android.xsbusi.view.task;

import android.app.Activity;

/**
 * The task page.
 */
public class DownloadActivity extends Activity {
}
