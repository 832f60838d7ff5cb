/*
 * Adapts the platform's XmlPull serializer to the XmlWriter interface, passing each call straight
 * through and rewrapping any IOException as XmlWriteException. Callers must call startDocument
 * first, because it binds the output stream and saves the encoding that declareVersion later
 * writes into the XML declaration.
 */
package com.valmetro.soundparty.android.shared.storage;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

import com.valmetro.soundparty.library.store.xml.XmlWriter;
import com.valmetro.soundparty.library.store.xml.XmlWriteException;

public class XmlDocumentWriter implements XmlWriter {
	
	private final XmlSerializer serializer = Xml.newSerializer();
	private String encoding;
	
	public XmlDocumentWriter() {
		// Asks the serializer to indent nested elements in its output.
		this.serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		this.encoding = null;
	}
	
	@Override
	public void endDocument() throws XmlWriteException {
		try {
			// Only flushes, and close does nothing, so the stream stays open and the caller must
			// close it.
			serializer.flush();
		} catch (IOException e) {
			throw new XmlWriteException(e);
		}
	}

	@Override
	public void startDocument(OutputStream out, String encoding) throws XmlWriteException {
		this.encoding = encoding;
		try {
			serializer.setOutput(out, encoding);
		} catch (IOException e) {
			throw new XmlWriteException(e);
		}
	}

	@Override
	public void declareVersion(String xmlVersion) throws XmlWriteException {
		try {
			// The xmlVersion argument is ignored; the serializer writes its own declaration using
			// the saved encoding and no standalone attribute.
			serializer.startDocument(encoding, null);
		} catch (IOException e) {
			throw new XmlWriteException(e);
		}
	}

	@Override
	public void addAttribute(String key, String value) throws XmlWriteException {
		try {
			// The empty namespace puts attributes in no namespace; XmlPull accepts attributes only
			// after startTag and before any text.
			serializer.attribute("", key, value);
		} catch (IOException e) {
			throw new XmlWriteException(e);
		}
	}

	@Override
	public void close() {
		// Nothing to do here.
	}

	@Override
	public void startElement(String tagName) throws XmlWriteException {
		try {
			serializer.startTag("", tagName);
		} catch (IOException e) {
			throw new XmlWriteException(e);
		}
	}

	@Override
	public void endElement(String tagName) throws XmlWriteException {
		try {
			serializer.endTag("", tagName);
		} catch (IOException e) {
			throw new XmlWriteException(e);
		}
	}

	@Override
	public void writeText(String text) throws XmlWriteException {
		try {
			serializer.text(text);
		} catch (IOException e) {
			throw new XmlWriteException(e);
		}
	}

}
