/*
 * Stand-in for the ad service's listener: it is never called, since no ad is ever loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
