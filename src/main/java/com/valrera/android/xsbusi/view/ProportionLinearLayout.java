/*
 * Extends RelativeLayout so that its height follows its measured width by a ratio read from the
 * proportionWidth and proportionHeight XML attributes, each defaulting to 1, which gives a square.
 */
package com.valrera.android.xsbusi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valrera.android.sdk.R;

public class ProportionLinearLayout extends RelativeLayout {

    /* 对加入其中的自定义布局设置宽高比例 */
    private int proportionWidth;
    private int proportionHeight;

    public ProportionLinearLayout(Context context) {
        this(context, null);
    }

    public ProportionLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProportionLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // defStyle is passed as the default style attribute; recycle below must come after both
        // reads, since it hands the TypedArray back to a shared pool.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProportionLinearLayout, defStyle, 0);

        this.proportionWidth = a.getInteger(R.styleable.ProportionLinearLayout_proportionWidth, 1);
        this.proportionHeight = a.getInteger(R.styleable.ProportionLinearLayout_proportionHeight, 1);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure still measures the children against the original specs; only this view's
        // own size is replaced, and the width is taken from the spec size whatever its mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Integer division, e.g. width 1920, 16 and 9 give 1080. A zero proportionWidth throws
        // ArithmeticException.
        int measuredHeight = width * proportionHeight / proportionWidth;

        setMeasuredDimension(width, measuredHeight);
    }
}
