/*
 * An empty class whose instances the state service collects as remediation instructions.
 */
package org.melrera.linkvpn.logic.imc;

public class RemediationInstruction {
}
