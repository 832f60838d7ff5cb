package com.valmetro.soundparty.android.shared.help;

/**
 * State of the connection to the billing service, as shown on the version page.
 */
public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    ERROR
}
