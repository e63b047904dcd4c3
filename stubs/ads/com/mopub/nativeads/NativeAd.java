// Stand-in for the MoPub SDK: a loaded ad that fills its ViewBinder's layout with its title, text
// and call to action.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeAd {
    private final ViewBinder.Builder ids;

    NativeAd(ViewBinder viewBinder) {
        this.ids = viewBinder.ids;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(ids.layoutId, parent, false);
    }

    public void prepare(View view) {
    }

    public void renderAdView(View view) {
        ((TextView) view.findViewById(ids.titleId)).setText("Ad");
        ((TextView) view.findViewById(ids.textId)).setText("Sponsored");
        ((TextView) view.findViewById(ids.callToActionId)).setText("Open");
    }
}
