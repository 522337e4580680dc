/*
 * Stores a bookshelf's data in one SQLite database: a row per book holding its descriptor text,
 * file name and page count, plus child tables of chapters, page thumbnails, bookmarks and notes
 * keyed by the book's id. A shared instance comes from getInstance, and each read or write method
 * first calls open(), which fetches the helper's writable database, so callers need no setup step.
 * Reads return strings, numbers, lists of HashMap rows, or open Cursors that the caller must
 * close. Chapters form a two-level tree through subID, and getBookmark adds to each bookmark the
 * chapter title and thumbnail for its page number.
 */
package com.ixdarix.ixdarix.book.bookshelf.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class BooksDatabase {

	private static final String DATABASE_NAME = "FDBooks";
	/**
	 * Raising this value makes DatabaseHelper.onUpgrade run on the next open, which drops and
	 * recreates four tables and loses their rows.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String TABLE_INFO = "book_info";
	private static final String TABLE_INFO_KEY = "book_id";
	private static final String TABLE_INFO_PLIST = "plist_data";
	private static final String TABLE_INFO_COVER = "cover_page";
	private static final String TABLE_INFO_FILENAME = "fileName";
	private static final String TABLE_INFO_NUMOFPAGE = "numOfPage";
	/**
	 * The page count is declared TEXT, so getNumOfPage relies on Cursor.getInt converting it; the
	 * book_id key is normally set by addNewBook rather than left to AUTOINCREMENT.
	 */
	private static final String DATABASE_CREATE_TABLE_INFO = 
			"CREATE TABLE " + TABLE_INFO +" (" +
					TABLE_INFO_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					TABLE_INFO_PLIST + " TEXT NOT NULL," + 
					TABLE_INFO_FILENAME + " TEXT NOT NULL," + 
					TABLE_INFO_NUMOFPAGE + " TEXT NOT NULL" + 
					")";
	
	
	//Notes
	private static final String TABLE_NOTES = "book_notes";
	private static final String TABLE_NOTES_KEY = "notes_id";
	private static final String TABLE_NOTES_FILENAME = "chapter_filename";
	private static final String TABLE_NOTES_RECORDED_DATA = "recorded_data";
	private static final String TABLE_NOTES_TEXTPOS = "recorded_pos";
	private static final String TABLE_NOTES_DATA = "notes_data";
	/**
	 * Each note points to a book by book_id and to a chapter file by name; recorded_pos holds the
	 * textPos passed to addNotes, and notes_data starts as 'Type Here' until updateNotes sets it.
	 */
	private static final String DATABASE_CREATE_TABLE_NOTES = 
			"CREATE TABLE " + TABLE_NOTES +" (" +
					TABLE_NOTES_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					TABLE_INFO_KEY + " INTEGER NOT NULL," +
					TABLE_NOTES_FILENAME + " TEXT NOT NULL," + 
					TABLE_NOTES_RECORDED_DATA + " TEXT NOT NULL," + 
					TABLE_NOTES_TEXTPOS + " INTEGER NOT NULL," + 
					TABLE_NOTES_DATA + " TEXT NOT NULL DEFAULT 'Type Here'," + 
					"FOREIGN KEY(" + TABLE_INFO_KEY + ") REFERENCES " + TABLE_INFO + "(" + TABLE_INFO_KEY + ")" + 
					")";
	
	//Chapter
	private static final String TABLE_CHAPTER = "book_chapters";
	private static final String TABLE_CHAPTER_KEY = "id";
	private static final String TABLE_CHAPTER_TITLE = "chapter_title";
	private static final String TABLE_CHAPTER_PAGE = "chapter_page";
	private static final String TABLE_CHAPTER_SUBID = "subID";
	/**
	 * subID is 0 for a top-level chapter and otherwise holds the id of the parent chapter row,
	 * which is how getBookChapterList builds its two-level list; chapter_page is TEXT, so numeric
	 * comparisons must cast it.
	 */
	private static final String DATABASE_CREATE_TABLE_CHAPTER = 
			"CREATE TABLE " + TABLE_CHAPTER +" (" +
					TABLE_CHAPTER_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					TABLE_INFO_KEY + " INTEGER NOT NULL," + 
					TABLE_CHAPTER_TITLE + " TEXT NOT NULL," + 
					TABLE_CHAPTER_PAGE + " TEXT NOT NULL," + 
					TABLE_CHAPTER_SUBID + " INTEGER NOT NULL," + 
					"FOREIGN KEY(" + TABLE_INFO_KEY + ") REFERENCES " + TABLE_INFO + "(" + TABLE_INFO_KEY + ")" + 
					")";

	//Bookmark
	private static final String TABLE_BOOKMARK = "book_bookmarks";
	private static final String TABLE_BOOKMARK_KEY = "bookmark_id";
	private static final String TABLE_BOOKMARK_PAGE = "bookmark_page";
	private static final String TABLE_BOOKMARK_BMDATE = "marked_date";
	private static final String TABLE_BOOKMARK_DATA = "recorded_data";
	/**
	 * Pages are stored as TEXT and marked_date holds milliseconds since the epoch from
	 * addBookmark, which is why isExistedBookmark compares pages as quoted strings.
	 */
	private static final String DATABASE_CREATE_TABLE_BOOKMARK = 
			"CREATE TABLE " + TABLE_BOOKMARK +" (" +
					TABLE_BOOKMARK_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					TABLE_INFO_KEY + " INTEGER NOT NULL," + 
					TABLE_BOOKMARK_PAGE + " TEXT NOT NULL," +				
					TABLE_BOOKMARK_BMDATE + " NUMERIC NOT NULL " + 				
					",FOREIGN KEY(" + TABLE_INFO_KEY + ") REFERENCES " + TABLE_INFO + "(" + TABLE_INFO_KEY + ")" + 
					")";
	//Bookmark Thumb
	private static final String TABLE_THUMB = "book_thumb";
	private static final String TABLE_THUMB_KEY = "bookthumb_id";
	private static final String TABLE_THUMB_ORDER = "bookthumb_order";
	private static final String TABLE_THUMB_FILENAME = "bookthumb_filename";


	/**
	 * bookthumb_order holds the page number a thumbnail belongs to; getThumb and getBookmark match
	 * it against a requested page.
	 */
	private static final String DATABASE_CREATE_TABLE_THUMB = 
			"CREATE TABLE " + TABLE_THUMB +" (" +
					TABLE_THUMB_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT," +		
					TABLE_INFO_KEY + " INTEGER NOT NULL," + 
					TABLE_THUMB_ORDER + " INTEGER NOT NULL," + 
					TABLE_THUMB_FILENAME + " TEXT NOT NULL," + 
					"FOREIGN KEY(" + TABLE_INFO_KEY + ") REFERENCES " + TABLE_INFO + "(" + TABLE_INFO_KEY + ")" + 
					")";
	
    private final Context mContext;
    /**
     * Set by open(); every data method refreshes it before use.
     */
    private SQLiteDatabase db;
    private DatabaseHelper DBHelper;    
    /**
     * Filled lazily by getInstance; the constructor is public as well, so separate instances with
     * their own helper can still be made.
     */
    public static BooksDatabase booksDatabase = null;
	
    /**
     * Creates the shared instance on the first call only; later calls ignore their context
     * argument and return the same object.
     */
    public static BooksDatabase getInstance(Context context){
		if(booksDatabase == null){
			booksDatabase = new BooksDatabase(context);
		}
	    return booksDatabase;
	}
    
    public BooksDatabase(Context ctx) 
    {
        this.mContext = ctx;
        DBHelper = new DatabaseHelper(mContext);
    }
    public BooksDatabase open() throws SQLException 
    {
        // SQLiteOpenHelper keeps the database it opened and hands back the same one while it stays
        // open, so the repeated calls from every method do not reopen the file; the first call
        // runs onCreate or onUpgrade as needed.
        db = DBHelper.getWritableDatabase();
        return this;
    }
    public void close() 
    {
        // After this the next data method reopens the database through open().
        db.close();
    }
    public String getFilename(long book_id){
    	open();
    	String filename = "";
    	// book_id is the primary key, so at most one row comes back; with none, the empty string
    	// set above is returned.
    	Cursor mCursor = db.query(TABLE_INFO, new String[] {TABLE_INFO_FILENAME}, TABLE_INFO_KEY + "=" + book_id, null, null, null, null, null);
    	if(mCursor != null && !mCursor.isClosed()){
    		if(mCursor.getCount() != 0){
    			mCursor.moveToFirst();
    			do{
    				filename = mCursor.getString(mCursor.getColumnIndex(TABLE_INFO_FILENAME));	
    			} while(mCursor.moveToNext());
    		}
		}
    	mCursor.close();
    	return filename;
    }
    /**
     * The id arrives as text and is bound as a parameter to four deletes: the book row, then its
     * chapters, thumbnails and bookmarks. Deleting the parent row first works because SQLite
     * leaves foreign-key checks off unless enabled, and the helper never enables them.
     */
    public void deleteBook(String bookid){
    	open();
    	String[] args = new String[] { bookid };
    	db.delete(TABLE_INFO, TABLE_INFO_KEY + "=?", args );
    	db.delete(TABLE_CHAPTER, TABLE_INFO_KEY + "=?", args );
    	db.delete(TABLE_THUMB, TABLE_INFO_KEY + "=?", args );
    	db.delete(TABLE_BOOKMARK, TABLE_INFO_KEY + "=?", args );
    }
    /**
     * The caller picks book_id, so the row uses that key instead of an AUTOINCREMENT value;
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example on a
     * duplicate id.
     */
    public long addNewBook(long bookid, String filename, String plist, int numofpage){
    	open();
    	ContentValues values = new ContentValues();
    	values.put(TABLE_INFO_KEY, bookid);
    	values.put(TABLE_INFO_PLIST, plist);
    	values.put(TABLE_INFO_FILENAME, filename);
    	values.put(TABLE_INFO_NUMOFPAGE, numofpage);
    	return db.insert(TABLE_INFO, null, values);
    }
    /**
     * Adds a top-level chapter by fixing subID at 0; the page int is stored into the TEXT column.
     */
    public long addNewChapter(long book_id, String bookTilte, int bookPage){
    	open();
    	ContentValues values = new ContentValues();
    	values.put(TABLE_INFO_KEY, book_id);
    	values.put(TABLE_CHAPTER_TITLE, bookTilte);
    	values.put(TABLE_CHAPTER_PAGE, bookPage);
    	values.put(TABLE_CHAPTER_SUBID, 0);
    	return db.insert(TABLE_CHAPTER, null, values);
    }
    /**
     * Adds a sub-chapter when subId is the id returned for its parent chapter; passing 0 gives the
     * same row as the shorter overload.
     */
    public long addNewChapter(long book_id, String bookTilte, int bookPage, long subId){
    	open();
    	ContentValues values = new ContentValues();
    	values.put(TABLE_INFO_KEY, book_id);
    	values.put(TABLE_CHAPTER_TITLE, bookTilte);
    	values.put(TABLE_CHAPTER_PAGE, bookPage);
    	values.put(TABLE_CHAPTER_SUBID, subId);
    	return db.insert(TABLE_CHAPTER, null, values);
    }
    /**
     * order is the page number later looked up by getThumb; returns the new row id or -1.
     */
    public long addThumb(long book_id, String filename, int order){
    	open();
    	ContentValues values = new ContentValues();
    	values.put(TABLE_INFO_KEY, book_id);
    	values.put(TABLE_THUMB_FILENAME, filename);
    	values.put(TABLE_THUMB_ORDER, order);
    	return db.insert(TABLE_THUMB, null, values);
    }
    public String getThumb(long book_id, int page) {
    	open();
    	String thumbFilename = null;
    	// Grouping by the unique thumb key keeps every matching row. If several thumbnails share a
    	// page, the loop leaves the last one read; with none, null is returned.
    	Cursor mCursor = db.query(TABLE_THUMB,new String[] { TABLE_THUMB_FILENAME },  TABLE_INFO_KEY + "=" + book_id + " AND " + TABLE_THUMB_ORDER + " = " + page, null, TABLE_THUMB_KEY, null, null, null);
    	if(mCursor != null && !mCursor.isClosed()){
    		if(mCursor.getCount() != 0){
    			mCursor.moveToFirst();
    			do{
    				thumbFilename = mCursor.getString(mCursor.getColumnIndex(TABLE_THUMB_FILENAME));
    			} while(mCursor.moveToNext());
    		}
    	}
    	mCursor.close();
    	return thumbFilename;	
    }
    
    public ArrayList<HashMap<String,Object>> getAllThumb(long book_id) {
    	open();
    	ArrayList<HashMap<String,Object>> _thumbList = new ArrayList<HashMap<String,Object>>();
    	// Each row becomes a map with the single key filename; a book with no thumbnails gives an
    	// empty list, not null.
    	Cursor mCursor = db.query(TABLE_THUMB,new String[] { TABLE_THUMB_FILENAME },  TABLE_INFO_KEY + "=" + book_id, null, TABLE_THUMB_KEY, null, null, null);
    	if(mCursor != null && !mCursor.isClosed()){
    		if(mCursor.getCount() != 0){
    			mCursor.moveToFirst();
    			do{
    				String filename = mCursor.getString(mCursor.getColumnIndex(TABLE_THUMB_FILENAME));
    				HashMap<String,Object> _thumbInfo = new HashMap<String,Object>();
    				_thumbInfo.put("filename", filename);
    				_thumbList.add(_thumbInfo);
    			} while(mCursor.moveToNext());
    		}
    	}
    	mCursor.close();
    	return _thumbList;	
    }
    
    /**
     * For each top-level chapter (subID 0) it stores chapterID, bookTitle and bookPage as strings,
     * then fetches the rows whose subID equals that chapterID. Example: a chapter row with id 3
     * pulls every row of the same book with subID 3 as its sub-chapters.
     */
    public ArrayList<HashMap<String,Object>> getBookChapterList(long book_id){
    	open();
    	ArrayList<HashMap<String,Object>> _chapterList = new ArrayList<HashMap<String,Object>>();
    	Cursor mCursor = db.query(TABLE_CHAPTER,new String[] { TABLE_CHAPTER_KEY, TABLE_CHAPTER_TITLE, TABLE_CHAPTER_PAGE, TABLE_CHAPTER_SUBID },  TABLE_INFO_KEY + "=" + book_id + " AND " + TABLE_CHAPTER_SUBID + "= 0", null, TABLE_CHAPTER_KEY, null, null, null);
    	if(mCursor != null && !mCursor.isClosed()){
    		if(mCursor.getCount() != 0){
    			mCursor.moveToFirst();
    			do{
    				String chapterID = mCursor.getString(mCursor.getColumnIndex(TABLE_CHAPTER_KEY));
    				String bookTitle = mCursor.getString(mCursor.getColumnIndex(TABLE_CHAPTER_TITLE));
    				String bookPage = mCursor.getString(mCursor.getColumnIndex(TABLE_CHAPTER_PAGE));
					HashMap<String,Object> _chapterInfo = new HashMap<String,Object>();
					_chapterInfo.put("chapterID", chapterID);
					_chapterInfo.put("bookTitle", bookTitle);
					_chapterInfo.put("bookPage", bookPage);
					ArrayList<HashMap<String,Object>> subChapter = getSubBookChapterList(book_id,chapterID);
					// The subChapter key is put in both branches, holding null when the chapter
					// has no children, so readers must null-check its value rather than test for
					// the key.
					if(subChapter != null){
						_chapterInfo.put("subChapter", subChapter);
					}else{
						_chapterInfo.put("subChapter", null);
					}
    				_chapterList.add(_chapterInfo);	
    			} while(mCursor.moveToNext());
    		}
    	}
    	mCursor.close();
    	return _chapterList;	
    }
    /**
     * subID is bound as a string; SQLite applies the INTEGER column's affinity to it, so "3"
     * matches 3. Returns null, not an empty list, when nothing matches, and each entry is flagged
     * sub = false.
     */
    public ArrayList<HashMap<String, Object>> getSubBookChapterList(long book_id, String subID) {
    	open();
    	ArrayList<HashMap<String,Object>> _chapterList = null;
    	Cursor mCursor = db.query(TABLE_CHAPTER,new String[] { TABLE_CHAPTER_TITLE, TABLE_CHAPTER_PAGE, TABLE_CHAPTER_SUBID },  TABLE_INFO_KEY + "=" + book_id +" AND " + TABLE_CHAPTER_SUBID + " = ?", new String[] { subID }, TABLE_CHAPTER_KEY, null, null, null);
    	if(mCursor != null && !mCursor.isClosed()){
    		if(mCursor.getCount() != 0){
    			mCursor.moveToFirst();
    			_chapterList = new ArrayList<HashMap<String,Object>>();
    			do{
    				String bookTitle = mCursor.getString(mCursor.getColumnIndex(TABLE_CHAPTER_TITLE));
    				String bookPage = mCursor.getString(mCursor.getColumnIndex(TABLE_CHAPTER_PAGE));
					HashMap<String,Object> _chapterInfo = new HashMap<String,Object>();
					_chapterInfo.put("bookTitle", bookTitle);
					_chapterInfo.put("bookPage", bookPage);
					_chapterInfo.put("sub", false);
					_chapterList.add(_chapterInfo);	
    			} while(mCursor.moveToNext());
    		}
    	}
    	mCursor.close();
    	return _chapterList;
	}
    /**
     * numOfPage is a TEXT column that getInt converts; 0 is returned when the book is not found.
     */
    public int getNumOfPage(long book_id) {
    	open();
    	int _page = 0;
    	Cursor mCursor = db.query(TABLE_INFO,new String[] { TABLE_INFO_NUMOFPAGE },  TABLE_INFO_KEY + "=" + book_id, null, null, null, null, null);
    	if(mCursor != null && !mCursor.isClosed()){
    		if(mCursor.getCount() != 0){
    			mCursor.moveToFirst();
    			do{
    				_page = mCursor.getInt(mCursor.getColumnIndex(TABLE_INFO_NUMOFPAGE));
    			} while(mCursor.moveToNext());
    		}
    	}
    	mCursor.close();
    	return _page;	
	}
    /**
     * The book must exist: with no matching row, moveToFirst finds nothing and getString on that
     * cursor throws instead of returning null.
     */
    public String getBookPlist(long book_id){
    	open();
    	Cursor mCursor = db.query(true, TABLE_INFO, new String[] { TABLE_INFO_PLIST }, TABLE_INFO_KEY + "=" + book_id, null,null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        String _hold = mCursor.getString(mCursor.getColumnIndex(TABLE_INFO_PLIST));
        mCursor.close();
    	return _hold;
    }
    /**
     * Stores the page and the current time in milliseconds without checking for an existing
     * bookmark on the same page; isExistedBookmark answers that question.
     */
    public long addBookmark(int book_id, int bookmarkPage) {
    	open();
    	Log.e("addBookmark","addBookmark bookmarkPage:" + bookmarkPage);
    	ContentValues values = new ContentValues();
    	values.put(TABLE_INFO_KEY, book_id);
    	values.put(TABLE_BOOKMARK_PAGE, bookmarkPage);
    	values.put(TABLE_BOOKMARK_BMDATE, System.currentTimeMillis());
    	return db.insert(TABLE_BOOKMARK, null, values);
		
	}
	public boolean isExistedBookmark(int book_id, int bookmarkPage) {
		open();
        boolean isExisted = false;
        // The page is written as a quoted literal so it matches the TEXT value stored by
        // addBookmark, e.g. page 12 becomes '12'.
        Cursor mCursor = db.query(true, TABLE_BOOKMARK, new String[] { TABLE_BOOKMARK_KEY, TABLE_INFO_KEY, TABLE_BOOKMARK_PAGE, TABLE_BOOKMARK_BMDATE }, TABLE_INFO_KEY + "=" + book_id + 
        		" AND " + TABLE_BOOKMARK_PAGE + "='" + bookmarkPage + "'", null, null, null, null, null);
        
		if(mCursor != null && !mCursor.isClosed()) {
            if (mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                String _holdStr = mCursor.getString(mCursor.getColumnIndex(TABLE_BOOKMARK_PAGE));
                if (_holdStr !=null && !_holdStr.equals("")) {
                    isExisted = true; 
                }
            }
            mCursor.close();
        }
        return isExisted;
	}
	/**
	 * Removes every bookmark of the book on that page, with the page string bound as a parameter.
	 */
	public void deleteBookmark(int book_id, String bookmarkPage) {
		open();
		ContentValues values = new ContentValues();
		values.put(TABLE_INFO_KEY, book_id);
		values.put(TABLE_BOOKMARK_PAGE, bookmarkPage);
		db.delete(TABLE_BOOKMARK,TABLE_INFO_KEY + " = " + book_id + " AND " + TABLE_BOOKMARK_PAGE + " = ?", new String[] { bookmarkPage } );		
	}
	
	/**
	 * Picks the chapter whose start page is the highest one not past the page: the last row after
	 * ordering by chapter_page as a number. When nothing matches, the fixed fallback string is
	 * returned.
	 */
	public String getBookChpater(int page, int bookID) {
		open();
		String bookChapter = "JCIHK";
		// CAST makes pages compare and sort as numbers; as text, '12' would sort before '5'.
		// Example: chapters starting at 1, 5 and 12 with page 7 leave rows 1 and 5, and moveToLast
		// picks the chapter at 5. Sub-chapters are included, since subID is not filtered.
		Cursor mCursor = db.query(true,TABLE_CHAPTER,new String[] { TABLE_CHAPTER_TITLE, TABLE_CHAPTER_PAGE, TABLE_CHAPTER_SUBID },  "CAST(" + TABLE_CHAPTER_PAGE + " AS INTEGER) <= ? AND " + TABLE_INFO_KEY + " = " + bookID, new String[] { String.valueOf(page) }, null,null, "CAST(" + TABLE_CHAPTER_PAGE + " AS INTEGER)", null);
		if(mCursor != null && !mCursor.isClosed()){
    		if(mCursor.getCount() != 0){
    			mCursor.moveToLast();
				bookChapter = mCursor.getString(mCursor.getColumnIndex(TABLE_CHAPTER_TITLE));
    		}
    		mCursor.close();
		}	
		return bookChapter;
	}
	/**
	 * Returns null rather than an empty list when the book has no bookmarks. Each entry holds the
	 * page and date as strings plus the chapter title and thumbnail file for that page; the nested
	 * calls run their own queries and close their own cursors while this cursor stays open.
	 */
	public ArrayList<HashMap<String, Object>> getBookmark(int book_id) {
		open();
		ArrayList<HashMap<String,Object>> bookmarkList = null;
		Cursor mCursor = db.query(true, TABLE_BOOKMARK, new String[] { TABLE_BOOKMARK_KEY, TABLE_INFO_KEY, TABLE_BOOKMARK_PAGE, TABLE_BOOKMARK_BMDATE }, TABLE_INFO_KEY + "=" + book_id, null,null, null, null, null);
		if(mCursor != null && !mCursor.isClosed()){
    		if(mCursor.getCount() != 0){
    			mCursor.moveToFirst();
    			bookmarkList = new ArrayList<HashMap<String,Object>>();
    			do{
    				String bookPage = mCursor.getString(mCursor.getColumnIndex(TABLE_BOOKMARK_PAGE));
    				String addDate = mCursor.getString(mCursor.getColumnIndex(TABLE_BOOKMARK_BMDATE));
    Log.e("getBookmark","getBookmark bookmarkPage:" + bookPage);
    				// The page text came from an int in addBookmark, so it parses back to the same
    				// number for both lookups.
    				String bookChapter = getBookChpater(Integer.parseInt(bookPage),book_id);
    				String thumbFile = getThumb(book_id,Integer.parseInt(bookPage));
    				HashMap<String,Object> _bookmarkInfo = new HashMap<String,Object>();
    				_bookmarkInfo.put("bookPage", bookPage);
    				_bookmarkInfo.put("addDate", addDate);
    				_bookmarkInfo.put("bookChapter", bookChapter);
    				_bookmarkInfo.put("thumbFile", thumbFile);
    				bookmarkList.add(_bookmarkInfo);
    			} while(mCursor.moveToNext());
    		}
    	}
    	mCursor.close();
    	return bookmarkList;
	}
	public int removeBookmark(long bookmark_id) {
		open();
		
		// Deletes by the bookmark's own key and returns the number of rows removed, 0 when the id
		// is unknown.
		return db.delete(TABLE_BOOKMARK,TABLE_BOOKMARK_KEY + "=" + bookmark_id, null);
	}
	
	/**
	 * notes_data is left out so the schema default 'Type Here' fills it; returns the new note id
	 * or -1.
	 */
	public long addNotes(long book_id, String filename, String recorded_data, int textPos) {
		open();
    	ContentValues values = new ContentValues();
    	values.put(TABLE_INFO_KEY, book_id);
    	values.put(TABLE_NOTES_FILENAME, filename);
    	values.put(TABLE_NOTES_RECORDED_DATA, recorded_data);
    	values.put(TABLE_NOTES_TEXTPOS, textPos);
    	return db.insert(TABLE_NOTES, null, values);
	}
	public void updateNotes(long notes_id, String notes_data) {
		open();
    	ContentValues values = new ContentValues();
    	values.put(TABLE_NOTES_DATA, notes_data);
    	// An unknown id changes no rows and nothing reports it.
    	db.update(TABLE_NOTES, values, TABLE_NOTES_KEY + "=" + notes_id, null);
	}
	/**
	 * The returned cursor sits on its first row, or past the end when empty, and stays open; the
	 * caller owns it and must close it.
	 */
	public Cursor getNotesList(long book_id, String filename) {
		open();
		Cursor mCursor = db.query(true, TABLE_NOTES, new String[] { TABLE_NOTES_KEY, TABLE_INFO_KEY, TABLE_NOTES_FILENAME, TABLE_NOTES_RECORDED_DATA, TABLE_NOTES_TEXTPOS, TABLE_NOTES_DATA }, TABLE_INFO_KEY + "=" + book_id + 
        		" AND " + TABLE_NOTES_FILENAME + "=?", new String[] { filename }, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        } else {
        	mCursor = null;
        }
		return mCursor;
	}
	/**
	 * Same columns and ownership rule as getNotesList, across every book.
	 */
	public Cursor getAllNotesList() {
		open();
		Cursor mCursor = db.query(true, TABLE_NOTES, new String[] { TABLE_NOTES_KEY, TABLE_INFO_KEY, TABLE_NOTES_FILENAME, TABLE_NOTES_RECORDED_DATA, TABLE_NOTES_TEXTPOS, TABLE_NOTES_DATA }, null, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        } else {
        	mCursor = null;
        }
		return mCursor;
	}
	public void removeNotes(long notes_id) {
		open();
		db.delete(TABLE_NOTES,TABLE_NOTES_KEY + "=" + notes_id, null);
	}
	/**
	 * The note must exist: the first column is read right after moveToFirst, and that read throws
	 * when no row matched.
	 */
	public String getNotes(long notes_id) {
		open();
		String string = "";
		Cursor mCursor = db.query(true, TABLE_NOTES, new String[] { TABLE_NOTES_DATA }, TABLE_NOTES_KEY + "=" + notes_id, null, null, null, null, null);
		if (mCursor != null) {
            mCursor.moveToFirst();
            string = mCursor.getString(0);
            mCursor.close();
        }
		return string;
	}
	/**
	 * Returns a cursor on the single note with that key, already on its row; the caller must close
	 * it.
	 */
	public Cursor getNotesCursor(long notes_id) {
		open();
		Cursor mCursor = db.query(true, TABLE_NOTES, new String[] { TABLE_NOTES_KEY, TABLE_INFO_KEY, TABLE_NOTES_FILENAME, TABLE_NOTES_RECORDED_DATA, TABLE_NOTES_TEXTPOS, TABLE_NOTES_DATA },  TABLE_NOTES_KEY + "=" + notes_id, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        } else {
        	mCursor = null;
        }
		return mCursor;
	}
    /**
     * Opens the FDBooks file at DATABASE_VERSION and owns schema creation and upgrades.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
		/**
		 * Lets a caller choose file name, cursor factory and version instead of the constants.
		 */
		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
                // Runs once when the file is first created, making all five tables.
                db.execSQL(DATABASE_CREATE_TABLE_INFO);
                db.execSQL(DATABASE_CREATE_TABLE_CHAPTER);
                db.execSQL(DATABASE_CREATE_TABLE_BOOKMARK);
                db.execSQL(DATABASE_CREATE_TABLE_THUMB);
                db.execSQL(DATABASE_CREATE_TABLE_NOTES);
		}
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
        	// Each upgrade drops and recreates the info, chapter, bookmark and thumbnail tables,
        	// erasing their rows, while book_notes is kept as it is.
        	db.execSQL("DROP TABLE " + TABLE_INFO);
            db.execSQL("DROP TABLE " + TABLE_CHAPTER);
            db.execSQL("DROP TABLE " + TABLE_BOOKMARK);
            db.execSQL("DROP TABLE " + TABLE_THUMB);
            db.execSQL(DATABASE_CREATE_TABLE_INFO);
            db.execSQL(DATABASE_CREATE_TABLE_CHAPTER);
            db.execSQL(DATABASE_CREATE_TABLE_BOOKMARK);
            db.execSQL(DATABASE_CREATE_TABLE_THUMB);
        }
    }

	

	
}
