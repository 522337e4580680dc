/*
 * Turns a downloaded book package into database records, and later serves its chapter structure
 * and notes. FirstLoad unzips the package through BookZip, parses descriptor.plist into root, and
 * writes the book, its chapters and per-page thumbnail names to BooksDatabase. The chapter and
 * menu getters read the stored plist back for the book chosen with setBookId and reparse it,
 * overwriting the shared PlistXML and root each time. Note methods open the database around each
 * call and swallow SQLException, returning a fallback value.
 */
package com.ixdarix.ixdarix.book.bookshelf.Core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class BookMaterial 
{

	private  Context mContext; 	
	private BooksDatabase BookDB; 
	
	private SharedPreferences settings;

	/**
	 * The parser, handler and parsed result are shared by every method: parsing goes through
	 * parser, and the result is read back from handler, so a parse must run before getPlist.
	 */
	private PListXMLHandler.PList plist;
	private PListXMLHandler.PList.Dict root;
	private PListXMLHandler handler;
	private BookZip bookzip;
	private PListXMLParser parser;
	
	/** Layout Setting */
	private int LinesPerPage = 0;
	private int WordsPerLine = 0;
	private String FileName;

	/** Menu List Container */
	private ArrayList<Object> ChapterList;
	
	/** plist cache */
	private String PlistXML;
	
	public static final String LINE_BREAK = "\n";
	
	/** Preference Key */
	public static final String PREF_BOOK_PRESENT = "BOOK_PRESENT";
	public static final String PREF_BOOK_PRESENT_01 = "PREF_BOOK_PRESENT_01";
	public static final String PREF_BOOK_PRESENT_01_UPDATE = "PREF_BOOK_PRESENT_01_UPDATE";
	public static final String PREF_BOOK_PRESENT_02 = "PREF_BOOK_PRESENT_02";
		
	/** Page Setting */
	private Hashtable<Integer, Object> PageTable = null;
	private int bookID;
	private int PageCount = 0;	
	private long BookId = 0L;
	
	/** Dir */
	private String ROOT;
	
	/** Plist Tag **/
	public static final String KEY_CHAPTER = "TextChapterData";
	public static final String KEY_CHAPTER_TITLE = "ChapterTitle";
	public static final String KEY_CHAPTER_FILE = "FileName";
	
	public static final String KEY_FIGURE = "Figures";
	public static final String KEY_FIGURE_POS = "Pos";
	public static final String KEY_FIGURE_PIC = "PicName";
	
	/** Format */
	public static final String FORMAT_IMAGE_VIEWTEXT = "longimage:";
	public static final String FORMAT_SEPARATOR = ":";
	
	/**
	 * The handler is attached to the parser once here, and every later parse relies on it.
	 */
	public BookMaterial(Context context)
	{
		mContext = context;
		settings = mContext.getSharedPreferences(Configuration.PREF_NAME, Context.MODE_PRIVATE);
		
		ROOT = mContext.getDir(Configuration.TEMP_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath();
		parser = new PListXMLParser();
		handler = new PListXMLHandler();
		
		parser.setHandler(handler);
		
		bookzip = new BookZip(context);
		BookDB = BooksDatabase.getInstance(mContext);
	}
	
	
	public void deleteBook(String bookid){
		// Removes the unpacked files first and then the database rows. The folder name is BOOK_
		// plus bookid, matching the tag form that FirstLoad expects.
		bookzip.deleteFile(bookid);
		BookDB.deleteBook(bookid);
	}
	
	public void close(){
		BookDB.close();
	}
	
	/**
	 * Unzips the package, parses descriptor.plist, and records the book, its chapters and one
	 * thumbnail row per page. Returns the book directory, or null if unzipping or reading
	 * descriptor.plist failed.
	 */
	public File FirstLoad(Context mContext, File zipFile, String tag){
		File file = bookzip.UnZip(zipFile,tag);	
		
		if(file != null){
			Log.e("FirstLoad","getAbsolutePath "+file.getAbsolutePath());
			Log.e("FirstLoad","getParent "+file.getParent());
			//parse the plist
			getPlistData(file);
			// root is null when descriptor.plist could not be read; the unzipped files stay on
			// disk in that case.
			if(root == null){
				return null;
			}

			String fileName = root.getConfiguration("FileName");
			int numOfPage = root.getConfigurationInteger("NumOfPage");
			
			Log.e("","tag: "+tag);
			// The id is the text after BOOK_, so tag BOOK_42 gives 42. Text that is not a number
			// throws NumberFormatException out of this method.
			String bookid = tag.substring(tag.indexOf("BOOK_")+5, tag.length());
			long book_id = Long.parseLong(bookid);
			
			// The raw XML is stored with the book, so the getters below can reparse it from the
			// database later.
			BookDB.addNewBook(book_id, fileName, PlistXML,numOfPage);
			
			ArrayList<Object> tableContent = root.getConfigurationArray(KEY_CHAPTER);
			int i;

			for(i=0; i<tableContent.size(); i++){
				PListXMLHandler.PList.Dict dict = (PListXMLHandler.PList.Dict)tableContent.get(i);
				String bookTilte = dict.getConfiguration(KEY_CHAPTER_TITLE);
				int bookPage = dict.getConfigurationIntegerWithDefault("Page", 0);
				// The returned row id becomes the parent of this chapter's sub-chapters. Only two
				// levels are recorded, because a sub-chapter's own TextChapterData array is not
				// walked.
				long bookChapterID = BookDB.addNewChapter(book_id, bookTilte, bookPage);
				
				ArrayList<Object> subtableContent = dict.getConfigurationArray(KEY_CHAPTER);
				if(subtableContent!=null){
					for(int j =0;j<subtableContent.size();j++){
						PListXMLHandler.PList.Dict subDict = (PListXMLHandler.PList.Dict)subtableContent.get(j);
						String subBookTilte = subDict.getConfiguration(KEY_CHAPTER_TITLE);
						int subBookPage = subDict.getConfigurationInteger("Page");
						BookDB.addNewChapter(book_id, subBookTilte, subBookPage, bookChapterID);
					}
				}
			}
			
			//create Thumb
			String thumbFileTemplate = root.getConfiguration("ThumbFileTemplate"); 
			// Template parts: for example, thumb_%.3d.jpg splits into the header thumb_, the width
			// 3 (the single character after %.) and the tail .jpg (from the last dot).
			String thumbFileNameHeader = thumbFileTemplate.substring(0, thumbFileTemplate.indexOf("%"));
			String file_zeroheader = thumbFileTemplate.substring(thumbFileTemplate.indexOf("%.")+2, thumbFileTemplate.indexOf("%.")+3);
			String thumbFileNameTail = thumbFileTemplate.substring(thumbFileTemplate.lastIndexOf("."), thumbFileTemplate.length());
			
			String _numOfPageString = numOfPage+"";
			int _numOfPageLenght ;
			int numOfPageLenght= Integer.parseInt(file_zeroheader);
			int compareInt;
			String thumbFileName;
			
			// Pages run from 1 to numOfPage and are zero-padded to the width. Page 7 gives
			// thumb_007.jpg, while page 1234 is longer than 3 and stays unpadded as
			// thumb_1234.jpg.
			for(i = 1 ; i<=numOfPage; i++){
				_numOfPageString = i+"";
				_numOfPageLenght = _numOfPageString.length();
				compareInt = numOfPageLenght - _numOfPageLenght;
				for(int j = 0; j< compareInt; j++){
					_numOfPageString =  "0"+_numOfPageString;
				}
				thumbFileName = thumbFileNameHeader+_numOfPageString+thumbFileNameTail;
				
				BookDB.addThumb(book_id, thumbFileName, i);
			}
			
			return file;
		}else{
			return null;
		}
	}
	
	/**
	 * Caches the raw XML in PlistXML so FirstLoad can store it, then parses it. root is null when
	 * the file cannot be read.
	 */
	private void getPlistData(File file){
		try{
			File plistfile = new File(file,Configuration.DESCRIPTOR_PATH);
			Log.e("getPlistData",plistfile.getAbsolutePath());
			FileInputStream fis = new FileInputStream(plistfile);
			PlistXML = StringUtils.ConvertStreamToString(fis);
			parser.parse(PlistXML);
		}catch (IOException e){
			e.printStackTrace();
			root = null;
			return;
		}
	    plist = handler.getPlist();
	    root = plist.getRootDictionary();

	}
	
	//return current book id
	public long getBookId(){
		return BookId;
	}
	
	/** Set Current book id */
	public void setBookId(long Id){
		BookId = Id;
	}
	
	/** Return flattened Chapter List, or null if the database fails */
	public ArrayList<Object> getChapterList(){
		 try{
			BookDB.open(); 
			
			// BookId must be set through setBookId before this call, since it selects whose plist
			// is read and reparsed.
			PlistXML = BookDB.getBookPlist(BookId);
			parser.parse(PlistXML);
		    plist = handler.getPlist();
		    root = plist.getRootDictionary();
			ChapterList = new ArrayList<Object>();
			
			// Flattens the nested chapters, so ChapterList holds only leaf entries, in order.
			PrepareList(root.getConfigurationArray(KEY_CHAPTER));
			
			BookDB.close();
		 } catch (SQLException e) {
			 ChapterList = null;
		 }
		
		 return ChapterList;
	}
	
	/** Collect leaf chapters recursively into ChapterList */
	private void PrepareList(ArrayList<Object> current){
		// Depth-first: for [A[A1,A2],B] the result is A1, A2, B. A chapter that has sub-chapters
		// is not itself added.
		for (int i =0; i<current.size(); i++){
			PListXMLHandler.PList.Dict temp = (PListXMLHandler.PList.Dict)current.get(i);
			ArrayList<Object> templist = temp.getConfigurationArray(KEY_CHAPTER);
			if (templist != null){
				PrepareList(templist);
			}
			else{
				ChapterList.add(temp);
			}
		}
	}
	
	/** Return MenuList, or null if the database fails */
	public ArrayList<Object> getMenuList(){
		 try{
			BookDB.open(); 
			
			PlistXML = BookDB.getBookPlist(BookId);
			parser.parse(PlistXML);
		    plist = handler.getPlist();
		    root = plist.getRootDictionary();

			BookDB.close();
		 } catch (SQLException e) {
			 return null;
		 }
		
		 // Unlike getChapterList, this returns the top-level array as is, with nesting intact.
		 return root.getConfigurationArray(KEY_CHAPTER);
	}
	
	/** Return chapter index by chapter file name */
	public Hashtable<String, Integer> getReversedChapterTable(){
		Hashtable<String, Integer> hashtable;
		try{
			BookDB.open(); 
			
			PlistXML = BookDB.getBookPlist(BookId);
			parser.parse(PlistXML);
		    plist = handler.getPlist();
		    root = plist.getRootDictionary();
			
			ChapterList = new ArrayList<Object>();
			
			PrepareList(root.getConfigurationArray(KEY_CHAPTER));
			
			hashtable = new Hashtable<String, Integer>();
			// Each leaf's FileName maps to its index in the flattened list, so in the example
			// above A1 maps to 0 and B to 2. If two leaves share a file name, the later index
			// wins.
			for (int i=0; i<ChapterList.size(); i++){
				PListXMLHandler.PList.Dict d = (PListXMLHandler.PList.Dict)ChapterList.get(i);
				String filename = d.getConfiguration(KEY_CHAPTER_FILE);
				hashtable.put(filename, i);
			}
			
			BookDB.close();
		 } catch (SQLException e) {
			 hashtable = null;
		 }

		return hashtable;
	}
	
	/** Set Page Setting */
	public void setPageParams(int lines_per_page, int words_per_line){
		LinesPerPage = lines_per_page;
		WordsPerLine = words_per_line;
	}
	
	
	/** Add Notes */
	public long addNotes(long book_id, String filename, String recorded_data, int textPos){
		// -1 is returned when the insert throws SQLException.
		long _out = -1L;
		
		try{
			BookDB.open(); 

			_out = BookDB.addNotes(book_id, filename, recorded_data, textPos);
			BookDB.close();
		}catch (SQLException e) {}
		
		return _out;
	}
	
	/** Update Notes */
	public void updateNotes(long notes_id, String notes_data){
		try{
			BookDB.open();
			BookDB.updateNotes(notes_id, notes_data);
			BookDB.close();
		}catch (SQLException e) {}
	}
	
	/** Remove Notes */
	public void removeNotes(long notes_id){
		try{
			BookDB.open();
			BookDB.removeNotes(notes_id);
			BookDB.close();
		}catch (SQLException e) {}
	}
	
	/** Return Notes Data*/
	public String getNotes(long notes_id){
		// An empty string is returned when the lookup throws SQLException.
		String _out = "";
		
		try{
			BookDB.open();
			_out = BookDB.getNotes(notes_id);
			BookDB.close();
		}catch (SQLException e) {}
		
		return _out;
	}
	
	/** Return Notes Cursor; the database stays open for it, and the caller closes the cursor */
	public Cursor getNotesCursor(long notes_id){
		Cursor _out = null;
		
		try{
			BookDB.open();
			_out = BookDB.getNotesCursor(notes_id);
		}catch (SQLException e) {}
		
		return _out;
	}

	/** Return Notes List; the database stays open for it, and the caller closes the cursor */
	public Cursor getNotesList(long book_id, String filename){
		Cursor _out = null;

		try{
			BookDB.open();
			_out = BookDB.getNotesList(book_id, filename);
		}catch (SQLException e) {}

		return _out;
	}
	
	
}
