/*
 * VpnStateService is started as well as bound, so it outlives this screen's unbinding in
 * onDestroy, and the start intent asks it to show its notification. Once bound, the activity
 * registers as a listener and copies the service's message into the status text on every change.
 * The ad slot tries Facebook first and hands on to MoPub when that load fails.
 */
package org.melrera.linkvpn.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mopub.superad.FacebookNativeView;
import com.mopub.superad.MopubNativeView;

import org.melrera.linkvpn.R;
import org.melrera.linkvpn.logic.VpnStateService;

/**
 * The launcher screen: the VPN status line and the native ad slot.
 */
public class MainActivity extends Activity implements VpnStateService.VpnStateListener, ServiceConnection {
    private VpnStateService mService;
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mStatus = findViewById(R.id.status);

        Intent intent = new Intent(this, VpnStateService.class);
        intent.putExtra(VpnStateService.INIT_SHOW_NOTIFY, true);
        startService(intent);
        bindService(intent, this, BIND_AUTO_CREATE);

        ViewGroup container = findViewById(R.id.ad_container);
        FacebookNativeView nativeAd = new FacebookNativeView(this, container, getString(R.string.facebook_placement_id), 2);
        nativeAd.setNextAd(new MopubNativeView(this, container, getString(R.string.mopub_unit_id)));
        nativeAd.load();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        mService = ((VpnStateService.LocalBinder) binder).getService();
        // The service keeps only the last registered listener, as its tests show.
        mService.registerListener(this);
        // Called once directly so the text shows the current state before any change arrives.
        stateChanged();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    @Override
    public void stateChanged() {
        mStatus.setText(mService.getNotificationMsg());
    }

    @Override
    protected void onDestroy() {
        // The binding may never have connected, which leaves mService null.
        if (mService != null)
            mService.unregisterListener(this);
        unbindService(this);
        super.onDestroy();
    }
}
