/*
 * Shared setup for the Robolectric tests and AppStart. startDevice must run before a test touches
 * the app. openTab and openTabScreen record every tab screen they build in openScreens, and
 * closeScreens, called from the tests' after-steps, closes them and empties the record.
 * setLanguage writes the preference the screens read, and waitFor drives the main looper, where
 * server replies are delivered.
 */
package com.ixdarix.ixdarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.providers.calendar.CalendarProvider;
import com.ixdarix.ixdarix.Database.DatabaseController;
import com.ixdarix.ixdarix.book.bookshelf.BookDownloadService;
import com.ixdarix.ixdarix.book.bookshelf.Core.BooksDatabase;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests and the start share: the content server stand-in, the device's own parts that
 * Robolectric does not bring (the download service's binding, the calendar provider), the chosen
 * language, and waiting for replies that arrive on the main looper.
 */
public final class TestSupport {

	/**
	 * Static, so it outlives a single test; if closeScreens did not empty it, one test's screens
	 * would be closed again in the next.
	 */
	private static final List<ActivityController<?>> openScreens = new ArrayList<ActivityController<?>>();

	private TestSupport() {
	}

	/**
	 * Starts the content server (before NetworkAddress is first read) and binds the services. The
	 * databases' single instances are dropped, as a new process would start without them: each test
	 * has a new application with its own files.
	 */
	public static void startDevice() throws Exception {
		ContentServer.start();
		// Left set, these singletons would still hold the previous test's application and database
		// files.
		DatabaseController.mDatabaseManager = null;
		BooksDatabase.booksDatabase = null;
		Application app = RuntimeEnvironment.getApplication();
		// A real service instance is created so that its onBind binder is what a bindService call
		// for BookDownloadService receives.
		BookDownloadService service = Robolectric.buildService(BookDownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BookDownloadService.class), service.onBind(null));
		// Registers the provider under the calendar authority, so queries and inserts on
		// CalendarContract URIs reach it.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
	}

	/** The tab screen as a main menu button opens it, on one tab. */
	public static TabFragmentActivity openTab(int tab) {
		return openTabScreen(tab).get();
	}

	/** The same, with its controller, so that a test can close it. */
	public static ActivityController<TabFragmentActivity> openTabScreen(int tab) {
		// The tab travels in the TAB extra, as the main menu buttons send it; setup then runs the
		// activity through to resumed and visible.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabFragmentActivity.class).putExtra(TabFragmentActivity.TAB, tab);
		ActivityController<TabFragmentActivity> screen = Robolectric.buildActivity(TabFragmentActivity.class, intent).setup();
		openScreens.add(screen);
		return screen;
	}

	/**
	 * Closes the tab screens that the test opened, at its end. Their banner timers go on; left open,
	 * they would hand ImageLoader their own application in a later test, and so a new loader without
	 * that test's images.
	 */
	public static void closeScreens() {
		// The list is copied and cleared before any close, so it is empty even if a close throws.
		List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>(openScreens);
		openScreens.clear();
		for (ActivityController<?> screen : screens) {
			screen.close();
		}
	}

	/** 0 Chinese, 1 English, as MainActivity stores it. */
	public static void setLanguage(int language) {
		// Mode 0 is MODE_PRIVATE; commit writes synchronously, so the value is stored before any
		// screen opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("Ixdarix_laguage", 0).edit()
				.putInt("language", language).commit();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds of wall-clock time; the looper is idled before each check,
		// so a condition that holds after one idle returns without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The 20 ms pause lets work on other threads go on and post its results to the main
			// looper before the next idle.
			Thread.sleep(20);
		}
	}
}
