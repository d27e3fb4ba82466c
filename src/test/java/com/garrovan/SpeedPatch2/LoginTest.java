/*
 * Checks the sign-in screen against LoginServer, which answers over HTTPS on port 443 and knows
 * one account. A click must show a ProgressDialog. It must then either show a toast, save three
 * preferences and open the tabs, or show an alert whose text depends on the server's answer.
 * alertAfter waits for that alert in real time. With no network the alert comes at once with no
 * progress dialog, and with no server listening a different alert appears.
 */
package com.garrovan.SpeedPatch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private LoginServer server;

	/**
	 * Runs after every test so the next test can bind port 443 again; JUnit makes a fresh instance
	 * per test, so tests that start no server leave the field null.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private Login startLogin() throws Exception {
		// The server starts before the screen, so it is listening by the first click.
		server = new LoginServer(443, Collections.singletonMap("kim", "secret1"));
		return Robolectric.buildActivity(Login.class).setup().get();
	}

	private static void signIn(Login login, String id, String passwd) {
		((EditText) login.findViewById(R.id.id)).setText(id);
		((EditText) login.findViewById(R.id.passwd)).setText(passwd);
		login.findViewById(R.id.loginButton).performClick();
	}

	private static String alertAfter(Login login, String id, String passwd) throws InterruptedException {
		signIn(login, id, passwd);
		// The click must show the progress dialog at once; the wait below ends when a newer
		// dialog, the answer's alert, replaces it as the latest.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		Steps.await(() -> ShadowDialog.getLatestDialog() != progress);
		// The progress dialog must be gone by the time the alert shows.
		assertFalse(progress.isShowing());
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	@Test
	public void signInSavesTheAccountAndOpensTabs() throws Exception {
		Login login = startLogin();
		signIn(login, "kim", "secret1");
		Steps.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(text(R.string.login_success), ShadowToast.getTextOfLatestToast());
		// Each value goes to its own preferences file, under the key Login declares for it.
		assertEquals("kim", login.getSharedPreferences("userid", 0).getString(Login.KEY_MY_ID, ""));
		assertEquals("secret1", login.getSharedPreferences("userpass", 0).getString(Login.KEY_MY_PASS, ""));
		assertEquals("success", login.getSharedPreferences("userflag", 0).getString(Login.KEY_MY_FLAG, ""));
		assertEquals(MainTab.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void savedSignInFillsTheFieldsAndGoesStraightToTabs() {
		Context app = RuntimeEnvironment.getApplication();
		// The three values a successful sign-in saves, set by hand with no server running.
		app.getSharedPreferences("userid", 0).edit().putString(Login.KEY_MY_ID, "kim").commit();
		app.getSharedPreferences("userpass", 0).edit().putString(Login.KEY_MY_PASS, "secret1").commit();
		app.getSharedPreferences("userflag", 0).edit().putString(Login.KEY_MY_FLAG, "success").commit();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("kim", ((EditText) login.findViewById(R.id.id)).getText().toString());
		assertEquals("secret1", ((EditText) login.findViewById(R.id.passwd)).getText().toString());
		// With no server, the tab screen must already have been started when setup returns, so the
		// saved values alone lead there.
		assertEquals(MainTab.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void eachRefusalGivesItsAlert() throws Exception {
		Login login = startLogin();
		// The wrong-password answer maps to check_passwd, the blank-field answers to their blank
		// alerts, and the unknown-account answer to check_id. Blank fields still go to the server,
		// as alertAfter needs the progress dialog each time. The same screen takes all four
		// attempts.
		assertEquals(text(R.string.check_passwd), alertAfter(login, "kim", "secret2"));
		assertEquals(text(R.string.passwd_blank), alertAfter(login, "kim", ""));
		assertEquals(text(R.string.id_blank), alertAfter(login, "", "secret1"));
		assertEquals(text(R.string.check_id), alertAfter(login, "lee", "secret1"));
		// No attempt may count as a success: no toast, and the screen stays open.
		assertNull(ShadowToast.getLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void anUnknownAnswerGetsTheFailedAlert() throws Exception {
		server = new LoginServer(443, Collections.emptyMap()) {
			@Override
			protected String result(String id, String passwd) {
				// Any text other than the known answers must also end in the check_id alert, the
				// same alert as an unknown account.
				return "Server busy";
			}
		};
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals(text(R.string.check_id), alertAfter(login, "kim", "secret1"));
	}

	@Test
	public void withoutNetworkNothingIsSent() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and Wi-Fi are marked disconnected, so the screen sees no network at all.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		signIn(login, "kim", "secret1");
		// Read straight after the click with no wait: the alert must already be showing, and it is
		// not a progress dialog.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(alert instanceof ProgressDialog);
		assertEquals(text(R.string.check_connect_network), shadowOf(alert).getMessage().toString());
		assertEquals(text(R.string.back), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void unreachableServerGivesItsAlert() throws Exception {
		// No server is started, so the connection to port 443 fails and the screen must show
		// check_avail_network.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals(text(R.string.check_avail_network), alertAfter(login, "kim", "secret1"));
	}

	@Test
	public void signUpOpensThePage() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.btnsignup).performClick();
		Intent view = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.appvendor.example/app/signup.html"), view.getData());
	}

	@Test
	public void pressingAButtonSwapsItsBackground() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		int[][] buttons = {{R.id.loginButton, R.drawable.garrovan_signin_button},
				{R.id.btnsignup, R.drawable.garrovan_signup_button}};
		for (int[] b : buttons) {
			Button button = login.findViewById(b[0]);
			// Down must show the pressed background and up must restore each button's own, checked
			// through the resource each drawable was made from.
			Steps.touch(button, MotionEvent.ACTION_DOWN);
			assertEquals(R.drawable.garrovan_sign_button_pre, shadowOf(button.getBackground()).getCreatedFromResId());
			Steps.touch(button, MotionEvent.ACTION_UP);
			assertEquals(b[1], shadowOf(button.getBackground()).getCreatedFromResId());
		}
	}
}
