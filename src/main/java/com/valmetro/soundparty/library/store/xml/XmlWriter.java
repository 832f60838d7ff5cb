/*
 * Streaming XML output used by SongWriter: startDocument binds a stream and encoding, then the
 * version, elements, attributes and text are emitted in document order, ending with endDocument
 * and close.
 */
package com.valmetro.soundparty.library.store.xml;

import java.io.OutputStream;

public interface XmlWriter {
    public void endDocument() throws XmlWriteException;
    public void startDocument(OutputStream os, String encoding) throws XmlWriteException;
    public void declareVersion(String version) throws XmlWriteException;
    public void addAttribute(String name, String value) throws XmlWriteException;
    public void close();
    public void startElement(String qName) throws XmlWriteException;
    public void endElement(String qName) throws XmlWriteException;
    public void writeText(String text) throws XmlWriteException;
}
