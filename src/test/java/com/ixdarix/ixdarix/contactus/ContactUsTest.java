/*
 * Robolectric tests of the Contact Us tab, each run on a freshly opened TabFragmentActivity. Each
 * test presses the tab's buttons through click and checks the intents started and the overlays
 * shown. The phone and address buttons start no activity; they reveal overlays whose own buttons
 * dial or open the map fragment. That fragment's GoogleMap is then read back for its one marker
 * and its camera.
 */
package com.ixdarix.ixdarix.contactus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.TabFragmentActivity;
import com.ixdarix.ixdarix.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

	private TabFragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startDevice();
		activity = TestSupport.openTab(TabFragmentActivity.CONTACT_US);
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
	}

	private Intent click(int id) {
		activity.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so an intent from an earlier click
		// never reaches a later check; null means this click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertIntent(String action, String uri, Intent intent) {
		assertEquals(action, intent.getAction());
		// Uri equality compares the whole string form, so the app's address must match character
		// for character.
		assertEquals(Uri.parse(uri), intent.getData());
	}

	@Test
	public void contactButtonsSendTheirIntents() {
		assertIntent(Intent.ACTION_SENDTO, "mailto:info@contact.example", click(R.id.emailBtn));
		assertIntent(Intent.ACTION_VIEW, NetworkAddress.Website, click(R.id.websiteBtn));
		assertIntent(Intent.ACTION_VIEW, NetworkAddress.Facebook, click(R.id.facebookBtn));
		assertIntent(Intent.ACTION_VIEW, NetworkAddress.Twitter, click(R.id.twitterBtn));

		// The phone button starts no activity itself; it only shows the contactTelView overlay
		// checked on the next line.
		assertEquals(null, click(R.id.telBtn));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.contactTelView).getVisibility());
		assertIntent(Intent.ACTION_VIEW, "tel:55500100", click(R.id.telViewDailBtn));
		click(R.id.closeTelViewBtn);
		// Closing must set GONE, not INVISIBLE, so the overlay also gives up its space.
		assertEquals(View.GONE, activity.findViewById(R.id.contactTelView).getVisibility());
	}

	@Test
	public void addressOverlayOpensMapWithOneAzureMarkerAtTheCentre() {
		click(R.id.addressBtn);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.contactMapView).getVisibility());
		click(R.id.mapPreview);
		// Runs the work the preview click queued on the main looper, such as committing the map
		// fragment, so the fragment is attached and resumed before it is looked up.
		shadowOf(activity.getMainLooper()).idle();

		ContactusMapFragment map = (ContactusMapFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.contentFragment9);
		assertTrue(map.isResumed());
		GoogleMap googleMap = map.getMap();
		LatLng place = new LatLng(22.31066, 114.2266);
		assertEquals(1, googleMap.getMarkers().size());
		MarkerOptions marker = googleMap.getMarkers().get(0);
		// LatLng equality compares both doubles exactly, so the app must place the marker at
		// exactly 22.31066, 114.2266.
		assertEquals(place, marker.getPosition());
		// A zero delta: the hue here, and the zoom below, must match exactly.
		assertEquals(BitmapDescriptorFactory.HUE_AZURE, marker.getIcon().getHue(), 0f);
		assertEquals(activity.getString(R.string.address_content), marker.getTitle());
		assertEquals(place, googleMap.getCameraTarget());
		assertEquals(18f, googleMap.getCameraZoom(), 0f);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap.getMapType());
	}
}
