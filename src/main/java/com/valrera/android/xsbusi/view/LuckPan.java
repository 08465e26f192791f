package com.valrera.android.xsbusi.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.Random;

/**
 * The luck wheel: sectors clockwise from the top, where a fixed pointer marks the winning sector.
 * Every spin pays the red packet that the server granted before it, so each sector shows that prize
 * and no amount. startAnim() spins it several turns to a random sector and then reports that
 * sector's label.
 */
public class LuckPan extends View {
    private static final int SECTORS = 8;
    private static final String LABEL = "红包";
    private static final int[] COLORS = {0xFFFFC107, 0xFFE53935};
    // Dark words on the yellow sectors, white on the red ones.
    private static final int[] TEXT_COLORS = {0xFF5D4037, Color.WHITE};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path pointer = new Path();
    private float angle;
    private LuckPanAnimEndCallBack callBack;

    public interface LuckPanAnimEndCallBack {
        void onAnimEnd(String luckNum);
    }

    public LuckPan(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLuckPanAnimEndCallBack(LuckPanAnimEndCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent (ProportionLinearLayout) measures its children only once with its own specs,
        // so the wheel keeps itself square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float sweep = 360f / SECTORS;
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.rotate(angle);
        paint.setTextSize(r / 6);
        oval.set(-r, -r, r, r);
        for (int i = 0; i < SECTORS; i++) {
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, i * sweep - 90, sweep, true, paint);
            canvas.save();
            canvas.rotate(i * sweep + sweep / 2);
            paint.setColor(TEXT_COLORS[i % TEXT_COLORS.length]);
            canvas.drawText(LABEL, 0, -r * 0.65f, paint);
            canvas.restore();
        }
        canvas.restore();
        pointer.reset();
        pointer.moveTo(getWidth() / 2f - r / 10, getHeight() / 2f - r);
        pointer.lineTo(getWidth() / 2f + r / 10, getHeight() / 2f - r);
        pointer.lineTo(getWidth() / 2f, getHeight() / 2f - r * 0.8f);
        pointer.close();
        paint.setColor(Color.DKGRAY);
        canvas.drawPath(pointer, paint);
    }

    public void startAnim() {
        final int index = new Random().nextInt(SECTORS);
        float sweep = 360f / SECTORS;
        // Sector index is centred at index * sweep + sweep / 2 clockwise from the top; turning
        // the wheel by 360 minus that brings it under the pointer.
        ValueAnimator animator = ValueAnimator.ofFloat(angle % 360, 360 * 6 - index * sweep - sweep / 2);
        animator.setDuration(3000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callBack != null) {
                    callBack.onAnimEnd(LABEL);
                }
            }
        });
        animator.start();
    }
}
