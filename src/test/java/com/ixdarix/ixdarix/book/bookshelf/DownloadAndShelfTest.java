/*
 * Follows a book from the store to the shelf. Buying opens the detail page and presses buy, the
 * activity's download queue fetches and unpacks the package, and the shelf list shows the result.
 * Progress is read through the book's Status column and the filePath in the downloaded-book list,
 * via status() and folder(). Further tests cover a refused download not blocking the queue,
 * BookZip unpacking, deleting in edit mode, opening the reader, and re-downloading books whose
 * folders are missing.
 */
package com.ixdarix.ixdarix.book.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarix.ixdarix.Database.DatabaseController;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.TabFragmentActivity;
import com.ixdarix.ixdarix.TestSupport;
import com.ixdarix.ixdarix.book.bookshelf.Core.BookZip;
import com.ixdarix.ixdarix.book.bookshelf.Core.BooksDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.ebookdroid.ui.viewer.ViewerActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadAndShelfTest {

	private TabFragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startDevice();
		activity = TestSupport.openTab(TabFragmentActivity.BOOKSTORE);
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
	}

	@Test
	public void freeBookIsDownloadedUnpackedAndShownDoneOnShelf() throws Exception {
		buy("101");
		// Waits for status "2" and also for the row's progress bar to be hidden.
		TestSupport.waitFor(() -> status("101").equals("2") && shelfRow().findViewById(R.id.bookselfListitemProgressBar1).getVisibility() == View.GONE);

		File folder = new File(folder("101"));
		assertTrue(new File(folder, "Book101.pdf").isFile());
		// A completed book's cover is drawn at full alpha, 255, and its progress reads 100.
		assertEquals(255, ((ImageView) shelfRow().findViewById(R.id.bookselfListitemThumbnail_1)).getImageAlpha());
		assertEquals(100, activity.getDownloadProgress("101"));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted with tag "BOOK_101" and id 0; applying its RemoteViews
		// inflates the layout so its status text can be read.
		Notification notification = shadowOf(notifications).getNotification("BOOK_101", 0);
		View shown = notification.contentView.apply(activity, null);
		assertEquals("Downloading Complete", ((TextView) shown.findViewById(R.id.status_text)).getText().toString().trim());

		// Unpacking also fills the reader's tables: two chapters, the second with two
		// sub-chapters, and three thumbnails.
		BooksDatabase reader = BooksDatabase.getInstance(activity);
		ArrayList<HashMap<String, Object>> chapters = reader.getBookChapterList(101);
		assertEquals(2, chapters.size());
		assertEquals(2, ((ArrayList<?>) chapters.get(1).get("subChapter")).size());
		assertEquals(3, reader.getAllThumb(101).size());
	}

	@Test
	public void downloadRefusedByServerEndsInStatusThreeAndNextQueuedBookStarts() throws Exception {
		TestSupport.waitFor(() -> DatabaseController.getInstance(activity).getBookList().size() == 6);
		// Book 105 is queued ahead of 101. 105 ends at status "3" with no notification, and 101
		// still reaches "2" afterwards.
		activity.addDownloadBook("105");
		activity.addDownloadBook("101");
		TestSupport.waitFor(() -> status("105").equals("3") && status("101").equals("2"));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notifications).getNotification("BOOK_105", 0));
	}

	@Test
	public void packageIsUnpackedIntoItsBookFolderAndOneWithNothingToUnpackGivesNull() throws Exception {
		// The entries form a Book7 folder, and the returned folder is Book7 inside BOOK_7 under
		// the files directory; paths are compared in canonical form.
		File unpacked = new BookZip(activity).UnZip(zip("Book7/", "Book7/Book7.pdf", "Book7/descriptor.plist"), "BOOK_7");
		assertEquals(new File(activity.getFilesDir(), "BOOK_7/Book7").getCanonicalPath(), unpacked.getCanonicalPath());
		// A zip holding only a __MACOSX entry gives null.
		assertNull(new BookZip(activity).UnZip(zip("__MACOSX/"), "BOOK_8"));
	}

	@Test
	public void editModeDeletesBookWithItsFilesAndReaderRows() throws Exception {
		buy("101");
		TestSupport.waitFor(() -> status("101").equals("2"));
		File folder = new File(folder("101"));

		// Edit mode shows the row's delete button. Deleting resets the status to "0", removes the
		// book folder along with its thumbnail and chapter rows, and hides the cover background.
		shelf().getView().findViewById(R.id.editBtn).performClick();
		View delete = shelfRow().findViewById(R.id.bookselfListitemDelBtn1);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();

		assertEquals("0", status("101"));
		assertFalse(folder.exists());
		assertTrue(BooksDatabase.getInstance(activity).getAllThumb(101).isEmpty());
		assertTrue(BooksDatabase.getInstance(activity).getBookChapterList(101).isEmpty());
		assertEquals(View.INVISIBLE, shelfRow().findViewById(R.id.bookselfListitemThumbnailBG_1).getVisibility());
	}

	@Test
	public void tappingDownloadedCoverOpensReader() throws Exception {
		buy("101");
		TestSupport.waitFor(() -> status("101").equals("2"));

		// Tapping a completed cover starts ViewerActivity with the book key, the folder and a uri
		// ending in the PDF's name.
		shelfRow().findViewById(R.id.bookselfListitemThumbnailBG_1).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(101, started.getIntExtra("BOOK_KEY", 0));
		assertEquals(folder("101"), started.getStringExtra("BOOK_FILEPATH"));
		assertTrue(started.getData().getPath().endsWith("/Book101.pdf"));
	}

	@Test
	public void tappingCompletedCoversWhoseFoldersAreGoneDownloadsThemAgain() throws Exception {
		TestSupport.waitFor(() -> DatabaseController.getInstance(activity).getBookList().size() == 6);
		String[] keys = { "101", "102", "103" };
		for (String key : keys) {
			// Marks three books complete with folder paths that do not exist on disk.
			DatabaseController.getInstance(activity).setBookStatus(key, "2");
			DatabaseController.getInstance(activity).setBookFilePath(key, new File(activity.getFilesDir(), "BOOK_" + key + "/Book" + key).getPath());
		}
		activity.findViewById(R.id.bookselfBtn).performClick();
		TestSupport.waitFor(() -> shelf() != null && shelf().getView() != null);

		View row = shelfRow();
		// Each tap on a cover whose folder is missing starts a new download; all three must end at
		// "2" with the PDF present.
		row.findViewById(R.id.bookselfListitemThumbnailBG_1).performClick();
		row.findViewById(R.id.bookselfListitemThumbnailBG_2).performClick();
		row.findViewById(R.id.bookselfListitemThumbnailBG_3).performClick();
		for (String key : keys) {
			TestSupport.waitFor(() -> status(key).equals("2") && new File(folder(key), "Book" + key + ".pdf").isFile());
		}
	}

	/** A zip of empty entries with these names, in this order. */
	private File zip(String... names) throws Exception {
		// The file is named after the first entry with its slashes removed, so zips with different
		// first entries do not overwrite each other.
		File zip = new File(activity.getCacheDir(), names[0].replace("/", "") + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
			}
		}
		return zip;
	}

	/** Opens the book's detail page from the bookstore list and presses its buy button. */
	private void buy(String bookKey) throws Exception {
		ListView store = (ListView) activity.findViewById(R.id.bookstoreListView);
		TestSupport.waitFor(() -> store.getAdapter().getCount() > 0);
		Adapter rows = store.getAdapter();
		int position = 0;
		// Scans the rows for the BookKey; a key that is absent runs past the last row and the test
		// fails.
		while (!bookKey.equals(((HashMap<?, ?>) rows.getItem(position)).get("BookKey"))) {
			position++;
		}
		store.performItemClick(rows.getView(position, null, store), position, 0);
		// Waits until the detail page's buy button has been inflated.
		TestSupport.waitFor(() -> activity.findViewById(R.id.bookDetailBuyBtn) != null);
		activity.findViewById(R.id.bookDetailBuyBtn).performClick();
		// After buy is pressed, the shelf must take the "BOOK" slot with its view built.
		TestSupport.waitFor(() -> shelf() != null && shelf().getView() != null);
	}

	/**
	 * Returns the "BOOK" fragment only when it is the shelf, otherwise null, so waits can poll it.
	 */
	private BookshelfFragment shelf() {
		Object fragment = activity.getSupportFragmentManager().findFragmentByTag("BOOK");
		return fragment instanceof BookshelfFragment ? (BookshelfFragment) fragment : null;
	}

	private View shelfRow() {
		ListView list = (ListView) shelf().getView().findViewById(R.id.bookshelfListView);
		// A fresh row 0 from the adapter; its covers are numbered _1 to _3.
		return list.getAdapter().getView(0, null, list);
	}

	private String folder(String bookKey) {
		// Looks the book up in the downloaded-book list; gives null when it is not there.
		for (HashMap<String, Object> book : DatabaseController.getInstance(activity).getDownloadedBookList()) {
			if (book.get("BookKey").equals(bookKey)) {
				return (String) book.get("filePath");
			}
		}
		return null;
	}

	private String status(String bookKey) {
		return (String) DatabaseController.getInstance(activity).getBookDetail(bookKey).get("Status");
	}
}
