/*
 * Checks the four lists on the tab screen (information, rain, water and global centres), filled
 * both from the content server's replies and from the copies kept on disk, in Chinese and in
 * English. Each test stores the language before it opens the screen. openFilled then polls until
 * every list holds its full row count, and text reads a label from a row view built through the
 * list's adapter. The after-step restarts the server, which some tests stop, and closes the
 * screens.
 */
package com.ixdarix.ixdarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarix.ixdarix.tools.FileManager;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The four server lists of the tab screen, their cache, and the centre detail. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startDevice();
	}

	@After
	public void restartServer() throws Exception {
		ContentServer.start();
		TestSupport.closeScreens();
	}

	@Test
	public void chineseListsWithChineseDates() throws Exception {
		// Stored before the screen opens, so the screen starts in that language.
		TestSupport.setLanguage(0);
		// openFilled waits on all four lists, so every list loads whichever tab the screen opens
		// on.
		Activity tabs = openFilled(TabFragmentActivity.GLOBAL_INFORMATION);
		assertEquals("春季禪修營", text(tabs, R.id.informationListView, 0, R.id.informationListitemTitleLabel));
		// Chinese dates come out as year, month and day with no leading zeros, where the English
		// form of a date reads as "May 2 2030".
		assertEquals("2030年3月14日", text(tabs, R.id.informationListView, 0, R.id.informationListitemDateLabel));
		assertEquals("法雨開示：慈悲", text(tabs, R.id.rainListView, 0, R.id.rainListitemNameLabel));
		assertEquals("2022年9月3日", text(tabs, R.id.rainListView, 1, R.id.rainListitemDateLabel));
		assertEquals("甘露法音 第一輯", text(tabs, R.id.waterListView, 0, R.id.waterListitemNameLabel));
		assertEquals("台灣", text(tabs, R.id.globalThranguListView, 1, R.id.globalThranguListitemNameLabel));
	}

	@Test
	public void englishListsWithEnglishDates() throws Exception {
		TestSupport.setLanguage(1);
		Activity tabs = openFilled(TabFragmentActivity.RAIN);
		assertEquals("Public Talk: The Nature of Mind", text(tabs, R.id.informationListView, 1, R.id.informationListitemTitleLabel));
		assertEquals("May 2 2030", text(tabs, R.id.informationListView, 1, R.id.informationListitemDateLabel));
		assertEquals("Dharma Rain: Resting the Mind", text(tabs, R.id.rainListView, 2, R.id.rainListitemNameLabel));
		assertEquals("November 25 2023", text(tabs, R.id.rainListView, 2, R.id.rainListitemDateLabel));
		assertEquals("Nectar Video Vol. 2", text(tabs, R.id.waterListView, 1, R.id.waterListitemNameLabel));
		assertEquals("Hong Kong", text(tabs, R.id.globalThranguListView, 0, R.id.globalThranguListitemNameLabel));
	}

	@Test
	public void serverDownFillsListsFromCacheAndGlobalToasts() throws Exception {
		TestSupport.setLanguage(1);
		openFilled(TabFragmentActivity.WATER);
		// The first opening, with the server up, shows no toast, so the toast checked at the end
		// comes from the offline opening.
		assertEquals(0, ShadowToast.shownToastCount());
		// The first opening saved the replies to disk; with the server stopped, the second screen
		// can only read those copies.
		ContentServer.stop();
		Activity tabs = openFilled(TabFragmentActivity.GLOBAL_THRANGU);
		assertEquals("Spring Meditation Retreat", text(tabs, R.id.informationListView, 0, R.id.informationListitemTitleLabel));
		assertEquals("Dharma Rain: Compassion", text(tabs, R.id.rainListView, 0, R.id.rainListitemNameLabel));
		assertEquals("Nectar Audio Vol. 1", text(tabs, R.id.waterListView, 0, R.id.waterListitemNameLabel));
		assertEquals("United Kingdom", text(tabs, R.id.globalThranguListView, 2, R.id.globalThranguListitemNameLabel));
		// The lists still fill from disk, yet the network error toast is shown as well.
		assertEquals(tabs.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void centreDetailHidesAbsentRowsAndDialsAPhone() throws Exception {
		TestSupport.setLanguage(1);
		Activity tabs = openFilled(TabFragmentActivity.GLOBAL_THRANGU);
		ListView centres = (ListView) tabs.findViewById(R.id.globalThranguListView);
		// performItemClick with position 0 and id 0 runs the list's item click listener just as a
		// tap on the first row would.
		centres.performItemClick(centres.getAdapter().getView(0, null, centres), 0, 0);
		// Idling lets any work the click posted to the main looper run before the detail is read.
		ShadowLooper.idleMainLooper();

		assertEquals("Hong Kong", ((TextView) tabs.findViewById(R.id.globalCountryNameLabel)).getText().toString());
		ListView sites = (ListView) tabs.findViewById(R.id.gThranguDetailListView);
		// The detail list has header views, so ListView wraps its adapter in a
		// HeaderViewListAdapter; the wrapped adapter's positions start at the first site, not at
		// the header.
		ListAdapter adapter = ((HeaderViewListAdapter) sites.getAdapter()).getWrappedAdapter();
		assertEquals(2, adapter.getCount());
		View full = adapter.getView(0, null, sites);
		// The first site has a fax number, so its row shows; the second site has only a phone, so
		// its other rows are GONE and take no space.
		assertEquals(View.VISIBLE, full.findViewById(R.id.gThranguListitemFaxTableRow).getVisibility());
		View retreat = adapter.getView(1, null, sites);
		assertEquals("Lantau Retreat", ((TextView) retreat.findViewById(R.id.gThranguListitemNameLabel)).getText().toString());
		assertEquals(View.VISIBLE, retreat.findViewById(R.id.gThranguListitemTelTableRow).getVisibility());
		assertEquals(View.GONE, retreat.findViewById(R.id.gThranguListitemFaxTableRow).getVisibility());
		assertEquals(View.GONE, retreat.findViewById(R.id.gThranguListitemEmailLabelTableRow).getVisibility());
		assertEquals(View.GONE, retreat.findViewById(R.id.gThranguListitemWebsiteTableRow).getVisibility());

		// Tapping the number opens the dial overlay of the contact tab and fills it with that
		// number.
		retreat.findViewById(R.id.gThranguListitemTelLabel).performClick();
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.contactTelView).getVisibility());
		assertEquals("+852 2000 0003", ((TextView) tabs.findViewById(R.id.dialDialogLabel)).getText().toString());
		tabs.findViewById(R.id.telViewDailBtn).performClick();
		// The dial button starts a VIEW intent with a tel: URI built from the number as it is
		// shown, spaces included.
		Intent dial = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:+852 2000 0003", dial.getData().toString());
	}

	@Test
	public void cachedEventWithoutThumbnailOrLocationOpensItsDetail() throws Exception {
		TestSupport.setLanguage(1);
		// One cached event with no thumbnail or location fields; its details sit under the key
		// "0".
		String reply = "{\"event\":[{\"title\":\"Quiet Day\",\"date\":\"2030-06-01\",\"0\":{\"event_start\":\"2030-06-01\","
				+ "\"event_end\":\"2030-06-02\",\"subject\":\"Day\",\"description\":\"Sitting.\"}}]}";
		// Written under the name the information list caches to, before the server stops, so this
		// file is the only source the list can read.
		FileManager.getInstance().writeFile("INFORMATION.json", reply.getBytes("UTF-8"), RuntimeEnvironment.getApplication());
		ContentServer.stop();
		Activity tabs = TestSupport.openTab(TabFragmentActivity.GLOBAL_INFORMATION);
		// A single row shows the list came from this file, not from the server's three rows.
		TestSupport.waitFor(() -> count(tabs, R.id.informationListView) == 1);
		ListView events = (ListView) tabs.findViewById(R.id.informationListView);
		events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
		ShadowLooper.idleMainLooper();

		WebView page = (WebView) tabs.findViewById(R.id.informationWebView);
		// The detail is handed to the WebView as HTML through loadDataWithBaseURL, and the shadow
		// keeps the last data it was given.
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		// The event range is printed as "start - end" in the English date form, built from
		// event_start and event_end.
		assertTrue(html.contains("Quiet Day") && html.contains("June 1 2030 - June 2 2030") && html.contains("Sitting."));
	}

	/** Opens the tab screen on the tab and waits until all four lists have their rows. */
	private static Activity openFilled(int tab) throws Exception {
		final Activity tabs = TestSupport.openTab(tab);
		// These are the server lists' row counts, 3, 3, 2 and 3; the same counts come back from
		// disk when the server is down.
		TestSupport.waitFor(() -> count(tabs, R.id.informationListView) == 3 && count(tabs, R.id.rainListView) == 3
				&& count(tabs, R.id.waterListView) == 2 && count(tabs, R.id.globalThranguListView) == 3);
		return tabs;
	}

	private static int count(Activity tabs, int listId) {
		return ((ListView) tabs.findViewById(listId)).getAdapter().getCount();
	}

	private static String text(Activity tabs, int listId, int position, int labelId) {
		ListView list = (ListView) tabs.findViewById(listId);
		// A null convertView makes the adapter build and bind a new row view even if the list has
		// laid out no rows.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(labelId)).getText().toString();
	}
}
