/*
 * A one-method logging sink, with NULL as a shared instance that discards every message.
 */
package com.valmetro.soundparty.android.shared.billing;

public interface Logger {
    void log(String message);

    Logger NULL = new Logger() {
        @Override
        public void log(String message) {
            // Does nothing!
        }
    };
}
