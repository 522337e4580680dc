package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

/**
 * Stand-in for the system calendar provider (authority com.android.calendar), which a host
 * without the calendar app lacks. It serves CalendarContract's Calendars and Events tables from an
 * in-memory SQLite database that lives as long as the provider: query, and insert answered with
 * the new row's URI. It is not declared in the app's manifest; the start and the tests register
 * it, for example with Robolectric.setupContentProvider(CalendarProvider.class,
 * CalendarContract.AUTHORITY), and add an account's calendar with addCalendar.
 */
public class CalendarProvider extends ContentProvider {

	private static final int CALENDARS = 1;
	private static final int EVENTS = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Only these two table paths match; an item URI such as events/5, which the system
		// provider serves, makes table() throw here.
		MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
		MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
	}

	private SQLiteOpenHelper helper;

	/**
	 * Adds a calendar owned by a "com.google" account through the resolver and returns its id.
	 */
	public static long addCalendar(Context context, String accountName) {
		ContentValues values = new ContentValues();
		values.put(Calendars.ACCOUNT_NAME, accountName);
		values.put(Calendars.ACCOUNT_TYPE, "com.google");
		values.put(Calendars.OWNER_ACCOUNT, accountName);
		values.put(Calendars.CALENDAR_DISPLAY_NAME, accountName);
		return ContentUris.parseId(context.getContentResolver().insert(Calendars.CONTENT_URI, values));
	}

	@Override
	public boolean onCreate() {
		// A null name keeps the database in memory.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE Calendars (" + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Calendars.ACCOUNT_NAME + " TEXT, " + Calendars.ACCOUNT_TYPE + " TEXT, "
						+ Calendars.OWNER_ACCOUNT + " TEXT, " + Calendars.CALENDAR_DISPLAY_NAME + " TEXT)");
				// Only CALENDAR_ID is required here; the system provider refuses an event without
				// DTSTART or EVENT_TIMEZONE.
				db.execSQL("CREATE TABLE Events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Events.CALENDAR_ID + " INTEGER NOT NULL, " + Events.TITLE + " TEXT, "
						+ Events.DESCRIPTION + " TEXT, " + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, "
						+ Events.EVENT_TIMEZONE + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CALENDARS:
			return "Calendars";
		case EVENTS:
			return "Events";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI, and delete and update throw, whereas the system provider gives MIME
		// types and supports both.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update");
	}
}
