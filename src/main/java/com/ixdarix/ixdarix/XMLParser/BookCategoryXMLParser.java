/*
 * SAX handler that collects category records. Start tags raise a flag per field, characters append
 * text only while a flag is up, and end tags store the trimmed text in the current map and reset
 * the buffer. Each Category map is appended to the list at its end tag. getData is read after the
 * parse has finished.
 */
package com.ixdarix.ixdarix.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns a Categories document into a list of maps, one per Category, with the
 * trimmed text of Key, Name, Name_en and BookNumber. Like BookListXMLParser it matches localName.
 */
public class BookCategoryXMLParser extends DefaultHandler{

	/**
	 * Made anew at each Categories start tag, so a second Categories element would drop the first
	 * list.
	 */
	private ArrayList<HashMap<String, Object>> categoryList;
	private HashMap<String, Object> category;
	/** Collects the text of the current field until its end tag. */
	private StringBuffer stringBuffer;
	/**
	 * localName is filled only by a namespace-aware parser, so the parser running this handler
	 * must be one for any name to match.
	 */
	private String 
		Categories= "Categories", Category= "Category",
		Key= "Key", Name= "Name", Name_en= "Name_en", BookNumber= "BookNumber";
	/**
	 * These flags keep whitespace between tags out of the buffer.
	 */
	private boolean
		in_Key= false, in_Name= false, in_Name_en= false, in_BookNumber= false;
	
	@Override
	public void startDocument() throws SAXException {
		stringBuffer= new StringBuffer();
	}
	
	/**
	 * Returns null until a Categories start tag has been seen.
	 */
	public ArrayList <HashMap<String, Object>> getData(){
		return categoryList;
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException{
		if(localName.equals(Categories)){
			categoryList= new ArrayList<HashMap<String, Object>>();
		} else if(localName.equals(Category)){
			category= new HashMap<String, Object>();
		} else if(localName.equals(Key)){
			in_Key= true;
		} else if(localName.equals(Name)){
			in_Name= true;
		} else if(localName.equals(Name_en)){
			in_Name_en= true;
		} else if(localName.equals(BookNumber)){
			in_BookNumber= true;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException{
		if(localName.equals(Category)){
			// Added at the end tag, so all its fields are set by then; a field missing from the
			// XML is simply absent from the map.
			categoryList.add(category);
		} else if(localName.equals(Key)){
			// The flag check ignores an end tag whose start was never seen.
			if(in_Key == true){
				category.put("Key", new String(stringBuffer).trim());
				// Clearing the buffer makes each field start empty; for example "<Key> 12 </Key>"
				// yields "12".
				stringBuffer.setLength(0);
				in_Key = false;
			}
		} else if(localName.equals(Name)){
			if(in_Name == true){
				category.put("Name", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_Name = false;
			}
		} else if(localName.equals(Name_en)){
			if(in_Name_en == true){
				category.put("Name_en", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_Name_en = false;
			}
		} else if(localName.equals(BookNumber)){
			if(in_BookNumber == true){
				category.put("BookNumber", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_BookNumber = false;
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException{
		// A field's text may arrive in several calls; the pieces are joined until its end tag.
		if(in_Key || in_Name || in_Name_en || in_BookNumber){
			stringBuffer.append(ch, start, length);
		}
	}
}
