/*
 * Holds the table and column names used in DatabaseController's queries, and the CREATE TABLE
 * statement built from them.
 */
package com.ixdarix.ixdarix.Database;

public class DatabaseSQL {
	public static String BookTable = "BookTable";
	/**
	 * This is the primary key, and storeBookList's replace and every single-row lookup and update
	 * match on it.
	 */
	public static String BookKey = "BookKey";
	public static String Name = "Name";
	public static String Author = "Author";
	public static String Company = "Company";
	public static String Desc = "Desc";
	public static String Price = "Price";
	public static String Version = "Version";
	public static String Rating = "Rating";
	public static String RatingCount = "RatingCount";
	public static String PublishDate = "PublishDate";
	public static String Language = "Language";
	public static String DownloadCount = "DownloadCount";
	public static String Category = "Category";
	public static String BookType = "BookType";
	public static String BookClass = "BookClass";
	public static String BaseURL = "BaseURL";
	public static String Thumbnail = "Thumbnail";
	public static String PreviewImage = "PreviewImage";
	public static String Size = "Size";
	public static String MaterialLink = "MaterialLink";
	public static String ReleaseDate = "ReleaseDate";
	public static String Status = "Status";
	public static String filePath = "filePath";
	public static String LastUpdate = "LastUpdate";
	public static String ProductID = "ProductID";
	
	
	/**
	 * Built once, when the class loads, from the name fields' values at that moment. Author,
	 * Company and Desc are NOT NULL with a default of '', which lets the readers URL-decode them
	 * without a null check. Status defaults to 0, which TEXT affinity stores as '0', the value
	 * getDownloadedBookList excludes.
	 */
	final public static String CREATE_BOOK_TABLE = "CREATE TABLE \"" + BookTable +"\" ("
			+ "\"" + BookKey + "\" TEXT PRIMARY KEY  NOT NULL , "
			+ "\"" + Name + "\" TEXT, \"" + Author + "\" TEXT NOT NULL DEFAULT '', \"" + Company + "\" TEXT NOT NULL DEFAULT '', "
			+ "\"" + Desc + "\" TEXT NOT NULL DEFAULT '', \"" + Price + "\" TEXT, " 
			+ "\"" + Version + "\" TEXT, \"" + Rating + "\" TEXT, "
			+ "\"" + RatingCount + "\" TEXT, \"" + PublishDate + "\" TEXT, "
			+ "\"" + Language + "\" TEXT, \"" + DownloadCount + "\" TEXT, \""
			+ Category + "\" TEXT, \""+ BookType + "\" TEXT , \"" + BookClass + "\" TEXT , "
			+ "\"" + BaseURL + "\" TEXT , \"" + Thumbnail + "\" TEXT, \""
			+ PreviewImage + "\" TEXT, \"" + Size + "\" TEXT, \"" 
			+ MaterialLink + "\" TEXT, \"" + ReleaseDate + "\" TEXT, \"" + filePath + "\" TEXT, \""
			+ ProductID + "\" ProductID, \""
			+ Status + "\" TEXT NOT NULL DEFAULT 0, \"" + LastUpdate + "\" TEXT NOT NULL DEFAULT 0)";
	
	
}
