/*
 * Stand-in for the ad service's banner, not rebuilt: a grey strip that serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE0E0E0);
    }

    /**
     * Empty here; the library's loadAd fetches and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
