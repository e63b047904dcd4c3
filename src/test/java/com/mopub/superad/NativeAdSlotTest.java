/*
 * Runs the ad slots against the stubbed SDKs, where a load with a non-empty id succeeds, one with
 * an empty id fails, and each answer is posted to the main looper.
 */
package com.mopub.superad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdSlotTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);

    /**
     * Runs the posted load callbacks; assertions made before this would see no result yet.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookRendersBySizeInSetColours() {
        FacebookNativeView slot = new FacebookNativeView(activity, container, "placement", 3);
        slot.setColorBg(0xFF000000);
        slot.load();
        idle();
        assertTrue(slot.isLoaded());
        assertEquals(View.VISIBLE, container.getVisibility());
        View ad = container.getChildAt(0);
        // The rendered view must be 300 dp tall, allowing one pixel for the integer cast when it
        // is sized.
        assertEquals(300 * activity.getResources().getDisplayMetrics().density, ad.getLayoutParams().height, 1);
        assertEquals(0xFF000000, ((ColorDrawable) ad.getBackground()).getColor());
    }

    @Test
    public void facebookFailureHandsOnToMopub() {
        // An empty placement id makes the Facebook load fail, which should start the MoPub slot in
        // the same container.
        FacebookNativeView facebook = new FacebookNativeView(activity, container, "", 2);
        MopubNativeView mopub = new MopubNativeView(activity, container, "unit");
        facebook.setNextAd(mopub);
        facebook.load();
        idle();
        assertFalse(facebook.isLoaded());
        assertTrue(mopub.isLoaded());
        assertEquals("Ad", ((TextView) container.findViewById(R.id.native_ad_title)).getText().toString());
        // The main image stays hidden unless setShowMainImage(true) is called.
        assertEquals(View.GONE, container.findViewById(R.id.native_ad_main_image).getVisibility());
    }

    @Test
    public void facebookReloadHandsOnOnce() {
        int[] loads = {0};
        FacebookNativeView facebook = new FacebookNativeView(activity, container, "", 2);
        // Counts how often the next ad's load runs; two failed loads must hand on only once.
        facebook.setNextAd(() -> loads[0]++);
        facebook.load();
        facebook.load();
        idle();
        assertEquals(1, loads[0]);
    }

    @Test
    public void mopubShowsMainImageWhenAsked() {
        MopubNativeView mopub = new MopubNativeView(activity, container, "unit");
        mopub.setShowMainImage(true);
        mopub.load();
        idle();
        assertEquals(View.VISIBLE, container.findViewById(R.id.native_ad_main_image).getVisibility());
        // Open is the call-to-action text the stubbed ad fills in.
        assertEquals("Open", ((TextView) container.findViewById(R.id.native_cta)).getText().toString());
    }

    @Test
    public void mopubFailureHandsOnToNextAd() {
        int[] loads = {0};
        // An empty unit id makes the MoPub request fail, so the chained next ad must load exactly
        // once.
        MopubNativeView mopub = new MopubNativeView(activity, container, "");
        mopub.setNextAd(() -> loads[0]++);
        mopub.load();
        idle();
        assertFalse(mopub.isLoaded());
        assertEquals(1, loads[0]);
    }
}
