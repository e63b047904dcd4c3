// Stand-in for the Facebook Audience Network SDK. No ad server is asked: a load with a placement id
// succeeds, one without fails, each answered later on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty())
                    listener.onError(NativeAd.this, new AdError("no placement id"));
                else
                    listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    public void destroy() {
    }
}
