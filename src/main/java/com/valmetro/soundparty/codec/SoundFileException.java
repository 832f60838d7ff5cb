/*
 * Checked exception holding a message, plus a path and a detail that stay empty strings until set.
 */
package com.valmetro.soundparty.codec;

public class SoundFileException extends Exception {

    private String path = "";
    private String detail = "";

    public SoundFileException(String message) {
        super(message);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
