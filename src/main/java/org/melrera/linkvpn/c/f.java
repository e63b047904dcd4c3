/*
 * Writes the given message to the Android debug log under the supernative tag.
 */
package org.melrera.linkvpn.c;

import android.util.Log;

public class f {
    public static void a(String message) {
        Log.d("supernative", message);
    }
}
