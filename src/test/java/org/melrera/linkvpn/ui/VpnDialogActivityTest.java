/*
 * Launches VpnDialogActivity with a CharonVpnService intent as its vpn_intent extra. For granted,
 * refused and already granted permission, it checks that the activity finishes and starts that
 * intent only when allowed.
 */
package org.melrera.linkvpn.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrera.linkvpn.logic.CharonVpnService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class VpnDialogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent vpnIntent = new Intent(app, CharonVpnService.class);

    private VpnDialogActivity launch() {
        Intent intent = new Intent(app, VpnDialogActivity.class).putExtra("vpn_intent", vpnIntent);
        return Robolectric.buildActivity(VpnDialogActivity.class, intent).setup().get();
    }

    private VpnDialogActivity answer(int resultCode) {
        VpnDialogActivity activity = launch();
        // Answers the consent screen the activity started for result with the given code, which
        // runs onActivityResult.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, null);
        return activity;
    }

    @Test
    public void startsVpnIntentWhenPermissionGranted() {
        assertTrue(answer(Activity.RESULT_OK).isFinishing());
        // The started service intent is the extra itself.
        assertEquals(vpnIntent, shadowOf(app).getNextStartedService());
    }

    @Test
    public void startsNothingWhenRefused() {
        assertTrue(answer(Activity.RESULT_CANCELED).isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startsAtOnceWhenAlreadyGranted() {
        // A null prepare result means permission is held, so no consent screen is shown and the
        // intent starts during setup.
        ShadowVpnService.setPrepareResult(null);
        assertTrue(launch().isFinishing());
        assertEquals(vpnIntent, shadowOf(app).getNextStartedService());
    }
}
