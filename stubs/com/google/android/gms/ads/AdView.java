/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
 * serves. It makes no network call: every load answers on the main thread with a plain
 * placeholder ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A banner: once loaded it shows the placeholder text "Ad".
 */
public class AdView extends TextView {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers after the caller's own code has run, as the real load would.
     */
    public void loadAd(AdRequest adRequest) {
        post(() -> {
            setText("Ad");
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }
}
