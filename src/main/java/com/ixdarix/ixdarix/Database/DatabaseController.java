/*
 * Keeps a local SQLite catalogue of books, one row per BookKey, written from and read back as
 * lists of string-keyed maps. storeBookList first reads each stored key's Status and filePath
 * through getAllBookStatus, then rewrites every incoming book in one transaction so that this
 * state survives a catalogue refresh. getBookList, getBookDetail and getDownloadedBookList
 * URL-decode the text columns that storeBookList encodes. setBookStatus and setBookFilePath each
 * change one column of one row. getInstance lazily builds one helper, and the table comes from
 * DatabaseSQL.CREATE_BOOK_TABLE when the database file is first created.
 */
package com.ixdarix.ixdarix.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseController extends SQLiteOpenHelper  {
	
	/**
	 * Read by the one-argument constructor when the helper is built, so a later change does not
	 * affect an existing instance.
	 */
	public static String DATABASE_NAME = "ixdarix";
	/**
	 * Raising this makes the platform call onUpgrade, whose empty body leaves the existing table
	 * unchanged; onCreate runs only when the database file does not exist yet.
	 */
	public static int DATABASE_VERSION = 1;
	
	public static DatabaseController mDatabaseManager = null;
	
	/**
	 * The first call builds the helper with that call's context; later calls return the same
	 * helper and ignore their context argument.
	 */
	public static DatabaseController getInstance(Context context) {
		if(mDatabaseManager == null)
		{
			mDatabaseManager = new DatabaseController(context);
		}
		
		return mDatabaseManager;
	}

	public DatabaseController(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		this.context = context;
	}
	
	public DatabaseController(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
		this.context = context;
	}
	
	/**
	 * Runs once, when the database file is created, so a schema change in DatabaseSQL reaches only
	 * devices that have no file yet.
	 */
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(DatabaseSQL.CREATE_BOOK_TABLE);
	}
	
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
    
    /**
     * The body is empty, so the calls to it in storeBookList and the readers have no effect.
     */
    public void openDB()
    {
    }
    
	private Context context;
	
	/**
	 * Writes or overwrites every book in the list that has a Name, by BookKey. Download state
	 * already held for a key is kept; every other column is replaced with the new data.
	 */
	public void storeBookList(ArrayList<HashMap<String, Object>> _bookList)
	{
		openDB();
		
		// Read before the transaction begins, so it holds every row as it was before this batch;
		// each incoming book is matched against it by BookKey.
		ArrayList<HashMap<String, Object>> statusList = getAllBookStatus();
		
		SQLiteDatabase db = null;
		
		try
		{
			db = this.getWritableDatabase();

			// Any exception below, such as a ClassCastException from a non-String value, skips
			// setTransactionSuccessful. endTransaction in finally then rolls back the whole batch,
			// not just the bad book.
			db.beginTransaction();
			
			for (int i = 0; i < _bookList.size(); i++) {
				HashMap<String, Object> book = _bookList.get(i);

				// Every reader decodes Name, so a book without one is left out rather than
				// aborting the batch.
				if(book.get("Name") == null)
				{
					continue;
				}

				ContentValues cv = new ContentValues();

				// Name, Author, Company, Desc and Language are stored URL-encoded, e.g. "Tea &
				// Cake" becomes "Tea+%26+Cake". The readers decode them back.
				String name = URLEncoder.encode ((String) book.get("Name"));
				// Defaults for a book not yet stored: Status "0" keeps it out of
				// getDownloadedBookList, and an empty Desc still fills its NOT NULL column.
				String status = "0";
				String filePath = "";
				String desc = "";
				
				// An absent Author or Company is not put, so the replaced row takes the column
				// default '' rather than the older value, and the readers decode an empty string.
				if(book.get("Author") != null)
				{
					String author = URLEncoder.encode((String) book.get("Author"));
					cv.put(DatabaseSQL.Author, author);
				}
				
				if(book.get("Company") != null)
				{
					String company = URLEncoder.encode((String) book.get("Company"));
					cv.put(DatabaseSQL.Company, company);
				}

				
				if(book.get("Desc") != null)
				{
					desc = URLEncoder.encode((String) book.get("Desc"));
				}
				
				// Keep the download status and file path of books already stored
				for(int j=0; j<statusList.size(); j++)
				{
					HashMap<String, Object> bookStatus = statusList.get(j);
					
					String statusBookID = (String) bookStatus.get("BookKey");
					
					// BookKey is the primary key, so at most one stored row can match. For
					// example, a stored key "42" with Status "1" and a file path carries both into
					// the new row. An incoming book without a BookKey never matches.
					if(statusBookID.equals(book.get("BookKey")))
					{
						status = (String) bookStatus.get("Status");
						filePath = (String) bookStatus.get("filePath");
						break;
					}
				}
				

				cv.put(DatabaseSQL.Name, name);

				cv.put(DatabaseSQL.Desc, desc);

				// A key missing from the map is written as NULL, which these columns allow.
				cv.put(DatabaseSQL.Price, (String) book.get("Price"));

				cv.put(DatabaseSQL.Version, (String) book.get("Version"));

				cv.put(DatabaseSQL.Rating, (String) book.get("Rating"));

				cv.put(DatabaseSQL.RatingCount, (String) book.get("RatingCount"));

				cv.put(DatabaseSQL.PublishDate,
						(String) book.get("PublishDate"));

				// A missing Language leaves the column out, as for Author; nothing reads it back.
				if(book.get("Language") != null)
				{
					cv.put(DatabaseSQL.Language, URLEncoder .encode((String) book.get("Language")));
				}

				cv.put(DatabaseSQL.DownloadCount,
						(String) book.get("DownloadCount"));

				cv.put(DatabaseSQL.Category, (String) book.get("Category"));

				cv.put(DatabaseSQL.BookKey, (String) book.get("BookKey"));

				cv.put(DatabaseSQL.BookType, (String) book.get("BookType"));

				cv.put(DatabaseSQL.BookClass, (String) book.get("BookClass"));

				cv.put(DatabaseSQL.BaseURL, (String) book.get("BaseURL"));

				cv.put(DatabaseSQL.Thumbnail, (String) book.get("Thumbnail"));

				cv.put(DatabaseSQL.PreviewImage,(String) book.get("PreviewImage"));
				
				cv.put(DatabaseSQL.Size, (String) book.get("Size"));
								
				cv.put(DatabaseSQL.MaterialLink, (String) book.get("MaterialLink"));
				
				cv.put(DatabaseSQL.ReleaseDate, (String) book.get("ReleaseDate"));
				
				cv.put(DatabaseSQL.ProductID, (String) book.get("ProductID"));
					
				cv.put(DatabaseSQL.Status, status);
				cv.put(DatabaseSQL.filePath, filePath);	
				cv.put(DatabaseSQL.LastUpdate, (String) book.get("LastUpdate"));	

				// replace deletes any row with the same BookKey and inserts this one, so every
				// column not put above goes back to its default. A row that breaks a constraint,
				// such as one with a null BookKey, makes replace return -1 instead of throwing, so
				// the rest of the batch is still written.
				db.replace(DatabaseSQL.BookTable, null, cv);
			}
			
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// db stays null if getWritableDatabase threw, and inTransaction is false if
			// beginTransaction was never reached.
			if (db != null && db.inTransaction() == true) {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Returns every stored book in BookKey order, as maps of the fourteen selected columns with
	 * Name, Author, Company and Desc URL-decoded. A failure while reading rows returns the books
	 * read before it.
	 */
	public ArrayList<HashMap<String, Object>> getBookList()
	{
		
		ArrayList<HashMap<String, Object>> bookList = new ArrayList<HashMap<String,Object>>();
		
		openDB();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor _cursor = null;
		
		try
		{
			String DETAIL_CMD = "SELECT " + DatabaseSQL.Name + "," + DatabaseSQL.Author + "," + DatabaseSQL.Company + "," + DatabaseSQL.Desc + "," + DatabaseSQL.Price + ","
					+ DatabaseSQL.Version + "," + DatabaseSQL.Rating + "," + DatabaseSQL.Category + "," + DatabaseSQL.BookKey + "," + DatabaseSQL.BookType + ","
					+ DatabaseSQL.BookClass + "," + DatabaseSQL.BaseURL + "," + DatabaseSQL.Thumbnail + "," + DatabaseSQL.LastUpdate + "  FROM " + DatabaseSQL.BookTable + " ORDER BY " + DatabaseSQL.BookKey;
			
			_cursor = db.rawQuery(DETAIL_CMD, null);
					
			if (! _cursor.isClosed())
			{
				// On an empty table the first getString throws. The catch then returns the empty
				// list, and finally closes the cursor.
				_cursor.moveToFirst();
				
				do
				{
					HashMap<String, Object> book = new HashMap<String, Object>();
					
					// storeBookList writes no row without a Name. Author, Company and Desc are NOT
					// NULL with a default of '', so decode always receives a string here.
					book.put("Name", URLDecoder.decode(_cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Name)), "UTF-8"));
					book.put("Author", URLDecoder.decode(_cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Author)), "UTF-8"));
					book.put("Company", URLDecoder.decode(_cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Company)), "UTF-8"));
					book.put("Desc", URLDecoder.decode(_cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Desc)), "UTF-8"));
					book.put("Price", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Price)));
					book.put("Version", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Version)));
					book.put("Rating", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Rating)));
					book.put("Category", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Category)));
					book.put("BookKey", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.BookKey)));
					book.put("BookType", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.BookType)));
					book.put("BookClass", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.BookClass)));
					book.put("BaseURL", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.BaseURL)));
					book.put("Thumbnail", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Thumbnail)));
					book.put("LastUpdate", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.LastUpdate)));

					bookList.add(book);
					
				}
					while(_cursor.moveToNext());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (_cursor != null) {
				_cursor.close();
			}
		}
		
		return bookList;
	}
	
	/**
	 * Returns the row for bookKey, of which there is at most one because the key is primary, or
	 * null if none matches. Only UnsupportedEncodingException is caught, so any other failure
	 * reaches the caller.
	 */
	public HashMap<String, Object> getBookDetail(String bookKey)
	{
		HashMap<String, Object> book = null;
		
		openDB();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String DETAIL_CMD = "SELECT " + DatabaseSQL.Name + "," + DatabaseSQL.Author + "," + DatabaseSQL.Company + "," + DatabaseSQL.Size + ","
				+ DatabaseSQL.Rating + "," + DatabaseSQL.RatingCount+ "," + DatabaseSQL.Thumbnail + ","	+ DatabaseSQL.Desc + "," + DatabaseSQL.Price + ","	+ DatabaseSQL.Category + "," 
				+ DatabaseSQL.BookKey + "," + DatabaseSQL.BookType + "," + DatabaseSQL.BookClass + "," + DatabaseSQL.BaseURL + "," + DatabaseSQL.PreviewImage + "," 
				+ DatabaseSQL.MaterialLink + "," + DatabaseSQL.Status + "," + DatabaseSQL.ProductID + "," + DatabaseSQL.LastUpdate + "  FROM " + DatabaseSQL.BookTable + " WHERE "
				+ DatabaseSQL.BookKey + " = ?";
		
		// A null key leaves the parameter unbound, so it matches no row
		Cursor _cursor = db.rawQuery(DETAIL_CMD, bookKey == null ? null : new String[] { bookKey });
				
		if (! _cursor.isClosed())
		{
			try
			{
				// moveToFirst returns false when no row matches, which leaves book null.
				if (_cursor.moveToFirst())
				{
				do
				{					
					book = new HashMap<String, Object>();
					
					book.put("Name", URLDecoder.decode(_cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Name)), "UTF-8"));
					book.put("Author", URLDecoder.decode(_cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Author)), "UTF-8"));
					book.put("Company", URLDecoder.decode(_cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Company)), "UTF-8"));
					book.put("Size", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Size)));
					book.put("Rating", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Rating)));
					book.put("RatingCount", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.RatingCount)));
					book.put("Thumbnail", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Thumbnail)));
					book.put("Desc", URLDecoder.decode(_cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Desc)), "UTF-8"));
					book.put("Price", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Price)));
					book.put("Category", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Category)));
					book.put("BookKey", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.BookKey)));
					book.put("BookType", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.BookType)));
					book.put("BookClass", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.BookClass)));
					book.put("BaseURL", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.BaseURL)));
					book.put("PreviewImage", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.PreviewImage)));
					book.put("MaterialLink", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.MaterialLink)));
					book.put("Status", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Status)));
					book.put("LastUpdate", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.LastUpdate)));
					book.put("ProductID", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.ProductID)));			
				}
					while(_cursor.moveToNext());
				}
			}
			
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			_cursor.close();
		}
		
		return book;
	}
	
	/**
	 * Overwrites Status for the row with this key; a key with no row, or a null key, changes
	 * nothing. Any value other than "0" makes the book appear in getDownloadedBookList. Errors are
	 * not caught and reach the caller.
	 */
	public void setBookStatus(String bookid, String status)
	{			
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		
		cv.put(DatabaseSQL.Status, status);		
		db.update(DatabaseSQL.BookTable, cv, DatabaseSQL.BookKey + "=?", bookid == null ? null : new String[] { bookid });
	}
	
	/**
	 * Sets filePath for one row and only logs a failure. Closing db closes the connection this
	 * helper caches, which the next getReadableDatabase or getWritableDatabase call opens again.
	 */
	public void setBookFilePath(String bookKey, String filePath)
	{
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
		    ContentValues cv = new ContentValues();

		    cv.put(DatabaseSQL.filePath, filePath);
		    db.update(DatabaseSQL.BookTable, cv, DatabaseSQL.BookKey + "=?", bookKey == null ? null : new String[] { bookKey });
		}
		catch (Exception e) {
		    Log.e("AA", "Error: " + e.toString());
		}
		finally {
		    if (db != null) {
		        db.close();
		    }
		}
	}
	
	/**
	 * Returns BookKey, filePath and Status for every row, in BookKey order, so that storeBookList
	 * can carry them over. Every Exception is caught, so a failure gives an empty or partly filled
	 * list instead of a throw.
	 */
	public ArrayList<HashMap<String, Object>> getAllBookStatus()
	{
		ArrayList<HashMap<String, Object>> statusList = new ArrayList<HashMap<String,Object>>();

		try
		{
			openDB();
			
			SQLiteDatabase db = this.getReadableDatabase();

			String DETAIL_CMD = "SELECT " + DatabaseSQL.BookKey	+ ", " + DatabaseSQL.filePath + ", " + DatabaseSQL.Status + " FROM " + DatabaseSQL.BookTable + " ORDER BY " + DatabaseSQL.BookKey;

			Cursor _cursor = db.rawQuery(DETAIL_CMD, null);

			if (!_cursor.isClosed()) {
				// The count check keeps the do-while from reading a row that moveToFirst could not
				// reach in an empty result.
				if(_cursor.getCount() > 0)
				{
					_cursor.moveToFirst();

					do {
						HashMap<String, Object> book = new HashMap<String, Object>();

						book.put("BookKey", _cursor.getString(_cursor .getColumnIndex(DatabaseSQL.BookKey)));
						book.put("filePath", _cursor.getString(_cursor .getColumnIndex(DatabaseSQL.filePath)));
						book.put("Status", _cursor.getString(_cursor .getColumnIndex(DatabaseSQL.Status)));

						statusList.add(book);

					} while (_cursor.moveToNext());
				}

				_cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return statusList;
	}
	
	/**
	 * Returns the books whose Status is not the text '0', with the getBookList columns plus Status
	 * and filePath. A decode or read failure keeps the rows already added and still closes the
	 * cursor.
	 */
	public ArrayList<HashMap<String, Object>> getDownloadedBookList()
	{
		ArrayList<HashMap<String, Object>> bookList = new ArrayList<HashMap<String,Object>>();
		
		openDB();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String DETAIL_CMD = "SELECT " + DatabaseSQL.Name + "," + DatabaseSQL.Author + "," + DatabaseSQL.Company + "," + DatabaseSQL.Desc + "," + DatabaseSQL.Price + ","
				+ DatabaseSQL.Version + "," + DatabaseSQL.Rating + "," + DatabaseSQL.Category + "," + DatabaseSQL.BookKey + "," + DatabaseSQL.BookType + ","
				+ DatabaseSQL.BookClass + "," + DatabaseSQL.BaseURL + "," + DatabaseSQL.Thumbnail + ","
				+ DatabaseSQL.Status + "," + DatabaseSQL.filePath + ","
				+ DatabaseSQL.LastUpdate + "  FROM " + DatabaseSQL.BookTable + " WHERE " + DatabaseSQL.Status + " != '0' "
				+ " ORDER BY " + DatabaseSQL.BookKey;
		
		Cursor _cursor = db.rawQuery(DETAIL_CMD, null);
		
		if (! _cursor.isClosed())
		{
			if(_cursor.getCount() > 0)
			{
				try{
					_cursor.moveToFirst();
					
					do
					{					
						HashMap<String, Object> book = new HashMap<String, Object>();
						
						book.put("Name", URLDecoder.decode(_cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Name)), "UTF-8"));
						book.put("Author", URLDecoder.decode(_cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Author)), "UTF-8"));
						book.put("Company", URLDecoder.decode(_cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Company)), "UTF-8"));
						book.put("Desc", URLDecoder.decode(_cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Desc)), "UTF-8"));
						book.put("Price", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Price)));
						book.put("Version", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Version)));
						book.put("Rating", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Rating)));
						book.put("Category", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Category)));
						book.put("BookKey", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.BookKey)));
						book.put("BookType", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.BookType)));
						book.put("BookClass", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.BookClass)));
						book.put("BaseURL", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.BaseURL)));
						book.put("Thumbnail", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Thumbnail)));
						book.put("Status", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.Status)));
						book.put("filePath", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.filePath)));
						book.put("LastUpdate", _cursor.getString(_cursor.getColumnIndex(DatabaseSQL.LastUpdate)));	
								
						bookList.add(book);
						
					}
						while(_cursor.moveToNext());
					
					
					
				}

				catch(Exception e)
				{
					e.printStackTrace();
				}		
			}
			
			_cursor.close();
		}
		
		return bookList;
	}
	
}
