/*
 * Checked exception that wraps the cause of an XML writing failure.
 */
package com.valmetro.soundparty.library.store.xml;

public class XmlWriteException extends Exception {

    public XmlWriteException(final Throwable cause) {
        super(cause);
    }
}
