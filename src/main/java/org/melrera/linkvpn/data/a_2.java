package org.melrera.linkvpn.data;

/**
 * The VPN profile a connection runs with: the location it connects to.
 */
public class a_2 {
    private final String location;

    public a_2(String location) {
        this.location = location;
    }

    public String a() {
        return location;
    }
}
