/*
 * Holds the VPN connection state for in-process clients. That state is the profile, connection
 * counter, state, error, IMC state and remediation instructions. Clients reach it through
 * LocalBinder and a single registered listener. Every change is posted to a Handler created in
 * onCreate and applied there in posting order. So onCreate must run before any setter,
 * startConnection or addRemediationInstruction. When a change actually alters the state, the
 * listener is called and the status notification is rebuilt. The notification's two buttons send
 * broadcasts back to this service, which start CharonVpnService directly or first through
 * VpnDialogActivity when VPN permission is still missing.
 */
package org.melrera.linkvpn.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.melrera.linkvpn.R;
import org.melrera.linkvpn.data.a_2;
import org.melrera.linkvpn.logic.imc.ImcState;
import org.melrera.linkvpn.logic.imc.RemediationInstruction;
import org.melrera.linkvpn.model.d;
import org.melrera.linkvpn.ui.MainActivity;
import org.melrera.linkvpn.ui.VpnDialogActivity;

public class VpnStateService extends Service {
    /**
     * Connected uses a notification the user cannot clear; every other state uses a clearable one.
     * showNotification cancels one ID before posting the other, so at most one of the two is
     * shown.
     */
    private static final int NOTIFICATION_ID_NO_CLEAR = 3051;
    private static final int NOTIFICATION_ID_CAN_CLEAR = 3052;

    private final List<VpnStateListener> mListeners = new ArrayList<>();
    private final IBinder mBinder = new LocalBinder();
    private a_2 mProfile;
    /**
     * Incremented once per startConnection, so the first connection gets ID 1.
     */
    private long mConnectionID = 0;
    private State mState = State.DISABLED;
    private ErrorState mError = ErrorState.NO_ERROR;
    private ImcState mImcState = ImcState.UNKNOWN;
    /**
     * Cleared by startConnection and whenever the IMC state is set to UNKNOWN.
     */
    private final LinkedList<RemediationInstruction> mRemediationInstructions = new LinkedList<>();
    private Handler mHandler;
    private d config;

    /**
     * Built from the package name in onCreate. The receiver filter and the button intents use it,
     * so it is null until onCreate has run.
     */
    private static String NOTIFY_BROADCAST;
    public static final String NOTIFY_ACTION_KEY = "NOTIFY_ACTION_KEY";
    public static final String NOTIFY_ACTION_CONNECT_BTN = "NOTIFY_ACTION_CONNECT_BTN";
    public static final String NOTIFY_ACTION_CONNECT_ICON = "NOTIFY_ACTION_CONNECT_ICON";
    /**
     * Boolean extra that makes onStartCommand post the notification immediately.
     */
    public static String INIT_SHOW_NOTIFY = "INIT_SHOW_NOTIFY";

