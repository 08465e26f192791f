package com.valrera.android.xsbusi.view.easybarrage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolls barrages across itself.
 */
public class BarrageView extends FrameLayout {
    private List<Barrage> barrages = new ArrayList<>();
    private int maxBarrageSize = 1;

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarrages(List<Barrage> barrages) {
        this.barrages = barrages;
    }

    public void addBarrage(Barrage barrage) {
        barrages.add(barrage);
    }

    public void setMaxBarrageSize(int maxBarrageSize) {
        this.maxBarrageSize = maxBarrageSize;
    }
}
