/*
 * Checks what tapping rows does. Rain and water rows open a video or playlist in the YouTube app
 * when it is installed, and show a dialog otherwise. The information detail's add-to-calendar
 * button inserts the event into the Google account's calendar, or reports that there is no
 * account. Every test runs in English after startDevice, which also registers the calendar
 * provider that receives the insert.
 */
package com.ixdarix.ixdarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.widget.ListView;

import com.android.providers.calendar.CalendarProvider;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoAndCalendarTest {

	/**
	 * The YouTube app's package name, which the started intents are expected to carry.
	 */
	private static final String YOUTUBE = "com.google.android.youtube";

	@Before
	public void setUp() throws Exception {
		TestSupport.startDevice();
		TestSupport.setLanguage(1);
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
	}

	private static void tapRow(TabFragmentActivity activity, int listId, int row) throws Exception {
		final ListView list = (ListView) activity.findViewById(listId);
		// The list must hold more than row rows, so tapping row 1 waits for two; row is
		// effectively final, so the lambda can read it.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > row);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		shadowOf(activity.getMainLooper()).idle();
	}

	@Test
	public void rainAndWaterRowsShowServiceMissingDialogWithoutYouTubeApp() throws Exception {
		TabFragmentActivity activity = TestSupport.openTab(TabFragmentActivity.RAIN);
		tapRow(activity, R.id.rainListView, 0);
		// With no YouTube app installed, the tap shows an alert dialog instead of starting an
		// activity.
		AlertDialog rainDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rainDialog.isShowing());
		// Dismissing first means a missing water dialog fails the check below, as the latest
		// dialog would then be this dismissed one.
		rainDialog.dismiss();

		activity.findViewById(R.id.tabMeun6).performClick();
		tapRow(activity, R.id.waterListView, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Neither tap started an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rainAndWaterRowsOpenTheYouTubeAppWhenInstalled() throws Exception {
		TabFragmentActivity activity = TestSupport.openTab(TabFragmentActivity.RAIN);
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		ComponentName player = new ComponentName(YOUTUBE, YOUTUBE + ".WatchActivity");
		packageManager.addActivityIfNotPresent(player);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		filter.addDataAuthority("www.youtube.com", null);
		packageManager.addIntentFilterForActivity(player, filter);

		tapRow(activity, R.id.rainListView, 1);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(YOUTUBE, video.getPackage());
		// The video id is sent in the v query parameter of the link; for a playlist row it is sent
		// in list.
		assertEquals("rainTalk002", video.getData().getQueryParameter("v"));

		activity.findViewById(R.id.tabMeun6).performClick();
		tapRow(activity, R.id.waterListView, 1);
		Intent playlist = shadowOf(activity).getNextStartedActivity();
		assertEquals(YOUTUBE, playlist.getPackage());
		assertEquals("PLwater02", playlist.getData().getQueryParameter("list"));
		// null shows that neither tap fell back to the dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static TabFragmentActivity tapAddToCalendarOnFirstEvent() throws Exception {
		TabFragmentActivity activity = TestSupport.openTab(TabFragmentActivity.GLOBAL_INFORMATION);
		tapRow(activity, R.id.informationListView, 0);
		// Tapping the first row opens the event detail, which holds the add-to-calendar button.
		activity.findViewById(R.id.addCalBtn).performClick();
		return activity;
	}

	private static Cursor events(TabFragmentActivity activity) {
		// Reads every event in the provider, with columns in this order: 0 calendar id, 1 title, 2
		// start, 3 end.
		return activity.getContentResolver().query(Events.CONTENT_URI,
				new String[] { Events.CALENDAR_ID, Events.TITLE, Events.DTSTART, Events.DTEND }, null, null, null);
	}

	@Test
	public void addToCalendarWithOneGoogleAccountInsertsTheEvent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// One account of type com.google with a calendar in the provider; the insert must use that
		// calendar's id.
		shadowOf(AccountManager.get(app)).addAccount(new Account("reader@example.com", "com.google"));
		long calendarId = CalendarProvider.addCalendar(app, "reader@example.com");

		TabFragmentActivity activity = tapAddToCalendarOnFirstEvent();
		Cursor cursor = events(activity);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(calendarId, cursor.getLong(0));
		assertEquals("Spring Meditation Retreat", cursor.getString(1));
		// Start and end are midnight, in the default time zone, on the event's first and last
		// days, as GregorianCalendar builds them.
		assertEquals(new GregorianCalendar(2030, Calendar.MARCH, 14).getTimeInMillis(), cursor.getLong(2));
		assertEquals(new GregorianCalendar(2030, Calendar.MARCH, 16).getTimeInMillis(), cursor.getLong(3));
		cursor.close();
		assertEquals(activity.getString(R.string.addCalendarOK), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addToCalendarWithoutGoogleAccountShowsAccountError() throws Exception {
		TabFragmentActivity activity = tapAddToCalendarOnFirstEvent();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// With no Google account, the dialog titled "Account" is shown, the provider stays empty
		// and no success toast appears.
		assertEquals("Account", shadowOf(dialog).getTitle().toString());
		Cursor cursor = events(activity);
		assertFalse(cursor.moveToFirst());
		cursor.close();
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
