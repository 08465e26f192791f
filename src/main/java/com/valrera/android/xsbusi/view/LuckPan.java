package com.valrera.android.xsbusi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The luck wheel.
 */
public class LuckPan extends View {
    private LuckPanAnimEndCallBack callBack;

    public interface LuckPanAnimEndCallBack {
        void onAnimEnd(String luckNum);
    }

    public LuckPan(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLuckPanAnimEndCallBack(LuckPanAnimEndCallBack callBack) {
        this.callBack = callBack;
    }

    public void startAnim() {
    }
}
