/*
 * Starts MainActivity against a real VpnStateService bound through the shadow application. It
 * checks the status text, the single ad view and the idle notification, and then that a state
 * change reaches the status text.
 */
package org.melrera.linkvpn.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrera.linkvpn.R;
import org.melrera.linkvpn.logic.VpnStateService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsStatusAdAndNotification() {
        Application app = RuntimeEnvironment.getApplication();
        VpnStateService service = Robolectric.setupService(VpnStateService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class), service.onBind(null));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow only records the started intent, so the intent is handed to the service by
        // hand to get the notification shown.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Idling delivers the binding and the posted ad load.
        shadowOf(Looper.getMainLooper()).idle();

        TextView status = activity.findViewById(R.id.status);
        ViewGroup ad = activity.findViewById(R.id.ad_container);
        // Prints what the screen shows to standard output for inspection.
        System.out.println("MainActivity shows: " + status.getText() + ", ad views: " + ad.getChildCount());
        assertEquals("Not connected", status.getText().toString());
        assertEquals(1, ad.getChildCount());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no location saved, the title has no location suffix.
        assertEquals("Link VPN", shadowOf(shadowOf(manager).getNotification(3052)).getContentTitle());

        service.setState(VpnStateService.State.CONNECTING);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connecting…", status.getText().toString());
    }
}
