/*
 * Drives the bookstore's detail page under Robolectric. Each test starts from the paid-book list,
 * opens its first row, and checks one of three things: what the page shows, what the rating dialog
 * reports, or what pressing buy does to the stored status of book "104" and to the download queue.
 * setUp borrows BookstoreTest's helpers, so the rankings must be stored before the paid tab is
 * clicked. Billing answers come from MarketBillingService, whose purchased flag is cleared after
 * every test.
 */
package com.ixdarix.ixdarix.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.ixdarix.ixdarix.Database.DatabaseController;
import com.ixdarix.ixdarix.Network.NetworkJob;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.TabFragmentActivity;
import com.ixdarix.ixdarix.TestSupport;
import com.ixdarix.ixdarix.book.bookshelf.BookshelfFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

	/**
	 * The screen opened in setUp; the database and fragment lookups below all go through it.
	 */
	private TabFragmentActivity activity;
	/**
	 * Root view of the fragment tagged "BOOK" once the first paid book was clicked.
	 */
	private View detail;

	@Before
	public void setUp() throws Exception {
		// Set before the store is opened, so the screens are built with this language.
		TestSupport.setLanguage(1);
		TestSupport.startDevice();
		activity = BookstoreTest.openStore();
		// Without this wait, the paid tab could show a partial list and row 0 would not be the
		// book the assertions expect.
		BookstoreTest.waitForRankings(activity);
		activity.findViewById(R.id.paidBookBtn).performClick();
		((ListView) activity.findViewById(R.id.bookstoreListView)).performItemClick(null, 0, 0);
		detail = BookstoreTest.shownView(activity);
	}

	@After
	public void tearDown() {
		// Cleared so a purchased answer set by one test cannot carry into the next one.
		MarketBillingService.setAnswerPurchased(false);
		TestSupport.closeScreens();
	}

	/**
	 * Reads a TextView's text as a String; the id must name a TextView inside the given view, or
	 * the cast fails.
	 */
	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Status column of book 104 as a string; the buy tests expect "0" before a purchase, then "1",
	 * then "2" at the end of the purchased flow.
	 */
	private String status() {
		return (String) DatabaseController.getInstance(activity).getBookDetail("104").get("Status");
	}

	@Test
	public void storedBookDetailAndRecommendations() throws Exception {
		assertEquals("Mountain Retreat Journal", text(detail, R.id.bookDetailNameLabel));
		assertEquals(activity.getString(R.string.Publisher) + " Lotus Press", text(detail, R.id.bookDetailCompanyLabel));
		assertEquals(activity.getString(R.string.Size) + " 3.1mb", text(detail, R.id.bookDetailFileSizeLabel));
		assertEquals(activity.getString(R.string.BuyNow) + " USD 2.99", text(detail, R.id.bookDetailBuyBtn));
		// With this book's data the first four stars show star_on and the fifth shows star_off.
		int[] stars = { R.id.bookselfListitemBookStar1, R.id.bookselfListitemBookStar2, R.id.bookselfListitemBookStar3,
				R.id.bookselfListitemBookStar4, R.id.bookselfListitemBookStar5 };
		for (int i = 0; i < 5; i++) {
			ImageView star = (ImageView) detail.findViewById(stars[i]);
			// getCreatedFromResId names the resource the drawable was made from, so the check does
			// not depend on bitmap pixels.
			assertEquals(i < 4 ? R.drawable.star_on : R.drawable.star_off, shadowOf(star.getDrawable()).getCreatedFromResId());
		}

		final LinearLayout recommended = (LinearLayout) detail.findViewById(R.id.recommendedView);
		// Recommendations arrive after the page is shown, so the test waits for exactly one child
		// before clicking it.
		TestSupport.waitFor(() -> recommended.getChildCount() == 1);
		recommended.getChildAt(0).performClick();
		// The click replaces the "BOOK" fragment with another detail page, read again through
		// shownView.
		assertEquals("Morning Practice", text(BookstoreTest.shownView(activity), R.id.bookDetailNameLabel));
	}

	@Test
	public void ratingSentTwiceIsRefusedTheSecondTime() throws Exception {
		// The first rating gets ratingOK; a second one for the same book gets the ratingFailDL
		// toast.
		assertEquals(activity.getString(R.string.ratingOK), rate());
		assertEquals(activity.getString(R.string.ratingFailDL), rate());
	}

	/** Opens the rating dialog from the detail page, sends it and returns the toast. */
	private String rate() throws Exception {
		// Cleared so the wait below only sees the toast this rating produces.
		ShadowToast.reset();
		detail.findViewById(R.id.ratingLayout).performClick();
		// The fragment is attached first and its Dialog is created later, so both must exist
		// before the submit button is looked up.
		TestSupport.waitFor(() -> dialog() != null && dialog().getDialog() != null);
		dialog().getDialog().findViewById(R.id.bookRatingSubmitBtn).performClick();
		// Waiting for the toast and for the dialog's removal means the reply was handled before a
		// later rate() opens a new dialog.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && dialog() == null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The reply to a rating, or its failure, that comes after the screen closed is dropped. */
	@Test
	public void ratingAnswerAfterScreenClosedIsDropped() throws Exception {
		detail.findViewById(R.id.ratingLayout).performClick();
		TestSupport.waitFor(() -> dialog() != null && dialog().getDialog() != null);
		// A direct reference is kept so its callbacks can still be called after the screens are
		// closed.
		RatingDialog rating = (RatingDialog) dialog();
		ShadowToast.reset();
		TestSupport.closeScreens();
		// A hand-built reply carrying the rating tag and a success body, passed straight to both
		// callbacks as the network layer would pass it.
		NetworkJob reply = new NetworkJob();
		reply.tag = "RATING_LINK";
		reply.receiveData = "rating success".getBytes();
		rating.didCompleteNetworkJob(reply);
		rating.didFailNetworkJob(reply);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Looks up the tag "RatingDialog"; null while no rating dialog is attached.
	 */
	private DialogFragment dialog() {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RatingDialog");
	}

	@Test
	public void unpaidBuyDownloadsNothing() throws Exception {
		detail.findViewById(R.id.bookDetailBuyBtn).performClick();
		// Idling the main looper runs the click's posted work. With billing unpurchased, the
		// status stays "0", nothing is queued and the detail page stays shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", status());
		assertTrue(activity.getDownloadQueue().isEmpty());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("BOOK") instanceof BookDetailFragment);
	}

	@Test
	public void purchasedBuyDownloadsBook() throws Exception {
		// Billing now reports the purchase as made.
		MarketBillingService.setAnswerPurchased(true);
		detail.findViewById(R.id.bookDetailBuyBtn).performClick();
		// Runs at most 20 main-looper tasks one at a time and stops as soon as the status leaves
		// "0", so the intermediate "1" is caught before the download moves it on.
		for (int i = 0; i < 20 && status().equals("0"); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("1", status());
		// The download then completes in the background; by status "2" the shelf is expected in
		// the "BOOK" slot.
		TestSupport.waitFor(() -> status().equals("2"));
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("BOOK") instanceof BookshelfFragment);
	}
}
