/*
 * Follows the app from its launcher entry to the sign-in screen: the launcher activity must finish
 * and start Intro, and Intro must start Login three seconds later.
 */
package com.garrovan.SpeedPatch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherGoesThroughIntroToLogin() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolved from the manifest, so the test follows whichever activity is marked as the
		// launcher.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Activity start = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		assertTrue(start.isFinishing());
		Intent toIntro = shadowOf(start).getNextStartedActivity();
		assertEquals(Intro.class.getName(), toIntro.getComponent().getClassName());

		Intro intro = Robolectric.buildActivity(Intro.class, toIntro).setup().get();
		WebView banner = intro.findViewById(R.id.banner);
		// The banner stays hidden even though a page was loaded into it.
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals("http://www.appvendor.example/ads/impression.php?ads_id=485", shadowOf(banner).getLastLoadedUrl());
		// The paused main looper moves its clock only when idled: at 2.9 s nothing has started,
		// and 0.1 s more starts Login, which pins the delay to 3 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(intro).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(intro.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}
}
