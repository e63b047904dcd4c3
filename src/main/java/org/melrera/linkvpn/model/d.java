package org.melrera.linkvpn.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.melrera.linkvpn.R;

/**
 * The app's settings. The location last connected to also names the profile, so i() stays null
 * until a connection has started.
 */
public class d {
    private static final String KEY_LOCATION = "location";

    private final Context context;
    private final SharedPreferences preferences;

    private d(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static d a(Context context) {
        return new d(context.getApplicationContext());
    }

    public String h() {
        return preferences.getString(KEY_LOCATION, context.getString(R.string.default_location));
    }

    public String i() {
        return preferences.getString(KEY_LOCATION, null);
    }

    public void j(String location) {
        preferences.edit().putString(KEY_LOCATION, location).apply();
    }
}
