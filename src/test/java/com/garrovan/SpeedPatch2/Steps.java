/*
 * Robolectric's main looper runs posted messages only when idled, so await idles it while the
 * app's real threads work.
 */
package com.garrovan.SpeedPatch2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

/** Steps that the tests share: waiting for the app's threads, and touching a view. */
final class Steps {
	/** Lets the app's threads run in real time, idling the main looper, until done holds (5 s at most). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 250 rounds of 20 ms make up the 5 s; the condition is checked before each sleep, so one
		// already met returns at once.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void touch(View view, int action) {
		// One event of the given action at (1, 1), dispatched straight to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
	}
}
