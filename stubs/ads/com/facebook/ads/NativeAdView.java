// Stand-in for the Facebook Audience Network SDK: renders a loaded ad as a plain view of the type's
// height in the given colours.
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeAdView {
    public enum Type {
        HEIGHT_100(100), HEIGHT_120(120), HEIGHT_300(300);

        private final int height;

        Type(int height) {
            this.height = height;
        }
    }

    public static LinearLayout render(Context context, NativeAd ad, Type type, NativeAdViewAttributes attributes) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(attributes.backgroundColor);
        int height = (int) (type.height * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        // This stub fills in the fixed texts Ad, Sponsored and Open, whereas the real SDK renders
        // the loaded ad's own title, body and call to action.
        view.addView(text(new TextView(context), "Ad", attributes.titleTextColor));
        view.addView(text(new TextView(context), "Sponsored", attributes.descriptionTextColor));
        TextView button = text(new Button(context), "Open", attributes.buttonTextColor);
        button.setBackgroundColor(attributes.buttonColor);
        view.addView(button);
        return view;
    }

    private static TextView text(TextView view, String text, int color) {
        view.setText(text);
        view.setTextColor(color);
        return view;
    }
}
