// Stand-in for Google Mobile Ads (not rebuilt): initialising does nothing, no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
