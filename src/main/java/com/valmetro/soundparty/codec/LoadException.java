/*
 * Checked exception that carries only a message and no cause.
 */
package com.valmetro.soundparty.codec;

public class LoadException extends Exception {

    public LoadException(String message) {
        super(message);
    }
}
