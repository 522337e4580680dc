/*
 * Exercises the reader screens that ViewerActivity opens for book 101 (table of contents,
 * thumbnails, bookmarks and the brightness setting), plus BookMaterial notes and BooksDatabase
 * chapter lookup. Each screen is started for a result. open() records the request and builds the
 * screen from its intent, and handBack() delivers the screen's result to the viewer, so the two
 * are called in pairs. After that, the viewer's page or setting is checked.
 */
package com.ixdarix.ixdarix.book.Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.TestSupport;
import com.ixdarix.ixdarix.book.bookshelf.Core.BookMaterial;
import com.ixdarix.ixdarix.book.bookshelf.Core.BooksDatabase;

import contentserver.ContentServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.ebookdroid.ui.viewer.ViewerActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ReaderScreensTest {

	private ViewerActivity viewer;
	/**
	 * The request made by the last open(); handBack answers it, so only one screen may be open at
	 * a time.
	 */
	private IntentForResult request;

	/** Book 101's package, fetched and unpacked by the app's own unpacking, opened in the reader. */
	@Before
	public void setUp() throws Exception {
		TestSupport.startDevice();
		Context app = RuntimeEnvironment.getApplication();
		File zip = new File(app.getCacheDir(), "Book101.zip");
		// The package is fetched from the test content server, whose base URL is held in a system
		// property, into the cache directory.
		try (InputStream in = new URL(System.getProperty(ContentServer.PROPERTY) + "files/books/101/Book101.zip").openStream()) {
			Files.copy(in, zip.toPath());
		}
		// FirstLoad unpacks the package under the "BOOK_101" name and returns the folder that
		// holds the PDF.
		File folder = new BookMaterial(app).FirstLoad(app, zip, "BOOK_101");
		// The viewer reads the book key and folder from these extras, the same ones the shelf
		// passes when a cover is tapped.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(folder, "Book101.pdf")))
				.putExtra("BOOK_KEY", 101).putExtra("BOOK_FILEPATH", folder.getAbsolutePath());
		// setup() takes the activity through create, start and resume before the tests click
		// anything.
		viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
	}

	@Test
	public void tableOfContentsEntersSubChapterAndReturnsItsPage() throws Exception {
		BookTableContentActivity contents = open(viewer.tableContentBtn, BookTableContentActivity.class);
		AdapterView<?> list = contents.findViewById(R.id.bookTableContentListView);
		// Two top-level entries; tapping the second shows its sub-chapters, so the list's first
		// item becomes the first sub-chapter.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);

		tap(list, 1);
		TestSupport.waitFor(() -> "一、調身".equals(item(list, 0).get("bookTitle")));
		// Tapping a sub-chapter finishes the screen with its page, which the viewer then turns to.
		tap(list, 1);

		handBack(contents);
		assertEquals(2, viewer.getPage());
	}

	@Test
	public void thumbnailReturnsItsPage() throws Exception {
		turnTo(2);
		assertEquals(2, viewer.getPage());
	}

	@Test
	public void bookmarkIsListedDeletedInEditModeAndReturnsItsPage() throws Exception {
		// One bookmark on the opening page and one after turning to position 2, giving two rows.
		viewer.addBookmarkBtn.performClick();
		turnTo(2);
		viewer.addBookmarkBtn.performClick();

		BookmarkActivity bookmarks = open(viewer.bookmarkBtn, BookmarkActivity.class);
		AdapterView<?> list = bookmarks.findViewById(R.id.bookmarkListView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		TextView label = row(list, 0).findViewById(R.id.bookmarkItemLabel);
		assertEquals("第一章 緣起 Page", label.getText().toString());

		// Edit mode shows each row's delete button. Deleting row 1 leaves only the first bookmark,
		// whose stored bookPage is "1".
		bookmarks.findViewById(R.id.editBtn).performClick();
		View delete = row(list, 1).findViewById(R.id.deleteBtn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1", item(list, 0).get("bookPage"));

		// Tapping that bookmark returns the viewer to page 0.
		tap(list, 0);
		handBack(bookmarks);
		assertEquals(0, viewer.getPage());
	}

	@Test
	public void brightnessIsKeptAndReturned() throws Exception {
		BookSettingActivity setting = open(viewer.settingBtn, BookSettingActivity.class);
		((SeekBar) setting.findViewById(R.id.settingSeekBar)).setProgress(120);
		setting.onBackPressed();

		handBack(setting);
		// The value is held by the viewer and also in the "darkMode" key of the "Ixdarix_reader"
		// preferences.
		assertEquals(120, viewer.getDarkMode());
		assertEquals(120, viewer.getSharedPreferences("Ixdarix_reader", 0).getInt("darkMode", 0));
	}

	@Test
	public void noteIsStoredAndItsCursorsCanBeReadAgain() throws Exception {
		BookMaterial material = new BookMaterial(viewer);
		// The returned id is the handle used below to update the note and to fetch its cursor.
		long note = material.addNotes(101, "chapter1", "calm", 3);
		material.updateNotes(note, "kept");
		Cursor list = material.getNotesList(101, "chapter1");
		Cursor one = material.getNotesCursor(note);

		// Both cursors must requery after the update and have a first row: the list shows the
		// updated notes_data, and the single cursor shows the recorded_data given at creation.
		assertTrue(list.requery() && list.moveToFirst() && one.requery() && one.moveToFirst());
		assertEquals("kept", list.getString(list.getColumnIndex("notes_data")));
		assertEquals("calm", one.getString(one.getColumnIndex("recorded_data")));
	}

	@Test
	public void chapterOfAPageIsFoundByNumber() throws Exception {
		BooksDatabase books = BooksDatabase.getInstance(viewer);
		// The page comes first and the book key second. Page 100 is past both chapter starts, and
		// the later chapter, "Twenty", is returned.
		books.addNewChapter(7, "One", 1);
		books.addNewChapter(7, "Twenty", 20);
		assertEquals("Twenty", books.getBookChpater(100, 7));
	}

	private void turnTo(int position) throws Exception {
		BookThumbActivity thumbs = open(viewer.thumbBtn, BookThumbActivity.class);
		AdapterView<?> gallery = thumbs.findViewById(R.id.bookThumbGallery);
		// The gallery has three thumbnails for this book.
		TestSupport.waitFor(() -> gallery.getAdapter().getCount() == 3);
		tap(gallery, position);
		handBack(thumbs);
	}

	/**
	 * Checks that the viewer started the expected screen for a result, then builds that screen
	 * from the same intent and keeps the request for handBack.
	 */
	private <T extends Activity> T open(View button, Class<T> screen) {
		button.performClick();
		request = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(screen.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, request.intent).setup().get();
	}

	private void handBack(Activity screen) {
		// The screen must already have finished itself; its result code and intent are then passed
		// to the viewer as a returned result.
		assertTrue(screen.isFinishing());
		shadowOf(viewer).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * A fresh row view from the adapter rather than one on screen; clicks and lookups act on this
	 * view.
	 */
	private static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(AdapterView<?> list, int position) {
		// Fires the list's item-click listener with this row and position.
		list.performItemClick(row(list, position), position, 0);
	}

	private static Map<?, ?> item(AdapterView<?> list, int position) {
		return (Map<?, ?>) list.getAdapter().getItem(position);
	}
}
