/*
 * Stand-in for Facebook's Audience Network SDK (com.facebook.ads): the ad events a caller hears.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);
}
