/*
 * prepare returns null when permission is already held, and onCreate then goes straight to the
 * result handler as if permission had been granted; otherwise the system consent screen answers
 * through the same handler.
 */
package org.melrera.linkvpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

/**
 * Asks for VPN permission, then starts the "vpn_intent" extra once it is granted.
 */
public class VpnDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = VpnService.prepare(this);
        if (intent == null)
            onActivityResult(0, RESULT_OK, null);
        else
            startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK)
            startService(getIntent().getParcelableExtra("vpn_intent"));
        // Finishes whatever the answer, so this screen never stays up.
        finish();
    }
}
