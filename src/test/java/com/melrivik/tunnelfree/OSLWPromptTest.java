/*
 * Robolectric test of the launcher screen: its help text must equal the standalonehelp string
 * rendered from HTML, compared as plain text so markup does not count, and each of its three
 * buttons must start the expected activity. OK opens LiveTunnelSetting by class name; the link and
 * rate buttons start view intents for their pages.
 */
package com.melrivik.tunnelfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OSLWPromptTest {
	@Test
	public void launcherScreen() {
		OSLWPrompt activity = Robolectric.setupActivity(OSLWPrompt.class);
		TextView help = activity.findViewById(R.id.intro1);
		assertEquals(Html.fromHtml(activity.getString(R.string.standalonehelp)).toString(),
				help.getText().toString());
		TextView ok = activity.findViewById(R.id.ok);
		assertEquals(activity.getString(R.string.setting), ok.getText());

		// Each getNextStartedActivity pops one intent, so every click is checked against its own.
		ok.performClick();
		assertEquals(LiveTunnelSetting.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.oslwlink).performClick();
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("http://android.lwpstore.example/lwp_phone_moredownload.jsp",
				more.getDataString());
		activity.findViewById(R.id.rateus).performClick();
		assertEquals("market://details?id=com.melrivik.tunnelfree",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
