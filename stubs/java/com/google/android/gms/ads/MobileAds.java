/*
 * Stand-in for Google's AdMob SDK (com.google.android.gms.ads), which is not served: no ads are
 * loaded here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
