/*
 * Checks the memory screen's figures, its pie chart and its optimisation button. Total memory
 * comes from the host's /proc/meminfo, which the test reads the same way. Free memory is set
 * through the shadow ActivityManager to a quarter of it, so every label and the pie's split can be
 * predicted. pixelAt renders the chart to find each slice's colour, and the looper is idled to see
 * the pie rebuilt each second and to see the rebuilding stop after destroy.
 */
package com.garrovan.SpeedPatch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Duration;
import java.util.Arrays;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoryTest {

	private static ActivityManager activityManager() {
		return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	}

	private static String text(memory screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Lays the view out 200 pixels square, draws it and samples the point 50 pixels from the
	 * centre at the given angle. The y axis grows downwards, so degrees run clockwise from three
	 * o'clock, and 45 gives (135, 135).
	 */
	private static int pixelAt(View chart, double degrees) {
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		chart.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 200, 200);
		chart.draw(new Canvas(bitmap));
		double angle = Math.toRadians(degrees);
		return bitmap.getPixel(100 + (int) (Math.cos(angle) * 50), 100 + (int) (Math.sin(angle) * 50));
	}

	@Test
	public void showsFiguresAndRedrawsThePieEachSecond() throws Exception {
		String first;
		try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
			first = meminfo.readLine();
		}
		// The first line is the total in kB; dropping every non-digit leaves the number.
		long totalKb = Long.parseLong(first.replaceAll("[^0-9]", ""));
		// Integer division gives whole megabytes: 16303128 kB makes 15921.
		double total = totalKb / 1024;
		// A quarter of the total, rounded down: 15921 gives 3980, which the labels show as 25.0 %.
		double free = Math.floor(total / 4);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = (long) free * 1048576;
		shadowOf(activityManager()).setMemoryInfo(info);

		ActivityController<memory> controller = Robolectric.buildActivity(memory.class).setup();
		memory screen = controller.get();
		assertEquals(Build.MODEL, text(screen, R.id.textModel));
		// The total label rounds up, since any kB left over adds one, so 16303128 kB shows 15922.0
		// MB. The percentages still divide by the whole megabytes.
		assertEquals(String.format("%.1f MB", total + (totalKb % 1024 > 0 ? 1 : 0)), text(screen, R.id.textTotalRam));
		assertEquals(String.format("%.1f MB(%.1f%%)", free, free / total * 100), text(screen, R.id.textFreeMem));
		assertEquals(String.format("%.1f MB(%.1f%%)", total - free, (total - free) / total * 100),
				text(screen, R.id.textUseMem));
		assertEquals(screen.getString(R.string.free_memory) + String.format(" :\n     %.1f MB\n      (%.1f%%)",
				free, free / total * 100), text(screen, R.id.textFreeMemRight));

		LinearLayout chartArea = screen.findViewById(R.id.chart_area);
		assertEquals(1, chartArea.getChildCount());
		View pie = chartArea.getChildAt(0);
		// Free is the first quarter clockwise from three o'clock, used the rest.
		assertEquals(Color.GREEN, pixelAt(pie, 45));
		assertEquals(Color.RED, pixelAt(pie, 135));
		assertEquals(Color.RED, pixelAt(pie, 315));

		// After one second the chart area must hold a new GraphicalView in place of the old one,
		// so the pie is rebuilt rather than redrawn in place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, chartArea.getChildCount());
		assertNotSame(pie, chartArea.getChildAt(0));
		assertEquals(GraphicalView.class, chartArea.getChildAt(0).getClass());

		// Closing the screen ends the redrawing.
		View last = chartArea.getChildAt(0);
		controller.pause().stop().destroy();
		// Two more seconds after destroy must leave the same view, so no rebuild is still pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertSame(last, chartArea.getChildAt(0));
	}

	@Test
	public void optimisationRestartsEveryOtherProcess() {
		RunningAppProcessInfo other = new RunningAppProcessInfo("com.example.other", 1234, null);
		// The screen's own process, matched by its pid, is listed last, so if it were stopped too,
		// its name would be the package recorded below.
		RunningAppProcessInfo own = new RunningAppProcessInfo("com.garrovan.SpeedPatch2", android.os.Process.myPid(), null);
		shadowOf(activityManager()).setProcesses(Arrays.asList(other, own));
		memory screen = Robolectric.buildActivity(memory.class).setup().get();
		Button button = screen.findViewById(R.id.btnMem);
		assertEquals(screen.getString(R.string.optimization), button.getText().toString());

		Steps.touch(button, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.button_pre, shadowOf(button.getBackground()).getCreatedFromResId());
		Steps.touch(button, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.button, shadowOf(button.getBackground()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow records the last package passed to killBackgroundProcesses, so the other
		// process must have been stopped and the screen's own skipped.
		assertEquals("com.example.other", shadowOf(activityManager()).getBackgroundPackage());
	}
}
