/*
 * Checks the tab screen, TabFragmentActivity: switching among its nine tabs, the About and HK
 * pages, Back on the contact tab, and the bookshelf inside the bookstore tab. Views, fragments and
 * drawables named by number (tabMeun1 to 9, contentFragment1 to 9, footer_newN_button and its _on
 * form) are looked up by name through res. Each test starts the device through TestSupport and
 * closes its screens afterwards, and the main looper is idled after clicks so that fragment
 * changes apply.
 */
package com.ixdarix.ixdarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.ixdarix.ixdarix.book.bookshelf.BookshelfFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startDevice();
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
	}

	private static int res(TabFragmentActivity activity, String type, String name) {
		// getIdentifier searches the resources of the given type by name and returns 0 for a name
		// it doesn't find.
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	@Test
	public void eachTabShowsOnlyItsFragmentAndLightsOnlyItsButton() {
		// The screen starts on the contact tab, the ninth, so the first click, on tab 1, is a real
		// switch.
		TabFragmentActivity activity = TestSupport.openTab(TabFragmentActivity.CONTACT_US);
		for (int tab = 1; tab <= 9; tab++) {
			activity.findViewById(res(activity, "id", "tabMeun" + tab)).performClick();
			// Fragment transactions committed by the click apply only when the main looper runs,
			// so the hidden state is read after idling.
			shadowOf(activity.getMainLooper()).idle();
			for (int i = 1; i <= 9; i++) {
				Fragment fragment = activity.getSupportFragmentManager()
						.findFragmentById(res(activity, "id", "contentFragment" + i));
				// Exactly one fragment, that of the tapped tab, is not hidden.
				assertEquals("tab " + tab + " fragment " + i, i != tab, fragment.isHidden());
				View button = activity.findViewById(res(activity, "id", "tabMeun" + i));
				// With tab 3 tapped, button 3 expects footer_new3_button_on and every other button
				// N expects footer_newN_button.
				String art = "footer_new" + i + (i == tab ? "_button_on" : "_button");
				assertEquals("tab " + tab + " button " + i, res(activity, "drawable", art),
						shadowOf(button.getBackground()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void aboutAndHkPagesLoadTheirStrings() {
		TabFragmentActivity activity = TestSupport.openTab(TabFragmentActivity.ABOUT);
		String about = loaded(activity, R.id.aboutWebView);
		for (int id : new int[] { R.string.ABOUT_CONTENT_1, R.string.ABOUT_CONTENT_2, R.string.ABOUT_CONTENT_3,
				R.string.ABOUT_CONTENT_4, R.string.ABOUT_CONTENT_5 }) {
			assertTrue(about.contains(activity.getString(id)));
		}
		// The HK page repeats the first About paragraph and has a second WebView for its fourth
		// paragraph.
		activity.findViewById(R.id.tabMeun2).performClick();
		String hk = loaded(activity, R.id.hkThrangusWebView);
		assertTrue(hk.contains(activity.getString(R.string.ABOUT_CONTENT_1)));
		assertTrue(hk.contains(activity.getString(R.string.HKTHRANGU_CONTENT_1)));
		assertTrue(hk.contains(activity.getString(R.string.HKTHRANGU_CONTENT_3)));
		assertTrue(loaded(activity, R.id.hkThrangusWebView2).contains(activity.getString(R.string.HKTHRANGU_CONTENT_4)));
	}

	@Test
	public void backOnContactTabClosesOpenOverlayBeforeLeaving() {
		TabFragmentActivity activity = TestSupport.openTab(TabFragmentActivity.CONTACT_US);
		View telView = activity.findViewById(R.id.contactTelView);
		View mapView = activity.findViewById(R.id.contactMapView);

		// Each overlay closes on Back without finishing the screen; Back with no overlay open
		// finishes it.
		activity.findViewById(R.id.telBtn).performClick();
		assertEquals(View.VISIBLE, telView.getVisibility());
		activity.onBackPressed();
		assertEquals(View.GONE, telView.getVisibility());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.addressBtn).performClick();
		assertEquals(View.VISIBLE, mapView.getVisibility());
		activity.onBackPressed();
		assertEquals(View.GONE, mapView.getVisibility());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anotherTabHidesTheBookshelfOpenedInTheBookstoreTab() {
		TabFragmentActivity activity = TestSupport.openTab(TabFragmentActivity.BOOKSTORE);
		activity.findViewById(R.id.bookselfBtn).performClick();
		shadowOf(activity.getMainLooper()).idle();
		// After the click, container 4 holds a BookshelfFragment.
		Fragment shelf = activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment4);
		assertTrue(shelf instanceof BookshelfFragment);

		activity.findViewById(R.id.tabMeun5).performClick();
		shadowOf(activity.getMainLooper()).idle();
		// Another tab hides the shelf's view with GONE; back on tab 4, the same fragment object is
		// shown again.
		assertEquals(View.GONE, shelf.getView().getVisibility());
		activity.findViewById(R.id.tabMeun4).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(View.VISIBLE, shelf.getView().getVisibility());
	}

	private static String loaded(TabFragmentActivity activity, int webViewId) {
		WebView webView = (WebView) activity.findViewById(webViewId);
		// Robolectric records loadDataWithBaseURL calls; data is the HTML string that was passed.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}
}
