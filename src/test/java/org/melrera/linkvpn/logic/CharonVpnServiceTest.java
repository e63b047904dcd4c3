/*
 * Drives CharonVpnService against a real VpnStateService bound through the shadow application,
 * checking the state, the profile, the saved location and the stop. The shadowed builder
 * establishes an interface only while VPN permission counts as granted.
 */
package org.melrera.linkvpn.logic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrera.linkvpn.logic.VpnStateService.State;
import org.melrera.linkvpn.model.d;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class CharonVpnServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private VpnStateService state;

    @Before
    public void setUp() {
        state = Robolectric.setupService(VpnStateService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class), state.onBind(null));
    }

    private CharonVpnService start(Intent intent) {
        // create binds, but the connection arrives only when the main looper idles, so the start
        // intent is held as pending and handled then.
        CharonVpnService vpn = Robolectric.buildService(CharonVpnService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return vpn;
    }

    private void send(CharonVpnService vpn, Intent intent) {
        // Calls onStartCommand directly once bound, so the intent is handled at once.
        vpn.onStartCommand(intent, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent vpnIntent() {
        return new Intent(app, CharonVpnService.class);
    }

    @Test
    public void connectsToLocationThenDisconnects() {
        // A null prepare result counts as permission granted, so establish returns an interface.
        ShadowVpnService.setPrepareResult(null);
        CharonVpnService vpn = start(vpnIntent().putExtra("KEY_LOCATION", "Paris"));
        assertEquals(State.CONNECTED, state.getState());
        assertEquals("Paris", state.getProfile().a());
        assertEquals("Paris", d.a(app).i());

        // An intent without extras means disconnect.
        send(vpn, vpnIntent());
        assertEquals(State.DISABLED, state.getState());
        assertTrue(shadowOf(vpn).isStoppedBySelf());
    }

    @Test
    public void reconnectUsesProfileOrConfigLocation() {
        ShadowVpnService.setPrepareResult(null);
        CharonVpnService vpn = start(vpnIntent().putExtra("KEY_RECONNECT", true));
        // With no profile yet, the default from the saved setting, Auto, is used.
        assertEquals("Auto", state.getProfile().a());

        send(vpn, vpnIntent().putExtra("KEY_LOCATION", "Paris"));
        send(vpn, vpnIntent().putExtra("KEY_RECONNECT", true));
        assertEquals("Paris", state.getProfile().a());
        // Three startConnection calls, for Auto, Paris and Paris again, give connection ID 3.
        assertEquals(3, state.getConnectionID());
        assertEquals(State.CONNECTED, state.getState());
    }

    @Test
    public void noInterfaceWithoutPermissionIsGenericError() {
        // Without a null prepare result, establish gives no interface.
        start(vpnIntent().putExtra("KEY_LOCATION", "Paris"));
        assertEquals(VpnStateService.ErrorState.GENERIC_ERROR, state.getErrorState());
    }
}
