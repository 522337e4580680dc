/*
 * Collects a book catalogue from SAX events into a list of string-valued maps, one map per Book
 * element. startElement creates the list when Books starts and a fresh map when Book starts, and
 * it raises a flag for each recognised field element. characters appends text to one shared buffer
 * only while some flag is up. endElement stores the trimmed buffer under the field's key, empties
 * the buffer and drops the flag, and it appends the map to the list when Book closes. Callers read
 * the result through getData once parsing has finished.
 */
package com.ixdarix.ixdarix.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BookListXMLParser extends DefaultHandler{

	/**
	 * Result list, created only when a Books element starts, so it stays null if the document has
	 * none; a second Books element would replace it with a new empty list.
	 */
	private ArrayList<HashMap<String, Object>> bookList;
	/**
	 * Map for the Book element currently being parsed; each Book start replaces it, so field
	 * elements must sit inside a Book to land in the right entry.
	 */
	private HashMap<String, Object> book;
	/**
	 * Shared text buffer for all fields: characters may deliver one element's text in several
	 * chunks, so the chunks are accumulated here and read and emptied only when that field's end
	 * tag arrives.
	 */
	private StringBuffer stringBuffer;
	/**
	 * Element local names compared against in startElement and endElement.
	 */
	private String 
		Books= "Books", Book= "Book",
		Name= "Name", Author= "Author", Company= "Company", Desc= "Desc", Price= "Price", Version= "Version",
		Rating= "Rating", RatingCount= "RatingCount",
		PublishDate= "PublishDate", Language= "Language", DownloadCount= "DownloadCount", Category= "Category",
		BookKey= "BookKey", BookType= "BookType", BookClass= "BookClass", BaseURL= "BaseURL",
		Thumbnail= "Thumbnail", PreviewImage= "PreviewImage", Size= "Size", IPad_Size= "IPad_Size", IPad_MaterialLink= "IPad_MaterialLink",
		MaterialLink= "MaterialLink", ReleaseDate= "ReleaseDate", LastUpdate= "LastUpdate", ProductID2= "ProductID2";
		
	/**
	 * Per-field flags, set by startElement for a recognised field and cleared by endElement once
	 * its text is stored; characters keeps text only while one of them is true.
	 */
	private boolean
		in_Books= false, in_Book= false, in_Name= false, in_Author= false, in_Company= false, in_Desc= false,
		in_Price= false, in_Version= false, in_Rating= false, in_RatingCount= false,
		in_PublishDate= false, in_Language= false, in_DownloadCount= false, in_Category= false,
		in_BookKey= false, in_BookType= false, in_BookClass= false, in_BaseURL= false,
		in_Thumbnail= false, in_PreviewImage= false, in_Size= false, in_IPad_Size= false, in_IPad_MaterialLink= false,
		in_MaterialLink= false, in_ReleaseDate= false, in_LastUpdate= false, in_ProductID= false;
	
	@Override
	public void startDocument() throws SAXException {
		// The buffer is created here rather than at declaration, so characters and endElement rely
		// on parsing having started through startDocument, and a reused handler starts each
		// document with no leftover text.
		stringBuffer= new StringBuffer();
	}
	
	@Override
	public void endDocument() throws SAXException{
		
	}
	
	/**
	 * Returns the list object itself rather than a copy; it is null unless a Books element was
	 * parsed.
	 */
	public ArrayList <HashMap<String, Object>> getData(){
		return bookList;
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException{
		
		// Matching uses localName, which SAX reports as an empty string unless the parser performs
		// namespace processing; without it no branch matches and nothing is collected.
		if(localName.equals(Books)){
			bookList= new ArrayList<HashMap<String, Object>>();
		} else if(localName.equals(Book)){
			// A fresh map per Book keeps entries independent, because the previous map has already
			// been added to bookList.
			book= new HashMap<String, Object>();
		} else if(localName.equals(Name)){
			in_Name= true;
		} else if(localName.equals(Author)){
			in_Author= true;
		} else if(localName.equals(Company)){
			in_Company= true;
		} else if(localName.equals(Desc)){
			in_Desc= true;
		} else if(localName.equals(Price)){
			in_Price= true;
		} else if(localName.equals(Version)){
			in_Version= true;
		} else if(localName.equals(Rating)){
			in_Rating= true;
		} else if(localName.equals(RatingCount)){
			in_RatingCount= true;
		} else if(localName.equals(PublishDate)){
			in_PublishDate= true;
		} else if(localName.equals(Language)){
			in_Language= true;
		} else if(localName.equals(DownloadCount)){
			in_DownloadCount= true;
		} else if(localName.equals(Category)){
			in_Category= true;
		} else if(localName.equals(BookKey)){
			in_BookKey= true;
		} else if(localName.equals(BookType)){
			in_BookType= true;
		} else if(localName.equals(BookClass)){
			in_BookClass= true;
		} else if(localName.equals(BaseURL)){
			in_BaseURL= true;
		} else if(localName.equals(Thumbnail)){
			in_Thumbnail= true;
		} else if(localName.equals(PreviewImage)){
			in_PreviewImage= true;
		} else if(localName.equals(Size)){
			in_Size= true;			
		} else if(localName.equals(MaterialLink)){
			in_MaterialLink= true;			
		} else if(localName.equals(ReleaseDate)){
			in_ReleaseDate= true;			
		} else if(localName.equals(LastUpdate)){
			in_LastUpdate= true;			
		} else if(localName.equals(ProductID2)){
			in_ProductID= true;			
		} 
		
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException{
		// Most fields are stored under their element name; ProductID2 is stored as "ProductID", so
		// readers of the map must use that key.
		if(localName.equals(Books)){
		} else if(localName.equals(Book)){
			// The map is added on the end tag rather than the start tag, so the list holds only
			// entries whose Book element has closed.
			bookList.add(book);
		} else if(localName.equals(Name)){
			// The flag check ties the store to a matching start tag; for example '<Name> Java
			// Basics </Name>' puts "Java Basics" after trim, and an empty '<Name/>' puts ""
			// because nothing was buffered.
			if(in_Name == true){
				book.put("Name", new String(stringBuffer).trim());
				// Emptying the buffer after each field keeps one field's text out of the next; if
				// the same field appears twice in one Book, the later value overwrites the earlier
				// one in the map.
				stringBuffer.setLength(0);
				in_Name = false;
			}
		} else if(localName.equals(Author)){
			if(in_Author == true){
				book.put("Author", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_Author = false;
			}
		} else if(localName.equals(Company)){
			if(in_Company == true){
				book.put("Company", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_Company = false;
			}
		} else if(localName.equals(Desc)){
			if(in_Desc == true){
				book.put("Desc", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_Desc = false;
			}
		} else if(localName.equals(Price)){
			if(in_Price == true){
				// Price is kept as a trimmed string, e.g. " 1.99 " becomes "1.99"; callers must
				// convert numeric fields themselves.
				book.put("Price", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_Price = false;
			}
		} else if(localName.equals(Version)){
			if(in_Version == true){
				book.put("Version", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_Version = false;
			}
		} else if(localName.equals(Rating)){
			if(in_Rating == true){
				book.put("Rating", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_Rating = false;
			}
		} else if(localName.equals(RatingCount)){
			if(in_RatingCount == true){
				book.put("RatingCount", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_RatingCount = false;
			}
		} else if(localName.equals(PublishDate)){
			if(in_PublishDate == true){
				book.put("PublishDate", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_PublishDate = false;
			}
		} else if(localName.equals(Language)){
			if(in_Language == true){
				book.put("Language", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_Language = false;
			}
		} else if(localName.equals(DownloadCount)){
			if(in_DownloadCount == true){
				book.put("DownloadCount", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_DownloadCount = false;
			}
		} else if(localName.equals(Category)){
			if(in_Category == true){
				book.put("Category", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_Category = false;
			}
		} else if(localName.equals(BookKey)){
			if(in_BookKey == true){
				book.put("BookKey", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_BookKey = false;
			}
		} else if(localName.equals(BookType)){
			if(in_BookType == true){
				book.put("BookType", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_BookType = false;
			}
		} else if(localName.equals(BookClass)){
			if(in_BookClass == true){
				book.put("BookClass", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_BookClass = false;
			}
		} else if(localName.equals(BaseURL)){
			if(in_BaseURL == true){
				book.put("BaseURL", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_BaseURL = false;
			}

		} else if(localName.equals(Thumbnail)){
			if(in_Thumbnail == true){
				book.put("Thumbnail", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_Thumbnail = false;
			}
		} else if(localName.equals(PreviewImage)){
			if(in_PreviewImage == true){
				book.put("PreviewImage", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_PreviewImage = false;
			}
		} else if(localName.equals(Size)){
			if(in_Size == true){
				book.put("Size", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_Size = false;
			}
		} else if(localName.equals(MaterialLink)){
			if(in_MaterialLink == true){
				book.put("MaterialLink", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_MaterialLink = false;
			}
		} else if(localName.equals(ReleaseDate)){
			if(in_ReleaseDate == true){
				book.put("ReleaseDate", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_ReleaseDate = false;
			}
		} else if(localName.equals(LastUpdate)){
			if(in_LastUpdate == true){
				book.put("LastUpdate", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_LastUpdate = false;
			}
		} else if(localName.equals(ProductID2)){
			if(in_ProductID == true){
				book.put("ProductID", new String(stringBuffer).trim());
				stringBuffer.setLength(0);
				in_ProductID = false;
			}
		}  
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException{
		// Text outside flagged fields, such as the whitespace between tags, is dropped; text of
		// any element nested inside a flagged field is appended to that field's value.
		if(in_Books || in_Book || in_Name || in_Author || in_Company || in_Desc || in_Price
				|| in_Version || in_Rating || in_RatingCount || in_PublishDate || in_Language
				|| in_DownloadCount || in_Category || in_BookKey || in_BookType || in_BookClass
				|| in_BaseURL || in_Thumbnail || in_PreviewImage || in_Size || in_MaterialLink
				|| in_ReleaseDate || in_ReleaseDate || in_LastUpdate || in_ProductID){
			// Only the given slice of ch is copied, because the parser may reuse the array between
			// calls.
			stringBuffer.append(ch, start, length);
		}
	}
}
