// Stand-in for the TUN device, which Robolectric lacks: its VpnService.Builder can't parse addresses
// given as strings and never establishes. This shadow opens a temporary file as the interface, and,
// like the device, gives none while VPN permission is not granted.
package org.melrera.linkvpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null)
            return null;
        File device = File.createTempFile("tun", null);
        device.deleteOnExit();
        return ParcelFileDescriptor.open(device, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
