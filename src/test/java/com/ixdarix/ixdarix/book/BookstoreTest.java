/*
 * Checks the bookstore tab against the test ContentServer: the free, magazine and paid lists, the
 * banner and its timer, categories and search, and behaviour offline or with unreadable replies.
 * Other test classes use openStore, waitForRankings and shownView as their way into the store.
 * Tests may stop the content server, so tearDown restarts it before closing the screens and later
 * tests find it running.
 */
package com.ixdarix.ixdarix.book;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixdarix.ixdarix.Database.DatabaseController;
import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.Network.NetworkInterface;
import com.ixdarix.ixdarix.Network.NetworkJob;
import com.ixdarix.ixdarix.Network.NetworkManager;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.TabFragmentActivity;
import com.ixdarix.ixdarix.TestSupport;
import com.ixdarix.ixdarix.tools.FileManager;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BookstoreTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setLanguage(1);
		TestSupport.startDevice();
	}

	@After
	public void tearDown() throws Exception {
		ContentServer.start();
		TestSupport.closeScreens();
	}

	/**
	 * Opens the activity on its bookstore tab through TestSupport.
	 */
	static TabFragmentActivity openStore() {
		return TestSupport.openTab(TabFragmentActivity.BOOKSTORE);
	}

	/** Both ranking replies are in: every book of the data is stored. */
	static void waitForRankings(final TabFragmentActivity activity) throws Exception {
		// Polls the stored book table rather than the views, so the wait holds whichever list tab
		// is currently shown.
		TestSupport.waitFor(() -> DatabaseController.getInstance(activity).getBookList().size() == 6);
	}

	/** The fragment that last took the store's place. */
	static View shownView(TabFragmentActivity activity) {
		// Runs pending fragment transactions first; otherwise the lookup could still find the
		// previous fragment, or one whose view is not built yet.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentByTag("BOOK").getView();
	}

	/**
	 * Collects one key from every adapter row, in adapter order; the rows must be HashMaps, and a
	 * missing key adds null.
	 */
	private static List<Object> column(ListAdapter adapter, String key) {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			values.add(((HashMap<?, ?>) adapter.getItem(i)).get(key));
		}
		return values;
	}

	/**
	 * Names of the rows in the ListView with this id inside the given view.
	 */
	private static List<Object> names(View view, int listId) {
		return column(((ListView) view.findViewById(listId)).getAdapter(), "Name");
	}

	/**
	 * Searched from the decor view, so the list is found whichever fragment currently holds it.
	 */
	private static List<Object> storeNames(TabFragmentActivity activity) {
		return names(activity.getWindow().getDecorView(), R.id.bookstoreListView);
	}

	@Test
	public void listsAndBannerComeFromServer() throws Exception {
		TabFragmentActivity activity = openStore();
		waitForRankings(activity);

		// The three tab buttons refill the same ListView, so storeNames reads the newly chosen tab
		// each time.
		assertEquals(asList("Morning Practice", "靜心之道", "禪修入門"), storeNames(activity));
		activity.findViewById(R.id.freeMagBtn).performClick();
		assertEquals(asList("雨露季刊 第一期 Rain Dew Quarterly No. 1"), storeNames(activity));
		activity.findViewById(R.id.paidBookBtn).performClick();
		assertEquals(asList("Mountain Retreat Journal", "山居筆記"), storeNames(activity));

		waitForBanner(activity);
		// Once the banner image has arrived, the loading spinner is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.loadingProgressBar).getVisibility());
	}

	/** A banner image has come in, not the built-in placeholder. */
	private static void waitForBanner(TabFragmentActivity activity) throws Exception {
		final ImageView banner = (ImageView) activity.findViewById(R.id.bookAdBannerView);
		// Passes only when the current drawable is a BitmapDrawable whose bitmap is 64 pixels
		// wide, the width the test expects the served banner to have.
		TestSupport.waitFor(() -> banner.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 64);
	}

	/** Waits until the replies to every request made so far are handled: the queue keeps its order. */
	private static void waitForQueue() throws Exception {
		// A one-element array, so the anonymous callbacks can set a flag that the lambda then
		// reads.
		final boolean[] done = { false };
		NetworkJob job = new NetworkJob();
		// A job sent after all earlier ones; its callback firing means every earlier reply was
		// handled, whether it succeeded or failed.
		job.url = NetworkAddress.ADBANNER;
		job.tag = "QUEUE";
		job.networkInterface = new NetworkInterface() {
			public void didCompleteNetworkJob(NetworkJob networkJob) {
				done[0] = true;
			}

			// A failure also ends the wait, which matters when the content server is stopped.
			public void didFailNetworkJob(NetworkJob networkJob) {
				done[0] = true;
			}
		};
		NetworkManager.getInstance().addJob(job);
		TestSupport.waitFor(() -> done[0]);
	}

	/** Running java.util.Timer threads; the banner's is the app's only kind. */
	private static int timers() {
		int count = 0;
		// java.util.Timer names its threads "Timer-" followed by a number, so counting by that
		// prefix counts live timers.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				count++;
			}
		}
		return count;
	}

	/**
	 * No timer for an empty saved banner list; one for a store whose view is built again on the way
	 * back from the back stack; none once the screen is closed.
	 */
	@Test
	public void oneBannerTimerOnlyWhileStoreHasBanners() throws Exception {
		// An empty saved banner list with the server stopped leaves the store only this saved
		// copy, which has no banners.
		FileManager.getInstance().writeFile("ADBANNER.json", "{\"podcast\":[]}".getBytes(), RuntimeEnvironment.getApplication());
		ContentServer.stop();
		// Timers already running elsewhere are counted first; every later check compares against
		// this baseline.
		final int before = timers();
		ActivityController<TabFragmentActivity> controller = TestSupport.openTabScreen(TabFragmentActivity.BOOKSTORE);
		FragmentManager manager = controller.get().getSupportFragmentManager();
		// With the queue drained, no banner timer may have started for the empty list.
		waitForQueue();
		assertEquals(before, timers());

		// With the server back, a new store fragment receives banners and starts exactly one
		// timer.
		ContentServer.start();
		BookFragment store = BookFragment.newInstance(1);
		manager.beginTransaction().replace(R.id.contentFragment4, store, "BOOK").commit();
		TestSupport.waitFor(() -> timers() == before + 1);
		// A plain Fragment pushed on the back stack destroys the store's view, and popping it
		// rebuilds that view. The count must still be baseline plus one, so the rebuild starts no
		// second timer.
		manager.beginTransaction().replace(R.id.contentFragment4, new Fragment(), "BOOK").addToBackStack(null).commit();
		shadowOf(Looper.getMainLooper()).idle();
		manager.popBackStack();
		waitForQueue();
		assertEquals(before + 1, timers());
		// The rebuilt view's spinner is hidden as well.
		assertEquals(View.GONE, store.getView().findViewById(R.id.loadingProgressBar).getVisibility());

		// Destroying the activity must stop the timer, returning the count to the baseline.
		controller.pause().stop().destroy();
		TestSupport.waitFor(() -> timers() == before);
	}

	/**
	 * A reply with the given tag whose body is HTML rather than the XML the fragments parse.
	 */
	private static NetworkJob unreadable(String tag) {
		NetworkJob job = new NetworkJob();
		job.tag = tag;
		job.receiveData = "<html><body>Bad Gateway".getBytes();
		return job;
	}

	/** Replies that are not XML: the store lists its database copy, as offline; the categories stay. */
	@Test
	public void unreadableRepliesLeaveListsShown() throws Exception {
		TabFragmentActivity activity = openStore();
		waitForRankings(activity);
		FragmentManager manager = activity.getSupportFragmentManager();
		((BookFragment) manager.findFragmentById(R.id.contentFragment4)).didCompleteNetworkJob(unreadable("RANKING_LINK"));
		assertEquals(asList("靜心之道", "Morning Practice", "禪修入門"), storeNames(activity));

		activity.findViewById(R.id.catBtn).performClick();
		final ListView categories = (ListView) shownView(activity).findViewById(R.id.bookCategoryListView);
		// The five categories are in from the server before the bad replies are fed in.
		TestSupport.waitFor(() -> categories.getAdapter().getCount() == 5);
		BookCategoryFragment category = (BookCategoryFragment) manager.findFragmentByTag("BOOK");
		category.didCompleteNetworkJob(unreadable("CATEGORY_LIST_LINK"));
		category.didCompleteNetworkJob(unreadable("BOOKLIST_LINK"));
		// Neither unreadable reply clears the five rows or hides the category list.
		assertEquals(5, categories.getAdapter().getCount());
		assertEquals(View.VISIBLE, categories.getVisibility());
	}

	@Test
	public void offlineListsAndBannerComeFromSavedCopies() throws Exception {
		TabFragmentActivity online = openStore();
		waitForRankings(online);
		waitForBanner(online);
		// The first store filled the database and the saved copies; with the server stopped, a
		// second store must build its lists and banner from them.
		ContentServer.stop();

		final TabFragmentActivity activity = openStore();
		// With no network reply to wait for, the test waits on the list size.
		TestSupport.waitFor(() -> storeNames(activity).size() == 3);
		waitForBanner(activity);
		// This is the database order, as in unreadableRepliesLeaveListsShown, not the server's
		// ranking order.
		assertEquals(asList("靜心之道", "Morning Practice", "禪修入門"), storeNames(activity));
		activity.findViewById(R.id.paidBookBtn).performClick();
		assertEquals(asList("Mountain Retreat Journal", "山居筆記"), storeNames(activity));
	}

	@Test
	public void categoriesSortedByKeyAndSearchListsBooks() throws Exception {
		TabFragmentActivity activity = openStore();
		activity.findViewById(R.id.catBtn).performClick();
		final View view = shownView(activity);
		final ListView categories = (ListView) view.findViewById(R.id.bookCategoryListView);
		final ListView books = (ListView) view.findViewById(R.id.bookListView);
		TestSupport.waitFor(() -> categories.getAdapter().getCount() == 5);
		// Keys are ordered as numbers: a plain string sort would put "10" second.
		assertEquals(asList("1", "2", "3", "4", "10"), column(categories.getAdapter(), "Key"));

		// Choosing a category hides the category list and shows that category's books.
		categories.performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> books.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, categories.getVisibility());
		assertEquals(asList("靜心之道", "禪修入門"), names(view, R.id.bookListView));

		// The keyword search covers all books, not only the chosen category.
		search(view, "lotus");
		assertEquals(asList("Morning Practice", "Mountain Retreat Journal"), names(view, R.id.bookListView));
		assertEquals(View.GONE, view.findViewById(R.id.noSearchBookLabel).getVisibility());

		// With no match the list is empty and the no-result label is shown.
		search(view, "xyz");
		assertTrue(names(view, R.id.bookListView).isEmpty());
		assertEquals(View.VISIBLE, view.findViewById(R.id.noSearchBookLabel).getVisibility());
	}

	/** Back to the categories, then the keyword searched from there. */
	private static void search(View view, String keyword) throws Exception {
		final View books = view.findViewById(R.id.bookListView);
		// The back button swaps the lists back: categories visible, books gone.
		view.findViewById(R.id.backBtn).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.bookCategoryListView).getVisibility());
		assertEquals(View.GONE, books.getVisibility());
		((EditText) view.findViewById(R.id.searchEditText)).setText(keyword);
		view.findViewById(R.id.searchBtn).performClick();
		// Results fill the same book list, so its becoming visible marks the search as done.
		TestSupport.waitFor(() -> books.getVisibility() == View.VISIBLE);
	}
}
