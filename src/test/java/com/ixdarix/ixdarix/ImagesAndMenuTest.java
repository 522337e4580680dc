/*
 * Checks image loading, the tab menu arrows and the YouTube tab on TabFragmentActivity screens
 * opened through TestSupport, against the content server started before each test. Image replies
 * arrive asynchronously, so the image checks poll the main looper with waitFor until an ImageView
 * holds a bitmap of the expected width. A test may stop the server, so the after-step starts it
 * again and closes the screens the test opened.
 */
package com.ixdarix.ixdarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.tools.ImageLoader.DownloadBitmap;
import com.ixdarix.ixdarix.tools.ImageLoader.ImageLoader;

import contentserver.ContentServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Images from the content server, the tab menu arrows, the YouTube tab. */
@RunWith(RobolectricTestRunner.class)
public class ImagesAndMenuTest {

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
	public void waterRowShowsItsThumbnailFetchedByGet() throws Exception {
		Activity tabs = TestSupport.openTab(TabFragmentActivity.WATER);
		ListView water = (ListView) tabs.findViewById(R.id.waterListView);
		// The server's water list has two rows; the row view is built with a null convertView, so
		// the adapter binds a fresh one.
		TestSupport.waitFor(() -> water.getAdapter().getCount() == 2);
		ImageView thumb = (ImageView) water.getAdapter().getView(0, null, water).findViewById(R.id.waterListitemThumbnailImageView);
		// bitmapWidth returns 0 for any drawable that is not a bitmap, so the wait ends only once
		// a bitmap 16 pixels wide has been set.
		TestSupport.waitFor(() -> bitmapWidth(thumb) == 16);
	}

	@Test
	public void bookCoverIsPostedForKeptOnDiskAndReadBackOffline() throws Exception {
		Activity tabs = TestSupport.openTab(TabFragmentActivity.BOOKSTORE);
		ListView books = (ListView) tabs.findViewById(R.id.bookstoreListView);
		TestSupport.waitFor(() -> books.getAdapter().getCount() > 0);
		ImageView cover = (ImageView) books.getAdapter().getView(0, null, books).findViewById(R.id.bookselfListitemThumbnail);
		TestSupport.waitFor(() -> bitmapWidth(cover) == 12);
		// The cover fetched by POST is kept in the cache directory under its post file name.
		assertTrue(new File(tabs.getCacheDir(), "cover_102.png").exists());

		// With the server stopped, the second request for the same file name can only be served
		// from the file on disk.
		ContentServer.stop();
		DownloadBitmap again = new DownloadBitmap();
		again.imageview = new ImageView(tabs);
		again.Url = NetworkAddress.DOWNLOAD_LINK;
		again.isPost = true;
		again.postStoreFileName = "cover_102.png";
		again.imageSize = 8;
		ImageLoader.getInstance(tabs).DisplayImage(again);
		// Any non-zero width passes; the check is only that a bitmap came back while offline.
		TestSupport.waitFor(() -> bitmapWidth(again.imageview) > 0);
	}

	@Test
	public void menuArrowsHideAtBothEndsOfTheScroll() throws Exception {
		Activity tabs = TestSupport.openTab(TabFragmentActivity.ABOUT);
		View menu = tabs.findViewById(R.id.menuScrollView);
		View left = tabs.findViewById(R.id.menuLeftArrow);
		View right = tabs.findViewById(R.id.menuRightArrow);
		// If the content were not wider than its scroll view there would be nothing to scroll, and
		// the arrow checks below would prove nothing.
		assertTrue(tabs.findViewById(R.id.menuView).getWidth() > menu.getWidth());

		// HorizontalScrollView clamps scrollTo to its range, so 10000 lands on the right end; the
		// arrows are checked without idling, so they must change with the scroll itself.
		menu.scrollTo(10000, 0);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		menu.scrollTo(0, 0);
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
	}

	@Test
	public void youtubeTabLoadsTheChannel() throws Exception {
		Activity tabs = TestSupport.openTab(TabFragmentActivity.YOUTUBE);
		WebView page = (WebView) tabs.findViewById(R.id.youtubeWebView);
		// The Robolectric shadow records the URL given to loadUrl; nothing is fetched.
		assertEquals(NetworkAddress.YOUTUBE_CHANNEL, shadowOf(page).getLastLoadedUrl());
	}

	private static int bitmapWidth(ImageView view) {
		Drawable image = view.getDrawable();
		return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getWidth() : 0;
	}
}
