/*
 * Loads a Facebook native ad into a caller-supplied container and shows it there. The ad is drawn
 * with the SDK's template renderer, which takes a height chosen from adSize and five colours. The
 * colours start from app resources and can be replaced through the setters. If a load fails, the
 * next INativeAd in a fallback chain is loaded instead, when one is set. isLoaded reports whether
 * the most recent load() has rendered its ad yet.
 */
package com.mopub.superad;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;

import org.melrera.linkvpn.c.f;

public class FacebookNativeView implements INativeAd {
    private int adSize;
    private Context context;
    private int colorBg;
    private int colorBtn;
    private int colorBtnText;
    private int colorDesc;
    private int colorTitle;
    private ViewGroup container;
    private INativeAd nextNativeAd;
    private NativeAd nativeAd;
    private String placementId;
    /**
     * True only between a successful render in onAdLoaded and the next call to load().
     */
    private boolean loaded = false;

    public FacebookNativeView(Context context, ViewGroup container, String placementId, int adSize)
    {
        this.context = context;
        this.container = container;
        this.placementId = placementId;
        this.adSize = adSize;
        Resources resources = context.getResources();
        this.colorBg = resources.getColor(R.color.native_bg);
        this.colorTitle = resources.getColor(R.color.native_title);
        this.colorDesc = resources.getColor(R.color.native_desc);
        this.colorBtn = resources.getColor(R.color.native_btn);
        this.colorBtnText = resources.getColor(R.color.native_btn_text);
    }

    public void setNextAd(INativeAd nextAd) {
        this.nextNativeAd = nextAd;
    }

    public void setColorBg(int colorBg)
    {
        this.colorBg = colorBg;
    }

    public void setColorTitle(int colorTitle)
    {
        this.colorTitle = colorTitle;
    }

    public void setColorDesc(int colorDesc)
    {
        this.colorDesc = colorDesc;
    }

    public void setColorBtnText(int colorBtnText)
    {
        this.colorBtnText = colorBtnText;
    }

    public void setColorBtn(int colorBtn)
    {
        this.colorBtn = colorBtn;
    }

    /**
     * Each call throws away the previous ad and builds a new NativeAd. That way, callbacks from an
     * ad replaced by a later load() can be recognised and ignored.
     */
    public void load() {
        // A container left with an earlier ad is emptied and hidden until the new ad arrives. An
        // empty container keeps whatever visibility it already has.
        if (this.container.getChildCount() > 0) {
            this.container.removeAllViews();
            this.container.setVisibility(View.GONE);
        }
        this.loaded = false;
        if (this.nativeAd != null)
            this.nativeAd.destroy();
        this.nativeAd = new NativeAd(this.context, this.placementId);
        this.nativeAd.setAdListener(new AdListener() {
            public void onError(Ad ad, AdError error) {
                f.a("facebook native fail: " + (error == null ? "" : error.getErrorMessage()));

                // The identity check drops errors from an ad that a later load() has already
                // replaced. Fallback happens only when a next ad has been set.
                if (ad == nativeAd && nextNativeAd != null)
                    nextNativeAd.load();
            }

            public void onAdLoaded(Ad ad) {
                if (ad == nativeAd) {
                    f.a("facebook native loaded");

                    // Maps adSize to a template height: 2 gives HEIGHT_120, 3 gives HEIGHT_300,
                    // and any other value, such as 0 or 1, keeps HEIGHT_100.
                    NativeAdView.Type type = NativeAdView.Type.HEIGHT_100;
                    if (adSize == 2) {
                        type = NativeAdView.Type.HEIGHT_120;
                    } else if (adSize == 3) {
                        type = NativeAdView.Type.HEIGHT_300;
                    }
                    // The colours are read when the ad finishes loading, not in load(). A setter
                    // called after load() but before this callback still takes effect.
                    NativeAdViewAttributes attributes = new NativeAdViewAttributes().setBackgroundColor(colorBg).setTitleTextColor(colorTitle).setDescriptionTextColor(colorDesc).setButtonColor(colorBtn).setButtonTextColor(colorBtnText);

                    View view = NativeAdView.render(context, nativeAd, type, attributes);

                    // Clears any earlier registration so that only the freshly rendered view is
                    // tied to this ad's interaction tracking.
                    nativeAd.unregisterView();
                    nativeAd.registerViewForInteraction(view);
                    container.addView(view);
                    container.setVisibility(View.VISIBLE);

                    loaded = true;
                }
            }

            public void onAdClicked(Ad ad)
            {
            }
        });
        this.nativeAd.loadAd();
    }

    public boolean isLoaded() {
        return this.loaded;
    }
}
