/*
 * Exercises VpnStateService directly: its notification for each state, the message chosen from
 * state and error, listener registration, remediation instructions, and the intents behind the
 * notification's buttons. As the tests read them back, notification id 3051 is the one shown while
 * connected and 3052 the one shown otherwise.
 */
package org.melrera.linkvpn.logic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrera.linkvpn.R;
import org.melrera.linkvpn.data.a_2;
import org.melrera.linkvpn.logic.VpnStateService.State;
import org.melrera.linkvpn.logic.imc.ImcState;
import org.melrera.linkvpn.logic.imc.RemediationInstruction;
import org.melrera.linkvpn.model.d;
import org.melrera.linkvpn.ui.MainActivity;
import org.melrera.linkvpn.ui.VpnDialogActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class VpnStateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private VpnStateService service;
    /**
     * Counts calls to the first listener, which later registrations replace.
     */
    private int changes;

    @Before
    public void setUp() {
        service = Robolectric.setupService(VpnStateService.class);
        service.registerListener(() -> changes++);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private void tap(int action) throws Exception {
        // Sends the PendingIntent of the given button on whichever notification the current state
        // shows, then idles so that its result is recorded.
        notification(service.getState() == State.CONNECTED ? 3051 : 3052).actions[action].actionIntent.send();
        idle();
    }

    @Test
    public void notificationIsOngoingOnlyWhileConnected() {
        // Saves Paris and starts a Paris profile before connecting, and the title then ends in -
        // Paris.
        d.a(app).j("Paris");
        service.startConnection(new a_2("Paris"));
        service.setState(State.CONNECTED);
        idle();
        Notification connected = notification(3051);
        assertNull(notification(3052));
        // The connected notification can't be cleared by the user, while the disabled one can, as
        // checked further down.
        assertTrue((connected.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals("Link VPN - Paris", shadowOf(connected).getContentTitle());
        assertEquals("Connected", shadowOf(connected).getContentText());
        assertEquals(R.drawable.ic_stat_connected, connected.getSmallIcon().getResId());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(connected.contentIntent).getSavedIntent().getComponent().getClassName());

        service.setState(State.DISABLED);
        idle();
        assertNull(notification(3051));
        assertEquals(0, notification(3052).flags & Notification.FLAG_NO_CLEAR);
    }

    @Test
    public void errorOutranksStateInMessage() {
        service.setState(State.CONNECTED);
        service.setError(VpnStateService.ErrorState.AUTH_FAILED);
        idle();
        // An error such as AUTH_FAILED replaces the state's own message while it stands.
        assertEquals("Disconnected by an error", service.getNotificationMsg());
        service.setError(VpnStateService.ErrorState.LOOKUP_FAILED);
        service.setState(State.CONNECTING);
        idle();
        // After LOOKUP_FAILED followed by CONNECTING, the message follows the state again.
        assertEquals("Connecting…", service.getNotificationMsg());
    }

    @Test
    public void onlyTheLastListenerIsToldOfRealChanges() {
        int[] replaced = {0};
        service.registerListener(() -> replaced[0]++);
        service.setState(State.CONNECTING);
        // The repeated state and NO_ERROR must not notify again: three calls give one
        // notification, and only to the listener registered last.
        service.setState(State.CONNECTING);
        service.setError(VpnStateService.ErrorState.NO_ERROR);
        idle();
        assertEquals(0, changes);
        assertEquals(1, replaced[0]);
    }

    @Test
    public void unknownImcStateClearsInstructionsWithoutNotifying() {
        service.addRemediationInstruction(new RemediationInstruction());
        idle();
        assertEquals(1, service.getRemediationInstructions().size());
        service.setImcState(ImcState.UNKNOWN);
        idle();
        assertTrue(service.getRemediationInstructions().isEmpty());
        // Neither adding an instruction nor clearing them notified the listener.
        assertEquals(0, changes);
    }

    @Test
    public void connectButtonAsksPermissionFirst() throws Exception {
        service.showNotification();
        tap(0);
        // Without a null prepare result, the connect button starts the permission dialog instead
        // of the VPN service, carrying the VPN intent to start later.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(VpnDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // With no saved location, connect uses the default, Auto.
        assertEquals("Auto", ((Intent) dialog.getParcelableExtra("vpn_intent")).getStringExtra("KEY_LOCATION"));
    }

    @Test
    public void connectButtonTogglesAndReconnectRestarts() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        service.showNotification();
        tap(0);
        assertEquals("Auto", shadowOf(app).getNextStartedService().getStringExtra("KEY_LOCATION"));

        tap(1);
        // Button 1 asks for a reconnect.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("KEY_RECONNECT", false));

        service.setState(State.CONNECTED);
        idle();
        assertEquals("Disconnect", notification(3051).actions[0].title.toString());
        tap(0);
        Intent disconnect = shadowOf(app).getNextStartedService();
        assertEquals(CharonVpnService.class.getName(), disconnect.getComponent().getClassName());
        // A bare intent is what CharonVpnService handles as a disconnect.
        assertNull(disconnect.getExtras());
    }
}
