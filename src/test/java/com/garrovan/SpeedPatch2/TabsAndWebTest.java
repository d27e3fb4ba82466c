/*
 * Checks the tab screen and the garrovan web screen. MainTab must hold three tabs, each found by
 * tag with its label, icon and activity. garrovan must load START with JavaScript on and hidden
 * zoom controls, keep links in its own WebView, cancel on certificate errors, step back through
 * history before closing, and offer a three-item menu. The WebView's Robolectric shadow records
 * the loads, reloads and back steps that the assertions count.
 */
package com.garrovan.SpeedPatch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslError;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TabsAndWebTest {
	/**
	 * The page garrovan opens at start and returns to with Home.
	 */
	private static final String START = "http://mobile.example/m.html";

	@Test
	public void mainTabHoldsThreeTabs() {
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		ShadowTabHost host = shadowOf(main.getTabHost());
		// Tag, label, icon resource and the activity each tab's intent opens.
		Object[][] tabs = {{"Tab01", R.string.memory, R.drawable.memicon, memory.class},
				{"Tab02", R.string.battery, R.drawable.batteryicon, battery.class},
				{"Tab03", R.string.garrovan, R.drawable.bcparkicon, garrovan.class}};
		for (Object[] tab : tabs) {
			TabHost.TabSpec spec = host.getSpecByTag((String) tab[0]);
			assertEquals(main.getString((Integer) tab[1]), shadowOf(spec).getIndicatorLabel());
			assertEquals(tab[2], shadowOf(shadowOf(spec).getIndicatorIcon()).getCreatedFromResId());
			assertEquals(((Class<?>) tab[3]).getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
	}

	@Test
	public void webScreenLoadsTheStartPageWithHiddenZoom() {
		garrovan web = Robolectric.buildActivity(garrovan.class).setup().get();
		WebView view = web.findViewById(R.id.web);
		assertEquals(START, shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		FrameLayout content = web.findViewById(android.R.id.content);
		// The zoom controls are taken to be the last child added to the content frame.
		View zoom = content.getChildAt(content.getChildCount() - 1);
		assertEquals(View.GONE, zoom.getVisibility());
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) zoom.getLayoutParams()).gravity);
	}

	@Test
	public void linksStayInsideAndCertificateErrorsCancel() {
		garrovan web = Robolectric.buildActivity(garrovan.class).setup().get();
		WebView view = web.findViewById(R.id.web);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Returning true keeps the link from being handed to another app; the screen must load it
		// itself in the same view.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://mobile.example/next.html"));
		assertEquals("http://mobile.example/next.html", shadowOf(view).getLastLoadedUrl());
		// A holder array, because the anonymous handler can change a local only through a final
		// reference's contents.
		boolean[] cancelled = {false};
		client.onReceivedSslError(view, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://mobile.example/"));
		assertTrue(cancelled[0]);
	}

	@Test
	public void backGoesThroughHistoryFirst() {
		garrovan web = Robolectric.buildActivity(garrovan.class).setup().get();
		ShadowWebView view = shadowOf((WebView) web.findViewById(R.id.web));
		// With history, a back press must step back once and leave the screen open; without
		// history, the count stays at one and the screen finishes.
		view.setCanGoBack(true);
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, view.getGoBackInvocations());
		assertFalse(web.isFinishing());
		view.setCanGoBack(false);
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, view.getGoBackInvocations());
		assertTrue(web.isFinishing());
	}

	@Test
	public void menuRefreshesCancelsAndGoesHome() {
		garrovan web = Robolectric.buildActivity(garrovan.class).setup().get();
		WebView view = web.findViewById(R.id.web);
		Menu menu = new RoboMenu(web);
		web.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		String[] titles = {"Refresh", "Cancel", "Home"};
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
		}
		// Counted from here so that only the menu's reloads are compared.
		int reloads = shadowOf(view).getReloadInvocations();
		// Moves to a second page first, so Home can be seen to bring back START.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://mobile.example/next.html");
		assertTrue(web.onOptionsItemSelected(menu.getItem(0)));
		assertEquals(reloads + 1, shadowOf(view).getReloadInvocations());
		// Cancel must neither reload nor change the page.
		assertTrue(web.onOptionsItemSelected(menu.getItem(1)));
		assertEquals(reloads + 1, shadowOf(view).getReloadInvocations());
		assertEquals("http://mobile.example/next.html", shadowOf(view).getLastLoadedUrl());
		assertTrue(web.onOptionsItemSelected(menu.getItem(2)));
		assertEquals(START, shadowOf(view).getLastLoadedUrl());
	}
}
