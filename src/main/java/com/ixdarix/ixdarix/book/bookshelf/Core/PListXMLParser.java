/*
 * Parses a property-list string with the default SAX parser, which is not namespace-aware;
 * PListXMLHandler matches qName, so it works there. setHandler must be called before parse.
 */
package com.ixdarix.ixdarix.book.bookshelf.Core;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Runs a SAX parse of a property list held in a String; the result is read from the handler set
 * with setHandler (PListXMLHandler.getPlist).
 */
public class PListXMLParser {

	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler _handler) {
		handler = _handler;
	}

	/**
	 * Throws IllegalArgumentException when the XML cannot be parsed.
	 */
	public void parse(String xml) {
		try {
			// Any parser setup, SAX or I/O error is wrapped, so callers need to catch only
			// IllegalArgumentException.
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot parse property list", e);
		}
	}
}
