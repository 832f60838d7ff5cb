/*
 * Callbacks through which purchase state reaches a GUI: the connection state and whether the full
 * version is owned. NULL ignores both and is set while no purchase GUI is resumed.
 */
package com.valmetro.soundparty.android.shared.help;

public interface PurchaseGui {
    StringBuilder scratch = new StringBuilder();

    void setConnectionState(ConnectionState connectionState);
    void setFullVersion(boolean fullVersion);

    PurchaseGui NULL = new PurchaseGui() {
        @Override
        public void setConnectionState(ConnectionState connectionState) {
            // Does nothing
        }

        @Override
        public void setFullVersion(boolean fullVersion) {
            // Does nothing
        }
    };
}
