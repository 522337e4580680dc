/*
 * SAX handler that rebuilds a property list as Java objects. dict and array start tags push a
 * container onto a stack, and leaf end tags turn the collected text into a value. addValue places
 * each value in the innermost open container or, when none is open, makes it the root. A dict's
 * pending key is saved on its own stack while a nested container is open and restored when that
 * container closes.
 */
package com.ixdarix.ixdarix.book.bookshelf.Core;

import android.util.Base64;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a PList from an XML property list. dict becomes PList.Dict, array
 * becomes ArrayList<Object>, string String, integer Integer (Long when it does not fit), real
 * Double, true/false Boolean, date java.util.Date and data byte[].
 */
public class PListXMLHandler extends DefaultHandler {

	/**
	 * Replaced at each startDocument, so it holds only the latest parse.
	 */
	private PList plist;
	/** Open dict and array containers, innermost last. */
	private ArrayList<Object> containers = new ArrayList<Object>();
	/** Key waiting for its value in each enclosing dict, saved while a nested container is open. */
	private ArrayList<String> savedKeys = new ArrayList<String>();
	/**
	 * Set by a key end tag and cleared once a value is stored under it.
	 */
	private String key;
	/**
	 * Reset at every start tag, so at a leaf's end tag it holds just that leaf's text.
	 */
	private StringBuilder text = new StringBuilder();

	/**
	 * The result of the last parse.
	 */
	public PList getPlist() {
		return plist;
	}

	@Override
	public void startDocument() {
		// Clearing every stack here lets one handler be reused for several parses.
		plist = new PList();
		containers.clear();
		savedKeys.clear();
		key = null;
	}

	/**
	 * The DOCTYPE's DTD is never fetched; an empty one is read instead.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// Returning empty input means parsing needs no network or file access for the DOCTYPE.
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		// For "<key>a</key><dict>", the key "a" is saved and cleared so the inner dict's keys
		// start fresh; at "</dict>" it is restored and the inner dict is stored under "a".
		if (qName.equals("dict") || qName.equals("array")) {
			containers.add(qName.equals("dict") ? new PList.Dict() : new ArrayList<Object>());
			savedKeys.add(key);
			key = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = text.toString();
		if (qName.equals("key")) {
			key = value;
		} else if (qName.equals("dict") || qName.equals("array")) {
			// The finished container is popped before addValue, so it is added to its parent, or
			// becomes the root if it was the outermost.
			Object container = containers.remove(containers.size() - 1);
			key = savedKeys.remove(savedKeys.size() - 1);
			addValue(container);
		} else if (qName.equals("string")) {
			addValue(value);
		} else if (qName.equals("integer")) {
			// A non-numeric value throws NumberFormatException, which ends the parse.
			long l = Long.parseLong(value.trim());
			// A value of 3000000000 casts to int as -1294967296, which differs, so it is kept as
			// Long; 42 survives the cast and becomes Integer.
			addValue(l == (int) l ? Integer.valueOf((int) l) : Long.valueOf(l));
		} else if (qName.equals("real")) {
			addValue(Double.valueOf(value.trim()));
		} else if (qName.equals("true") || qName.equals("false")) {
			// The tag name itself gives the value: "true" maps to TRUE and "false" to FALSE.
			addValue(Boolean.valueOf(qName));
		} else if (qName.equals("date")) {
			// Only whole seconds in UTC with a trailing Z parse; any other form ends the parse
			// with a SAXException.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				addValue(format.parse(value.trim()));
			} catch (ParseException e) {
				throw new SAXException(e);
			}
		} else if (qName.equals("data")) {
			addValue(Base64.decode(value, Base64.DEFAULT));
		}
	}

	/** Puts the value under the pending key of the open dict, appends it to the open array, or makes it the root. */
	@SuppressWarnings("unchecked")
	private void addValue(Object value) {
		if (containers.isEmpty()) {
			plist.root = value;
		} else {
			Object container = containers.get(containers.size() - 1);
			if (container instanceof PList.Dict) {
				((PList.Dict) container).values.put(key, value);
				key = null;
			} else {
				((ArrayList<Object>) container).add(value);
			}
		}
	}

	public static class PList {

		private Object root;

		/**
		 * The top-level dict; throws ClassCastException when the top level is not a dict.
		 */
		public Dict getRootDictionary() {
			// The root is null before any parse, and then null is returned.
			return (Dict) root;
		}

		public static class Dict {

			private HashMap<String, Object> values = new HashMap<String, Object>();

			/**
			 * The value as text, or null when the key is absent.
			 */
			public String getConfiguration(String key) {
				Object value = values.get(key);
				// Numbers, Booleans and dates come back as their toString text.
				return value == null ? null : value.toString();
			}

			/**
			 * An integer value, or one written as text; null when the key is absent.
			 */
			public Integer getConfigurationInteger(String key) {
				Object value = values.get(key);
				if (value == null) {
					return null;
				}
				// A real is truncated, so 2.9 gives 2; text that is not an integer throws
				// NumberFormatException.
				return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
			}

			public int getConfigurationIntegerWithDefault(String key, int defaultValue) {
				Integer value = getConfigurationInteger(key);
				return value == null ? defaultValue : value;
			}

			/**
			 * The array under the key, or null when the key is absent.
			 */
			@SuppressWarnings("unchecked")
			public ArrayList<Object> getConfigurationArray(String key) {
				// A value that is not an array throws ClassCastException.
				return (ArrayList<Object>) values.get(key);
			}
		}
	}
}
