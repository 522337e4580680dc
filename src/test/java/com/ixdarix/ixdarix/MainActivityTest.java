/*
 * Checks the main menu screen, MainActivity: the language switch and whether it holds, the intro
 * overlay, and what each menu button starts. Button art is compared by the drawable resource its
 * background was created from, through art, and labels by their text, through text. Unlike the
 * other test classes, these tests don't start the content server or bind services.
 */
package com.ixdarix.ixdarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdarix.ixdarix.Network.NetworkAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static int art(Activity activity, int id) {
		// Robolectric records the resource id a drawable was loaded from, so a background can be
		// compared directly with an R.drawable id.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void languageSwitchSwapsArtAndIntroAndHoldsAfterRecreate() {
		TestSupport.setLanguage(0);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// While the language is Chinese, the language button shows the English art, the language a
		// tap switches to.
		assertEquals(R.drawable.header_eng_button, art(activity, R.id.langBtn));
		assertEquals(activity.getString(R.string.intro_content_chi), text(activity, R.id.intro_contentLabel));

		// One tap switches to English at once: the button art, the menu art and the intro text all
		// change without recreating the screen.
		activity.findViewById(R.id.langBtn).performClick();
		assertEquals(R.drawable.header_chi_button, art(activity, R.id.langBtn));
		assertEquals(R.drawable.main_en_menu_icon9_button, art(activity, R.id.contactUsBtn));
		assertEquals(activity.getString(R.string.intro_content), text(activity, R.id.intro_contentLabel));

		// recreate builds a new instance, as a configuration change would, and the English choice
		// still holds in it.
		activity = controller.recreate().get();
		assertEquals(R.drawable.header_chi_button, art(activity, R.id.langBtn));
		assertEquals(R.drawable.main_en_menu_icon1_button, art(activity, R.id.aboutBtn));
		assertEquals(activity.getString(R.string.intro_name), text(activity, R.id.intro_nameLabel));

		activity.findViewById(R.id.langBtn).performClick();
		// Switching back and then building a brand-new activity shows the choice is stored, not
		// kept only in the old instance.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.header_eng_button, art(activity, R.id.langBtn));
		// Chinese menu art is named without the "_en_" part.
		assertEquals(R.drawable.main_menu_icon1_button, art(activity, R.id.aboutBtn));
	}

	@Test
	public void introOverlayOpensSwallowsTouchesAndClosesByButtonAndBack() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewGroup intro = (ViewGroup) activity.findViewById(R.id.introView);
		assertEquals(View.GONE, intro.getVisibility());

		activity.findViewById(R.id.introBtn).performClick();
		assertEquals(View.VISIBLE, intro.getVisibility());
		long now = SystemClock.uptimeMillis();
		// dispatchTouchEvent returns true when the overlay consumes the touch, so a tap on the
		// open intro never reaches the menu beneath it.
		assertTrue(intro.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));

		// The overlay's close button is its last child.
		intro.getChildAt(intro.getChildCount() - 1).performClick();
		assertEquals(View.GONE, intro.getVisibility());

		activity.findViewById(R.id.introBtn).performClick();
		// The first Back closes the open overlay and keeps the screen; only a Back with nothing
		// open finishes the activity.
		activity.onBackPressed();
		assertEquals(View.GONE, intro.getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuButtonsOpenTheirTabsAndWebButtonOpensHomeSite() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		int[] buttons = { R.id.aboutBtn, R.id.hkThranguBtn, R.id.globalInformationBtn, R.id.bookBtn, R.id.rainBtn,
				R.id.waterBtn, R.id.youtubeBtn, R.id.globalThranguBtn, R.id.contactUsBtn };
		// The buttons are listed in tab order: the i-th starts TabFragmentActivity with TAB extra
		// i + 1, so tabs count from 1, and a missing extra would read 0 and fail.
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent its own button started.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(TabFragmentActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(i + 1, started.getIntExtra("TAB", 0));
		}
		activity.findViewById(R.id.ixdarixWebBtn).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The web button opens the home site through a VIEW intent on that address.
		assertEquals(Uri.parse(NetworkAddress.HOME_Website), web.getData());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
