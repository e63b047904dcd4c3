/*
 * Declares the IMC state values, of which UNKNOWN is the only one.
 */
package org.melrera.linkvpn.logic.imc;

public enum ImcState {
    UNKNOWN
}
