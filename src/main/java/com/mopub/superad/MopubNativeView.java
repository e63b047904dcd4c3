/*
 * Requests a MoPub static native ad and inflates it into a parent view through a layout binder.
 * The class is its own network listener, passed to MoPubNative in the constructor. On success it
 * renders into the parent; on failure it loads the next INativeAd in the fallback chain, if one is
 * set. setShowMainImage must be called before load() to change the binder. The same flag is read
 * again when the ad arrives.
 */
package com.mopub.superad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import org.melrera.linkvpn.c.f;

public class MopubNativeView implements MoPubNative.MoPubNativeNetworkListener, INativeAd {
    private Activity activity;
    private INativeAd nextNativeAd;
    private MoPubNative moPubNative;
    private ViewGroup parent;
    /**
     * Set to true on the first successful load and never cleared in this class.
     */
    private boolean loaded;
    private boolean showMainImage = false;

    public MopubNativeView(Activity activity, ViewGroup parent, String unitID)
    {
        this.activity = activity;
        this.parent = parent;
        this.moPubNative = new MoPubNative(activity, unitID, this);
    }

    public void setNextAd(INativeAd nextAd) {
        this.nextNativeAd = nextAd;
    }

    /**
     * Every call registers a new renderer built from the current showMainImage value and then
     * issues a request.
     */
    public void load() {
        ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.mopub_native);
        // The main-image view is bound only when the flag is set, so otherwise the renderer leaves
        // it unfilled.
        if(this.showMainImage)
            builder.mainImageId(R.id.native_ad_main_image);
        builder.iconImageId(R.id.native_ad_icon_image).titleId(R.id.native_ad_title).textId(R.id.native_ad_text).callToActionId(R.id.native_cta).privacyInformationIconImageId(R.id.native_privacy_icon_image);

        ViewBinder viewBinder = builder.build();

        MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(viewBinder);

        this.moPubNative.registerAdRenderer(renderer);
        this.moPubNative.makeRequest();
    }

    public void setShowMainImage(boolean showMainImage){
        this.showMainImage = showMainImage;
    }

    public void onNativeLoad(NativeAd nativeAd)
    {
        Log.d("supernative", "mopub native loaded");
        this.loaded = true;

        // The parent is emptied before the ad view is added, so only this ad is shown in it.
        this.parent.removeAllViews();
        this.parent.setVisibility(View.VISIBLE);
        View adView = nativeAd.createAdView(this.activity, this.parent);
        this.parent.addView(adView);

        View mainView = adView.findViewById(R.id.native_ad_main_image);
        // With the flag off, the main image keeps whatever visibility the layout gives it.
        if(this.showMainImage && mainView != null){
            mainView.setVisibility(View.VISIBLE);
        }

        // prepare and renderAdView both work on the view just added to the parent.
        nativeAd.prepare(adView);
        nativeAd.renderAdView(adView);
    }

    /**
     * Failure leaves loaded unchanged and hands off to the next ad, if any.
     */
    public void onNativeFail(NativeErrorCode errorCode) {
        f.a("mopub native fail: " + errorCode);
        if (this.nextNativeAd != null)
            this.nextNativeAd.load();
    }

    public boolean isLoaded() {
        return this.loaded;
    }
}
