// Stand-in for the MoPub SDK, which can't be had here: renders ads with a ViewBinder's layout.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
