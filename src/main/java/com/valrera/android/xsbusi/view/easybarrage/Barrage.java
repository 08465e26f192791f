/*
 * Holds one barrage's styled text, fixed at construction, for BarrageView.
 */
package com.valrera.android.xsbusi.view.easybarrage;

import android.text.Spanned;

public class Barrage {
    private final Spanned content;

    public Barrage(Spanned content) {
        this.content = content;
    }

    public Spanned getContent() {
        return content;
    }
}
