/*
 * Stand-in for the ad service's listener, not rebuilt.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
