/*
 * A list and a cursor, next, drive the view: fill starts barrages while lanes are free, and the
 * end of each animation reuses that lane for the next entry, so each entry shows once, in list
 * order.
 */
package com.valrera.android.xsbusi.view.easybarrage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolls barrages across itself from right to left, at most maxBarrageSize at once, each in its
 * own lane. When one leaves, the next one of the list takes its lane.
 */
public class BarrageView extends FrameLayout {
    /**
     * The view keeps the caller's own list rather than a copy, so addBarrage appends to that list.
     */
    private List<Barrage> barrages = new ArrayList<>();
    private int maxBarrageSize = 1;
    /**
     * Index of the next barrage to show; it only grows, until setBarrages sets it back to 0.
     */
    private int next = 0;

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarrages(List<Barrage> barrages) {
        this.barrages = barrages;
        // Starting from 0 shows the new list from its beginning, while barrages already moving
        // keep running.
        next = 0;
        fill();
    }

    public void addBarrage(Barrage barrage) {
        barrages.add(barrage);
        fill();
    }

    public void setMaxBarrageSize(int maxBarrageSize) {
        // Raising the limit starts more lanes at once; lowering it stops no running barrage.
        this.maxBarrageSize = maxBarrageSize;
        fill();
    }

    private void fill() {
        // The lane is the current child count, so while no barrage has ended, lanes fill in order
        // 0, 1, 2.
        while (getChildCount() < maxBarrageSize && next < barrages.size()) {
            show(getChildCount());
        }
    }

    private void show(final int lane) {
        final TextView textView = new TextView(getContext());
        textView.setText(barrages.get(next++).getContent());
        textView.setSingleLine();
        // The width comes from measuring the plain text plus 1 px, so the view starts just past
        // the right edge and ends fully past the left edge.
        int textWidth = (int) textView.getPaint().measureText(textView.getText().toString()) + 1;
        LayoutParams params = new LayoutParams(textWidth, LayoutParams.WRAP_CONTENT);
        // A lane's top is height * lane / max; with height 300 and max 3, lane 1 starts at 100.
        // Before layout getHeight() is 0, so every lane starts at the top.
        params.topMargin = getHeight() * lane / maxBarrageSize;
        addView(textView, params);
        // The text moves from the view's right edge to one text width past its left edge, over 6 s
        // at constant speed.
        ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "translationX", getWidth(), -textWidth);
        animator.setDuration(6000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(textView);
                // A removed view (popup closed) takes no new barrages.
                if (isAttachedToWindow() && next < barrages.size()) {
                    // The same lane index is used again, so its top margin is worked out from the
                    // current height and limit.
                    show(lane);
                }
            }
        });
        animator.start();
    }
}
