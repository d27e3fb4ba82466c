/*
 * Drives the battery screen with sticky battery broadcasts and checks what it draws and counts.
 * Each test sends a state before building the screen, so the screen reads that state at start-up.
 * Each test then sends more states and uses Steps.await until a label shows the new state, since
 * the screen updates from its own threads through the main looper. The screen's thread and handler
 * fields are read to watch its threads end or to feed it ticks.
 */
package com.garrovan.SpeedPatch2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryTest {

	/**
	 * Sticky, so a screen that registers for battery changes later still gets the last state at
	 * once; each call replaces the state before it.
	 */
	private static void sendBattery(int level, int status, int plugged) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
	}

	private static String text(battery screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void levelFillAndStandbyWhileNotCharging() throws Exception {
		sendBattery(80, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		battery screen = Robolectric.buildActivity(battery.class).setup().get();
		// Each level with the fill it must take: 51 gives green, 26 yellow and 25 red, the levels
		// at the edges of each colour.
		int[][] cases = {{51, R.drawable.battery_green_fill}, {26, R.drawable.battery_yellow_fill},
				{25, R.drawable.battery_red_fill}};
		for (int[] c : cases) {
			sendBattery(c[0], BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
			// Waiting on the level text makes sure this level has reached the screen before the
			// rest is read.
			Steps.await(() -> text(screen, R.id.batteryLevel).equals(c[0] + "%"));
			Bitmap fill = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView2)).getDrawable()).getBitmap();
			// The fill width is the level's share of 330 pixels in integer maths: 51 % gives 330 *
			// 51 / 100 = 168.
			assertEquals(330 * c[0] / 100, fill.getWidth());
			assertEquals(133, fill.getHeight());
			assertEquals(BitmapFactory.decodeResource(screen.getResources(), c[1]).getPixel(0, 0), fill.getPixel(0, 0));
			assertEquals(screen.getString(R.string.standby_time), text(screen, R.id.batteryStandLabel));
			// Standby hours are three times the level, with at least two digits: 51 % shows 153 :
			// 00 and 26 % shows 78 : 00.
			assertEquals(String.format("%02d : 00", 3 * c[0]), text(screen, R.id.standby));
			// Time to full is 240 minutes less 2.4 per percent, cut to whole minutes: 51 % gives
			// 240 - 122.4 = 117.6, so 117, shown as 01 : 57 : 00.
			int minutes = (int) (240 - c[0] * 2.4);
			assertEquals(String.format("%02d : %02d : 00", minutes / 60, minutes % 60), text(screen, R.id.countdown));
			assertEquals(screen.getString(R.string.full_charging_time), text(screen, R.id.countdownlabel));
		}
		// By the formula above, level 0 gives a fill 0 pixels wide, so only the label is checked
		// for it.
		sendBattery(0, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		Steps.await(() -> text(screen, R.id.batteryLevel).equals("0%"));
	}

	@Test
	public void chargingCountsDownFromTheEstimate() throws Exception {
		sendBattery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		ActivityController<battery> controller = Robolectric.buildActivity(battery.class).setup();
		battery screen = controller.get();
		// 240 minutes less half of them, shown one second after the hour is borrowed.
		Steps.await(() -> text(screen, R.id.countdown).equals("01 : 59 : 59"));
		// While charging, the label names the fast-charging time instead of the full-charging one.
		assertEquals(screen.getString(R.string.fast_charging_time), text(screen, R.id.countdownlabel));
		Steps.await(() -> text(screen, R.id.countdown).equals("01 : 59 : 58"));

		// Closing the screen ends its threads.
		Thread back = screen.updateThread;
		Thread fast = screen.fastThread;
		controller.pause().stop().destroy();
		Steps.await(() -> !back.isAlive() && !fast.isAlive());
	}

	@Test
	public void chargingTimesOnePercentThenCountsDownFromIt() throws Exception {
		sendBattery(5, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		battery screen = Robolectric.buildActivity(battery.class).setup().get();
		// The estimate's thread must be running before the next percent is sent.
		Steps.await(() -> screen.fastThread != null);
		sendBattery(6, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		// Waited in real time: totalSecond counts the seconds the screen has spent at 6 %.
		Steps.await(() -> screen.totalSecond == 3);
		// Kept so the test can check that this thread ends once the measured countdown takes over.
		Thread estimate = screen.fastThread;
		// The next percent, with the ticks that stop the estimate and start the measured countdown.
		sendBattery(7, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		// The two messages stand for the update ticks the screen's own thread would send; idling
		// the main looper runs them before the wait below.
		screen.updateHandler.sendEmptyMessage(0);
		screen.updateHandler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		// 3 s a percent gives 5 minutes for a full charge, 4 of them left at 7 %. The estimate's
		// thread may send one last tick after it is replaced, so 03 : 58 counts too.
		Steps.await(() -> text(screen, R.id.countdown).matches("00 : 03 : 5[89]"));
		Steps.await(() -> !estimate.isAlive());
	}

	@Test
	public void fullWhileChargingCountsTenMinutesThenUnplugResets() throws Exception {
		sendBattery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_USB);
		battery screen = Robolectric.buildActivity(battery.class).setup().get();
		// A full battery at start shows one second gone from ten minutes, under the full-charging
		// label.
		Steps.await(() -> text(screen, R.id.countdown).equals("00 : 09 : 59"));
		assertEquals(screen.getString(R.string.full_charging_time), text(screen, R.id.countdownlabel));
		// The rest of the ten minutes, one tick a second as TimeThread gives them.
		for (int i = 0; i < 600; i++) {
			// Posting straight to timeHandler spares ten real minutes; the idle below runs all 600
			// at once, after which the label must read completed.
			screen.timeHandler.sendEmptyMessage(0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.full_charging_completed), text(screen, R.id.countdownlabel));

		// Unplugging at 100 % must stop timeThread and put the countdown and label back to where
		// they started.
		sendBattery(100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		Steps.await(() -> !screen.timeThread.isAlive() && text(screen, R.id.countdown).equals("00 : 10 : 00")
				&& text(screen, R.id.countdownlabel).equals(screen.getString(R.string.full_charging_time)));
	}
}
