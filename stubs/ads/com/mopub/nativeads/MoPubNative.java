// Stand-in for the MoPub SDK. No ad server is asked: a request with a unit id loads an ad, one
// without fails, each answered later on the main thread.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty())
                    listener.onNativeFail(NativeErrorCode.EMPTY_AD_UNIT_ID);
                else
                    listener.onNativeLoad(new NativeAd(renderer.viewBinder));
            }
        });
    }
}