    // Receives the broadcasts sent by the notification's buttons
    private final BroadcastReceiver mNotifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra(NOTIFY_ACTION_KEY);
            if (NOTIFY_ACTION_CONNECT_BTN.equals(action))
                notifyBtnClick();
            else if (NOTIFY_ACTION_CONNECT_ICON.equals(action))
                notifyIconClick();
        }
    };

    @Override
    public void onCreate() {
        // Set before registering the receiver, so the filter and the button intents carry the same
        // action string.
        NOTIFY_BROADCAST = getPackageName() + ".notify_me";
        mHandler = new Handler();
        config = d.a(this);
        registerReceiver(mNotifyReceiver, new IntentFilter(NOTIFY_BROADCAST));
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate.
        unregisterReceiver(mNotifyReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra(INIT_SHOW_NOTIFY, false))
            showNotification();
        // After the process is killed, the system does not recreate the service unless start
        // requests are pending.
        return START_NOT_STICKY;
    }

    /**
     * The reconnect button starts CharonVpnService with KEY_RECONNECT whatever the current state
     * is. VpnService.prepare returns null once the VPN permission has been granted.
     */
    private void notifyIconClick(){
        Intent activateVPN = VpnService.prepare(this);
        Context context = getApplicationContext();
        Intent vpnIntent = new Intent(context, CharonVpnService.class);
        vpnIntent.putExtra("KEY_RECONNECT", true);
        if (activateVPN == null)
            context.startService(vpnIntent);
        else {
            startVpnDialog(context, vpnIntent);
        }
    }

    /**
     * Acts as a toggle. In CONNECTED it disconnects; in any other state, including CONNECTING, it
     * starts a connection with KEY_LOCATION taken from config.h().
     */
    private void notifyBtnClick(){
        if(mState == State.CONNECTED){
            disconnect();
            return;
        }

        Intent activateVPN = VpnService.prepare(this);
        Context context = getApplicationContext();
        Intent vpnIntent = new Intent(context, CharonVpnService.class);
        vpnIntent.putExtra("KEY_LOCATION", config.h());
        if (activateVPN == null)
            context.startService(vpnIntent);
        else {
            startVpnDialog(context, vpnIntent);
        }
    }

    // VPN permission not granted yet: let the dialog activity ask for it first
    private void startVpnDialog(Context context, Intent vpnIntent) {
        Intent intent = new Intent(context, VpnDialogActivity.class);
        intent.putExtra("vpn_intent", vpnIntent);
        // A service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // Only the most recently registered listener is kept
    public void registerListener(VpnStateListener listener) {
        mListeners.clear();
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    public a_2 getProfile() {
        return mProfile;
    }

    public long getConnectionID() {
        return mConnectionID;
    }

    public State getState() {
        return mState;
    }

    public ErrorState getErrorState() {
        return mError;
    }

    public ImcState getImcState() {
        return mImcState;
    }

    public List<RemediationInstruction> getRemediationInstructions() {
        return Collections.unmodifiableList(mRemediationInstructions);
    }

    /**
     * Starts CharonVpnService with an intent that carries neither KEY_RECONNECT nor KEY_LOCATION,
     * unlike the two notification paths.
     */
    public void disconnect() {
        Context context = getApplicationContext();
        context.startService(new Intent(context, CharonVpnService.class));
    }

    /**
     * The change runs later on mHandler's thread, so all state changes apply one at a time in
     * posting order. The listener and the notification are refreshed only when the change returns
     * true. An exception is printed and swallowed, and then no refresh happens.
     */
    private void notifyListeners(final Callable<Boolean> change) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null return fails on unboxing and lands in the catch below.
                    if (change.call()) {
                        for (VpnStateListener listener : mListeners)
                            listener.stateChanged();
                        showNotification();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void startConnection(final a_2 profile) {
        notifyListeners(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Starting a connection always counts as a change and resets error, IMC state and
                // instructions for the new attempt.
                mConnectionID++;
                mProfile = profile;
                mState = State.CONNECTING;
                mError = ErrorState.NO_ERROR;
                mImcState = ImcState.UNKNOWN;
                mRemediationInstructions.clear();
                return true;
            }
        });
    }

    public void setState(final State state) {
        notifyListeners(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Connecting clears the error after any queued error change.
                boolean cleared = state == State.CONNECTING && mError != ErrorState.NO_ERROR;
                if (cleared)
                    mError = ErrorState.NO_ERROR;
                // For example, suppose the state is already CONNECTING with error AUTH_FAILED, and
                // CONNECTING is set again. cleared becomes true, so listeners are still notified
                // even though the state did not change.
                if (mState != state || cleared) {
                    mState = state;
                    return true;
                }
                return false;
            }
        });
    }

    public void setError(final ErrorState error) {
        notifyListeners(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Setting the same error again returns false, so nothing is refreshed.
                if (mError != error) {
                    mError = error;
                    return true;
                }
                return false;
            }
        });
    }

    public void setImcState(final ImcState state) {
        notifyListeners(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Instructions are cleared even when the IMC state was already UNKNOWN, in which
                // case no listener is called.
                if (state == ImcState.UNKNOWN)
                    mRemediationInstructions.clear();
                if (mImcState != state) {
                    mImcState = state;
                    return true;
                }
                return false;
            }
        });
    }

    public void addRemediationInstruction(final RemediationInstruction instruction) {
        // Uses the same handler, so ordering with other changes holds, but the listener is not
        // notified and the notification is not rebuilt.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRemediationInstructions.add(instruction);
            }
        });
    }

    /**
     * Called straight from onStartCommand and from the handler after each effective change. Title,
     * text and icons are read from the current state.
     */
    public void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setLargeIcon(getLargeIcon()).setColor(getResources().getColor(R.color.material_dark_primary)).setSmallIcon(getSmallIcon()).setContentTitle(getNotificationTitle()).setContentText(getNotificationMsg());

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request codes 2, 3 and 4 keep the three PendingIntents apart. The two broadcast intents
        // differ only in their extras, which PendingIntent matching ignores, so with
        // FLAG_UPDATE_CURRENT a shared code would make one overwrite the other.
        builder.setContentIntent(PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The label follows the same rule as notifyBtnClick: "disconnect" only in CONNECTED,
        // "connect" in every other state.
        builder.addAction(0, getString(mState == State.CONNECTED ? R.string.disconnect : R.string.connect), getNotifyIntent(NOTIFY_ACTION_CONNECT_BTN, 3));
        builder.addAction(0, getString(R.string.reconnect), getNotifyIntent(NOTIFY_ACTION_CONNECT_ICON, 4));

        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // While connected, FLAG_NO_CLEAR stops the user from swiping the notification away.
        if (mState == State.CONNECTED) {
            manager.cancel(NOTIFICATION_ID_CAN_CLEAR);
            notification.flags |= Notification.FLAG_NO_CLEAR;
            manager.notify(NOTIFICATION_ID_NO_CLEAR, notification);
        } else {
            manager.cancel(NOTIFICATION_ID_NO_CLEAR);
            manager.notify(NOTIFICATION_ID_CAN_CLEAR, notification);
        }
    }

    private PendingIntent getNotifyIntent(String action, int requestCode) {
        Intent intent = new Intent(NOTIFY_BROADCAST);
        intent.putExtra(NOTIFY_ACTION_KEY, action);
        return PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private String getNotificationTitle(){
        // The title is the app name alone when config.i() returns null, and otherwise the app name
        // followed by " - " and that value.
        String profileName = config.i();
        if(profileName == null)
            return getResources().getString(R.string.app_name);
        return getResources().getString(R.string.app_name) + " - " + profileName;
    }

    public String getNotificationMsg() {
        Resources r = getResources();
        String msg;
        // An error takes precedence over the state. For example, CONNECTING together with
        // AUTH_FAILED shows the disconnected-error text.
        if (mError != ErrorState.NO_ERROR)
            msg = r.getString(R.string.disconnected_error);
        else if (mState == State.CONNECTED)
            msg = r.getString(R.string.statusline_connected);
        else if (mState == State.CONNECTING)
            msg = r.getString(R.string.statusline_connecting);
        else if (mState == State.DISCONNECTING)
            msg = r.getString(R.string.statusline_disconnecting);
        else
            msg = r.getString(R.string.statusline_disconnected);
        return msg;
    }

    private Bitmap getLargeIcon() {
        Bitmap icon;
        if (mState == State.CONNECTED)
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_large_connected);
        else if (mState == State.CONNECTING || mState == State.DISCONNECTING)
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_large_connecting);
        else
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_large_disconnected);
        return icon;
    }

    private int getSmallIcon() {
        int icon;
        // From Lollipop on, the status-bar icons are used; older versions reuse the large
        // drawables as the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mState == State.CONNECTED)
                icon = R.drawable.ic_stat_connected;
            else if (mState == State.CONNECTING || mState == State.DISCONNECTING)
                icon = R.drawable.ic_stat_connecting;
            else
                icon = R.drawable.ic_stat_disconnected;
        } else {
            if (mState == State.CONNECTED)
                icon = R.drawable.ic_large_connected;
            else if (mState == State.CONNECTING || mState == State.DISCONNECTING)
                icon = R.drawable.ic_large_connecting;
            else
                icon = R.drawable.ic_large_disconnected;
        }
        return icon;
    }

    public enum State {
        DISABLED, CONNECTING, CONNECTED, DISCONNECTING
    }

    public enum ErrorState {
        NO_ERROR, AUTH_FAILED, PEER_AUTH_FAILED, LOOKUP_FAILED, UNREACHABLE, GENERIC_ERROR, ACQUIRE_FAIL
    }

    /**
     * Called on mHandler's thread after a change returns true.
     */
    public interface VpnStateListener {
        void stateChanged();
    }

    /**
     * Returned by onBind, so a client bound within the same process gets a direct reference to
     * this service.
     */
    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }
}
