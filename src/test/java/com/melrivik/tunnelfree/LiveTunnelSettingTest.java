/*
 * Robolectric tests of the wallpaper's settings screen, run through the real activity and its
 * preferences file. The click helper fires a preference's click listener and pops the next started
 * intent, so successive clicks each check their own page. The set helper writes through the
 * activity's own preference manager, so the activity can react, then reads back through a separate
 * handle on the same file. A refused value is detected both by what is left stored and by an alert
 * dialog, which ShadowAlertDialog.reset clears between checks. The Media provider answers the
 * lookup that a gallery result goes through.
 */
package com.melrivik.tunnelfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveTunnelSettingTest {
	private LiveTunnelSetting activity;
	private SharedPreferences prefs;

	/** Stands in for MediaStore: every image's DATA column is a path made from its id. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg" });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// setupActivity takes the activity through create, start and resume, so its preferences
		// are bound before any test touches them.
		activity = Robolectric.setupActivity(LiveTunnelSetting.class);
		prefs = activity.getSharedPreferences(LiveTunnel.SHARED_PREFS_NAME, 0);
	}

	private void click(String key, String page) {
		Preference pref = activity.findPreference(key);
		// The listener must report the click as handled by returning true.
		assertTrue(pref.getOnPreferenceClickListener().onPreferenceClick(pref));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(page, intent.getDataString());
	}

	private String set(String key, String value) {
		activity.getPreferenceManager().getSharedPreferences().edit().putString(key, value)
				.commit();
		// Reading through prefs shows the value as the activity left it, which may differ from the
		// one written.
		return prefs.getString(key, null);
	}

	@Test
	public void settingsScreen() {
		// The screen must use the same preferences file that the wallpaper service opens.
		assertEquals(LiveTunnel.SHARED_PREFS_NAME,
				activity.getPreferenceManager().getSharedPreferencesName());
		// texture and speed start enabled, while ownimg, tunnelrev and tunneldepth start disabled.
		assertTrue(activity.findPreference("texture").isEnabled());
		assertTrue(activity.findPreference("speed").isEnabled());
		assertFalse(activity.findPreference("ownimg").isEnabled());
		assertFalse(activity.findPreference("tunnelrev").isEnabled());
		assertFalse(activity.findPreference("tunneldepth").isEnabled());
		click("donate", "market://details?id=com.melrivik.tunnel");
		click("ownlwp", "market://details?id=com.oslwp.fototiles");
		click("rateus", "market://details?id=com.melrivik.tunnelfree");
	}

	@Test
	public void donateOnlyOptionsAreRefused() {
		// Texture 13 without an own image is refused: the stored value becomes 1 and an alert
		// shows.
		assertEquals("1", set("texture", "13"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Clearing the latest dialog means the next check sees only a dialog raised after this
		// point, and lets the final assertNull prove none was raised.
		ShadowAlertDialog.reset();
		// Speed 4 is refused the same way and stored as 2.
		assertEquals("2", set("speed", "4"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.reset();

		// Speed 3 is kept; once ownimg holds a path, texture 13 is kept too, and no dialog appears
		// for either.
		assertEquals("3", set("speed", "3"));
		set("ownimg", "/sdcard/own.png");
		assertEquals("13", set("texture", "13"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void galleryResultSelectsTheOwnImage() {
		// Registering Media under the media.test authority lets the activity's lookup of the
		// picked URI reach it.
		Robolectric.setupContentProvider(Media.class, "media.test");
		// A result for request code 2 stores no own image.
		shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media.test/images/6")));
		assertFalse(prefs.contains("ownimg"));

		// A result for request code 1 stores the looked-up path as ownimg and switches texture to
		// 13, with no refusal dialog.
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media.test/images/7")));
		assertEquals("/sdcard/DCIM/7.jpg", prefs.getString("ownimg", null));
		assertEquals("13", prefs.getString("texture", null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
