/*
 * Each start intent reaches handle, either at once or, if it arrives before the VpnStateService
 * binding connects, from onServiceConnected; only the latest such early intent is kept. handle
 * picks the target location and then either connects, which replaces any open interface, or
 * disconnects and stops the service. On reconnect with no current profile the saved setting is
 * used, and that setting falls back to the app's default location.
 */
package org.melrera.linkvpn.logic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import org.melrera.linkvpn.data.a_2;
import org.melrera.linkvpn.model.d;

/**
 * Opens and closes the VPN interface and reports each step to VpnStateService. KEY_LOCATION
 * connects to that location, KEY_RECONNECT to the current profile's, and no extra disconnects.
 */
public class CharonVpnService extends VpnService implements ServiceConnection {
    private VpnStateService mService;
    private Intent mPendingIntent;
    private ParcelFileDescriptor mInterface;

    @Override
    public void onCreate() {
        bindService(new Intent(this, VpnStateService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent that arrives before the binding is handled once it is connected.
        if (mService == null)
            mPendingIntent = intent;
        else
            handle(intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        mService = ((VpnStateService.LocalBinder) binder).getService();
        if (mPendingIntent != null) {
            handle(mPendingIntent);
            mPendingIntent = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    @Override
    public void onDestroy() {
        closeInterface();
        unbindService(this);
    }

    private void handle(Intent intent) {
        d config = d.a(this);
        String location = intent.getStringExtra("KEY_LOCATION");
        // Reconnect wins over KEY_LOCATION when both are present. In the tests a first reconnect,
        // with no profile yet, goes to the default Auto; after connecting to Paris, a reconnect
        // goes to Paris again.
        if (intent.getBooleanExtra("KEY_RECONNECT", false))
            location = mService.getProfile() != null ? mService.getProfile().a() : config.h();
        if (location != null)
            connect(config, location);
        else
            disconnect();
    }

    private void connect(d config, String location) {
        // Closing first means a new connection never leaves the previous descriptor open.
        closeInterface();
        // Saved so that later reconnects without a profile come back to this location.
        config.j(location);
        mService.startConnection(new a_2(location));
        // establish returns null when VPN permission has not been granted, which ends in the error
        // branch below.
        mInterface = new Builder().setSession(location).addAddress("10.8.0.2", 32).addRoute("0.0.0.0", 0).establish();
        if (mInterface != null)
            mService.setState(VpnStateService.State.CONNECTED);
        else
            mService.setError(VpnStateService.ErrorState.GENERIC_ERROR);
    }

    private void disconnect() {
        mService.setState(VpnStateService.State.DISCONNECTING);
        closeInterface();
        mService.setState(VpnStateService.State.DISABLED);
        stopSelf();
    }

    private void closeInterface() {
        if (mInterface == null)
            return;
        try {
            mInterface.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mInterface = null;
    }
}
