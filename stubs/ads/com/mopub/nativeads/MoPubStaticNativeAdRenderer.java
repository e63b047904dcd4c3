// Stand-in for the MoPub SDK: renders ads with a ViewBinder's layout.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
